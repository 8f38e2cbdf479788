/*
 * Seeds shop 1 with comments through the server API under other users' tokens, then opens the
 * shop's comment screen and checks what it shows and does. The screen's list is a RecyclerView:
 * position 0 is the shop header and later positions are comment rows, so header, row and shown all
 * index with that offset. shown turns the laid-out rows into "nickname score text" strings that
 * the tests compare as whole lists. Waits poll with waitFor, while settle advances the clock 50 ms
 * so that network replies and layout passes can land.
 */
package com.alratix.aiyov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alratix.aiyov.control.MyUltimateRecyclerView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** A shop's comments (ShopCommentActivity), opened as the shop search opens it. */
@Config(qualifiers = "h2000dp")
public class ShopCommentTest extends AppTestBase {

    @Test
    public void showsSummaryRowsAndFiltersByScore() throws Exception {
        signIn("13800000001", "小明");
        String red = register("13800000002", "secret1", "小红");
        String gang = register("13800000003", "secret1", "小刚");
        // The good type "1" means the good text is shown as written.
        comment(red, "5", "1", "菜很地道", "");
        // With good type "2", the good text is a voice file name and its length in seconds; the
        // row then shows "7s" in place of text.
        comment(gang, "4", "2", "v1.amr|7", "");
        comment(red, "3", "1", "一般", "");
        ShopCommentActivity shop = open("1");
        assertEquals("老街口川菜馆", text(shop, R.id.tv_title));
        View head = header(shop);
        assertEquals("青石路18号", text(head, R.id.tv_address));
        // The three scores 5, 4 and 3 average to 12 / 3 = 4.0, shown with one decimal.
        assertEquals(app.getString(R.string.format_score, "4.0"), text(head, R.id.tv_score));
        assertEquals(app.getString(R.string.format_comment_num, "3"), text(head, R.id.tv_comment_num));
        assertEquals("5.0分 (1)", text(head, R.id.tv_score_5));
        // Rows are listed newest first, so the comment added last heads the list.
        assertEquals(Arrays.asList("小红 3 一般", "小刚 4 7s", "小红 5 菜很地道"), shown(shop));
        assertEquals("“环境好”", text(row(shop, 0), R.id.tv_attribute));

        // Each filter tap is paired with the rows it must leave. Tapping the comment count
        // restores the full list.
        int[] filters = {R.id.tv_score_5, R.id.tv_score_4, R.id.tv_score_3, R.id.tv_comment_num};
        String[][] shown = {{"小红 5 菜很地道"}, {"小刚 4 7s"}, {"小红 3 一般"},
                {"小红 3 一般", "小刚 4 7s", "小红 5 菜很地道"}};
        for (int i = 0; i < filters.length; i++) {
            header(shop).findViewById(filters[i]).performClick();
            waitForRows(shop, shown[i]);
            // The highlight behind the five-point filter shows only while that filter is chosen.
            // Otherwise it is INVISIBLE, so it keeps its space in the layout.
            assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE,
                    header(shop).findViewById(R.id.bg_score_5).getVisibility());
        }
    }

    @Test
    public void likePlayVoiceOpenPictureAndWrite() throws Exception {
        String token = signIn("13800000001", "小明");
        String red = register("13800000002", "secret1", "小红");
        String gang = register("13800000003", "secret1", "小刚");
        // This comment carries two pictures and is the one liked below. Its like list starts with
        // the other user's like.
        String liked = comment(red, "5", "1", "菜很地道", "p1.jpg,p2.jpg");
        post("/comment/like", gang, "commentId", liked);
        comment(gang, "4", "2", "v1.amr|7", "");
        final ShopCommentActivity shop = open("1");

        // like: own nickname appended at once, the server counts it; a second tap sends nothing
        row(shop, 1).findViewById(R.id.img_like).performClick();
        settle();
        assertEquals("小刚,小明", text(row(shop, 1), R.id.tv_like));
        final String[] likes = new String[1];
        // The like request finishes in the background, so the server's detail is polled until it
        // holds the user's nickname. A one-element array carries the value out of the anonymous
        // class.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                likes[0] = detail(token, liked).get("like").getAsString();
                return likes[0].contains("小明");
            }
        });
        assertEquals("小刚,小明", likes[0]);
        row(shop, 1).findViewById(R.id.img_like).performClick();
        // Pausing in real time while settling gives a second request, if one were sent, time to
        // change the row or show a toast.
        pause(1000);
        assertEquals("小刚,小明", text(row(shop, 1), R.id.tv_like));
        assertFalse(ShadowToast.showedToast("您已经赞过这条评论"));

        // voice: the first tap plays prefix + file, the second releases it
        String url = app.getString(R.string.oss_voice_prefix) + "v1.amr";
        List<ShadowMediaPlayer> players = players(url, 7000, 300);
        row(shop, 0).findViewById(R.id.ll_comment_good_play).performClick();
        settle();
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(url), players.get(0).getDataSource());
        // it loads while the screen goes on
        assertEquals(ShadowMediaPlayer.State.PREPARING, players.get(0).getState());
        // Advancing 300 ms completes preparation, which moves the player from PREPARING to
        // STARTED.
        advance(300);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // prepared → the row shows the playing animation
        assertEquals(View.VISIBLE, row(shop, 0).findViewById(R.id.img_good_voice_play).getVisibility());
        row(shop, 0).findViewById(R.id.ll_comment_good_play).performClick();
        settle();
        // END is the state a player reaches once released.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(View.GONE, row(shop, 0).findViewById(R.id.img_good_voice_play).getVisibility());

        // picture: the viewer opens on the tapped one of the comment's pictures
        assertSecondPictureOpensViewer((GridView) row(shop, 1).findViewById(R.id.grid_img_list));

        click(shop, R.id.img_write);
        ShadowActivity.IntentForResult write = waitForStartedForResult(shop, CommentActivity.class);
        // The comment screen is started with request code 0, whose result this screen handles.
        assertEquals(0, write.requestCode);
        // The shop type "1" and the shop name given at launch are passed on to the comment screen.
        assertShopExtras(write.intent, "1", "1", "老街口川菜馆");

        // leaving the screen while a clip plays releases its player
        row(shop, 0).findViewById(R.id.ll_comment_good_play).performClick();
        advance(400);
        // Calling onDestroy through instrumentation imitates leaving the screen without going
        // through finish.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(shop);
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    @Test
    public void emptyShopOffersFirstCommentAndInviteRefusalToasts() throws Exception {
        signIn("13800000001", "小明");
        ShopCommentActivity shop = launchShop("2", "湖畔小厨");
        // The empty view is filled once the shop's data arrives from the server, so the test polls
        // until it shows the expected address.
        final View emptyView = ((MyUltimateRecyclerView) shop.findViewById(R.id.ultimate_recycler_view)).doGetEmptyView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return emptyView.isShown() && text(emptyView, R.id.tv_address).equals("北山街12号");
            }
        });
        assertEquals(app.getString(R.string.format_comment_num, "0"), text(emptyView, R.id.tv_comment_num));
        // With no comments the write button is hidden, and the empty view's first-comment button
        // takes its place.
        assertEquals(View.GONE, shop.findViewById(R.id.img_write).getVisibility());

        emptyView.findViewById(R.id.tv_invite_comment).performClick();
        // The invite screen gets the shop id under the key "shopID", not "ShopID".
        assertEquals("2", waitForStarted(InviteContactsActivity.class).getStringExtra("shopID"));

        emptyView.findViewById(R.id.tv_first_comment).performClick();
        ShadowActivity.IntentForResult write = waitForStartedForResult(shop, CommentActivity.class);
        assertEquals(0, write.requestCode);
        assertShopExtras(write.intent, "2", "1", "湖畔小厨");
        // a comment written there closes this screen with OK for the search screen
        shadowOf(shop).receiveResult(write.intent, Activity.RESULT_OK, null);
        assertTrue(shop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());

        // the server's refusal reaches the screen as its message
        ShopCommentActivity unknown = launchShop("99", "无名店");
        waitForToast("商家不存在");
        // For an unknown shop the error panel replaces the loading panel.
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.rl_error).getVisibility());
        assertEquals(View.GONE, unknown.findViewById(R.id.rl_loading).getVisibility());
    }

    // ------------------------------------------------------------------------------------------

    /** Another user's comment on shop 1, made through the server's API; returns its id. */
    private String comment(String token, String score, String goodType, String good, String img) throws Exception {
        // The bad part, the tags and the shop stay fixed. Only the score, the kind of good text,
        // the text itself and the comma-separated picture names vary.
        String reply = post("/comment/add", token, "shopId", "1", "score", score, "commentGoodType", goodType,
                "commentGood", good, "commentBadType", "1", "commentBad", "有点贵", "img", img,
                "attributeTags", "环境好", "deviceTags", "1,2,3");
        // The reply's dataList holds the new comment as its first element, and its commentId is
        // read as a string.
        return new JsonParser().parse(reply).getAsJsonObject().getAsJsonArray("dataList").get(0)
                .getAsJsonObject().get("commentId").getAsString();
    }

    private JsonObject detail(String token, String commentId) throws Exception {
        // Uses the same dataList shape as the add reply. Callers read "like" from it as the
        // comma-joined nicknames of those who liked the comment.
        return new JsonParser().parse(post("/comment/detail", token, "commentId", commentId)).getAsJsonObject()
                .getAsJsonArray("dataList").get(0).getAsJsonObject();
    }

    /** As ShopSearchFragment starts it (shop type 1 for the seed's restaurants). */
    private ShopCommentActivity launchShop(String id, String name) {
        Intent intent = new Intent();
        intent.putExtra("ShopID", id);
        intent.putExtra("ShopName", name);
        intent.putExtra("ShopType", "1");
        return launch(ShopCommentActivity.class, intent);
    }

    private ShopCommentActivity open(String id) throws Exception {
        // The name is fixed because open is only used with shop 1, whose title the tests check.
        final ShopCommentActivity shop = launchShop(id, "老街口川菜馆");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Settling inside the poll keeps the clock moving, so replies and layout passes
                // arrive while waiting.
                settle();
                return !shown(shop).isEmpty();
            }
        });
        return shop;
    }

    private void waitForRows(final Activity a, final String... expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                settle();
                return shown(a).equals(Arrays.asList(expected));
            }
        });
    }

    private View header(Activity a) {
        // findViewByPosition returns null for positions that are not laid out. The class's tall
        // h2000dp screen keeps the header and rows on screen.
        return list(a).getLayoutManager().findViewByPosition(0);
    }

    /** The n-th comment row (the header is row -1). */
    private View row(Activity a, int n) {
        return list(a).getLayoutManager().findViewByPosition(n + 1);
    }

    /** Each row shown as "nickname score good-text-or-voice-length". */
    private List<String> shown(Activity a) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = list(a);
        // Starting at 1 skips the header. Positions that are not laid out, or whose view has no
        // nickname field, add no entry.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            View row = list.getLayoutManager().findViewByPosition(i);
            if (row != null && row.findViewById(R.id.tv_nickname) != null) {
                // Voice comments show their play time in place of the good text.
                boolean voice = row.findViewById(R.id.ll_comment_good_play).getVisibility() == View.VISIBLE;
                rows.add(text(row, R.id.tv_nickname) + " " + text(row, R.id.tv_score) + " "
                        + text(row, voice ? R.id.tv_comment_good_play_time : R.id.tv_comment_good));
            }
        }
        return rows;
    }

    private static void assertShopExtras(Intent intent, String id, String type, String name) {
        assertEquals(id, intent.getStringExtra("ShopID"));
        assertEquals(type, intent.getStringExtra("ShopType"));
        assertEquals(name, intent.getStringExtra("ShopName"));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Lets a layout pass and pending frames run. */
    private void settle() {
        advance(50);
    }

    private void pause(long ms) throws InterruptedException {
        // The loop runs on wall-clock time, settling and sleeping 20 ms each round. Background
        // threads get real time while the main looper keeps running.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            settle();
            Thread.sleep(20);
        }
    }
}
