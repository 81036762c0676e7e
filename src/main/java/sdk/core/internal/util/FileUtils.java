package sdk.core.internal.util;

import android.content.Context;

public class FileUtils {
    public static boolean isValidPath(Context context, String path) {
        return false;
    }

    public static String readFile(Context context, String path) {
        return null;
    }

    public static String getLocalFilePath(Context context) {
        return null;
    }

    public static boolean writeLocalFile(Context context, String content) {
        return false;
    }

    public static boolean hasLocalFile(Context context) {
        return false;
    }
}
