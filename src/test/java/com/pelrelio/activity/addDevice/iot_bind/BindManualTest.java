/*
 * Tests the manual screen that sits between the way choice and the bind flow. wayChoice opens the
 * way choice from the device list's "+" through the first device type; steps opens a tab's detail
 * page, counts the rows of its step list and closes it again. The first test counts steps on the
 * smart tab and then on the AP tab. The second opens the wired search from the way choice's second
 * row and leaves it before any device is chosen, then checks the manual's result code and that the
 * way choice stays open.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import static com.pelrelio.activity.addDevice.AddFlow.back;
import static com.pelrelio.activity.addDevice.AddFlow.clickRow;
import static com.pelrelio.activity.addDevice.AddFlow.next;
import static com.pelrelio.activity.addDevice.AddFlow.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceChoiceWayActivity;
import com.pelrelio.activity.addDevice.AddDevice_ChoiceTypeActivity;
import com.pelrelio.activity.addDevice.AddFlow;
import com.pelrelio.activity.addDevice.addbywired.AddDeviceByWiredTipActivity;
import com.pelrelio.activity.main.V2MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The manual between the way choice and the bind: its steps per mode, and the results it hands back. */
@RunWith(RobolectricTestRunner.class)
public class BindManualTest {

    static AddDeviceChoiceWayActivity wayChoice(V2MainActivity main) throws Exception {
        AddDevice_ChoiceTypeActivity type = AddFlow.plus(main);
        clickRow((RecyclerView) type.findViewById(R.id.vList), 0, R.id.vAll);
        return next(type, AddDeviceChoiceWayActivity.class);
    }

    /**
     * This works on either manual tab fragment; it returns the detail's step count and leaves the
     * manual on top again.
     */
    static int steps(BindManualActivity manual, androidx.fragment.app.Fragment tab) throws Exception {
        tab.getView().findViewById(R.id.vDetail).performClick();
        BindManualDetailActivity detail = next(manual, BindManualDetailActivity.class);
        int n = ((RecyclerView) detail.findViewById(R.id.vSteps)).getAdapter().getItemCount();
        // Finishing the detail and then backing out of it returns control to the manual before the
        // count is returned.
        detail.finish();
        back(detail);
        return n;
    }

    /** Smart mode has three steps, AP mode four. */
    @Test
    public void smartModeHasThreeStepsApModeFour() throws Exception {
        V2MainActivity main = AddFlow.main();
        AddDeviceChoiceWayActivity way = wayChoice(main);
        clickRow((RecyclerView) way.findViewById(R.id.vList), 0, R.id.vAll);
        BindManualActivity manual = next(way, BindManualActivity.class);
        assertEquals(3, steps(manual, shown(manual, SmartBindManualFragment.class)));
        manual.findViewById(R.id.vTab1).performClick();
        AppWorld.idle();
        assertEquals(4, steps(manual, shown(manual, ApBindManualFragment.class)));
    }

    /** Leaving the wired search without a device (50) comes back through the manual and keeps the way choice open; an add (101) closes it (AddWiredTest). */
    @Test
    public void leavingTheWiredSearchKeepsTheWayChoice() throws Exception {
        V2MainActivity main = AddFlow.main();
        AddDeviceChoiceWayActivity way = wayChoice(main);
        clickRow((RecyclerView) way.findViewById(R.id.vList), 1, R.id.vAll);
        BindManualActivity manual = next(way, BindManualActivity.class);
        AddDeviceByWiredTipActivity search = next(manual, AddDeviceByWiredTipActivity.class);
        // The research button showing is taken as the end of the search, with a wait of up to 20.
        AddFlow.waitUpTo(20, "search ends", () -> search.findViewById(R.id.research).isShown());
        // The bar's back button is pressed, then back closes the search and then the manual, so
        // their results reach the way choice.
        search.findViewById(R.id.btn_bar_back).performClick();
        back(search);
        back(manual);
        assertEquals(50, Shadows.shadowOf(manual).getResultCode());
        assertFalse(way.isFinishing());
    }
}
