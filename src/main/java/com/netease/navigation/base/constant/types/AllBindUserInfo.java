/*
 * Parses a JSON reply into a status, name and logo selection values, a user name, an avatar url, a
 * result code and a list of BindUserInfo built from a map of user ids, and copies the same fields
 * through a Parcel. Each field is overwritten only when its key is present, so a reused instance
 * can mix old and new data.
 */
package com.netease.navigation.base.constant.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AllBindUserInfo extends BaseBindInfo {
    public int status;
    public int nameSelectType;
    public int logoSelectType;
    public String avatarUrl;
    public String userName;
    /**
     * Raw list holding BindUserInfo elements, one per numeric key of rs.
     */
    public List bindUsers;
    public String resultCode;

    public AllBindUserInfo() {
        this.status = 0;
        this.nameSelectType = 0;
        this.logoSelectType = 0;
        this.userName = "";
        this.avatarUrl = "";
        this.bindUsers = new ArrayList();
        this.resultCode = "";
    }

    @Override
    public void parseJson(JSONObject json) throws JSONException {
        super.parseJson(json);
        if (json != null) {
            if (json.has("st")) {
                this.status = json.getInt("st");
            }
            // rs must be a JSON object or getJSONObject throws. The list is cleared only here, so
            // a reply without rs keeps earlier entries. Each key is parsed as an int user id: rs
            // holding key 12 mapped to an object gives one BindUserInfo with userId 12. A
            // non-numeric key is logged and skipped, while a non-object value throws JSONException
            // out of parseJson.
            if (json.has("rs")) {
                JSONObject jbindusers = json.getJSONObject("rs");
                if (jbindusers != null) {
                    this.bindUsers.clear();
                    for (Iterator keys = jbindusers.keys(); keys.hasNext(); ) {
                        try {
                            int key = Integer.parseInt((String) keys.next());
                            JSONObject value = jbindusers.getJSONObject(String.valueOf(key));
                            if (value != null) {
                                BindUserInfo info = new BindUserInfo();
                                info.parseJson(value);
                                info.userId = key;
                                this.bindUsers.add(info);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (json.has("ns")) {
                this.nameSelectType = json.getInt("ns");
            }
            if (json.has("ls")) {
                this.logoSelectType = json.getInt("ls");
            }
            if (json.has("un")) {
                this.userName = json.getString("un");
            }
            if (json.has("up")) {
                this.avatarUrl = json.getString("up");
            }
            if (json.has("code")) {
                this.resultCode = json.getString("code");
            }
        }
    }

    /**
     * Must read in exactly the order writeToParcel writes, after the superclass fields;
     * readArrayList uses this class's loader to rebuild the BindUserInfo elements.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        this.status = in.readInt();
        this.nameSelectType = in.readInt();
        this.logoSelectType = in.readInt();
        this.avatarUrl = in.readString();
        this.userName = in.readString();
        this.resultCode = in.readString();
        this.bindUsers = in.readArrayList(AllBindUserInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(status);
        out.writeInt(nameSelectType);
        out.writeInt(logoSelectType);
        out.writeString(avatarUrl);
        out.writeString(userName);
        out.writeString(resultCode);
        out.writeList(bindUsers);
    }

    /**
     * Android looks up this static field by name to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator CREATOR = new AllBindUserInfoCreator();
}
