/*
 * Opens a camera's storage-location screen from its hub and checks both paths. With a cloud order
 * registered through ShadowXmSysApi before the hub opens, choosing the cloud row and saving shows
 * the cloud label in the hub. The label is still there after the hub re-reads the camera. Without
 * an order, tapping the cloud row brings a toast and the TF card stays selected.
 */
package com.pelrelio.activity.device;

import static com.pelrelio.activity.device.SettingsWorld.*;
import static com.pelrelio.activity.login.Screens.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.sys.ShadowXmSysApi;
import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.device.setting_store_location.DeviceStorageLocationSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Where the camera keeps its recordings: TF card or cloud (the cloud only with a storage plan). */
@RunWith(RobolectricTestRunner.class)
public class StorageLocationTest {
    @After
    public void tearDown() throws Exception {
        end();
    }

    /** The row of that label in the screen's list. */
    private static View location(DeviceStorageLocationSettingActivity screen, String label) throws Exception {
        RecyclerView list = screen.findViewById(R.id.vList);
        // More than one child means at least two locations are laid out. Only the rows already
        // attached are searched, and a missing label fails the test with AssertionError.
        AppWorld.waitFor("locations listed", () -> list.getChildCount() > 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (label.equals(text(list.getChildAt(i), R.id.vText))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean checked(View row) {
        // A visible vImg is the row's check mark and the only sign of which location is selected.
        return row.findViewById(R.id.vImg).getVisibility() == View.VISIBLE;
    }

    @Test
    public void cloudStorageIsChosenForACameraWithAPlan() throws Exception {
        int id = screens(PORCH);
        // a plan the test gives the camera (none is bought in the stand-in)
        XmCloudeOrderInfo plan = new XmCloudeOrderInfo();
        plan.setDevice_id(id);
        plan.setCloud_provider_id(1);
        plan.setCloud_enable_state(true);
        int now = (int) (System.currentTimeMillis() / 1000);
        plan.setOrder_start_time(now);
        // The end time is in seconds, like the start: 30 × 24 × 3600 = 2,592,000 s, so the plan
        // lasts thirty days from now.
        plan.setOrder_end_time(now + 30 * 24 * 3600);
        // The order is registered before hub(id) so that the hub and the location screen can find
        // an active plan for this camera.
        ShadowXmSysApi.setCloudOrder(id, plan);
        DeviceSettingActivity hub = hub(id);
        String cloud = hub.getString(R.string.dev_record_storagelocation_cloud);
        DeviceStorageLocationSettingActivity where = click(hub, R.id.lay_record_storagelocation, DeviceStorageLocationSettingActivity.class);
        assertTrue(checked(location(where, hub.getString(R.string.dev_record_storagelocation_tf))));
        // Tapping the cloud row's vAll selects it, and settle lets that finish before vRight saves
        // and closes the screen.
        location(where, cloud).findViewById(R.id.vAll).performClick();
        settle();
        where.findViewById(R.id.vRight).performClick();
        AppWorld.waitFor("saved and closed", where::isFinishing);
        handOver(where, hub);
        // shown ends each visible text with a newline, so trim leaves exactly the label inside the
        // location frame.
        assertEquals(cloud, shown(hub.findViewById(R.id.frm_lay_set_record_storage_location)).trim());

        hub.findViewById(R.id.lay_update_dev_info).performClick();
        AppWorld.waitFor("cloud read again", () -> shown(hub.findViewById(R.id.frm_lay_set_record_storage_location)).trim().equals(cloud));
        DeviceStorageLocationSettingActivity again = click(hub, R.id.lay_record_storagelocation, DeviceStorageLocationSettingActivity.class);
        assertTrue(checked(location(again, cloud)));
    }

    @Test
    public void cloudIsRefusedWithoutAPlan() throws Exception {
        DeviceSettingActivity hub = hub(screens(PORCH));
        DeviceStorageLocationSettingActivity where = click(hub, R.id.lay_record_storagelocation, DeviceStorageLocationSettingActivity.class);
        View cloud = location(where, hub.getString(R.string.dev_record_storagelocation_cloud));
        cloud.findViewById(R.id.vAll).performClick();
        waitToast(R.string.dev_not_buy_cloud);
        // The same row view captured before the tap is read afterwards, so its hidden check mark
        // shows the selection did not move.
        assertTrue(!checked(cloud) && checked(location(where, hub.getString(R.string.dev_record_storagelocation_tf))));
    }
}
