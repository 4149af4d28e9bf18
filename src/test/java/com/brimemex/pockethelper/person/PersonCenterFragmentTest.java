/*
 * Tests the Mine tab fragment inside a bare support FragmentActivity, against the StubServer
 * started once for the class. Each test builds a fresh host and fragment through show(), then taps
 * views and reads which screen the host started through open(). getNextStartedActivity consumes
 * the intent it returns, so consecutive open calls check consecutive launches. Login state lives
 * in UserManager and the ball switch lives in SharedPreferencesUtil, so each test sets what it
 * relies on before it calls show().
 */
package com.brimemex.pockethelper.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.base.storage.SharedPreferencesUtil;
import com.brimemex.base.user.LoginActivity;
import com.brimemex.base.user.RegisterActivity;
import com.brimemex.base.user.UserManager;
import com.brimemex.pockethelper.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import stubserver.Users;

/** The Mine tab, hosted as the main screen hosts it: a fragment of a support FragmentActivity. */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced on every show() call, so open() reads launches from the most recent host only.
     */
    private FragmentActivity host;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private View show() {
        host = Robolectric.setupActivity(FragmentActivity.class);
        PersonCenterFragment mine = new PersonCenterFragment();
        // Executing the pending transactions makes the fragment's view exist now rather than after
        // a later looper pass.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        // Idling runs whatever the fragment posted while it started, before its view is returned
        // for checks.
        shadowOf(Looper.getMainLooper()).idle();
        return mine.getView();
    }

    /** Taps the view and returns the class name of the screen it opens. */
    private String open(View root, int id) {
        root.findViewById(id).performClick();
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loggedOutItOffersLoginAndRegisterAndAsksForLogin() {
        // Clears any stored login first, so the fragment renders its logged-out layout.
        UserManager.getInstance(app).clearLogin();
        View root = show();

        assertEquals(View.VISIBLE, root.findViewById(R.id.person_center_login_layout).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.person_center_logined_layout).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.person_logout).getVisibility());
        assertEquals(LoginActivity.class.getName(), open(root, R.id.person_login));
        assertEquals(RegisterActivity.class.getName(), open(root, R.id.person_register));
        // While logged out, the message row and the favorite row both lead to login rather than to
        // their own screens.
        assertEquals(LoginActivity.class.getName(), open(root, R.id.person_layout_msg));
        assertEquals(LoginActivity.class.getName(), open(root, R.id.person_layout_favorite));
    }

    @Test
    public void loggedInItShowsTheUserOpensItsScreensAndLogsOutAfterAsking() {
        // Logs in only locally through PersonTesting, so the name and icon shown come from the
        // stored UserInfo.
        Users.User u = PersonTesting.login("悟空");
        View root = show();

        assertEquals("悟空", ((TextView) root.findViewById(R.id.person_username)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.person_center_login_layout).getVisibility());
        assertTrue(((ImageView) root.findViewById(R.id.person_avatar)).getDrawable() != null);
        assertEquals(MyMsgActivity.class.getName(), open(root, R.id.person_layout_msg));
        assertEquals(MyCollectArticleActivity.class.getName(), open(root, R.id.person_layout_favorite));
        assertEquals(SettingActivity.class.getName(), open(root, R.id.person_layout_pocket_setting));
        root.findViewById(R.id.person_avatar_info).performClick();
        Intent setting = shadowOf(host).getNextStartedActivity();
        assertEquals(PersonSettingActivity.class.getName(), setting.getComponent().getClassName());
        // The person settings screen receives the user id under the extra key userid.
        assertEquals(u.uid, setting.getStringExtra("userid"));

        root.findViewById(R.id.person_logout).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The first dialog is dismissed with its edit_login_clear button, and that must leave the
        // user logged in.
        ask.findViewById(R.id.edit_login_clear).performClick();
        assertFalse(ask.isShowing());
        assertTrue(UserManager.getInstance(app).isLogined());
        root.findViewById(R.id.person_logout).performClick();
        // Confirming with logout_certain_btn clears the login, and the same fragment view switches
        // back to the login layout.
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_certain_btn).performClick();
        assertFalse(UserManager.getInstance(app).isLogined());
        assertEquals(View.VISIBLE, root.findViewById(R.id.person_center_login_layout).getVisibility());
    }

    @Test
    public void theFloatingBallSwitchFlipsAndIsKept() {
        View root = show();
        ImageView ball = (ImageView) root.findViewById(R.id.ball_switch);
        // getCreatedFromResId tells which drawable resource the ball image came from; the switch
        // starts out open.
        assertEquals(R.drawable.switch_open, shadowOf(ball.getDrawable()).getCreatedFromResId());

        ball.performClick();

        assertEquals(R.drawable.switch_close, shadowOf(ball.getDrawable()).getCreatedFromResId());
        assertFalse(SharedPreferencesUtil.getInstance(app).getBallSwitch());
        // A new host and fragment read the stored false and show the closed image, which shows the
        // choice outlives the view.
        ball = (ImageView) show().findViewById(R.id.ball_switch);
        assertEquals(R.drawable.switch_close, shadowOf(ball.getDrawable()).getCreatedFromResId());
    }
}
