/*
 * Stateless static mapping from an app unit to exactly one scale code, each a distinct power of
 * two from 1 to 16.
 */
package sdk.core.internal.config;

import com.qn.device.constant.QNUnit;

/**
 * Maps the app's QNUnit values to the scale's unit codes, one bit a unit.
 */
public class UnitConverter {
    public static final int SCALE_UNIT_KG = 1;
    public static final int SCALE_UNIT_LB = 2;
    public static final int SCALE_UNIT_JIN = 4;
    public static final int SCALE_UNIT_ST_LB = 8;
    public static final int SCALE_UNIT_ST = 16;

    /**
     * An unknown unit is taken as kg.
     */
    public static int toScaleUnit(int unit) {
        switch (unit) {
            case QNUnit.WEIGHT_UNIT_LB:
                return SCALE_UNIT_LB;
            case QNUnit.WEIGHT_UNIT_JIN:
                return SCALE_UNIT_JIN;
            case QNUnit.WEIGHT_UNIT_ST_LB:
                return SCALE_UNIT_ST_LB;
            case QNUnit.WEIGHT_UNIT_ST:
                return SCALE_UNIT_ST;
            default:
                // Any value not matched above, for example -1, yields SCALE_UNIT_KG (1) without an
                // error.
                return SCALE_UNIT_KG;
        }
    }
}
