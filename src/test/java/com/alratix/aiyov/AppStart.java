package com.alratix.aiyov;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command, not a test (surefire leaves it out of `mvn test`):
 *
 *   mvn test -Dtest=AppStart
 *
 * Starts the app in its host as a launcher does: Robolectric launches IndexActivity (against the stand-in
 * server, which must already run: see README.md), then lets the main looper run in step with real time,
 * starting each activity that the current one starts, until no new screen has come for a while. It prints
 * the chain of screens, the class and title of the screen it reached (TextView tv_title, else the
 * activity's title), the last toast and a dialog that is showing, and saves a picture of that screen (with the
 * dialog over it) to BUILD_DIR/start-screen.png
 * (target/start-screen.png by default).
 *
 * Properties: -Dstart.settle.ms (quiet time that ends the run, default 3000), -Dstart.max.ms (default 20000).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private static final long STEP_MS = 50;

    @Test
    public void start() throws Exception {
        long settleMs = Long.getLong("start.settle.ms", 3000L);
        long maxMs = Long.getLong("start.max.ms", 20000L);

        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // an old targetSdk: the device grants the manifest's permissions at install
        shadowApp.grantPermissions(Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        launch.setClassName(app, IndexActivity.class.getName());
        ActivityController<? extends Activity> current = Robolectric.buildActivity(IndexActivity.class, launch).setup();

        List<String> chain = new ArrayList<String>();
        chain.add(IndexActivity.class.getSimpleName());

        long start = System.currentTimeMillis();
        long lastChange = start;
        while (true) {
            Thread.sleep(STEP_MS);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));

            Intent next = shadowApp.getNextStartedActivity();
            while (next != null) {
                ActivityController<? extends Activity> started = startActivity(next);
                if (started != null) {
                    leave(current);
                    current = started;
                    chain.add(current.get().getClass().getSimpleName());
                    lastChange = System.currentTimeMillis();
                } else {
                    chain.add("(" + describe(next) + ")");
                }
                shadowOf(getMainLooper()).idle();
                next = shadowApp.getNextStartedActivity();
            }

            long now = System.currentTimeMillis();
            if (now - lastChange >= settleMs || now - start >= maxMs) {
                break;
            }
        }

        Activity screen = current.get();
        System.out.println();
        System.out.println("Screens: " + String.join(" -> ", chain));
        System.out.println("Screen:  " + screen.getClass().getName() + (screen.isFinishing() ? " (finishing)" : ""));
        System.out.println("Title:   " + titleOf(screen));
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("Toast:   " + toast);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:  " + dialog.getClass().getName());
        } else {
            dialog = null;
        }
        File png = savePicture(screen, dialog);
        System.out.println("Picture: " + png.getAbsolutePath());
        System.out.println();
    }

    /** Builds and starts the activity an explicit intent names; null for one it can't (implicit intents). */
    private static ActivityController<? extends Activity> startActivity(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The previous screen goes to the background, or away when it finished itself. */
    private static void leave(ActivityController<? extends Activity> controller) {
        try {
            controller.pause().stop();
            if (controller.get().isFinishing()) {
                controller.destroy();
            }
        } catch (RuntimeException e) {
            System.out.println("(leaving " + controller.get().getClass().getSimpleName() + ": " + e + ")");
        }
    }

    private static String describe(Intent intent) {
        return intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "");
    }

    private static String titleOf(Activity activity) {
        int id = activity.getResources().getIdentifier("tv_title", "id", activity.getPackageName());
        if (id != 0) {
            View view = activity.findViewById(id);
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                return ((TextView) view).getText().toString();
            }
        }
        return String.valueOf(activity.getTitle());
    }

    private static File savePicture(Activity activity, Dialog dialog) throws Exception {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        if (dialog != null && dialog.getWindow() != null) {
            // a dialog's own window, dimmed screen behind it, centred
            View dialogDecor = dialog.getWindow().getDecorView();
            dialogDecor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            int w = dialogDecor.getMeasuredWidth();
            int h = dialogDecor.getMeasuredHeight();
            dialogDecor.layout(0, 0, w, h);
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((width - w) / 2f, (height - h) / 2f);
            dialogDecor.draw(canvas);
            canvas.restore();
        }

        File dir = new File(System.getProperty("build.dir", "target"));
        dir.mkdirs();
        File png = new File(dir, "start-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return png;
    }
}
