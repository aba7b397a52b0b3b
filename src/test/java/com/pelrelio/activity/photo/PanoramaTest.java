/*
 * Drives the panorama from the device list's 360° button: startSweep picks a size in
 * GotoUnionActivity and opens the sweep screen, whose controller it stores in the sweep field. The
 * tests then check the pan points that ShadowXmPTZPlayController recorded, the stitched picture
 * that ShowUnionPicActivity shows, and the error dialogs that appear when the camera is unplugged
 * in the middle of a sweep. The home screen opens only before the first sweep of a test. After
 * each test, the field tells after() whether to wait for the camera's sweep to stop before the
 * controller's recorded state is reset.
 */
package com.pelrelio.activity.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordaren.core.play.ShadowXmPTZPlayController;
import com.nordaren.core.sys.ShadowXmSysApi;
import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.login.Screens;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.myutil.path.PathUtil;
import com.pelrelio.widget.progressbar.PwLandProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** The 360° panorama: the size choice (GotoUnionActivity), the sweep (V2ShakeMashineActivity), the picture (ShowUnionPicActivity). */
@RunWith(RobolectricTestRunner.class)
public class PanoramaTest {
    /**
     * Null until the first startSweep; once it is set, the home screen is already open and after()
     * must wait for the sweep to stop.
     */
    private ActivityController<V2ShakeMashineActivity> sweep;

    @After
    public void after() throws Exception {
        Screens.closeAll();
        // the sweep screen has closed: it stops the camera's sweep
        if (sweep != null) {
            AppWorld.waitFor("the sweep stopped", () -> !AppWorld.sdk().xmGetPTZPlayController().isPTZPlaying());
        }
        // the panorama stand-in starts afresh (host/ProcessEnd does not reset it yet: requests/base.md)
        ShadowXmPTZPlayController.reset();
    }

    /** From the device list's 360° button through the size choice (small: 21 pictures) to the sweep screen. */
    V2ShakeMashineActivity startSweep(AlbumWorld world) throws Exception {
        return startSweep(world, R.id.btn_small);
    }

    /** The same with that size's button tapped; the main screen opens before the first sweep and stays. */
    V2ShakeMashineActivity startSweep(AlbumWorld world, int size) throws Exception {
        // Later sweeps in the same test reuse the home screen that is already open.
        if (sweep == null) {
            world.openMain();
        }
        Intent next = world.tapInList(R.id.dev_shakemashine);
        assertEquals(GotoUnionActivity.class.getName(), next.getComponent().getClassName());
        GotoUnionActivity choice = Screens.build(GotoUnionActivity.class, next).get();
        // The size button must be tapped before finish, which starts the sweep screen.
        choice.findViewById(size).performClick();
        choice.findViewById(R.id.btn_finish).performClick();
        next = shadowOf(choice).getNextStartedActivity();
        assertEquals(V2ShakeMashineActivity.class.getName(), next.getComponent().getClassName());
        sweep = Screens.build(V2ShakeMashineActivity.class, next);
        return sweep.get();
    }

    /** The points the camera went to: the 21 of the sweep, 16 apart from 20, first. */
    static void assertSweepSteps(int cameraId) {
        List<int[]> points = ShadowXmPTZPlayController.sweep(cameraId);
        // Points beyond the first 21 are allowed; only the first 21 must follow the expected
        // sequence.
        assertTrue(points.size() >= 21);
        for (int i = 0; i < 21; i++) {
            // Pan positions run 20, 36, … up to 20 + 16 × 20 = 340, all with a tilt of 0.
            assertEquals("point " + i, 20 + 16 * i, points.get(i)[0]);
            assertEquals(0, points.get(i)[1]);
        }
    }

