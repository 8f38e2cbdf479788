/*
 * These tests drive the comment-writing screen against the test server from AppTestBase and read
 * the stored comment back through post calls. Microphone replaces MediaRecorder: a started
 * recording writes fixed bytes to its output file, and its static busy and last fields let a test
 * make start fail and see which recorder was tried. MediaRows serves the picture selector the
 * paths that photos() registers. The helpers work in order: open launches the screen and waits for
 * the tag dialog to close; pick or record fill in pictures or voice; sendWhenUploaded taps send
 * until no upload is reported pending; clickInDialog answers the success dialog.
 */
package com.alratix.aiyov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** Writing a comment on a shop (CommentActivity), opened as the shop's comment screen opens it. */
@Config(shadows = WriteCommentTest.Microphone.class)
public class WriteCommentTest extends AppTestBase {

    /**
     * The device's microphone: a started recording writes these bytes where the recorder was told to;
     * while another app holds it (busy) start fails, and stop fails on a recorder that is not recording.
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * A recording writes exactly these bytes, and the first test compares them byte for byte
         * with the object the server stored under the voice key.
         */
        static final byte[] SOUND = "#!AMR\n recorded words".getBytes();
        /**
         * This flag is static, so it outlives a test; open resets it to false before each launch.
         */
        static boolean busy;
        /**
         * The recorder is recorded before the busy check, so a failed start still leaves it here
         * for a test to inspect its state.
         */
        static Microphone last;

        @Implementation
        protected void stop() {
            // Stop succeeds only after a start that reached super.start, because only that start
            // puts the recorder in the recording state.
            if (getState() != STATE_RECORDING) {
                throw new IllegalStateException();
            }
            super.stop();
        }

