/*
 * Builds a wrap-around set of tag chips from the StoreTagEntity list given through setTags and
 * reports taps to the host. Each tag becomes a TextView in the FlowLayout with a gray border and
 * fixed margins and padding. Tapping a chip turns it orange and sends its id and name to the
 * registered callback. Tags are read only in onCreateView, so setTags must come before the view is
 * created, and a callback must be set before any tap.
 */
package com.alratix.aiyov;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alratix.aiyov.bean.StoreTagEntity;
import com.alratix.aiyov.control.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class CommentTagFragment extends Fragment {

    private Context mContext;

    /**
     * Starts empty, so without a setTags call the layout shows no chips.
     */
    private List<StoreTagEntity> tagList = new ArrayList<>();

    public interface onFragmentCallback
    {
        void onClick(int tagId, String strTagName);
    }

    private onFragmentCallback mOnFragmentCallback;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.mContext = this.getActivity();
    }

    public void setOnFragmentCallback(onFragmentCallback callback)
    {
        mOnFragmentCallback = callback;
    }

    public void setTags(List<StoreTagEntity> tmpTags){
        // The given list replaces the field directly; a call after onCreateView does not rebuild
        // chips already on screen.
        tagList = tmpTags;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_comment_tag, container, false);

        FlowLayout mFlowLayout = (FlowLayout) view.findViewById(R.id.flow_Layout);

        for (int i = 0; i < tagList.size(); i++) {
            final TextView tvTag = new TextView(mContext);
            final StoreTagEntity storeTagEntity = tagList.get(i);

            tvTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tapped chip stays orange, several chips can be highlighted at once, and
                    // each tap fires the callback again.
                    tvTag.setBackgroundResource(R.drawable.bg_cron_border_orange3);
                    tvTag.setTextColor(getResources().getColor(R.color.colorOrange));

                    ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Margins and padding are in pixels and text size in sp, the same values set
                    // when the chip was created below.
                    margin.setMargins(10, 10, 10, 10);

                    tvTag.setLayoutParams(margin);
                    tvTag.setTextSize(16);
                    tvTag.setPadding(30, 10, 30, 10);

                    mOnFragmentCallback.onClick(storeTagEntity.getTagId(), storeTagEntity.getTagName());
                }
            });

            ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            margin.setMargins(10, 10, 10, 10);
            tvTag.setLayoutParams(margin);

            tvTag.setBackgroundResource(R.drawable.bg_cron_border_gray4);
            tvTag.setTextSize(16);
            tvTag.setPadding(30, 10, 30, 10);

            tvTag.setTextColor(getResources().getColor(R.color.colorBlack5));
            tvTag.setText(storeTagEntity.getTagName());
            mFlowLayout.addView(tvTag);
        }

        return view;
    }
}
