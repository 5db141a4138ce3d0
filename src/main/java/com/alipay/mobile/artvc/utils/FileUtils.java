/*
 * Copies file contents through a 4 KB buffer and reports success as a boolean instead of throwing;
 * copyFile opens and closes the source, and copyToFile first removes any existing destination file
 * through deleteFile.
 */
package com.alipay.mobile.artvc.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    private static String TAG = "FileUtils";

    public static boolean copyFile(File src, File dst) {
        try {
            InputStream i = new FileInputStream(src);
            try {
                return copyToFile(i, dst);
            } finally {
                i.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyToFile(InputStream inputStream, File destFile) {
        try {
            // A failed delete throws, which the catch below turns into false before anything is
            // written.
            deleteFile(destFile);
            FileOutputStream o = new FileOutputStream(destFile);
            try {
                byte[] bytes = new byte[4096];
                int count = 0;
                // Reads until -1 marks end of stream; the input stream is left open for the caller
                // to close.
                while ((count = inputStream.read(bytes)) >= 0) {
                    o.write(bytes, 0, count);
                }
                return true;
            } finally {
                o.flush();
                o.close();
            }
        } catch (IOException e) {
            // Also reached when flush or close in the finally throws, which replaces a pending
            // true with false.
            return false;
        }
    }

    public static void deleteFile(File dstFile) throws IOException {
        // Missing paths and directories are left alone without error.
        if (dstFile.exists() && dstFile.isFile()) {
            boolean tmpRet = dstFile.delete();
            if (!tmpRet) {
                Log.d(TAG, "deleteFile file: " + dstFile + ", ret? " + tmpRet);
                throw new IOException("FileUtils delete dstFile failed!!");
            }
        }
    }
}
