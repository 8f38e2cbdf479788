/*
 * Drives FriendCommentActivity in three modes. With no UserID it lists the signed-in user's own
 * comments, with a score summary header and filters. With a friend's UserID it lists that friend's
 * comments, and for a non-friend it shows the server's refusal. Comments are written straight to
 * the server first; then the list, the header texts and the started Activities are checked. The
 * last test covers the shop picker, which starts CommentActivity for a result and closes only on
 * RESULT_OK.
 */
package com.alratix.aiyov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.alratix.aiyov.adapter.FriendCommentAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** My comments and a friend's (FriendCommentActivity), and picking the shop to comment on. */
public class FriendCommentTest extends AppTestBase {

    /**
     * Counts items as the list's FriendCommentAdapter reports them. The tests poll on this count
     * because each filter reloads over the network.
     */
    private int count(Activity a) {
        return ((FriendCommentAdapter) list(a).getAdapter()).getAdapterItemCount();
    }

    /**
     * Takes the summary header as the first on-screen row holding the 5-point filter. rows runs a
     * layout pass first, so a fresh header is found after each reload.
     */
    private View header(Activity a) {
        return rows(a, R.id.tv_score_5).get(0);
    }

    private String headerText(Activity a, int id) {
        return ((android.widget.TextView) header(a).findViewById(id)).getText().toString();
    }

    @Test
    public void myCommentsWithSummaryFiltersAndDetail() throws Exception {
        String me = signIn("13800000001", "小明");
        // Writes five comments with scores 5, 5, 4, 3 and 2. The first is expected to be the one
        // representative through attributeTags 1, and one is on shop 7; all five count in the
        // totals below.
        addComment(me, "score", "5", "attributeTags", "1");
        addComment(me, "score", "5");
        addComment(me, "score", "4");
        addComment(me, "score", "3");
        addComment(me, "score", "2", "shopId", "7");
        final FriendCommentActivity mine = launch(FriendCommentActivity.class, null);
        waitFor(() -> count(mine) == 5);
        assertEquals(app.getString(R.string.title_activity_my_comment), text(mine, R.id.tv_title));
        assertEquals("全部评论(5)", headerText(mine, R.id.tv_comment_num));
        assertEquals("代表作(1)", headerText(mine, R.id.tv_represent_num));
        assertEquals("5.0分 (2)", headerText(mine, R.id.tv_score_5));
        assertEquals("4.0分 (1)", headerText(mine, R.id.tv_score_4));

        // Each filter replaces the list. The 5-point filter leaves two comments and the 4-point
        // filter leaves one. The representative filter leaves the first written comment, expected
        // to have id 1, and the all-comments filter restores five.
        header(mine).findViewById(R.id.tv_score_5).performClick();
        waitFor(() -> count(mine) == 2);
        assertEquals(View.VISIBLE, header(mine).findViewById(R.id.bg_score_5).getVisibility());
        header(mine).findViewById(R.id.tv_score_4).performClick();
        waitFor(() -> count(mine) == 1);
        header(mine).findViewById(R.id.tv_represent_num).performClick();
        waitFor(() -> count(mine) == 1 && "1".equals(((FriendCommentAdapter) list(mine).getAdapter()).getFirstID()));
        header(mine).findViewById(R.id.tv_comment_num).performClick();
        waitFor(() -> count(mine) == 5);

        // the newest row opens its detail
        rows(mine, R.id.tv_shop_name).get(0).performClick();
        // The first comment row is expected to be the newest, the fifth written, so its detail
        // opens with id 5.
        assertEquals("5", waitForStarted(FriendCommentDetailActivity.class).getStringExtra("CommentID"));
        // The write button leads to the shop picker.
        click(mine, R.id.img_write);
        waitForStarted(SearchShopForCommentActivity.class);
    }

