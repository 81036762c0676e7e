/*
 * Wraps a single int delete result in a Parcelable for an Intent. writeToParcel writes that one
 * int and the Parcel constructor reads it back, and CREATOR rebuilds the object through that
 * constructor.
 */
package com.dravanex.scale.wsp.model.recieve;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user scale's answer, sent to ScaleEventReceiver as a broadcast extra.
 */
public class UserDeleteResult implements Parcelable {
    private final int deleteResult;

    public UserDeleteResult(int deleteResult) {
        this.deleteResult = deleteResult;
    }

    protected UserDeleteResult(Parcel in) {
        // Must read exactly what writeToParcel wrote, one int; otherwise any later value in a
        // shared Parcel would be read from the wrong position.
        deleteResult = in.readInt();
    }

    public int getDeleteResult() {
        return deleteResult;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(deleteResult);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserDeleteResult> CREATOR = new Creator<UserDeleteResult>() {
        @Override
        public UserDeleteResult createFromParcel(Parcel in) {
            return new UserDeleteResult(in);
        }

        @Override
        public UserDeleteResult[] newArray(int size) {
            return new UserDeleteResult[size];
        }
    };
}
