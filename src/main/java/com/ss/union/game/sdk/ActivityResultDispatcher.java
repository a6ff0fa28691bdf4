/*
 * Lets callers start an Intent and get its result through a callback instead of overriding the
 * activity's own result method. Each dispatcher finds a fragment by a fixed tag in the activity's
 * fragment manager and adds one, with no view container, only when none is found, so dispatchers
 * built for one activity share a single fragment.
 */
package com.ss.union.game.sdk;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;

public class ActivityResultDispatcher {
    public interface ActivityResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private LGOAResultDispatcherFragment dispatcher;

    public ActivityResultDispatcher(Activity activity) {
        this.dispatcher = obtainDispatcher(activity);
    }

    private LGOAResultDispatcherFragment obtainDispatcher(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        LGOAResultDispatcherFragment dispatcher = findDispatcher(fragmentManager);
        if (dispatcher == null) {
            dispatcher = new LGOAResultDispatcherFragment();
            // Executing pending transactions at once makes the new fragment findable by tag right
            // away, so a dispatcher built straight after reuses it instead of adding a second one.
            fragmentManager.beginTransaction().add(dispatcher, "on_act_result_event_dispatcher").commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return dispatcher;
    }

    private LGOAResultDispatcherFragment findDispatcher(FragmentManager fragmentManager) {
        return (LGOAResultDispatcherFragment) fragmentManager.findFragmentByTag("on_act_result_event_dispatcher");
    }

    public void addResultCallback(Intent intent, ActivityResultCallback callback) {
        dispatcher.launch(intent, callback);
    }
}
