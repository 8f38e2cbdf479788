/*
 * Sizes a voice bar from timespan: half the screen width, plus that half scaled by timespan over
 * 60, capped at 97% of the width.
 */
package com.alratix.aiyov.tools;

import android.util.DisplayMetrics;
import android.widget.LinearLayout;

public class VoiceShowTools {
    public static void setLayoutWidth(LinearLayout ll , DisplayMetrics displayMetrics , String timespan) {
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) ll.getLayoutParams(); //取控件当前的布局参数

        //最短长度，最大长度。
        int k = (int)(displayMetrics.widthPixels * 0.5);
        int max = (int)(displayMetrics.widthPixels * 0.97);

        //按比例长度+最短长度=实际长度。
        int now = (int)(k + (Float.valueOf(timespan)/60) * k);

        //判断实际长度是否大于最大长度。如果大于则为最大长度。
        if(now > max){
            now = max;
        }

        // For a 1080-pixel-wide screen, timespan "30" gives 540 + 270 = 810, and "60" gives 1080,
        // capped to 1047.
        linearParams.width = now;// 设置控件的宽度
        ll.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
    }
}
