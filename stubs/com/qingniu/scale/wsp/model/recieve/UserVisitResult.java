/*
 * Stand-in for the scale maker's BLE library (not to be had): a scale's answer to a user visit;
 * 1 is success.
 */
package com.qingniu.scale.wsp.model.recieve;

import android.os.Parcel;
import android.os.Parcelable;

public class UserVisitResult implements Parcelable {

    private final int visitResult;

    public UserVisitResult(int visitResult) {
        this.visitResult = visitResult;
    }

    public int getVisitResult() {
        return visitResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(visitResult);
    }

    public static final Creator<UserVisitResult> CREATOR = new Creator<UserVisitResult>() {
        @Override
        public UserVisitResult createFromParcel(Parcel in) {
            return new UserVisitResult(in.readInt());
        }

        @Override
        public UserVisitResult[] newArray(int size) {
            return new UserVisitResult[size];
        }
    };
}
