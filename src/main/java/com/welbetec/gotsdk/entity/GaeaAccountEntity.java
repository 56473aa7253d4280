/*
 * Parcelable holder for four account strings: login token, login type, type and uid. writeToParcel
 * and CREATOR.createFromParcel must use the same field order, because a Parcel is read back by
 * position.
 */
package com.welbetec.gotsdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class GaeaAccountEntity implements Parcelable {
    private String login_token;
    private String login_type;
    private String type;
    private String uid;

    public GaeaAccountEntity() {
    }

    /**
     * Reads the strings back in the order writeToParcel wrote them; changing the order on only one
     * side would silently swap field values.
     */
    public static final Creator<GaeaAccountEntity> CREATOR = new Creator<GaeaAccountEntity>() {
        @Override
        public GaeaAccountEntity createFromParcel(Parcel in) {
            GaeaAccountEntity entity = new GaeaAccountEntity();
            entity.login_token = in.readString();
            entity.login_type = in.readString();
            entity.type = in.readString();
            entity.uid = in.readString();
            return entity;
        }

        @Override
        public GaeaAccountEntity[] newArray(int size) {
            return new GaeaAccountEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields are allowed, because writeString and readString carry null through
        // unchanged.
        dest.writeString(login_token);
        dest.writeString(login_type);
        dest.writeString(type);
        dest.writeString(uid);
    }

    public String getLogin_token() {
        return login_token;
    }

    public void setLogin_token(String login_token) {
        this.login_token = login_token;
    }

    public String getLogin_type() {
        return login_type;
    }

    public void setLogin_type(String login_type) {
        this.login_type = login_type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "GaeaAccountEntity{" +
                "login_token='" + login_token + '\'' +
                ", login_type='" + login_type + '\'' +
                ", type='" + type + '\'' +
                ", uid='" + uid + '\'' +
                '}';
    }
}
