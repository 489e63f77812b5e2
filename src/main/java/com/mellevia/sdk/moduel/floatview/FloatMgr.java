/*
 * Keeps at most one floating icon window per process in a static singleton, added through the
 * activity's WindowManager. show() builds the manager lazily and adds a FloatView once. destroy()
 * and dismiss() remove the view and drop the singleton, and can arm a shake listener whose
 * callback calls show() again. Screen size recorded at show time lets orientationChanged rescale
 * the saved position and rebuild the float. Tapping the icon opens an account dialog after a short
 * delay on a handler created in show().
 */
package com.mellevia.sdk.moduel.floatview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.ShakeEvent;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;

public class FloatMgr {
	/**
	 * Singleton; null means no float exists, and dismiss() sets it back to null so the next show()
	 * builds a fresh manager.
	 */
	private static FloatMgr floatMgr;

	/**
	 * Screen size captured by the last show(); orientationChanged compares the current width
	 * against it to detect a rotation.
	 */
	private static int currentScreenWidth, currentScreenHeight;
	private Activity activity;
	private Handler handler;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	private FloatView floatView;
	private ImageView fakeIcon;

	public static void show(Activity activity) {
		// The manager is built only on the first call, so later calls keep the activity given
		// then.
		if (floatMgr == null)
			floatMgr = new FloatMgr(activity);
		floatMgr.show();
	}

	/**
	 * True while the manager exists. It turns false in dismiss(), which a failed addView also runs.
	 */
	public static boolean isShowing() {
		return floatMgr != null;
	}

	public static void refreshRedDot() {
		if (isShowing())
			floatMgr.floatView.refreshRedDot();
	}

	/** 注销掉摇一摇 */
	public static void unRegisterShake() {
		// The shaker is static, so it can be unregistered after the manager itself has been
		// dropped.
		if (mShaker != null) {
			mShaker.unRegisterShake();
			mShaker = null;
		}
	}

	/**
	 * Unregisters shake, removes any fake icon, optionally saves the float position, then
	 * dismisses; with save it registers shake afresh, so a shake brings the icon back at the saved
	 * place. The saved flag is the negation of isRight().
	 */
	public static void destroy(boolean save) {
		unRegisterShake();

		if (floatMgr == null)
			return;

		// dismiss() removes only the float view, so the fake icon is removed here first.
		if (floatMgr.windowManager != null && floatMgr.fakeIcon != null)
			floatMgr.windowManager.removeView(floatMgr.fakeIcon);
		floatMgr.fakeIcon = null;

		if (floatMgr.floatView != null && save) {
			FloatView floatView = floatMgr.floatView;
			Context ctx = SdkSession.getInstance().getAppContext();
			DataStorage.saveFloatPosition(ctx, !floatView.isRight(), (int) floatView.getFloatX(),
					(int) floatView.getFloatY());
		}
		floatMgr.dismiss(save);
	}

	public static void orientationChanged(Activity activity) {
		if (floatMgr == null || floatMgr.floatView == null) {
			return;
		}

		FloatView floatView = floatMgr.floatView;
		int screenWidth = floatMgr.windowManager.getDefaultDisplay().getWidth();
		// An unchanged width means no rotation, so position and window stay as they are.
		if (currentScreenWidth == screenWidth)
			return;

		// A negative Y is clamped to 0 before scaling.
		float floatY = floatView.getFloatY() > 0 ? floatView.getFloatY() : 0;
		// A float on the right edge moves to the new right edge (old height becomes new width)
		float floatX = floatView.getFloatX() > 0 ? currentScreenHeight : floatView.getFloatX();

		// Y is scaled by old width over old height, e.g. portrait 1080x1920 with Y 960 gives
		// 1080*960/1920 = 540 in landscape.
		floatY = currentScreenWidth * floatY / currentScreenHeight;
		DataStorage.saveFloatPosition(activity, !floatView.isRight(), (int) floatX, (int) floatY);

		// destroy(false) neither saves again nor arms shake, so the position just written stands
		// and show() builds a new manager.
		destroy(false);
		show(activity);
	}

