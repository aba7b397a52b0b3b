/*
 * Tests the album tab with captures that AlbumWorld creates on the phone. The list has two rows
 * per day, a header with the date and then a count row, so one day gives 2 rows and two days give
 * 4. The tests check the dates and counts these rows show, open a day's photo grid, and delete one
 * selected day in select mode.
 */
package com.pelrelio.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.login.Screens;
import com.pelrelio.activity.photo.AlbumWorld;
import com.pelrelio.activity.photo.V2PhotoActivity;
import com.pelrelio.myutil.CommonUtils;

import com.pelrelio.AppWorld;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The album tab (PhotoListFragment): the days of the phone's snapshots and recordings. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    @After
    public void after() throws Exception {
        Screens.closeAll();
    }

    @Test
    public void liveViewCapturesShowUnderTheirDayAndTheDayOpensItsGrid() throws Exception {
        AlbumWorld world = AlbumWorld.withCaptures(1, true);
        // Two files are expected here, since the count row and the grid both show 2.
        File[] files = world.files();

        world.openAlbumTab();
        ListView list = world.main.findViewById(R.id.v2_photo_listv);
        assertEquals(2, list.getCount());
        assertEquals(CommonUtils.formatDate(files[0].lastModified()),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_group_date)).getText().toString());
        assertEquals(world.main.getString(R.string.total) + 2 + world.main.getString(R.string.pieces),
                ((TextView) list.getChildAt(1).findViewById(R.id.tv_photo_count_str)).getText().toString());

        // Opens the first day, and each file must be found in its grid through
        // AlbumWorld.position.
        V2PhotoActivity day = world.openFirstDay();
        GridView grid = day.findViewById(R.id.gridview_photo);
        assertEquals(2, grid.getCount());
        for (File f : files) {
            AlbumWorld.position(day, f);
        }
    }

    static String text(ListView list, int position, int id) {
        // getChildAt reads only laid-out rows, so the positions asked for must be on screen.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void daysAreListedNewestFirstAndASelectedDayIsDeletedWithItsFiles() throws Exception {
        AlbumWorld world = AlbumWorld.withCaptures(2, true);
        File[] files = world.files();
        // the first snapshot was taken yesterday
        long yesterday = files[0].lastModified() - 24 * 3600 * 1000L;
        files[0].setLastModified(yesterday);

        world.openAlbumTab();
        ListView list = world.main.findViewById(R.id.v2_photo_listv);
        // files[0] is moved back a day, so the days are today (files[1], files[2]) and yesterday
        // (files[0]): two days, four rows.
        assertEquals(4, list.getCount());
        // Newest day first; its header gives the time of files[2], the latest capture.
        assertEquals(CommonUtils.formatDate(files[2].lastModified()), text(list, 0, R.id.tv_group_date));
        assertEquals(world.main.getString(R.string.the_last_picture_happened_at) + CommonUtils.formatTime(files[2].lastModified()),
                text(list, 0, R.id.tv_last_date));
        assertEquals(world.main.getString(R.string.total) + 2 + world.main.getString(R.string.pieces), text(list, 1, R.id.tv_photo_count_str));
        assertEquals(CommonUtils.formatDate(yesterday), text(list, 2, R.id.tv_group_date));
        assertEquals(world.main.getString(R.string.total) + 1 + world.main.getString(R.string.pieces), text(list, 3, R.id.tv_photo_count_str));

        // select mode, today's entry selected: "delete (1/2)"
        world.main.findViewById(R.id.v2_tv_addlayout).performClick();
        // Position 1 is today's count row; selecting it gives one of two days, shown as "(1/2)".
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        TextView delete = world.main.findViewById(R.id.v2_tv_delete_all);
        assertEquals(world.main.getString(R.string.delete) + "(1/2)", delete.getText().toString());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // Deletion runs asynchronously, so the test waits for the files to go and for the adapter
        // to drop to two rows.
        AppWorld.waitFor("today's files deleted", () -> !files[1].exists() && !files[2].exists());
        AppWorld.waitFor("today gone from the list", () -> list.getAdapter().getCount() == 2);

        assertTrue(files[0].exists());
        // The pause gives the list time to lay out again, so row 0 then shows yesterday.
        AppWorld.idleFor(300);
        assertEquals(CommonUtils.formatDate(yesterday), text(list, 0, R.id.tv_group_date));
    }
}
