/*
 * Wraps one boolean delete outcome in a Parcelable so it can travel as an Intent extra. The
 * boolean is written as an int, and CREATOR rebuilds the object through the Parcel constructor,
 * which reads that int back from the same position.
 */
package com.dravanex.scale.wsp.model.recieve;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user scale's answer, sent to ScaleEventReceiver as a broadcast extra.
 */
public class UserDefinedDeleteResult implements Parcelable {
    private final boolean deleteSuccess;

    public UserDefinedDeleteResult(boolean deleteSuccess) {
        this.deleteSuccess = deleteSuccess;
    }

    protected UserDefinedDeleteResult(Parcel in) {
        // Any int other than 1 reads as false, which matches the 1 or 0 that writeToParcel writes.
        deleteSuccess = in.readInt() == 1;
    }

    public boolean isDeleteSuccess() {
        return deleteSuccess;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(deleteSuccess ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserDefinedDeleteResult> CREATOR = new Creator<UserDefinedDeleteResult>() {
        @Override
        public UserDefinedDeleteResult createFromParcel(Parcel in) {
            return new UserDefinedDeleteResult(in);
        }

        @Override
        public UserDefinedDeleteResult[] newArray(int size) {
            return new UserDefinedDeleteResult[size];
        }
    };
}
