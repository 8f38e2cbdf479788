/*
 * Drives InviteContactsActivity under Robolectric against the test server, covering the
 * pinyin-sorted contact list with its letter headers and search, texting invitations to contacts
 * who have not joined, and passing a chosen friend on to the comment or like invitation screen.
 * Each test builds the same state with setUpContacts and then opens the activity with a single
 * extra, isInviteJoin, shopID or commentID, which selects the mode. The helpers read rows through
 * the list's adapter or its drawn children, so they depend on the row layout's view ids. Results
 * are checked on screen, in the intents the activity starts, and in what the server recorded.
 */
package com.alratix.aiyov;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alratix.aiyov.bean.ContactEntity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class InviteTest extends AppTestBase {

    /**
     * Session tokens from signIn and register; post and lastMessage take one to act as that user.
     */
    private String me, red;

    /** Me (小明) with friend 小红 among six phone contacts. */
    private void setUpContacts() throws Exception {
        me = signIn("13800000001", "小明");
        red = register("13900000002", "secret1", "小红");
        befriend(me, "13900000002");
        // Arguments alternate name, then number. Only the fourth pair matches a registered friend,
        // so exactly one row should show as joined. The digit-led name gives the list a row under
        // the '#' header.
        DeviceContacts.install("张三", "13700000003", "刘备", "13600000006", "李四", "13600000004",
                "小红", "13900000002", "阿杜", "13500000005", "8哥", "13300000008");
    }

    /**
     * Puts the mode extra as a boolean when given a Boolean and as a string otherwise, so any
     * other type fails the String cast. It then launches the activity and blocks until the list
     * has an adapter and at least one drawn child, so the helpers below have rows to read.
     */
    private InviteContactsActivity open(String key, Object value) throws Exception {
        Intent intent = new Intent();
        if (value instanceof Boolean) {
            intent.putExtra(key, (Boolean) value);
        } else {
            intent.putExtra(key, (String) value);
        }
        final InviteContactsActivity invite = launch(InviteContactsActivity.class, intent);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = invite.findViewById(R.id.listview_invite_contacts);
                // The adapter is checked first because the list has none until the contacts are
                // bound.
                return list.getAdapter() != null && list.getChildCount() > 0;
            }
        });
        return invite;
    }

    /** Every row as the list draws it: "letter name" on a row with a header, else "name". */
    private List<String> rows(InviteContactsActivity invite) {
        ListView list = invite.findViewById(R.id.listview_invite_contacts);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for every position, so rows
            // scrolled off screen are read too, not only the list's visible children.
            View row = adapter.getView(i, null, list);
            TextView header = row.findViewById(R.id.tv_catalog_item_contact);
            String name = ((TextView) row.findViewById(R.id.tv_item_name_invite_contacts)).getText().toString();
            // The header shows only on the first row of a letter group. For example, the two L
            // contacts read "L 李四" and then plain "刘备".
            rows.add(header.getVisibility() == View.VISIBLE ? header.getText() + " " + name : name);
        }
        return rows;
    }

    /** Scrolls to the contact's row and taps it; returns the row. */
    private View tap(InviteContactsActivity invite, String name) {
        ListView list = invite.findViewById(R.id.listview_invite_contacts);
        for (int i = 0; i < list.getCount(); i++) {
            // The adapter's items are ContactEntity objects, so a contact is matched by its name
            // rather than by what the row draws.
            if (name.equals(((ContactEntity) list.getItemAtPosition(i)).getName())) {
                // After setSelection scrolls and the looper idles, the row is the child at
                // position minus the first visible position. For example, position 5 with first
                // visible 2 is child 3.
                list.setSelection(i);
                shadowOf(getMainLooper()).idle();
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                // Guards the index arithmetic above: a wrong child would carry another contact's
                // name.
                assertEquals(name, ((TextView) row.findViewById(R.id.tv_item_name_invite_contacts)).getText().toString());
                // a touch reaches only a clickable row
                View box = row.findViewById(R.id.ll_item_contact_container);
                if (box.isClickable()) {
                    box.performClick();
                    shadowOf(getMainLooper()).idle();
                }
                // The row is returned even when it was not clicked, so a test can inspect a joined
                // contact's row.
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The newest message of the user, from the server. */
    private JsonObject lastMessage(String token) throws Exception {
        // Reads the first entry of dataList, so it fails if the user has no messages at all.
        return JsonParser.parseString(post("/message/getMessages", token, "getNum", "10", "getType", "2",
                "nowId", "", "other", "")).getAsJsonObject().getAsJsonArray("dataList").get(0).getAsJsonObject();
    }

    @Test
    public void contactsSortedByPinyinWithHeadersAndFiltered() throws Exception {
        // Expected order groups contacts by the pinyin initial of their name, A, L, X and Z, with
        // the digit-led name last under '#'.
        setUpContacts();
        InviteContactsActivity invite = open("isInviteJoin", true);
        assertEquals("[A 阿杜, L 李四, 刘备, X 小红, Z 张三, # 8哥]", rows(invite).toString());
        View joined = tap(invite, "小红");
        // Only a joined contact's row carries this nickname line and the has-joined mark.
        assertEquals("哎哟喂：小红", ((TextView) joined.findViewById(R.id.tv_item_nickname_invite_contacts)).getText());
        assertTrue(joined.findViewById(R.id.tv_item_has_joined_invite_contacts).isShown());
        // Search matches pinyin. "li" keeps both L contacts, "zhang" keeps one, "wang" keeps none
        // and shows the empty text, and clearing the query brings back all six and hides it again.
        type(invite, R.id.et_invite_contacts_search, "li");
        assertEquals("[L 李四, 刘备]", rows(invite).toString());
        type(invite, R.id.et_invite_contacts_search, "zhang");
        assertEquals("[Z 张三]", rows(invite).toString());
        type(invite, R.id.et_invite_contacts_search, "wang");
        assertTrue(invite.findViewById(R.id.tv_invite_contacts_no_contacts).isShown());
        type(invite, R.id.et_invite_contacts_search, "");
        assertEquals(6, rows(invite).size());
        assertFalse(invite.findViewById(R.id.tv_invite_contacts_no_contacts).isShown());
    }

    @Test
    public void inviteToJoinTextsTheChosenContacts() throws Exception {
        setUpContacts();
        InviteContactsActivity invite = open("isInviteJoin", true);
        // a contact who has joined can't be chosen
        View joined = tap(invite, "小红");
        // The joined row's checkbox is hidden, so the tap in tap() chooses nothing and the button
        // keeps its bare label.
        assertEquals(View.INVISIBLE, joined.findViewById(R.id.cb_item_invite_contacts).getVisibility());
        assertEquals(app.getString(R.string.sure2), text(invite, R.id.tv_invite_contacts));
        click(invite, R.id.tv_invite_contacts);
        // With nothing chosen, the confirm click stops at a toast.
        waitForToast(R.string.choose_a_contact_at_least);
        // select all leaves the joined one out
        click(invite, R.id.layout_invite_contacts_checkbox);
        // Five is the six contacts minus the one joined friend.
        assertEquals(app.getString(R.string.sure2) + "(5)", text(invite, R.id.tv_invite_contacts));
        // A second click on select-all clears every choice.
        click(invite, R.id.layout_invite_contacts_checkbox);
        assertEquals(app.getString(R.string.sure2), text(invite, R.id.tv_invite_contacts));
        tap(invite, "李四");
        assertEquals(app.getString(R.string.sure2) + "(1)", text(invite, R.id.tv_invite_contacts));
        click(invite, R.id.tv_invite_contacts);
        waitForToast(R.string.invite_successful);
        // The server records a text to the chosen contact's number that names the contact and the
        // inviter's nickname.
        assertTrue(server.sentTexts().contains("13600000004: 李四，小明邀请你加入，一起分享身边的好店。"));
        // A successful send closes the screen.
        assertTrue(invite.isFinishing());
    }

    @Test
    public void inviteFriendToCommentOnShop() throws Exception {
        // In shopID mode, choosing the joined friend and confirming starts
        // EditInviteCommentActivity for a result instead of sending anything.
        setUpContacts();
        InviteContactsActivity invite = open("shopID", "2");
        tap(invite, "小红");
        click(invite, R.id.tv_invite_contacts);
        ShadowActivity.IntentForResult next = shadowOf(invite).getNextStartedActivityForResult();
        assertEquals(EditInviteCommentActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(0, next.requestCode);
        assertEquals("2", next.intent.getStringExtra("shopID"));
        // The chosen contacts travel as the serializable "commitList" extra; it must hold only the
        // one tapped friend.
        List<?> chosen = (List<?>) next.intent.getSerializableExtra("commitList");
        assertEquals("13900000002", ((ContactEntity) chosen.get(0)).getAccount());
        assertEquals(1, chosen.size());

        // Robolectric only records started intents, so the next screen is launched by hand from
        // the captured intent.
        EditInviteCommentActivity edit = launch(EditInviteCommentActivity.class, next.intent);
        click(edit, R.id.tv_invite_contacts_to_comment);
        // Empty content is refused before any request is made.
        waitForToast(R.string.tip_content_can_not_empty);
        type(edit, R.id.et_invite_comment, "一起去尝尝");
        click(edit, R.id.tv_invite_contacts_to_comment);
        waitForToast(R.string.send_successful);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());
        // The friend's newest message carries the shop id from the extra as its param, and ends
        // with the typed text.
        JsonObject message = lastMessage(red);
        assertEquals("2", message.get("msgType").getAsString());
        assertEquals("2", message.get("param").getAsString());
        assertTrue(message.get("title").getAsString().endsWith("一起去尝尝"));
        // Handing RESULT_OK back to the invite screen makes it finish as well.
        shadowOf(invite).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertTrue(invite.isFinishing());
    }

    @Test
    public void inviteFriendToLikeMyComment() throws Exception {
        setUpContacts();
        // The signed-in user writes a comment on shop 1; its id, from the reply's dataList,
        // becomes the commentID extra.
        String reply = post("/comment/add", me, "shopId", "1", "score", "4", "commentGoodType", "1",
                "commentGood", "辣得过瘾", "commentBadType", "1", "commentBad", "排队久", "img", "",
                "attributeTags", "菜品地道", "deviceTags", "1");
        String commentId = JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("dataList").get(0)
                .getAsJsonObject().get("commentId").getAsString();
        InviteContactsActivity invite = open("commentID", commentId);
        tap(invite, "小红");
        click(invite, R.id.tv_invite_contacts);
        ShadowActivity.IntentForResult next = shadowOf(invite).getNextStartedActivityForResult();
        assertEquals(EditInviteLikeActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(commentId, next.intent.getStringExtra("commentID"));
        EditInviteLikeActivity edit = launch(EditInviteLikeActivity.class, next.intent);
        type(edit, R.id.et_invite_like, "帮我点个赞");
        click(edit, R.id.tv_invite_contacts_to_like);
        waitForToast(R.string.send_successful);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        JsonObject message = lastMessage(red);
        // Like invitations arrive as a different msgType from comment invitations, and their param
        // is the comment id.
        assertEquals("3", message.get("msgType").getAsString());
        assertEquals(commentId, message.get("param").getAsString());
    }

    @Test
    public void noContactsOpenNowOpensTheSettingsAppList() throws Exception {
        signIn("13800000001", "小明");
        // With no arguments, the device has no contacts, which makes the activity show its dialog.
        DeviceContacts.install();
        // the device's settings app, and a start that fails as a device's does when nothing answers
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings$ManageApplicationsActivity");
        // Registers an activity that answers ACTION_MANAGE_APPLICATIONS_SETTINGS in the default
        // category, which startActivity requires for an implicit intent.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter);
        // With activity checking on, startActivity throws ActivityNotFoundException for any intent
        // that nothing resolves.
        shadowOf(app).checkActivities(true);
        launch(InviteContactsActivity.class, new Intent().putExtra("isInviteJoin", true));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        // Taps the confirm button of the library dialog by its id.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(getMainLooper()).idle();
        // The started intent carries the app-list settings action.
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
