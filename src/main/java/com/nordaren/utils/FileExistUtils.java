/*
 * Static file helpers: a free-space check for external storage or the data directory, directory
 * and file creation, recursive deletion, byte copying, and Java serialization of objects to and
 * from files. Failures are mostly printed and reported as false or null rather than thrown.
 * writeObject writes only to a regular file that already exists, so callers create it first, for
 * example with createFileIfMissing.
 */
package com.nordaren.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileExistUtils {
    /**
     * Storage is chosen by substring match: external storage is checked first, then the data
     * directory, and any other path returns false; free space is compared in whole megabytes.
     */
    public static boolean hasEnoughSpace(String path, int needMB) {
        //come from sdcard
        if (path.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            LogUtil.Logger2.log("SDFREE", "--------1------- " + getSdcardFreeMb() + "===" + needMB);
            if (getSdcardFreeMb() < needMB) {
                return false;
            } else {
                return true;
            }
        } else if (path.contains(Environment.getDataDirectory().getAbsolutePath())) {
            LogUtil.Logger2.log("SDFREE", "-------2-------- " + getSdcardFreeMb() + "===" + needMB);
            if (getDataFreeMb() < needMB) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * With orignalIsFilePath set, a last segment containing a dot is treated as a file name and
     * dropped: /a/b/c.txt becomes /a/b, while /a/b/c and /a/b/ are kept whole. Returns true if
     * anything already exists at the resulting path.
     */
    public static boolean ensureDirectory(String path,
                                          boolean orignalIsFilePath) {
        String dirPath = path;
        int lastIndex = dirPath.lastIndexOf(File.separator);
        if (orignalIsFilePath && lastIndex != -1
                && lastIndex != dirPath.length() - 1) {
            String tmp = dirPath.substring(lastIndex + 1, dirPath.length());
            if ((tmp.contains("."))) {
                dirPath = dirPath.substring(0, dirPath.length() - tmp.length() - 1);
            }
        }
        File f = new File(dirPath);
        if (!f.exists()) {
            if (!f.mkdirs()) {
                LogUtil.Logger2.log("createDir", "  path.mkdirs error!! path:" + f);
                return false;
            }
        }

        return true;
    }

    /**
     * Creates missing parent directories and then the file; returns true if the file already
     * existed and false if either step fails.
     */
    public static boolean createFileIfMissing(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (!parent.exists()) {
            boolean success = parent.mkdirs();
            if (!success) {
                return false;
            }
        }
        if (!file.exists()) {
            boolean success = false;
            try {
                success = file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return success;
        } else {
            return true;
        }
    }

    /**
     * A file or empty directory is deleted and the result returned; a non-empty directory has its
     * children deleted, whose results are ignored, and true is returned without removing the
     * directory itself.
     */
    public static boolean deleteRecursively(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return file.delete();
            }
            for (File child : files) {
                deleteRecursively(child.getAbsolutePath());
            }
            return true;
        } else {
            return file.delete();
        }
    }

    public static long getSdcardFreeMb() {
        File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Integer division floors to whole MB: 2,560 free blocks of 4,096 bytes is 10,485,760
        // bytes, or 10 MB.
        return availableBlocks * blockSize / 1024 / 1024;
    }

    private static long getDataFreeMb() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize / 1024 / 1024;
    }

    public static boolean copyFile(String oldPath, String newPath) {
        InputStream inStream = null;
        FileOutputStream fs = null;
        try {
            File oldFile = new File(oldPath);
            if (!oldFile.exists()) {
                return false;
            }
            inStream = new FileInputStream(oldPath); // 读入原文件
            // An existing destination is overwritten; any exception, including a missing source,
            // returns false.
            fs = new FileOutputStream(newPath);
            // Copies in 1,444-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1444];
            int byteread = 0;
            while ((byteread = inStream.read(buffer)) != -1) {
                fs.write(buffer, 0, byteread);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing happens in finally so both streams are released even after a failed copy.
            try {
                if (inStream != null) {
                    inStream.close();
                }

                if (fs != null) {
                    fs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns null for a missing path, a directory, a read failure or an unknown class.
     */
    public static Object readObject(String path) {
        File file = new File(path);
        if (!file.exists() || file.isDirectory())
            return null;
        try {
            ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
            Object o = ois.readObject();
            ois.close();
            return o;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void writeObject(Object o, String path) {
        File file = new File(path);
        // A missing file or a directory is skipped silently, without an error.
        if (!file.exists() || file.isDirectory())
            return;
        try {
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
            oos.writeObject(o);
            oos.flush();
            oos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean fileExists(String name) {
        File file = new File(name);
        return file.exists();
    }

}