    @Test
    public void friendsCommentsEmptyListAndRefusal() throws Exception {
        String me = signIn("13800000001", "小明");
        String friend = register("13800000002", "secret1", "小红");
        befriend(me, "13800000002");
        addComment(friend);
        addComment(friend, "score", "5");
        addComment(me);
        // This is the friendId of the only friend so far, 小红.
        String friendId = first(post("/friend/getFriends", me)).get("friendId").getAsString();
        Intent intent = new Intent().putExtra("UserName", "小红").putExtra("UserID", friendId);
        final FriendCommentActivity theirs = launch(FriendCommentActivity.class, intent);
        waitFor(() -> count(theirs) == 2);
        assertEquals("小红的评论", text(theirs, R.id.tv_title));
        assertEquals("全部评论(2)", headerText(theirs, R.id.tv_comment_num));
        assertEquals(View.GONE, theirs.findViewById(R.id.img_write).getVisibility());

        // a friend without comments: no "comment now"
        String other = register("13800000003", "secret1", "小刚");
        befriend(me, "13800000003");
        // UserID 3 is taken as 小刚's id, since he is the third account registered in this test.
        final FriendCommentActivity empty = launch(FriendCommentActivity.class,
                new Intent().putExtra("UserName", "小刚").putExtra("UserID", "3"));
        waitFor(() -> empty.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        // For someone else's empty list, the comment-now prompt stays hidden.
        assertFalse(empty.findViewById(R.id.tv_first_comment).isShown());

        // one who is no friend: the server's refusal shows
        register("13800000004", "secret1", "陌生人");
        // This is the fourth account, never befriended.
        final FriendCommentActivity refused = launch(FriendCommentActivity.class,
                new Intent().putExtra("UserName", "陌生人").putExtra("UserID", "4"));
        waitForToast("对方还不是您的好友");
        assertEquals(View.VISIBLE, refused.findViewById(R.id.rl_error).getVisibility());

        // my own empty list offers "comment now"
        setPrefs("Token", other);
        // With the token now 小刚's and no UserID, the screen shows his own list again. With no
        // comments, it offers the prompt and hides the write button.
        final FriendCommentActivity mine = launch(FriendCommentActivity.class, null);
        waitFor(() -> mine.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        assertEquals(View.GONE, mine.findViewById(R.id.img_write).getVisibility());
        assertTrue(mine.findViewById(R.id.tv_first_comment).isShown());
        click(mine, R.id.tv_first_comment);
        waitForStarted(SearchShopForCommentActivity.class);
    }

    @Test
    public void pickingAShopOpensTheCommentScreen() throws Exception {
        signIn("13800000001", "小明");
        SearchShopForCommentActivity picker = launch(SearchShopForCommentActivity.class, null);
        // Tapping a hot shop's name opens the comment screen for a result with request code 0. The
        // intent carries the shop's id, type and name.
        clickText(picker, "山城火锅");
        ShadowActivity.IntentForResult chip = waitForStartedForResult(picker, CommentActivity.class);
        assertEquals(0, chip.requestCode);
        assertEquals("3", chip.intent.getStringExtra("ShopID"));
        assertEquals("1", chip.intent.getStringExtra("ShopType"));
        assertEquals("山城火锅", chip.intent.getStringExtra("ShopName"));

        EditText search = (EditText) picker.findViewById(R.id.et_search_shop_for_comment);
        search.requestFocus();
        shadowOf(picker).setCurrentFocus(search); // Robolectric's Activity keeps its own focus
        search.setText("咖啡");
        // The keyboard's search action is what starts a search. Three results are expected, and
        // tapping position 1 picks the second.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView found = (ListView) picker.findViewById(R.id.listview_shop_search_for_comment);
        waitFor(() -> found.getVisibility() == View.VISIBLE && found.getAdapter().getCount() == 3);
        found.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult row = waitForStartedForResult(picker, CommentActivity.class);
        assertEquals(0, row.requestCode);
        assertEquals("5", row.intent.getStringExtra("ShopID"));
        assertEquals("2", row.intent.getStringExtra("ShopType"));
        assertEquals("拾光咖啡馆", row.intent.getStringExtra("ShopName"));

        search.setText("没有这家店");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> picker.findViewById(R.id.ll_search_shop_for_comment_empty_layout).getVisibility() == View.VISIBLE);
        // Emptying the field brings the hot list back without a search action.
        search.setText("");
        assertEquals(View.VISIBLE, picker.findViewById(R.id.ll_shop_search_for_comment_hot_layout).getVisibility());

        // A cancelled comment leaves the picker open, while a saved one closes it.
        shadowOf(picker).receiveResult(row.intent, Activity.RESULT_CANCELED, null);
        assertFalse(picker.isFinishing());
        shadowOf(picker).receiveResult(row.intent, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
    }
}
