package com.dravanex.qnble.scanner;

public class ScanRecord {
    public static ScanRecord parseFromBytes(byte[] bytes) {
        return new ScanRecord();
    }
}
