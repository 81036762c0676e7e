package com.dravanex.scale.decoder.utils;

public class UnitTransform {
    public static int bleToBroadcast(int unit) {
        return unit;
    }

    public static int foodietBleToFoodietProtocol(int unit) {
        return unit;
    }

    public static int foodietToBleProtocol(int unit) {
        return unit;
    }
}
