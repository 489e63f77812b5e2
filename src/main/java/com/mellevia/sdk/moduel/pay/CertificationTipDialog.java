/*
 * Asks the player to complete real-name certification. Cancelling reports failure to the listener
 * and closes. Confirming closes this prompt and opens the certification form with the same
 * listener, so that form decides the final outcome. The underlined tip text opens the web page for
 * the Notice key.
 */
package com.mellevia.sdk.moduel.pay;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;

/**
 * 
 * @Description: 实名认证的提示框
 */
public class CertificationTipDialog extends BaseDialog {
	private Activity activity;
	private TextView tipView;
	private CertificationListener listener;

	public CertificationTipDialog(Activity activity, CertificationListener listener) {
		super(activity);
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public String getLayoutId() {
		return "cw_dialog_certification_tip";
	}

	@Override
	public void initView() {
		findView("cw_dialog_cetip_cancel").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.faild();
				dismissDialog();
			}
		});
		findView("cw_dialog_cetip_confirm").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This prompt is dismissed before the form is shown, so only one dialog stays on
				// screen and the listener gets a single result from the form.
				dismissDialog();
				new CertificationDialog2(activity,listener).showDialog();
			}
		});
		tipView = (TextView)findView("cw_dialog_cetip_info");
		tipView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tipView.getPaint().setAntiAlias(true);
		tipView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProxyWebActivity.start(activity,"Notice" );
			}
		});
	}
}
