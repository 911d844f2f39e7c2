/*
 * Represents one bound user: parseJson takes nickname, phone and token from the nn, ph and tk
 * keys, and the Parcelable methods write userId and those three strings in a fixed order.
 */
package com.netease.navigation.base.constant.types;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BindUserInfo extends BaseBindInfo {
    /**
     * Not set by parseJson; AllBindUserInfo and BindUserResultInfo assign it from the map key the
     * entry sat under.
     */
    public int userId = 0;
    public String nickname = "";
    public String phone = "";
    public String token = "";

    /**
     * A null json or a missing key leaves the current value, an empty string by default.
     */
    @Override
    public void parseJson(JSONObject json) throws JSONException {
        super.parseJson(json);
        if (json != null) {
            if (json.has("nn")) {
                this.nickname = json.getString("nn");
            }
            if (json.has("ph")) {
                this.phone = json.getString("ph");
            }
            if (json.has("tk")) {
                this.token = json.getString("tk");
            }
        }
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        this.userId = in.readInt();
        this.nickname = in.readString();
        this.phone = in.readString();
        this.token = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(userId);
        out.writeString(nickname);
        out.writeString(phone);
        out.writeString(token);
    }

    public static final Parcelable.Creator CREATOR = new BindUserInfoCreator();
}
