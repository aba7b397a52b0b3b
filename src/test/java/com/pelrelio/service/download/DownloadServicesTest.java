/*
 * Tests of the two download paths, each fetching newVersion.apk from WebStub into
 * PathUtil.getSaveDir() after AppWorld.start. DownloadService reports through broadcasts, which
 * the first test collects and reads from the last one. XmDownloadManagerService reports through a
 * position listener registered on its in-process binder, and when done it starts an install view
 * of the file. Both tests end by checking that the file holds SIZE bytes.
 */
package com.pelrelio.service.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.pelrelio.AppWorld;
import com.pelrelio.myutil.net.DownloadService;
import com.pelrelio.myutil.path.PathUtil;
import com.pelrelio.service.download.aidl.IXmDownLoadManager;
import com.pelrelio.service.download.model.DownloadAckInfo;
import com.pelrelio.service.download.model.DownloadInfo;
import com.pelrelio.service.download.server.XmDownloadManagerService;
import com.pelrelio.service.download.stub.OnDownloadPosListenerStub;
import com.pelrelio.webstub.WebStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The download services fetch a file from the CMS and report the progress to the end. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServicesTest {
    private static final String FILE = "newVersion.apk";
    /**
     * Compared with file.length(), so a partly written file fails.
     */
    private static final int SIZE = 262144; // its size in stubs/web/services.json

    @Test
    public void downloadServiceBroadcastsProgressAndTheFile() throws Exception {
        AppWorld.start();
        // A copy-on-write list can be read by the waitFor check while deliveries append to it.
        final List<Intent> got = new CopyOnWriteArrayList<>();
        IntentFilter filter = new IntentFilter("my_download_progress");
        filter.addAction("my_download_success");
        filter.addAction("my_download_fail");
        AppWorld.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Copied, so each entry keeps the extras it had on its own delivery.
                got.add(new Intent(intent));
            }
        }, filter);
        Intent start = new Intent(AppWorld.app(), DownloadService.class)
                .putExtra("flag", "start")
                .putExtra("url", WebStub.start().url("/Client/Download/" + FILE))
                .putExtra("appname", "app");
        // Flags 0 and start id 1: a normal first start carrying the download request.
        DownloadService service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();
        // the system restarts a sticky service with no intent
        service.onStartCommand(null, Service.START_FLAG_RETRY, 2);
        // (the service sends one Intent object again and again, so a delivery shows it as it is then)
        AppWorld.waitFor("the download's end", () -> !got.isEmpty() && got.get(got.size() - 1).hasExtra("file"));

        Intent end = got.get(got.size() - 1);
        assertEquals("my_download_success", end.getAction());
        assertEquals(100, end.getIntExtra("progress", 0));
        // More than one broadcast came, so progress was reported before the end.
        assertTrue(got.size() > 1);
        File file = (File) end.getSerializableExtra("file");
        assertEquals(new File(PathUtil.getSaveDir(), FILE), file);
        assertEquals(SIZE, file.length());
    }

    @Test
    public void downloadManagerReportsThroughItsBinderAndOpensTheApk() throws Exception {
        AppWorld.start();
        // Started with no Intent, as after a sticky restart, before any client binds.
        XmDownloadManagerService service = Robolectric.buildService(XmDownloadManagerService.class).create().get();
        service.onStartCommand(null, Service.START_FLAG_RETRY, 1);
        IBinder binder = service.onBind(new Intent(AppWorld.app(), XmDownloadManagerService.class));
        // queryLocalInterface with the interface's descriptor returns the service's in-process
        // object, so calls reach it directly without parceling.
        IXmDownLoadManager manager = (IXmDownLoadManager) binder.queryLocalInterface("com.pelrelio.service.download.Interface.IXmDownLoadManager");
        final List<Integer> positions = new CopyOnWriteArrayList<>();
        manager.registerPosListener(new OnDownloadPosListenerStub() {
            public void onStart() {
            }

            public void onDownloadPos(DownloadAckInfo pos) {
                // Each reported position is read from the ack's pos field.
                positions.add(ReflectionHelpers.<Integer>getField(pos, "pos"));
            }

            public void onError() {
            }

            public void onPause() {
            }

            public void onFinish() {
            }

            public IBinder asBinder() {
                return this;
            }
        });
        DownloadInfo info = new DownloadInfo();
        info.setTitle(FILE);
        info.setUrl(WebStub.start().url("/Client/Download/" + FILE));
        info.setSaveDir(PathUtil.getSaveDir());
        info.setFileName(FILE);
        // true means the manager took the task.
        assertTrue(manager.addTask(info));

        // Peeking leaves the Intent queued; the next line takes it.
        AppWorld.waitFor("the install screen", () -> shadowOf(AppWorld.app()).peekNextStartedActivity() != null);
        Intent install = shadowOf(AppWorld.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(install.getData().getPath());
        assertEquals(new File(PathUtil.getSaveDir(), FILE), file);
        // The last reported position is 100, so progress ran to the end.
        assertEquals(100, (int) positions.get(positions.size() - 1));
        // The file may still be written after the install screen starts, so its length is polled.
        AppWorld.waitFor("the file written", () -> file.length() == SIZE);
    }
}
