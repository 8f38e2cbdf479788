/*
 * Signs in to the stored account on LoginWithAccountActivity through AppTestBase helpers. Each
 * test first registers an account on the server, then stores a matching signed-out User row before
 * launching the screen. One test checks the masked account, navigation to MainActivity and the
 * saved token. The other checks the disabled button for a short password and the server's message
 * for a wrong one.
 */
package com.alratix.aiyov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alratix.aiyov.db.DBHelper;
import com.alratix.aiyov.db.User;

import org.junit.Test;

import java.util.Date;

/** Logging in again as the account stored on the device (LoginWithAccountActivity, as SplashActivity opens it). */
public class AccountTest extends AppTestBase {

    private LoginWithAccountActivity openWithStoredAccount() throws Exception {
        // The server account must exist with password "secret1", since the sign-in below is
        // checked against it.
        register("13800000001", "secret1", "小明");
        // signed out: the user row stays, the token is gone
        DBHelper.getInstance(app).setUser(new User(null, "小明", "", "13800000001", "old-token", new Date()));
        return launch(LoginWithAccountActivity.class, null);
    }

    @Test
    public void signsInWithThePasswordOfTheStoredAccount() throws Exception {
        LoginWithAccountActivity activity = openWithStoredAccount();
        // The stored mobile 13800000001 is shown with its fifth to eighth digits replaced: the
        // first four stay, then four asterisks, then the last three.
        assertEquals("1380****001", text(activity, R.id.tv_account));
        type(activity, R.id.et_password, "secret1");
        click(activity, R.id.btn_login);
        // A successful sign-in starts MainActivity and finishes this screen. The new token is
        // saved under "Token" in prefs, and the user row can be found by that token.
        waitForStarted(MainActivity.class);
        assertTrue(activity.isFinishing());
        String token = prefs("Token");
        assertEquals("13800000001", DBHelper.getInstance(app).getUser(token).getMobile());
    }

    @Test
    public void shortPasswordKeepsButtonOffAndWrongOneShowsServerMessage() throws Exception {
        LoginWithAccountActivity activity = openWithStoredAccount();
        // A five-character password keeps only the disabled button visible.
        type(activity, R.id.et_password, "secre");
        assertEquals(View.GONE, activity.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login_enable).getVisibility());
        type(activity, R.id.et_password, "wrong12");
        click(activity, R.id.btn_login);
        waitForToast("密码错误");
        assertFalse(activity.isFinishing());
        // A failed sign-in leaves the "Token" preference empty.
        assertEquals("", prefs("Token"));
    }
}
