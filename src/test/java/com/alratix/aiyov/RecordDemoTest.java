package com.alratix.aiyov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The hold-to-record demo (RecordDemoActivity). */
public class RecordDemoTest extends AppTestBase {

    @Test
    public void holdRecordsAndToastsLengthAndPlayStreamsSample() throws Exception {
        RecordDemoActivity demo = launch(RecordDemoActivity.class, null);
        hold(demo, "58S");
        assertEquals("正在录音", text(demo, R.id.btn_record));
        release(demo);
        assertEquals("录音时间：1", ShadowToast.getTextOfLatestToast());
        assertEquals("按住录音", text(demo, R.id.btn_record));

        // the sample is streamed: the media info plays the remote host's part
        String url = "http://media.example/sample-voice.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        click(demo, R.id.btn_play);
        assertEquals(DataSource.toDataSource(url), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        click(demo, R.id.btn_play);
        assertEquals(ShadowMediaPlayer.State.STOPPED, players.get(0).getState());
    }

    @Test
    public void recordingUnderOneSecondIsDropped() throws Exception {
        RecordDemoActivity demo = launch(RecordDemoActivity.class, null);
        ShadowToast.reset();
        hold(demo, "59S");
        release(demo);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("按住录音", text(demo, R.id.btn_record));
    }

    private Dialog pop;

    /** Presses the record button until the popup shows this many seconds left. */
    private void hold(RecordDemoActivity demo, final String left) throws Exception {
        touch(demo, MotionEvent.ACTION_DOWN);
        pop = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return left.equals(((TextView) pop.findViewById(R.id.tv_voice_time)).getText().toString());
            }
        });
    }

    private void release(RecordDemoActivity demo) {
        touch(demo, MotionEvent.ACTION_UP);
        advance(50);
        assertFalse(pop.isShowing());
    }

    private void touch(RecordDemoActivity demo, int action) {
        View button = demo.findViewById(R.id.btn_record);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
    }
}
