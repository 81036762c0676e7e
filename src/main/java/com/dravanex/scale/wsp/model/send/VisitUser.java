/*
 * Names one user slot by index for a visit request; the index is 0 until set.
 */
package com.dravanex.scale.wsp.model.send;

/**
 * A user slot on a user scale.
 */
public class VisitUser {
    private int userIndex;

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }
}
