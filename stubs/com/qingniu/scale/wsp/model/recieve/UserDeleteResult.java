/*
 * Stand-in for the scale maker's BLE library (not to be had): a scale's answer to a user deletion;
 * 1 is success.
 */
package com.qingniu.scale.wsp.model.recieve;

import android.os.Parcel;
import android.os.Parcelable;

public class UserDeleteResult implements Parcelable {

    private final int deleteResult;

    public UserDeleteResult(int deleteResult) {
        this.deleteResult = deleteResult;
    }

    public int getDeleteResult() {
        return deleteResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(deleteResult);
    }

    public static final Creator<UserDeleteResult> CREATOR = new Creator<UserDeleteResult>() {
        @Override
        public UserDeleteResult createFromParcel(Parcel in) {
            return new UserDeleteResult(in.readInt());
        }

        @Override
        public UserDeleteResult[] newArray(int size) {
            return new UserDeleteResult[size];
        }
    };
}
