/*
 * Parses a reply whose st key gives the status and whose rs object carries id, un and up, stored
 * as userId, userName and avatarUrl, and passes these four fields through a Parcel.
 */
package com.netease.navigation.base.constant.types;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckBindResultInfo extends BaseBindInfo {
	public int status;
	public String userName;
	/**
	 * Kept as a string read with getString, unlike the int userId of BindUserInfo.
	 */
	public String userId;
	public String avatarUrl;

	public CheckBindResultInfo() {
		this.status = 0;
		this.userName = "";
		this.avatarUrl = "";
		this.userId = "";
	}

	@Override
	public void parseJson(JSONObject json) throws JSONException {
		super.parseJson(json);
		if (json != null) {
			if (json.has("st")) {
				this.status = json.getInt("st");
			}
			// rs must be an object or getJSONObject throws JSONException; missing inner keys keep
			// the empty-string defaults.
			if (json.has("rs")) {
				JSONObject value = json.getJSONObject("rs");
				if (value != null) {
					if (value.has("id")) {
						this.userId = value.getString("id");
					}
					if (value.has("un")) {
						this.userName = value.getString("un");
					}
					if (value.has("up")) {
						this.avatarUrl = value.getString("up");
					}
				}
			}
		}
	}

	/**
	 * Order is status, userName, userId, avatarUrl, matching writeToParcel rather than the field
	 * declarations.
	 */
	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		this.status = in.readInt();
		this.userName = in.readString();
		this.userId = in.readString();
		this.avatarUrl = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(status);
		out.writeString(userName);
		out.writeString(userId);
		out.writeString(avatarUrl);
	}

	public static final Parcelable.Creator CREATOR = new CheckBindResultInfoCreator();
}
