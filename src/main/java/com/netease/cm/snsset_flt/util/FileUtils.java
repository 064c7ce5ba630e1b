package com.netease.cm.snsset_flt.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    /**
     * Returns true if the file already exists or was created. Returns false if storage is not
     * mounted, if it is read-only and the file is missing, or if creation throws.
     */
    public static boolean ensureFileExists(String path) {
        File file = new File(path);
        if (isExternalStorageWritable() || isExternalStorageReadable()) {
            if (!file.exists()) {
                try {
                    if (isExternalStorageWritable()) {
                        // Parent directories must exist before createNewFile. A path with no
                        // parent throws here and ends as false.
                        file.getParentFile().mkdirs();
                        return file.createNewFile();
                    }
                    return false;
                } catch (Exception e) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /* Checks if external storage is available for read and write */
    private static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available to at least read */
    private static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only after the whole copy loop finishes and the output is flushed. Returns false for an empty argument or
     * any exception. An existing target is overwritten.
     */
    public static boolean copyFile(String fromFile, String toFile) {
        if (TextUtils.isEmpty(fromFile) || TextUtils.isEmpty(toFile)) {
            return false;
        }
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(fromFile));
            // The result is ignored. FileOutputStream creates the file itself or throws.
            ensureFileExists(toFile);
            outputStream = new BufferedOutputStream(new FileOutputStream(toFile));
            int bytesRead;
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, which ends the loop.
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
            // Flushed here so that a failed final write gives false.
            outputStream.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != outputStream) {
                try {
                    // Closing flushes the buffered output to the target file.
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
