/*
 * Converts kilograms to a scale unit's text at one decimal, in the US locale, so the decimal mark
 * is always a dot.
 */
package sdk.core.internal.util;

import java.util.Locale;

import sdk.core.internal.config.UnitConverter;

/**
 * Writes a weight in kg as text in a scale unit, to one decimal place.
 */
public class WeightFormatter {
    private static final double LB_PER_KG = 2.2046226218;

    public static String format(double kg, int scaleUnit) {
        double lb = kg * LB_PER_KG;
        switch (scaleUnit) {
            case UnitConverter.SCALE_UNIT_LB:
                return String.format(Locale.US, "%.1flb", lb);
            case UnitConverter.SCALE_UNIT_JIN:
                // A jin is taken as half a kilogram, so 70 kg prints as "140.0jin".
                return String.format(Locale.US, "%.1fjin", kg * 2);
            case UnitConverter.SCALE_UNIT_ST_LB:
                long tenthsLb = Math.round(lb * 10);
                // Rounding to tenths of a pound first keeps stones and pounds consistent: 70 kg is
                // 154.32 lb, or 1543 tenths, which splits into 11 stone and 3 tenths, "11st0.3lb".
                return String.format(Locale.US, "%dst%.1flb", tenthsLb / 140, (tenthsLb % 140) / 10.0);
            case UnitConverter.SCALE_UNIT_ST:
                // 70 kg gives 154.32 / 14, printed as "11.0st".
                return String.format(Locale.US, "%.1fst", lb / 14);
            default:
                // Any unrecognised unit falls back to kilograms.
                return String.format(Locale.US, "%.1fkg", kg);
        }
    }
}
