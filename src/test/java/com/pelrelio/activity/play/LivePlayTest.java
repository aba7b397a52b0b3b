/*
 * Robolectric tests of the live-view screen and its control strip. Each test gets a fresh
 * PlayWorld in setUp and closes it in tearDown, opens the live view by tapping the camera in the
 * device list, then works one control. Results are checked through the SDK's live-play controller,
 * toasts, the icons the buttons show, files in the account's capture and record folders, and
 * positions the PTZ shadow records. live() reads the controller anew on each call; button() finds
 * a shown view anywhere under the window and fails naming its resource entry.
 */
package com.pelrelio.activity.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.play.ShadowXmPTZPlayController;
import com.nordaren.core.sys.ShadowXmSysApi;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.IXmTalkManager;
import com.nordaren.core.sysInterface.OnGetDetailStreamListener;
import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.myutil.path.PathUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/** The live view, opened by a tap on the camera in the device list, and its control strip. */
@RunWith(RobolectricTestRunner.class)
public class LivePlayTest {
    /**
     * Holds the world built for the current test only; it is replaced in setUp before each test.
     */
    private PlayWorld world;

    @Before
    public void setUp() throws Exception {
        world = new PlayWorld();
    }

    @After
    public void tearDown() throws Exception {
        // If setUp throws before assigning a world, the field stays null and nothing is closed.
        if (world != null) {
            world.close();
        }
    }

    private static IXmRealplayCameraCtrl live() {
        return AppWorld.sdk().xmGetRealplayController();
    }

    private static View button(V2DevicePlayActivity play, int id) {
        // The search starts from the decor view and returns only shown views, so a control hidden
        // at that moment counts as absent.
        View v = PlayWorld.find(play.getWindow().getDecorView(), id);
        // The message names the resource entry, as in "no button btn_capture", so a failure says
        // which control was missing.
        assertTrue("no button " + play.getResources().getResourceEntryName(id), v != null);
        return v;
    }

    @Test
    public void tappingAnOnlineCameraPlaysItLive() throws Exception {
        V2DevicePlayActivity play = world.openLiveView();
        AtomicInteger frames = new AtomicInteger();
        // The listener counts onGetDetailStream calls, one for each picture the player receives.
        live().setOnGetDetailStreamListener(new OnGetDetailStreamListener() {
            public void onGetDetailStream(int width, int height, int streamCount) {
                frames.incrementAndGet();
            }

            public void onGetStream() {
            }
        });
        AppWorld.idleFor(1000);
        // the stand-in's pictures (5 a second) reach the player; the strip shows the live buttons
        assertTrue("frames: " + frames.get(), frames.get() >= 3);
        assertTrue(PlayWorld.find(play.getWindow().getDecorView(), R.id.btn_stream) != null);
        // The title bar shows the bound camera's name.
        assertEquals("Hall", ((TextView) play.findViewById(R.id.tv_bar_title)).getText().toString());
    }

