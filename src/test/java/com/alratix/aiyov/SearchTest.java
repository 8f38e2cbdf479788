/*
 * Tests the combined shop and friend search screen against data served by the test server. It
 * checks the hot-shop and new-friend chips shown on opening, a shop search whose result opens shop
 * comments, and a friend search whose result opens friend comments, plus the invite link. open
 * returns once the hot-shop group can be found. search types a key, fires the keyboard's search
 * action and waits for either the result list or the empty view. texts reads the labels of a
 * group's children so a whole list can be compared as one string.
 */
package com.alratix.aiyov;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SearchTest extends AppTestBase {

    private SearchShopAndFriendActivity open() throws Exception {
        final SearchShopAndFriendActivity search = launch(SearchShopAndFriendActivity.class, null);
        // Polls until the hot-shop group can be found, so tests start only once it exists.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return search.findViewById(R.id.fl_hot_shop_in_shop_search) != null;
            }
        });
        return search;
    }

    private List<String> texts(ViewGroup group, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // With textId 0 each child is itself the TextView, as with the chips; otherwise the
            // label is looked up inside each row. For a ListView only the rows currently laid out
            // are read.
            texts.add(((TextView) (textId == 0 ? v : v.findViewById(textId))).getText().toString());
        }
        return texts;
    }

    /** Types the key and presses the keyboard's search key; waits until the view shows (result list or empty view). */
    private void search(final SearchShopAndFriendActivity search, String key, final int shownId) throws Exception {
        EditText et = search.findViewById(R.id.et_search_shop_and_friend);
        et.requestFocus();
        // Robolectric's activity reports as focused only what it is told
        shadowOf(search).setCurrentFocus(et);
        // Setting the text and then calling onEditorAction with IME_ACTION_SEARCH does what
        // pressing the keyboard's search key would.
        et.setText(key);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return search.findViewById(shownId).isShown();
            }
        });
    }

    @Test
    public void searchShopOpensItsComments() throws Exception {
        // signIn's return value identifies the signed-in user to befriend, which links them to the
        // other registered number.
        String me = signIn("13800000001", "小明");
        register("13900000002", "secret1", "小红");
        befriend(me, "13900000002");
        SearchShopAndFriendActivity search = open();
        // hot shops and new friends as chips; shop mode shows, the friend search is hidden
        ViewGroup hot = search.findViewById(R.id.fl_hot_shop_in_shop_search);
        assertTrue(hot.isShown());
        // The server's hot list yields eight chips.
        assertEquals(8, hot.getChildCount());
        assertTrue(texts(hot, 0).contains("山城火锅"));
        ViewGroup newFriends = search.findViewById(R.id.fl_new_friend_in_friend_search);
        assertEquals("[小红]", texts(newFriends, 0).toString());
        // The friend chips are already filled on opening, though only shop mode is shown.
        assertFalse(newFriends.isShown());
        assertEquals(app.getString(R.string.shop), text(search, R.id.tv_search_shop_and_friend_tag));

        search(search, "咖啡", R.id.listview_shop_search);
        ListView list = search.findViewById(R.id.listview_shop_search);
        assertEquals("[半亩花田咖啡, 拾光咖啡馆, 麦浪烘焙咖啡]", texts(list, R.id.tv_name_in_search_shop_item).toString());
        // Clicking the second row (position 1) must start ShopCommentActivity for result with
        // request code 0 and that shop's id, name and type as string extras.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult started = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(ShopCommentActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(0, started.requestCode);
        assertEquals("5", started.intent.getStringExtra("ShopID"));
        assertEquals("拾光咖啡馆", started.intent.getStringExtra("ShopName"));
        assertEquals("2", started.intent.getStringExtra("ShopType"));

        // nothing found: the empty view; clearing the box brings the hot shops back
        search(search, "没有这家店", R.id.ll_search_shop_empty_layout);
        assertFalse(list.isShown());
        // Clearing the box, with no search key pressed, brings the hot-shop view back.
        type(search, R.id.et_search_shop_and_friend, "");
        assertTrue(hot.isShown());
        // searching an empty box sends nothing (the server would list every shop)
        ((EditText) search.findViewById(R.id.et_search_shop_and_friend)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The short sleep and the looper idle give any request time to come back before the hot
        // view is checked again.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertTrue(hot.isShown());
        assertFalse(search.isFinishing());
    }

    @Test
    public void searchFriendOpensTheirCommentsAndInvite() throws Exception {
        String me = signIn("13800000001", "小明");
        register("13900000002", "secret1", "小红");
        register("13700000003", "secret1", "阿杜");
        befriend(me, "13900000002", "13700000003");
        SearchShopAndFriendActivity search = open();
        // The switcher opens a popup whose friend entry switches to friend mode and closes it once
        // the looper runs.
        click(search, R.id.ll_search_shop_and_friend_switcher);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_dialog_friend).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(popup.isShowing());
        assertEquals(app.getString(R.string.friend), text(search, R.id.tv_search_shop_and_friend_tag));
        assertTrue(search.findViewById(R.id.fl_new_friend_in_friend_search).isShown());
        assertFalse(search.findViewById(R.id.fl_hot_shop_in_shop_search).isShown());

        search(search, "小红", R.id.listview_friend_search);
        ListView list = search.findViewById(R.id.listview_friend_search);
        assertEquals("[小红]", texts(list, R.id.tv_name_in_search_friend_item).toString());
        // Friend rows start FriendCommentActivity plainly, not for result, with the name and the
        // id as strings.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent friend = waitForStarted(FriendCommentActivity.class);
        assertEquals("小红", friend.getStringExtra("UserName"));
        assertEquals("2", friend.getStringExtra("UserID"));

        search(search, "老王", R.id.ll_search_friend_empty_layout);
        assertFalse(list.isShown());

        // The invite link opens InviteContactsActivity with isInviteJoin set.
        click(search, R.id.tv_invite_friend_in_friend_search);
        assertTrue(waitForStarted(InviteContactsActivity.class).getBooleanExtra("isInviteJoin", false));
    }
}
