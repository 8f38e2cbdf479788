/*
 * Draws one bitmap as a rounded rectangle of a size the caller gives. setParam stores the size and
 * radius, builds a clamped BitmapShader whose matrix stretches the bitmap to exactly that size,
 * and then asks for a new measure and draw. onMeasure reports that size plus padding, and onDraw
 * fills a rounded rect of that size with the shader, centred in the content area. Until setParam
 * runs the size is 0 and nothing is drawn.
 */
package com.alratix.aiyov.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带圆角的图片: setParam draws the bitmap scaled to width x height pixels with corners of the given
 * radius (0 = square corners), centred in the view. Wrap-content takes that size.
 */
public class RectImage extends View {

    /**
     * FILTER_BITMAP smooths the bitmap when the shader matrix scales it.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF mRect = new RectF();
    private int mHeight, mWidth, mRadius;

    public RectImage(Context context) {
        super(context);
    }

    public RectImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes height before width. The scale is set per axis, so the aspect ratio is not kept: a
     * 200×100 bitmap given width 100 and height 100 is scaled 0.5 on x and 1.0 on y.
     */
    public void setParam(Bitmap bmp, int height, int width, int radius) {
        this.mHeight = height;
        this.mWidth = width;
        this.mRadius = radius;
        // A null or empty bitmap clears the shader, which onDraw treats as nothing to draw; the
        // stored sizes still apply when measuring.
        if (bmp == null || bmp.getWidth() <= 0 || bmp.getHeight() <= 0) {
            mPaint.setShader(null);
        } else {
            BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            matrix.setScale((float) width / bmp.getWidth(), (float) height / bmp.getHeight());
            shader.setLocalMatrix(matrix);
            mPaint.setShader(shader);
        }
        // requestLayout is needed because the measured size depends on the new width and height;
        // invalidate redraws with the new shader.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(mWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(mHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPaint.getShader() == null) {
            return;
        }
        // Example: a view 300 wide with no padding and mWidth 200 gives left 50. If the view is
        // smaller than mWidth, left turns negative and the picture is cut evenly on both sides.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - mWidth) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - mHeight) / 2f;
        // save and restore undo the translate, so later drawing on this canvas is not shifted.
        canvas.save();
        canvas.translate(left, top);
        mRect.set(0, 0, mWidth, mHeight);
        canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
        canvas.restore();
    }
}
