/*
 * Creator behind BaseInfo.CREATOR: createFromParcel returns a new BaseInfo after its
 * readFromParcel, which reads nothing, and newArray allocates a BaseInfo array of the given size.
 */
package com.netease.navigation.base.constant.types;

import android.os.Parcel;
import android.os.Parcelable;

final class BaseInfoCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel source) {
		return fromParcel(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createArray(size);
	}

	public BaseInfo fromParcel(Parcel in) {
		BaseInfo content = new BaseInfo();
		content.readFromParcel(in);
		return content;
	}

	public BaseInfo[] createArray(int size) {
		return new BaseInfo[size];
	}
}
