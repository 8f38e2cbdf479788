/*
 * Shows one of three panels, the hot-shop tags, the search results or an empty message, and opens
 * the comment screen for a chosen shop. The host sets the hot shops before the view is built,
 * because onCreateView turns them into tags once. setResult then switches to the results or empty
 * panel and needs the views and adapter that onCreateView creates. Tags and rows both lead to
 * goShopComment, and an OK result from that screen finishes the host activity.
 */
package com.alratix.aiyov;

import android.app.Activity;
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

import com.alratix.aiyov.adapter.ShopSearchAdapter;
import com.alratix.aiyov.bean.HotShopEntity;
import com.alratix.aiyov.bean.ShopSearchEntity;
import com.alratix.aiyov.control.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：商家搜索的搜索结果Fragment
 */
public class ShopSearchFragment extends Fragment {
    private BaseActivity mBaseActivity;
    private Context mContext;
    private ListView listView;
    private ShopSearchAdapter adapter;
    private FlowLayout flowLayout;
    private View emptyView;
    private View hotView;

    /**
     * Read only in onCreateView, so a list set later adds no tags.
     */
    private List<HotShopEntity> hotShopList = new ArrayList<>();
    /**
     * Same list as the adapter holds, so a row position indexes it directly.
     */
    private List<ShopSearchEntity> shopSearchList = new ArrayList<>();

    public void setHotShopList(List<HotShopEntity> hotShopList) {
        this.hotShopList = hotShopList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The host activity must be a BaseActivity; otherwise this cast throws.
        mBaseActivity = (BaseActivity) mContext;
    }

    /**
     * Call only after onCreateView, since the adapter and views are created there. An empty list
     * shows the empty panel instead of the list.
     */
    public void setResult(List<ShopSearchEntity> shopList) {
        this.shopSearchList = shopList;
        if (shopList.size() == 0) {
            showEmpty();
        } else {
            showList();
        }
        adapter.setList(shopList);
        adapter.notifyDataSetChanged();
    }

    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        hotView.setVisibility(View.GONE);
    }

    private void showList() {
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        hotView.setVisibility(View.GONE);
    }

    public void showHotShops() {
        hotView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_search, container, false);
        flowLayout = (FlowLayout) view.findViewById(R.id.fl_hot_shop_in_shop_search);
        listView = (ListView) view.findViewById(R.id.listview_shop_search);
        emptyView = view.findViewById(R.id.ll_search_shop_empty_layout);
        hotView = view.findViewById(R.id.ll_shop_search_hot_layout);

        // One tag per hot shop. Margins and padding are in pixels, and the text size is 14 sp.
        for (int i = 0; i < hotShopList.size(); i++) {
            final TextView tvShop = new TextView(mContext);
            final HotShopEntity hotShopEntity = hotShopList.get(i);
            tvShop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goShopComment(hotShopEntity.getShopName(), hotShopEntity.getShopId(), hotShopEntity.getShopType());
                }
            });
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 10, 10, 10);
            tvShop.setLayoutParams(layoutParams);
            tvShop.setBackgroundResource(R.drawable.bg_border_white);
            tvShop.setTextSize(14);
            tvShop.setPadding(20, 10, 20, 10);
            tvShop.setTextColor(getResources().getColor(R.color.colorBlack5));
            tvShop.setText(hotShopEntity.getShopName());
            flowLayout.addView(tvShop);
        }

        adapter = new ShopSearchAdapter(mContext);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                goShopComment(shopSearchList.get(position).getShopName(), shopSearchList.get(position).getShopId(), shopSearchList.get(position).getShopType());
            }
        });
        return view;
    }

    private void goShopComment(String name, String id, String type) {
        Intent intent = new Intent(mContext, ShopCommentActivity.class);
        intent.putExtra("ShopID", id);
        intent.putExtra("ShopName", name);
        intent.putExtra("ShopType", type);
        // Started from the fragment so the result returns to this fragment's onActivityResult.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ShopCommentActivity returns OK after a comment is posted, so the search screen closes as
        // well.
        if (resultCode == Activity.RESULT_OK) {
            ((Activity) mContext).finish();
        }
    }
}
