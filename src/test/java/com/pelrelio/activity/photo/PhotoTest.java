/*
 * Robolectric tests of an album's files: each builds an album through AlbumWorld, opens its first
 * day in V2PhotoActivity's grid, and either opens one file in MediaShowActivity or deletes a
 * selection from the grid. Photos are checked by the decoded picture, videos by the viewer intent
 * that the play button starts. Locked files are checked through the password prompt. The static
 * helpers find the viewer's picture view and play button among the direct children of the play
 * area, and waitForPicture polls until that picture view holds a bitmap decoded from given bytes.
 */
package com.pelrelio.activity.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordaren.core.play.ShadowXmFilePlayController;
import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.login.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** A day's grid (V2PhotoActivity) and the viewer (MediaShowActivity) of the album's files. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    @After
    public void after() throws Exception {
        // Runs after every test, pass or fail, so the screens a test opened are closed through
        // Screens before the next one.
        Screens.closeAll();
    }

    /** The viewer's picture view: the plain ImageView it adds to its play area. */
    static ImageView picture(MediaShowActivity show) {
        ViewGroup area = show.findViewById(R.id.play_container);
        for (int i = 0; i < area.getChildCount(); i++) {
            // The classes are compared exactly, not with instanceof: ImageButton extends
            // ImageView, so instanceof would also match the play button.
            if (area.getChildAt(i).getClass() == ImageView.class) {
                return (ImageView) area.getChildAt(i);
            }
        }
        // Throwing, rather than returning null, makes a layout without the view fail at this line
        // instead of with a NullPointerException in the caller.
        throw new AssertionError("no picture view");
    }

    static ImageButton playButton(MediaShowActivity show) {
        ViewGroup area = show.findViewById(R.id.play_container);
        for (int i = 0; i < area.getChildCount(); i++) {
            // The class is matched exactly here too, so subclasses of ImageButton in the area are
            // passed over.
            if (area.getChildAt(i).getClass() == ImageButton.class) {
                return (ImageButton) area.getChildAt(i);
            }
        }
        throw new AssertionError("no play button");
    }

    /** Waits until the file player has handed the viewer's picture view this picture (these JPEG bytes). */
    static void waitForPicture(MediaShowActivity show, byte[] jpeg) throws Exception {
        AppWorld.waitFor("the picture", () -> {
            ImageView v = picture(show);
            // The instanceof check guards the cast while the view still has no drawable or a
            // drawable of another kind. Robolectric's bitmap shadow records the bytes a bitmap was
            // decoded from, so the picture counts as shown only once those bytes equal the file's.
            return v.getDrawable() instanceof BitmapDrawable && java.util.Arrays.equals(jpeg,
                    shadowOf(((BitmapDrawable) v.getDrawable()).getBitmap()).getCreatedFromBytes());
        });
    }

    @Test
    public void aPhotoOpensAndShows() throws Exception {
        AlbumWorld world = AlbumWorld.withCaptures(1, false);
        // The first file of a one-photo album is the file that is opened.
        File photo = world.files()[0];

        MediaShowActivity show = AlbumWorld.openFile(world.openFirstDay(), photo);
        waitForPicture(show, Files.readAllBytes(photo.toPath()));
        // The file player also has to report a JPEG as playing, not just the view holding the
        // bitmap.
        assertTrue(AppWorld.sdk().xmGetFilePlayController().isJpgPlaying());
        // assertNotEquals accepts both GONE and INVISIBLE, so this checks only that neither the
        // prompt nor the error text can be seen.
        assertNotEquals(View.VISIBLE, show.findViewById(R.id.rev_encryption_psw).getVisibility());
        assertNotEquals(View.VISIBLE, show.findViewById(R.id.tv_err).getVisibility());
    }

    @Test
    public void aVideoPlays() throws Exception {
        AlbumWorld world = AlbumWorld.withCaptures(0, true);
        File video = world.files()[0];

        MediaShowActivity show = AlbumWorld.openFile(world.openFirstDay(), video);
        ImageButton play = playButton(show);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        // getNextStartedActivity returns the intent the viewer asked to start, without launching
        // anything. The intent must be a view request for the file's own URI with the type
        // video/mp4.
        Intent player = shadowOf(show).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals(Uri.fromFile(video), player.getData());
        assertEquals("video/mp4", player.getType());
    }

    @Test
    public void aLockedFileAsksForItsPasswordRefusesAWrongOneAndOpensWithTheRightOne() throws Exception {
        AlbumWorld world = AlbumWorld.withCaptures(1, false);
        File photo = world.files()[0];
        // The bytes are read before locking, so they are what the picture must show once it is
        // unlocked.
        byte[] picture = Files.readAllBytes(photo.toPath());
        // The file is locked under this password before the viewer opens, so the viewer meets it
        // already locked.
        ShadowXmFilePlayController.lock(photo.getPath(), "pass1234");

        MediaShowActivity show = AlbumWorld.openFile(world.openFirstDay(), photo);
        EditText password = show.findViewById(R.id.ev_psw);
        assertEquals(View.VISIBLE, show.findViewById(R.id.rev_encryption_psw).getVisibility());
        assertEquals(show.getString(R.string.file_locked), ((TextView) show.findViewById(R.id.tv_err)).getText().toString());

        password.setText("wrong123");
        show.findViewById(R.id.encryption_down).performClick();
        // Half a second lets the password check finish on the main looper before the result is
        // read.
        AppWorld.idleFor(500);
        assertEquals(View.VISIBLE, show.findViewById(R.id.rev_encryption_psw).getVisibility());
        // For a photo, a wrong password keeps the prompt open, swaps the field's hint to
        // incorrect_password and plays no JPEG.
        assertEquals(show.getString(R.string.incorrect_password), password.getHint().toString());
        assertFalse(AppWorld.sdk().xmGetFilePlayController().isJpgPlaying());

        password.setText("pass1234");
        show.findViewById(R.id.encryption_down).performClick();
        AppWorld.idleFor(500);
        waitForPicture(show, picture);
        assertNotEquals(View.VISIBLE, show.findViewById(R.id.rev_encryption_psw).getVisibility());
    }

    @Test
    public void aLockedVideoAsksForItsPasswordAgainAfterAWrongOneAndUnlocksWithTheRightOne() throws Exception {
        AlbumWorld world = AlbumWorld.withCaptures(0, true);
        File video = world.files()[0];
        byte[] recording = Files.readAllBytes(video.toPath());
        ShadowXmFilePlayController.lock(video.getPath(), "pass1234");

        MediaShowActivity show = AlbumWorld.openFile(world.openFirstDay(), video);
        ((ViewGroup) show.findViewById(R.id.tv_bar_right_container)).getChildAt(0).performClick();
        View prompt = show.findViewById(R.id.rev_encryption_psw);
        EditText password = show.findViewById(R.id.ev_psw);
        AppWorld.waitFor("the password asked", () -> prompt.getVisibility() == View.VISIBLE);
        password.setText("wrong123");
        show.findViewById(R.id.encryption_down).performClick();
        AppWorld.idle();
        // For a video, a wrong password brings the prompt back with the file_locked error, unlike
        // the photo case that changes the hint.
        AppWorld.waitFor("the password asked again", () -> prompt.getVisibility() == View.VISIBLE);
        assertEquals(show.getString(R.string.file_locked), ((TextView) show.findViewById(R.id.tv_err)).getText().toString());

        password.setText("pass1234");
        show.findViewById(R.id.encryption_down).performClick();
        // The wait ends when the file on disk again holds the bytes read before locking, so the
        // unlock has to restore the file's content.
        AppWorld.waitFor("the video unlocked", () -> java.util.Arrays.equals(recording, Files.readAllBytes(video.toPath())));
        // The play button is used only after the thumbnail is visible in the picture view.
        AppWorld.waitFor("its thumbnail", () -> picture(show).getVisibility() == View.VISIBLE);
        playButton(show).performClick();
        assertEquals(Uri.fromFile(video), shadowOf(show).getNextStartedActivity().getData());
    }

    @Test
    public void deletingTwoSelectedFilesRemovesThemFromTheGridAndTheDisk() throws Exception {
        AlbumWorld world = AlbumWorld.withCaptures(2, true);
        File[] files = world.files();

        V2PhotoActivity day = world.openFirstDay();
        GridView grid = day.findViewById(R.id.gridview_photo);
        // Two photos and one video make three grid items.
        assertEquals(3, grid.getCount());
        // The title bar's next button enters selection mode; the 300 ms idle lets it take effect
        // before items are tapped.
        day.findViewById(R.id.btn_common_title_next).performClick();
        AppWorld.idleFor(300);
        for (File f : new File[]{files[0], files[2]}) {
            // Each grid position is looked up from its file, not taken from the index in files().
            int i = AlbumWorld.position(day, f);
            // The child at index i stands for position i only while the grid shows every item from
            // the top, as a three-item grid does here.
            grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
            AppWorld.idleFor(200);
        }
        day.findViewById(R.id.tv_photo_delete).performClick();
        // Deletion runs only after the latest dialog's OK button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        AppWorld.waitFor("the files deleted", () -> !files[0].exists() && !files[2].exists());
        AppWorld.idleFor(500);

        assertTrue(files[1].exists());
        assertEquals(1, grid.getCount());
        // This lookup only has to find files[1] in the remaining grid; its result is not used.
        AlbumWorld.position(day, files[1]);
        // Deleting some files keeps the day's screen open.
        assertFalse(day.isFinishing());
    }
}
