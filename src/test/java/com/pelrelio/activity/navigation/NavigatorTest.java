/*
 * Checks that Navigator.openCountryChoice starts ActivityCountryChoice for a result, and that only
 * the result of that request reaches the listener. A second request with code 999 is answered
 * first with RESULT_CANCELED, then the Navigator's request with RESULT_OK, and the listener must
 * record exactly one result, RESULT_OK.
 */
package com.pelrelio.activity.navigation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelrelio.activity.independent.ActivityCountryChoice;
import com.pelrelio.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen opened through Navigator hands its result to the listener of the screen that asked,
 * and only the result of that request.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {
    @Test
    public void resultReachesTheListenerOfItsRequestOnly() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        final List<Integer> results = new ArrayList<>();
        // The listener records only each result code it receives.
        Navigator.openCountryChoice(host, Bundle::new, (requestCode, resultCode, data) -> results.add(resultCode));
        ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ActivityCountryChoice.class.getName(), opened.intent.getComponent().getClassName());

        Intent other = new Intent(host, BaseActivity.class);
        host.startActivityForResult(other, 999);
        // Answered before the Navigator's own request, so a listener that took every result would
        // record RESULT_CANCELED first.
        shadowOf(host).receiveResult(other, Activity.RESULT_CANCELED, null);
        shadowOf(host).receiveResult(opened.intent, Activity.RESULT_OK, new Intent());
        assertEquals(1, results.size());
        assertEquals(Activity.RESULT_OK, (int) results.get(0));
    }
}
