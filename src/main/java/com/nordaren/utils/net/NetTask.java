/*
 * Runs work off the UI thread in two ways. As an AsyncTask, executeRequest hands one NetRequest to
 * a NetProcessor on a shared cached thread pool, calling the NetCallback's onStart before and
 * onSuccess or onError after, both on the UI thread. The static submit, enqueue and
 * submitWithCallback wrap plain Runnables in TaskFuture, which tracks waiting, running and done
 * states, runs a chained successor on the same thread, and can be stopped before it starts.
 * submitWithCallback also records a time limit that a Watchdog counts down tick by tick,
 * cancelling overdue tasks and calling onReady for those that never started.
 */
package com.nordaren.utils.net;

import android.os.AsyncTask;
import android.util.Log;

import com.nordaren.utils.timer.RepeatTimer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * NetTask(异步网络请求任务)
 */
public class NetTask extends AsyncTask {
    /**
     * 执行队列
     */
    public static final Executor executor = Executors.newCachedThreadPool();

    static {
        ((ThreadPoolExecutor) executor).setRejectedExecutionHandler(new SilentRejectHandler());
    }

    /**
     * 错误输出
     */
    public static ErrorReporter errorReporter;


    private NetCallback callback;
    private NetProcessor processor;


    /**
     * A null reporter turns reporting off; TaskFuture.run checks for null before each report.
     */
    public static final synchronized void setErrorReporter(ErrorReporter reporter) {
        errorReporter = reporter;
    }

    public NetTask(NetProcessor processByKeys, NetCallback callback) {
        this.processor = processByKeys;
        this.callback = callback;
    }

    /**
     * Each call builds a new NetTask because an AsyncTask instance runs only once; it goes to the
     * shared cached pool, not AsyncTask's default executor.
     */
    public static <K> void executeRequest(NetProcessor processor, NetCallback netCallback, NetResult.NetRequest request) {
        new NetTask(processor, netCallback).executeOnExecutor(executor, new NetResult.NetRequest[]{request});
    }

