/*
 * Subclass of UltimateRecyclerView whose only addition is a public getter for the parent's
 * mEmptyView field. The three constructors pass straight through, so the view can be built in code
 * or from XML layouts.
 */
package com.alratix.aiyov.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

public class MyUltimateRecyclerView extends UltimateRecyclerView {

    //Constructor
    public MyUltimateRecyclerView(Context context) {
        super(context);
    }

    public MyUltimateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyUltimateRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    // 获取父类内部的空视图
    public View doGetEmptyView() {
        return mEmptyView;
    }

}
