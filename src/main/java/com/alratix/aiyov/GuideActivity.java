/*
 * Runs the first-launch guide: a self-scrolling banner pages through three guide images using one
 * fixed page transition. When the user taps the banner's jump control, it stores IsFirstLaunch as
 * "1", which IndexActivity checks on later launches, then opens SplashActivity and closes itself.
 */
package com.alratix.aiyov;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alratix.aiyov.control.SimpleGuideBanner;
import com.alratix.aiyov.tools.ViewFindUtils;
import com.flyco.banner.anim.select.ZoomInEnter;
import com.flyco.banner.transform.DepthTransformer;
import com.flyco.banner.transform.FadeSlideTransformer;
import com.flyco.banner.transform.FlowTransformer;
import com.flyco.banner.transform.RotateDownTransformer;
import com.flyco.banner.transform.RotateUpTransformer;
import com.flyco.banner.transform.ZoomOutSlideTransformer;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {
    private Context context = this;
    private View decorView;
    /**
     * Candidate page transitions; onCreate uses only the one at index 2, FlowTransformer.
     */
    private Class<? extends ViewPager.PageTransformer>[] transformers = new Class[] {
            DepthTransformer.class, FadeSlideTransformer.class, FlowTransformer.class,
            RotateDownTransformer.class, RotateUpTransformer.class, ZoomOutSlideTransformer.class};
    private Class<? extends ViewPager.PageTransformer> transformerClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        transformerClass = transformers[2];
        // Kept so sgb() can find the banner inside the content just set; it has to run after
        // setContentView.
        decorView = getWindow().getDecorView();
        sgb();
    }

    /**
     * The order of the list is the page order, so adding or moving an entry changes the pages
     * shown.
     */
    public static ArrayList<Integer> getGuides() {
        ArrayList<Integer> guides = new ArrayList<>();
        guides.add(R.mipmap.guide_img_1);
        guides.add(R.mipmap.guide_img_2);
        guides.add(R.mipmap.guide_img_3);
        return guides;
    }

    private void sgb() {
        SimpleGuideBanner sgb = ViewFindUtils.find(decorView, R.id.sgb);
        // The source is set before startScroll in the chain, so scrolling begins with the three
        // guide pages loaded.
        sgb.setIndicatorWidth(6).setIndicatorHeight(6).setIndicatorGap(12).setIndicatorCornerRadius(3.5f)
                .setSelectAnimClass(ZoomInEnter.class).setTransformerClass(transformerClass)
                .barPadding(0, 10, 0, 10).setSource(getGuides()).startScroll();
        sgb.setOnJumpClickL(new SimpleGuideBanner.OnJumpClickL() {
            @Override
            public void onJumpClick() {
                // 标记为:已使用过本应用
                doSetPreferences("IsFirstLaunch", "1");

                Intent intent = new Intent(mContext, SplashActivity.class);
                startActivity(intent);
                // Finishing here means Back from the splash screen does not return to the guide.
                finish();
            }
        });
    }
}
