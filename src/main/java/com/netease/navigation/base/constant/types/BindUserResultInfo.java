/*
 * Reads a status, a result code and at most one bound user from a JSON reply, flattening that
 * user's nickname and phone into its own fields, and carries them through a Parcel.
 */
package com.netease.navigation.base.constant.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户绑定状态查询
 */
public class BindUserResultInfo extends BaseBindInfo {

	public int status = 0;
	/**
	 * Set to 1 once a first rs entry has been parsed; it stays at its previous value when rs is
	 * absent or empty, or when its first key is not numeric.
	 */
	public int bound = 0;
	public String nickname = "";
	public String phone = "";
	public int resultCode = 0;

	@Override
	public void parseJson(JSONObject json) throws JSONException {
		super.parseJson(json);
		if (json != null) {
			if (json.has("st")) {
				status = json.getInt("st");
			}
			if (json.has("rs")) {
				JSONObject jbindusers = json.getJSONObject("rs");
				if (jbindusers != null) {
					Iterator keys = jbindusers.keys();
					// Later entries are never examined, even when the first key fails to parse.
					// For rs mapping key 7 to an object whose nn is a, the result is bound 1,
					// nickname a, phone empty.
					if (keys.hasNext()) {
						try {
							// 只处理第一个绑定用户
							int key = Integer.parseInt((String) keys.next());
							JSONObject value = jbindusers
									.getJSONObject(String.valueOf(key));
							if (value != null) {
								BindUserInfo info = new BindUserInfo();
								info.parseJson(value);
								info.userId = key;
								nickname = info.nickname;
								phone = info.phone;
								bound = 1;
							} else {
								bound = 0;
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			}
			if (json.has("code")) {
				this.resultCode = json.getInt("code");
			}
		}
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		this.status = in.readInt();
		this.bound = in.readInt();
		this.nickname = in.readString();
		this.phone = in.readString();
		this.resultCode = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(status);
		out.writeInt(bound);
		out.writeString(nickname);
		out.writeString(phone);
		out.writeInt(resultCode);
	}

	public static final Parcelable.Creator CREATOR = new BindUserResultInfoCreator();
}
