package com.ss.union.sdk.init.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.login.listener.ListPairCallback;

/**
 * Headless fragment of InitActivity that requests the permissions in its arguments and hands the
 * granted and the denied ones to resultCallback, then finishes the activity.
 */
public class PermissionFragment extends Fragment {
    public static final String ARG_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 1;
    /** Set by GameSdkInitializer before InitActivity starts. */
    public static ListPairCallback resultCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            requestPermissions(getArguments().getStringArray(ARG_PERMISSIONS), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (resultCallback != null) {
            resultCallback.onListsReady(granted, denied);
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
