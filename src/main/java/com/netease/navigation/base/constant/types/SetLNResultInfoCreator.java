/*
 * Rebuilds SetLNResultInfo objects for parcel transport: fromParcel creates an instance and runs
 * readFromParcel on it, and createArray, called through newArray, makes a SetLNResultInfo array of
 * the given size.
 */
package com.netease.navigation.base.constant.types;

import android.os.Parcel;
import android.os.Parcelable;

final class SetLNResultInfoCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel source) {
		return fromParcel(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createArray(size);
	}

	public SetLNResultInfo fromParcel(Parcel in) {
		SetLNResultInfo content = new SetLNResultInfo();
		content.readFromParcel(in);
		return content;
	}

	public SetLNResultInfo[] createArray(int size) {
		return new SetLNResultInfo[size];
	}
}