    static Dialog waitForErrorDialog(V2ShakeMashineActivity screen) throws Exception {
        String text = screen.getString(R.string.joint_pic_progress_err);
        AppWorld.waitFor("the sweep's error dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The instanceof check skips dialogs that have no content view with that id, and the
            // text match ties the dialog found to the sweep's error.
            return d != null && d.isShowing() && d.findViewById(R.id.dialog_content_id) instanceof TextView
                    && text.equals(((TextView) d.findViewById(R.id.dialog_content_id)).getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theSweepShowsTheStitchedPictureAndItsButtonOpensTheLiveView() throws Exception {
        AlbumWorld world = new AlbumWorld();
        V2ShakeMashineActivity screen = startSweep(world);
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        AppWorld.waitFor("the panorama picture screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertSweepSteps(world.cameraId);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShowUnionPicActivity.class.getName(), next.getComponent().getClassName());
        ShowUnionPicActivity picture = Screens.build(ShowUnionPicActivity.class, next).get();
        // The stitched file is named after the camera id, inside the account's union picture
        // folder for that camera.
        String union = PathUtil.getUnionPicDir(world.account, world.cameraId) + File.separator + world.cameraId + ".jpg";
        Bitmap shown = ((BitmapDrawable) ((ImageView) picture.findViewById(R.id.problem_pic)).getDrawable()).getBitmap();
        assertEquals(union, shadowOf(shown).getCreatedFromPath());
        // 21 pictures × 320 px = 6720 px wide.
        assertEquals(21 * 320, shown.getWidth());

        picture.findViewById(R.id.goto_play).performClick();
        next = shadowOf(picture).getNextStartedActivity();
        assertEquals(V2DevicePlayActivity.class.getName(), next.getComponent().getClassName());
        // The live view receives the camera in the "ID" extra.
        assertEquals(world.cameraId, next.getIntExtra("ID", 0));
    }

    @Test
    public void theMiddleAndLargeSweepsEndInAPictureOfTheirSize() throws Exception {
        AlbumWorld world = new AlbumWorld();
        // Middle sweeps 30 pictures (30 × 320 = 9600 px) and large sweeps 45 (14400 px); the
        // progress bar ends at the picture count.
        int[][] sizes = {{R.id.btn_middle, 30}, {R.id.btn_large, 45}};
        for (int[] size : sizes) {
            V2ShakeMashineActivity screen = startSweep(world, size[0]);
            AppWorld.waitFor("the panorama picture screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
            assertEquals(size[1], ((PwLandProgressBar) screen.findViewById(R.id.progress)).getProgress());
            ShowUnionPicActivity picture = Screens.build(ShowUnionPicActivity.class, shadowOf(screen).getNextStartedActivity()).get();
            Bitmap shown = ((BitmapDrawable) ((ImageView) picture.findViewById(R.id.problem_pic)).getDrawable()).getBitmap();
            assertEquals(size[1] * 320, shown.getWidth());
            // the sweep screen closes: it stops the sweep
            sweep.pause().stop().destroy();
            // Waiting for the stop here means the next size starts from an idle camera; startSweep
            // skips openMain because sweep is already set.
            AppWorld.waitFor("the sweep stopped", () -> !AppWorld.sdk().xmGetPTZPlayController().isPTZPlaying());
        }
    }

    @Test
    public void aSweepThatFailsStopsAndContinuesFromTheFailedStep() throws Exception {
        AlbumWorld world = new AlbumWorld();
        V2ShakeMashineActivity screen = startSweep(world);
        // Waits for at least five points, so the failure falls in the middle of the sweep.
        AppWorld.waitFor("five points", () -> ShadowXmPTZPlayController.sweep(world.cameraId).size() >= 5);
        ShadowXmSysApi.setPlugged(AlbumWorld.HALL, false);
        Dialog error = waitForErrorDialog(screen);
        // The first error offers a cancel button beside OK.
        assertEquals(View.VISIBLE, error.findViewById(R.id.dialog_cancel).getVisibility());

        // The camera is plugged back in before OK, so continuing completes all 21 steps.
        ShadowXmSysApi.setPlugged(AlbumWorld.HALL, true);
        error.findViewById(R.id.dialog_ok).performClick();
        AppWorld.waitFor("the panorama picture screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertSweepSteps(world.cameraId);
    }

    @Test
    public void aSecondFailureAfterContinuingOffersNoRetryAndEndsTheSweep() throws Exception {
        AlbumWorld world = new AlbumWorld();
        V2ShakeMashineActivity screen = startSweep(world);
        AppWorld.waitFor("five points", () -> ShadowXmPTZPlayController.sweep(world.cameraId).size() >= 5);
        // The camera stays unplugged, so continuing after OK fails again.
        ShadowXmSysApi.setPlugged(AlbumWorld.HALL, false);
        Dialog first = waitForErrorDialog(screen);
        first.findViewById(R.id.dialog_ok).performClick();

        // Waits until a new dialog replaces the first, so the second waitForErrorDialog cannot
        // match the old one.
        AppWorld.waitFor("the second error", () -> ShadowDialog.getLatestDialog() != first);
        Dialog second = waitForErrorDialog(screen);
        // After a failed continue no cancel is offered, and OK closes the sweep screen with the
        // camera's sweep stopped.
        assertEquals(View.GONE, second.findViewById(R.id.dialog_cancel).getVisibility());
        second.findViewById(R.id.dialog_ok).performClick();
        AppWorld.waitFor("the sweep screen closed", screen::isFinishing);
        assertFalse(AppWorld.sdk().xmGetPTZPlayController().isPTZPlaying());
    }
}
