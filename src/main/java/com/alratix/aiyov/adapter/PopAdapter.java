/*
 * Shows a list of SetEntity names, each row inflated from item_pop, and reports which one is
 * tapped. The list comes in through setDataList, which must run before the adapter is attached
 * because getItemCount reads it; setting it does not redraw anything. A tap stores the row's
 * layout position as the selected index, refreshes all rows, and hands the entity at that index to
 * the listener if one is set.
 */
package com.alratix.aiyov.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alratix.aiyov.R;
import com.alratix.aiyov.bean.SetEntity;

import java.util.List;

public class PopAdapter extends RecyclerView.Adapter<PopAdapter.CustomViewHolder> {

    private Context mContext;
    private onAdapterClickListener mOnAdapterClickListener;
    private List<SetEntity> mDataList;
    /**
     * Layout position of the last tapped row; -1 until a row is tapped.
     */
    private int mSelectIndex;

    public void setOnAdapterClickListener(onAdapterClickListener listener) {
        mOnAdapterClickListener = listener;
    }

    public void setDataList(List<SetEntity> dataList) {
        mDataList = dataList;
    }

    public interface onAdapterClickListener {
        void onClick(SetEntity setEntity);
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvSetEntity;
        private RelativeLayout llSetEntity;

        public CustomViewHolder(View view, boolean isItem) {
            super(view);

            if (isItem) {
                view.setOnClickListener(this);
                tvSetEntity = view.findViewById(R.id.tv_category);
                llSetEntity = view.findViewById(R.id.rl_category);
            }
        }

        @Override
        public void onClick(View v) {
            // The stored index is read straight back to pick the entity, so it must be a valid
            // index into mDataList.
            mSelectIndex = getLayoutPosition();
            notifyDataSetChanged();

            if (mOnAdapterClickListener != null)
                mOnAdapterClickListener.onClick(mDataList.get(mSelectIndex));
        }
    }

    public PopAdapter(Context context) {
        this.mContext = context;

        mSelectIndex = -1;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_pop, null);
        return new CustomViewHolder(view, true);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
        SetEntity setEntity = mDataList.get(position);

        // Tags the text view with the entity's ID as an Integer and shows the entity's name.
        customViewHolder.tvSetEntity.setTag(Integer.valueOf(setEntity.getID()));
        customViewHolder.tvSetEntity.setText(setEntity.getName());
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }
}
