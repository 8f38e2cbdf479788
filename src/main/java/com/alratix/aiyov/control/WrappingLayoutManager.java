/*
 * Sizes a RecyclerView to its content along the scroll direction. When that direction's spec is
 * EXACTLY it defers to LinearLayoutManager. Otherwise onMeasure takes each adapter position from
 * the recycler, measures it with its margins and item decorations, and hands it back. It sums the
 * lengths along the orientation and keeps the largest cross size. Auto-measure is off so
 * RecyclerView calls this onMeasure.
 */
package com.alratix.aiyov.control;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A LinearLayoutManager that, unless its scrolling direction is given an exact size, measures
 * every item and makes the RecyclerView as long as all of them (within an AT_MOST bound), so a
 * list in a popup or inside a ScrollView shows all its rows.
 */
public class WrappingLayoutManager extends LinearLayoutManager {

    /**
     * One insets buffer reused for each child's decorations, so the loop allocates no Rect.
     */
    private final Rect mDecor = new Rect();

    public WrappingLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return false;   // onMeasure below decides the size
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        boolean vertical = getOrientation() == VERTICAL;
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        // With an exact length there is nothing to wrap, so the normal measuring applies.
        if ((vertical ? heightMode : widthMode) == View.MeasureSpec.EXACTLY) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int width = 0, height = 0;
        // Every item is fetched, bound and measured on each measure pass, so the cost grows with
        // the item count.
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            calculateItemDecorationsForChild(child, mDecor);
            // The last argument marks the scrolling axis: along it a wrap_content child gets no
            // bound, while across it the child is limited to the parent size minus padding,
            // margins and decorations.
            int childWidthSpec = getChildMeasureSpec(widthSize, widthMode,
                    horizontalPadding + lp.leftMargin + lp.rightMargin + mDecor.left + mDecor.right, lp.width, !vertical);
            int childHeightSpec = getChildMeasureSpec(heightSize, heightMode,
                    verticalPadding + lp.topMargin + lp.bottomMargin + mDecor.top + mDecor.bottom, lp.height, vertical);
            child.measure(childWidthSpec, childHeightSpec);
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + mDecor.left + mDecor.right;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin + mDecor.top + mDecor.bottom;
            // Example: in a vertical list with rows 40, 60 and 50 high and 200, 180 and 220 wide,
            // with no margins or decorations, height is 150 and width is 220.
            if (vertical) {
                width = Math.max(width, childWidth);
                height += childHeight;
            } else {
                width += childWidth;
                height = Math.max(height, childHeight);
            }
            // Each view goes straight back to the recycler, so measuring leaves no children
            // attached.
            recycler.recycleView(child);
        }
        // chooseSize keeps an EXACTLY size and limits the content to an AT_MOST bound. For
        // UNSPECIFIED it takes the larger of the content and the minimum size.
        setMeasuredDimension(chooseSize(widthSpec, width + horizontalPadding, getMinimumWidth()),
                chooseSize(heightSpec, height + verticalPadding, getMinimumHeight()));
    }
}
