/*
 * Stand-in for FlycoBanner (com.flyco.banner): a page transformer where a page zooms out (and fades
 * a little) as it slides away from the centre, and zooms back in as it arrives.
 */
package com.flyco.banner.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutSlideTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1f || position > 1f) {
            page.setAlpha(0f);
            return;
        }
        float scale = Math.max(MIN_SCALE, 1f - Math.abs(position));
        float vMargin = page.getHeight() * (1f - scale) / 2f;
        float hMargin = page.getWidth() * (1f - scale) / 2f;
        // Keep the shrunk pages close to each other instead of leaving the full page gap.
        page.setTranslationX(position < 0f ? hMargin - vMargin / 2f : -hMargin + vMargin / 2f);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1f - MIN_SCALE) * (1f - MIN_ALPHA));
    }
}
