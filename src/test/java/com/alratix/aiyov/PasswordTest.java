/*
 * Drives the password screens end to end under Robolectric against the test server from
 * AppTestBase. It covers recovering a forgotten password by SMS code, the settings path that
 * checks a code and then sets a new password, and the path that needs the old password. Each test
 * first registers or signs in the same number, then types into fields and clicks controls. An
 * activity started for result is only recorded by Robolectric, so the test launches it itself from
 * the recorded intent. Results go back through receiveResult so each parent's reaction to
 * RESULT_OK can be checked, and canLogIn asks the server directly which password is now accepted.
 */
package com.alratix.aiyov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alratix.aiyov.db.DBHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Recovering a password, changing it by code from settings, and changing it with the old one. */
public class PasswordTest extends AppTestBase {

    private static final String MOBILE = "13800000001";

    /**
     * Logs in against the server rather than through the UI, so a test can tell which password the
     * server accepts. A response containing the quoted code 0000 counts as success.
     */
    private boolean canLogIn(String password) throws Exception {
        return post("/user/login", "", "account", MOBILE, "password", password).contains("\"0000\"");
    }

    /** Types the new password twice and submits it. */
    private void setNewPassword(SetNewPasswordActivity activity, String password) {
        type(activity, R.id.et_password, password);
        type(activity, R.id.et_confirm_password, password);
        click(activity, R.id.btn_set_password);
    }

    @Test
    public void recoversAForgottenPassword() throws Exception {
        // The account has to exist on the server before recovery can send a code to its number.
        register(MOBILE, "secret1", "小明");
        FindPasswordActivity find = launch(FindPasswordActivity.class, null);
        type(find, R.id.et_mobile, MOBILE);
        // Asking for a code makes the server keep one, which lastCaptcha reads back so the test
        // can type the real code without any SMS.
        click(find, R.id.tv_captcha);
        waitForToast(R.string.get_captcha_successful);
        type(find, R.id.et_captcha, server.lastCaptcha(MOBILE));
        click(find, R.id.btn_find_password_next);
        // The next screen is only recorded as started for result. The test takes its intent and
        // checks that the number travels as the mobile extra.
        IntentForResult next = waitForStartedForResult(find, SetNewPasswordActivity.class);
        assertEquals(MOBILE, next.intent.getStringExtra("mobile"));

        SetNewPasswordActivity set = launch(SetNewPasswordActivity.class, next.intent);
        setNewPassword(set, "newpass1");
        waitForToast(R.string.tip_reset_password_successful);
        // Setting the password ends this screen with RESULT_OK, which is the result the recovery
        // screen receives below.
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertTrue(set.isFinishing());
        // Both logins are checked so the old password is shown to be replaced, not merely joined
        // by a second one.
        assertTrue(canLogIn("newpass1"));
        assertFalse(canLogIn("secret1"));

        // Feeding that RESULT_OK back to the recovery screen must make it finish with RESULT_OK
        // too, so the whole flow unwinds to its caller.
        shadowOf(find).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertTrue(find.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(find).getResultCode());
    }

    @Test
    public void recoveryInputChecksAndWrongCode() throws Exception {
        register(MOBILE, "secret1", "小明");
        FindPasswordActivity find = launch(FindPasswordActivity.class, null);
        // These checks happen before any request. An empty number shows the mobile hint, a
        // malformed number shows the check-mobile tip, and the code button stays enabled for
        // another try.
        click(find, R.id.tv_captcha);
        assertEquals(app.getString(R.string.hint_mobile), ShadowToast.getTextOfLatestToast());
        type(find, R.id.et_mobile, "23800000001");
        click(find, R.id.tv_captcha);
        assertEquals(app.getString(R.string.tip_check_mobile), ShadowToast.getTextOfLatestToast());
        assertTrue(find.findViewById(R.id.tv_captcha).isEnabled());
        type(find, R.id.et_mobile, MOBILE);
        click(find, R.id.tv_captcha);
        waitForToast(R.string.get_captcha_successful);
        // A three-character code keeps the next button gone, so it cannot be submitted.
        type(find, R.id.et_captcha, "123");
        assertEquals(View.GONE, find.findViewById(R.id.btn_find_password_next).getVisibility());
        // Picks whichever of 0000 and 1111 differs from the real code, so the code is wrong
        // whatever the server issued. The server's message must then show and no next screen must
        // start.
        type(find, R.id.et_captcha, server.lastCaptcha(MOBILE).equals("0000") ? "1111" : "0000");
        click(find, R.id.btn_find_password_next);
        waitForToast("验证码错误");
        assertNull(shadowOf(find).getNextStartedActivityForResult());

        // SetNewPasswordActivity is launched directly with only the mobile extra to test its own
        // checks. A confirmation that differs in length keeps the submit button gone.
        Intent intent = new Intent().putExtra("mobile", MOBILE);
        SetNewPasswordActivity set = launch(SetNewPasswordActivity.class, intent);
        type(set, R.id.et_password, "secret2");
        type(set, R.id.et_confirm_password, "secre");
        assertEquals(View.GONE, set.findViewById(R.id.btn_set_password).getVisibility());
        type(set, R.id.et_confirm_password, "secret2");
        // edits to either field re-evaluate the button
        type(set, R.id.et_password, "");
        assertEquals(View.GONE, set.findViewById(R.id.btn_set_password).getVisibility());
        type(set, R.id.et_password, "secre");
        assertEquals(View.GONE, set.findViewById(R.id.btn_set_password).getVisibility());
        type(set, R.id.et_password, "secret3");
        // A mismatch of equal length still reaches the click, which is refused with the
        // compare-password tip. The screen stays open and the old password still works.
        click(set, R.id.btn_set_password);
        assertEquals(app.getString(R.string.tip_compare_password), ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());
        assertTrue(canLogIn("secret1"));
    }

