package com.ss.union.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ss.union.gamecommon.util.ResourceHelper;

/**
 * The frame of the login pages (layout lg_tt_ss_base_layout): title bar, agreement links and the
 * page's own content in lg_page_content.
 */
public class BaseContainerLayout extends FrameLayout {
    public BaseContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentLayout(String layoutName) {
        ResourceHelper resources = ResourceHelper.getInstance();
        ViewGroup content = findViewById(resources.getId("id", "lg_page_content"));
        LayoutInflater.from(getContext()).inflate(resources.getLayoutId(layoutName), content, true);
    }
}
