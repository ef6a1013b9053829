/*
 * Stand-in for the scale maker's BLE library (not to be had): a user-management scale's answer
 * to deleting the users the app named.
 */
package com.qingniu.scale.wsp.model.recieve;

import android.os.Parcel;
import android.os.Parcelable;

public class UserDefinedDeleteResult implements Parcelable {

    private final boolean deleteSuccess;

    public UserDefinedDeleteResult(boolean deleteSuccess) {
        this.deleteSuccess = deleteSuccess;
    }

    public boolean isDeleteSuccess() {
        return deleteSuccess;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(deleteSuccess ? 1 : 0);
    }

    public static final Creator<UserDefinedDeleteResult> CREATOR = new Creator<UserDefinedDeleteResult>() {
        @Override
        public UserDefinedDeleteResult createFromParcel(Parcel in) {
            return new UserDefinedDeleteResult(in.readInt() == 1);
        }

        @Override
        public UserDefinedDeleteResult[] newArray(int size) {
            return new UserDefinedDeleteResult[size];
        }
    };
}
