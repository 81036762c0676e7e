/*
 * Checks paths and reads UTF-8 text from first-data files given by path. It also manages one
 * fixed-name file under the app's files directory that holds the server's copy. getLocalFilePath
 * is the single source of that location, for both the write and the existence check.
 */
package sdk.core.internal.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads a first-data file from a path, and keeps the copy the config server sent in the app's
 * files directory.
 */
public class FileUtils {
    private static final String LOCAL_FILE = "qn_first_data";

    /**
     * @return true when the path names an existing regular file
     */
    public static boolean isValidPath(Context context, String path) {
        // The context is unused here; a directory or a missing path gives false.
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * @return the file's UTF-8 text, or null when it cannot be read
     */
    public static String readFile(Context context, String path) {
        try {
            // Reads the whole file into memory at once.
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static String getLocalFilePath(Context context) {
        return new File(context.getFilesDir(), LOCAL_FILE).getAbsolutePath();
    }

    /**
     * Replaces the local copy with this content.
     */
    public static boolean writeLocalFile(Context context, String content) {
        // FileOutputStream truncates any earlier copy; an I/O failure returns false.
        try (OutputStream out = new FileOutputStream(getLocalFilePath(context))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean hasLocalFile(Context context) {
        // Reports presence only; the content is not checked.
        return new File(getLocalFilePath(context)).isFile();
    }
}
