package com.ss.union.game.sdk;

import android.app.Fragment;
import android.content.Intent;
import android.util.SparseArray;

/**
 * Headless fragment that ActivityResultDispatcher adds to an activity: it starts activities for a
 * result and hands each result to the callback given for it.
 */
public class LGOAResultDispatcherFragment extends Fragment {
    private final SparseArray<ActivityResultDispatcher.ActivityResultCallback> callbacks = new SparseArray<>();
    private int nextRequestCode = 1;

    public void launch(Intent intent, ActivityResultDispatcher.ActivityResultCallback callback) {
        int requestCode = nextRequestCode++;
        callbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultDispatcher.ActivityResultCallback callback = callbacks.get(requestCode);
        callbacks.remove(requestCode);
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }
}
