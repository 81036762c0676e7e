/*
 * pack and unpack are inverses, and unpack gives null when the mark is missing or the Base64 is
 * malformed.
 */
package com.yl.pack;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Replacement for the outside packing library: a reversible text encoding, a "YL1:" mark followed
 * by the Base64 of the UTF-8 text.
 */
public class YLPacker {
    private static final String MARK = "YL1:";

    public static String pack(String text) {
        return MARK + Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * @return null for text this class did not pack
     */
    public static String unpack(String packed) {
        if (packed == null || !packed.startsWith(MARK)) {
            return null;
        }
        try {
            return new String(Base64.decode(packed.substring(MARK.length()), Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
