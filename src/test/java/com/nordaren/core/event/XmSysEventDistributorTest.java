/*
 * Drives XmSysEventDistributor directly with hand-built EventInfo records and records every
 * callback as a string in calls, so the order and arguments of callbacks can be compared. The
 * tests cover routing by event id, how arg1, arg2 and eventData become callback arguments,
 * removing a listener before a dispatch, and a listener removing itself during one.
 */
package com.nordaren.core.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class XmSysEventDistributorTest {

    private XmSysEventDistributor distributor;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // A new distributor for each test keeps one test's registrations out of the next; the null
        // argument is enough for every dispatch these tests make.
        distributor = new XmSysEventDistributor(null);
    }

    /**
     * Fills the four fields that dispatchEvent reads; which of them a listener receives depends on
     * the event id, as the assertions below show.
     */
    private static XmSysEventDistributor.EventInfo event(int id, Object data, int arg1, int arg2) {
        XmSysEventDistributor.EventInfo info = new XmSysEventDistributor.EventInfo();
        info.eventId = id;
        info.eventData = data;
        info.arg1 = arg1;
        info.arg2 = arg2;
        return info;
    }

    @Test
    public void eventReachesOnlyListenersOfItsType() {
        distributor.registerOnDevDeleteListener(new XmSysEvent.DevDeleteListener() {
            @Override
            public void onDevDelete(int cameraId) {
                calls.add("delete " + cameraId);
            }
        });
        distributor.registerOnDevOnlineStateListener(new XmSysEvent.DevOnlineStateListener() {
            @Override
            public void onDevOnlineChange(int cameraId, boolean online) {
                calls.add("online " + cameraId + " " + online);
            }
        });
        distributor.registerOnDebugListener(new XmSysEvent.DebugListener() {
            @Override
            public void onDebugEvent(XmSysEvent.XmSysDebugEventInfo info) {
                calls.add("debug " + info.msgId + " " + info.msg);
            }
        });

        // For EVENT_DEV_DELETE, arg1 becomes the camera id. For EVENT_DEV_ONLINE_STATE, arg1 is
        // the camera id and arg2 of 1 arrives as online true.
        distributor.dispatchEvent(event(XmSysEventDistributor.EVENT_DEV_DELETE, null, 7, 0));
        distributor.dispatchEvent(event(XmSysEventDistributor.EVENT_DEV_ONLINE_STATE, null, 8, 1));
        // postEvent reaches the debug listener before it returns, with the string as msg and the
        // number as msgId.
        distributor.postEvent("DecodeSuccess", 33);

        assertEquals(3, calls.size());
        assertEquals("delete 7", calls.get(0));
        assertEquals("online 8 true", calls.get(1));
        assertEquals("debug 33 DecodeSuccess", calls.get(2));
    }

    @Test
    public void unregisteredListenerGetsNothing() {
        XmSysEvent.LogoutedListener gone = new XmSysEvent.LogoutedListener() {
            @Override
            public void onLogouted(String account, String user) {
                calls.add("gone " + account);
            }
        };
        distributor.registerOnLogoutedListener(gone);
        distributor.registerOnLogoutedListener(new XmSysEvent.LogoutedListener() {
            @Override
            public void onLogouted(String account, String user) {
                calls.add("kept " + account + " " + user);
            }
        });
        assertTrue(distributor.unregisterOnLogoutedListener(gone));

        // For EVENT_LOGOUTED the single eventData string arrives as both the account and the user.
        distributor.dispatchEvent(event(XmSysEventDistributor.EVENT_LOGOUTED, "_local_", 0, 0));

        assertEquals(1, calls.size());
        assertEquals("kept _local_ _local_", calls.get(0));
    }

    @Test
    public void listenerMayUnregisterItselfWhileCalled() {
        distributor.registerOnMgrDisconnectListener(new XmSysEvent.MgrDisconnectListener() {
            @Override
            public void onMgrDisConnect() {
                calls.add("first");
                // Removing itself during the dispatch must neither throw nor keep the second
                // listener from being called on this round.
                distributor.unregisterOnMgrDisconnectListener(this);
            }
        });
        distributor.registerOnMgrDisconnectListener(new XmSysEvent.MgrDisconnectListener() {
            @Override
            public void onMgrDisConnect() {
                calls.add("second");
            }
        });

        distributor.dispatchEvent(event(XmSysEventDistributor.EVENT_MGR_DISCONNECT, null, 0, 0));
        distributor.dispatchEvent(event(XmSysEventDistributor.EVENT_MGR_DISCONNECT, null, 0, 0));

        // The first dispatch reaches both listeners; the second reaches only the listener that
        // stayed registered.
        assertEquals("[first, second, second]", calls.toString());
    }
}
