/*
 * Subclasses implement onNoDuplicateClick, and onClick drops any click that ClickUtil.isOnceClick
 * rejects as too soon after the previous one.
 */
package com.mellevia.sdk.moduel.floatview;

import android.view.View;

import com.mellevia.sdk.utils.ClickUtil;

/**
 * A click listener that passes a click on only when it is not a rapid repeat (ClickUtil's 500 ms
 * gap), so one tap opens at most one menu.
 */
public abstract class NoDuplicateClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        if (!ClickUtil.isOnceClick()) {
            return;
        }
        onNoDuplicateClick(view);
    }

    public abstract void onNoDuplicateClick(View view);
}
