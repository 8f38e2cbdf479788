package com.alratix.aiyov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alratix.aiyov.adapter.MainCommentAdapter;
import com.alratix.aiyov.db.DBHelper;
import com.alratix.aiyov.db.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Two people who have each other's number: they register, become friends, one writes a comment with a
 * photo and a voice clip and asks the other to like it; the other reads the message, opens the comment,
 * listens, sees the photo and likes it.
 */
public class TwoUsersTest extends AppTestBase {

    private static final String A = "13800000001", B = "13800000002";

    /** Stores an object as the OSS SDK does (PUT /bucket/key). */
    private void put(String bucket, String key, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.endpoint) + "/" + bucket + "/" + key)
                .openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.getOutputStream().write(body);
        assertEquals(200, c.getResponseCode());
    }

    private byte[] get(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void twoFriendsCommentInviteAndLike() throws Exception {
        DeviceContacts.install("小红", "+86 138 0000 0002");

        // A registers through the screens; a wrong code first comes back as the server's message
        RegisterActivity reg = launch(RegisterActivity.class, null);
        type(reg, R.id.et_mobile, A);
        click(reg, R.id.tv_captcha);
        waitForToast(R.string.get_captcha_successful);
        String code = server.lastCaptcha(A);
        type(reg, R.id.et_captcha, code.equals("0000") ? "1111" : "0000");
        waitForToast("验证码错误");
        assertTrue(reg.findViewById(R.id.et_captcha).isEnabled());
        type(reg, R.id.et_captcha, code);
        waitForToast(R.string.check_captcha_code_successful);
        type(reg, R.id.et_password, "secret1");
        click(reg, R.id.btn_register);
        ShadowActivity.IntentForResult next = waitForStartedForResult(reg, SetNicknameActivity.class);
        SetNicknameActivity nick = launch(SetNicknameActivity.class, next.intent);
        type(nick, R.id.et_set_nickname, "小明");
        click(nick, R.id.tv_set_nickname);
        waitForToast(R.string.register_successful);
        assertEquals(Activity.RESULT_OK, shadowOf(nick).getResultCode());
        final String a = prefs("Token");
        shadowOf(reg).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());

        // the same number again is taken
        RegisterActivity again = launch(RegisterActivity.class, null);
        type(again, R.id.et_mobile, A);
        click(again, R.id.tv_captcha);
        waitForToast("该手机号已注册");

        // B joins; A's home screen sends A's contacts, and B becomes A's friend
        final String b = register(B, "secret2", "小红");
        launch(MainActivity.class, null);
        waitFor(() -> post("/friend/getFriends", a).contains("\"nickname\":\"小红\""));

        // A writes a comment with a photo and a voice clip, as the comment screen leaves them
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        byte[] voice = "#!AMR\n voice of A".getBytes("UTF-8");
        put("aiyov-img", "a_photo.jpg", jpeg.toByteArray());
        put("aiyov-voice", "a_voice.amr", voice);
        final String commentId = addComment(a, "commentGoodType", "2", "commentGood", "a_voice.amr|4",
                "img", "a_photo.jpg");

        // ... and asks B, shown among A's contacts as joined, to like it
        InviteContactsActivity invite = launch(InviteContactsActivity.class, new Intent().putExtra("commentID", commentId));
        clickText(invite, "小红");
        View contact = ((ListView) invite.findViewById(R.id.listview_invite_contacts)).getChildAt(0);
        assertEquals(View.VISIBLE, contact.findViewById(R.id.tv_item_has_joined_invite_contacts).getVisibility());
        click(invite, R.id.tv_invite_contacts);
        next = waitForStartedForResult(invite, EditInviteLikeActivity.class);
        EditInviteLikeActivity edit = launch(EditInviteLikeActivity.class, next.intent);
        type(edit, R.id.et_invite_like, "帮我点个赞");
        click(edit, R.id.tv_invite_contacts_to_like);
        waitForToast(R.string.send_successful);
        shadowOf(invite).receiveResult(next.intent, shadowOf(edit).getResultCode(), null);
        assertTrue(invite.isFinishing());

        // B's device: B signed in, A among B's contacts
        setPrefs("Token", b);
        DBHelper.getInstance(app).setUser(new User(null, "小红", "", B, b, new Date()));
        DeviceContacts.install("小明", A);
        final MainActivity home = launch(MainActivity.class, null);
        waitFor(() -> ((MainCommentAdapter) list(home).getAdapter()).getAdapterItemCount() == 1);
        assertEquals("小明", ((TextView) rows(home, R.id.tv_nickname).get(0).findViewById(R.id.tv_nickname))
                .getText().toString());
        assertTrue(post("/friend/getFriends", b).contains("\"nickname\":\"小明\""));

        // B reads the message and opens the comment
        final NoticeActivity notice = launch(NoticeActivity.class, null);
        waitFor(() -> rows(notice, R.id.tv_msg).size() == 1);
        View message = rows(notice, R.id.tv_msg).get(0);
        assertTrue(((TextView) message.findViewById(R.id.tv_msg)).getText().toString().contains("帮我点个赞"));
        message.performClick();
        Intent open = waitForStarted(FriendCommentDetailActivity.class);
        assertEquals(commentId, open.getStringExtra("CommentID"));
        final FriendCommentDetailActivity detail = launch(FriendCommentDetailActivity.class, open);
        waitFor(() -> text(detail, R.id.tv_title).equals("小明的评论详情"));

        // the voice: the player gets the clip's address in the store
        String voiceUrl = app.getString(R.string.oss_voice_prefix) + "a_voice.amr";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voiceUrl), new ShadowMediaPlayer.MediaInfo(4000, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        assertEquals("4s", text(detail, R.id.tv_comment_good_play_time));
        click(detail, R.id.ll_comment_good_play);
        assertEquals(DataSource.toDataSource(voiceUrl), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
        assertTrue(Arrays.equals(voice, get(voiceUrl)));

        // the photo: loaded from the store into the grid
        final String photoUrl = app.getString(R.string.oss_img_prefix) + "a_photo.jpg";
        assertEquals(1, ((GridView) detail.findViewById(R.id.grid_img_list)).getAdapter().getCount());
        waitFor(() -> {
            advance(20);
            return !MemoryCacheUtils.findCachedBitmapsForImageUri(photoUrl, ImageLoader.getInstance().getMemoryCache())
                    .isEmpty();
        });

        // B likes it
        click(detail, R.id.img_like);
        assertEquals("小红", text(detail, R.id.tv_like));
        waitFor(() -> first(post("/comment/detail", a, "commentId", commentId)).get("like").getAsString().equals("小红"));
    }
}
