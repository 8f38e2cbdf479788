/*
 * Drives the settings screen and the about and feedback screens behind it, as a signed-in user
 * would, and checks what each action leaves behind. Two helpers find things the way a user sees
 * them: clickRow taps a list row by its visible label, and dialog reads the title of the newest
 * alert and can confirm it. After every tap the main looper is idled, so click handlers and dialog
 * changes have run before the assertions. The tests cover sign-out, clearing the image caches, the
 * about screen's version, sending feedback, and feedback that is empty or blank.
 */
package com.alratix.aiyov;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alratix.aiyov.db.DBHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Collections;

public class SettingsTest extends AppTestBase {

    /** Taps the settings row with this label. */
    private void clickRow(SetActivity set, String label) {
        RecyclerView list = set.findViewById(R.id.recycler_list);
        // Only rows that are currently laid out as children are searched. A label further down the
        // list is not found, and the search ends in the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows that have no tv_category view, such as separators, give null here and are
            // skipped.
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_category);
            if (tv != null && label.equals(tv.getText().toString())) {
                list.getChildAt(i).performClick();
                // Idling runs the work the click queued, such as showing a dialog, before the
                // caller inspects the screen.
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** The title of the dialog that shows now; taps its confirm button when confirm is set. */
    private String dialog(boolean confirm) {
        // Reads the most recently created dialog. In clearCacheEmptiesImageCaches, the second call
        // therefore sees the success dialog that followed the confirmation.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The title is read before the confirm click, which may dismiss this dialog or replace it
        // with another.
        String title = ((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString();
        if (confirm) {
            d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
            // Idling lets the confirm handler's effects, such as clearing preferences or finishing
            // the activity, happen before the caller asserts on them.
            shadowOf(getMainLooper()).idle();
        }
        return title;
    }

    @Test
    public void signOutClearsTokenAndUser() throws Exception {
        // signIn returns the session token. It is kept so the test can check afterwards that no
        // user record remains under it.
        String token = signIn("13800000001", "小明");
        SetActivity set = launch(SetActivity.class, null);
        click(set, R.id.btn_sign_out);
        assertEquals(app.getString(R.string.tip_sign_out), dialog(true));
        assertEquals("", prefs("Token"));
        assertNull(DBHelper.getInstance(app).getUser(token));
        assertNull(DBHelper.getInstance(app).getStoredUser());
        assertTrue(set.isFinishing());
        // A result code of 0 is Activity.RESULT_CANCELED, so the screen closes without reporting
        // success to its caller.
        assertEquals(0, shadowOf(set).getResultCode());
        // signed out, settings offer no sign-out
        assertFalse(launch(SetActivity.class, null).findViewById(R.id.btn_sign_out).isShown());
    }

    @Test
    public void clearCacheEmptiesImageCaches() throws Exception {
        signIn("13800000001", "小明");
        ImageLoader loader = ImageLoader.getInstance();
        String url = app.getString(R.string.oss_img_prefix) + "a.jpg";
        // The memory-cache key carries a size suffix, as the image loader does for resized copies.
        // Clearing the cache must remove such suffixed entries as well as plain ones.
        loader.getMemoryCache().put(url + "_60x60", Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565));
        // Saving a few bytes puts a real file on disk. get returns that file, so the test can
        // check its deletion directly.
        loader.getDiskCache().save(url, new ByteArrayInputStream(new byte[]{1, 2, 3}), null);
        File cached = loader.getDiskCache().get(url);
        assertTrue(cached.exists());
        SetActivity set = launch(SetActivity.class, null);
        // Index 2 of the set array is the cache-clearing row. The row is found by that label, not
        // by its position in the list.
        clickRow(set, app.getResources().getStringArray(R.array.set)[2]);
        assertEquals(app.getString(R.string.tip_clear_cache), dialog(true));
        // The confirmation is followed by a success dialog. It is read without confirming, so it
        // stays open.
        assertEquals(app.getString(R.string.tip_clear_cache_ok), dialog(false));
        assertTrue(loader.getMemoryCache().keys().isEmpty());
        assertFalse(cached.exists());
        // Unlike sign-out, clearing the cache leaves the settings screen open.
        assertFalse(set.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndFeedbackIsSent() throws Exception {
        signIn("13800000001", "小明");
        SetActivity set = launch(SetActivity.class, null);
        clickRow(set, app.getResources().getStringArray(R.array.set)[1]);
        // waitForStarted hands back the recorded intent, and launch starts AboutActivity from it,
        // because the next screen is only recorded and not run.
        AboutActivity about = launch(AboutActivity.class, waitForStarted(AboutActivity.class));
        assertEquals(app.getString(R.string.app_name), text(about, R.id.tv_app_name));
        // The version text is the format_version string filled with "1.0".
        assertEquals(app.getString(R.string.format_version, "1.0"), text(about, R.id.tv_version));
        click(about, R.id.tv_feedback);
        FeedbackActivity feedback = launch(FeedbackActivity.class, waitForStarted(FeedbackActivity.class));
        type(feedback, R.id.et_feedback, "希望增加夜宵店");
        click(feedback, R.id.tv_submit);
        waitForToast(R.string.tip_feedback_ok);
        // The server records each piece of feedback as the sender's mobile number, then ": ", then
        // the text.
        assertEquals(Collections.singletonList("13800000001: 希望增加夜宵店"), server.feedback());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackEmptyDoesNothingAndRefusalShows() throws Exception {
        signIn("13800000001", "小明");
        FeedbackActivity feedback = launch(FeedbackActivity.class, null);
        click(feedback, R.id.tv_submit);
        // The real sleep, followed by idling, gives any background request time to answer. So the
        // missing toast means nothing was sent, not just that it has not arrived yet.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertFalse(feedback.isFinishing());
        // blanks count as text here; the server's refusal reaches the screen
        type(feedback, R.id.et_feedback, "   ");
        click(feedback, R.id.tv_submit);
        waitForToast("请填写反馈内容");
        // The server records nothing for the blank text.
        assertTrue(server.feedback().isEmpty());
        assertFalse(feedback.isFinishing());
    }
}
