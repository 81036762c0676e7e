package sdk.core.internal.util;

import com.dravanex.qnble.scanner.ScanResult;

public class ScanResultChecker {
    public static boolean isValid(ScanResult scanResult) {
        return scanResult != null;
    }
}
