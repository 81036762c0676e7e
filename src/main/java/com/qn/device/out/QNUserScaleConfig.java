/*
 * Adds four values for user scales to QNWspConfig: the user list, two flags and an area code, all
 * of which this class only stores. The list is kept by reference and starts null, unlike the
 * parent's deleteUsers, which starts empty.
 */
package com.qn.device.out;

import java.util.List;

/**
 * What connectUserScaleDevice sends to a user scale: the QNWspConfig settings, the users already
 * on the scale and, for VA scales, the fat-measure settings.
 */
public class QNUserScaleConfig extends QNWspConfig {
    private List<QNUser> userlist;
    private boolean closeMeasureFat;
    private boolean longTimeValid;
    private int qnAreaType;

    public List<QNUser> getUserlist() {
        return userlist;
    }

    public void setUserlist(List<QNUser> userlist) {
        this.userlist = userlist;
    }

    public boolean isCloseMeasureFat() {
        return closeMeasureFat;
    }

    public void setCloseMeasureFat(boolean closeMeasureFat) {
        this.closeMeasureFat = closeMeasureFat;
    }

    public boolean isLongTimeValid() {
        return longTimeValid;
    }

    public void setLongTimeValid(boolean longTimeValid) {
        this.longTimeValid = longTimeValid;
    }

    public int getQnAreaType() {
        return qnAreaType;
    }

    public void setQnAreaType(int qnAreaType) {
        this.qnAreaType = qnAreaType;
    }
}
