/*
 * Parses a raw advertisement once into its device name and a map of manufacturer data by company
 * id. The raw bytes are kept so the record can be parcelled and parsed again on the other side.
 */
package com.dravanex.qnble.scanner;

import android.util.SparseArray;

import java.util.Arrays;

/**
 * The advertising structures of one advertisement: [length, AD type, data...] repeated.
 */
public class ScanRecord {
    private static final int TYPE_SHORT_NAME = 0x08;
    private static final int TYPE_COMPLETE_NAME = 0x09;
    private static final int TYPE_MANUFACTURER_DATA = 0xFF;

    private final byte[] bytes;
    private final String deviceName;
    private final SparseArray<byte[]> manufacturerData;

    private ScanRecord(byte[] bytes, String deviceName, SparseArray<byte[]> manufacturerData) {
        this.bytes = bytes;
        this.deviceName = deviceName;
        this.manufacturerData = manufacturerData;
    }

    /**
     * Reads structures until a zero length or the end; a structure running past the end is
     * dropped. Manufacturer data is keyed by its little-endian company id.
     */
    public static ScanRecord parseFromBytes(byte[] bytes) {
        // A null input gives a null record, not an empty one.
        if (bytes == null) {
            return null;
        }
        String name = null;
        SparseArray<byte[]> manufacturer = new SparseArray<>();
        int i = 0;
        while (i < bytes.length) {
            int length = bytes[i] & 0xff;
            // The length byte counts the type byte and the data. For example, 02 01 06 05 FF 34 12
            // AA BB gives a type 0x01 structure, which is ignored. At i = 3 comes manufacturer
            // data, stored under 0x1234 as AA BB, and i then reaches 9, the end.
            if (length == 0 || i + 1 + length > bytes.length) {
                break;
            }
            int type = bytes[i + 1] & 0xff;
            byte[] data = Arrays.copyOfRange(bytes, i + 2, i + 1 + length);
            if (type == TYPE_SHORT_NAME || type == TYPE_COMPLETE_NAME) {
                // A later name structure replaces an earlier one.
                name = new String(data);
            } else if (type == TYPE_MANUFACTURER_DATA && data.length >= 2) {
                int companyId = (data[0] & 0xff) | ((data[1] & 0xff) << 8);
                // When a company id repeats, only its last data is kept.
                manufacturer.put(companyId, Arrays.copyOfRange(data, 2, data.length));
            }
            i += 1 + length;
        }
        return new ScanRecord(bytes, name, manufacturer);
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Null when nothing was advertised under companyId.
     */
    public byte[] getManufacturerSpecificData(int companyId) {
        return manufacturerData.get(companyId);
    }
}
