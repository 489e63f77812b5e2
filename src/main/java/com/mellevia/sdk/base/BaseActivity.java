/*
 * Activity base that adds typed view lookups, either by numeric id or by a resource name that
 * ViewUtil.getIdRs turns into an id first.
 */
package com.mellevia.sdk.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.mellevia.sdk.utils.ViewUtil;

/**
 * 说明: 所有Activity基类
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public <T extends View> T getView(int rsId) {
        return this.findViewById(rsId);
    }

    public <T extends View> T getView(String rsName) {
        // Once the name is resolved, this is the same findViewById lookup as getView(int).
        int id = ViewUtil.getIdRs(this, rsName);
        return this.findViewById(id);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
