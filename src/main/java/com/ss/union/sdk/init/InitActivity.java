/*
 * Shows one of two start-up screens, chosen by a boolean intent extra: the privacy policy layout
 * with agree and disagree buttons, or a headless PermissionFragment that receives the intent's
 * extras, including the permission array. The static starters build that intent and launch it from
 * any context. Agreeing records the agreement through GameSdkInitializer, asks it to request
 * permissions, then finishes.
 */
package com.ss.union.sdk.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ss.union.game.sdk.GameSdkInitializer;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.sdk.init.fragment.PermissionFragment;

/**
 * The start-up screen: either the privacy policy with agree / disagree, or the permission request
 * (through PermissionFragment).
 */
public class InitActivity extends Activity {
    private static final String EXTRA_PRIVACY = "privacy";

    public static void startForPrivacy(Context context) {
        // The privacy screen never reads the permission list; an empty array still gives the
        // fragment argument a non-null value.
        startForPermissions(context, true, new String[0]);
    }

    /**
     * @param privacy true shows the privacy policy; false requests the permissions
     */
    public static void startForPermissions(Context context, boolean privacy, String[] permissions) {
        Intent intent = new Intent(context, InitActivity.class);
        // NEW_TASK lets a context that is not an activity, such as the application context, start
        // this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_PRIVACY, privacy);
        intent.putExtra(PermissionFragment.ARG_PERMISSIONS, permissions);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as false, so such an intent goes to the permission request.
        if (getIntent().getBooleanExtra(EXTRA_PRIVACY, false)) {
            showPrivacyPolicy();
        } else if (savedInstanceState == null) {
            // This runs only on a fresh create: after a restore the framework brings back the
            // added fragment itself, so adding another would request the permissions again.
            PermissionFragment fragment = new PermissionFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(fragment, "permission").commit();
        }
    }

    private void showPrivacyPolicy() {
        ResourceHelper res = ResourceHelper.getInstance();
        setContentView(res.getLayoutId("lg_init_privacy"));
        findViewById(res.getId("", "lg_privacy_agree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameSdkInitializer initializer = GameSdkInitializer.getInstance();
                // The agreement is stored first, then the permission step starts; finish() then
                // closes the privacy screen.
                initializer.setPrivacyAgreed();
                initializer.requestPermissions();
                finish();
            }
        });
        // Not agreeing leaves the agreement unstored: the SDK does not start, and the next start
        // asks again.
        findViewById(res.getId("", "lg_privacy_disagree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
