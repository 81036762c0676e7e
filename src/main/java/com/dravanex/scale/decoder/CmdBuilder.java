package com.dravanex.scale.decoder;

public class CmdBuilder {
    public static byte[] buildCmd(int cmd, int... payload) {
        return new byte[0];
    }
}
