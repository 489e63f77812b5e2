/*
 * AlertDialog subclass that fetches its views by id or by resource name, with the result typed to
 * the caller's view class. Names are resolved through ViewUtil.getIdRs against the dialog's
 * context.
 */
package com.mellevia.sdk.base;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.mellevia.sdk.utils.ViewUtil;

/**
 * 说明: Base on ResourceAlertDialog by ResourceUtil
 *      自定义AlertDialog, 对系统的AlertDialog进行再封装
 */
public class ResourceAlertDialog extends AlertDialog {

    public ResourceAlertDialog(Context context) {
        super(context);
    }

    public ResourceAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public int getResourceId(String resourceName) {
        int id = ViewUtil.getIdRs(getContext(), resourceName);
        return id;
    }

    public <T extends View> T getViewById(int id) {
        return findViewById(id);
    }

    /**
     * 通过名字获取View
     */
    public <T extends View> T getViewByName(String resourceName) {
        // Goes through getResourceId, so name lookups and getResourceId share one name-to-id path.
        int id = getResourceId(resourceName);
        return findViewById(id);
    }



}
