/*
 * Modal tip built on a plain AlertDialog that shows an HTML-formatted message. The user cannot
 * cancel it with back or an outside tap, and no click listeners are set here, so it closes only
 * when the caller calls dismiss. showDialog builds and shows the dialog before inflating and
 * setting its layout.
 */
package com.mellevia.sdk.moduel.account;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mellevia.sdk.utils.ViewUtil;

public class TimeOverTipDialog {

	private Context activity;
	private String msg;
	private TextView tipsText;
	private AlertDialog dialog;

	public TimeOverTipDialog(Context activity, String msg) {
		this.activity = activity;
		this.msg = msg;
	}

	public void dismiss() {
		// Does nothing if showDialog has not yet been called.
		if (dialog != null) dialog.dismiss();
	}

	public void showDialog() {
		dialog = new AlertDialog.Builder(activity, ViewUtil
				.getStyleRs(activity, "ch_base_style")).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// show() comes before setContentView because AlertDialog puts in its own content the first
		// time it is shown; setting the view afterwards replaces that.
		dialog.show();
		View view = LayoutInflater.from(activity).inflate(
				ViewUtil.getLayoutRs(activity, "fjd_dialog_exit"), null);
		dialog.setContentView(view);
		initView(view);
	}

	private void initView(View view) {
		tipsText = (TextView) ViewUtil.getView(view, ViewUtil.getIdRs(activity,
				"exit_msg"));
		// A null or empty message shows blank text; anything else is parsed as HTML, so tags in
		// msg are rendered.
		tipsText.setText(TextUtils.isEmpty(msg) ? "" : Html.fromHtml(msg));

	}
}
