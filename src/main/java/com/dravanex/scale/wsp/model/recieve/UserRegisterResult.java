/*
 * Carries a registration outcome and the user slot index in a Parcelable. CREATOR rebuilds it
 * through the Parcel constructor, which reads the two ints in the same order writeToParcel wrote
 * them.
 */
package com.dravanex.scale.wsp.model.recieve;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user scale's answer to a registration, sent to ScaleEventReceiver as a broadcast extra.
 */
public class UserRegisterResult implements Parcelable {
    private final boolean success;
    private final int userIndex;

    public UserRegisterResult(boolean success, int userIndex) {
        this.success = success;
        this.userIndex = userIndex;
    }

    protected UserRegisterResult(Parcel in) {
        // Reads success first and then userIndex. Swapping this order, or the order of the writes,
        // would mix up the two values.
        success = in.readInt() == 1;
        userIndex = in.readInt();
    }

    public boolean isSuccess() {
        return success;
    }

    public int getUserIndex() {
        return userIndex;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes out as 1 or 0, because the reader treats only 1 as true.
        dest.writeInt(success ? 1 : 0);
        dest.writeInt(userIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserRegisterResult> CREATOR = new Creator<UserRegisterResult>() {
        @Override
        public UserRegisterResult createFromParcel(Parcel in) {
            return new UserRegisterResult(in);
        }

        @Override
        public UserRegisterResult[] newArray(int size) {
            return new UserRegisterResult[size];
        }
    };
}
