/*
 * Walks the SDK's login dialogs as a player would. LoginHelper.doLogin opens either the auto-login
 * dialog or the phone dialog, and clicks and typed text then move between the phone, code,
 * account, register and guest screens. Every successful path must pass the real-name form before
 * LoginCallBack hears success and the floating icon shows. setUp clears SdkSession and initialises
 * it again on a fresh activity. tearDown removes any floating icon, so each test starts without
 * saved session state or an icon. Clicks go through a helper that resets ClickUtil and drains the
 * main looper, and server answers are awaited with TestEnv.idleUntil.
 */
package com.mellevia.sdk.moduel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mellevia.sdk.TestEnv;
import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.local.SdkSession2;
import com.mellevia.sdk.local.UserDatabase;
import com.mellevia.sdk.moduel.floatview.FloatMgr;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.sdk.utils.ViewUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.SdkServer;

/**
 * The SDK's own login screens from LoginHelper.doLogin against the server stand-in, each
 * success going through the real-name form to LoginCallBack.success and the floating icon.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    /**
     * The server from TestEnv; tests read from it the SMS codes it sent and the uids it assigned.
     */
    private SdkServer server;
    private Activity activity;
    private Context ctx;
    /**
     * The outcome log that callBack fills, one entry per call: "success <name> <uid>", "failed
     * <message>" or "exit". Tests assert on both its order and its size.
     */
    private final List<String> events = new ArrayList<>();
    private final LoginCallBack callBack = new LoginCallBack() {
        @Override
        public void success(String userName, String userId, String token) {
            events.add("success " + userName + " " + userId);
        }

        @Override
        public void failed(String error) {
            events.add("failed " + error);
        }

        @Override
        public void exit() {
            events.add("exit");
        }
    };

    @Before
    public void setUp() {
        server = TestEnv.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared before init, so neither a user nor a saved list from an earlier test carries
        // over.
        SdkSession.clear();
        SdkSession.init(activity);
        // The session's app context, used for every UserDatabase read and delete.
        ctx = SdkSession.getInstance().getAppContext();
    }

    @After
    public void tearDown() {
        // Destroyed only when showing, since tests that never finish a login have no icon.
        if (FloatMgr.isShowing()) FloatMgr.destroy(false);
    }

    private static String unique(String prefix) {
        // The remainder keeps at most eight digits, so "acc" gives names like "acc12345678".
        // Successive calls differ as the clock moves, so every run registers fresh accounts.
        return prefix + System.nanoTime() % 100_000_000;
    }

    private <T extends View> T view(Dialog dialog, String name) {
        // Fails with the resource name when the view is missing, rather than with a later
        // NullPointerException.
        T v = dialog.findViewById(ViewUtil.getIdRs(activity, name));
        assertNotNull(name, v);
        return v;
    }

    /** Clicks past ClickUtil's 500 ms guard, which counts real time. */
    private static void click(View v) {
        try {
            // Zeroing the static field read by reflection makes the last click look long past, so
            // performClick is not dropped. Idling the looper afterwards runs whatever the click
            // posted, such as showing the next dialog.
            Field f = ClickUtil.class.getDeclaredField("lastClickTime");
            f.setAccessible(true);
            f.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(Dialog dialog, String name, String text) {
        ((EditText) view(dialog, name)).setText(text);
    }

    /** Two accounts registered through LoginRequestApi and loaded as the saved list, as init does. */
    private List<LoginUserInfo> twoSavedAccounts() {
        // Registration answers asynchronously, so each account is awaited before the next one is
        // made. A failed answer throws inside the listener and fails the test.
        for (int i = 0; i < 2; i++) {
            final boolean[] done = {false};
            LoginRequestApi.loginRegister(unique("acc"), "pwd12345", new IRequestListener<String>() {
                @Override
                public void success(String result) {
                    done[0] = true;
                }

                @Override
                public void failed(int code, String error) {
                    throw new AssertionError(error);
                }
            });
            TestEnv.idleUntil(() -> done[0]);
        }
        // The database can still hold accounts from earlier, hence the check is >= 2 rather than
        // == 2. saveUserList hands the list to the session, which the login dialogs read.
        List<LoginUserInfo> users = UserDatabase.getAllUsers(ctx);
        SdkSession.getInstance().saveUserList(users);
        assertTrue(users.size() >= 2);
        return users;
    }

    /** The server asks for real name (fcm=1): nothing is reported until the form is passed. */
    private void expectSuccessAfterRealName(String userName) {
        // The ID-number field is what marks the latest showing dialog as the real-name form rather
        // than a login screen.
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(ViewUtil.getIdRs(activity, "fjd_dialog_certification_idnum")) != null);
        // The login alone reports nothing to the callback, because the form has not yet been
        // passed.
        assertTrue(events.isEmpty());
        Dialog cert = ShadowDialog.getLatestDialog();
        type(cert, "fjd_dialog_certification_realname", "张三");
        type(cert, "fjd_dialog_certification_idnum", "110101199003071234");
        click(view(cert, "fjd_dialog_certification_confirm"));
        // Success comes asynchronously after confirm. The first event must name the user and the
        // uid the server assigned, and the floating icon must then be showing.
        TestEnv.idleUntil(() -> !events.isEmpty());
        assertEquals("success " + userName + " " + server.uidOf(userName), events.get(0));
        assertTrue(FloatMgr.isShowing());
    }

    @Test
    public void phoneLoginSendsCodeAndSignsIn() {
        LoginHelper.doLogin(activity, callBack, true);
        Dialog phone = ShadowDialog.getLatestDialog();
        // "139" plus eight zero-padded clock digits makes an 11-digit number; a remainder of 4207,
        // for example, gives 13900004207. The number is new on every run.
        String mobile = "139" + String.format("%08d", System.nanoTime() % 100_000_000);
        type(phone, "fjd_dialog_login_phone_edit", mobile);
        ((CheckBox) view(phone, "ch_dialog_login_cbx")).setChecked(true);
        click(view(phone, "fjd_dialog_phonelogin_ok"));
        // The code dialog replaces the phone dialog only after the server answers the code
        // request, so the wait is for a different latest dialog.
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() != phone);
        Dialog code = ShadowDialog.getLatestDialog();
        assertFalse(phone.isShowing());

        // Back returns to the hidden phone dialog with the number kept; the code is asked again.
        click(view(code, "ch_dialog_info_goback"));
        assertTrue(phone.isShowing());
        click(view(phone, "fjd_dialog_phonelogin_ok"));
        // The new code dialog must differ from both earlier dialogs, so a fresh one is built for
        // each request.
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() != code && ShadowDialog.getLatestDialog() != phone);
        Dialog code2 = ShadowDialog.getLatestDialog();
        click(view(code2, "ch_dialog_bound_btn_ok"));
        // An empty code is refused on the device, with a toast.
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // The last code the server sent to this number is the one typed in.
        type(code2, "ch_dialog_bound_edit_phone", server.lastSmsCode(mobile));
        click(view(code2, "ch_dialog_bound_btn_ok"));
        expectSuccessAfterRealName(mobile);
        assertFalse(phone.isShowing());
    }

    @Test
    public void accountLoginPicksSavedAccountFromDropDownAndDeletesOne() {
        List<LoginUserInfo> saved = twoSavedAccounts();
        String first = saved.get(0).userName;
        String second = saved.get(1).userName;
        // With false, the phone dialog opens even though saved accounts exist.
        LoginHelper.doLogin(activity, callBack, false);
        Dialog phone = ShadowDialog.getLatestDialog();
        // No saved account is a phone number, so the phone dialog offers no drop-down.
        assertEquals(View.GONE, view(phone, "fjd_dialog_login_phone_pull").getVisibility());
        click(view(phone, "fjd_dialog_phonelogin_swith"));
        Dialog account = ShadowDialog.getLatestDialog();
        EditText user = view(account, "fjd_dialog_login_account_edit");
        EditText pwd = view(account, "fjd_dialog_login_pwd_edit");
        // The account screen comes prefilled with the first saved account and its password.
        assertEquals(first, user.getText().toString());
        assertEquals("pwd12345", pwd.getText().toString());

        click(view(account, "fjd_dialog_login_account_pull"));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ListView list = pop.getContentView().findViewById(ViewUtil.getIdRs(activity, "ch_pop_list"));
        assertTrue(list.getAdapter().getCount() >= 2);
        // Picking row 1 puts the second account into the field and closes the pop-up.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        assertFalse(pop.isShowing());
        assertEquals(second, user.getText().toString());

        // Deleting the entry in the field drops it from the list and the saved accounts.
        click(view(account, "fjd_dialog_login_account_pull"));
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        list = pop.getContentView().findViewById(ViewUtil.getIdRs(activity, "ch_pop_list"));
        // The row is built fresh from the adapter for position 1, so its delete button acts on the
        // second account.
        View row = list.getAdapter().getView(1, null, list);
        click(row.findViewById(ViewUtil.getIdRs(activity, "ch_list_delete")));
        assertFalse(pop.isShowing());
        // The entry leaves device storage, and the field falls back to the remaining first
        // account.
        assertNull(UserDatabase.getUser(ctx, second));
        assertEquals(first, user.getText().toString());

        // The second copy's list deletes the same way and tells its listener.
        final String[] told = {null};
        List<LoginUserInfo> rest = UserDatabase.getAllUsers(ctx);
        // A separate adapter over what is left, where position 0 is now the first account. Its
        // listener receives the deleted name.
        AccountListAdapter twin = new AccountListAdapter(activity, rest, (name, delete) -> told[0] = name);
        click(twin.getView(0, null, list).findViewById(ViewUtil.getIdRs(activity, "ch_list_delete")));
        assertEquals(first, told[0]);
        assertNull(UserDatabase.getUser(ctx, first));

        // The first account was removed only from the device, and the server still knows it.
        // Logging in with the prefilled name therefore still succeeds.
        click(view(account, "fjd_dialog_phonelogin_ok"));
        expectSuccessAfterRealName(first);
        assertFalse(account.isShowing());
    }

    @Test
    public void guestAccountNeedsTheAgreementBox() {
        LoginHelper.doLogin(activity, callBack, true);
        click(view(ShadowDialog.getLatestDialog(), "fjd_dialog_phonelogin_swith"));
        Dialog account = ShadowDialog.getLatestDialog();
        // Without the agreement box, the guest button only toasts.
        click(view(account, "fjd_dialog_accountlogin_auto"));
        assertEquals("请阅读并同意协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) view(account, "ch_dialog_login_cbx")).setChecked(true);
        click(view(account, "fjd_dialog_accountlogin_auto"));
        // The guest login is finished once the session holds a user id. The generated name is then
        // read from the session.
        TestEnv.idleUntil(() -> SdkSession.getInstance().getCurrentUserId() != null);
        String guest = SdkSession.getInstance().getUserName();
        expectSuccessAfterRealName(guest);

        // AutoCreateAccountTask gets a generated account name the same way, off the main thread.
        final String[] created = {null};
        new AutoCreateAccountTask(new IRequestListener<String>() {
            @Override
            public void success(String result) {
                created[0] = result;
            }

            @Override
            public void failed(int code, String error) {
            }
        }).execute();
        // The task answers off the main thread, so its result is polled rather than read right
        // after execute.
        TestEnv.idleUntil(() -> created[0] != null);
        // A uid for the generated name shows that the server created the account.
        assertNotNull(server.uidOf(created[0]));
    }

    @Test
    public void registerChecksItsFieldsThenSignsIn() {
        LoginHelper.doLogin(activity, callBack, true);
        click(view(ShadowDialog.getLatestDialog(), "fjd_dialog_phonelogin_swith"));
        click(view(ShadowDialog.getLatestDialog(), "fjd_dialog_accountlogin_regist"));
        Dialog reg = ShadowDialog.getLatestDialog();
        Button ok = view(reg, "ch_dialog_bound_btn_ok");
        // The checks run in a fixed order (agreement, user name, password), and each click toasts
        // only the first check that fails.
        click(ok);
        assertEquals("请阅读并同意协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) view(reg, "ch_dialog_login_cbx")).setChecked(true);
        click(ok);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        String name = unique("reg");
        type(reg, "fjd_dialog_regist_account", name);
        click(ok);
        assertEquals("密码", ShadowToast.getTextOfLatestToast());
        type(reg, "fjd_dialog_regist_pwd", "secret99");
        click(ok);
        expectSuccessAfterRealName(name);
    }

    @Test
    public void autoLoginWaitsTwoSecondsAndFallsBackToPhoneLogin() {
        List<LoginUserInfo> saved = twoSavedAccounts();
        String first = saved.get(0).userName;
        LoginHelper.doLogin(activity, callBack, true);
        Dialog auto = ShadowDialog.getLatestDialog();
        // With saved accounts and true, doLogin shows the auto-login dialog naming the first
        // account.
        assertEquals(first, ((TextView) view(auto, "ch_dialog_login_user")).getText().toString());
        // Nothing starts before two seconds; then the login starts with its loading dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertSame(auto, ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotSame(auto, ShadowDialog.getLatestDialog());
        expectSuccessAfterRealName(first);
        assertFalse(auto.isShowing());

        // A saved password the server refuses: the message, then the phone login.
        events.clear();
        // The password is changed on the list handed to the session. The asserts below expect the
        // next auto login to be refused.
        saved.get(0).passwd = "wrong";
        LoginHelper.doLogin(activity, callBack, true);
        Dialog auto2 = ShadowDialog.getLatestDialog();
        // Reset so that the wait below sees only the toast from this attempt.
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestEnv.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("进入游戏失败：账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(auto2.isShowing());
        // After the refusal, the auto dialog is gone and the phone dialog is latest.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(ViewUtil.getIdRs(activity, "fjd_dialog_login_phone_edit")));

        // A mistyped name on the account screen is refused too, and the server makes no account for it.
        click(view(ShadowDialog.getLatestDialog(), "fjd_dialog_phonelogin_swith"));
        Dialog account = ShadowDialog.getLatestDialog();
        type(account, "fjd_dialog_login_account_edit", first + "x");
        type(account, "fjd_dialog_login_pwd_edit", "pwd12345");
        ShadowToast.reset();
        click(view(account, "fjd_dialog_phonelogin_ok"));
        TestEnv.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("进入游戏失败：账号或密码错误", ShadowToast.getTextOfLatestToast());
        // The refusal reaches the callback too. remove(0) empties events so that the last section
        // can assert it stays empty.
        assertEquals("failed 账号或密码错误", events.remove(0));
        // No uid exists for the mistyped name, so a failed account login registers nothing.
        assertNull(server.uidOf(first + "x"));

        // Switching before the two seconds are up opens the phone login and cancels the auto one.
        LoginHelper.doLogin(activity, callBack, true);
        Dialog auto3 = ShadowDialog.getLatestDialog();
        click(view(auto3, "ch_dialog_change_user"));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(ViewUtil.getIdRs(activity, "fjd_dialog_login_phone_edit")));
        ShadowToast.reset();
        // Idling three seconds passes the two-second mark. No toast and no event show that the
        // cancelled auto login sent nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(events.isEmpty());
    }

    @Test
    public void secondCopyLoginKeepsTheAutoTokenForTheNextAutoLogin() {
        SdkSession2.initSession(activity);
        Map<String, String> answer = TestEnv.post("auto/login");
        // The server's auto/login answer is fed straight into LoginCallback, as if the request had
        // returned.
        new LoginRequestApi2.LoginCallback(1, "", "", null).success(answer);
        // The answer's auto_token is saved on the device user stored under the answer's username.
        assertEquals(answer.get("auto_token"), UserDatabase.getUser(ctx, answer.get("username")).autoToken);
    }

    @Test
    public void fieldChecksLinksCloseAndBackKey() {
        // Only the user agreement gets a page, so the privacy link has none to open.
        SdkSession.getInstance().setUserDoc(server.baseUrl() + "page/user");
        LoginHelper.doLogin(activity, callBack, true);
        Dialog phone = ShadowDialog.getLatestDialog();
        View ok = view(phone, "fjd_dialog_phonelogin_ok");
        click(ok);
        // Phone checks run in order: agreement, empty number, then format. The 11-digit
        // "12345678901" is still refused by the format check.
        assertEquals("请阅读并同意协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) view(phone, "ch_dialog_login_cbx")).setChecked(true);
        click(ok);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(phone, "fjd_dialog_login_phone_edit", "12345678901");
        click(ok);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        // The agreement link opens the page and hides the dialog; the privacy link has no page.
        click(view(phone, "fjd_dialog_phonelogin_useragreement"));
        assertEquals(ProxyWebActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(phone.isShowing());
        // Shown again by hand, since opening the page hid the dialog and no activity returns to it
        // here.
        phone.show();
        click(view(phone, "fjd_dialog_phonelogin_private"));
        assertEquals("还未配置隐私政策", ShadowToast.getTextOfLatestToast());

        click(view(phone, "fjd_dialog_phonelogin_swith"));
        Dialog account = ShadowDialog.getLatestDialog();
        View login = view(account, "fjd_dialog_phonelogin_ok");
        click(login);
        // Account checks run in order as well: empty name first, then empty password.
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        type(account, "fjd_dialog_login_account_edit", "someone");
        click(login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        // Customer service hides the login; its back shows the same login with the name kept.
        click(view(account, "fjd_dialog_login_kefu"));
        assertFalse(account.isShowing());
        click(view(ShadowDialog.getLatestDialog(), "ch_dialog_info_goback"));
        assertTrue(account.isShowing());
        assertEquals("someone", ((EditText) view(account, "fjd_dialog_login_account_edit")).getText().toString());

        // Closing the phone login reports a cancelled login.
        click(view(account, "fjd_dialog_login_close"));
        // The second close acts on whatever dialog the first close left showing. Only after it is
        // "failed 取消登录" recorded.
        click(view(ShadowDialog.getLatestDialog(), "fjd_dialog_login_close"));
        assertEquals("failed 取消登录", events.get(0));

        // The back key offers the logout dialog; leaving there exits the game.
        LoginHelper.doLogin(activity, callBack, true);
        Dialog again = ShadowDialog.getLatestDialog();
        // The back key is sent as a key release straight to the login dialog.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog logout = ShadowDialog.getLatestDialog();
        click(view(logout, "fjd_dialog_phonelogin_ok"));
        // The cancelled login from earlier stays at index 0, so exit is the second event.
        TestEnv.idleUntil(() -> events.size() == 2);
        assertEquals("exit", events.get(1));
        assertFalse(again.isShowing());
    }
}
