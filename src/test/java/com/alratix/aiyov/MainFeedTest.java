/*
 * Runs MainActivity with a signed-in user, one friend and one unrelated user on the test server.
 * The feed helper posts comments alternately so the newest is always the friend's, and the tests
 * compare adapter ids with the posting order. Other tests cover voice playback on
 * ShadowMediaPlayer, the intent each entry starts, the avatar upload from the image picker's
 * result, and the return to SplashActivity when a restarted server no longer knows the token.
 */
package com.alratix.aiyov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alratix.aiyov.adapter.MainCommentAdapter;
import com.alratix.aiyov.db.DBHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import stubserver.StubServer;

/** The home screen: the feed of one's own and friends' comments, its paging, its entries, the avatar. */
public class MainFeedTest extends AppTestBase {

    private String me, friend;

    /** Signs in 小明 with friend 小红; comments 1..n alternate between them, the newest (n) by 小红. */
    private void feed(int n) throws Exception {
        me = signIn("13800000001", "小明");
        friend = register("13800000002", "secret1", "小红");
        befriend(me, "13800000002");
        // This user is never befriended, so none of their comments may reach the feed.
        register("13800000003", "secret1", "路人");
        for (int i = 1; i <= n; i++) {
            // The author is the friend when n - i is even. For n = 3, c1 is the friend's, c2 the
            // user's, and c3 the friend's, carrying two pictures.
            comment((n - i) % 2 == 0 ? friend : me, "c" + i, i == n ? "p1.jpg,p2.jpg" : "");
        }
    }

    private String comment(String token, String good, String img) throws Exception {
        return addComment(token, "commentGood", good, "img", img);
    }

    private MainCommentAdapter adapter(Activity main) {
        return (MainCommentAdapter) list(main).getAdapter();
    }

