/*
 * Tests NoticeActivity, the list of invitations a user receives. The friend sends like and comment
 * invitations through the server, and the tests then check the message texts, which rows open a
 * screen, selecting and deleting, retrying after a refused first load, and loading more on scroll.
 * Rows are found through the RecyclerView's drawn children, so only rows on screen are seen, while
 * serverMessages reads the same inbox from the server to confirm deletions.
 */
package com.alratix.aiyov;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alratix.aiyov.bean.ContactEntity;
import com.alratix.aiyov.control.MyUltimateRecyclerView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class NoticeTest extends AppTestBase {

    private String me, friend, commentId;

    /** Me (小明) and a friend (小红) who has written a comment. */
    private void setUpFriendWithComment() throws Exception {
        me = signIn("13800000001", "小明");
        friend = register("13900000002", "secret1", "小红");
        befriend(me, "13900000002");
        // The friend's comment on shop 1 gives like invitations a real comment id, read from the
        // reply's dataList.
        String reply = post("/comment/add", friend, "shopId", "1", "score", "5", "commentGoodType", "1",
                "commentGood", "好吃", "commentBadType", "1", "commentBad", "太挤", "img", "",
                "attributeTags", "环境好", "deviceTags", "1,2,3");
        commentId = JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("dataList").get(0)
                .getAsJsonObject().get("commentId").getAsString();
    }

    /** The friend invites me, with the contact JSON the invite screens send. */
    private void invite(String path, String key, String value, String msg) throws Exception {
        // Describes the signed-in user as an already-joined friend. Gson turns it into a
        // one-element JSON array for invitedPersonInformation.
        ContactEntity c = new ContactEntity();
        c.setName("小明");
        c.setAccount("13800000001");
        c.setNickname("小明");
        c.setFriendId("1");
        c.setHasJoined(true);
        post(path, friend, "msg", msg, key, value, "invitedPersonInformation",
                new Gson().toJson(Collections.singletonList(c)));
    }

    private RecyclerView list(NoticeActivity notice) {
        // Reads the inner RecyclerView straight from the custom view's field.
        return ((MyUltimateRecyclerView) notice.findViewById(R.id.ultimate_recycler_view)).mRecyclerView;
    }

    /** The messages' texts on screen, top down. */
    private List<String> rows(NoticeActivity notice) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = list(notice);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_msg);
            // Children without a tv_msg view are skipped, so only message rows are counted.
            if (tv != null) {
                rows.add(tv.getText().toString());
            }
        }
        return rows;
    }

    private View row(NoticeActivity notice, String endsWith) {
        RecyclerView list = list(notice);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_msg);
            // The first drawn row whose text ends with the suffix wins; if none matches, the
            // helper throws.
            if (tv != null && tv.getText().toString().endsWith(endsWith)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + endsWith);
    }

    private void waitForRows(final NoticeActivity notice, final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(notice).size() == n;
            }
        });
    }

    private JsonArray serverMessages(String token) throws Exception {
        // Same inbox query as the screen's first page: ten messages with empty nowId and other.
        return JsonParser.parseString(post("/message/getMessages", token, "getNum", "10", "getType", "2",
                "nowId", "", "other", "")).getAsJsonObject().getAsJsonArray("dataList");
    }

    @Test
    public void readOpenAndDeleteMessages() throws Exception {
        setUpFriendWithComment();
        invite("/message/inviteFriendWriteComment", "shopId", "2", "去试试湖畔小厨");
        invite("/message/inviteFriendLike", "commentId", commentId, "给我点个赞");
        NoticeActivity notice = launch(NoticeActivity.class, null);
        waitForRows(notice, 2);
        // The like invitation was sent last and tops the list, which shows newest first.
        assertEquals("小红邀请你为TA的评论点赞：给我点个赞", rows(notice).get(0));
        // a like invitation opens the comment; a comment invitation opens nothing
        row(notice, "给我点个赞").performClick();
        Intent detail = waitForStarted(FriendCommentDetailActivity.class);
        assertEquals(commentId, detail.getStringExtra("CommentID"));
        // A like invitation opens the comment with an empty UserName extra.
        assertEquals("", detail.getStringExtra("UserName"));
        row(notice, "去试试湖畔小厨").performClick();
        shadowOf(getMainLooper()).idle();
        // A comment invitation starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        click(notice, R.id.tv_edit);
        // In edit mode the edit button's label becomes cancel.
        assertEquals(app.getString(R.string.cancel), text(notice, R.id.tv_edit));
        // nothing selected: nothing is deleted
        click(notice, R.id.tv_delete);
        // The pause gives any request time to go out; no toast and two messages left on the server
        // show that nothing was sent.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertEquals(2, serverMessages(me).size());

        row(notice, "去试试湖畔小厨").findViewById(R.id.img_check).performClick();
        shadowOf(getMainLooper()).idle();
        // Checking one row's box puts the count, 1, into the delete label through format_delete.
        assertEquals(app.getString(R.string.format_delete, 1), text(notice, R.id.tv_delete));
        click(notice, R.id.tv_delete);
        waitForToast("已删除1条消息");
        waitForRows(notice, 1);
        assertEquals("小红邀请你为TA的评论点赞：给我点个赞", rows(notice).get(0));
        // After a deletion the screen leaves edit mode, and its label returns to edit.
        assertEquals(app.getString(R.string.edit), text(notice, R.id.tv_edit));
        JsonArray left = serverMessages(me);
        assertEquals(1, left.size());
        // Only the like invitation, msgType 3, remains on the server.
        assertEquals("3", left.get(0).getAsJsonObject().get("msgType").getAsString());
    }

    @Test
    public void aRefusedFirstLoadLeavesTheRetryView() throws Exception {
        setUpFriendWithComment();
        invite("/message/inviteFriendLike", "commentId", commentId, "给我点个赞");
        // An unknown token makes the server refuse the first load, which shows the retry view.
        setPrefs("Token", "expired");
        NoticeActivity notice = launch(NoticeActivity.class, null);
        waitForToast("登录已失效，请重新登录");
        assertEquals(View.VISIBLE, notice.findViewById(R.id.rl_error).getVisibility());
        setPrefs("Token", me);
        // With a good token restored, tapping the retry view loads the one message.
        click(notice, R.id.rl_error);
        waitForRows(notice, 1);
    }

    @Test
    public void loadMoreAsksForTheMessagesAfterTheLast() throws Exception {
        setUpFriendWithComment();
        for (int i = 1; i <= 12; i++) {
            invite("/message/inviteFriendLike", "commentId", commentId, "第" + i + "条");
        }
        final NoticeActivity notice = launch(NoticeActivity.class, null);
        final RecyclerView list = list(notice);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(notice).size() > 0;
            }
        });
        assertTrue(rows(notice).get(0).endsWith("第12条"));
        final UltimateViewAdapter adapter = (UltimateViewAdapter) list.getAdapter();
        // The first page holds ten of the twelve, starting with the newest.
        assertEquals(10, adapter.getAdapterItemCount());
        // the user scrolls to the end: the rest arrives below, oldest last
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll scrolls again, so the end of the list is reached whatever the row
                // heights are, until the second page brings the count to twelve.
                list.scrollBy(0, 2000);
                return adapter.getAdapterItemCount() == 12;
            }
        });
        list.scrollBy(0, 2000);
        // One more scroll and idle draw the appended rows, so the last three drawn are the oldest,
        // 3, 2 and 1.
        shadowOf(getMainLooper()).idle();
        List<String> rows = rows(notice);
        assertTrue(rows.get(rows.size() - 1).endsWith("第1条"));
        assertTrue(rows.get(rows.size() - 2).endsWith("第2条"));
        assertTrue(rows.get(rows.size() - 3).endsWith("第3条"));
    }
}
