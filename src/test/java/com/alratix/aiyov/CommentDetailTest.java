/*
 * Seeds the server over HTTP with two friends, a friend's comment carrying a voice clip, two
 * pictures and device tags, and a like from a third account. It then opens that comment's detail
 * screen and checks the shown fields, liking, voice playback and the picture viewer, and ends with
 * an id the server does not know. The like is posted before launch so that the screen's first load
 * already lists a liker.
 */
package com.alratix.aiyov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** One comment's detail (FriendCommentDetailActivity): what it shows, like, voice, pictures. */
public class CommentDetailTest extends AppTestBase {

    @Test
    public void detailShowsLikesPlaysAndOpensPictures() throws Exception {
        String me = signIn("13800000001", "小明");
        String friend = register("13800000002", "secret1", "小红");
        befriend(me, "13800000002");
        // commentGoodType 2 makes the good part a voice clip written as file|seconds. The text
        // view is expected hidden, the length shown as 5s, and v1.amr fetched below. deviceTags
        // 1,3 are checked as wifi and room shown and parking hidden.
        final String id = addComment(friend, "score", "5", "commentGoodType", "2", "commentGood", "v1.amr|5",
                "commentBad", "太吵", "img", "p1.jpg,p2.jpg", "deviceTags", "1,3");
        post("/comment/like", register("13800000003", "secret1", "小刚"), "shopId", "3", "commentId", id);

        final FriendCommentDetailActivity detail = launch(FriendCommentDetailActivity.class,
                new Intent().putExtra("CommentID", id).putExtra("UserName", ""));
        // The detail arrives through Volley, so the test polls until the title carries the
        // author's nickname before reading any other field.
        waitFor(() -> text(detail, R.id.tv_title).equals("小红的评论详情"));
        assertEquals("山城火锅", text(detail, R.id.tv_shop_name));
        assertEquals("望江路66号", text(detail, R.id.tv_address));
        assertEquals("5", text(detail, R.id.tv_score));
        assertEquals("1条评论 · 5.0分", text(detail, R.id.tv_comment_num));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_wifi).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_parking).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_room).getVisibility());
        assertEquals("太吵", text(detail, R.id.tv_comment_bad));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_comment_good).getVisibility());
        assertEquals("5s", text(detail, R.id.tv_comment_good_play_time));
        assertEquals("小刚", text(detail, R.id.tv_like));

        // like once: my nickname joins the likers, here and on the server
        click(detail, R.id.img_like);
        // This is checked with no wait because the screen adds my name itself before the server
        // answers. The next line polls the server for the same list.
        assertEquals("小刚,小明", text(detail, R.id.tv_like));
        waitFor(() -> first(post("/comment/detail", friend, "commentId", id)).get("like").getAsString().equals("小刚,小明"));
        // A second tap must neither add my name again nor bring the already-liked toast. The sleep
        // lets any request return before advance runs the looper.
        click(detail, R.id.img_like);
        Thread.sleep(300);
        advance(10);
        assertFalse(ShadowToast.showedToast("您已经赞过这条评论"));
        assertEquals("小刚,小明", text(detail, R.id.tv_like));

        // the voice loads from the store's voice prefix while the screen goes on, then plays; a
        // second tap releases it
        String url = app.getString(R.string.oss_voice_prefix) + "v1.amr";
        // The clip lasts 5000 ms and is ready 500 ms after loading starts, so the player stays
        // PREPARING until the clock moves 500 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 500));
        final List<MediaPlayer> players = new ArrayList<>();
        // Collects the MediaPlayer objects rather than their shadows, so isPlaying can be asked of
        // the player itself.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        click(detail, R.id.ll_comment_good_play);
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(url), shadowOf(players.get(0)).getDataSource());
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(players.get(0)).getState());
        assertTrue(detail.findViewById(R.id.img_good_voice_load).isShown());
        advance(500);
        assertTrue(players.get(0).isPlaying());
        assertTrue(detail.findViewById(R.id.img_good_voice_play).isShown());
        click(detail, R.id.ll_comment_good_play);
        // END is the released state, and the loading icon is expected to go away with it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertFalse(detail.findViewById(R.id.img_good_voice_load).isShown());

        // a picture opens the viewer on it
        assertSecondPictureOpensViewer((GridView) detail.findViewById(R.id.grid_img_list));

        // a comment the server does not know: its message
        launch(FriendCommentDetailActivity.class, new Intent().putExtra("CommentID", "99").putExtra("UserName", ""));
        // A second launch in the same test, where only the toast is checked.
        waitForToast("评论不存在");
    }
}
