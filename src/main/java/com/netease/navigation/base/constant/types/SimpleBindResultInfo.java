/*
 * Holds a status and a single result string from a JSON reply and carries both through a Parcel.
 */
package com.netease.navigation.base.constant.types;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleBindResultInfo extends BaseBindInfo {
	public int status;
	public String result;

	public SimpleBindResultInfo() {
		this.status = 0;
		this.result = "";
	}

	@Override
	public void parseJson(JSONObject json) throws JSONException {
		super.parseJson(json);
		if (json != null) {
			if (json.has("st")) {
				this.status = json.getInt("st");
			}
			// status stays 0 and result empty when their keys are missing; getString turns a
			// non-string rs, such as a number or an object, into its text form instead of failing.
			if (json.has("rs")) {
				this.result = json.getString("rs");
			}
		}
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		this.status = in.readInt();
		this.result = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(status);
		out.writeString(result);
	}

	public static final Parcelable.Creator CREATOR = new SimpleBindResultInfoCreator();
}
