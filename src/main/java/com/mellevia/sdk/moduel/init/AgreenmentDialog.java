/*
 * Shows the agreement prompt before the game starts and holds the player there until they choose.
 * Confirm stores the consent flag, runs the Runnable given to the constructor and dismisses the
 * dialog, while cancel kills the app process. initView colours the three bracketed document titles
 * in the prompt text and makes each one a link. Each link opens its URL from SdkSession in
 * ProxyWebActivity, hiding the dialog meanwhile and showing it again from the callback handed to
 * openWebView.
 */
package com.mellevia.sdk.moduel.init;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;

public class AgreenmentDialog extends BaseDialog {

	Button cancel, confirm;
	Runnable run;
	TextView content;
	private Context mContext;

	public AgreenmentDialog(Activity activity, Runnable r) {
		super(activity);
		mContext = activity;
		this.run = r;
	}

	/**
	 * The span offsets in initView are found by searching this text, so each bracketed title must
	 * appear here exactly as searched; otherwise indexOf returns -1 and setSpan throws.
	 */
	private String text = "感谢您使用本产品，您使用本产品前应当阅读并同意《用户协议》、《隐私政策》、《第三方SDK收集使用信息说明》。当您点击接受并开始使用产品服务时，即表示您已理解并同意该条款内容，该条款将对您产生法律约束力。如您拒绝，将无法进入该游戏。";
	SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(text);
	ForegroundColorSpan colorSpan = new ForegroundColorSpan(
			Color.parseColor("#89dce5"));

	@Override
	public String getLayoutId() {
		return "fjd_dialog_agreenment";
	}

	@Override
	public void initView() {
		cancel = (Button) findView("ch_dialog_bound_btn_cancel");
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refusing ends the whole process, and no consent is stored.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		confirm = (Button) findView("ch_dialog_bound_btn_ok");
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Consent is stored before the callback runs, so anything the callback starts
				// already sees the flag set.
				DataStorage.saveIsAgreeStartApp(mContext);
				run.run();
				 dialog.dismiss();
			}
		});

		content = (TextView)findView("fjd_dialog_agreenment_content");
		// A transparent highlight stops LinkMovementMethod from painting a background over a title
		// while it is pressed.
		content.setHighlightColor(
			mContext.getResources().getColor(android.R.color.transparent));
		final int start1 = text.indexOf("《用户协议》");
		// The added lengths are the titles' character counts: 《用户协议》 starts at index 23, so it
		// spans 23 to 29 (end exclusive); 《隐私政策》 is also 6 characters and the third title is 16.
		final int end1 = text.indexOf("《用户协议》") + 6;
		final int start2 = text.indexOf("《隐私政策》");
		final int end2 = text.indexOf("《隐私政策》") + 6;
		final int start3 = text.indexOf("《第三方SDK收集使用信息说明》");
		final int end3 = text.indexOf("《第三方SDK收集使用信息说明》") + 16;
	
		spannableBuilder.setSpan(colorSpan, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// One span object can mark only one range in a Spannable, so the second and third titles
		// get new spans with the first one's colour instead of reusing colorSpan.
		spannableBuilder.setSpan(new ForegroundColorSpan(colorSpan.getForegroundColor()), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableBuilder.setSpan(new ForegroundColorSpan(colorSpan.getForegroundColor()), start3, end3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ClickableSpan userDocSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// An empty or null URL means the document is not configured, so only a toast is
				// shown; the other two spans follow the same rule.
				String docUrl = SdkSession.getInstance().getUserDoc();
				if (!TextUtils.isEmpty(docUrl)) {         
					ProxyWebActivity.openWebView(
							activity,
							docUrl,
							new Runnable() {

								@Override
								public void run() {
									dialog.show();
								}
							});
					// The dialog is hidden rather than dismissed so that the callback passed to
					// openWebView can show the same dialog again.
					dialog.hide();
				}
				else
				{
					Toast.makeText(activity, "还未配置用户协议", Toast.LENGTH_SHORT).show();
				}
			}
		};

		ClickableSpan privateDocSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				String docUrl = SdkSession.getInstance().getPrivateDoc();
				if (!TextUtils.isEmpty(docUrl)) { 
				ProxyWebActivity.openWebView(
						activity,
						docUrl,
						new Runnable() {

							@Override
							public void run() {
								dialog.show();
							}
						});
				dialog.hide();
				}
				else
				{
					Toast.makeText(activity, "还未配置隐私政策", Toast.LENGTH_SHORT).show();
				}
			}
		};

		ClickableSpan collectDocSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				String docUrl = SdkSession.getInstance().getCollectDoc();
				if (!TextUtils.isEmpty(docUrl)) { 
				ProxyWebActivity.openWebView(
						activity,
						docUrl,
						new Runnable() {

							@Override
							public void run() {
								dialog.show();
							}
						});
				dialog.hide();
				}
				else
				{
					Toast.makeText(activity, "还未配置该文件", Toast.LENGTH_SHORT).show();
				}
			}
		};

		spannableBuilder.setSpan(userDocSpan, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableBuilder.setSpan(privateDocSpan, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableBuilder.setSpan(collectDocSpan, start3, end3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan
		// objects.
		content.setMovementMethod(LinkMovementMethod.getInstance());
		content.setText(spannableBuilder);
	}
}
