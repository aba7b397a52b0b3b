/*
 * Downloads one URL with an HTTP GET into saveDir/fileName and reports through an optional
 * DownloadListener. run() first prepares the target: it creates the directory, deletes any old
 * file and creates an empty one, reporting code 3 or 4 if that fails. It then calls onSizeKnown
 * with the content length, streams the body in 10 KB reads, calls onProgress at most about once a
 * second plus when the byte count reaches the length, and calls onFinished with the full path. A
 * non-200 response or any exception deletes the file and reports code 5. Instances come only from
 * DownloadBuilder and run as Runnables, for example on DownloadExecutor.
 */
package com.nordaren.utils.download;

import com.nordaren.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载任务类
 */
public class FileDownloader implements Runnable {
    /**
     * Used both to open the connection and as the key passed in every listener call.
     */
    private String            url;
    /**
     * Joined with fileName by File.separator, both for the file written and for the path given to
     * onFinished.
     */
    private String            saveDir;
    private String            fileName;
    private boolean           finished = false;
    /**
     * Optional; every callback site checks for null, so a downloader without a listener still
     * downloads, only silently.
     */
    private DownloadListener  listener;
    private boolean           cancelled;

    private FileDownloader() {
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void run() {

        if( cancelled ) return;

        // mkdirs also creates missing parent directories; an existing directory skips the call.
        File downloadDir = new File(saveDir);
        if (!downloadDir.exists() && !downloadDir.mkdirs()) {
            if (listener != null) {
                // 3: target directory could not be created
                listener.onFailure(this.url, 3);
            }
            return;
        }

        File file = new File(saveDir + File.separator + fileName);
        // An existing file is replaced, never appended to; if it cannot be deleted the task stops
        // before any network access.
        if (file.exists() && !file.delete()) {
            if (listener != null) {
                // 4: target file could not be replaced
                listener.onFailure(this.url, 4);
            }
            return;
        }

        try {
            // createNewFile returns false when a file already exists at the path again; that case
            // and an IOException are both reported as code 4.
            if (!file.createNewFile()) {
                if (listener != null) {
                    listener.onFailure(this.url, 4);
                }
                return;
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onFailure(this.url, 4);
            }
            return;
        }

        // Starting at 0 makes the first written chunk always pass the one-second test, since the
        // current time is far past 0.
        long last = 0;

        BufferedInputStream  in  = null;
        BufferedOutputStream out = null;

        try {

            // This local URL shadows the field; this.url remains the string passed to the
            // listener.
            URL url = new URL(this.url);
            if(this.url.toLowerCase().startsWith("https")){
                LogUtil.log("HttpsConnect", "====HttpsURLConnection==");
            }
            // For an https address openConnection returns an HttpsURLConnection, a subclass of
            // HttpURLConnection, so the cast holds for both schemes.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=utf-8");
            conn.connect();

            // A non-200 response removes the empty file created above and is reported as code 5.
            if (conn.getResponseCode() != 200) {
                file.delete();
                if (listener != null) {
                    listener.onFailure(this.url, 5);
                }
                return;
            }

            // getContentLength returns -1 when the length is unknown; then total never equals
            // length, and completion is reported when the stream ends.
            int length = conn.getContentLength();
            if (listener != null) {
                listener.onSizeKnown(this.url, length);
            }

            in = new BufferedInputStream(conn.getInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));

            byte[] buffer = new byte[10240];
            int    len    = 0;
            // An int byte count, the same type getContentLength returns, so the equality test with
            // length compares like values.
            int    total  = 0;

            while (!cancelled) {
                if(cancelled){
                    file.delete();
                    break;
                }
                // read returns -1 at end of stream; a stream that ends short of length is reported
                // as a failure, otherwise the download is complete.
                len = in.read(buffer, 0, buffer.length);
                if (len < 0) {
                    if (total < length) {
                        throw new IOException("stream ended before content length");
                    }
                    out.flush();
                    if (listener != null) {
                        listener.onFinished(this.url, saveDir + File.separator + fileName);
                    }
                    break;
                }
                if (len > 0) {
                    out.write(buffer, 0, len);
                    total += len;
                    // Float math avoids integer division: with length 50000 and total 20480, 20480
                    // * 1f / 50000 * 100 is 40.96, cast down to 40.
                    int progress = (int) (total * 1f / length * 100);
                    // Sent when over 1000 ms have passed since the last report, or on the chunk
                    // that reaches the full length, so with a known size the last report is 100.
                    if (listener != null && (System.currentTimeMillis() - last > 1000L
                            || total == length)) {
                        last = System.currentTimeMillis();
                        listener.onProgress(this.url, progress);
                    }
                    // With a known length, completion is decided by byte count; the file is
                    // flushed whole before onFinished hands it on.
                    if (total == length) {
                        //下载完成
                        out.flush();
                        if(listener != null){
                            listener.onFinished(this.url, saveDir + File.separator + fileName);
                        }
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
            // Any failure, including the short-stream IOException thrown above, removes the
            // partial file before code 5 is reported.
            ignored.printStackTrace();
            file.delete();
            if (listener != null) {
                // 5: download failed
                listener.onFailure(this.url, 5);
            }
        } finally {
            // in is closed before out; a failure closing them goes unreported.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public DownloadListener getListener() {
        return listener;
    }

    /**
     * Each setter writes straight into the single FileDownloader made in the constructor, so every
     * build() call returns that same instance.
     */
    public static class DownloadBuilder {

        FileDownloader downloader;

        public DownloadBuilder() {
            downloader = new FileDownloader();
        }

        public DownloadBuilder setUrl(String url) {
            downloader.url = url;
            return this;
        }

        public DownloadBuilder setSaveDir(String saveDir) {
            downloader.saveDir = saveDir;
            return this;
        }

        public DownloadBuilder setFileName(String fileName) {
            downloader.fileName = fileName;
            return this;
        }

        public DownloadBuilder setListener(DownloadListener listener) {
            downloader.listener = listener;
            return this;
        }

        public FileDownloader build() {
            return downloader;
        }
    }
}
