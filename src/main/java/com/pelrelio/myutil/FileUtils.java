/*
 * File helpers that copy one file's bytes onto another path and delete a file; failures show up
 * only as printed stack traces.
 */
package com.pelrelio.myutil;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Does nothing when either path is empty or null. The target is opened in append mode, so
     * copying onto an existing file adds the source bytes after its current content instead of
     * replacing it; a new path is created first. Data moves in 1024-byte chunks until read returns
     * -1.
     */
    public static void copyFile(String from, String to) {
        if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(to)) {
            File src = new File(from);
            File tar = new File(to);
            InputStream is = null;
            OutputStream os = null;
            try {
                if (!tar.exists()) {
                    tar.createNewFile();
                }
                is = new FileInputStream(src);
                os = new FileOutputStream(tar, true);
                byte[] buf = new byte[1024];
                int length = 0;
                while ((length = is.read(buf)) != -1) {
                    os.write(buf, 0, length);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    is.close();
                    os.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true only when File.delete reports success; a missing file gives false.
     */
    public static boolean deleteFile(String path) {
        boolean result = false;
        try {
            File file = new File(path);
            result = file.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
