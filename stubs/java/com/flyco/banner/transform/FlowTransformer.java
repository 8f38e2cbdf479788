/*
 * Stand-in for FlycoBanner (com.flyco.banner): a "cover flow" page transformer. While they slide,
 * the pages turn about their inner vertical edge, like cards flowing past.
 */
package com.flyco.banner.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

public class FlowTransformer implements ViewPager.PageTransformer {

    private static final float MAX_ROTATION = 30f;

    @Override
    public void transformPage(View page, float position) {
        float p = Math.max(-1f, Math.min(1f, position));
        page.setPivotX(p < 0f ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(-MAX_ROTATION * p);
    }
}
