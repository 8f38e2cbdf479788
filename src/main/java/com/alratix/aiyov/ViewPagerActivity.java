/*
 * Full-screen image browser. onCreate reads a list of image paths or URLs, a start page and two
 * flags from the launching Intent, then shows the images in zoomable pages with a circle
 * indicator. When deletion is enabled, the delete button removes the current entry from the list
 * and rebuilds the pager. The back key, the title back button and a photo tap then check
 * hasDelete; if it is set, they return the trimmed list with result code 0x33 before finishing.
 * Local entries are decoded from files, and the others are loaded through the ImageLoader
 * singleton.
 */
package com.alratix.aiyov;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alratix.aiyov.control.HackyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewPagerActivity extends BaseActivity implements View.OnClickListener {
	private static final String STATE_POSITION = "STATE_POSITION";
	/** 操作viewpager图片删除成功操作结果码 **/
	public static final int ON_ACTIVITY_RESULT_VIEW_PAGER_DELETE = 0x33;
	/** 是否显示删除按钮、是否为本地图片 **/
	private boolean showDelete, isLocalImg;
	/** 图片地址集合 **/
	private ArrayList<String> imgList;
	/** 是否已经删除图片 **/
	private boolean hasDelete;
	/** 图片浏览适配器 **/
	private ImagePagerAdapter imagePagerAdapter;
	/** 展示图片的容器 **/
	private HackyViewPager viewPager;
	/** 删除图片按钮 **/
	private TextView tvDelete;
	/** 当前位置 **/
	private int statePosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager);
		viewPager = (HackyViewPager) findViewById(R.id.view_pager);
		tvDelete = (TextView) findViewById(R.id.tv_delete_in_view_pager);
		Intent intent = getIntent();
		// The Intent's "position" is only the default start page; a position saved by a previous
		// instance overrides it below.
		statePosition = intent.getIntExtra("position", 0);
		// The list is held by reference and also handed to the adapter, so removals made in
		// onClick change what the adapter pages over.
		imgList = intent.getStringArrayListExtra("imgList");
		if (savedInstanceState != null) {
			statePosition = savedInstanceState.getInt(STATE_POSITION);
		}
		imagePagerAdapter = new ImagePagerAdapter(imgList, this);
		viewPager.setAdapter(imagePagerAdapter);
		viewPager.setCurrentItem(statePosition);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
		showDelete = getIntent().getBooleanExtra("showDelete", false);
		isLocalImg = getIntent().getBooleanExtra("isLocalImg", false);
		if (showDelete) {
			tvDelete.setVisibility(View.VISIBLE);
		} else {
			tvDelete.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Records the page on screen so that onCreate can reopen the pager at the same image after
		// recreation.
		outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_delete_in_view_pager:
			hasDelete = true;
			int currentPosition = viewPager.getCurrentItem();
			imgList.remove(currentPosition);
			// Deleting the only remaining image leaves nothing to show, so the activity returns
			// the empty list at once.
			if (imgList.size() == 0) {
				notifyHasDelete();
			} else {
				// Keeps the index in range after removal. Example: with 3 images, deleting page 2
				// leaves size 2, so the position moves to 1, the new last page. Deleting page 0
				// keeps position 0, which now shows the former second image.
				if (currentPosition == imgList.size()) {
					currentPosition = imgList.size() - 1;
				}
				imagePagerAdapter.setImages(imgList);
				// Setting the adapter again makes the pager rebuild its pages. The adapter keeps
				// PagerAdapter's default getItemPosition, under which notifyDataSetChanged alone
				// would leave existing pages in place.
				viewPager.setAdapter(imagePagerAdapter);
				viewPager.setCurrentItem(currentPosition);
			}
			break;
		case R.id.img_title_back:
			if (hasDelete) {
				notifyHasDelete();
			} else {
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
			break;
		}
	}

	/** 通知图片列表已删除 **/
	private void notifyHasDelete() {
		// The Intent carries the list after all removals; setResult delivers it to the activity
		// that started this one.
		Intent intent = new Intent(ViewPagerActivity.this, CommentActivity.class);
		intent.putStringArrayListExtra("imgList", imgList);
		setResult(ON_ACTIVITY_RESULT_VIEW_PAGER_DELETE, intent);
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/** 重写退出方法:关闭界面前检查当前图片列表是否已删除图片 **/
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		boolean result = true;
		// The back key is consumed here (result stays true) so that the delete result can be set
		// before finishing; all other keys go to the default handling.
		if (keyCoder == KeyEvent.KEYCODE_BACK) {
			if (hasDelete) {
				notifyHasDelete();
			} else {
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		} else {
			result =  super.onKeyDown(keyCoder, event);
		}
		return result;
	}

	/**
	 * view_pager适配器
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private ArrayList<String> imgList;
		private LayoutInflater inflater;
		private DisplayImageOptions mDisplayImageOptions;
		private Context context;

		ImagePagerAdapter(ArrayList<String> imgList, Context context) {
			this.imgList = imgList;
			this.context = context;
			inflater = getLayoutInflater();
			mDisplayImageOptions = doGetDisplayImageOptions();
		}

		/** 设置图片列表 **/
		private void setImages(ArrayList<String> imgList) {
			this.imgList = imgList;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// The view is inflated without attaching it because instantiateItem adds it to the
			// pager itself, at index 0.
			View imageLayout = inflater.inflate(R.layout.view_pager_item_layout, view, false);
			PhotoView photoView = (PhotoView) imageLayout.findViewById(R.id.photoview_in_viewpager);
			photoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			});
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view, float x, float y) {
					// A photo tap acts like back: it returns the edited list if anything was
					// deleted, and otherwise just closes.
					if (hasDelete) {
						notifyHasDelete();
					} else {
						finish();
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				}
			});
			// When isLocalImg is set, entries are treated as file paths and decoded at full size
			// with BitmapFactory. If the file cannot be opened, the stack trace is printed and the
			// page stays blank.
			if (isLocalImg) {
				try {
					FileInputStream fis = new FileInputStream(imgList.get(position));
					photoView.setImageBitmap(BitmapFactory.decodeStream(fis));
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				ImageLoader.getInstance().displayImage(imgList.get(position), photoView, mDisplayImageOptions);
			}
			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Compares by identity with the key returned from instantiateItem, which is the page
			// view itself.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, so restoreState has nothing to read back.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