    @Test
    public void feedShowsOwnAndFriendsCommentsNewestFirstAndLikes() throws Exception {
        feed(3);
        // The stranger's comment must be left out, so the feed holds exactly the three from
        // feed(3).
        comment(register("13800000009", "secret1", "陌生人"), "not a friend", "");
        final MainActivity main = launch(MainActivity.class, null);
        waitFor(() -> adapter(main).getAdapterItemCount() == 3);
        assertEquals("小明", text(main, R.id.tv_nickname));
        View first = rows(main, R.id.tv_shop_name).get(0);
        assertEquals("小红", ((TextView) first.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("c3", ((TextView) first.findViewById(R.id.tv_comment_good)).getText().toString());
        assertEquals("山城火锅", ((TextView) first.findViewById(R.id.tv_shop_name)).getText().toString());
        // The first and last ids are the newest and oldest comment ids, 3 and 1.
        assertEquals("3", adapter(main).getFirstID());
        assertEquals("1", adapter(main).getLastID());

        first.findViewById(R.id.img_like).performClick();
        // The like shows on the row at once; waitFor then polls the server until the comment's
        // detail lists the liker.
        assertEquals("小明", ((TextView) rows(main, R.id.tv_shop_name).get(0).findViewById(R.id.tv_like)).getText().toString());
        waitFor(() -> first(post("/comment/detail", friend, "commentId", "3")).get("like").getAsString().equals("小明"));
    }

    @Test
    public void feedVoiceLoadsWithoutBlockingAndIsReleased() throws Exception {
        // feed(0) only sets up users; the one voice comment below is the whole feed.
        feed(0);
        addComment(friend, "commentGoodType", "2", "commentGood", "v1.amr|7");
        final MainActivity main = launch(MainActivity.class, null);
        waitFor(() -> adapter(main).getAdapterItemCount() == 1);
        // The URL is the voice prefix resource followed by the file name from the comment.
        String url = app.getString(R.string.oss_voice_prefix) + "v1.amr";
        List<ShadowMediaPlayer> players = players(url, 7000, 300);
        rows(main, R.id.tv_shop_name).get(0).findViewById(R.id.ll_comment_good_play).performClick();
        // The tap leaves the player PREPARING rather than playing, so preparation does not block
        // the main thread; advancing 300 ms brings it to STARTED.
        assertEquals(ShadowMediaPlayer.State.PREPARING, players.get(0).getState());
        advance(300);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        rows(main, R.id.tv_shop_name).get(0).findViewById(R.id.ll_comment_good_play).performClick();
        // Tapping the playing clip again releases its player.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        // leaving the screen while a clip plays releases its player
        rows(main, R.id.tv_shop_name).get(0).findViewById(R.id.ll_comment_good_play).performClick();
        advance(400);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        // The third tap created a second player, index 1, and destroying the activity released it.
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    @Test
    public void feedPagesOlderAndNewer() throws Exception {
        // Twelve comments exceed the first page of ten, which runs from 12 down to 3.
        feed(12);
        final MainActivity main = launch(MainActivity.class, null);
        waitFor(() -> adapter(main).getAdapterItemCount() == 10);
        assertEquals("12", adapter(main).getFirstID());
        assertEquals("3", adapter(main).getLastID());
        // scrolling to the end asks for what is older than the last entry
        scrollToEnd(main);
        waitFor(() -> adapter(main).getAdapterItemCount() == 12);
        assertEquals("1", adapter(main).getLastID());
        // pulling down asks for what is newer than the first entry
        comment(friend, "c13", "");
        // The new comment, id 13, arrives only through the pull, and the older pages stay in
        // place.
        pullToRefresh(main);
        waitFor(() -> adapter(main).getAdapterItemCount() == 13);
        assertEquals("13", adapter(main).getFirstID());
        assertEquals("1", adapter(main).getLastID());
    }

    @Test
    public void feedEntriesOpenTheirScreens() throws Exception {
        feed(1);
        MainActivity main = launch(MainActivity.class, null);
        waitFor(() -> adapter(main).getAdapterItemCount() == 1);
        View row = rows(main, R.id.tv_shop_name).get(0);

        row.findViewById(R.id.tv_shop_name).performClick();
        Intent shop = waitForStarted(ShopCommentActivity.class);
        // The shop entry passes the comment's shop id, name and type as extras.
        assertEquals("3", shop.getStringExtra("ShopID"));
        assertEquals("山城火锅", shop.getStringExtra("ShopName"));
        assertEquals("1", shop.getStringExtra("ShopType"));

        row.findViewById(R.id.tv_nickname).performClick();
        Intent friendList = waitForStarted(FriendCommentActivity.class);
        assertEquals("小红", friendList.getStringExtra("UserName"));
        // The friend's id is read from the server's friend list, because the row must pass the
        // server's id.
        String friendId = first(post("/friend/getFriends", me)).get("friendId").getAsString();
        assertEquals(friendId, friendList.getStringExtra("UserID"));

        assertSecondPictureOpensViewer((GridView) row.findViewById(R.id.grid_img_list));

        click(main, R.id.tv_main_search);
        waitForStarted(SearchShopAndFriendActivity.class);
        click(main, R.id.tv_main_write);
        waitForStarted(SearchShopForCommentActivity.class);
        click(main, R.id.tv_main_notice);
        waitForStarted(NoticeActivity.class);
        click(main, R.id.tv_main_my_comment);
        // The user's own list opens the same activity as a friend's list, but without a UserName
        // extra.
        assertFalse(waitForStarted(FriendCommentActivity.class).hasExtra("UserName"));

        // settings: back with RESULT_OK (password changed, login open) closes the home screen
        click(main, R.id.tv_main_set);
        ShadowActivity.IntentForResult set = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SetActivity.class.getName(), set.intent.getComponent().getClassName());
        // A cancelled result while a token is still stored leaves the home screen open.
        shadowOf(main).receiveResult(set.intent, Activity.RESULT_CANCELED, null);
        assertFalse(main.isFinishing());
        shadowOf(main).receiveResult(set.intent, Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());
        // back after signing out (no token) opens the start
        MainActivity main2 = launch(MainActivity.class, null);
        click(main2, R.id.tv_main_set);
        set = shadowOf(main2).getNextStartedActivityForResult();
        // Clearing the token before the result stands in for signing out inside settings.
        setPrefs("Token", "");
        shadowOf(main2).receiveResult(set.intent, Activity.RESULT_CANCELED, null);
        waitForStarted(SplashActivity.class);
        assertTrue(main2.isFinishing());
    }

    @Test
    public void avatarIsUploadedAndStored() throws Exception {
        me = signIn("13800000001", "小明");
        MainActivity main = launch(MainActivity.class, null);
        click(main, R.id.img_avatar);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());

        File photo = new File(app.getFilesDir(), "me.jpg");
        // ImageIO writes a real 64 by 48 JPEG, so the upload has actual image bytes to send.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(photo.getAbsolutePath()));
        // Delivers the picker's result as the library returns it: RESULT_SELECTED with a list of
        // paths in EXTRA_RESULT.
        shadowOf(main).receiveResult(pick.intent, MultiImageSelectorActivity.RESULT_SELECTED,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, paths));
        // A one-element array lets the lambda store the URL it polls, since captured locals must
        // be effectively final.
        final String[] avatar = new String[1];
        waitFor(() -> {
            avatar[0] = DBHelper.getInstance(app).getUser(me).getAvatarUrl();
            return avatar[0] != null && !avatar[0].isEmpty();
        });
        // The uploaded object must exist in the image bucket under the key saved as the avatar
        // URL.
        assertNotNull(server.storedObject("aiyov-img", avatar[0]));
        assertEquals(avatar[0], first(post("/user/autoLogin", me)).get("avatar").getAsString());
        // Saving the avatar keeps the user's other fields, such as the mobile number.
        assertEquals("13800000001", DBHelper.getInstance(app).getUser(me).getMobile());
    }

    @Test
    public void refusedTokenReturnsToTheStart() throws Exception {
        feed(1);
        final MainActivity main = launch(MainActivity.class, null);
        waitFor(() -> adapter(main).getAdapterItemCount() == 1);
        // the server restarts: it knows the token no more
        server.stop();
        // A new server on the same port holds no sessions, so the next request with the old token
        // is refused.
        server = new StubServer(StubServer.DEFAULT_PORT);
        server.start();
        pullToRefresh(main);
        waitFor(() -> main.isFinishing());
        assertEquals("", prefs("Token"));
        // the refused session's screens close with it
        int flags = waitForStarted(SplashActivity.class).getFlags();
        // Only the two flags are masked out, so other flags on the intent do not affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                flags & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