	private static ShakeEvent mShaker;

	private FloatMgr(Activity activity) {
		this.activity = activity;
		this.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		// One LayoutParams object is handed to the float view and also used for the fake icon.
		this.windowParams = new WindowManager.LayoutParams();
	}

	private void show() {
		// Any armed shake listener is dropped while the float is being shown.
		unRegisterShake();

		// A second show() on a live manager adds nothing.
		if (floatView != null)
			return;

		// 1、获取屏幕宽高
		currentScreenWidth = windowManager.getDefaultDisplay().getWidth();
		currentScreenHeight = windowManager.getDefaultDisplay().getHeight();

		// 2、实例化悬浮窗
		handler = new Handler();
		floatView = new FloatView(activity, windowParams, windowManager);
		floatView.setNoDuplicateClickListener(new FloatIconClick());

		// 3、将悬浮窗添加到界面
		try {
			// If adding fails, the manager is dropped, so the next show() builds and adds afresh.
			windowManager.addView(floatView, windowParams);
		} catch (Exception e) {
			dismiss(false);
		}
	}

	private void registerShakeListener() {
		// An existing ShakeEvent is reused; onShake calls the static show(), which builds a new
		// manager because dismiss() already cleared the singleton.
		if (mShaker == null) {
			ShakeEvent.OnShakeListener onShakeListener = new ShakeEvent.OnShakeListener() {
				@Override
				public void onShake() {
					FloatMgr.show(activity);
				}

				@Override
				public void onUnsupported() {
					CWToast.show(activity, "您的设备不支持通过摇一摇开启悬浮窗");
				}
			};
			mShaker = new ShakeEvent(activity.getApplicationContext(), onShakeListener);
		}
		mShaker.registerShake();
	}

	private void dismiss(boolean registerShake) {
		if (floatView != null) {
			// Both FloatView timers are cancelled before removal.
			floatView.cancelTimerCount();
			floatView.cancelSecondTimerCount();

			if (windowManager != null) {
				try {
					// Exceptions from removeView are swallowed, e.g. when an earlier addView had
					// failed.
					windowManager.removeView(floatView);
				} catch (Exception e) {
				}
			}
			floatView = null;
		}

		// The singleton is cleared even when no float view existed.
		floatMgr = null;
		if (registerShake)
			registerShakeListener();
	}

	private class FloatIconClick extends NoDuplicateClickListener {
		@Override
		public void onNoDuplicateClick(View view) {
			LogUtil.errorLog(floatView.isHide() + "...onNoDuplicateClick.....");
			// Taps on a hidden icon are ignored.
			if (floatView.isHide()) {
				return;
			}

			// The account menu opens 20 ms after the tap.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showMenu();
				}
			}, 20);
		}

		private void showMenu() {
			new AccountDialog(activity).showDialog();
			// Opening the menu restarts the float's timer through dismissFakeIcon.
			dismissFakeIcon();
		}

		private void addFakeIcon() {
			fakeIcon = new ImageView(activity);
			fakeIcon.setImageResource(ViewUtil.getDrawableRs(activity, "cw_dialog_floating_logo"));
			NoDuplicateClickListener dismissListener = new NoDuplicateClickListener() {
				@Override
				public void onNoDuplicateClick(View view) {
					dismissMenu();
				}
			};
			fakeIcon.setOnClickListener(dismissListener);
			try {
				windowManager.addView(fakeIcon, windowParams);
			} catch (Exception e) {
			}
		}
	}

	private void dismissMenu() {
		// The fake icon is removed 200 ms after its tap.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissFakeIcon();
			}
		}, 200);
	}

	private void dismissFakeIcon() {
		// Nothing happens once the float is gone; otherwise the timer restarts and fakeIcon is
		// cleared even if its removal threw.
		if (floatView == null)
			return;
		floatView.startTimerCount();
		if (windowManager != null && fakeIcon != null) {
			try {
				windowManager.removeView(fakeIcon);
			} catch (Exception e) {
			}
		}
		fakeIcon = null;
	}
}
