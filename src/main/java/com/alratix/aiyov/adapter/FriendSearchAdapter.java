/*
 * ListView adapter that shows friend search results as a nickname plus a comment count. setList
 * swaps in a new list and refreshes the view, and getView reuses rows through a Holder stored as
 * the row's tag.
 */
package com.alratix.aiyov.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alratix.aiyov.R;
import com.alratix.aiyov.bean.FriendSearchEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友搜索列表适配器
 */
public class FriendSearchAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty so that getCount returns 0 before setList is called.
	 */
	private List<FriendSearchEntity> friendSearchList = new ArrayList<FriendSearchEntity>();
	private FriendSearchEntity friendSearchEntity;
	private LayoutInflater layoutInflater;

	public FriendSearchAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	/** 设置搜索列表 **/
	public void setList(List<FriendSearchEntity> friendSearchList) {
		// The caller's list is used directly, not copied.
		this.friendSearchList = friendSearchList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return friendSearchList.size();
	}

	@Override
	public FriendSearchEntity getItem(int position) {
		return friendSearchList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Child views are looked up only when a row is first inflated; recycled rows read them
		// back from the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.item_friend_search, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name_in_search_friend_item);
			holder.tvCommentNum = (TextView) convertView.findViewById(R.id.tv_comment_num_in_search_friend_item);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		friendSearchEntity = friendSearchList.get(position);
		holder.tvName.setText(friendSearchEntity.getNickname());
		// A count of "0" leaves the field blank; otherwise the count is followed by the suffix
		// resource, so "3" shows as "3" plus that text.
		if (friendSearchEntity.getCommentNum().equals("0")) {
			holder.tvCommentNum.setText("");
		} else {
			holder.tvCommentNum.setText(friendSearchEntity.getCommentNum() + context.getResources().getString(R.string.comment_num_in_friend_search));
		}
		return convertView;
	}

	private class Holder {
		TextView tvName, tvCommentNum;
	}
}
