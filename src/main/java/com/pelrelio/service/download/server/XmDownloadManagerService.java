/*
 * Runs file downloads in a service and reports their progress to one registered remote listener
 * and to an ongoing notification. A task arrives either through the bound DownloadBinder or
 * through a start intent whose "PeratorType" extra is 1. Each task becomes a FileDownloader that
 * is submitted to the shared executor. That downloader reports back through downloadListener,
 * which updates notification id 0, forwards the position to the client and, once the file is
 * saved, opens it as an APK install and stops the service.
 */
package com.pelrelio.service.download.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.pelrelio.R;
import com.pelrelio.base.BaseService;
import com.pelrelio.service.download.aidl.IOnDownloadPosListener;
import com.pelrelio.service.download.model.DownloadAckInfo;
import com.pelrelio.service.download.model.DownloadInfo;
import com.pelrelio.service.download.stub.DownloadManagerStub;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.download.DownloadExecutor;
import com.nordaren.utils.download.DownloadListener;
import com.nordaren.utils.download.FileDownloader;
import com.nordaren.utils.LogUtil;

import java.io.File;

/**
 * Tasks need executor, which onCreate builds, so calls into the binder rely on the framework
 * running onCreate before onBind or onStartCommand.
 */
public class XmDownloadManagerService extends BaseService {
    DownloadExecutor executor;
    NotificationManager notificationManager;
    /**
     * Holds one client at a time, so registering a new listener replaces the old one. It stays
     * null until registerPosListener is called.
     */
    IOnDownloadPosListener mIOnDownloadPosListener;
    /**
     * Bound to the main looper, so notification updates posted here run on the main thread
     * whatever thread reports progress.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public XmDownloadManagerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.log("DownloadLife","==onBind==");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        executor = new DownloadExecutor.ExecutorBuilder().build();
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        LogUtil.log("DownloadLife","==onCreate==");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        LogUtil.log("DownloadLife","==onStart==");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.log("DownloadLife","==onStartCommand==");
        // A null intent, which a restarted sticky service can receive, or a missing extra gives
        // -1, so no task is added.
        int optType = intent == null ? -1 : intent.getIntExtra("PeratorType",-1);
        if (optType == 1) {//添加下载任务
            DownloadInfo info = intent.getParcelableExtra("DownloadInfo");
            binder.addTask(info);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.log("DownloadLife","==onUnbind==");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        LogUtil.log("DownloadLife","==onDestroy==");
        super.onDestroy();
        // Notification id 0 is the only id this service posts, so this removes the non-clearable
        // progress notification.
        notificationManager.cancel(0);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        notificationManager.cancel(0);
    }

    /**
     * Binder handed to clients in onBind; onStartCommand also calls it directly to add tasks.
     */
    public class DownloadBinder extends DownloadManagerStub {

        @Override
        public boolean addTask(DownloadInfo downloadInfo) {
            LogUtil.log("ServiceDownload","====startDownloadApk "+downloadInfo.getTitle()+" "+downloadInfo.getUrl()+" pid "+android.os.Process.myPid()+" "+getPackageName());
            ToastUtils.show(XmDownloadManagerService.this,"-------------在其他进程运行--------");
            // Every task shares the same downloadListener, so progress from several tasks goes to
            // one notification and one client listener.
            FileDownloader downloader = new FileDownloader.DownloadBuilder()
                    .setSaveDir(downloadInfo.getSaveDir())
                    .setFileName(downloadInfo.getFileName())
                    .setListener(downloadListener)
                    .setUrl(downloadInfo.getUrl())
                    .build();
            executor.submit(downloader);
            return true;
        }

        @Override
        public void registerPosListener(IOnDownloadPosListener l) {
            mIOnDownloadPosListener = l;
            LogUtil.log("ServiceDownload","====setOnDownloadPosListener "+l);
        }

        @Override
        public void start() throws RemoteException{
            LogUtil.log("TestIPC","===callfunc1=== "+Thread.currentThread().getId()+" "+Thread.currentThread().getName());
            // Calls the registered client on the current binder thread, so registerPosListener
            // must have supplied a listener first.
            mIOnDownloadPosListener.onStart();
        }

        @Override
        public void pause() throws RemoteException{
            LogUtil.log("TestIPC","===callfunc2=== "+Thread.currentThread().getId());
            mIOnDownloadPosListener.onPause();
        }

        @Override
        public void resume() throws RemoteException{
            LogUtil.log("TestIPC","===callfunc3=== "+Thread.currentThread().getId());
            mIOnDownloadPosListener.onFinish();
        }

        @Override
        public void stop() throws RemoteException{
            LogUtil.log("TestIPC","===callfunc4=== "+Thread.currentThread().getId());
            mIOnDownloadPosListener.onError();
        }
    }

    /**
     * Created at construction, before onCreate, and shared by all downloaders.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onSizeKnown(String url, long size) {
            LogUtil.log("Filedown","onDownloadBegin "+size);
        }
        @Override
        public void onProgress(String url, int pos) {
            LogUtil.log("Filedown","onDownloadPos "+pos);
            showProgressNotification(pos);
            // Progress before any client registers only updates the notification.
            if (mIOnDownloadPosListener != null) {
                DownloadAckInfo downloadAckInfo = new DownloadAckInfo();
                downloadAckInfo.setPos(pos);
                downloadAckInfo.setUrl(url);
                try {
                    mIOnDownloadPosListener.onDownloadPos(downloadAckInfo);
                    LogUtil.log("ServiceDownload","====onDownloadPos "+downloadAckInfo.getUrl()+" pid:" + android.os.Process.myPid());
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        @Override
        public void onFinished(String url, String file) {
            LogUtil.log("Filedown","onDownloadSuccess "+url+"  file "+file);
            notificationManager.cancel(0);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Required when starting an activity from a Service context, which has no task of its
            // own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(file)), "application/vnd.android.package-archive");
            startActivity(intent);
            // Stops the whole service after the first finished file, even if other tasks were
            // submitted.
            stopSelf();
        }

        @Override
        public void onFailure(String url, int errorCode) {
            LogUtil.log("Filedown","onDownloadError "+errorCode);
            stopSelf();
        }
    };

    /**
     * Treats progress as a percentage: with progress 42 the bar shows 42 of 100 and the text ends
     * in "42%".
     */
    private void showProgressNotification(final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Notification.Builder builder = new Notification.Builder(XmDownloadManagerService.this);
                builder.setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher))
                        .setProgress(100,progress,false)
                        .setContentTitle("明悦新版本.apk")
                        .setContentText("下载进度:"+progress + "%")
                        .setAutoCancel(false);
                Notification notification = builder.build();
                // Stops the user from swiping the notification away, so it only goes when
                // cancel(0) runs on finish, destroy or task removal.
                notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;
                notificationManager.notify(0,notification);
            }
        });
    }

    /**
     * Declared after downloadListener but, as a field initialiser, it is also ready before onBind
     * can return it.
     */
    private DownloadBinder binder = new DownloadBinder();
}
