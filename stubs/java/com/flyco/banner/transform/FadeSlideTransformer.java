/*
 * Stand-in for FlycoBanner (com.flyco.banner): a page transformer where the pages slide as usual
 * and fade out the farther they are from the centre.
 */
package com.flyco.banner.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

public class FadeSlideTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(0f);
        page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
    }
}
