/*
 * Wraps a single int visit result in a Parcelable for an Intent. The one int written by
 * writeToParcel is the one the Parcel constructor reads back when CREATOR rebuilds the object.
 */
package com.dravanex.scale.wsp.model.recieve;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user scale's answer, sent to ScaleEventReceiver as a broadcast extra.
 */
public class UserVisitResult implements Parcelable {
    /**
     * Final, so a result cannot change after it is built or unparcelled.
     */
    private final int visitResult;

    public UserVisitResult(int visitResult) {
        this.visitResult = visitResult;
    }

    protected UserVisitResult(Parcel in) {
        visitResult = in.readInt();
    }

    public int getVisitResult() {
        return visitResult;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(visitResult);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserVisitResult> CREATOR = new Creator<UserVisitResult>() {
        @Override
        public UserVisitResult createFromParcel(Parcel in) {
            return new UserVisitResult(in);
        }

        @Override
        public UserVisitResult[] newArray(int size) {
            return new UserVisitResult[size];
        }
    };
}
