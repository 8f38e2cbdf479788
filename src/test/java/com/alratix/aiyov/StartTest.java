/*
 * Follows the app's start path. IndexActivity chooses between the guide, automatic sign-in and the
 * splash screen from the stored IsFirstLaunch flag and Token. The splash screen either hands off
 * to a stored account's login or offers login choices. Started activities are only recorded, so
 * each test waits for the expected intent and then launches the next screen from it, or feeds a
 * result back with receiveResult.
 */
package com.alratix.aiyov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alratix.aiyov.db.DBHelper;
import com.alratix.aiyov.db.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Date;

/** The start job: the launcher's IndexActivity, the guide, auto-login, and the splash screen's ways in. */
public class StartTest extends AppTestBase {

    @Test
    public void firstLaunchShowsGuideWhoseJumpOpensSplash() throws Exception {
        launch(IndexActivity.class, null);
        Intent guide = waitForStarted(GuideActivity.class);
        GuideActivity activity = launch(GuideActivity.class, guide);
        // the guide moves on by itself; the jump shows on its last page
        advance(16000);
        clickText(activity, app.getString(R.string.guide_jump));
        // Taking the jump stores "1" as IsFirstLaunch, which later launches read to skip the
        // guide.
        assertEquals("1", prefs("IsFirstLaunch"));
        waitForStarted(SplashActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedTokenTheServerKnowsSignsInAutomatically() throws Exception {
        String token = register("13800000001", "secret1", "小明");
        // With IsFirstLaunch set to "1" the guide is skipped, so the stored token decides the next
        // screen.
        setPrefs("IsFirstLaunch", "1");
        setPrefs("Token", token);
        IndexActivity index = launch(IndexActivity.class, null);
        waitForStarted(MainActivity.class);
        assertTrue(index.isFinishing());
        // Automatic sign-in keeps the token and stores the server's user record under it.
        assertEquals(token, prefs("Token"));
        User user = DBHelper.getInstance(app).getUser(token);
        assertEquals("小明", user.getNickname());
        assertEquals("13800000001", user.getMobile());
    }

    @Test
    public void unknownOrMissingTokenOpensSplash() throws Exception {
        setPrefs("IsFirstLaunch", "1");
        setPrefs("Token", "no-such-token");
        launch(IndexActivity.class, null);
        // The server refuses the unknown token; its message is shown and no user is stored.
        waitForToast("登录已失效，请重新登录");
        waitForStarted(SplashActivity.class);
        assertNull(DBHelper.getInstance(app).getStoredUser());

        // An empty token leads to the splash screen as well.
        setPrefs("Token", "");
        IndexActivity index = launch(IndexActivity.class, null);
        waitForStarted(SplashActivity.class);
        assertTrue(index.isFinishing());
    }

    @Test
    public void splashOffersStoredAccountElseLoginChoices() throws Exception {
        SplashActivity splash = launch(SplashActivity.class, null);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ll_pop_container).getVisibility());
        // Index 0 of the login_pop choices starts LoginActivity for a result.
        clickText(splash, app.getResources().getStringArray(R.array.login_pop)[0]);
        IntentForResult login = waitForStartedForResult(splash, LoginActivity.class);
        // the login's RESULT_OK reaches the choices, which open the home screen
        shadowOf(splash).receiveResult(login.intent, Activity.RESULT_OK, null);
        waitForStarted(MainActivity.class);
        assertTrue(splash.isFinishing());

        // Once a user is stored, the splash screen skips its choices and goes straight to
        // LoginWithAccountActivity.
        DBHelper.getInstance(app).setUser(new User(null, "小明", "", "13800000001", "t", new Date()));
        SplashActivity again = launch(SplashActivity.class, null);
        waitForStarted(LoginWithAccountActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void loginAfterRecoveryFromTheChoicesOpensMain() throws Exception {
        SplashActivity splash = launch(SplashActivity.class, null);
        // Index 2 of the login_pop choices starts password recovery for a result.
        clickText(splash, app.getResources().getStringArray(R.array.login_pop)[2]);
        IntentForResult find = waitForStartedForResult(splash, FindPasswordActivity.class);
        shadowOf(splash).receiveResult(find.intent, Activity.RESULT_OK, null);
        // the LoginActivity opened after a recovery is started for a result ...
        IntentForResult login = waitForStartedForResult(splash, LoginActivity.class);
        assertTrue(!splash.isFinishing());
        // ... and its RESULT_OK opens the home screen
        shadowOf(splash).receiveResult(login.intent, Activity.RESULT_OK, null);
        waitForStarted(MainActivity.class);
        assertTrue(splash.isFinishing());
    }
}
