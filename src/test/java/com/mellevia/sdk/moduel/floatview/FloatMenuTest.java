/*
 * Drives the floating icon and the dialogs behind it end to end. login() registers an account and
 * reports the login through BaseLoginDialog.callbackSuccess, after which a FloatView sits in the
 * activity's window manager; tests then tap it and walk the dialogs with find, click and type.
 * setUp must clear FloatMgr's static instance and its shake registration first, because windows
 * from an earlier test belong to a looper that no longer exists. Taps first reset ClickUtil's time
 * guard, and idle() moves the main looper's clock forward to reach fading, hiding and countdowns.
 */
package com.mellevia.sdk.moduel.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevia.sdk.TestEnv;
import com.mellevia.sdk.api.FjdSdk;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.local.UserDatabase;
import com.mellevia.sdk.moduel.login.BaseLoginDialog;
import com.mellevia.sdk.moduel.login.LoginRequestApi;
import com.mellevia.sdk.moduel.phone.MsgCountDown;
import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.sdk.utils.ViewUtil;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import standin.server.SdkServer;

/**
 * The floating icon shown after a login, its drag/edge/hide behaviour, and each entry of the menu
 * behind it against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {
    private SdkServer server;
    private Activity activity;
    private String user;

    @Before
    public void setUp() {
        server = TestEnv.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkSession.init(activity, FjdSdk.PORTRAIT);
        // Statics kept from an earlier test, whose windows belong to a looper that is gone.
        ReflectionHelpers.setStaticField(FloatMgr.class, "floatMgr", null);
        FloatMgr.unRegisterShake();
        MsgCountDown.reset();
        // Eight characters of a random UUID give each test its own account on the shared server.
        user = "f" + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Registers an account and reports the login through the login screens' base. */
    private void login() {
        final boolean[] done = {false};
        // Only the callback tells when registration has finished. A failure becomes an
        // AssertionError thrown inside the callback.
        LoginRequestApi.loginRegister(user, "pass1234", new IRequestListener<String>() {
            public void success(String result) {
                done[0] = true;
            }

            public void failed(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        TestEnv.idleUntil(() -> done[0]);
        SdkSession.getInstance().setLoginSwitch("0");
        // An anonymous subclass with an empty initDialog exposes callbackSuccess without building
        // a login screen. Every test that needs the icon calls this after logging in.
        new BaseLoginDialog(activity, null, 0) {
            protected void initDialog() {
            }
        }.callbackSuccess(user, SdkSession.getInstance().getCurrentUserId(), SdkSession.getInstance().getToken());
    }

    private FloatView icon() {
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        FloatView found = null;
        // Keeps the last FloatView listed by the window manager, so if several were added the last
        // listed one wins.
        for (View v : wm.getViews()) {
            if (v instanceof FloatView) found = (FloatView) v;
        }
        return found;
    }

    private void idle(long ms) {
        // Advances the main looper's clock by that many milliseconds, running delayed posts that
        // fall due. This reaches the fade and hide timers without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void touch(View v, int action, float x, float y) {
        // Down time, event time and meta state are all zero; only the action and the coordinates
        // vary.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** ClickUtil drops taps closer than 500 ms of real time; each tap here is a fresh one. */
    private void allowClick() {
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", 0L);
    }

    private void tap(FloatView icon) {
        allowClick();
        // Down and up at the icon's own position with no move in between, so it is handled as a
        // tap and not a drag.
        float x = icon.getFloatX(), y = icon.getFloatY();
        touch(icon, MotionEvent.ACTION_DOWN, x, y);
        touch(icon, MotionEvent.ACTION_UP, x, y);
        idle(100);
    }

    /** The view of that name in the topmost showing dialog that has one. */
    private <T extends View> T find(String name) {
        int id = ViewUtil.getIdRs(activity, name);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Unlike SignedIn.view, this searches every showing dialog from the newest back and
        // returns the first that has the id. A view therefore stays reachable under a newer dialog
        // that lacks it.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.findViewById(id) != null) return d.findViewById(id);
        }
        return null;
    }

    private void click(String name) {
        allowClick();
        View v = find(name);
        assertNotNull(name, v);
        v.performClick();
        // Runs everything already queued on the main looper, so a screen opened by the click is up
        // before the next find.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(String name, String text) {
        ((EditText) find(name)).setText(text);
    }

    private String text(String name) {
        return ((TextView) find(name)).getText().toString();
    }

    private void awaitToast(String text) {
        TestEnv.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private String clip() {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip. It throws if nothing has been copied yet.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void loginShowsTheIconWhoseTapOpensTheMenuAndSwitchAccountClosesIt() {
        login();
        FloatView icon = icon();
        assertNotNull(icon);
        // Child 1 of the icon is the indicator that opening the menu must turn GONE.
        assertEquals(View.VISIBLE, icon.getChildAt(1).getVisibility());

        tap(icon);
        assertEquals(user, text("fjd_floatmain_account"));
        assertEquals("绑定手机", text("fjd_floatmain_phone"));
        assertEquals("未实名认证", text("fjd_floatmain_identify"));
        // The red dot goes once the menu has been opened, also on a later icon.
        assertEquals(View.GONE, icon.getChildAt(1).getVisibility());

        final boolean[] switched = {false};
        // The listener marks when the switch-account entry has been handled. It is reset to null
        // afterwards so it does not reach later tests.
        FjdSdk.setSwichAccountListener(() -> switched[0] = true);
        click("fjd_floatmain_swichLayout");
        TestEnv.idleUntil(() -> switched[0]);
        FjdSdk.setSwichAccountListener(null);
        // Switching account removes the icon entirely, and showing it again must not bring the
        // indicator back.
        assertFalse(FloatMgr.isShowing());
        assertNull(icon());
        FloatMgr.show(activity);
        assertEquals(View.GONE, icon().getChildAt(1).getVisibility());
    }

    @Test
    public void iconSnapsToTheNearerEdgeHalfHidesWhenIdleAndFollowsRotation() {
        login();
        FloatView icon = icon();
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int size = icon.getLayoutParams().width;
        // A new icon starts on the left edge at x 0.
        assertFalse(icon.isRight());
        assertEquals(0f, icon.getFloatX(), 0);

        touch(icon, MotionEvent.ACTION_DOWN, 10, 400);
        // Releasing at 60% of the width is past the middle, so the icon snaps to the right edge at
        // width minus its size and keeps the release y. For example, width 320 and size 50 give x
        // 270.
        touch(icon, MotionEvent.ACTION_MOVE, width * 0.6f, 300);
        touch(icon, MotionEvent.ACTION_UP, width * 0.6f, 300);
        assertTrue(icon.isRight());
        assertEquals(width - size, icon.getFloatX(), 0);
        assertEquals(300f, icon.getFloatY(), 0);

        // After 3.1 s the icon is half transparent but still fully out. At 5.2 s in total it hides
        // with only half its size showing, so x becomes width minus size/2, e.g. 320 - 25 = 295.
        idle(3100);
        assertEquals(0.5f, icon.getAlpha(), 0);
        assertFalse(icon.isHide());
        idle(2100);
        assertTrue(icon.isHide());
        assertEquals(width - size / 2, icon.getFloatX(), 0);

        // A tap on the half-hidden icon only brings it back, without the menu.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The dialog count is compared before and after to prove the tap opened no menu.
        tap(icon);
        assertFalse(icon.isHide());
        assertEquals(width - size, icon.getFloatX(), 0);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // Rotated: a new icon on the new right edge, its height scaled by the old aspect ratio.
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        // Switching the qualifiers to landscape and calling orientationChanged replaces the icon.
        // The expected y is old width times 300 over old height in integer arithmetic, capped at
        // newHeight minus size: e.g. 320, 470 gives 96000/470 = 204.
        RuntimeEnvironment.setQualifiers("+land");
        FjdSdk.orientationChanged(activity);
        FloatView turned = icon();
        assertNotSame(icon, turned);
        int newWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        int newHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        assertTrue(turned.isRight());
        assertEquals(newWidth - size, turned.getFloatX(), 0);
        assertEquals(Math.min(width * 300 / height, newHeight - size), turned.getFloatY(), 0);
    }

    @Test
    public void bindPhoneSendsTheCodeAndBindsWithIt() {
        login();
        tap(icon());
        click("fjd_floatmain_phone");
        click("ch_dialog_bound_btn_send");
        // A send with the phone field empty must be refused with the empty-number toast.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

        // 139 followed by eight random digits, so a fraction of 0.12345678 gives "13912345678".
        String mobile = String.format("139%08d", (int) (Math.random() * 1e8));
        type("ch_dialog_bound_edit_phone", mobile);
        click("ch_dialog_bound_btn_send");
        awaitToast("发送成功");
        // After a successful send the button must stay disabled. setUp resets MsgCountDown, so it
        // starts enabled in each test.
        assertFalse(find("ch_dialog_bound_btn_send").isEnabled());
        String code = server.lastSmsCode(mobile);

        // Picks a code sure to differ from the real one: 111111 if the server's code is 000000,
        // otherwise 000000.
        type("ch_dialog_bound_edit_code", code.equals("000000") ? "111111" : "000000");
        click("ch_dialog_bound_btn_ok");
        awaitToast("绑定失败:验证码错误");
        assertFalse(SdkSession.getInstance().isBoundPhone());

        type("ch_dialog_bound_edit_code", code);
        click("ch_dialog_bound_btn_ok");
        awaitToast("绑定成功");
        assertTrue(SdkSession.getInstance().isBoundPhone());
        assertEquals(mobile, SdkSession.getInstance().getAccountEntry().boundMobile);
        // After binding, the bind dialog is gone and the menu is reachable again.
        assertNull(find("ch_dialog_bound_btn_ok"));
        assertNotNull(find("fjd_floatmain_phone"));
    }

    @Test
    public void bindingTellsTheListenerThePhoneAndGoingBackTellsItNothing() {
        login();
        final String[] told = {null};
        // BoundDialog is built directly here, with null as its second argument, to check its
        // listener without going through the menu.
        BoundDialog bound = new BoundDialog(activity, null);
        bound.setListener(phone -> told[0] = phone);
        bound.showDialog();
        String mobile = String.format("138%08d", (int) (Math.random() * 1e8));
        type("ch_dialog_bound_edit_phone", mobile);
        click("ch_dialog_bound_btn_send");
        awaitToast("发送成功");
        type("ch_dialog_bound_edit_code", server.lastSmsCode(mobile));
        click("ch_dialog_bound_btn_ok");
        awaitToast("绑定成功");
        assertEquals(mobile, told[0]);

        bound = new BoundDialog(activity, null);
        bound.setListener(phone -> told[0] = phone);
        bound.showDialog();
        click("ch_dialog_info_goback");
        // Leaving through the back button reports an empty string, not null.
        assertEquals("", told[0]);
    }

    @Test
    public void customerServiceChangesThePasswordCopiesContactsOrOpensForgetPassword() {
        login();
        // The session values set here are what the copy buttons must put on the clipboard.
        SdkSession.getInstance().setQq("12345678");
        SdkSession.getInstance().setGzh("fjd_gzh");
        tap(icon());
        click("fjd_floatmain_kefuLayout");

        // Without a bound phone the account entry changes the password.
        click("kefu_account_layout");
        // Confirming an empty form must name the missing old password first.
        click("fjd_dialog_certification_confirm");
        assertEquals("原始密码不能为空", ShadowToast.getTextOfLatestToast());
        type("fjd_dialog_findpwd_psdold", "wrong99");
        type("fjd_dialog_findpwd_psdnew", "newpass1");
        type("fjd_dialog_findpwd_psdconfirm", "newpass1");
        click("fjd_dialog_certification_confirm");
        awaitToast("原密码错误");
        // A wrong old password is refused by the server. The login password then succeeds, and the
        // new one must be stored in the local UserDatabase.
        type("fjd_dialog_findpwd_psdold", "pass1234");
        click("fjd_dialog_certification_confirm");
        awaitToast("操作成功");
        assertEquals("newpass1", UserDatabase.getUser(activity, user).passwd);

        // Confirms the dialog that is up after the change before the copy buttons are used.
        click("ch_dialog_bound_btn_ok");
        click("fjd_kefu_qq_copy");
        assertEquals("12345678", clip());
        click("fjd_kefu_gzh_copy");
        assertEquals("fjd_gzh", clip());
        click("ch_dialog_info_goback");

        // With a bound phone it opens the forgotten-password screen.
        SdkSession.getInstance().setIsBoundPhone("1");
        click("kefu_account_layout");
        assertNotNull(find("ch_dialog_btn_kf"));
        assertNull(find("kefu_account_layout"));
    }

    @Test
    public void giftListOpensAGiftWhoseCodeIsCopiedAndThenShownAsTaken() {
        // The gift id is derived from this test's user name, so the row can be found among gifts
        // added by other tests.
        String id = user + "g";
        // The gift is added before login so it is in the list the menu fetches.
        server.addGift(id, "新手礼包", "金币x100");
        login();
        tap(icon());
        click("fjd_floatmain_settingLayout");
        final ListView list = find("fjd_dialog_gift_listview");
        // Polling for an adapter waits out the gift request.
        TestEnv.idleUntil(() -> list.getAdapter() != null);
        int row = -1;
        // row stays -1 if the id is missing, and getView then fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (id.equals(((GiftModel) list.getAdapter().getItem(i)).getId())) row = i;
        }
        // A null convert view makes the adapter build a fresh row from the model's current state.
        View item = list.getAdapter().getView(row, null, list);
        TextView button = ViewUtil.getView(item, ViewUtil.getIdRs(activity, "fjd_dialog_gift_button"));
        assertEquals("立即领取", button.getText().toString());
        allowClick();
        button.performClick();

        // The label starts with a fixed prefix, so a longer text means the claimed code has
        // arrived. substring strips the prefix, e.g. "兑换码：ABC" gives "ABC".
        TestEnv.idleUntil(() -> text("ch_dialog_gift_code").length() > "兑换码：".length());
        assertEquals("新手礼包", text("ch_dialog_pwd_title"));
        String code = text("ch_dialog_gift_code").substring("兑换码：".length());
        click("fjd_dialog_gift_ok");
        assertEquals(code, clip());

        click("ch_dialog_info_goback");
        final int r = row;
        // The model is only checked after going back from the gift dialog. A freshly built row
        // must then show the taken label.
        TestEnv.idleUntil(() -> ((GiftModel) list.getAdapter().getItem(r)).getIsGot() == 1);
        button = ViewUtil.getView(list.getAdapter().getView(row, null, list), ViewUtil.getIdRs(activity, "fjd_dialog_gift_button"));
        assertEquals("已领取", button.getText().toString());
    }

    @Test
    public void realNameEntryCertifiesAndMarksTheMenu() {
        login();
        tap(icon());
        click("fjd_floatmain_identify");
        click("fjd_dialog_certification_confirm");
        // An empty form must name the missing real name first.
        assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
        type("fjd_dialog_certification_realname", "张三");
        // A five-digit number fails the format check; the eighteen-character number ending in X is
        // accepted.
        type("fjd_dialog_certification_idnum", "12345");
        click("fjd_dialog_certification_confirm");
        awaitToast("身份证号码格式错误");
        type("fjd_dialog_certification_idnum", "11010119900101123X");
        click("fjd_dialog_certification_confirm");
        // Certification is done when no showing dialog holds the id-number field any more.
        TestEnv.idleUntil(() -> find("fjd_dialog_certification_idnum") == null);
        assertEquals("已实名认证", text("fjd_floatmain_identify"));
        assertTrue(SdkSession.getInstance().isAuthed());
        // Once certified the entry opens nothing, and the menu stays up.
        click("fjd_floatmain_identify");
        assertNotNull(find("fjd_floatmain_identify"));
    }

    /** An activity whose window refuses new windows, as one that is finishing does. */
    public static class ClosingActivity extends Activity {
        @Override
        public Object getSystemService(String name) {
            Object real = super.getSystemService(name);
            // Every other service is returned as is; only the window manager is wrapped.
            if (!WINDOW_SERVICE.equals(name)) return real;
            // A dynamic proxy implements WindowManager, throws BadTokenException from addView and
            // forwards every other call to the real service.
            return Proxy.newProxyInstance(getClassLoader(), new Class<?>[]{WindowManager.class}, (p, m, args) -> {
                if (m.getName().equals("addView")) throw new WindowManager.BadTokenException("finishing");
                return m.invoke(real, args);
            });
        }
    }

    @Test
    public void iconThatCouldNotBeAddedIsAddedByTheNextShow() {
        // The failed show must leave FloatMgr not showing, so that the next show with a working
        // activity adds the icon.
        FloatMgr.show(Robolectric.buildActivity(ClosingActivity.class).setup().get());
        assertFalse(FloatMgr.isShowing());
        FloatMgr.show(activity);
        assertNotNull(icon());
    }

    @Test
    public void shakeAfterDestroyBringsTheIconBackWhereItWasOrTellsThereIsNoSensor() {
        login();
        FloatMgr.destroy(true);
        // With no accelerometer registered, destroy(true) cannot arm the shake and reports that in
        // a toast.
        assertEquals("您的设备不支持通过摇一摇开启悬浮窗", ShadowToast.getTextOfLatestToast());

        SensorManager sm = (SensorManager) activity.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Adding an accelerometer to the shadow SensorManager lets the next destroy(true) register
        // a listener.
        shadowOf(sm).addSensor(accelerometer);
        FloatMgr.show(activity);
        FloatView icon = icon();
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        touch(icon, MotionEvent.ACTION_DOWN, 10, 400);
        // Dragging near the right edge at y 200 sets the position the shake must restore.
        touch(icon, MotionEvent.ACTION_MOVE, width - 20, 200);
        touch(icon, MotionEvent.ACTION_UP, width - 20, 200);
        FloatMgr.destroy(true);
        assertNull(icon());

        // A reading close to gravity alone, about 9.8 on y, must not count as a shake.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0.5f, 9.8f, 0.3f}).setTimestamp(1).build());
        assertFalse(FloatMgr.isShowing());
        // A reading with 24 on x does count: the icon returns on the right at y 200 and the
        // listener is unregistered.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{24f, 9.8f, 3f}).setTimestamp(2).build());
        assertTrue(FloatMgr.isShowing());
        assertTrue(icon().isRight());
        assertEquals(200f, icon().getFloatY(), 0);
        assertTrue(shadowOf(sm).getListeners().isEmpty());
    }
}
