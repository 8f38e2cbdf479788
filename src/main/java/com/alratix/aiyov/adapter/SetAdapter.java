/*
 * Shows a list of SetEntity names, each row inflated from item_set, and reports which one is
 * tapped. setDataList has to be called before the adapter is attached, because getItemCount reads
 * the list; setting it does not refresh the rows. A tap records the row's layout position, redraws
 * all rows, and passes the entity at that position to the listener when one is set.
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

public class SetAdapter extends RecyclerView.Adapter<SetAdapter.CustomViewHolder> {

    private Context mContext;
    private onAdapterClickListener mOnAdapterClickListener;
    private List<SetEntity> mDataList;
    /**
     * Holds the layout position of the most recently tapped row, starting at -1 before any tap.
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
            // This index is used directly as a list index for the callback, so it has to fall
            // inside mDataList.
            mSelectIndex = getLayoutPosition();
            notifyDataSetChanged();

            if (mOnAdapterClickListener != null)
                mOnAdapterClickListener.onClick(mDataList.get(mSelectIndex));
        }
    }

    public SetAdapter(Context context) {
        this.mContext = context;

        mSelectIndex = -1;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_set, null);
        return new CustomViewHolder(view, true);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
        SetEntity setEntity = mDataList.get(position);

        // Stores the entity's ID as an Integer tag on the text view next to the displayed name.
        customViewHolder.tvSetEntity.setTag(Integer.valueOf(setEntity.getID()));
        customViewHolder.tvSetEntity.setText(setEntity.getName());
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }
}
