/*
 * Shows a loaded image as the background of the ImageView given to the constructor. The default
 * avatar is the background while loading and after a failure or cancel. The View argument from the
 * loader is not used.
 */
package com.alratix.aiyov.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.alratix.aiyov.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class AsyncImgListener implements ImageLoadingListener {

    private Context mContext ;  //Context上下文.
    private ImageView mImageView;   //显示图片的ImageView


    public AsyncImgListener(Context context , ImageView imageView  ){
        this.mContext = context ;
        this.mImageView = imageView ;   //显示图片的imageView

    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        this.mImageView.setBackgroundResource(R.mipmap.ic_default_avatar);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        this.mImageView.setBackgroundResource(R.mipmap.ic_default_avatar);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Building the drawable with the app resources gives it the display's density, so the
        // bitmap is scaled for this screen like other resources.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources() , loadedImage) ;
        this.mImageView.setBackgroundDrawable(bitmapDrawable);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        this.mImageView.setBackgroundResource(R.mipmap.ic_default_avatar);
    }
}
