/*
 * Dialog base in which a subclass supplies a layout name and fills its views in initView. On first
 * use, showDialog builds the AlertDialog, shows it, sets up its window and inflates the layout;
 * while that instance exists, later calls only show it again. dismissDialog releases the instance
 * so the next showDialog rebuilds and reinflates, whereas hideDialog keeps it for reuse.
 */
package com.mellevia.sdk.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.mellevia.sdk.utils.ViewUtil;

/**
 * 说明: 对话框的父类
 * 封装对话框的基本功能，子类由实现提供相应的资源ID和视图的显示内容
 */
public abstract class ResourceBaseDialog {

    public Activity activity;
    public AlertDialog dialog;
    /**
     * Inflated layout root that findView searches, so it stays null until the first showDialog.
     */
    private View view;

    public ResourceBaseDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * 显示对话框
     */
    public void showDialog() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(
                    activity,
                    ViewUtil.getStyleRs(activity, "ch_base_style"))
                    .create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            // Configured after show(), so the inflated content replaces the AlertDialog's own
            // layout. Clearing FLAG_ALT_FOCUSABLE_IM allows the soft keyboard for inputs.
            Window window = dialog.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            view = LayoutInflater.from(activity).inflate(ViewUtil.getLayoutRs(activity,
                    getLayoutId()), null);
            window.setContentView(view);
            initView();
        } else {
            dialog.show();
        }
    }

    /**
     * 销毁对话框
     */
    public void dismissDialog() {
        // The null check makes a second dismiss, or a dismiss before any show, do nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 隐藏对话框
     */
    public void hideDialog() {
        dialog.hide();
    }

    /**
     * 初始化View
     */
    public abstract void initView();

    /**
     * 获取对话框显示的布局文件名
     */
    public abstract String getLayoutId();

    /**
     * 通过名字，查找资源，也就是view
     */
    public <T extends View> T findView(String resourceName) {
        int resourceId = ViewUtil.getIdRs(activity, resourceName);
        return ViewUtil.getView(view, resourceId);
    }
}
