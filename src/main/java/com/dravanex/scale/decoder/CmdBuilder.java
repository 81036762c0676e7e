/*
 * Builds one packet per call, and every int keeps only its low 8 bits. For example, buildCmd(0x10,
 * 1) gives 10 04 01 15, since 0x10 + 0x04 + 0x01 = 0x15.
 */
package com.dravanex.scale.decoder;

/**
 * Builds the packets sent to a kitchen scale: [command, length, payload..., checksum], where
 * length counts the whole packet and checksum is the sum of all bytes before it, low 8 bits.
 */
public class CmdBuilder {
    public static byte[] buildCmd(int cmd, int... payload) {
        byte[] packet = new byte[payload.length + 3];
        packet[0] = (byte) cmd;
        packet[1] = (byte) packet.length;
        for (int i = 0; i < payload.length; i++) {
            packet[i + 2] = (byte) payload[i];
        }
        int sum = 0;
        for (int i = 0; i < packet.length - 1; i++) {
            sum += packet[i] & 0xff;
        }
        packet[packet.length - 1] = (byte) sum;
        return packet;
    }
}
