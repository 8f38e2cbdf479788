/*
 * Exercises the hold-to-record demo by sending raw touch events to its record button and watching
 * the countdown popup. It also checks playback of a streamed sample through Robolectric's
 * ShadowMediaPlayer. hold keeps the dialog the press opened in the pop field and waits until its
 * label shows a given time left. release lifts the finger and requires that same dialog closed, so
 * hold must come first. The rotation tests recreate the activity mid-recording and mid-playback.
 */
package com.alratix.aiyov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.Callable;

/** The hold-to-record demo (RecordDemoActivity). */
public class RecordDemoTest extends AppTestBase {

    @Before
    public void mountStorage() {
        // Every test starts with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void holdRecordsAndToastsLengthAndPlayStreamsSample() throws Exception {
        RecordDemoActivity demo = launch(RecordDemoActivity.class, null);
        // Holding until 58S is left gives the one-second length seen in the toast. Stopping at 59S
        // is still under a second and is dropped, as the last test shows.
        hold(demo, "58S");
        assertEquals("正在录音", text(demo, R.id.btn_record));
        release(demo);
        assertEquals("录音时间：1", ShadowToast.getTextOfLatestToast());
        assertEquals("按住录音", text(demo, R.id.btn_record));

        // the sample is streamed from a slow host (2 s to be ready): the tap returns at once
        List<ShadowMediaPlayer> players = players(SAMPLE, 3000, 2000);
        // The clock is unchanged after the tap, so preparing the stream does not hold up the main
        // thread.
        long t = SystemClock.uptimeMillis();
        click(demo, R.id.btn_play);
        assertEquals(t, SystemClock.uptimeMillis());
        // Advancing past the 2000 ms preparation delay lets the first player start on the sample.
        advance(2000);
        assertEquals(DataSource.toDataSource(SAMPLE), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // A second tap while playing stops and releases that player, leaving it in END.
        click(demo, R.id.btn_play);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        // played to its end, the player is let go too
        click(demo, R.id.btn_play);
        // 5000 ms covers both the preparation delay and the 3000 ms duration, so the second player
        // reaches END on its own.
        advance(5000);
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    @Test
    public void rotatingEndsRecordingAndPlayback() throws Exception {
        ActivityController<RecordDemoActivity> screen = Robolectric.buildActivity(RecordDemoActivity.class).setup();
        hold(screen.get(), "58S");
        // release is sent to the rebuilt instance but checks the dialog opened by the old one, so
        // recreating the screen must have closed it.
        release(screen.recreate().get());
        List<ShadowMediaPlayer> players = players(SAMPLE, 3000, 0);
        click(screen.get(), R.id.btn_play);
        // Playing on the old instance and then tapping play on a rebuilt one must end the first
        // player and start a fresh one.
        click(screen.recreate().get(), R.id.btn_play);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        click(screen.get(), R.id.btn_play);
    }

    @Test
    public void pressOnTheTurnedScreenCountsTimeOnce() throws Exception {
        ActivityController<RecordDemoActivity> screen = Robolectric.buildActivity(RecordDemoActivity.class).setup();
        hold(screen.get(), "59S");
        release(screen.get());
        // the first recording's worker still sleeps when the turned screen records
        long t = System.currentTimeMillis();
        RecordDemoActivity demo = screen.recreate().get();
        // If the press's ticks were counted twice, the label would reach 57S sooner and fail the
        // elapsed-time check.
        hold(demo, "57S");
        assertTrue(System.currentTimeMillis() - t >= 2200); // eleven ticks of 200 ms
        release(demo);
    }

    @Test
    public void recordingUnderOneSecondIsDropped() throws Exception {
        RecordDemoActivity demo = launch(RecordDemoActivity.class, null);
        // Toasts from launching are cleared so the count below sees only what release shows.
        ShadowToast.reset();
        hold(demo, "59S");
        release(demo);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("按住录音", text(demo, R.id.btn_record));
    }

    private static final String SAMPLE = "http://media.example/sample-voice.wav";
    /**
     * The dialog opened by the last hold; release checks that this same dialog is closed.
     */
    private Dialog pop;

    /** Presses the record button until the popup shows this many seconds left. */
    private void hold(RecordDemoActivity demo, final String left) throws Exception {
        touch(demo, MotionEvent.ACTION_DOWN);
        pop = ShadowDialog.getLatestDialog();
        // Waits until the popup's label reads exactly the given text, such as 58S, so the
        // recording runs in real time.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return left.equals(((TextView) pop.findViewById(R.id.tv_voice_time)).getText().toString());
            }
        });
    }

    private void release(RecordDemoActivity demo) {
        touch(demo, MotionEvent.ACTION_UP);
        // The 50 ms advance lets UI work posted after the lift run before the dialog is checked.
        advance(50);
        assertFalse(pop.isShowing());
    }

    private void touch(RecordDemoActivity demo, int action) {
        View button = demo.findViewById(R.id.btn_record);
        long t = SystemClock.uptimeMillis();
        // Down and up land at the same point (5, 5) inside the button, each stamped with the
        // current uptime.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
    }
}
