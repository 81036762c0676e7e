/*
 * Reads the manufacturer data stored under COMPANY_ID in a scan result and splits it into a type
 * byte, a model id and a payload. Every public method goes through scaleData. A null result, a
 * missing scan record or missing manufacturer data therefore gives each method its empty answer:
 * false, 0, null or an empty array.
 */
package com.dravanex.scale.utils;

import com.dravanex.qnble.scanner.ScanResult;

import java.util.Arrays;
import java.util.Locale;

/**
 * Reads a scale's advertisement. A scale sends manufacturer data under company id 0x4E51 ("QN"):
 * [scale type, model id high byte, model id low byte, payload of the type...].
 */
public class ScaleBleUtils {
    public static final int COMPANY_ID = 0x4E51;
    /**
     * Must stay sorted ascending, because isQNScale looks types up with Arrays.binarySearch.
     */
    private static final int[] SCALE_TYPES = {100, 101, 120, 121, 123, 124, 140, 160};

    public static boolean isQNScale(ScanResult scanResult) {
        byte[] data = scaleData(scanResult);
        // Needs all three header bytes. The type byte is masked, so a raw byte such as 0xA0
        // compares as 160 rather than as a negative number.
        return data != null && data.length >= 3 && Arrays.binarySearch(SCALE_TYPES, data[0] & 0xff) >= 0;
    }

    /**
     * @return the scale type, or 0 for an advertisement that carries none
     */
    public static int checkScaleType(ScanResult scanResult) {
        byte[] data = scaleData(scanResult);
        return data == null || data.length == 0 ? 0 : data[0] & 0xff;
    }

    /**
     * The model id as four hex digits, "0001" for model 1; null when there is none.
     */
    public static String getModelId(ScanResult scanResult) {
        byte[] data = scaleData(scanResult);
        if (data == null || data.length < 3) {
            return null;
        }
        // The two bytes are joined high byte first; for example, 0x12 and 0xAB give "12AB".
        // Locale.US keeps the hex digits ASCII.
        return String.format(Locale.US, "%04X", ((data[1] & 0xff) << 8) | (data[2] & 0xff));
    }

    /**
     * What follows the model id; empty when nothing does.
     */
    public static byte[] getPayload(ScanResult scanResult) {
        byte[] data = scaleData(scanResult);
        // Copies from index 3 to the end, so a record with only the three header bytes gives an
        // empty array, never null.
        return data == null || data.length < 3 ? new byte[0] : Arrays.copyOfRange(data, 3, data.length);
    }

    private static byte[] scaleData(ScanResult scanResult) {
        if (scanResult == null || scanResult.getScanRecord() == null) {
            return null;
        }
        return scanResult.getScanRecord().getManufacturerSpecificData(COMPANY_ID);
    }
}
