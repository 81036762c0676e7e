/*
 * Two area codes: 0 for other areas, 1 for Asia.
 */
package com.qn.device.constant;

public enum QNAreaType {
    AreaTypeOther(0),
    AreaTypeAsia(1);

    private final int code;

    QNAreaType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
