/*
 * Shows one of three panels: newly joined friends as tappable tags in a flow layout, a list of
 * search results, or a hint that nothing matched. Choosing a friend from the tags or the list
 * opens FriendCommentActivity for that friend. The host hands over the new-friend list through
 * doSetnewInFriendList before onCreateView runs, because the tags are built once from whatever
 * list is held then. Search results arrive through setResult, which needs onCreateView to have
 * run, since it touches the views and the adapter. showNewInFriends switches back to the default
 * panel.
 */
package com.alratix.aiyov;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alratix.aiyov.adapter.FriendSearchAdapter;
import com.alratix.aiyov.bean.FriendSearchEntity;
import com.alratix.aiyov.bean.NewInFriendEntity;
import com.alratix.aiyov.control.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class FriendSearchFragment extends Fragment {
    private Context mContext;
    private BaseActivity mBaseActivity;

    // 没有查询到最新好友时的界面
    private FlowLayout flowLayout;
    /**
     * Starts empty, so onCreateView builds no tags if the host never supplies a list.
     */
    private List<NewInFriendEntity> newInFriendList = new ArrayList<>();

    /**
     * Stores the caller's reference as is; the tags only reflect it if this runs before
     * onCreateView reads the list.
     */
    public void doSetnewInFriendList(List<NewInFriendEntity> items) {
        this.newInFriendList = items;
    }

    // 查询到好友时的界面
    private ListView listView;
    private FriendSearchAdapter adapter;
    /**
     * Held next to the adapter so an item click can map a list position back to its entity;
     * setResult replaces it wholesale.
     */
    private List<FriendSearchEntity> friendSearchList = new ArrayList<>();

    // 查询到零个好友 - 空白提示界面
    private View emptyView;

    // 默认界面.显示最新加入的好友
    private View newInView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this.getActivity();
        // The cast assumes the host activity extends BaseActivity; any other host throws
        // ClassCastException here.
        this.mBaseActivity = (BaseActivity) this.mContext;
    }

    /**
     * Picks the panel by result size, for example zero items shows the empty hint and three items
     * show the list, then gives the same list to the adapter; a null list throws at size().
     */
    public void setResult(List<FriendSearchEntity> items) {
        this.friendSearchList = items;

        if (this.friendSearchList.size() == 0) {
            this.showEmpty();
        }
        else {
            this.showList();
        }

        // The adapter and the click listener share this one list reference, so clicked positions
        // line up with the rows shown.
        this.adapter.setList(this.friendSearchList);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Each show method makes exactly one panel VISIBLE and the other two GONE, so the visible
     * panel can take the freed space.
     */
    private void showEmpty() {
        this.emptyView.setVisibility(View.VISIBLE);
        this.listView.setVisibility(View.GONE);
        this.newInView.setVisibility(View.GONE);
    }

    private void showList() {
        this.listView.setVisibility(View.VISIBLE);
        this.emptyView.setVisibility(View.GONE);
        this.newInView.setVisibility(View.GONE);
    }

    public void showNewInFriends() {
        this.newInView.setVisibility(View.VISIBLE);
        this.emptyView.setVisibility(View.GONE);
        this.listView.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_friend_search, container, false);

        this.flowLayout = (FlowLayout) rootView.findViewById(R.id.fl_new_friend_in_friend_search);
        this.listView = (ListView) rootView.findViewById(R.id.listview_friend_search);
        this.emptyView = rootView.findViewById(R.id.ll_search_friend_empty_layout);
        this.newInView = rootView.findViewById(R.id.ll_friend_search_new_in_layout);

        TextView tvInvite = (TextView) rootView.findViewById(R.id.tv_invite_friend_in_friend_search);
        tvInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, InviteContactsActivity.class);
                intent.putExtra("isInviteJoin", true);
                startActivity(intent);
            }
        });

        // Builds one tag per new friend, in list order; the margins and padding are raw pixels,
        // while setTextSize uses sp.
        for (int i = 0; i < this.newInFriendList.size(); i++) {
            TextView tvFriend = new TextView(this.mContext);

            // Declared final so each tag's listener keeps its own entity, not the loop index.
            final NewInFriendEntity newInFriendEntity = this.newInFriendList.get(i);

            tvFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goFriendComment(newInFriendEntity.getNickname(), newInFriendEntity.getFriendId());
                }
            });

            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(10, 10, 10, 10);
            tvFriend.setLayoutParams(lp);
            tvFriend.setBackgroundResource(R.drawable.bg_border_white);
            tvFriend.setTextSize(14);
            tvFriend.setPadding(20, 10, 20, 10);
            tvFriend.setTextColor(this.getResources().getColor(R.color.colorBlack5));
            tvFriend.setText(newInFriendEntity.getNickname());
            this.flowLayout.addView(tvFriend);
        }

        this.adapter = new FriendSearchAdapter(this.mContext);
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads friendSearchList when the click happens, so it indexes whatever list
                // setResult stored last.
                goFriendComment(friendSearchList.get(i).getNickname(), friendSearchList.get(i).getFriendId());
            }
        });

        tvInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, InviteContactsActivity.class);
                intent.putExtra("isInviteJoin", true);
                startActivity(intent);
            }
        });

        return rootView;
    }

    private void goFriendComment(String userName, String userId) {
        // Passes the nickname and the id under the extra keys UserName and UserID.
        Intent intent = new Intent(mContext, FriendCommentActivity.class);
        intent.putExtra("UserName", userName);
        intent.putExtra("UserID", userId);
        startActivity(intent);
    }
}
