/*
 * Root Parcelable type for the reply objects. Its parseJson, readFromParcel and writeToParcel do
 * nothing, and the subclasses that override them call super first, so parent fields lead the
 * parcel.
 */
package com.netease.navigation.base.constant.types;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseInfo implements Parcelable {
    public BaseInfo() {
    }

    public void parseJson(JSONObject json) throws JSONException {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    public static final Parcelable.Creator CREATOR = new BaseInfoCreator();
}
