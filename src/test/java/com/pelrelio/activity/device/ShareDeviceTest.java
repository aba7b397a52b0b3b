/*
 * Opens the share screen of a fresh account's camera from its hub and enters an account in the add
 * dialog. A registered account becomes the list's only row and can be removed through its row's
 * confirm dialog. An account that was never registered brings only an error toast, and the empty
 * placeholder stays.
 */
package com.pelrelio.activity.device;

import static com.pelrelio.activity.device.SettingsWorld.*;
import static com.pelrelio.activity.login.Screens.waitToast;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordaren.utils.StringUtil;
import com.pelrelio.AppWorld;
import com.pelrelio.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sharing a camera with another account, and ending the share. */
@RunWith(RobolectricTestRunner.class)
public class ShareDeviceTest {
    @After
    public void tearDown() throws Exception {
        end();
    }

    private static ShareDeviceActivity shareScreen() throws Exception {
        ShareDeviceActivity share = click(hub(screens(PORCH)), R.id.lay_share, ShareDeviceActivity.class);
        // The visible placeholder means the share list has loaded with no shares, so each test
        // starts from zero rows.
        AppWorld.waitFor("no shares yet", () -> share.findViewById(R.id.ll_no_share_user).getVisibility() == View.VISIBLE);
        return share;
    }

    private static void shareWith(ShareDeviceActivity share, String account) throws Exception {
        share.findViewById(R.id.imgbtn_common_title).performClick();
        answer(account);
    }

    @Test
    public void shareWithARegisteredAccountIsListedAndCanBeRemoved() throws Exception {
        ShareDeviceActivity share = shareScreen();
        String friend = AppWorld.register("friend123");
        shareWith(share, friend);
        waitToast(R.string.reconnect_camera_suc);
        ListView users = share.findViewById(R.id.listview_share_dev);
        AppWorld.waitFor("share listed", () -> users.getVisibility() == View.VISIBLE && users.getAdapter().getCount() == 1);
        View row = users.getAdapter().getView(0, null, users);
        // The row shows the account through StringUtil.formatAccount, so the test compares against
        // that form and not the raw registered name.
        assertEquals(StringUtil.formatAccount(friend), ((TextView) row.findViewById(R.id.tv_user_account)).getText().toString());

        users.performItemClick(null, 0, 0);
        // Null skips typing, so the dialog only confirms the removal with its OK button.
        answer(null);
        AppWorld.waitFor("share removed", () -> share.findViewById(R.id.ll_no_share_user).getVisibility() == View.VISIBLE);
        assertEquals(0, users.getAdapter().getCount());
    }

    @Test
    public void shareWithAnUnknownAccountIsRefused() throws Exception {
        ShareDeviceActivity share = shareScreen();
        shareWith(share, "nobody@example.com");
        waitToast(R.string.shared_device_failed_no_user);
        assertEquals(View.VISIBLE, share.findViewById(R.id.ll_no_share_user).getVisibility());
    }
}
