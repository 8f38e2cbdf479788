/*
 * Turns a TextView into a resend countdown. start() disables the view and runs a timer that
 * rewrites its text on each tick. When the timer ends or stop() is called, the view is re-enabled
 * and restored to its default text and colour, and the optional listener is told.
 */
package com.alratix.aiyov.tools;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.alratix.aiyov.R;

public class CountDownButtonHelper {

    private Context context;
    private TextView textview;
    private String defaultString;
    private OnFinishListener listener;
    private CountDownTimer countDownTimer;

    public CountDownButtonHelper(final Context context, final TextView textview, final String defaultString, int max, int interval) {
        this.context = context;
        this.textview = textview;
        this.defaultString = defaultString;

        // Both arguments are in seconds, and ticks fire 10 ms short of each interval; for example,
        // max 60 and interval 1 give 60000 ms with a tick every 990 ms.
        countDownTimer = new CountDownTimer(max * 1000, interval * 1000 - 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                textview.setTextColor(context.getResources().getColor(R.color.colorBlack9));
                // Adding 15 ms pushes a reading just under a whole second over it, so 58990 ms
                // shows 59 rather than 58.
                textview.setText((millisUntilFinished + 15) / 1000 + "秒后再次发送");
            }

            @Override
            public void onFinish() {
                textview.setEnabled(true);
                textview.setText(defaultString);
                textview.setTextColor(context.getResources().getColor(R.color.colorOrange));
                if (listener != null) {
                    listener.finish();
                }
            }
        };
    }

    public void start() {
        textview.setEnabled(false);
        countDownTimer.start();
    }

    public void stop() {
        countDownTimer.cancel();
        textview.setEnabled(true);
        textview.setText(defaultString);
        textview.setTextColor(context.getResources().getColor(R.color.colorOrange));
        if (listener != null) {
            listener.finish();
        }
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public interface OnFinishListener {

        void finish();
    }
}
