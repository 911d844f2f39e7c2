/*
 * Creator behind BindUserInfo.CREATOR, also reached when AllBindUserInfo rebuilds its list: a
 * fresh BindUserInfo reads its own fields from the parcel, and newArray returns a sized
 * BindUserInfo array.
 */
package com.netease.navigation.base.constant.types;

import android.os.Parcel;
import android.os.Parcelable;

final class BindUserInfoCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel source) {
		return fromParcel(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createArray(size);
	}

	public BindUserInfo fromParcel(Parcel in) {
		BindUserInfo content = new BindUserInfo();
		content.readFromParcel(in);
		return content;
	}

	public BindUserInfo[] createArray(int size) {
		return new BindUserInfo[size];
	}
}
