/*
 * Exercises LoginActivity against the test server. A good login stores the token in preferences
 * and the user in the local database, then finishes with RESULT_OK. Bad mobile numbers are caught
 * by the client, while a wrong password is refused by the server and no token is saved.
 */
package com.alratix.aiyov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.alratix.aiyov.db.DBHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


public class LoginTest extends AppTestBase {

    @Test
    public void loginStoresTokenAndUserAndReturnsOk() throws Exception {
        register("13800000001", "secret1", "小明");
        final LoginActivity login = launch(LoginActivity.class, null);
        // the password first: the mobile typed after it shows the login button
        type(login, R.id.et_password, "secret1");
        type(login, R.id.et_mobile, "13800000001");
        click(login, R.id.btn_login);
        waitForToast(R.string.tip_login_successful);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The user row is looked up in the database by the stored token, which proves both were
        // written.
        String token = prefs("Token");
        assertEquals("小明", DBHelper.getInstance(app).getUser(token).getNickname());
    }

    @Test
    public void inputChecksAndServerRefusal() throws Exception {
        register("13800000001", "secret1", "小明");
        LoginActivity login = launch(LoginActivity.class, null);
        // Ten digits and the wrong leading digit make this number invalid.
        type(login, R.id.et_mobile, "2380000000");
        type(login, R.id.et_password, "secret1");
        // a password typed while the mobile is invalid keeps only the disabled button
        assertEquals(View.GONE, login.findViewById(R.id.btn_login).getVisibility());
        type(login, R.id.et_mobile, "13800000001");
        type(login, R.id.et_password, "secret12");
        // the button stays once shown: the click checks the mobile again
        type(login, R.id.et_mobile, "");
        click(login, R.id.btn_login);
        assertEquals(app.getString(R.string.hint_mobile), ShadowToast.getTextOfLatestToast());
        // A ten-digit number passes the empty check but fails the format check, so a different
        // toast appears.
        type(login, R.id.et_mobile, "1380000000");
        click(login, R.id.btn_login);
        assertEquals(app.getString(R.string.tip_check_mobile), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_mobile, "13800000001");
        type(login, R.id.et_password, "wrong12");
        click(login, R.id.btn_login);
        waitForToast("密码错误");
        // A refused login leaves the Token preference empty.
        assertEquals("", prefs("Token"));
        assertTrue(!login.isFinishing());
    }
}
