package com.nordaren.utils.download;

/**
 * Failure codes seen in the download package: 1 rejected, 3 directory not created, 4 file not
 * replaceable, 5 transfer error.
 */
public interface DownloadListener {
    /**
     * file size
     * @param length
     */
    void onSizeKnown(String url, long length);
    /**
     * downloading
     * @param progress
     */
    void onProgress(String url, int progress);
    /**
     * finished
     * @param path
     */
    void onFinished(String url, String path);
    /**
     * error
     * @param code
     */
    void onFailure(String url, int code);
}
