/*
 * Exercises live view, TF-card playback, snapshot and recording, and two-way talk end to end
 * through the SDK's controllers inside Robolectric. Every SDK call answers through a callback on
 * another thread, so each test hands it an Answer and blocks on await before taking the next step.
 * loginWithCamera builds the state each test starts from, a new account with one bound camera, and
 * unbindAndLogout takes it down again, so tests don't depend on each other's order.
 */
package com.nordaren.core.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.netconfig.ThisMachine;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.IXmTalkManager;
import com.nordaren.core.sysInterface.OnXmBeginTalkListener;
import com.nordaren.core.sysInterface.OnXmEndTalkListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmStartResultListener;
import com.pelrelio.AppWorld;

import android.os.Environment;
import android.os.SystemClock;
import android.text.format.Time;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Live play, TF playback, capture/record and talk with a bound camera, through the SDK's controllers
 * against the stand-in for the native library (robolectric.properties).
 */
@RunWith(RobolectricTestRunner.class)
public class XmPlayStandInTest {
    /**
     * Counter giving every test its own account name, since each test registers a new account.
     */
    private static int accounts;

    private IXmSystem system;
    /**
     * Device id from AppWorld.bindCamera, passed to every controller call.
     */
    private int cameraId;

    /** The one answer of an SDK listener: the result, or the XmErrInfo. */
    static class Answer<T> implements OnXmListener<T>, OnXmSimpleListener, OnXmStartResultListener,
            OnXmBeginTalkListener, OnXmEndTalkListener {
        /**
         * Counted down by the first answer; await waits on it.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Holds the listener's value, Boolean.TRUE for a bare success, the handle for a started
         * play, a text for each talk state, or the XmErrInfo on failure; tests compare or cast it
         * directly.
         */
        Object value;

        /**
         * Every listener method ends here, which is why one Answer fits any SDK call.
         */
        void set(Object v) {
            value = v;
            done.countDown();
        }

        public void onSuc(T t) {
            set(t);
        }

        public void onSuc() {
            set(Boolean.TRUE);
        }

        public void onErr(XmErrInfo errInfo) {
            set(errInfo);
        }

        public void onStartSuc(boolean realPlay, int sessionId, int handle) {
            set(handle);
        }

        public void onStartErr(XmErrInfo errInfo) {
            set(errInfo);
        }

        public void onAlreadyTalking() {
            set("already talking");
        }

        public void onNoRecordPermission() {
            set("no record permission");
        }

        public void onIPCIsTalking() {
            set("camera is talking");
        }

        public void onOpenTalkErr(XmErrInfo errInfo) {
            set(errInfo);
        }

        public void onAlreadyClosed() {
            set("already closed");
        }

        public void onTalkClosing() {
            set("closing");
        }

        public void onCloseTalkErr(XmErrInfo errInfo) {
            set(errInfo);
        }

        Object await() throws InterruptedException {
            // Fails the test after 10 seconds without an answer instead of hanging.
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            // the SDK calls back just before its task ends; the next call of the kind waits for that
            Thread.sleep(50);
            return value;
        }
    }

    /** Registers and logs in a fresh account, binds the camera to it and loads the device list. */
    @Before
    public void loginWithCamera() throws Exception {
        // a phone's wall clock (Robolectric's starts at 1970) and an SD card with 2 GB free
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        // Runs before xmInit, ahead of any SDK use.
        ThisMachine.pointServersHere(RuntimeEnvironment.getApplication());
        system = XmSystemImpl.getInstance();
        Answer<Void> init = new Answer<>();
        system.xmInit(RuntimeEnvironment.getApplication(), "CN", init);
        // Init must succeed with Boolean.TRUE; the later steps are awaited without checking what
        // they returned.
        assertEquals(Boolean.TRUE, init.await());
        // A new address each time, so registration doesn't meet the account of an earlier test.
        String account = "player" + (++accounts) + "@example.com";
        Answer<Void> sent = new Answer<>();
        system.xmGetAccountManager().xmGetVerifycode(account, sent);
        // The code request has to finish before AppWorld.mailedCode can give the code to register
        // with.
        sent.await();
        Answer<Void> registered = new Answer<>();
        system.xmGetAccountManager().xmRegisterAccount(account, "secret1", AppWorld.mailedCode(account), registered);
        registered.await();
        Answer<XmAccount> login = new Answer<>();
        system.xmAmazonLogin(account, "secret1", null, 0, login);
        login.await();
        cameraId = AppWorld.bindCamera("PWCAM0A1B2C3D4E5F");
    }

