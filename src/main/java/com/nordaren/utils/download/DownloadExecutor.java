/*
 * Runs FileDownloader tasks on a thread pool that only ExecutorBuilder creates: three core
 * threads, five at most, and a queue holding twenty waiting tasks. When all five threads are busy
 * and the queue is full, the reject handler reports failure code 1 to the task's listener instead
 * of throwing. Threads above the core three end after two idle seconds.
 */
package com.nordaren.utils.download;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载线程池
 */
public class DownloadExecutor {

    /**
     * Static, so every built executor shares it; a rejected runnable that is not a FileDownloader,
     * or has no listener, is dropped without notice.
     */
    private static final RejectedExecutionHandler rejectHandler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            if (r != null && r instanceof FileDownloader) {
                FileDownloader downloader = (FileDownloader) r;
                if (downloader.getListener() != null) {
                    // 1: task rejected by the pool
                    downloader.getListener().onFailure(downloader.getUrl(), 1);
                }
            }
        }
    };

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        // Starts at 1 and is atomic, so threads created at the same time still get distinct
        // numbers.
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {

            FileDownloader downloader = null;
            if (r != null && r instanceof FileDownloader) {
                downloader = (FileDownloader) r;
            }

            return new Thread(r, "Downloader #"
                    + mCount.getAndIncrement() + "#"
                    + (downloader == null ? "" : downloader.getUrl()));
        }
    };

    private BlockingQueue<Runnable> queue;
    private Executor                executor;

    private DownloadExecutor() {
    }

    /**
     * Returns false only if execute throws; a rejection goes to rejectHandler, which does not
     * throw, so submit still returns true and the failure arrives through onFailure with code 1.
     */
    public boolean submit(FileDownloader downloader) {

        try {
            executor.execute(downloader);
            return true;
        } catch (Exception ignored) {
        }

        return false;
    }

    public static class ExecutorBuilder {

        public DownloadExecutor build() {

            DownloadExecutor executor = new DownloadExecutor();
            executor.queue = new LinkedBlockingQueue<Runnable>(20);
            // With a bounded queue, tasks beyond the three core threads wait in the queue first;
            // extra threads start only when twenty are waiting, so with five running and twenty
            // queued the next task is rejected.
            executor.executor = new ThreadPoolExecutor(3, 5, 2, TimeUnit.SECONDS, executor.queue, threadFactory, rejectHandler);

            return executor;
        }
    }
}
