/*
 * Parcelable.Creator for AllBindUserInfo: createFromParcel builds an empty instance and lets its
 * readFromParcel restore the fields, and newArray returns an AllBindUserInfo array of the
 * requested size.
 */
package com.netease.navigation.base.constant.types;

import android.os.Parcel;
import android.os.Parcelable;

final class AllBindUserInfoCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel source) {
		return fromParcel(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createArray(size);
	}

	public AllBindUserInfo fromParcel(Parcel in) {
		AllBindUserInfo content = new AllBindUserInfo();
		content.readFromParcel(in);
		return content;
	}

	public AllBindUserInfo[] createArray(int size) {
		return new AllBindUserInfo[size];
	}
}
