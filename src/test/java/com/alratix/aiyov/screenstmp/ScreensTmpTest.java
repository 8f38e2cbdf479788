package com.alratix.aiyov.screenstmp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.alratix.aiyov.*;
import com.alratix.aiyov.db.DBHelper;
import com.alratix.aiyov.db.User;
import com.alratix.aiyov.tools.ServiceAction;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.*;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreensTmpTest {
    static StubServer server;
    Application app;

    public static class Contacts extends ContentProvider {
        static String number;
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            if (number != null) c.addRow(new Object[]{"Friend", number});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        if (server == null) { server = new StubServer(18080); server.start(); }
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    static JsonObject post(String path, String... kv) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) b.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
        c.setDoOutput(true); c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(b.toString().getBytes("UTF-8"));
        String s = new String(c.getInputStream().readAllBytes(), "UTF-8");
        return new Gson().fromJson(s, JsonObject.class);
    }

    static String register(String mobile, String nick) throws Exception {
        post("/user/sendCaptcha", "telephone", mobile, "captchaType", "1", "token", "");
        String code = server.lastCaptcha(mobile);
        JsonObject r = post("/user/register", "account", mobile, "password", "123456", "captcha", code, "nickname", nick, "token", "");
        assertEquals(r.toString(), "0000", r.get("code").getAsString());
        return r.getAsJsonArray("dataList").get(0).getAsJsonObject().get("token").getAsString();
    }

    void loop(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) { shadowOf(getMainLooper()).idle(); Thread.sleep(20); }
    }

    void signIn(String mobile, String nick, String token) {
        app.getSharedPreferences("data", 0).edit().putString("Token", token).commit();
        DBHelper.getInstance(app).setUser(new User(null, nick, "", mobile, token, new Date()));
    }

    static void shot(Activity a, String name) throws Exception {
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 720, 1280);
        Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        d.draw(new android.graphics.Canvas(b));
        ByteArrayOutputStream o = new ByteArrayOutputStream(); b.compress(Bitmap.CompressFormat.PNG, 100, o); java.nio.file.Files.write(new File("/tmp/screens-" + name + ".png").toPath(), o.toByteArray());
    }

    @Test
    public void all() throws Exception {
        String ma = "13900000001", mb = "13900000002";
        String ta = register(ma, "Alice");
        String tb = register(mb, "Bob");
        JsonObject add = post("/comment/add", "token", ta, "shopId", "1", "score", "5", "commentGoodType", "1", "commentGood", "good food",
                "commentBadType", "1", "commentBad", "slow", "img", "", "attributeTags", "tasty", "deviceTags", "1,2");
        assertEquals(add.toString(), "0000", add.get("code").getAsString());

        // ---- Main as Bob, who has Alice in contacts
        Contacts.number = ma;
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        signIn(mb, "Bob", tb);
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        loop(3000);
        TextView title = main.findViewById(R.id.tv_title);
        System.out.println("MAIN title=" + title.getText() + " nick=" + ((TextView) main.findViewById(R.id.tv_nickname)).getText());
        com.alratix.aiyov.control.MyUltimateRecyclerView rv = main.findViewById(R.id.ultimate_recycler_view);
        System.out.println("MAIN items=" + rv.getAdapter().getItemCount() + " loading=" + main.findViewById(R.id.rl_loading).getVisibility()
                + " error=" + main.findViewById(R.id.rl_error).getVisibility() + " toast=" + ShadowToast.getTextOfLatestToast());
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1800);
        View row = null;
        android.support.v7.widget.RecyclerView inner = rv.mRecyclerView;
        for (int i = 0; i < inner.getChildCount(); i++) if (inner.getChildAt(i).findViewById(R.id.tv_shop_name) != null) row = inner.getChildAt(i);
        assertNotNull("feed row", row);
        System.out.println("ROW shop=" + ((TextView) row.findViewById(R.id.tv_shop_name)).getText() + " nick=" + ((TextView) row.findViewById(R.id.tv_nickname)).getText());
        shot(main, "main");
        row.findViewById(R.id.tv_shop_name).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        System.out.println("SHOP -> " + i.getComponent().getShortClassName() + " " + i.getStringExtra("ShopID") + " " + i.getStringExtra("ShopName") + " " + i.getStringExtra("ShopType"));
        row.findViewById(R.id.tv_nickname).performClick();
        i = shadowOf(main).getNextStartedActivity();
        System.out.println("NICK -> " + i.getComponent().getShortClassName() + " " + i.getStringExtra("UserName") + " " + i.getStringExtra("UserID"));
        row.findViewById(R.id.img_like).performClick();
        loop(1500);
        System.out.println("LIKE -> " + ((TextView) row.findViewById(R.id.tv_like)).getText() + " toast=" + ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.tv_main_search, R.id.tv_main_write, R.id.tv_main_notice, R.id.tv_main_my_comment, R.id.tv_main_set, R.id.tv_nickname, R.id.img_avatar}) {
            main.findViewById(id).performClick();
            i = shadowOf(main).getNextStartedActivity();
            System.out.println("ENTRY -> " + i.getComponent().getShortClassName() + " " + i.getExtras());
        }
        // nickname result
        Intent res = new Intent().putExtra("nickname", "Bobby");
        shadowOf(main).receiveResult(new Intent(main, SetNicknameActivity.class).putExtra("isEditing", true), Activity.RESULT_OK, res);
        System.out.println("NICK result -> " + ((TextView) main.findViewById(R.id.tv_nickname)).getText() + " db=" + DBHelper.getInstance(app).getUser2().getNickname());
        // avatar result
        File f = new File(app.getCacheDir(), "pick.jpg");
        Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream bo = new ByteArrayOutputStream(); bmp.compress(Bitmap.CompressFormat.JPEG, 80, bo); java.nio.file.Files.write(f.toPath(), bo.toByteArray());
        Intent sel = new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(f.getAbsolutePath())));
        shadowOf(main).receiveResult(new Intent(main, me.nereo.multi_image_selector.MultiImageSelectorActivity.class), 333, sel);
        loop(4000);
        String av = DBHelper.getInstance(app).getUser2().getAvatarUrl();
        System.out.println("AVATAR db=" + av + " stored=" + (av == null || av.isEmpty() ? null : server.storedObject("aiyov-img", av) != null) + " toast=" + ShadowToast.getTextOfLatestToast());
        JsonObject al = post("/user/autoLogin", "token", tb);
        System.out.println("AVATAR server=" + al);
        // set: sign-out
        app.getSharedPreferences("data", 0).edit().putString("Token", "").commit();
        shadowOf(main).receiveResult(new Intent(main, SetActivity.class), 0, null);
        i = shadowOf(main).getNextStartedActivity();
        System.out.println("SIGNOUT -> " + (i == null ? null : i.getComponent().getShortClassName()) + " finishing=" + main.isFinishing());
        mc.pause().stop().destroy();

        // ---- token invalid
        signIn(mb, "Bob", tb);
        mc = Robolectric.buildActivity(MainActivity.class).setup();
        main = mc.get();
        loop(1000);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(ServiceAction.ACTION_TOKEN_INVALID));
        loop(300);
        i = shadowOf(main).getNextStartedActivity();
        System.out.println("INVALID -> " + (i == null ? null : i.getComponent().getShortClassName()) + " finishing=" + main.isFinishing() + " token='" + app.getSharedPreferences("data", 0).getString("Token", "x") + "'");
        mc.pause().stop().destroy();

        // ---- splash
        ActivityController<SplashActivity> sc = Robolectric.buildActivity(SplashActivity.class).setup();
        i = shadowOf(sc.get()).getNextStartedActivity();
        System.out.println("SPLASH with user -> " + (i == null ? null : i.getComponent().getShortClassName()) + " finishing=" + sc.get().isFinishing());
        DBHelper.getInstance(app).deleteUser();
        sc = Robolectric.buildActivity(SplashActivity.class).setup();
        loop(300);
        SplashActivity sp = sc.get();
        System.out.println("SPLASH no user: fragment=" + (sp.findViewById(R.id.recycler_list) != null) + " pop=" + sp.findViewById(R.id.ll_pop_container).getVisibility());
        shot(sp, "splash");
        sp.findViewById(R.id.btn_cancel).performClick();
        System.out.println("SPLASH cancel pop=" + sp.findViewById(R.id.ll_pop_container).getVisibility());
        sp.findViewById(R.id.tv_splash_login).performClick();
        System.out.println("SPLASH again pop=" + sp.findViewById(R.id.ll_pop_container).getVisibility());

        // ---- protocol
        ActivityController<ProtocolActivity> pc = Robolectric.buildActivity(ProtocolActivity.class).setup();
        loop(1500);
        shot(pc.get(), "protocol");
        System.out.println("PROTOCOL title=" + ((TextView) pc.get().findViewById(R.id.tv_title)).getText() + " text=" + ((TextView) pc.get().findViewById(R.id.tv_protocol)).getText().toString().substring(0, 20));

        // ---- about
        ActivityController<AboutActivity> ac = Robolectric.buildActivity(AboutActivity.class).setup();
        System.out.println("ABOUT " + ((TextView) ac.get().findViewById(R.id.tv_title)).getText() + " / " + ((TextView) ac.get().findViewById(R.id.tv_app_name)).getText() + " / " + ((TextView) ac.get().findViewById(R.id.tv_version)).getText());
        shot(ac.get(), "about");
        ac.get().findViewById(R.id.tv_feedback).performClick();
        i = shadowOf(ac.get()).getNextStartedActivity();
        System.out.println("ABOUT -> " + i.getComponent().getShortClassName());
        ac.get().findViewById(R.id.img_title_back).performClick();
        System.out.println("ABOUT back finishing=" + ac.get().isFinishing());
    }
}
