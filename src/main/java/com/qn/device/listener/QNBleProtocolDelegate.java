package com.qn.device.listener;

/**
 * Handed to buildProtocolHandler by an app that talks to the scale over its own Bluetooth stack.
 */
public interface QNBleProtocolDelegate {
}
