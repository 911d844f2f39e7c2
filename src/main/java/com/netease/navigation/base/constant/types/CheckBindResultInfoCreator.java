/*
 * Parcelable.Creator referenced by CheckBindResultInfo.CREATOR; each createFromParcel call returns
 * a new CheckBindResultInfo filled by readFromParcel, and newArray returns a CheckBindResultInfo
 * array sized as asked.
 */
package com.netease.navigation.base.constant.types;

import android.os.Parcel;
import android.os.Parcelable;

final class CheckBindResultInfoCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel source) {
		return fromParcel(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createArray(size);
	}

	public CheckBindResultInfo fromParcel(Parcel in) {
		CheckBindResultInfo content = new CheckBindResultInfo();
		content.readFromParcel(in);
		return content;
	}

	public CheckBindResultInfo[] createArray(int size) {
		return new CheckBindResultInfo[size];
	}
}
