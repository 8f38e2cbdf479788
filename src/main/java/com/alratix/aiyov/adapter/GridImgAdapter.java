/*
 * Grid adapter for ImgEntity items. Each cell loads the entity's image path, prefixed with the
 * oss_img_prefix string, through the ImageLoader singleton, and is sized as a square 30% of the
 * screen width. Child views are cached in a ViewHolder kept as each recycled cell's tag.
 */
package com.alratix.aiyov.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alratix.aiyov.R;
import com.alratix.aiyov.bean.ImgEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片网格适配器
 */
public class GridImgAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private List<ImgEntity> objects = new ArrayList<ImgEntity>();
	private DisplayImageOptions mDisplayImageOptions;
	private DisplayMetrics mDisplayMetrics;

	public GridImgAdapter(Context context, List<ImgEntity> objects, DisplayImageOptions mDisplayImageOptions, DisplayMetrics mDisplayMetrics) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.mDisplayMetrics = mDisplayMetrics;
		this.mDisplayImageOptions = mDisplayImageOptions;
		// The caller's list replaces the default empty list and is used directly.
		this.objects = objects;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public ImgEntity getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_grid_img, null);
			convertView.setTag(new ViewHolder(convertView));
		}
		initializeViews(this.getItem(position), (ViewHolder) convertView.getTag());
		return convertView;
	}

	private void initializeViews(ImgEntity object, ViewHolder holder) {
		ImageLoader.getInstance().displayImage(context.getResources().getString(R.string.oss_img_prefix) + object.getImgUrl(), holder.imgGrid, mDisplayImageOptions);
		// The cast requires the image's parent in item_grid_img to be a LinearLayout; any other
		// parent throws ClassCastException.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.imgGrid.getLayoutParams();
		// The side is truncated to whole pixels. Example: on a 1080-pixel-wide screen each cell is
		// 324 by 324.
		int imageSize = (int) (mDisplayMetrics.widthPixels * 0.3);
		lp.width = imageSize;
		lp.height = imageSize;
		holder.imgGrid.setLayoutParams(lp);
	}

	protected class ViewHolder {
		private ImageView imgGrid;

		public ViewHolder(View view) {
			imgGrid = (ImageView) view.findViewById(R.id.img_grid);
		}

	}
}
