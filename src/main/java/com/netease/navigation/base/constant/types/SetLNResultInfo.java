package com.netease.navigation.base.constant.types;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SetLNResultInfo extends BaseBindInfo {

	public int status = 0;
	public String name = "";
	public String link = "";

	@Override
	public void parseJson(JSONObject json) throws JSONException {
		super.parseJson(json);
		if (json != null) {
			if (json.has("st")) {
				status = json.getInt("st");
			}
			// rs only gates the read. n and l are taken from the top-level object, and rs must be
			// an object or JSONException is thrown.
			if (json.has("rs") && json.getJSONObject("rs") != null) {
				if (json.has("n")) {
					this.name = json.getString("n");
				}
				if (json.has("l")) {
					this.link = json.getString("l");
				}
			}
		}
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		this.status = in.readInt();
		this.name = in.readString();
		this.link = in.readString();
	}

	/**
	 * Field order here must match readFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(status);
		out.writeString(name);
		out.writeString(link);
	}

	public static final Parcelable.Creator CREATOR = new SetLNResultInfoCreator();
}
