/*
 * Rebuilds SimpleBindResultInfo objects from a Parcel for Android's Parcelable machinery. The
 * untyped createFromParcel and newArray just delegate to the typed fromParcel and createArray.
 */
package com.netease.navigation.base.constant.types;

import android.os.Parcel;
import android.os.Parcelable;

final class SimpleBindResultInfoCreator implements Parcelable.Creator {
	SimpleBindResultInfoCreator() {
	}

	@Override
	public Object createFromParcel(Parcel parcel) {
		return fromParcel(parcel);
	}

	@Override
	public Object[] newArray(int size) {
		return createArray(size);
	}

	public SimpleBindResultInfo fromParcel(Parcel parcel) {
		
		SimpleBindResultInfo  resultInfo = new SimpleBindResultInfo();
		
		resultInfo.readFromParcel(parcel);
		
		return resultInfo;
	}

	public SimpleBindResultInfo[] createArray(int size) {
		return new SimpleBindResultInfo[size];
	}

}
