/*
 * Checks nickname changes end to end. The new name must reach the server, which serverNickname
 * reads back through autoLogin, and the local user row, which storedUser reads after clearing the
 * session cache. It must also reach whatever screen or result intent shows it.
 */
package com.alratix.aiyov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alratix.aiyov.db.DBHelper;
import com.alratix.aiyov.db.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Changing the nickname: SetNicknameActivity in edit mode (as the home screen opens it) and ModifyUserActivity. */
public class NicknameTest extends AppTestBase {

    private String serverNickname(String token) throws Exception {
        // Takes the nickname from the first dataList entry of the autoLogin reply for that token.
        return new com.google.gson.JsonParser().parse(post("/user/autoLogin", token)).getAsJsonObject()
                .getAsJsonArray("dataList").get(0).getAsJsonObject().get("nickname").getAsString();
    }

    /** The user row as stored in the database (not greenDAO's cached object). */
    private User storedUser(String token) {
        // Clearing the DAO session empties its identity cache, so getUser must query the database
        // rather than return an entity already in memory.
        CustomApplication.getDaoSession(app).clear();
        return DBHelper.getInstance(app).getUser(token);
    }

    @Test
    public void editModeChangesNicknameOnServerAndDevice() throws Exception {
        String token = signIn("13800000001", "小明");
        MainActivity main = launch(MainActivity.class, null);
        click(main, R.id.tv_nickname);
        ShadowActivity.IntentForResult toEdit = waitForStartedForResult(main, SetNicknameActivity.class);
        // The nickname on the home screen opens SetNicknameActivity for a result, in edit mode.
        assertTrue(toEdit.intent.getBooleanExtra("isEditing", false));
        SetNicknameActivity activity = launch(SetNicknameActivity.class, toEdit.intent);
        assertEquals("小明", text(activity, R.id.et_set_nickname));
        type(activity, R.id.et_set_nickname, "大明");
        click(activity, R.id.tv_set_nickname);
        waitForToast("昵称修改成功");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("大明", shadowOf(activity).getResultIntent().getStringExtra("nickname"));
        assertEquals("大明", serverNickname(token));
        assertEquals("大明", storedUser(token).getNickname());
        // Feeding the result intent back to the home screen updates its nickname label.
        shadowOf(main).receiveResult(toEdit.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals("大明", text(main, R.id.tv_nickname));
    }

    @Test
    public void modifyUserKeepsTheStoredUserFoundByToken() throws Exception {
        String token = signIn("13800000001", "小明");
        ModifyUserActivity activity = launch(ModifyUserActivity.class, null);
        assertEquals("小明", text(activity, R.id.et_nickname));
        type(activity, R.id.et_nickname, "");
        click(activity, R.id.btn_sure);
        // An empty nickname is refused with the hint text as a toast.
        assertEquals(app.getString(R.string.hint_nickname), ShadowToast.getTextOfLatestToast());
        // nothing was sent: no loading dialog
        assertNull(ShadowDialog.getLatestDialog());

        type(activity, R.id.et_nickname, "大明");
        click(activity, R.id.btn_sure);
        final ModifyUserActivity a = activity;
        // The activity finishes once the server has accepted the change, so the checks below run
        // only after that.
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
        assertEquals("大明", serverNickname(token));
        // The row is looked up by the token in preferences, the same one signIn returned.
        User user = storedUser(prefs("Token"));
        assertEquals("大明", user.getNickname());
        assertEquals("13800000001", user.getMobile());
        // opened again, it finds the stored user by the token
        assertEquals("大明", text(launch(ModifyUserActivity.class, null), R.id.et_nickname));
    }
}
