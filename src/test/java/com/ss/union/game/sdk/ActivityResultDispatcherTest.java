/*
 * Checks that ActivityResultDispatcher routes each result to the callback registered with the
 * intent that was started. This holds even with two dispatchers on one activity and results
 * arriving in reverse order, and the two dispatchers leave only one fragment on the host.
 */
package com.ss.union.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityResultDispatcherTest {

    @Test
    public void eachStartedActivityResultReachesItsOwnCallback() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        ActivityResultDispatcher dispatcher = new ActivityResultDispatcher(host);
        dispatcher.addResultCallback(new Intent("action.FIRST"),
                (requestCode, resultCode, data) -> results.add("first " + resultCode + " " + data.getStringExtra("v")));
        // A second dispatcher on the same activity reuses its fragment.
        new ActivityResultDispatcher(host).addResultCallback(new Intent("action.SECOND"),
                (requestCode, resultCode, data) -> results.add("second " + resultCode));

        ShadowActivity shadow = shadowOf(host);
        Intent first = new Intent("action.FIRST");
        Intent second = new Intent("action.SECOND");
        // Results are fed second-first and the expected list follows this arrival order, so
        // routing goes by intent, not by registration order. The cancelled result carries null
        // data, which the second callback never reads.
        shadow.receiveResult(second, Activity.RESULT_CANCELED, null);
        shadow.receiveResult(first, Activity.RESULT_OK, new Intent().putExtra("v", "done"));

        assertEquals(1, host.getFragmentManager().getFragments().size());
        assertEquals(List.of("second " + Activity.RESULT_CANCELED, "first " + Activity.RESULT_OK + " done"), results);
    }
}
