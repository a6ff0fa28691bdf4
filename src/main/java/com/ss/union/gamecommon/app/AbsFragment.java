package com.ss.union.gamecommon.app;

import android.support.v4.app.Fragment;
import android.view.View;

import com.ss.union.gamecommon.util.ResourceHelper;

import light.game.sdk.account.ui.widget.ClickableView;

/** Base of the SDK's screens: liveness and by-name view lookups. */
public abstract class AbsFragment extends Fragment {

    /** True while the fragment is attached, not being removed, and its activity not finishing. */
    public boolean isAlive() {
        return isAdded() && !isRemoving() && !getActivity().isFinishing();
    }

    public boolean isFullScreen() {
        return false;
    }

    public boolean limitBackKeyCount() {
        return false;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewIn(View parent, String name) {
        return (T) parent.findViewById(ResourceHelper.getInstance().getId("id", name));
    }

    protected ClickableView findClickableViewIn(View parent, String name) {
        return new ClickableView(findViewIn(parent, name));
    }
}