        @Implementation
        protected void start() {
            last = this;
            if (busy) {
                throw new RuntimeException("start failed.");
            }
            super.start();
            // The output path is the one the screen passed to setOutputFile. The IOException is
            // wrapped because the overridden start declares no checked exceptions.
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(SOUND);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The device's picture library: MediaStore's image rows, each with its file path. */
    public static class MediaRows extends ContentProvider {
        /**
         * photos() clears and refills this static list, and every query reads it afresh.
         */
        static final List<String> PATHS = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        /**
         * Projection, selection and order are ignored: the cursor has one DATA column and one row
         * per path, in PATHS order.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : PATHS) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void writesCommentWithTagFacilitiesTextVoiceAndPhotos() throws Exception {
        // The returned token authorises the post calls that read the comment back.
        String token = signIn("13800000001", "小明");
        List<String> photos = photos(3);
        final CommentActivity c = open("1", "1", "老街口川菜馆");

        // the popup: a rating, then one of the server's tags for this shop type, wrapped in rows
        click(c, R.id.layout_rate_four);
        // Rate four shows as "4.0" here, and the server later stores the score as "4".
        assertEquals("4.0", text(c, R.id.tv_rate));
        ViewGroup flow = (ViewGroup) c.findViewById(R.id.flow_Layout);
        List<String> chips = new ArrayList<>();
        for (int i = 0; i < flow.getChildCount(); i++) {
            chips.add(((TextView) flow.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("环境好", "服务热情", "性价比高", "菜品地道", "适合聚餐", "上菜快"), chips);
        // The sixth chip sits lower than the first, which shows the flow layout wrapped into a
        // second row.
        assertTrue(flow.getChildAt(5).getTop() > flow.getChildAt(0).getTop());
        clickText(c, "服务热情");
        // Choosing a tag hides the popup container.
        assertEquals(View.GONE, c.findViewById(R.id.ll_pop_container).getVisibility());
        assertEquals("服务热情", text(c, R.id.tv_tag));

        click(c, R.id.tv_parking);
        type(c, R.id.et_comment_good_edittext, "菜很地道");
        click(c, R.id.btn_comment_bad_set_mode_voice);
        // Voice mode must be switched on first, because record asserts that the talk button is
        // visible.
        record(c, R.id.btn_comment_bad_press_to_speak);
        assertEquals("1'", text(c, R.id.tv_comment_bad_voice_length));

        // photos: the selector lists MediaStore's pictures; two of three checked, done
        GridView grid = (GridView) c.findViewById(R.id.gridview_comment);
        // With no pictures yet, cell 0 is the add cell, so this tap opens the selector.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult pick = waitForStartedForResult(c, MultiImageSelectorActivity.class);
        assertEquals(40, pick.requestCode);
        assertEquals(9, pick.intent.getIntExtra("max_select_count", 0));
        // setup takes the selector through its lifecycle with the exact intent the screen started
        // it with.
        MultiImageSelectorActivity selector = Robolectric.buildActivity(MultiImageSelectorActivity.class,
                pick.intent).setup().get();
        advance(50);
        GridView cells = (GridView) selector.findViewById(R.id.mis_grid);
        // Three cells match the three rows MediaRows returns for photos(3).
        assertEquals(3, cells.getCount());
        cells.getChildAt(0).findViewById(R.id.mis_item_check_area).performClick();
        // The first and third cells are checked, so select_result lists photos 0 and 2 in that
        // order.
        cells.getChildAt(2).findViewById(R.id.mis_item_check_area).performClick();
        click(selector, R.id.mis_done);
        assertTrue(selector.isFinishing());
        Intent picked = shadowOf(selector).getResultIntent();
        assertEquals(Arrays.asList(photos.get(0), photos.get(2)), picked.getStringArrayListExtra("select_result"));
        // The selector's own result code and intent are handed to the screen, as onActivityResult
        // would receive them.
        shadowOf(c).receiveResult(pick.intent, shadowOf(selector).getResultCode(), picked);
        assertEquals(3, grid.getAdapter().getCount()); // two photos and the add cell

        sendWhenUploaded(c);
        clickInDialog(getString(R.string.tip_commit_successful), getString(R.string.tip_invite_now));
        // The commentID extra carries the new comment's id, which the detail query below uses.
        String id = waitForStarted(InviteContactsActivity.class).getStringExtra("commentID");
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());

        // The detail response wraps the comment as the first element of its dataList array.
        JsonObject d = new JsonParser().parse(post("/comment/detail", token, "commentId", id)).getAsJsonObject()
                .getAsJsonArray("dataList").get(0).getAsJsonObject();
        assertEquals("1", d.get("shopId").getAsString());
        assertEquals("4", d.get("score").getAsString());
        assertEquals("服务热情", d.get("attributeTags").getAsString());
        assertEquals("1,3", d.get("deviceTags").getAsString());
        assertEquals("1", d.get("commentGoodType").getAsString());
        assertEquals("菜很地道", d.get("commentGood").getAsString());
        // The typed good comment is stored with type "1" and the recorded bad comment with type
        // "2".
        assertEquals("2", d.get("commentBadType").getAsString());
        // The split pattern is escaped because split takes a regex. The part before the pipe is
        // the storage key and the part after is the length, "1", matching the 1' shown.
        String[] voice = d.get("commentBad").getAsString().split("\\|");
        assertEquals("1", voice[1]);
        assertTrue(Arrays.equals(Microphone.SOUND, server.storedObject("aiyov-voice", voice[0])));
        // img holds comma-separated keys; two distinct keys mean each picked photo was uploaded
        // once.
        String[] keys = d.get("img").getAsString().split(",");
        assertEquals(2, new HashSet<>(Arrays.asList(keys)).size());
        for (String key : keys) {
            // Each key names a file the screen left in the cache directory, and its bytes must
            // equal the stored object, so what is uploaded is that file and not the original
            // photo.
            byte[] thumbnail = Files.readAllBytes(new File(app.getCacheDir(), key).toPath());
            assertTrue(key, Arrays.equals(thumbnail, server.storedObject("aiyov-img", key)));
        }
    }

    @Test
    public void sendsOnlyCompleteInputAfterUploads() throws Exception {
        String token = signIn("13800000001", "小明");
        List<String> photos = photos(1);
        CommentActivity c = open("1", "1", "老街口川菜馆");
        click(c, R.id.layout_rate_five);
        clickText(c, "环境好");

        // Rating and tag are set but the good comment is empty, so send is refused with a toast.
        click(c, R.id.tv_send_comment);
        assertEquals(getString(R.string.good_comment_not_finished), ShadowToast.getTextOfLatestToast());
        type(c, R.id.et_comment_good_edittext, "好吃");
        click(c, R.id.tv_send_comment);
        assertEquals(getString(R.string.bad_comment_not_finished), ShadowToast.getTextOfLatestToast());
        type(c, R.id.et_comment_bad_edittext, "有点贵");

        // a picture picked: sending before its upload is reported is refused
        GridView grid = (GridView) c.findViewById(R.id.gridview_comment);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult pick = waitForStartedForResult(c, MultiImageSelectorActivity.class);
        // The screen accepts the selection even with result code 333, as the toast below shows it
        // waiting on that upload.
        shadowOf(c).receiveResult(pick.intent, 333, new Intent().putStringArrayListExtra("select_result",
                new ArrayList<>(photos)));
        click(c, R.id.tv_send_comment);
        assertEquals(getString(R.string.comment_img_upload_not_finished), ShadowToast.getTextOfLatestToast());

        // a recorded voice replaces the typed bad comment, and must be uploaded first; while the
        // microphone is busy, holding the button records nothing and lets the recorder go
        click(c, R.id.btn_comment_bad_set_mode_voice);
        // Set before the press, so Microphone.start throws for the screen's recorder.
        Microphone.busy = true;
        View talk = c.findViewById(R.id.btn_comment_bad_press_to_speak);
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A real sleep: the button is held for 1.3 s on the wall clock before release.
        Thread.sleep(1300);
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.GONE, c.findViewById(R.id.layout_comment_bad_play_container).getVisibility());
        // The failed recorder ends released, so the microphone is given back even though nothing
        // was recorded.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Microphone.last.getState());
        Microphone.busy = false;
        record(c, R.id.btn_comment_bad_press_to_speak);
        click(c, R.id.tv_send_comment);
        // With the voice now pending, the refusal names the voice upload.
        assertEquals(getString(R.string.comment_voice_upload_not_finished), ShadowToast.getTextOfLatestToast());
        String list = post("/shopComment/getList", token, "getNum", "10", "getType", "2", "nowId", "",
                "other", "", "scopeType", "0", "shopId", "1");
        // An empty list proves that none of the refused sends reached the server.
        assertEquals(0, new JsonParser().parse(list).getAsJsonObject().getAsJsonArray("dataList").size());

        sendWhenUploaded(c);
        clickInDialog(getString(R.string.tip_commit_successful), getString(R.string.tip_not_invite_now));
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
    }

    @Test
    public void picturesPickedOrDeletedWhileUploadsRunAreSentAsShown() throws Exception {
        String token = signIn("13800000001", "小明");
        List<String> photos = photos(4);
        CommentActivity c = open("1", "1", "老街口川菜馆");
        click(c, R.id.layout_rate_five);
        clickText(c, "环境好");
        type(c, R.id.et_comment_good_edittext, "好吃");
        type(c, R.id.et_comment_bad_edittext, "有点贵");
        // Reflection is used because the lock field is not public; holding its monitor is what
        // stalls the uploads.
        java.lang.reflect.Field lock = server.getClass().getDeclaredField("lock");
        lock.setAccessible(true);
        String deleted;
        // while the store holds its lock, no upload is answered
        synchronized (lock.get(server)) {
            // two pictures, and the first deleted in the viewer before their uploads end
            pick(c, photos.subList(0, 2));
            GridView grid = (GridView) c.findViewById(R.id.gridview_comment);
            // Cell 0 is a picture now, so the tap opens the viewer instead of the selector.
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            ShadowActivity.IntentForResult view = waitForStartedForResult(c, ViewPagerActivity.class);
            // Only the file name is kept, because it is compared later with the uploaded keys.
            deleted = new File(view.intent.getStringArrayListExtra("imgList").get(0)).getName();
            ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, view.intent).setup().get();
            click(viewer, R.id.tv_delete_in_view_pager);
            viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // The viewer's code and list go back to the screen while the uploads are still
            // stalled.
            shadowOf(c).receiveResult(view.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        }
        // Between the two blocks the lock is free, so stalled uploads can proceed before it is
        // taken again.
        synchronized (lock.get(server)) {
            // one picture, then another before the first is uploaded
            pick(c, photos.subList(2, 3));
            pick(c, photos.subList(3, 4));
        }
        sendWhenUploaded(c);
        clickInDialog(getString(R.string.tip_commit_successful), getString(R.string.tip_invite_now));
        String id = waitForStarted(InviteContactsActivity.class).getStringExtra("commentID");
        List<String> keys = Arrays.asList(first(post("/comment/detail", token, "commentId", id)).get("img")
                .getAsString().split(","));
        // Three distinct keys: the one picture left from the first pair plus the two picked later.
        assertEquals(3, new HashSet<>(keys).size());
        assertTrue(!keys.contains(deleted));
    }

    @Test
    public void serverRefusalsReachTheScreen() throws Exception {
        signIn("13800000001", "小明");
        // no tags for this shop type: the message, and the screen closes
        CommentActivity noTags = launch(CommentActivity.class, shopIntent("1", "9", "某店"));
        waitForToast("暂无该类商家的标签");
        assertTrue(noTags.isFinishing());

        // a shop the server does not know: the message, the screen stays
        CommentActivity c = open("99", "1", "无名店");
        click(c, R.id.layout_rate_three);
        clickText(c, "上菜快");
        type(c, R.id.et_comment_good_edittext, "好吃");
        type(c, R.id.et_comment_bad_edittext, "有点贵");
        click(c, R.id.tv_send_comment);
        waitForToast("商家不存在");
        assertTrue(!c.isFinishing());
    }

    @Test
    public void aPressOnAnotherScreenCountsItsTimeOnce() throws Exception {
        signIn("13800000001", "小明");
        CommentActivity first = open("1", "1", "老街口川菜馆");
        CommentActivity second = open("1", "1", "老街口川菜馆");
        click(first, R.id.btn_comment_bad_set_mode_voice);
        click(second, R.id.btn_comment_bad_set_mode_voice);
        // record returns once the popup shows its target text, while the first screen's worker may
        // still be running.
        record(first, R.id.btn_comment_bad_press_to_speak);
        // the first recording's worker still sleeps when the second screen records
        long start = System.currentTimeMillis();
        record(second, R.id.btn_comment_bad_press_to_speak);
        assertTrue(System.currentTimeMillis() - start >= 1200); // six ticks of 200 ms
    }

    // ------------------------------------------------------------------------------------------

    private Intent shopIntent(String id, String type, String name) {
        Intent intent = new Intent();
        intent.putExtra("ShopID", id);
        intent.putExtra("ShopType", type);
        intent.putExtra("ShopName", name);
        return intent;
    }

    /** As ShopCommentActivity starts it (on a device with its storage mounted); waits until the tags have come. */
    private CommentActivity open(String id, String type, String name) throws Exception {
        // Set before each launch, together with the reset of Microphone.busy, so one test's
        // microphone state does not carry into the next.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Microphone.busy = false;
        CommentActivity c = launch(CommentActivity.class, shopIntent(id, type, name));
        assertEquals(name, text(c, R.id.tv_title));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends when no dialog was ever shown or when the latest one has closed.
                return ShadowDialog.getShownDialogs().isEmpty() || !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return c;
    }

    /** n pictures in the device's library (real PNG files), newest first. */
    private List<String> photos(int n) throws IOException {
        // Clearing first means each test's library holds only its own photos.
        MediaRows.PATHS.clear();
        File dir = new File(app.getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        for (int i = 0; i < n; i++) {
            File file = new File(dir, "photo" + i + ".png");
            // The width of 40 plus i and one coloured pixel at (i, i) keep the files from having
            // identical bytes.
            BufferedImage image = new BufferedImage(40 + i, 30, BufferedImage.TYPE_INT_RGB);
            image.setRGB(i, i, 0xFF8800);
            ImageIO.write(image, "png", file);
            MediaRows.PATHS.add(file.getAbsolutePath());
        }
        // The provider is registered under "media", the authority MediaStore URIs use, so the
        // selector's query reaches MediaRows.
        Robolectric.setupContentProvider(MediaRows.class, "media");
        // A copy is returned, so the caller's list survives the next call's clear.
        return new ArrayList<>(MediaRows.PATHS);
    }

    /** Taps the add cell and picks these pictures in the selector. */
    private void pick(CommentActivity c, List<String> paths) throws Exception {
        GridView grid = (GridView) c.findViewById(R.id.gridview_comment);
        // The add cell is last: after two pictures the count is 3, so the tap goes to index 2.
        int add = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getChildAt(add), add, add);
        ShadowActivity.IntentForResult pick = waitForStartedForResult(c, MultiImageSelectorActivity.class);
        shadowOf(c).receiveResult(pick.intent, 333, new Intent().putStringArrayListExtra("select_result",
                new ArrayList<>(paths)));
    }

    /** Holds the talk button until the popup counts a full second, then lets go. */
    private void record(Activity a, int button) throws Exception {
        View v = a.findViewById(button);
        assertEquals(View.VISIBLE, v.getVisibility());
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The latest dialog after the press is the recording popup, which is polled below.
        final Dialog pop = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "58S".equals(((TextView) pop.findViewById(R.id.tv_voice_time)).getText().toString());
            }
        });
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        // Releasing the button must close the popup.
        assertTrue(!pop.isShowing());
    }

    /** Taps send, as a user would, until no upload is pending any more. */
    private void sendWhenUploaded(final Activity c) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Toasts are reset before each tap, so the check sees only that tap's messages.
                ShadowToast.reset();
                click(c, R.id.tv_send_comment);
                // Each attempt is a real tap, so the first tap no refusal follows is the one that
                // sends the comment and stops the loop.
                return !ShadowToast.showedToast(getString(R.string.comment_voice_upload_not_finished))
                        && !ShadowToast.showedToast(getString(R.string.comment_img_upload_not_finished));
            }
        });
    }

    /** Waits for the shown dialog with this title and taps its button. */
    private void clickInDialog(final String title, String button) throws Exception {
        // A one-element array lets the anonymous Callable store the dialog it finds.
        final Dialog[] found = new Dialog[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    // Every matching shown dialog is scanned, and the last one found is kept.
                    if (d.isShowing() && find(d.getWindow().getDecorView(), title) != null) {
                        found[0] = d;
                    }
                }
                return found[0] != null;
            }
        });
        View b = find(found[0].getWindow().getDecorView(), button);
        assertNotNull(button, b);
        b.performClick();
        // The short advance follows the tap before the caller looks for the activity it starts.
        advance(50);
    }

    private static View find(View v, String text) {
        // The search is depth first and returns the first TextView whose text equals the given
        // string exactly, or null when none does.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String getString(int id) {
        return app.getString(id);
    }
}
