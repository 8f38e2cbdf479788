package com.alratix.aiyov;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alratix.aiyov.db.DBHelper;
import com.alratix.aiyov.db.User;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Shared ground of the tests: a fresh stand-in server on the port that R.string.api_url names, the
 * permissions a device grants at install, and small steps that play the user (type, click) and wait for
 * Volley's replies on the paused main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(StubServer.DEFAULT_PORT);
        server.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // DBHelper keeps its DAOs in a static: a new application has a new database
        for (String name : new String[]{"instance", "mContext"}) {
            Field f = DBHelper.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, with short pauses for the network threads, until the condition holds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** Waits until a toast with this text shows. */
    protected void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    protected void waitForToast(int resId) throws Exception {
        waitForToast(app.getString(resId));
    }

    /** Waits for the next Activity that the app starts and returns its Intent. */
    protected Intent waitForStarted(final Class<?> cls) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(app).getNextStartedActivity();
                while (next != null && found[0] == null) {
                    if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                        found[0] = next;
                    }
                    next = found[0] == null ? shadowOf(app).getNextStartedActivity() : null;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClassName(app, cls.getName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        shadowOf(getMainLooper()).idle();
    }

    protected void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), v);
        assertEquals("not shown: " + activity.getResources().getResourceEntryName(id), View.VISIBLE, v.getVisibility());
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected String prefs(String key) {
        return app.getSharedPreferences("data", Context.MODE_PRIVATE).getString(key, "");
    }

    protected void setPrefs(String key, String value) {
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    // The server's side, through its own HTTP API ==================================================

    /** Form POST to the stand-in server, as RequestHelper sends it; returns the reply body. */
    protected String post(String path, String token, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder("token=" + URLEncoder.encode(token == null ? "" : token, "UTF-8"));
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            body.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.api_url) + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }

    /** Registers an account on the server and returns its token. */
    protected String register(String mobile, String password, String nickname) throws Exception {
        post("/user/sendCaptcha", "", "telephone", mobile, "captchaType", "1");
        String reply = post("/user/register", "", "account", mobile, "password", password,
                "captcha", server.lastCaptcha(mobile), "nickname", nickname);
        String token = new com.google.gson.JsonParser().parse(reply).getAsJsonObject()
                .getAsJsonArray("dataList").get(0).getAsJsonObject().get("token").getAsString();
        return token;
    }

    /** Registers an account and signs it in on this device, as a login leaves it. */
    protected String signIn(String mobile, String nickname) throws Exception {
        String token = register(mobile, "secret1", nickname);
        setPrefs("Token", token);
        setPrefs("IsFirstLaunch", "1");
        DBHelper.getInstance(app).setUser(new User(null, nickname, "", mobile, token, new Date()));
        return token;
    }

    /** Makes two registered users friends, as the home screen's contact upload does. */
    protected void befriend(String token, String... accounts) throws Exception {
        post("/friend/checkAndAddFriend", token, "accounts", String.join(",", accounts));
    }

    /** A clip at url (lasting durationMs, ready prepareMs after loading starts) and the players made from now on. */
    protected List<ShadowMediaPlayer> players(String url, int durationMs, int prepareMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, prepareMs));
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    /** Idles the main looper for a stretch of the app's own clock (countdowns, delayed posts). */
    protected void advance(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the shown text (a list row, a button) as a finger would: the nearest clickable view that holds it. */
    protected void clickText(final Activity activity, final String text) throws Exception {
        final View[] found = new View[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                found[0] = findShownText(activity.getWindow().getDecorView(), text);
                return found[0] != null;
            }
        });
        View v = found[0];
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static View findShownText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findShownText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the app starts this Activity for a result; returns the request (intent, request code). */
    protected org.robolectric.shadows.ShadowActivity.IntentForResult waitForStartedForResult(final Activity from,
            final Class<?> cls) throws Exception {
        final org.robolectric.shadows.ShadowActivity.IntentForResult[] found =
                new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                org.robolectric.shadows.ShadowActivity.IntentForResult next;
                while (found[0] == null && (next = shadowOf(from).getNextStartedActivityForResult()) != null) {
                    if (next.intent.getComponent().getClassName().equals(cls.getName())) {
                        found[0] = next;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    // Lists (MyUltimateRecyclerView with id ultimate_recycler_view) =================================

    protected android.support.v7.widget.RecyclerView list(Activity activity) {
        return ((com.marshalchen.ultimaterecyclerview.UltimateRecyclerView)
                activity.findViewById(R.id.ultimate_recycler_view)).mRecyclerView;
    }

    /** The list's rows now on screen (after a layout pass), those holding a view with markerId. */
    protected java.util.List<View> rows(Activity activity, int markerId) {
        advance(50);
        android.support.v7.widget.RecyclerView rv = list(activity);
        java.util.List<View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (rv.getChildAt(i).findViewById(markerId) != null) {
                rows.add(rv.getChildAt(i));
            }
        }
        return rows;
    }

    /** Scrolls the list to its end, where it asks for more. */
    protected void scrollToEnd(Activity activity) {
        android.support.v7.widget.RecyclerView rv = list(activity);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        advance(50);
    }

    /** A pull-down on the list: what the swipe gesture calls when it is released far enough. */
    protected void pullToRefresh(Activity activity) throws Exception {
        android.support.v4.widget.SwipeRefreshLayout swipe = ((com.marshalchen.ultimaterecyclerview.UltimateRecyclerView)
                activity.findViewById(R.id.ultimate_recycler_view)).mSwipeRefreshLayout;
        Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        swipe.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        shadowOf(getMainLooper()).idle();
    }

    /** The first entry of a reply's dataList. */
    protected static com.google.gson.JsonObject first(String reply) {
        return new com.google.gson.JsonParser().parse(reply).getAsJsonObject().getAsJsonArray("dataList").get(0)
                .getAsJsonObject();
    }

    /**
     * Writes a comment as this user, as the comment screen sends it: a text comment of score 4 on shop 3
     * unless keyValues say otherwise. Returns its id.
     */
    protected String addComment(String token, String... keyValues) throws Exception {
        java.util.Map<String, String> p = new java.util.LinkedHashMap<>();
        String[] defaults = {"shopId", "3", "score", "4", "commentGoodType", "1", "commentGood", "好吃",
                "commentBadType", "1", "commentBad", "略贵", "img", "", "attributeTags", "环境好", "deviceTags", "1,2"};
        for (int i = 0; i + 1 < defaults.length; i += 2) {
            p.put(defaults[i], defaults[i + 1]);
        }
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            p.put(keyValues[i], keyValues[i + 1]);
        }
        java.util.List<String> flat = new java.util.ArrayList<>();
        for (java.util.Map.Entry<String, String> e : p.entrySet()) {
            flat.add(e.getKey());
            flat.add(e.getValue());
        }
        return first(post("/comment/add", token, flat.toArray(new String[0]))).get("commentId").getAsString();
    }

    /** Taps the second of a comment's pictures p1.jpg,p2.jpg: the viewer opens on it with both URLs. */
    protected void assertSecondPictureOpensViewer(android.widget.GridView grid) throws Exception {
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent viewer = waitForStarted(ViewPagerActivity.class);
        String prefix = app.getString(R.string.oss_img_prefix);
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertEquals(java.util.Arrays.asList(prefix + "p1.jpg", prefix + "p2.jpg"), viewer.getStringArrayListExtra("imgList"));
    }
}
