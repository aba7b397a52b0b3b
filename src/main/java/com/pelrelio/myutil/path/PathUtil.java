package com.pelrelio.myutil.path;

import android.content.Context;
import android.os.Environment;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sys.XmSystemImpl;
import com.pelrelio.myutil.PolicyUtils;
import com.pelrelio.myutil.date.TimeFormatter;

import java.io.File;
import java.util.Calendar;

/**
 * 文件路径工具类。Every folder lives under the app folder HDIPC360 on the external storage:
 * Capture/&lt;user&gt; (snapshots, and one folder per camera holding its cover &lt;cameraId&gt;.jpg),
 * Record/&lt;user&gt; (recordings), Union/&lt;user&gt; (panoramas), Log, Download and Cache (thumbnails,
 * index files, decrypted copies: everything "clear cache" may delete). The folder getters create
 * the folder when it is missing.
 */
public class PathUtil {

    /**
     * Used only as the fallback root when there is no external storage. Before init there is no
     * fallback.
     */
    private static Context appContext;

    public static void init(Context context) {
        appContext = context;
    }

    /**
     * 外部存储根目录
     */
    public static String getRootPath() {
        File root = Environment.getExternalStorageDirectory();
        // Without external storage the app's private files folder stands in for it.
        if (root == null && appContext != null) {
            root = appContext.getFilesDir();
        }
        // With neither folder available the root is "", so every folder path starts at the file
        // system root.
        return root == null ? "" : root.getPath();
    }

    /**
     * 应用根目录
     */
    public static String getRootDir() {
        return createDir(getRootPath() + File.separator + "HDIPC360");
    }

    public static String getLogDir() {
        return createDir(getRootDir() + File.separator + "Log");
    }

    /**
     * 安装包下载目录
     */
    public static String getSaveDir() {
        return createDir(getRootDir() + File.separator + "Download");
    }

    /**
     * 缓存目录, emptied by "clear cache"
     */
    public static String getCacheDirPath() {
        return createDir(getRootDir() + File.separator + "Cache");
    }

    public static String getUserPath(String username) {
        return createDir(getRootDir() + File.separator + username);
    }

    /**
     * 截图目录; the album lists it.
     */
    public static String getCaptureDir(String username) {
        return createDir(getRootDir() + File.separator + "Capture" + File.separator + username);
    }

    /**
     * 录像目录; the album lists it.
     */
    public static String getRecordDir(String username) {
        return createDir(getRootDir() + File.separator + "Record" + File.separator + username);
    }

    /**
     * 设备目录: holds the camera's cover picture &lt;cameraId&gt;.jpg.
     */
    public static String getCameraDir(String username, int cameraId) {
        // This folder sits inside Capture/<user>, so anything listing that folder also meets these
        // subfolders.
        return createDir(getCaptureDir(username) + File.separator + cameraId);
    }

    /**
     * 全景拼接结果目录
     */
    public static String getUnionPicDir(String username, int cameraId) {
        return createDir(getRootDir() + File.separator + "Union" + File.separator + username
                + File.separator + cameraId);
    }

    /**
     * 全景拍照子图目录
     */
    public static String getPtzSubPicDir(String username) {
        // Kept under Cache, so "clear cache" deletes these sub-pictures as well.
        return createDir(getCacheDirPath() + File.separator + "PtzSub" + File.separator + username);
    }

    /**
     * 缩略图目录, one per account id (or per channel)
     */
    public static String getThumbnailDir(int id) {
        return createDir(getCacheDirPath() + File.separator + "Thumbnail" + File.separator + id);
    }

    /**
     * 报警缩略图目录 of one camera
     */
    public static String getThumbnailDir(int userId, int cameraId) {
        return createDir(getThumbnailDir(userId) + File.separator + cameraId);
    }

    /**
     * The cached thumbnail of a media file: its name up to the first dot plus ".jpg", in
     * getThumbnailDir(id). Returns "" when no thumbnail has been saved yet.
     */
    public static String getThumbnailPath(String fileName, int id) {
        if (fileName == null) {
            return "";
        }
        // Only the part before the first dot is kept: "a.b.mp4" gives "a.jpg", and "clip" gives
        // "clip.jpg".
        String path = getThumbnailDir(id) + File.separator + fileName.split("\\.")[0] + ".jpg";
        // The existence check means callers get "" until a thumbnail has been written.
        return new File(path).exists() ? path : "";
    }

    /**
     * 解密文件目录
     */
    public static String getDecryptDir() {
        return createDir(getCacheDirPath() + File.separator + "Decrypt");
    }

    /**
     * 云存储索引目录 of one camera and one day
     */
    public static String getCloudIndexDir(String username, int cameraId, String day) {
        return createDir(getIndexDir() + File.separator + username + File.separator + cameraId
                + File.separator + day);
    }

    public static String getIndexDir() {
        return createDir(getCacheDirPath() + File.separator + "Index");
    }

    /**
     * The day's cloud index file in getIndexDir().
     */
    public static String getIndexFilePath(Calendar day) {
        String dayStr = TimeFormatter.formatCompactDate(day.getTimeInMillis());
        // Unlike getCloudIndexDir, this path has no user or camera folder. The file name depends
        // only on the day.
        return getIndexDir() + File.separator + PolicyUtils.getDayIndexFileName(dayStr);
    }

    /**
     * TF卡录像索引文件 of one camera and one day (dayStart in ms).
     */
    public static String getTfIndexPath(int userId, int cameraId, long dayStart) {
        // createDir only makes the folder. The .index file itself is not created here.
        return createDir(getIndexDir() + File.separator + "tf" + File.separator + userId
                + File.separator + cameraId) + File.separator + dayStart + ".index";
    }

    /**
     * 局域网设备列表文件 of one account
     */
    public static String getLocalDevicesPath(String userId) {
        // Only the Local folder is created. The .dat file is left to the caller.
        return createDir(getRootDir() + File.separator + "Local") + File.separator + userId + ".dat";
    }

    /**
     * The key the cloud order is kept under: the camera's uuid, "" for an unknown camera.
     */
    public static String getDeviceKey(int cameraId) {
        XmDevice device = XmSystemImpl.getInstance().xmFindDevice(cameraId);
        // A missing device and a device with a null uuid both give "", so all such cameras share
        // one key.
        return device == null || device.getmUuid() == null ? "" : device.getmUuid();
    }

    /**
     * 创建目录 (and its parents) when missing; returns the path given.
     */
    public static String createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // The mkdirs result is not checked. The path is returned whether or not the folder
            // exists.
            dir.mkdirs();
        }
        return path;
    }
}