    /**
     * Only the first request is passed on; with none, the processor receives null.
     */
    protected NetResult process(NetResult.NetRequest... requests) {
        NetResult.NetRequest request = null;
        if (requests != null && requests.length != 0) {
            request = requests[0];
        }
        return processor.process(request);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {

        // params is the NetRequest[] given to executeOnExecutor in executeRequest, so the cast
        // holds; this runs on a pool thread.
        return process((NetResult.NetRequest[]) params);
    }

    /**
     * Called from onPostExecute on the UI thread. With no callback the result is ignored;
     * otherwise a null result, or one neither NetError nor NetSuccess, throws RuntimeException.
     */
    protected void deliverResult(NetResult r) {
        super.onPostExecute(r);
        if (callback == null) return;
        if (r instanceof NetResult.NetError) {
            callback.onError((NetResult.NetError) r);
        } else if (r instanceof NetResult.NetSuccess) {
            callback.onSuccess((NetResult.NetSuccess) r);
        } else {
            throw new RuntimeException("return a result neithor instance of NetErr nor NetSuc");
        }
    }

    protected void deliverProgress(Void... values) {
        super.onProgressUpdate(values);
    }

    /**
     * AsyncTask's onCancelled(result) calls the no-argument onCancelled, so a cancelled request
     * reaches no NetCallback method.
     */
    protected void deliverCancel(NetResult r) {
        super.onCancelled(r);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        deliverProgress((Void[]) values);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((NetResult) o);
    }

    @Override
    protected void onCancelled(Object o) {
        deliverCancel((NetResult) o);
    }

    /**
     * 投递任务
     */
    public static TaskFuture submit(Runnable r) {
        // The future goes straight to the cached pool; if the pool rejects it, SilentRejectHandler
        // drops it and the future stays in the waiting state.
        TaskFuture f = new TaskFuture(r);
        executor.execute(f);
        return f;
    }

    /**
     * 投递任务
     */
    public static TaskFuture enqueue(Runnable r) {
        TaskFuture f = new TaskFuture(r);
        // This is AsyncTask's static execute(Runnable), so the task runs on AsyncTask's default
        // executor instead of the cached pool.
        execute(f);
        return f;
    }

    /**
     * Every access synchronizes on the list itself: adding in submitWithCallback, removal in
     * TaskFuture.run and the scan in Watchdog.onTick.
     */
    private static List<PendingTask> pendingTasks = new ArrayList<PendingTask>();
    /**
     * Created by the first submitWithCallback that has a callback and a positive limit, then
     * reused for all later ones.
     */
    private static Watchdog          watchdog     = null;

    /**
     * 投递任务，并在超时后确保任务已终止
     */
    public static TaskFuture submitWithCallback(Runnable task, TaskCallback callback, int timeInSeconds) {
        TaskFuture f = new TaskFuture(task);
        // Without a callback or with a limit of zero or less, the task is just executed, with no
        // timeout tracking.
        if (callback != null && timeInSeconds > 0) {
            synchronized (pendingTasks) {
                pendingTasks.add(new PendingTask(callback, f, timeInSeconds));
            }

            if (watchdog == null) {
                watchdog = new Watchdog();
            }

            // extend only raises the count: while 7 ticks remain, extend(5) changes nothing and
            // extend(12) resets it to 12.
            watchdog.extend(timeInSeconds);
        }

        executor.execute(f);
        return f;
    }

    /**
     * Future Task
     */
    public static class TaskFuture extends FutureTask<Void> {

        private Runnable task;
        private boolean  cancelRequested;
        private TaskFuture next, parent;

        public TaskFuture(Runnable task) {
            super(task, null);
            this.task = task;
            this.cancelRequested = false; // will cancel attempted at task running
        }

        /**
         * Used by chain; the new future keeps a link to its parent and starts in the waiting
         * state.
         */
        public TaskFuture(Runnable task, TaskFuture parent) {
            super(task, null);
            this.task = task;
            this.parent = parent;
        }

        /**
         * While the task is waiting, holding runLock lets cancel mark it so run() will exit; the
         * lock is released before returning. Otherwise cancellation falls back to FutureTask.
         */
        public boolean cancel(boolean interruptOnRunning) {
            if (runLock.tryLock()) {
                try {
                    // Holding runLock means run() is not inside its locked section, so state 0
                    // here means it has not started and the cancelRequested flag makes a later
                    // run() return at once.
                    if (getState() == 0) {
                        cancelRequested = true;
                        return super.cancel(interruptOnRunning);
                    }
                } finally {
                    runLock.unlock();
                }
            }

            // Reached while run() holds the lock or once the task is done; FutureTask.cancel then
            // interrupts a running thread only if interruptOnRunning is true, and returns false
            // after completion.
            return super.cancel(interruptOnRunning);
        }

        public TaskFuture chain(Runnable task) {
            synchronized (stateLock) {
                if (state == 2) return null; // a task already done can NOT be chained any longer
                // Only one successor is kept, so a second chain call replaces the first; the
                // successor runs inside this future's run() right after this task, on the same
                // thread.
                next = new TaskFuture(task, this);
                // Counts depth in the chain: the root is 0, its successor 1, and so on.
                next.sequence = sequence + 1;
                return next;
            }
        }

        public void run() {
            try {
                runLock.lock();  // protect run state: lock and state check should be atomic
                // Set by cancel() when it found this future still waiting.
                if (cancelRequested) {
                    runLock.unlock();
                    return;
                }
                setState(1); // from state 0

                try {
                    // FutureTask.run stores an exception thrown by the task in the future, so this
                    // catch sees only failures outside the task itself.
                    super.run();
                } catch (Exception e) {
                    e.printStackTrace();
                    if(errorReporter != null){
                        errorReporter.report(" "+Thread.currentThread().getName() + " Exception "+ e.getMessage());
                    }
                    Log.e("ExceptionRun", "---   Exception ---"+e.getMessage());
                }
                // Set under stateLock before next is read, so chain() called from now on returns
                // null instead of attaching a successor that would never run.
                setState(2);

                // run next
                if (next != null) {
                    // Runs while this future's runLock is still held, so a cancel on this future
                    // meanwhile falls back to FutureTask.cancel.
                    next.run();
                }

                task = null; // release task reference
                runLock.unlock();

                // Removing the entry after completion keeps the Watchdog from cancelling or
                // reporting a task that has finished.
                synchronized (pendingTasks) {
                    for (PendingTask pt : pendingTasks) {
                        if (pt.future == this) {
                            pendingTasks.remove(pt);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if(errorReporter != null){
                    errorReporter.report(" "+Thread.currentThread().getName() + " Exception "+ e.getMessage());
                }
                Log.e("ExceptionRun", "---   Exception ---"+e.getMessage());
            }
        }

        /**
         * True once run() has set state 2, or whenever FutureTask considers the future done, which
         * includes after a successful cancel.
         */
        public boolean isDone() {
            if (state == 2) return true;
            return super.isDone();
        }

        private int sequence = 0;

        /**
         * 0:waiting, 1:running, 2:done
         */
        private volatile int state = 0;
        /**
         * Held by run() from its start until this task and any chained successor finish; cancel
         * only tries it and never waits.
         */
        private        Lock runLock   = new ReentrantLock();

        /**
         * Guards state writes and chain() together, so a successor cannot be attached after the
         * state becomes done.
         */
        private final Object stateLock = new Object();

        public int getState() {
            return state;
        }

        private void setState(int state) {
            synchronized (stateLock) {
                this.state = state;
            }
        }
    }

    /**
     * 任务回调
     */
    public static interface TaskCallback {
        void onReady(TaskFuture future);
    }

    /**
     * One timed entry: elapsed starts at zero and grows by one per Watchdog tick, and the entry is
     * handled when it reaches limit.
     */
    private static class PendingTask {
        TaskCallback callback;
        int          elapsed;
        int          limit;// in seconds
        TaskFuture   future;

        PendingTask(TaskCallback callback, TaskFuture future, int limit) {
            this.callback = callback;
            this.future = future;
            this.limit = limit;
        }
    }

    private static class Watchdog extends RepeatTimer {
        int ticks = 0;
        int remaining = 0;

        Watchdog() {
            super(true);
        }

        /**
         * When remaining is smaller than period it is raised to period, and the timer is started
         * if it is not running.
         */
        public synchronized void extend(int period) { // in seconds
            if (remaining < period) {
                ticks = period;
                remaining = period;
            }

            if (!isRunning()) start();
        }


        public void start() {
            schedule(1000, true);
        }

        @Override
        public synchronized void onTick() {
            // Example: limits 3 and 5 submitted together set remaining to 5; the first entry is
            // handled on tick 3, the second on tick 5, and then the timer stops.
            remaining--;
            try {
                // Iterates under the pendingTasks lock. i--
                // keeps the index right after a removal.
                synchronized (pendingTasks) {
                for (int i = 0; i < pendingTasks.size(); i++) {
                    PendingTask pt = pendingTasks.get(i);
                    pt.elapsed++;
                    if (pt.elapsed == pt.limit) {
                        // Cancelling first leaves a waiting task at state 0, so onReady fires only
                        // for tasks that never started; a running task is interrupted instead and
                        // gets no callback.
                        pt.future.cancel(true);

                        if (pt.future.getState() == 0 && pt.callback != null) {
                            pt.callback.onReady(pt.future);
                        }

                        // Removing by index and stepping i back keeps the next entry from being
                        // skipped.
                        pendingTasks.remove(i);
                        i--;
                    }
                }
                }
            } catch (Exception ignored) {
            }

            // Stops once the longest outstanding limit has passed; a later extend starts it again.
            if (remaining == 0) {
                stop();
            }
        }
    }


    /**
     * Installed on the shared cached pool, so a rejected task neither runs nor throws.
     */
    private static class SilentRejectHandler implements RejectedExecutionHandler {

        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {

        }
    }

    /**
     * Log errors reporter
     */
    public static interface ErrorReporter {
        void report(String error);
    }
}
