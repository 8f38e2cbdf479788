/*
 * RecyclerView adapter for one comment's image paths. setDataList stores the list together with
 * the comment id. onBindViewHolder loads each path, prefixed with oss_img_prefix, into a square
 * 30% of the screen width. A tap records the selected position, refreshes all rows and reports the
 * path and comment id to the listener.
 */
package com.alratix.aiyov.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alratix.aiyov.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 图片列表适配器
 */
public class ImgAdapter extends RecyclerView.Adapter<ImgAdapter.CustomViewHolder> {
	private List<String> mDataList;
	private String mCommentId;
	private onAdapterClickListener mOnAdapterClickListener;
	private DisplayMetrics mDisplayMetrics;
	private Context mContext;
	private DisplayImageOptions mDisplayImageOptions;
	private int mSelectIndex;

	public ImgAdapter(Context context, DisplayImageOptions displayImageOptions, DisplayMetrics DisplayMetrics ) {
		mContext = context;
		// -1 marks that nothing has been selected yet; only onClick writes this field.
		mSelectIndex = -1;
		mDisplayMetrics = DisplayMetrics;
		mDisplayImageOptions = displayImageOptions;
	}

	public void setOnAdapterClickListener(onAdapterClickListener onAdapterClickListener) {
		mOnAdapterClickListener = onAdapterClickListener;
	}

	/** 设置图片列表 **/
	public void setDataList(List<String> imgList, String commentId) {
		// Must be called before the list is shown: mDataList starts null, and getItemCount reads
		// its size.
		mDataList = imgList;
		mCommentId = commentId;
	}

	@Override
	public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_grid_img, null);
		return new CustomViewHolder(v, true);
	}

	@Override
	public void onBindViewHolder(CustomViewHolder holder, int position) {
		String imgUrl = mDataList.get(position);
		ImageLoader.getInstance().displayImage(mContext.getResources().getString(R.string.oss_img_prefix) + imgUrl, holder.imgGrid, mDisplayImageOptions);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.imgGrid.getLayoutParams();
		// Example: on a 720-pixel-wide screen each image is 216 by 216.
		int imageSize = (int) (mDisplayMetrics.widthPixels * 0.3);
		lp.width = imageSize;
		lp.height = imageSize;
		holder.imgGrid.setLayoutParams(lp);
	}

	@Override
	public int getItemCount() {
		return mDataList.size();
	}

	public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private ImageView imgGrid;

		public CustomViewHolder(View view, boolean isItem) {
			super(view);
			// onCreateViewHolder always passes true, so every holder it creates finds its image
			// view and listens for clicks.
			if (isItem) {
				view.setOnClickListener(this);
				imgGrid = (ImageView) view.findViewById(R.id.img_grid);
			}
		}

		@Override
		public void onClick(View v) {
			// The layout position is used as the index into mDataList for the reported path.
			mSelectIndex = getLayoutPosition();
			notifyDataSetChanged();
			if (mOnAdapterClickListener != null)
				mOnAdapterClickListener.onClick(mDataList.get(mSelectIndex), mCommentId);
		}
	}

	/**
	 * adapter监听接口回调
	 */
	public interface onAdapterClickListener {
		public void onClick(String imgUrl, String commentId);
	}
}