    @Test
    public void snapshotSavesAJpegIntoTheAlbum() throws Exception {
        V2DevicePlayActivity play = world.openLiveView();
        button(play, R.id.btn_capture).performClick();
        AppWorld.waitFor("the snapshot", () -> PlayWorld.toasted(R.string.save_picture_success));
        // The capture folder is derived from the current account's user name, and only .jpg files
        // are counted, of which there must be exactly one.
        File[] shots = new File(PathUtil.getCaptureDir(AppWorld.sdk().xmGetCurAccount().getmUsername()))
                .listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, shots.length);
        try (FileInputStream in = new FileInputStream(shots[0])) {
            // The file has to open with 0xFF 0xD8, the JPEG start-of-image marker.
            assertEquals(0xff, in.read());
            assertEquals(0xd8, in.read());
        }
    }

    @Test
    public void recordButtonStartsAndStopsARecording() throws Exception {
        V2DevicePlayActivity play = world.openLiveView();
        File dir = new File(PathUtil.getRecordDir(AppWorld.sdk().xmGetCurAccount().getmUsername()));
        ImageView record = (ImageView) button(play, R.id.btn_record);
        record.performClick();
        // Recording begins on the click itself, with no wait, and the button shows the recording
        // icon.
        assertTrue(live().isRecording());
        assertEquals(R.drawable.recording, shadowOf(record.getDrawable()).getCreatedFromResId());
        // A second and a half of live play gives the recording content to write.
        AppWorld.idleFor(1500);
        SystemClock.sleep(600); // the safe-click interval (SafeClickListener)
        record.performClick();
        AppWorld.waitFor("the saved video", () -> PlayWorld.toasted(R.string.save_video_success));
        assertFalse(live().isRecording());
        assertEquals(R.drawable.record, shadowOf(record.getDrawable()).getCreatedFromResId());
        File[] videos = dir.listFiles((d, name) -> name.endsWith(".mp4") && !name.startsWith("aa"));
        assertEquals(1, videos.length);
        long size = videos[0].length();
        assertTrue(size > 0);
        // The size is read again after 800 ms: an unchanged length shows that writing ended when
        // recording stopped.
        AppWorld.idleFor(800);
        assertEquals("grows after stop", size, videos[0].length());
    }

    @Test
    public void streamQualityIsChosenAndKeptForTheCamera() throws Exception {
        V2DevicePlayActivity play = world.openLiveView();
        // Opening the live view restores the camera's stored mode, ModeAdapter at first, so the
        // test waits for it before changing anything.
        AppWorld.waitFor("the stored mode restored", () -> live().getStreamMode() == XmStreamMode.ModeAdapter);
        button(play, R.id.btn_stream).performClick();
        // The stream menu is a PopupWindow, found as the latest one the application shadow
        // recorded.
        PopupWindow popup = shadowOf(AppWorld.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((Button) popup.getContentView().findViewById(R.id.menu_item_quality_priority)).performClick();
        AppWorld.waitFor("HD", () -> PlayWorld.toasted(R.string.hd_mode));
        assertEquals(XmStreamMode.ModeHd, live().getStreamMode());
        assertFalse(popup.isShowing());

        // the choice is this camera's: another mode used meanwhile, the camera's own comes back
        AppWorld.Answer<Void> other = new AppWorld.Answer<>();
        // Fluency is set straight through the SDK, not the menu, and awaited, so the live
        // controller's last mode is not the camera's own choice.
        live().xmSwitchStream(XmStreamMode.ModeFluency, other);
        other.await();
        // Leaving with back stops live play, and the reopened screen must bring back ModeHd rather
        // than keep Fluency.
        world.back(play);
        assertFalse(live().isPlaying());
        world.openLiveView();
        AppWorld.waitFor("HD again", () -> live().getStreamMode() == XmStreamMode.ModeHd);
    }

    @Test
    public void soundButtonTurnsTheCamerasSoundOnAndOff() throws Exception {
        V2DevicePlayActivity play = world.openLiveView();
        View sound = button(play, R.id.btn_sound);
        sound.performClick();
        assertTrue(live().isPlayAudioOpen());
        assertEquals(R.drawable.soundopen, shadowOf(((ImageView) sound).getDrawable()).getCreatedFromResId());
        // Waits out the same safe-click interval as in the recording test, so the second click is
        // not dropped.
        SystemClock.sleep(600);
        sound.performClick();
        assertFalse(live().isPlayAudioOpen());
        assertEquals(R.drawable.soundclose, shadowOf(((ImageView) sound).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void holdingTheTalkButtonTalksUntilReleased() throws Exception {
        V2DevicePlayActivity play = world.openLiveView();
        IXmTalkManager talk = AppWorld.sdk().xmGetTalkManager(world.cameraId);
        View intercom = button(play, R.id.btn_intercom);
        // A touch down at (10, 10) starts talking; no up event follows until the checks of the
        // held state are done.
        intercom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppWorld.waitFor("talk open", () -> talk.getCurState() == IXmTalkManager.TalkState.Opened);
        AppWorld.idleFor(100);
        assertEquals(View.VISIBLE, play.findViewById(R.id.play_talk_container).getVisibility());
        assertEquals(play.getString(R.string.release_intercom), ((android.widget.TextView) button(play, R.id.intercom_state_tip)).getText().toString());
        intercom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // Release has to close the talk and hide the talk panel; both are awaited together.
        AppWorld.waitFor("talk closed", () -> talk.getCurState() == IXmTalkManager.TalkState.NoOpen
                && play.findViewById(R.id.play_talk_container).getVisibility() == View.GONE);
        assertEquals(play.getString(R.string.press_intercom), ((android.widget.TextView) button(play, R.id.intercom_state_tip)).getText().toString());
    }

    @Test
    public void draggingTheLivePictureTurnsTheCamerasHead() throws Exception {
        V2DevicePlayActivity play = world.openLiveView();
        // The play container's first child receives the drag.
        View picture = ((ViewGroup) play.findViewById(R.id.play_playcontainer)).getChildAt(0);
        // a finger dragged to the left in ten moves: the head turns right a degree a move
        float x = picture.getWidth() / 2f, y = picture.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Move i is sent at t + 10·i ms and x − 30·i, so ten moves cover 300 px, and the up
            // event at t + 110 ends at the last point.
            picture.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - 30 * i, y, 0));
        }
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - 300, y, 0));
        // Only the first of the three recorded values changes, and live play must still be running
        // after the drag.
        AppWorld.waitFor("the head turned", () -> Arrays.equals(new int[]{10, 0, 0}, ShadowXmPTZPlayController.position(world.cameraId)));
        assertTrue(live().isPlaying());
    }

    /** Hall's firmware (3.2.1.0) is older: the panel sets and reads the light through xmSetBrightness and xmGetBrightness. */
    @Test
    public void lightBarBrightnessStaysOnTheCamera() throws Exception {
        V2DevicePlayActivity play = world.openLiveView();
        button(play, R.id.btn_light).performClick();
        SeekBar bar = play.findViewById(R.id.ctrl_light_seekBar);
        // The bar must show the camera's 50 and also be laid out, since the tap position is
        // computed from its width.
        AppWorld.waitFor("brightness read", () -> bar.getProgress() == 50 && bar.getWidth() > 0);
        // The tap lands 37% of the way along the track between the paddings, e.g. width 200 with
        // padding 10 on each side: 10 + 180 × 0.37 = 76.6 px.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.37f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        int set = bar.getProgress();
        // A delta of 1 allows for rounding when the touch position is turned into progress.
        assertEquals(37, set, 1);
        // Half a second lets the new brightness reach the camera before the screen is left.
        AppWorld.idleFor(500);
        world.back(play);

        V2DevicePlayActivity again = world.openLiveView();
        button(again, R.id.btn_light).performClick();
        SeekBar shown = again.findViewById(R.id.ctrl_light_seekBar);
        // A new screen reads the brightness from the camera again, so seeing the value set proves
        // that it was stored there.
        AppWorld.waitFor("brightness read again", () -> shown.getProgress() == set);
    }

    @Test
    public void anOfflineCameraShowsTheMessageAndDoesNotPlay() throws Exception {
        // Unplugging Hall makes the device list show it as offline, which openDeviceList waits for
        // before the item is tapped.
        ShadowXmSysApi.setPlugged(PlayWorld.HALL, false);
        world.openDeviceList(R.string.offline).performClick();
        AppWorld.idleFor(500);
        assertTrue(PlayWorld.toasted(R.string.offline));
        // No screen is started from the home screen, and nothing plays.
        assertNull(shadowOf(world.main).getNextStartedActivity());
        assertFalse(live().isPlaying());
    }
}
