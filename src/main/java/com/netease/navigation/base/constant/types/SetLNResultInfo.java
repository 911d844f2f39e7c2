/*
 * Reads a status from st and a name and link from the n and l keys of the rs object, keeping
 * defaults for missing keys, and copies these three fields through a Parcel.
 */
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
			// n and l are read from rs, which must be an object or JSONException is thrown.
			if (json.has("rs") && json.getJSONObject("rs") != null) {
				JSONObject rs = json.getJSONObject("rs");
				if (rs.has("n")) {
					this.name = rs.getString("n");
				}
				if (rs.has("l")) {
					this.link = rs.getString("l");
				}
			}
		}
	}

	/**
	 * Reads status, name, link, the same order writeToParcel writes them; changing one side alone
	 * misaligns every later field.
	 */
	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		this.status = in.readInt();
		this.name = in.readString();
		this.link = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(status);
		out.writeString(name);
		out.writeString(link);
	}

	public static final Parcelable.Creator CREATOR = new SetLNResultInfoCreator();
}
