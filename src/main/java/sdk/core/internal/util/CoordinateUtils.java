/*
 * Validates coordinate text by pattern and by magnitude, and rounds it to fixed precision.
 */
package sdk.core.internal.util;

import java.math.BigDecimal;

/**
 * Checks and formats the latitude and longitude strings a bow scale is given.
 */
public class CoordinateUtils {
    public static boolean isValid(String coordinate) {
        // Allows an optional minus, one to three digits and an optional fraction; "+5", "1e2" and
        // ".5" fail here.
        if (coordinate == null || !coordinate.matches("-?\\d{1,3}(\\.\\d+)?")) {
            return false;
        }
        return Math.abs(Double.parseDouble(coordinate)) <= 180;
    }

    /**
     * Six decimal places, rounded half up.
     */
    public static String format(String coordinate) {
        // For example, "1.2345675" becomes "1.234568"; text that is not a number throws, so check
        // isValid first.
        return new BigDecimal(coordinate).setScale(6, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
