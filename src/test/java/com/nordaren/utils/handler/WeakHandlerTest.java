/*
 * Checks that a WeakHandler passes messages to its subclass only while its owner is still
 * reachable. One message is handled with the owner alive, and a second is dropped once the owner
 * has been garbage collected.
 */
package com.nordaren.utils.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeakHandlerTest {

    static class Owner {
    }

    static class RecordingHandler extends WeakHandler<Owner> {
        final List<Integer> handled;

        RecordingHandler(Owner owner, List<Integer> handled) {
            super(owner);
            this.handled = handled;
        }

        @Override
        public void handleMessage(Owner owner, Message msg) {
            handled.add(msg.what);
        }
    }

    @Test
    public void deliversWhileOwnerLivesAndDropsAfterItIsGone() {
        List<Integer> handled = new ArrayList<Integer>();
        Owner owner = new Owner();
        RecordingHandler handler = new RecordingHandler(owner, handled);

        handler.sendEmptyMessage(1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, handled.size());

        // The probe tells when the collector has cleared the owner. Nulling the local drops the
        // test's own strong reference, and up to 20 gc requests are made because one may not
        // collect it.
        WeakReference<Owner> probe = new WeakReference<Owner>(owner);
        owner = null;
        for (int i = 0; i < 20 && probe.get() != null; i++) {
            System.gc();
        }
        assertNull(probe.get());

        handler.sendEmptyMessage(2);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Still one entry, so handleMessage was not called for message 2.
        assertEquals(1, handled.size());
    }
}
