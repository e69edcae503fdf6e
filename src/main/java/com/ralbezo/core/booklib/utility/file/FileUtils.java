package com.ralbezo.core.booklib.utility.file;

import android.content.Context;

import java.io.File;

public class FileUtils {
    /**
     * The app's own folder, ending in a separator.
     */
    public static String GetAppFold(Context ctx) {
        return ctx.getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
