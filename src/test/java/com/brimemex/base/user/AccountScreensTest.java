/*
 * Robolectric tests walk the account screens through StubServer: login by name, phone or mail, SMS
 * registration, password recovery by mail or phone, phone binding and the two third-party
 * sign-ins. Each test starts logged out, and results are checked both in UserManager and on the
 * server's Users records, whose objects the test keeps and reads after the screens act. SMS codes
 * come from `AccountsApi.sms`, and each follow-on screen is built from the intent the previous one
 * started. Network results are awaited with `TestLooper.until`.
 */
package com.brimemex.base.user;

import static com.brimemex.base.TestLooper.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brimemex.base.R;
import com.brimemex.base.user.info.UserInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.AccountsApi;
import stubserver.StubServer;
import stubserver.Users;

/** The account screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * The same UserManager the screens write to; the asserts read login state from it.
     */
    private final UserManager users = UserManager.getInstance(RuntimeEnvironment.getApplication());

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void loggedOut() {
        users.clearLogin();
    }

    @Test
    public void logInWithNamePhoneOrMail() throws Exception {
        LoginActivity empty = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty name is refused on the spot, with no wait.
        empty.findViewById(R.id.button_login_common).performClick();
        assertEquals(empty.getString(R.string.login_name_empty), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog()); // no request started

        // A wrong password keeps the user logged out and the screen open; the refusal comes
        // asynchronously, hence `until`.
        final LoginActivity wrong = login("player", "wrong999");
        until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(users.isLogined());
        assertFalse(wrong.isFinishing());

        // Name, phone and mail all reach the same account; login is cleared each round so
        // `isLogined` reflects only that round.
        for (String name : new String[]{"player", "13800000002", "player@mail.example"}) {
            users.clearLogin();
            final LoginActivity a = login(name, "pass1234");
            until(a::isFinishing);
            assertTrue(users.isLogined());
            assertEquals("player", users.getUser().getUserName());
            assertEquals("13800000002", users.getUser().getPhone());
        }
    }

    @Test
    public void registerWithPhoneAndSmsCode() throws Exception {
        final RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String phone = "13900000011";
        type(a, R.id.edit_register_phone, phone);
        a.findViewById(R.id.button_register_send_idcode).performClick();
        // Waits for the send button to turn disabled after the code request.
        until(() -> !a.findViewById(R.id.button_register_send_idcode).isEnabled());
        type(a, R.id.edit_register_name, "newbie");
        type(a, R.id.edit_register_pass, "pass1234");
        type(a, R.id.edit_register_phone_idcode, "12345");
        a.findViewById(R.id.button_register_common).performClick();
        // A wrong code is refused with `register_idcode_error` right after the click.
        assertEquals(a.getString(R.string.register_idcode_error), ShadowToast.getTextOfLatestToast());

        // `AccountsApi.sms` gives the code the server holds for that phone.
        type(a, R.id.edit_register_phone_idcode, AccountsApi.sms(phone));
        a.findViewById(R.id.button_register_common).performClick();
        until(a::isFinishing);
        // Registration returns RESULT_OK with the new name and leaves the user logged in with that
        // phone.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("newbie", shadowOf(a).getResultIntent().getStringExtra("username"));
        assertEquals(phone, users.getUser().getPhone());
        assertTrue(users.isLogined());
    }

    @Test
    public void retrievePasswordByMailOrByPhone() throws Exception {
        // `u` is the server's record; `u.password` is read at the end to see the reset.
        Users.User u = Users.add("oldpass12");
        u.info.put("username", "finder");
        u.info.put("phone", "13700000021");
        u.info.put("email", "finder@mail.example");

        final RetrievePassPreActivity pre = Robolectric.buildActivity(RetrievePassPreActivity.class).setup().get();
        type(pre, R.id.edit_retrieve_user, "finder");
        pre.findViewById(R.id.button_retrieve_next).performClick();
        // `next()` waits because the next screen starts only after an asynchronous lookup; its
        // intent carries the bound mail.
        Intent typeIntent = next(pre);
        assertEquals("finder@mail.example", typeIntent.getStringExtra("band_mail"));
        RetrievePassTypeActivity type = Robolectric.buildActivity(RetrievePassTypeActivity.class, typeIntent).setup().get();
        // `endsWith` leaves room for text before the bound number.
        assertTrue(text(type, R.id.text_retrieve_bind_phone).endsWith("13700000021"));

        type.findViewById(R.id.button_retrieve_type_mail).performClick();
        final RetrievePassMailActivity mail = Robolectric.buildActivity(RetrievePassMailActivity.class,
                shadowOf(type).getNextStartedActivity()).setup().get();
        mail.findViewById(R.id.button_retrieve_send).performClick();
        until(() -> mail.findViewById(R.id.text_retrieve_mail_sended).getVisibility() == View.VISIBLE);

        // The type screen is still open, so the phone route starts from it too.
        type.findViewById(R.id.button_retrieve_type_phone).performClick();
        final RetrievePassPhoneActivity phone = Robolectric.buildActivity(RetrievePassPhoneActivity.class,
                shadowOf(type).getNextStartedActivity()).setup().get();
        phone.findViewById(R.id.button_retrieve_msg_send).performClick();
        until(() -> !phone.findViewById(R.id.button_retrieve_msg_send).isEnabled());
        type(phone, R.id.edit_retrieve_idcode, AccountsApi.sms("13700000021"));
        phone.findViewById(R.id.button_retrieve_phone_next).performClick();
        RetrieveResetPassActivity reset = Robolectric.buildActivity(RetrieveResetPassActivity.class, next(phone)).setup().get();
        type(reset, R.id.edit_retrieve_reset, "123456");
        reset.findViewById(R.id.button_retrieve_confirm).performClick();
        // This password is refused with the `login_pass_seq_num` text in the tips view, checked
        // with no wait.
        assertEquals(reset.getString(R.string.login_pass_seq_num), text(reset, R.id.text_retrieve_error_tips));

        type(reset, R.id.edit_retrieve_reset, "newpass99");
        reset.findViewById(R.id.button_retrieve_confirm).performClick();
        until(reset::isFinishing);
        // A valid password finishes the reset screen and the first and phone screens, and changes
        // the server's password.
        assertTrue(pre.isFinishing() && phone.isFinishing());
        assertEquals("newpass99", u.password);
    }

    @Test
    public void aRefusedMailLeavesTheSendButton() throws Exception {
        Intent intent = new Intent().putExtra("band_mail", "nobody@mail.example");
        final RetrievePassMailActivity mail = Robolectric.buildActivity(RetrievePassMailActivity.class, intent).setup().get();
        mail.findViewById(R.id.button_retrieve_send).performClick();
        until(() -> "该邮箱未绑定账号".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the send button stays visible.
        assertEquals(View.VISIBLE, mail.findViewById(R.id.button_retrieve_send).getVisibility());
    }

    @Test
    public void resetWithoutSmsCheckIsRefused() throws Exception {
        // Opens the reset screen with only a bound phone, skipping the SMS check; the server
        // refuses and the screen stays open.
        Intent intent = new Intent().putExtra(RetrievePassPreActivity.EXTRA_BAND_PHONE, "13800000001");
        final RetrieveResetPassActivity reset = Robolectric.buildActivity(RetrieveResetPassActivity.class, intent).setup().get();
        type(reset, R.id.edit_retrieve_reset, "newpass99");
        reset.findViewById(R.id.button_retrieve_confirm).performClick();
        until(() -> "请先验证手机".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reset.isFinishing());
    }

    @Test
    public void bindPhoneGivesThePhoneBack() throws Exception {
        Users.User u = Users.add("pass1234");
        u.info.put("username", "binder");
        UserInfo me = new UserInfo();
        me.setUserId(u.uid);
        me.setToken(u.token);
        // Logs in as a server user without a phone by storing its id and token straight in
        // UserManager.
        users.setUser(me);

        final BindPhoneActivity a = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        type(a, R.id.edit_register_phone, "13600000031");
        a.findViewById(R.id.button_register_send_idcode).performClick();
        until(() -> !a.findViewById(R.id.button_register_send_idcode).isEnabled());
        type(a, R.id.edit_register_phone_idcode, AccountsApi.sms("13600000031"));
        a.findViewById(R.id.button_register_common).performClick();
        until(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The bound phone comes back as `userphone` and is stored on the server record and in the
        // local user.
        assertEquals("13600000031", shadowOf(a).getResultIntent().getStringExtra("userphone"));
        assertEquals("13600000031", u.info.get("phone"));
        assertEquals("13600000031", users.getUser().getPhone());
    }

    @Test
    public void sinaSignInRegistersThenLogsIn() throws Exception {
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        first.findViewById(R.id.button_login_sina).performClick();
        // With no account linked, the first sign-in goes to CompleteRegisterActivity with a
        // suggested name.
        Intent complete = next(first);
        assertEquals(CompleteRegisterActivity.class.getName(), complete.getComponent().getClassName());
        final CompleteRegisterActivity reg = Robolectric.buildActivity(CompleteRegisterActivity.class, complete).setup().get();
        assertEquals("sinaweibo_user", text(reg, R.id.edit_bind_name));
        type(reg, R.id.edit_bind_pass, "pass1234");
        reg.findViewById(R.id.button_bind_common).performClick();
        until(reg::isFinishing);
        // Kept to check that the second sign-in reaches the same account.
        String uid = users.getUser().getUserId();
        assertEquals("sinaweibo_user", users.getUser().getUserName());

        users.clearLogin();
        final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Once registered, the same sign-in logs in directly.
        again.findViewById(R.id.button_login_sina).performClick();
        until(again::isFinishing);
        assertEquals(uid, users.getUser().getUserId());
    }

    @Test
    public void qqCallbackBindsAnExistingAccountThenLogsIn() throws Exception {
        // The callback for a new openid finishes its screen and opens CompleteRegisterActivity.
        QQLoginWebViewActivity qq = qqCallback("777");
        Intent complete = shadowOf(qq).getNextStartedActivity();
        assertTrue(qq.isFinishing());
        CompleteRegisterActivity reg = Robolectric.buildActivity(CompleteRegisterActivity.class, complete).setup().get();
        // Choosing an existing account leads to CompleteBindActivity; binding player finishes it
        // and the register screen.
        reg.findViewById(R.id.button_bind_existed).performClick();
        final CompleteBindActivity bind = Robolectric.buildActivity(CompleteBindActivity.class,
                shadowOf(reg).getNextStartedActivity()).setup().get();
        type(bind, R.id.edit_bind_name, "player");
        type(bind, R.id.edit_bind_pass, "pass1234");
        bind.findViewById(R.id.button_bind_existed).performClick();
        until(bind::isFinishing);
        assertTrue(reg.isFinishing());
        assertEquals("player", users.getUser().getUserName());

        users.clearLogin();
        // The same openid now logs straight into player, whose phone comes along.
        final QQLoginWebViewActivity bound = qqCallback("777");
        until(bound::isFinishing);
        assertEquals(Users.find("username", "player").uid, users.getUser().getUserId());
        assertEquals("13800000002", users.getUser().getPhone());
    }

    /** Submits the portal's form and hands its callback to the screen's WebViewClient. */
    private static QQLoginWebViewActivity qqCallback(String qq) throws Exception {
        // The portal's submit page holds the callback address after `url=` inside a quoted
        // attribute; the group stops at the closing quote.
        Matcher m = Pattern.compile("url=([^\"]+)\"").matcher(
                get("https://i.portal.example/third_conn/qq_submit?openid=" + qq + "&nickname=qqfan"));
        assertTrue(m.find());
        QQLoginWebViewActivity a = Robolectric.buildActivity(QQLoginWebViewActivity.class).setup().get();
        WebView web = (WebView) a.findViewById(R.id.webview_common);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://i.portal.example/"));
        // HTML `&amp;` entities become & before the address goes to the screen's WebViewClient,
        // which must claim it by returning true.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1).replace("&amp;", "&")));
        return a;
    }

    private static String get(String url) throws Exception {
        // Reads the whole body as UTF-8; the finally closes the stream even if the read throws.
        InputStream in = new URL(url).openStream();
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /**
     * Returns right after the tap; callers wait for the outcome.
     */
    private static LoginActivity login(String name, String pass) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.edit_login_name, name);
        type(a, R.id.edit_login_pass, pass);
        a.findViewById(R.id.button_login_common).performClick();
        return a;
    }

    private static Intent next(final Activity a) throws Exception {
        // A one-slot array lets the lambda store the intent; `getNextStartedActivity` removes what
        // it returns, so the one found must be kept to be returned.
        final Intent[] started = new Intent[1];
        until(() -> started[0] != null || (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

}
