/*
 * Stand-in for FlycoBanner (com.flyco.banner): the base of a banner with an indicator. It is a
 * ViewPager of the pages a subclass makes (onCreateItemView), one per item of setSource, with a bar
 * of round dots over its bottom edge, sized, spaced and padded as set (in dp). The dot of the current
 * page is drawn solid white (the others half transparent) and played the select animation.
 * startScroll() shows the pages and then moves on one page every few seconds until the last page;
 * a touch restarts the wait. E is the type of a source item, T the subclass (for chained calls).
 */
package com.flyco.banner.widget.Banner.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.flyco.banner.anim.BaseAnimator;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseIndicatorBanner<E, T extends BaseIndicatorBanner<E, T>> extends RelativeLayout {

    private static final String TAG = "BaseIndicatorBanner";
    private static final long SCROLL_DELAY_MS = 5000;
    private static final int SELECT_COLOR = Color.WHITE;
    private static final int UNSELECT_COLOR = 0x88FFFFFF;

    /** The items the pages are made from, in page order. */
    protected List<E> list = new ArrayList<>();

    private final ViewPager viewPager;
    private final LinearLayout indicatorBar;
    private final List<View> dots = new ArrayList<>();

    private float indicatorWidth = 6;
    private float indicatorHeight = 6;
    private float indicatorGap = 8;
    private float indicatorCornerRadius = 3;
    private Class<? extends BaseAnimator> selectAnimClass;
    private Class<? extends ViewPager.PageTransformer> transformerClass;
    private ViewPager.PageTransformer transformer;
    private boolean scrolling;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            int next = viewPager.getCurrentItem() + 1;
            if (scrolling && next < list.size()) {
                viewPager.setCurrentItem(next, true);
                scheduleScroll();
            }
        }
    };

    public BaseIndicatorBanner(Context context) {
        this(context, null);
    }

    public BaseIndicatorBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseIndicatorBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicatorBar = new LinearLayout(context);
        indicatorBar.setOrientation(LinearLayout.HORIZONTAL);
        indicatorBar.setGravity(Gravity.CENTER);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        barParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(indicatorBar, barParams);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position, true);
            }
        });
    }

    /** The page for item {@code position} of the source. */
    public abstract View onCreateItemView(int position);

    public T setIndicatorWidth(float dp) {
        indicatorWidth = dp;
        return self();
    }

    public T setIndicatorHeight(float dp) {
        indicatorHeight = dp;
        return self();
    }

    public T setIndicatorGap(float dp) {
        indicatorGap = dp;
        return self();
    }

    public T setIndicatorCornerRadius(float dp) {
        indicatorCornerRadius = dp;
        return self();
    }

    public T setSelectAnimClass(Class<? extends BaseAnimator> animClass) {
        selectAnimClass = animClass;
        return self();
    }

    public T setTransformerClass(Class<? extends ViewPager.PageTransformer> transformerClass) {
        this.transformerClass = transformerClass;
        return self();
    }

    /** Padding of the dot bar, in dp. */
    public T barPadding(float left, float top, float right, float bottom) {
        indicatorBar.setPadding(dp(left), dp(top), dp(right), dp(bottom));
        return self();
    }

    public T setSource(List<E> source) {
        list = source == null ? new ArrayList<E>() : source;
        return self();
    }

    /** Shows the pages of the source with their dots and starts moving through them. */
    public void startScroll() {
        if (transformerClass != null) {
            try {
                transformer = transformerClass.newInstance();
                viewPager.setPageTransformer(true, transformer);
            } catch (Exception e) {
                Log.w(TAG, "cannot make " + transformerClass.getName(), e);
            }
        }
        if (viewPager.getAdapter() == null) {
            viewPager.setAdapter(new BannerAdapter());
        } else {
            viewPager.getAdapter().notifyDataSetChanged();
        }
        makeDots();
        updateDots(viewPager.getCurrentItem(), false);
        scrolling = true;
        scheduleScroll();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrolling) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                removeCallbacks(scrollTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                scheduleScroll();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // ViewPager transforms its pages when it scrolls, which can be before a page just added
        // (setCurrentItem without animation) has its place: transform them again once laid out.
        int width = viewPager.getMeasuredWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight();
        if (transformer != null && width > 0) {
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                View page = viewPager.getChildAt(i);
                transformer.transformPage(page, (float) (page.getLeft() - viewPager.getScrollX()) / width);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    private void scheduleScroll() {
        removeCallbacks(scrollTask);
        if (viewPager.getCurrentItem() < list.size() - 1) {
            postDelayed(scrollTask, SCROLL_DELAY_MS);
        }
    }

    private void makeDots() {
        indicatorBar.removeAllViews();
        dots.clear();
        for (int i = 0; i < list.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(indicatorWidth), dp(indicatorHeight));
            params.leftMargin = i == 0 ? 0 : dp(indicatorGap);
            indicatorBar.addView(dot, params);
            dots.add(dot);
        }
    }

    private void updateDots(int selected, boolean animate) {
        for (int i = 0; i < dots.size(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadius(dpF(indicatorCornerRadius));
            shape.setColor(i == selected ? SELECT_COLOR : UNSELECT_COLOR);
            dots.get(i).setBackground(shape);
        }
        if (animate && selectAnimClass != null && selected >= 0 && selected < dots.size()) {
            try {
                selectAnimClass.newInstance().playOn(dots.get(selected));
            } catch (Exception e) {
                Log.w(TAG, "cannot make " + selectAnimClass.getName(), e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    private float dpF(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private int dp(float dp) {
        return Math.round(dpF(dp));
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = onCreateItemView(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Remake every page when the source changes.
            return POSITION_NONE;
        }
    }
}