    @After
    public void unbindAndLogout() throws Exception {
        Answer<Void> deleted = new Answer<>();
        system.xmDeleteDevice(cameraId, "CN", deleted);
        // Deleting the device is awaited before logout so the two don't overlap.
        deleted.await();
        system.xmLogout();
    }

    private int startLive() throws Exception {
        Answer<Void> started = new Answer<>();
        system.xmGetRealplayController().xmStart(null, cameraId, started);
        // xmStart answers through onStartSuc, so the value is the play handle as an Integer, which
        // xmStop takes later.
        return (Integer) started.await();
    }

    @Test
    public void livePlayReachesPlayingUntilStopped() throws Exception {
        IXmRealplayCameraCtrl live = system.xmGetRealplayController();
        int playId = startLive();
        // isPlaying is true as soon as the start has answered and false right after a successful
        // xmStop.
        assertTrue(live.isPlaying());
        assertTrue(live.xmStop(playId));
        assertFalse(live.isPlaying());
    }

    @Test
    public void playsATfFileFoundBySearch() throws Exception {
        Time to = new Time();
        to.setToNow();
        Time from = new Time();
        // Searches the last day, 86 400 000 ms back from now, and expects at least one recording.
        from.set(to.toMillis(false) - 86400000L);
        Answer<List<XmRemoteFile>> found = new Answer<>();
        system.xmGetRemoteDeviceListFromNet(cameraId, from, to, found);
        List<XmRemoteFile> files = (List<XmRemoteFile>) found.await();
        assertFalse(files.isEmpty());
        Answer<Integer> started = new Answer<>();
        // Plays the first file found, from offset 0; the answer is the play handle, as for live
        // view.
        system.xmGetPlaybackController().xmStartPlayback(null, cameraId, files.get(0), 0, started);
        int playId = (Integer) started.await();
        assertTrue(system.xmGetPlaybackController().isPlaying());
        assertTrue(system.xmGetPlaybackController().xmStop(playId));
    }

    @Test
    public void captureAndRecordWriteFilesWhilePlaying() throws Exception {
        IXmRealplayCameraCtrl live = system.xmGetRealplayController();
        int playId = startLive();
        File dir = Environment.getExternalStorageDirectory();
        try {
            Answer<String> captured = new Answer<>();
            // The answer is the path of the written picture.
            live.xmCapture(dir.getPath(), "shot", false, captured);
            File shot = new File((String) captured.await());
            assertTrue(shot.length() >= 2048);
            try (FileInputStream in = new FileInputStream(shot)) {
                // 0xFF 0xD8 is the JPEG start-of-image marker, and the size check rules out an
                // empty or header-only file.
                assertEquals(0xff, in.read());
                assertEquals(0xd8, in.read());
            }
            // xmRecord answers at once with a boolean while the file fills in the background.
            assertTrue(live.xmRecord(dir.getPath(), "clip", true));
            File temp = new File(dir, "aaclip.mp4");
            // Polls up to 100 × 20 ms = 2 s until the recording has written data to aaclip.mp4 in
            // the same folder, so the stop has something to finish.
            for (int i = 0; i < 100 && temp.length() == 0; i++) {
                Thread.sleep(20);
            }
            Thread.sleep(50);
            Answer<String> recorded = new Answer<>();
            live.xmStopRecord(recorded);
            // The answer is the path of the finished recording.
            assertTrue(new File((String) recorded.await()).length() > 0);
            // a stop whose caller takes no result still ends the recording
            assertTrue(live.xmRecord(dir.getPath(), "clip2", true));
            Thread.sleep(50);
            live.xmStopRecord(null);
            // With no listener there is no answer to wait for, so the test polls isRecording for
            // up to 2 s.
            for (int i = 0; i < 100 && live.isRecording(); i++) {
                Thread.sleep(20);
            }
            assertFalse(live.isRecording());
        } finally {
            // Stops live play even when an assertion fails, so the next test starts idle.
            live.xmStop(playId);
        }
    }

    @Test
    public void talkBeginsAndEnds() throws Exception {
        IXmTalkManager talk = system.xmGetTalkManager(cameraId);
        Answer<Void> begun = new Answer<>();
        // xmBeginTalk answers onSuc, which Answer records as Boolean.TRUE; the second argument is
        // null.
        talk.xmBeginTalk(begun, null);
        assertEquals(Boolean.TRUE, begun.await());
        assertEquals(IXmTalkManager.TalkState.Opened, talk.getCurState());
        Answer<Void> ended = new Answer<>();
        talk.xmEndTalk(ended);
        assertEquals(Boolean.TRUE, ended.await());
        Answer<Void> again = new Answer<>();
        // A second end on an already closed talk answers onAlreadyClosed instead of an error.
        talk.xmEndTalk(again);
        assertEquals("already closed", again.await());
    }
}
