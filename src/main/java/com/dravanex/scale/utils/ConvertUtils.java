/*
 * Joins two bytes into an unsigned 16-bit int; 0x01 and 0x2C give 300.
 */
package com.dravanex.scale.utils;

public class ConvertUtils {
    /**
     * Two bytes, high byte first, as an unsigned value.
     */
    public static int bytes2Int(byte high, byte low) {
        return ((high & 0xff) << 8) | (low & 0xff);
    }
}
