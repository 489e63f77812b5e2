/*
 * Checks entering the game, the heartbeat alarm and role-level reports. FjdSdk.enterGame and
 * GameHelper.enterGame send the role to SdkServer and arm a heartbeat through AlarmManager; on
 * failure they show a CWAlertDialog whose retry and cancel buttons the tests press. Calls records
 * the callbacks so tests can idle until a given count, an error or an exit. tearDown restores the
 * server's minor play limit and unregisters GameHeart, so neither leaks into the next test.
 */
package com.mellevia.sdk.moduel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.mellevia.sdk.TestEnv;
import com.mellevia.sdk.api.EnterGameCallBack;
import com.mellevia.sdk.api.FjdSdk;
import com.mellevia.sdk.api.UpdateRoleCallBack;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.utils.ViewUtil;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import standin.server.SdkServer;

/**
 * Enter game, the heartbeat alarm and the role report, through FjdSdk and GameHelper against the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private SdkServer server;
    private Activity activity;

    /** Counts the game's callbacks. */
    private static class Calls implements EnterGameCallBack, UpdateRoleCallBack {
        int successes;
        boolean exited;
        String error;

        @Override
        public void success() {
            successes++;
        }

        @Override
        public void exit() {
            exited = true;
        }

        @Override
        public void failed(String error) {
            this.error = error;
        }
    }

    @Before
    public void setUp() {
        server = TestEnv.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears the session so a login from another test does not carry over.
        SdkSession.clear();
    }

    @After
    public void tearDown() {
        server.setMinorPlayLimit(3600);
        GameHeart.unregister(activity);
    }

    private String login() {
        // The second element of TestEnv.login's result is used as the uid.
        return TestEnv.login(activity)[1];
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(ViewUtil.getIdRs(activity, id))).getText().toString();
    }

    private static RoleInfo role(String roleId, String level) {
        RoleInfo role = new RoleInfo();
        // Server and role name are fixed; only the id and level vary, which lets a test send a
        // null role id.
        role.serverID = "s1";
        role.serverName = "一区";
        role.roleId = roleId;
        role.roleName = "勇者";
        role.roleLevel = level;
        return role;
    }

    @Test
    public void enterGameWithTwoRolesReportsEachAndArmsTheHeartbeat() {
        String uid = login();
        Calls calls = new Calls();
        FjdSdk.enterGame(activity, "s1", "一区", "r1", "战士", 10, calls);
        TestEnv.idleUntil(() -> calls.successes == 1);
        assertEquals("r1", server.lastRole(uid).get("role_id"));
        assertEquals("10", server.lastRole(uid).get("level"));
        // A successful enter must leave a scheduled heartbeat alarm.
        assertNotNull(alarms().getNextScheduledAlarm());

        FjdSdk.enterGame(activity, "s2", "二区", "r2", "法师", 3, calls);
        TestEnv.idleUntil(() -> calls.successes == 2);
        Map<String, String> role = server.lastRole(uid);
        assertEquals("r2", role.get("role_id"));
        assertEquals("二区", role.get("server_name"));
        assertEquals("3", role.get("level"));
        // A second enter reports the new role but still leaves exactly one alarm.
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void heartbeatOfAMinorOutOfPlayTimeShowsTheServersMessageAndRearms() {
        login();
        Calls calls = new Calls();
        FjdSdk.enterGame(activity, "s1", "一区", "r1", "战士", 10, calls);
        TestEnv.idleUntil(() -> calls.successes == 1);

        // A limit of zero makes the next heartbeat find the player out of time.
        server.setMinorPlayLimit(0);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // Taken just before firing, to measure when the heartbeat is re-armed.
        long fired = System.currentTimeMillis();
        try {
            // Sends the scheduled PendingIntent by hand, as the system would when the alarm is
            // due.
            alarm.operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("您是未成年用户，今日游戏时间已用完，请注意休息", text(ShadowDialog.getLatestDialog(), "exit_msg"));

        long next = alarms().getNextScheduledAlarm().triggerAtTime - fired;
        // The next heartbeat must fall five to six minutes after firing, i.e. 300000 to 359999 ms.
        assertTrue("next heartbeat in " + next + " ms", next >= 5 * 60 * 1000L && next < 6 * 60 * 1000L);
    }

    @Test
    public void failedEnterWithAlertOffersRetryAndCancel() {
        // Nobody is logged in, so the server refuses the enter.
        SdkSession.init(activity);
        SdkSession.getInstance().setGameInfo(role("r1", "1"));
        Calls calls = new Calls();
        GameHelper.enterGame(activity, calls, true);
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof com.mellevia.sdk.widget.CWAlertDialog);
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals("获取数据失败:请先登录", text(retry, "fjd_alert_content"));

        // Logging in before pressing retry lets the same request succeed and reach the same Calls.
        String uid = login();
        SdkSession.getInstance().setGameInfo(role("r1", "1"));
        retry.findViewById(ViewUtil.getIdRs(activity, "fjd_alert_ok")).performClick();
        // Retry closes the alert before sending again.
        assertFalse(retry.isShowing());
        TestEnv.idleUntil(() -> calls.successes == 1);
        assertEquals("r1", server.lastRole(uid).get("role_id"));

        // A null role id gives a new failure. Waiting for an alert other than retry keeps the old
        // one from matching.
        SdkSession.getInstance().setGameInfo(role(null, "1"));
        GameHelper.enterGame(activity, calls, true);
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof com.mellevia.sdk.widget.CWAlertDialog
                && ShadowDialog.getLatestDialog() != retry);
        Dialog cancel = ShadowDialog.getLatestDialog();
        assertEquals("获取数据失败:缺少参数: role_id", text(cancel, "fjd_alert_content"));
        cancel.findViewById(ViewUtil.getIdRs(activity, "fjd_alert_cancel")).performClick();
        // Cancel must report exit to the game, close the alert and clear the session's user id.
        TestEnv.idleUntil(() -> calls.exited);
        assertFalse(cancel.isShowing());
        assertNull(SdkSession.getInstance().getCurrentUserId());
    }

    @Test
    public void failedEnterFromTheGameOffersRetryToo() {
        // FjdSdk.enterGame shows no loading dialog; its failure still reaches the retry dialog.
        SdkSession.init(activity);
        FjdSdk.enterGame(activity, "s1", "一区", "r1", "战士", 10, new Calls());
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof com.mellevia.sdk.widget.CWAlertDialog);
        assertEquals("获取数据失败:请先登录", text(ShadowDialog.getLatestDialog(), "fjd_alert_content"));
    }

    @Test
    public void updateLevelReportsTheRoleOrTheServersRefusal() {
        String uid = login();
        Calls calls = new Calls();
        FjdSdk.updateLevel(role("r7", "31"), calls);
        TestEnv.idleUntil(() -> calls.successes == 1);
        assertEquals("31", server.lastRole(uid).get("level"));
        assertEquals("r7", server.lastRole(uid).get("role_id"));

        // The server's refusal reaches failed with its message, and the stored level stays 31.
        FjdSdk.updateLevel(role(null, "32"), calls);
        TestEnv.idleUntil(() -> calls.error != null);
        assertEquals("缺少参数: role_id", calls.error);
        assertEquals("31", server.lastRole(uid).get("level"));
    }
}
