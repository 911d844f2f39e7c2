/*
 * Restores BindUserResultInfo from a parcel by creating a default instance and calling
 * readFromParcel, which consumes the fields in writeToParcel order; newArray gives a typed array
 * of the requested length.
 */
package com.netease.navigation.base.constant.types;

import android.os.Parcel;
import android.os.Parcelable;

final class BindUserResultInfoCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel source) {
		return fromParcel(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createArray(size);
	}

	public BindUserResultInfo fromParcel(Parcel in) {
		BindUserResultInfo content = new BindUserResultInfo();
		content.readFromParcel(in);
		return content;
	}

	public BindUserResultInfo[] createArray(int size) {
		return new BindUserResultInfo[size];
	}
}
