/*
 * A decoder receives each incoming value together with the UUID of the characteristic it came on.
 */
package com.dravanex.scale.decoder;

import java.util.UUID;

/**
 * Decodes what a scale sends on one characteristic.
 */
public interface Decoder {
    void decodeData(UUID uuid, byte[] data);
}
