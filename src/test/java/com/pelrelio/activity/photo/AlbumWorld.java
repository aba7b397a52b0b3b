package com.pelrelio.activity.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.login.Screens;
import com.pelrelio.activity.main.HomeWorld;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.model.CloudFile;
import com.pelrelio.myutil.path.PathUtil;

import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

/**
 * The album tests' world: the home world (HomeWorld: a phone with the wall clock, an SD card and
 * storage permission, an account logged in) with the camera Hall bound; the app's main screen, its
 * live view and its album tab reached through the app's own navigation. The tests close the screens
 * with Screens.closeAll.
 */
public class AlbumWorld extends HomeWorld {
    /**
     * The first camera in the world's list; captures, the grid and the panorama steps all use this
     * one.
     */
    public final int cameraId;

    public AlbumWorld() throws Exception {
        super(HALL);
        cameraId = cameraIds.get(0);
    }

    public File captureDir() {
        return new File(PathUtil.getCaptureDir(account));
    }

    public File recordDir() {
        return new File(PathUtil.getRecordDir(account));
    }

    /** Opens the main screen and waits until the device list shows the camera. */
    public V2MainActivity openMain() throws Exception {
        open(1);
        // The row's play button exists only once the list shows the camera; tapping earlier would
        // find null.
        AppWorld.waitFor("the camera in the list", () -> find(main.getWindow().getDecorView(), R.id.vPlay, null) != null);
        return main;
    }

    /** Taps a button of the camera's row in the device list; returns the screen it started. */
    public Intent tapInList(int id) throws Exception {
        find(main.getWindow().getDecorView(), id, null).performClick();
        AppWorld.idle();
        // getNextStartedActivity takes the intent off the queue, so each tap's screen can be read
        // only once.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }

    /**
     * The world with the main screen open, after the camera in the list was tapped, its live
     * picture came, that many snapshots were taken (a second apart: their names are the time in
     * seconds) and, if asked, a two-second recording, and the user went back.
     */
    public static AlbumWorld withCaptures(int snapshots, boolean recording) throws Exception {
        AlbumWorld world = new AlbumWorld();
        world.openMain();
        world.capture(snapshots, recording);
        return world;
    }

    private void capture(int snapshots, boolean recording) throws Exception {
        Intent next = tapInList(R.id.vPlay);
        assertEquals(V2DevicePlayActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<V2DevicePlayActivity> live = Screens.build(V2DevicePlayActivity.class, next);
        V2DevicePlayActivity play = live.get();
        // Snapshots and the recording are tried only once live play runs.
        AppWorld.waitFor("live play", () -> AppWorld.sdk().xmGetRealplayController().isPlaying());
        for (int i = 1; i <= snapshots; i++) {
            final int n = i;
            find(play.getWindow().getDecorView(), R.id.btn_capture, null).performClick();
            // This counts every .jpg in the folder, so before this tap the folder must hold
            // exactly the n - 1 earlier snapshots.
            AppWorld.waitFor("snapshot " + n, () -> count(captureDir(), ".jpg") == n);
            // The 1100 ms gap, just over a second, comes between snapshots and before a recording.
            // Names are the time in seconds, so two snapshots in one second would share a name.
            // After the last snapshot there is no wait unless a recording follows.
            if (i < snapshots || recording) {
                AppWorld.idleFor(1100);
            }
        }
        if (recording) {
            find(play.getWindow().getDecorView(), R.id.btn_record, null).performClick();
            AppWorld.idleFor(2000);
            find(play.getWindow().getDecorView(), R.id.btn_record, null).performClick();
            // Exactly one .mp4 is expected, so a second recording in the same world would keep
            // this waiting.
            AppWorld.waitFor("the recording saved", () -> !AppWorld.sdk().xmGetRealplayController().isRecording()
                    && count(recordDir(), ".mp4") == 1 && !recordDir().list()[0].startsWith("aa"));
        }
        AppWorld.idleFor(300);
        play.onBackPressed();
        assertTrue(play.isFinishing());
        // the system ends the finished screen: its live play stops
        live.pause().stop().destroy();
        AppWorld.idleFor(500);
    }

    /** The album's files, the snapshots first. */
    public File[] files() {
        // Without snapshots or a recording the folder may not exist; an empty array keeps the copy
        // below working.
        File[] jpgs = captureDir().exists() ? captureDir().listFiles((d, n) -> n.endsWith(".jpg")) : new File[0];
        File[] mp4s = recordDir().exists() ? recordDir().listFiles((d, n) -> n.endsWith(".mp4")) : new File[0];
        // Snapshot names are their time in seconds, so sorting puts them in the order taken. The
        // .mp4 files stay unsorted; withCaptures makes at most one.
        Arrays.sort(jpgs);
        File[] all = Arrays.copyOf(jpgs, jpgs.length + mp4s.length);
        System.arraycopy(mp4s, 0, all, jpgs.length, mp4s.length);
        return all;
    }

    /** Opens the album tab and taps the first day; returns that day's grid. */
    public V2PhotoActivity openFirstDay() throws Exception {
        openAlbumTab();
        ListView list = main.findViewById(R.id.v2_photo_listv);
        // Position 1, not 0, is the first day's row.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(V2PhotoActivity.class.getName(), next.getComponent().getClassName());
        V2PhotoActivity day = Screens.build(V2PhotoActivity.class, next).get();
        AppWorld.idleFor(300);
        return day;
    }

    /** The grid position of a file. */
    public static int position(V2PhotoActivity day, File file) {
        GridView grid = day.findViewById(R.id.gridview_photo);
        for (int i = 0; i < grid.getCount(); i++) {
            // A grid item's name is the file's full path, so it is matched against getPath, not
            // the bare file name.
            if (((CloudFile) grid.getItemAtPosition(i)).getName().equals(file.getPath())) {
                return i;
            }
        }
        throw new AssertionError(file + " not in the grid");
    }

    /** Taps a file in the day's grid; returns the viewer it opened. */
    public static MediaShowActivity openFile(V2PhotoActivity day, File file) throws Exception {
        GridView grid = day.findViewById(R.id.gridview_photo);
        int i = position(day, file);
        // getChildAt uses the same index as the adapter position, which holds only while the grid
        // is unscrolled.
        grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
        Intent next = shadowOf(day).getNextStartedActivity();
        assertEquals(MediaShowActivity.class.getName(), next.getComponent().getClassName());
        MediaShowActivity show = Screens.build(MediaShowActivity.class, next).get();
        AppWorld.idleFor(500);
        return show;
    }

    /** Taps the album tab of the main screen. */
    public void openAlbumTab() throws Exception {
        openTab(1);
        AppWorld.idleFor(500);
    }

    public static int count(File dir, String suffix) {
        String[] names = dir.list();
        int n = 0;
        // dir.list() gives null for a missing folder, which counts as zero.
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].endsWith(suffix)) {
                n++;
            }
        }
        return n;
    }
}
