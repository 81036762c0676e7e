/*
 * Unknown is ordinal 0 and PoweredOn is ordinal 4; inserting a constant would shift every later
 * code.
 */
package com.qn.device.constant;

/**
 * System Bluetooth state. getCurSystemBleState returns the ordinal, so the order is fixed.
 */
public enum QNBLEState {
    Unknown, Unsupported, Unauthiorized, PoweredOff, PoweredOn
}
