/*
 * Backs a recycler list of friend comments. addDataList merges pages of FriendCommentEntity into
 * one list, either prepending, appending or replacing. getFirstID and getLastID give the comment
 * ids at each end of the list for fetching newer or older pages. onBindViewHolder fills in the
 * score, time, shop name and tag icon, and shows a group label only where an item's group differs
 * from the item above. Item clicks report the entity through onAdapterClickListener.
 */
package com.alratix.aiyov.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alratix.aiyov.R;
import com.alratix.aiyov.bean.FriendCommentEntity;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友评价列表适配器
 */
public class FriendCommentAdapter extends UltimateViewAdapter<FriendCommentAdapter.CustomViewHolder> {
	private ArrayList<FriendCommentEntity> mDataList;
	private onAdapterClickListener mOnAdapterClickListener;
	private DisplayMetrics mDisplayMetrics;
	protected Context mContext;

	public FriendCommentAdapter(Context context, DisplayMetrics DisplayMetrics) {
		mContext = context;
		mDataList = new ArrayList<FriendCommentEntity>();
		mDisplayMetrics = DisplayMetrics;
	}

	public void setOnAdapterClickListener(onAdapterClickListener onAdapterClickListener) {
		mOnAdapterClickListener = onAdapterClickListener;
	}

	/**
	 * 获取第一条评价ID,用于加载新数据
	 */
	public String getFirstID() {
		// Returns an empty string when no comments are loaded; the same holds for getLastID.
		return mDataList.size() == 0 ? "" : mDataList.get(0).getCommentId();
	}

	/**
	 * 获取最后一条评价ID,用于加载更多数据
	 */
	public String getLastID() {
		return mDataList.size() == 0 ? "" : mDataList.get(mDataList.size() - 1).getCommentId();
	}

	/**
	 * 添加数据
	 * 
	 * @return 返回添加新数据的数量
	 */
	public int addDataList(List<FriendCommentEntity> datas, String refreshType) {
		// refreshType "2" clears the list first and "0" prepends; any other value appends.
		int result = 0;
		// "2":清空后重新加载
		if (refreshType.equals("2")) {
			mDataList.clear();
		}
		// "0":新数据插入到列表头部
		boolean isRefresh = refreshType.equals("0");
		for (FriendCommentEntity item : datas) {
			// Duplicates, as judged by the entity's equals, are skipped and not counted. Example:
			// with A,B held and datas B,C under "1", only C is appended and the method returns 1.
			if (!mDataList.contains(item)) {
				result++;
				if (isRefresh) {
					insert(mDataList, item, 0);
				} else {
					mDataList.add(item);
				}
			}
		}
		return result;
	}

	public void doDestroy() {

	}

	@Override
	public CustomViewHolder getViewHolder(View view) {
		return new CustomViewHolder(view, false);
	}

	@Override
	public CustomViewHolder onCreateViewHolder(ViewGroup parent) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_friend_comment, null);
		return new CustomViewHolder(v, true);
	}

	@Override
	public int getAdapterItemCount() {
		return mDataList.size();
	}

	@Override
	public long generateHeaderId(int position) {
		return 0;
	}

	@Override
	public void onBindViewHolder(CustomViewHolder holder, int position) {
		// Accepts only rows that map to a data item. With a custom header, positions 1..size map
		// to indexes 0..size-1; without one, positions 0..size-1 map directly. Example: with a
		// header, position 3 binds index 2.
		if (position < getItemCount() && (customHeaderView != null ? position <= mDataList.size() : position < mDataList.size())
				&& (customHeaderView == null || (customHeaderView != null && position > 0))) {
			position--;
			if (customHeaderView == null) {
				position++;
			}
			FriendCommentEntity commentEntity = mDataList.get(position);
			holder.tvScore.setText(commentEntity.getScore());
			holder.tvTime.setText(Html.fromHtml(mContext.getResources().getString(R.string.format_time, commentEntity.getMonthDay(), commentEntity.getHourMinute())));
			holder.tvShopName.setText(commentEntity.getShopName());
			holder.tvGroup.setVisibility(View.GONE);
			// Both views are reset to GONE first because holders are recycled and may still show
			// state from an earlier item.
			holder.imgRepresent.setVisibility(View.GONE);
			if(commentEntity.getAttributeTags().equals("1")){
				holder.imgRepresent.setVisibility(View.VISIBLE);
			}
			holder.tvGroup.setText(commentEntity.getGroup());
			//检测组
			if (position == 0) {
				holder.tvGroup.setVisibility(View.VISIBLE);
			} else {
				FriendCommentEntity previousEntity = mDataList.get(position - 1);
				if (!previousEntity.getGroup().equals(commentEntity.getGroup()))
					holder.tvGroup.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		return null;
	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder rv, int position) {

	}

	public class CustomViewHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {
		private TextView tvGroup, tvTime, tvScore, tvShopName;
		private ImageView imgRepresent;

		public CustomViewHolder(View view, boolean isItem) {
			super(view);
			// Holders built through getViewHolder pass false, so they bind no child views and set
			// no click listener.
			if (isItem) {
				tvGroup = (TextView) view.findViewById(R.id.tv_group);
				tvTime = (TextView) view.findViewById(R.id.tv_time);
				tvScore = (TextView) view.findViewById(R.id.tv_score);
				imgRepresent = (ImageView) view.findViewById(R.id.img_represent);
				tvShopName = (TextView) view.findViewById(R.id.tv_shop_name);
				view.setOnClickListener(this);
			}
		}

		@Override
		public void onClick(View v) {
			if (mOnAdapterClickListener != null)
				mOnAdapterClickListener.onClick(mDataList.get(getPosition() - 1));
		}
	}

	/**
	 * adapter监听接口回调
	 */
	public interface onAdapterClickListener {
		public void onClick(FriendCommentEntity commentEntity);
	}
}
