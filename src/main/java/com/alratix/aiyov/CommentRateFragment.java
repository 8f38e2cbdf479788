/*
 * Shows five rating choices as tappable rows, each an icon plus a label, and reports the chosen
 * score to the host through a callback. Views are looked up in onCreateView, and all five rows
 * share this fragment as their click listener. A tap switches the tapped row's icon to its pressed
 * image, colors its label orange and passes the score as a string from "1.0" to "5.0". The host
 * must be a BaseActivity and must register a callback before the user can tap.
 */
package com.alratix.aiyov;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class CommentRateFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private BaseActivity mBaseActivity;
    /**
     * Receives the selected score as text, for example "3.0" for the third row.
     */
    public interface onFragmentCallback
    {
        void onClick(String strRate);
    }

    /**
     * Set through setOnFragmentCallback and called without a null check, so it has to be assigned
     * before the rows can be clicked.
     */
    private onFragmentCallback mOnFragmentCallback;

    /**
     * Clickable containers of the five rating rows; their ids decide the score in onClick.
     */
    private View
            viewRateOne,
            viewRateTwo,
            viewRateThree,
            viewRateFour,
            viewRateFive;

    private ImageView
            imgRateOne,
            imgRateTwo,
            imgRateThree,
            imgRateFour,
            imgRateFive;

    private TextView
            tvRateOne,
            tvRateTwo,
            tvRateThree,
            tvRateFour,
            tvRateFive;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.mContext = this.getActivity();
        // The cast throws ClassCastException if the host activity is not a BaseActivity.
        this.mBaseActivity = (BaseActivity) this.mContext;
    }

    public void setOnFragmentCallback(onFragmentCallback callback)
    {
        mOnFragmentCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_comment_rate, container, false);

        viewRateOne = view.findViewById(R.id.layout_rate_one);
        imgRateOne = (ImageView) view.findViewById(R.id.img_rate_one);
        tvRateOne = (TextView) view.findViewById(R.id.tv_rate_one);

        viewRateTwo = view.findViewById(R.id.layout_rate_two);
        imgRateTwo = (ImageView) view.findViewById(R.id.img_rate_two);
        tvRateTwo = (TextView) view.findViewById(R.id.tv_rate_two);

        viewRateThree = view.findViewById(R.id.layout_rate_three);
        imgRateThree = (ImageView) view.findViewById(R.id.img_rate_three);
        tvRateThree = (TextView) view.findViewById(R.id.tv_rate_three);

        viewRateFour = view.findViewById(R.id.layout_rate_four);
        imgRateFour = (ImageView) view.findViewById(R.id.img_rate_four);
        tvRateFour = (TextView) view.findViewById(R.id.tv_rate_four);

        viewRateFive = view.findViewById(R.id.layout_rate_five);
        imgRateFive = (ImageView) view.findViewById(R.id.img_rate_five);
        tvRateFive = (TextView) view.findViewById(R.id.tv_rate_five);

        // Only these five containers get this listener, so onClick sees just their ids.
        viewRateOne.setOnClickListener(this);
        viewRateTwo.setOnClickListener(this);
        viewRateThree.setOnClickListener(this);
        viewRateFour.setOnClickListener(this);
        viewRateFive.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v)
    {
        // Only the tapped row changes; rows tapped earlier keep their pressed look, and every tap
        // fires the callback, even a repeat on the same row.
        switch(v.getId())
        {
            case R.id.layout_rate_one:

                imgRateOne.setImageResource(R.mipmap.rate_one_pressed);
                tvRateOne.setTextColor(getResources().getColor(R.color.colorOrange));

                // Tapping the first row sends "1.0"; the score travels as a decimal string, not a
                // number.
                mOnFragmentCallback.onClick("1.0");
                break;

            case R.id.layout_rate_two:

                imgRateTwo.setImageResource(R.mipmap.rate_two_pressed);
                tvRateTwo.setTextColor(getResources().getColor(R.color.colorOrange));

                mOnFragmentCallback.onClick("2.0");
                break;

            case R.id.layout_rate_three:

                imgRateThree.setImageResource(R.mipmap.rate_three_pressed);
                tvRateThree.setTextColor(getResources().getColor(R.color.colorOrange));

                mOnFragmentCallback.onClick("3.0");
                break;

            case R.id.layout_rate_four:

                imgRateFour.setImageResource(R.mipmap.rate_four_pressed);
                tvRateFour.setTextColor(getResources().getColor(R.color.colorOrange));

                mOnFragmentCallback.onClick("4.0");
                break;

            case R.id.layout_rate_five:

                imgRateFive.setImageResource(R.mipmap.rate_five_pressed);
                tvRateFive.setTextColor(getResources().getColor(R.color.colorOrange));

                mOnFragmentCallback.onClick("5.0");
                break;
        }
    }
}
