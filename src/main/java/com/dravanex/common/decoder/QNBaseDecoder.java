package com.dravanex.common.decoder;

import com.dravanex.scale.decoder.Decoder;

/**
 * Base of the scale protocol decoders.
 */
public interface QNBaseDecoder extends Decoder {
}
