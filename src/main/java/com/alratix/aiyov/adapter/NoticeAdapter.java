/*
 * Backs a notice list built on UltimateViewAdapter. Pages of NoticeEntity items are merged into
 * one in-memory list and bound to rows that show an icon, a title, a send time and, in edit mode,
 * a check box. Row taps go back to the listener as the tapped entity; check box taps go back as
 * the new count of checked items. Checked state lives on each entity as the string "1", and the
 * select-all, count and id-join methods all read it. When a custom header view is set, each item's
 * adapter position is one past its list index, so the click and bind paths subtract that offset.
 */
package com.alratix.aiyov.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alratix.aiyov.R;
import com.alratix.aiyov.bean.NoticeEntity;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class NoticeAdapter extends UltimateViewAdapter<NoticeAdapter.CustomViewHolder> {
    protected Context mContext;
    private ArrayList<NoticeEntity> mDataList;
    private boolean mIsEdit;
    private onAdapterClickListener mOnAdapterClickListener;

    /**
     * Callbacks for row taps and for check box taps; the check box callback gets the number of
     * checked items after the state has changed.
     */
    public interface onAdapterClickListener {
        void onClick(NoticeEntity noticeEntity);

        void onImgCheckClick(int size);
    }

    public class CustomViewHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {
        private ImageView imgCheck;
        private ImageView imgIconNotice;
        private TextView tvMsg;
        private TextView tvTime;

        /**
         * Only item views (isItem true) get their child views looked up and click listeners
         * attached; holders made through getViewHolder leave these fields null.
         */
        public CustomViewHolder(View view, boolean isItem) {
            super(view);

            if (isItem) {
                imgCheck = view.findViewById(R.id.img_check);
                imgIconNotice = view.findViewById(R.id.img_icon_notice);
                tvMsg = view.findViewById(R.id.tv_msg);
                tvTime = view.findViewById(R.id.tv_time);
                imgCheck.setOnClickListener(this);
                view.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_check:
                    // With a header view, adapter position 1 is list index 0, so one is
                    // subtracted. The whole list is then refreshed so the check icon is bound
                    // again.
                    mDataList.get(customHeaderView == null ? getPosition() : getPosition() - 1).setIsChecked();
                    notifyDataSetChanged();

                    if (mOnAdapterClickListener != null)
                        mOnAdapterClickListener.onImgCheckClick(getSelectSize());

                    break;

                default:
                    if (mOnAdapterClickListener != null)
                        mOnAdapterClickListener.onClick(mDataList.get(customHeaderView == null ? getPosition() : getPosition() - 1));

                    break;
            }
        }
    }

    public NoticeAdapter(Context context) {
        this.mContext = context;

        mDataList = new ArrayList<>();
    }

    /**
     * Sets every item's flag to "1" or "0" and redraws; edit mode itself is not changed here.
     */
    public void checkAll(boolean isCheck) {
        for (NoticeEntity noticeEntity : mDataList) {
            noticeEntity.setIsChecked(isCheck ? "1" : "0");
        }

        notifyDataSetChanged();
    }

    public void setOnAdapterClickListener(onAdapterClickListener listener) {
        mOnAdapterClickListener = listener;
    }

    public void setIsEdit(boolean isEdit) {
        mIsEdit = isEdit;
    }

    public boolean getIsEdit() {
        return mIsEdit;
    }

    /**
     * Returns an empty string when there are no items, otherwise the msgId of the last item;
     * getFirstID does the same with the first item.
     */
    public String getLastID() {
        return mDataList.size() == 0 ? "" : mDataList.get(mDataList.size() - 1).getMsgId();
    }

    public String getFirstID() {
        return mDataList.size() == 0 ? "" : mDataList.get(0).getMsgId();
    }

    /**
     * Counts the items whose flag equals "1"; the count is passed to the listener after each check
     * box tap.
     */
    public int getSelectSize() {
        int selectSize = 0;

        for (NoticeEntity noticeEntity : mDataList) {
            if (noticeEntity.getIsChecked().equals("1"))
                selectSize++;
        }

        return selectSize;
    }

    /**
     * Joins the msgIds of the checked items with commas, for example checked ids 5 and 9 give
     * "5,9"; with nothing checked the result is an empty string.
     */
    public String getSelectId() {
        List<String> list = new ArrayList<>();

        for (NoticeEntity noticeEntity : mDataList) {
            if (noticeEntity.getIsChecked().equals("1")) {
                list.add(noticeEntity.getMsgId());
            }
        }

        return TextUtils.join(",", list.toArray());
    }

    /**
     * Merges one page into the list and returns how many items were actually added. Items that are
     * already present are skipped, as decided by contains and so by NoticeEntity's equals.
     */
    public int addDataList(List<NoticeEntity> addList, String RequestType) {
        int addSize = 0;

        // Type "2" replaces the list; any type other than "0" appends new items at the end.
        if (RequestType.equals("2")) {
            //刷新, 清空列表
            mDataList.clear();
        }

        //0代表最新, 插入到列表顶部
        boolean isRefresh = RequestType.equals("0");

        for (final NoticeEntity noticeEntity : addList) {
            if (!mDataList.contains(noticeEntity)) {
                addSize++;

                // New items are inserted at index 0 one at a time, so the page ends up reversed on
                // top: the list [A,B] plus the page [C,D] gives [D,C,A,B].
                if (isRefresh) {
                    insert(mDataList, noticeEntity, 0);
                } else {
                    mDataList.add(noticeEntity);
                }
            }
        }

        return addSize;
    }

    @Override
    public CustomViewHolder getViewHolder(View view) {
        return new CustomViewHolder(view, false);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_notice, null);
        return new CustomViewHolder(view, true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
        // Binds only positions that map to a list entry. With a header and 3 items, positions 1 to
        // 3 bind indices 0 to 2; without a header, positions 0 to 2 bind directly.
        if (position < getItemCount() && (customHeaderView != null ? position <= mDataList.size() : position < mDataList.size()) && (customHeaderView == null || position > 0)) {
            int pos = customHeaderView == null ? 0 : 1;

            NoticeEntity noticeEntity = mDataList.get(position - pos);

            // The check box shows only in edit mode, with the selected icon when the flag is "1";
            // setIsEdit by itself does not redraw.
            if (mIsEdit) {
                customViewHolder.imgCheck.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(noticeEntity.getIsChecked()) && noticeEntity.getIsChecked().equals("1")) {
                    customViewHolder.imgCheck.setImageResource(R.mipmap.icon_checkbox_selected);
                } else {
                    customViewHolder.imgCheck.setImageResource(R.mipmap.icon_checkbox);
                }
            } else {
                customViewHolder.imgCheck.setVisibility(View.GONE);
            }

            // Message type "3" gets the friend icon; any other type gets the system icon.
            if (noticeEntity.getMsgType().equals("3"))
                customViewHolder.imgIconNotice.setImageResource(R.mipmap.ic_friend_msg);
            else
                customViewHolder.imgIconNotice.setImageResource(R.mipmap.ic_sys_msg);

            customViewHolder.tvMsg.setText(noticeEntity.getTitle());
            customViewHolder.tvTime.setText(noticeEntity.getSendTime());
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }

    /**
     * Only list entries are counted here, with no header offset added.
     */
    @Override
    public int getAdapterItemCount() {
        return mDataList.size();
    }

    @Override
    public long generateHeaderId(int i) {
        return 0;
    }
}
