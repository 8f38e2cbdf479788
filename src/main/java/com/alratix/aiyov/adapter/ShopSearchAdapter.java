/*
 * Shows shop search results in an AdapterView, one row per entity with a name, a comment count and
 * a score. setList swaps in the caller's list and refreshes, and getView reuses recycled rows
 * through a Holder stored as the view tag.
 */
package com.alratix.aiyov.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alratix.aiyov.R;
import com.alratix.aiyov.bean.ShopSearchEntity;

import java.util.ArrayList;
import java.util.List;

public class ShopSearchAdapter extends BaseAdapter {
    /**
     * Scratch reference to the row being bound; it only holds the last entity getView used.
     */
    private ShopSearchEntity shopSearchEntity;
    private List<ShopSearchEntity> shopSearchList = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;

    public ShopSearchAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list reference rather than copying it; a null list makes getCount throw.
     */
    public void setList(List<ShopSearchEntity> shopSearchList) {
        this.shopSearchList = shopSearchList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shopSearchList.size();
    }

    @Override
    public ShopSearchEntity getItem(int position) {
        return shopSearchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setList calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Views are looked up once per inflated row and cached in the tag, and recycled rows reuse
        // them.
        if (null == convertView) {
            holder = new Holder();
            convertView = layoutInflater.inflate(R.layout.item_shop_search,null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name_in_search_shop_item);
            holder.tvCommentNum = (TextView) convertView.findViewById(R.id.tv_comment_num_in_search_shop_item);
            holder.tvScore = (TextView) convertView.findViewById(R.id.tv_score_in_search_shop_item);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        shopSearchEntity = shopSearchList.get(position);
        holder.tvName.setText(shopSearchEntity.getShopName());
        // A count of exactly "0" blanks both the count and the score, so such shops show only a
        // name. Otherwise the count is followed by a string resource suffix.
        if (shopSearchEntity.getCommentNum().equals("0")) {
            holder.tvCommentNum.setText("");
            holder.tvScore.setText("");
        } else {
            holder.tvCommentNum.setText(shopSearchEntity.getCommentNum() + context.getResources().getString(R.string.comment_num_in_shop_search));
            holder.tvScore.setText(shopSearchEntity.getShopScore());
        }
        return convertView;
    }

    private class Holder {
        TextView tvName;
        TextView tvCommentNum;
        TextView tvScore;
    }
}
