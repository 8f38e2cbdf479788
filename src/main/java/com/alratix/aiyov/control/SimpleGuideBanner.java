/*
 * A guide banner over a list of drawable resource ids held by the base banner. Each page inflates
 * guide_page and shows the image for its position. Only the last position makes the jump button
 * visible and wires it to the listener set through setOnJumpClickL.
 */
package com.alratix.aiyov.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alratix.aiyov.R;
import com.flyco.banner.widget.Banner.base.BaseIndicatorBanner;

/**
 * 引导页: one full-screen picture per image resource of the source; the last page also shows the
 * jump button, whose tap goes to the OnJumpClickL.
 */
public class SimpleGuideBanner extends BaseIndicatorBanner<Integer, SimpleGuideBanner> {

    private OnJumpClickL onJumpClickL;

    public SimpleGuideBanner(Context context) {
        super(context);
    }

    public SimpleGuideBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleGuideBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View onCreateItemView(int position) {
        // With a null parent, inflation ignores the layout attributes on guide_page's root view.
        View page = LayoutInflater.from(getContext()).inflate(R.layout.guide_page, null);
        ImageView img = (ImageView) page.findViewById(R.id.guide_page_img);
        Button jump = (Button) page.findViewById(R.id.guide_page_jump);

        img.setImageResource(list.get(position));

        // With a single resource, the one page is also the last and shows the button.
        if (position == list.size() - 1) {
            jump.setVisibility(View.VISIBLE);
            jump.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at tap time, so setOnJumpClickL can be called after the
                    // pages exist; with no listener a tap does nothing.
                    if (onJumpClickL != null) {
                        onJumpClickL.onJumpClick();
                    }
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the button takes no space on the earlier pages.
            jump.setVisibility(View.GONE);
        }
        return page;
    }

    public void setOnJumpClickL(OnJumpClickL onJumpClickL) {
        this.onJumpClickL = onJumpClickL;
    }

    public interface OnJumpClickL {
        void onJumpClick();
    }
}
