/*
 * Checks the bound socket from the home list. Its screen shows the switch state the SDK reports, a
 * tap changes that state in the SDK, and reopening the screen reads the state again. A rename made
 * in the socket's settings is followed back to the list and checked again after a pull-to-refresh.
 * close runs after each test and closes the screens it opened.
 */
package com.pelrelio.activity.iot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.login.Screens;
import com.pelrelio.activity.main.HomeWorld;
import com.pelrelio.activity.main.V2MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bound socket and lamp in the device list; the socket's screen opened from it. */
@RunWith(RobolectricTestRunner.class)
public class IotSocketTest {
    @After
    public void close() throws Exception {
        Screens.closeAll();
    }

    @Test
    public void boundSocketOpensFromTheListAndSwitches() throws Exception {
        IotWorld.socketAndLamp();
        V2MainActivity main = IotWorld.main();
        assertNotNull(IotWorld.find(main.getWindow().getDecorView(), "Socket"));
        assertNotNull(IotWorld.find(main.getWindow().getDecorView(), "Lamp"));
        final IotSmartSocketControl socket = IotWorld.openFromList(main, "Socket", IotSmartSocketControl.class);
        final TextView state = socket.findViewById(R.id.tv_switch);
        // The state label starts empty and fills once the state arrives, so the test waits for any
        // text before reading it.
        AppWorld.waitFor("the socket's state", () -> state.getText().length() > 0);
        assertEquals("Off", state.getText().toString());

        socket.findViewById(R.id.img_switch).performClick();
        AppWorld.waitFor("switched on", () -> "On".contentEquals(state.getText()));
        // The SDK itself, and not only the label, now reports the socket as open.
        assertTrue(AppWorld.sdk().xmGetIOTSocketAllState(socket.params.cameraId).isOpen());
        socket.onBackPressed();
        IotWorld.returnTo(main, socket);

        // A new screen fetches the state again, so On here shows the switch was kept.
        IotSmartSocketControl again = IotWorld.openFromList(main, "Socket", IotSmartSocketControl.class);
        final TextView shown = again.findViewById(R.id.tv_switch);
        AppWorld.waitFor("the socket's state", () -> shown.getText().length() > 0);
        assertEquals("On", shown.getText().toString());
    }

    @Test
    public void socketRenamedOnItsScreenShowsInTheListAndAfterARefresh() throws Exception {
        IotWorld.socketAndLamp();
        V2MainActivity main = IotWorld.main();
        IotSmartSocketControl socket = IotWorld.openFromList(main, "Socket", IotSmartSocketControl.class);
        // Settings opens only after the socket's state has arrived.
        AppWorld.waitFor("the socket's state", () -> socket.socketState != null);
        socket.findViewById(R.id.vMore).performClick();
        IotSettingActivity settings = IotWorld.started(socket, IotSettingActivity.class);
        IotWorld.rename(settings, "Aquarium pump");
        settings.findViewById(R.id.btn_bar_back).performClick();
        IotWorld.returnTo(socket, settings);
        socket.findViewById(R.id.btn_bar_back).performClick();
        IotWorld.returnTo(main, socket);
        View list = main.getWindow().getDecorView();
        assertNotNull(IotWorld.find(list, "Aquarium pump"));

        // The refresh reloads the list, and afterwards the new name stays while the old one does
        // not come back.
        HomeWorld.pullToRefresh(main);
        AppWorld.idleFor(3000);
        assertNotNull(IotWorld.find(list, "Aquarium pump"));
        assertNull(IotWorld.find(list, "Socket"));
    }
}
