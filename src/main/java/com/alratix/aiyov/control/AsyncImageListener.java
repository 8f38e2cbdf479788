/*
 * Feeds images from an image-loading library into a RectImage. Each loading callback passes a
 * bitmap, plus the stored pixel height, width and radius, to RectImage.setParam. A placeholder
 * decoded from img_default shows while loading. img_error replaces it on failure or cancel, and
 * the loaded bitmap replaces it on success. The View the loader passes in is ignored; only the
 * RectImage given to the constructor is updated.
 */
package com.alratix.aiyov.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.alratix.aiyov.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class AsyncImageListener implements ImageLoadingListener {

    private Context mContext ;  //Context上下文.
    private RectImage mRectImage;   //自定义带有圆角的ImageView
    private int height, width ; //图片的高度及宽度
    private int radius; //图片圆角值

    //构造AsyncImageListener("上下文","自定义圆角图片imgview","高度","宽度");
    public AsyncImageListener(Context context , RectImage rectImage , int height , int width ){
        this.mContext = context ;

        //此处将dp值转成像素值.
        float OneDp = context.getResources().getDimension(R.dimen.one_dp) ;
        // getDimension returns one dp already in pixels, so on a density-3 screen a height of 100
        // becomes 300 pixels; the int cast drops any fraction.
        this.height = (int) (height * OneDp) ;
        this.width = (int) (width * OneDp) ;
        this.radius = 0 ;   //圆角值，为0则不显示。

        this.mRectImage = rectImage ;   //自定义带有圆角的imageView

    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        this.mRectImage.setParam(BitmapFactory.decodeResource(this.mContext.getResources() , R.mipmap.img_default) , this.height , this.width , this.radius);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        this.mRectImage.setParam(BitmapFactory.decodeResource(this.mContext.getResources() , R.mipmap.img_error) , this.height , this.width , this.radius);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        this.mRectImage.setParam(loadedImage , this.height , this.width , this.radius);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        this.mRectImage.setParam(BitmapFactory.decodeResource(this.mContext.getResources() , R.mipmap.img_error) , this.height , this.width , this.radius);
    }
}
