/*
 * Runs two-way voice talk for one camera through a state machine of NoOpen, Opening, Opened and
 * Closing, guarded by stateLock. xmBeginTalk and xmEndTalk check the permission on the calling
 * thread, then do the native open or close and recorder work on the shared network thread pool.
 * While the state is Opened, a single TalkSendRunnable reads recorder chunks and sends them to the
 * camera. The lock and condition let a close request wait out an open that is still in progress.
 * sendSemaphore lets the close path wait briefly for the send loop to finish.
 */
package com.nordaren.core.sys;

import com.nordaren.core.audio.AudioTalkRecorder;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.sysInterface.IXmTalkManager;
import com.nordaren.core.sysInterface.OnXmBeginTalkListener;
import com.nordaren.core.sysInterface.OnXmEndTalkListener;
import com.nordaren.core.sysInterface.OnXmTalkVolumListener;
import com.nordaren.utils.DebugLog;
import com.nordaren.utils.ThreadPoolHolder;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TalkManager extends WorkBase implements IXmTalkManager {

    /**
     * Read and written only under stateLock, through getCurState and setTalkState, so threads on
     * the pool see a consistent value.
     */
    private IXmTalkManager.TalkState talkState = IXmTalkManager.TalkState.NoOpen;
    private Object stateLock = new Object();


    private Lock lock = new ReentrantLock(false);
    /**
     * Signalled every time Opening ends, whether it succeeded or failed, so an xmEndTalk task
     * waiting on it can continue.
     */
    private Condition openedCondition = lock.newCondition();

    /**
     * Held by the send loop for as long as it runs; the close path uses it to learn that the loop
     * has left.
     */
    private Semaphore sendSemaphore = new Semaphore(1);

    private TalkSendRunnable talkRunnable = new TalkSendRunnable();
    private OnXmTalkVolumListener volumeListener;

    /**
     * Stops a second xmEndTalk call from queuing another close task while one is already pending.
     */
    private boolean endingTalk = false;
    TalkManager(int cameraId) {
        super(cameraId);
    }

    @Override
    public IXmTalkManager.TalkState getCurState() {
        synchronized (stateLock) {
            return talkState;
        }
    }

    private void setTalkState(IXmTalkManager.TalkState state) {
        synchronized (stateLock) {
            talkState = state;
        }
    }

    /**
     * Must be called on every failure path of the open task. Otherwise an xmEndTalk task waiting
     * in the Opening loop would wait forever.
     */
    private void signalOpenFinished() {
        lock.lock();
        try {
            openedCondition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    private AudioTalkRecorder audioRecorder = new AudioTalkRecorder();

    @Override
    public boolean xmBeginTalk(OnXmBeginTalkListener beginListener, OnXmTalkVolumListener listener) {
        if (!system.xmCheckPermisson(XmPermissonAction.Ctrl_Talk, type)) {
            beginListener.onOpenTalkErr(new XmErrInfo(123L, 40002L, ""));
            return false;
        }
        volumeListener = listener;
        // Any state other than NoOpen is reported as already talking, and no new open task is
        // started.
        if (getCurState() == IXmTalkManager.TalkState.Closing || getCurState() == IXmTalkManager.TalkState.Opening || getCurState() == IXmTalkManager.TalkState.Opened) {
            if (beginListener != null) {
                beginListener.onAlreadyTalking();
            }
        } else {
            // Set before the task is queued, so that a close request arriving in the meantime sees
            // Opening and waits instead of reporting already closed.
            setTalkState(IXmTalkManager.TalkState.Opening);
            ThreadPoolHolder.NetTask.submit(new Runnable() {
                @Override
                public void run() {
                    DebugLog.log("xmBeginTalk thread");
                    if (!sysApi.native_xmCtrlTalk(type, true)) {                          //发送开启对讲命令到对讲线程中进行
                        if (beginListener != null) {
                            beginListener.onOpenTalkErr(system.xmGetErrInfo());
                        }
                        setTalkState(IXmTalkManager.TalkState.NoOpen);
                        signalOpenFinished();
                        return;
                    }

                    // The recorder starts whether or not a beginListener is given.
                        audioRecorder.startRecord();
                        // -2 表示没有录音权限
                        if (audioRecorder.getRecordState() == -2) {
                            // The talk was already opened on the native side, so it is closed
                            // again before the state goes back to NoOpen.
                            sysApi.native_xmCtrlTalk(type, false);
                            if (beginListener != null) {
                                beginListener.onNoRecordPermission();
                            }
                            setTalkState(IXmTalkManager.TalkState.NoOpen);
                            signalOpenFinished();
                            return;
                        }
                        // Opened is set before the signal, so a waiter wakes up, sees Opened and
                        // goes ahead with the close.
                        setTalkState(IXmTalkManager.TalkState.Opened);
                        lock.lock();
                        try {
                            openedCondition.signalAll();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        lock.unlock();

                        // Queues the sender only when no earlier instance is still looping. run is
                        // also synchronized, so two copies never send at the same time.
                        if (!talkRunnable.running) {
                            ThreadPoolHolder.NetTask.submit(talkRunnable);
                        }
                        if (beginListener != null) {
                            beginListener.onSuc();              //对讲成功
                        }
                }
            });
        }

        return  true;
    }

    @Override
    public boolean xmEndTalk(OnXmEndTalkListener endListener) {
        if (!system.xmCheckPermisson(XmPermissonAction.Ctrl_Talk, type)) {
            endListener.onCloseTalkErr(new XmErrInfo(123L, 40002L, ""));
            return false;
        }
        // The state checks and the endingTalk flag answer duplicate or pointless close requests at
        // once, without queuing work.
        if (getCurState() == IXmTalkManager.TalkState.Closing) {
            if (endListener != null) {
                endListener.onTalkClosing();
            }
            return true;
        } else if (getCurState() == IXmTalkManager.TalkState.NoOpen) {
            if (endListener != null) {
                endListener.onAlreadyClosed();
            }
            return true;
        }
        if (endingTalk) {
            if (endListener != null) {
                endListener.onTalkClosing();
            }
            return true;
        } else {
            endingTalk = true;
        }

        ThreadPoolHolder.NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmEndTalk thread");
                // 正在开启时等待开启完成
                if (getCurState() == IXmTalkManager.TalkState.Opening) {
                    lock.lock();
                    try {
                        // Waits until opening has either succeeded or failed.
                        while (getCurState() == IXmTalkManager.TalkState.Opening) {
                            openedCondition.await();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    lock.unlock();
                }
                // After the wait, only an Opened talk is closed; a failed open has already
                // returned the state to NoOpen.
                if (getCurState() == IXmTalkManager.TalkState.Opened) {
                    // Setting Closing ends the send loop's while condition, so it stops after its
                    // current 25 ms pass.
                    setTalkState(IXmTalkManager.TalkState.Closing);

                    audioRecorder.stopRecord();  //停止录音设置停止标识
                    audioRecorder.release();  //释放录音资源

                    boolean ret = sysApi.native_xmCtrlTalk(type, false);            //发送关闭对讲命令到对讲线程中进行
                    boolean hadAcquire = false;
                    try {
                        // Waits up to 100 ms for the send loop to release the semaphore and hands
                        // it straight back. If the loop is slower, the close still goes on.
                        hadAcquire = sendSemaphore.tryAcquire(100, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (hadAcquire) {
                        sendSemaphore.release();
                    }
                    // onSuc is called even when the native close failed; in that case
                    // onCloseTalkErr follows it.
                    if (endListener != null) {
                        endListener.onSuc();
                    }
                    if (!ret) {
                        if (endListener != null) {
                            sdkLogger.error("@End talk,onCloseTalkErr err");
                            endListener.onCloseTalkErr(system.xmGetErrInfo());
                        }
                    }

                    setTalkState(IXmTalkManager.TalkState.NoOpen);

                } else {
                    sdkLogger.error("@End talk,Condition err");
                }
                // Cleared only after the state is back to NoOpen or the condition check has
                // failed, so a new close can then be queued.
                endingTalk = false;
            }
        });
        return true;
    }

    private class TalkSendRunnable implements Runnable  {
        /**
         * Read by xmBeginTalk from another thread to decide whether to queue this runnable again.
         */
        private boolean running = false;
        @Override
        public synchronized void run() {
            DebugLog.log("TalkRunnable thread");
            running = true;
            try {
                sendSemaphore.acquire();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each pass sends one chunk when the recorder has data, reports the volume, and sleeps
            // 25 ms, so a null read simply waits for the next pass.
            while (getCurState() == IXmTalkManager.TalkState.Opened ) {
                byte[] data = audioRecorder.readData();    //读取一段语音数据
                if (data != null) {
                    sysApi.native_xmSendTalkData(type, data, data.length);  //发送语音数据
                    if (volumeListener != null) {
                        volumeListener.onVolumeChange(audioRecorder.getVolume());
                    }
                }

                try {
                    Thread.sleep(25);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                sendSemaphore.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            running = false;
        }
    }


}