    @Test
    public void changesThePasswordByCodeFromSettings() throws Exception {
        // Starts as a signed-in user. The first entry of the settings list opens the code-based
        // change screen.
        signIn(MOBILE, "小明");
        SetActivity settings = launch(SetActivity.class, null);
        clickText(settings, app.getResources().getStringArray(R.array.set)[0]);
        IntentForResult toChange = waitForStartedForResult(settings, ChangePasswordActivity.class);
        ChangePasswordActivity change = launch(ChangePasswordActivity.class, toChange.intent);
        // The bound number is shown masked, keeping its first three and last four digits:
        // 13800000001 becomes 138****0001.
        assertEquals("138****0001", text(change, R.id.tv_bind_phone_num));
        // No number is typed here. The code is requested for the bound number, which is why
        // lastCaptcha(MOBILE) finds it.
        click(change, R.id.tv_captcha);
        waitForToast(R.string.get_captcha_successful);
        type(change, R.id.et_captcha, server.lastCaptcha(MOBILE));
        click(change, R.id.btn_change_password_next);
        IntentForResult toSet = waitForStartedForResult(change, SetNewPasswordActivity.class);
        assertEquals(MOBILE, toSet.intent.getStringExtra("mobile"));
        // Unlike recovery, this intent carries isChangePassword. After success the test expects
        // the session gone: the Token preference empty, no stored user, and the splash screen
        // started.
        assertTrue(toSet.intent.getBooleanExtra("isChangePassword", false));

        SetNewPasswordActivity set = launch(SetNewPasswordActivity.class, toSet.intent);
        setNewPassword(set, "newpass1");
        waitForToast(R.string.tip_reset_password_successful);
        assertEquals("", prefs("Token"));
        assertNull(DBHelper.getInstance(app).getStoredUser());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        Intent splashIntent = waitForStarted(SplashActivity.class);
        // Each parent in the chain, the change screen and then settings, is fed RESULT_OK in turn
        // and must pass it on, and settings then finishes.
        shadowOf(change).receiveResult(toSet.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        shadowOf(settings).receiveResult(toChange.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());

        // the user lands on a login screen that works, with the new password
        SplashActivity splash = launch(SplashActivity.class, splashIntent);
        // The first entry of the splash screen's login popup leads to LoginActivity, where the new
        // password must log in.
        clickText(splash, app.getResources().getStringArray(R.array.login_pop)[0]);
        LoginActivity login = launch(LoginActivity.class, waitForStartedForResult(splash, LoginActivity.class).intent);
        type(login, R.id.et_mobile, MOBILE);
        type(login, R.id.et_password, "newpass1");
        click(login, R.id.btn_login);
        waitForToast(R.string.tip_login_successful);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void changesThePasswordWithTheOldOne() throws Exception {
        signIn(MOBILE, "小明");
        ModifyPasswordActivity modify = launch(ModifyPasswordActivity.class, null);
        // The signed-in account is taken to use secret1 as its old password.
        type(modify, R.id.et_old_password, "secret1");
        type(modify, R.id.et_new_password, "newpass1");
        type(modify, R.id.et_repassword, "newpass1");
        click(modify, R.id.btn_modify_password);
        // Success finishes the screen, and the server then accepts the new password.
        waitForToast(R.string.tip_modify_password_ok);
        assertTrue(modify.isFinishing());
        assertTrue(canLogIn("newpass1"));
    }

    @Test
    public void oldPasswordChecksAndRefusal() throws Exception {
        signIn(MOBILE, "小明");
        ModifyPasswordActivity modify = launch(ModifyPasswordActivity.class, null);
        // Each click with a field still empty shows that field's hint, in the order old, new,
        // repeat. A repeat that differs shows the compare tip, and none of these reach the server.
        click(modify, R.id.btn_modify_password);
        assertEquals(app.getString(R.string.hint_old_password), ShadowToast.getTextOfLatestToast());
        type(modify, R.id.et_old_password, "wrong12");
        click(modify, R.id.btn_modify_password);
        assertEquals(app.getString(R.string.hint_new_password), ShadowToast.getTextOfLatestToast());
        type(modify, R.id.et_new_password, "newpass1");
        click(modify, R.id.btn_modify_password);
        assertEquals(app.getString(R.string.hint_repassword), ShadowToast.getTextOfLatestToast());
        type(modify, R.id.et_repassword, "newpass2");
        click(modify, R.id.btn_modify_password);
        assertEquals(app.getString(R.string.tip_compare_password), ShadowToast.getTextOfLatestToast());
        type(modify, R.id.et_repassword, "newpass1");
        click(modify, R.id.btn_modify_password);
        // Only a complete, matching form is sent. The wrong old password then brings the server's
        // message back, the screen stays open and the old password still logs in.
        waitForToast("原密码错误");
        assertFalse(modify.isFinishing());
        assertTrue(canLogIn("secret1"));
    }
}
