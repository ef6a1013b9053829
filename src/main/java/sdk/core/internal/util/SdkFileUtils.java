/*
 * Reads the config file at a caller's path, and reads or writes the SDK's own copy under the app's
 * private files directory, as UTF-8 text. Failures come back as null or false rather than as
 * exceptions.
 */
package sdk.core.internal.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The config file given to initSdk, and the local copy fetched from the server.
 */
public class SdkFileUtils {

    private static final String LOCAL_FILE_NAME = "qn_sdk_config.qn";

    private SdkFileUtils() {
    }

    public static boolean isFileValid(Context context, String path) {
        File file = new File(path);
        // A directory or an unreadable file counts as invalid.
        return file.isFile() && file.canRead();
    }

    /**
     * The file's text, or null when it can't be read.
     */
    public static String readFile(Context context, String path) {
        try {
            // The whole file is read into memory at once.
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static String getLocalFilePath(Context context) {
        return new File(context.getFilesDir(), LOCAL_FILE_NAME).getAbsolutePath();
    }

    public static boolean hasLocalFile(Context context) {
        return isFileValid(context, getLocalFilePath(context));
    }

    public static boolean writeLocalFile(Context context, String content) {
        try {
            // Overwrites any earlier copy in full.
            Files.write(new File(getLocalFilePath(context)).toPath(), content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
