/*
 * Guards device building by requiring a scan result that has both a device and a scan record,
 * which DeviceScanReceiver then dereferences.
 */
package sdk.core.internal.util;

import com.dravanex.qnble.scanner.ScanResult;

/**
 * A scan result a device can be built from: it names a device and carries an advertisement.
 */
public class ScanResultChecker {
    public static boolean isValid(ScanResult scanResult) {
        return scanResult != null && scanResult.getDevice() != null && scanResult.getScanRecord() != null;
    }
}
