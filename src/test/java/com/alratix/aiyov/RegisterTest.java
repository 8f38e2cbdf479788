/*
 * Covers signing up from start to finish: the agreement screen, the code request and its automatic
 * check, password entry, and the nickname step that completes registration. It also checks input
 * rules and server refusals along the way, behaviour while the server is down, and reaching
 * registration from login. Screens started for result are launched from their recorded intents,
 * and results are passed back with receiveResult so each parent's finish with RESULT_OK can be
 * checked. After success the test reads the saved Token preference, finds the local user with it,
 * and asks the server to auto-login with it.
 */
package com.alratix.aiyov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alratix.aiyov.db.DBHelper;
import com.alratix.aiyov.db.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Registering: RegisterActivity (code, password, agreement) then SetNicknameActivity; refusals and offline. */
public class RegisterTest extends AppTestBase {

    private static final String MOBILE = "13800000002";

    @Test
    public void registersWithTheAgreementCodePasswordAndNickname() throws Exception {
        RegisterActivity register = launch(RegisterActivity.class, null);
        click(register, R.id.tv_agreement);
        // The agreement opens as a plain started activity and its text loads after launch, so the
        // test waits for its heading.
        final ProtocolActivity protocol = launch(ProtocolActivity.class, waitForStarted(ProtocolActivity.class));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(protocol, R.id.tv_protocol).startsWith("用户注册协议");
            }
        });

        type(register, R.id.et_mobile, MOBILE);
        click(register, R.id.tv_captcha);
        waitForToast(R.string.get_captcha_successful);
        // Typing the code is enough to trigger the check, with no button clicked. Success shows
        // the password panel and locks the number field.
        type(register, R.id.et_captcha, server.lastCaptcha(MOBILE));
        waitForToast(R.string.check_captcha_code_successful);
        assertEquals(View.VISIBLE, register.findViewById(R.id.layout_password).getVisibility());
        assertFalse(register.findViewById(R.id.et_mobile).isEnabled());
        type(register, R.id.et_password, "secret1");
        click(register, R.id.btn_register);

        // The password is not sent yet: number, password and code go to the nickname screen, which
        // performs the registration.
        IntentForResult next = waitForStartedForResult(register, SetNicknameActivity.class);
        assertEquals(MOBILE, next.intent.getStringExtra("mobile"));
        assertEquals("secret1", next.intent.getStringExtra("password"));
        assertEquals(server.lastCaptcha(MOBILE), next.intent.getStringExtra("verifyCode"));
        SetNicknameActivity nickname = launch(SetNicknameActivity.class, next.intent);
        type(nickname, R.id.et_set_nickname, "小红");
        click(nickname, R.id.tv_set_nickname);
        waitForToast(R.string.register_successful);
        assertEquals(Activity.RESULT_OK, shadowOf(nickname).getResultCode());
        // The new session is saved under the Token preference. That token keys the local user
        // record and is accepted by the server's auto-login.
        String token = prefs("Token");
        User user = DBHelper.getInstance(app).getUser(token);
        assertEquals("小红", user.getNickname());
        assertEquals(MOBILE, user.getMobile());
        assertTrue(post("/user/autoLogin", token).contains("小红"));

        shadowOf(register).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertTrue(register.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
    }

    @Test
    public void inputChecksAndServerRefusals() throws Exception {
        // The number is registered first so that asking for a code with it gets the server's
        // taken-number refusal.
        register(MOBILE, "secret1", "小明");
        RegisterActivity register = launch(RegisterActivity.class, null);
        TextView captcha = (TextView) register.findViewById(R.id.tv_captcha);
        click(register, R.id.tv_captcha);
        assertEquals(app.getString(R.string.hint_mobile), ShadowToast.getTextOfLatestToast());
        // A ten-digit number fails the local check, with no request made and the button left
        // enabled.
        type(register, R.id.et_mobile, "1380000000");
        click(register, R.id.tv_captcha);
        assertEquals(app.getString(R.string.tip_check_mobile), ShadowToast.getTextOfLatestToast());
        assertTrue(captcha.isEnabled());

        // a taken number: the server's message, and the code can be asked for again
        type(register, R.id.et_mobile, MOBILE);
        click(register, R.id.tv_captcha);
        waitForToast("该手机号已注册");
        assertTrue(captcha.isEnabled());
        // The label is back to its idle text, so no countdown keeps running after a refusal.
        assertEquals(app.getString(R.string.get_captcha), captcha.getText().toString());

        // a wrong code: the server's message, the field opens again, the password panel stays hidden
        type(register, R.id.et_mobile, "13800000003");
        click(register, R.id.tv_captcha);
        waitForToast(R.string.get_captcha_successful);
        // A code that is surely wrong, whichever one the server issued.
        String wrong = server.lastCaptcha("13800000003").equals("0000") ? "1111" : "0000";
        type(register, R.id.et_captcha, wrong);
        waitForToast("验证码错误");
        assertTrue(register.findViewById(R.id.et_captcha).isEnabled());
        assertEquals(View.GONE, register.findViewById(R.id.layout_password).getVisibility());

        // the nickname must have 2 to 10 characters
        Intent intent = new Intent().putExtra("mobile", "13800000003").putExtra("password", "secret1")
                .putExtra("verifyCode", server.lastCaptcha("13800000003"));
        // Launched with the extras the register screen would pass. The confirm control is disabled
        // while the nickname is empty.
        SetNicknameActivity nickname = launch(SetNicknameActivity.class, intent);
        View sure = nickname.findViewById(R.id.tv_set_nickname);
        assertFalse(sure.isEnabled());
        type(nickname, R.id.et_set_nickname, "小");
        assertFalse(sure.isEnabled());
        type(nickname, R.id.et_set_nickname, "小红");
        assertTrue(sure.isEnabled());
        // Eleven characters, one past the limit, disable the control again.
        type(nickname, R.id.et_set_nickname, "一二三四五六七八九十一");
        assertFalse(sure.isEnabled());
    }

    @Test
    public void offlineCodeRequestAndCheckLetTheUserTryAgain() throws Exception {
        RegisterActivity register = launch(RegisterActivity.class, null);
        final TextView captcha = (TextView) register.findViewById(R.id.tv_captcha);
        type(register, R.id.et_mobile, MOBILE);
        // With the server stopped the code request fails. The button comes back enabled and some
        // toast other than success appears.
        server.stop();
        click(register, R.id.tv_captcha);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return captcha.isEnabled();
            }
        });
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNotEquals(app.getString(R.string.get_captcha_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.get_captcha), captcha.getText().toString());
        // the stopped countdown stays stopped
        advance(3000);
        assertEquals(app.getString(R.string.get_captcha), captcha.getText().toString());

        final View code = register.findViewById(R.id.et_captcha);
        // A four-character code triggers the check, which also fails and must give the field back.
        type(register, R.id.et_captcha, "1234");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return code.isEnabled();
            }
        });

        // FindPassword's check hides its loading dialog again
        FindPasswordActivity find = launch(FindPasswordActivity.class, null);
        type(find, R.id.et_mobile, MOBILE);
        type(find, R.id.et_captcha, "1234");
        // Toasts are cleared so the wait ends only on the failure toast from this check.
        ShadowToast.reset();
        click(find, R.id.btn_find_password_next);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void registeringFromLoginFinishesLoginWithOk() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        // The login screen's register link starts RegisterActivity for result. A RESULT_OK from it
        // finishes login with RESULT_OK too.
        click(login, R.id.tv_rigister_in_login);
        IntentForResult register = waitForStartedForResult(login, RegisterActivity.class);
        shadowOf(login).receiveResult(register.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }
}
