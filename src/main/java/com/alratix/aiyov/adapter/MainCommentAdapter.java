/*
 * Feeds a RecyclerView with comment entries, each showing shop, author, scores, like state, device
 * tags, an image grid, and a good and a bad comment that are each either text or a voice clip with
 * a duration. Entries arrive through addDataList, which skips duplicates and replaces, prepends or
 * appends depending on the type code; getFirstID and getLastID expose the comment ids at either
 * end of the list. Taps on row controls are passed to onAdapterClickListener with the matching
 * entry, while the phone icon starts a call itself when CALL_PHONE is granted. setPlayFlag records
 * one entry's voice state and resets the others, and each bind turns that flag into one of four
 * loading or playing animations.
 */
package com.alratix.aiyov.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alratix.aiyov.R;
import com.alratix.aiyov.bean.ImgEntity;
import com.alratix.aiyov.bean.MainCommentEntity;
import com.alratix.aiyov.control.MyGridView;
import com.alratix.aiyov.tools.VoiceShowTools;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class MainCommentAdapter extends UltimateViewAdapter<MainCommentAdapter.CustomViewHolder> {
    protected Context mContext;
    /**
     * Entries in display order; with a custom header, adapter positions run one ahead of indexes
     * in this list.
     */
    private ArrayList<MainCommentEntity> mDataList;
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * Passed to VoiceShowTools to size the voice bars and to GridImgAdapter for each image grid.
     */
    private DisplayMetrics mDisplayMetrics;

    /**
     * Every callback receives the entry the tapped row was bound to; onImgClick also receives the
     * tapped image name.
     */
    public interface onAdapterClickListener {
        void onShopNameClick(MainCommentEntity mainCommentEntity);

        void onNicknameClick(MainCommentEntity mainCommentEntity);

        void onGoodPlayClick(MainCommentEntity mainCommentEntity);

        void onBadPlayClick(MainCommentEntity mainCommentEntity);

        void onLikeClick(MainCommentEntity mainCommentEntity);

        void onImgClick(MainCommentEntity mainCommentEntity, String url);
    }

    /**
     * May be null, and then these callbacks are never invoked.
     */
    private onAdapterClickListener mOnAdapterClickListener;

    public MainCommentAdapter(Context context, DisplayImageOptions displayImageOptions, DisplayMetrics displayMetrics) {
        this.mContext = context;
        mDataList = new ArrayList<>();
        mDisplayImageOptions = displayImageOptions;
        mDisplayMetrics = displayMetrics;
    }

    public void setOnAdapterClickListener(onAdapterClickListener onAdapterClickListener) {
        this.mOnAdapterClickListener = onAdapterClickListener;
    }

    /**
     * Gives "" for an empty list, otherwise the comment id of the last entry.
     */
    public String getLastID() {
        return mDataList.size() == 0 ? "" : mDataList.get(mDataList.size() - 1).getCommentId();
    }

    /**
     * Gives "" for an empty list, otherwise the comment id of the first entry.
     */
    public String getFirstID() {
        return mDataList.size() == 0 ? "" : mDataList.get(0).getCommentId();
    }

    /**
     * Clears the footer flag on every entry and sets it only on the last one, so exactly one row
     * shows the footer; on an empty list nothing changes and nothing is redrawn.
     */
    public void showFooter() {
        if (mDataList.size() != 0) {
            for (MainCommentEntity commentEntity : mDataList) {
                commentEntity.setShowFooter(false);
            }
            mDataList.get(mDataList.size() - 1).setShowFooter(true);
            notifyDataSetChanged();
        }
    }

    /**
     * The flag goes onto the object passed in even if it is not in the list; every entry with a
     * different comment id and a nonzero flag is reset to 0, then all rows are redrawn.
     */
    public void setPlayFlag(MainCommentEntity commentEntity, int playFlag) {
        commentEntity.setPlayFlag(playFlag);
        for (MainCommentEntity entity : mDataList) {
            if (!entity.getCommentId().equals(commentEntity.getCommentId())) {
                if (entity.getPlayFlag()!=0){
                    entity.setPlayFlag(0);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * @param type "0":刷新 "1":加载 "2"：初始化
     * @return 返回加载数量
     */
    public int addDataList(List<MainCommentEntity> list, String type) {
        int num = 0;
        // Type "2" empties the list first, so the batch below becomes the whole content.
        if (type.equals("2")) {
            mDataList.clear();
        }
        // Type "0" inserts each new entry at index 0, so a batch a, b, c ends up at the top in the
        // order c, b, a; any other type appends in batch order, and that path calls no notify
        // method here.
        boolean isInsert = type.equals("0");
        for (MainCommentEntity commentEntity : list) {
            // Duplicates are found with MainCommentEntity's equals and are neither added nor
            // counted; five entries with two already present returns 3.
            if (!mDataList.contains(commentEntity)) {
                num++;
                if (isInsert) {
                    insert(mDataList, commentEntity, 0);
                } else {
                    mDataList.add(commentEntity);
                }
            }
        }
        return num;
    }

    @Override
    public CustomViewHolder getViewHolder(View view) {
        // Passes false, so none of the row's child views are looked up and every view field of
        // this holder stays null.
        return new CustomViewHolder(view, false);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflates item_main_comment without a parent view.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_main_comment, null);
        return new CustomViewHolder(v, true);
    }

    @Override
    public int getAdapterItemCount() {
        return mDataList.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // Every position gets header id 0.
        return 0;
    }

    public class CustomViewHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {
        private TextView tvFooter;
        private TextView tvAttribute;
        private TextView tvMakeTime;
        private ImageView imgPhone;
        private TextView tvScore;
        private TextView tvNickname;
        private TextView tvCommentGood;
        private TextView tvCommentBad;
        private MyGridView recyclerGrid;
        private LinearLayout llCommentGoodPlay;
        private LinearLayout llCommentBadPlay;
        private TextView tvShopName;
        private TextView tvAddress;
        private TextView tvWifi;
        private TextView tvRoom;
        private TextView tvParking;
        private ImageView imgLike;
        private TextView tvCommentNum;
        private TextView tvLike;
        private ImageView imgRepresent;
        private ImageView imgGoodVoiceLoad;
        private ImageView imgGoodVoicePlay;
        private TextView tvCommentGoodPlayTime;
        private ImageView imgBadVoiceLoad;
        private ImageView imgBadVoicePlay;
        private TextView tvCommentBadPlayTime;

        public CustomViewHolder(View itemView, boolean isItem) {
            super(itemView);
            // Only real rows look up their views; six of them get this holder as their click
            // listener, while the voice icons and time labels are looked up only for binding.
            if (isItem) {
                tvFooter = (TextView) itemView.findViewById(R.id.tv_footer);
                imgPhone = (ImageView) itemView.findViewById(R.id.img_phone);
                recyclerGrid = (MyGridView) itemView.findViewById(R.id.grid_img_list);
                tvShopName = (TextView) itemView.findViewById(R.id.tv_shop_name);
                tvCommentNum = (TextView) itemView.findViewById(R.id.tv_comment_num);
                tvNickname = (TextView) itemView.findViewById(R.id.tv_nickname);
                tvAttribute = (TextView) itemView.findViewById(R.id.tv_attribute);
                tvMakeTime = (TextView) itemView.findViewById(R.id.tv_make_time);
                tvScore = (TextView) itemView.findViewById(R.id.tv_score);
                tvCommentGood = (TextView) itemView.findViewById(R.id.tv_comment_good);
                tvCommentBad = (TextView) itemView.findViewById(R.id.tv_comment_bad);
                tvLike = (TextView) itemView.findViewById(R.id.tv_like);
                imgRepresent = (ImageView) itemView.findViewById(R.id.img_represent);
                tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
                tvWifi = (TextView) itemView.findViewById(R.id.tv_wifi);
                tvParking = (TextView) itemView.findViewById(R.id.tv_parking);
                tvRoom = (TextView) itemView.findViewById(R.id.tv_room);
                imgLike = (ImageView) itemView.findViewById(R.id.img_like);
                llCommentGoodPlay = (LinearLayout) itemView.findViewById(R.id.ll_comment_good_play);
                llCommentBadPlay = (LinearLayout) itemView.findViewById(R.id.ll_comment_bad_play);
                llCommentGoodPlay.setOnClickListener(this);
                llCommentBadPlay.setOnClickListener(this);
                tvNickname.setOnClickListener(this);
                imgLike.setOnClickListener(this);
                tvShopName.setOnClickListener(this);
                imgPhone.setOnClickListener(this);
                imgGoodVoiceLoad = (ImageView) itemView.findViewById(R.id.img_good_voice_load);
                imgGoodVoicePlay = (ImageView) itemView.findViewById(R.id.img_good_voice_play);
                tvCommentGoodPlayTime = (TextView) itemView.findViewById(R.id.tv_comment_good_play_time);
                imgBadVoiceLoad = (ImageView) itemView.findViewById(R.id.img_bad_voice_load);
                imgBadVoicePlay = (ImageView) itemView.findViewById(R.id.img_bad_voice_play);
                tvCommentBadPlayTime = (TextView) itemView.findViewById(R.id.tv_comment_bad_play_time);
            }
        }

        @Override
        public void onClick(View v) {
            // With no listener set, every tap except the phone icon is ignored. With a custom header,
            // position 0 is the header, so the entry index drops by one.
            int pos = customHeaderView == null ? getPosition() : getPosition() - 1;
            switch (v.getId()) {
                case R.id.tv_nickname:
                    if (mOnAdapterClickListener != null)
                        mOnAdapterClickListener.onNicknameClick(mDataList.get(pos));
                    break;
                case R.id.tv_shop_name:
                    if (mOnAdapterClickListener != null)
                        mOnAdapterClickListener.onShopNameClick(mDataList.get(pos));
                    break;
                case R.id.ll_comment_good_play:
                    if (mOnAdapterClickListener != null)
                        mOnAdapterClickListener.onGoodPlayClick(mDataList.get(pos));
                    break;
                case R.id.ll_comment_bad_play:
                    if (mOnAdapterClickListener != null)
                        mOnAdapterClickListener.onBadPlayClick(mDataList.get(pos));
                    break;
                case R.id.img_like:
                    if (mOnAdapterClickListener != null)
                        mOnAdapterClickListener.onLikeClick(mDataList.get(pos));
                    break;
                case R.id.img_phone:
                    // When CALL_PHONE has not been granted the tap does nothing; no permission
                    // request is made here.
                    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE)
                            == PackageManager.PERMISSION_GRANTED) {
                        // ACTION_CALL with a "tel:" URI built from the entry's shop phone.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mDataList.get(pos).getShopPhone()));
                        mContext.startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // No header view holder is built by this adapter.
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // With a custom header, positions 1 to size are entries and position 0 is skipped; without
        // one, positions 0 to size-1 are entries. For three entries and a header, positions 1, 2
        // and 3 bind list indexes 0, 1 and 2.
        if (position < getItemCount() && (customHeaderView != null ? position <= mDataList.size() : position < mDataList.size()) && (customHeaderView == null || position > 0)) {
            int pos = customHeaderView == null ? position : position - 1;
            final MainCommentEntity commentEntity = mDataList.get(pos);
            // The attribute tags are shown wrapped in curly quotation marks.
            holder.tvAttribute.setText("“" + commentEntity.getAttributeTags() + "”");
            if (commentEntity.isShowFooter()) {
                holder.tvFooter.setVisibility(View.VISIBLE);
            } else {
                holder.tvFooter.setVisibility(View.GONE);
            }
            // The good-comment text set here is set again or hidden by the good-comment branch
            // below.
            holder.tvCommentGood.setText(commentEntity.getCommentGood());
            // The count and score are formatted into an HTML string resource and rendered with
            // Html.fromHtml.
            holder.tvCommentNum.setText(Html.fromHtml(mContext.getResources().getString(R.string.format_main_comment_num,
                    commentEntity.getCommentCount(), commentEntity.getCommentScore())));
            holder.tvScore.setText(commentEntity.getScore());
            holder.tvMakeTime.setText(commentEntity.getMakeTime());
            holder.tvNickname.setText(commentEntity.getNickname());
            holder.tvShopName.setText(commentEntity.getShopName());
            holder.tvLike.setText(commentEntity.getLike());
            holder.tvAddress.setText(commentEntity.getShopAddress());
            // Device tags and the represent icon are hidden on every bind, so a recycled row keeps
            // none of the previous entry's tags; only those named below are shown again.
            holder.tvWifi.setVisibility(View.GONE);
            holder.tvParking.setVisibility(View.GONE);
            holder.tvRoom.setVisibility(View.GONE);
            holder.imgRepresent.setVisibility(View.GONE);
            // The represent icon shows only when the attribute tags equal exactly "1".
            if (commentEntity.getAttributeTags().equals("1")) {
                holder.imgRepresent.setVisibility(View.VISIBLE);
            }
            if (commentEntity.getLikeFlag().equals("1")) {
                holder.imgLike.setImageResource(R.mipmap.ic_like_on);
            } else {
                holder.imgLike.setImageResource(R.mipmap.ic_like_off);
            }
            // Type "1" shows the bad comment as text; any other type splits the content on "|" and
            // reads element 1 as the clip length in seconds, so "x|12" shows "12s" and
            // VoiceShowTools gets "12" to size the bar.
            if (commentEntity.getCommentBadType().equals("1")) {
                holder.tvCommentBad.setText(commentEntity.getCommentBad());
                holder.tvCommentBad.setVisibility(View.VISIBLE);
                holder.llCommentBadPlay.setVisibility(View.GONE);
            } else {
                String badStr[] = commentEntity.getCommentBad().split("\\|");
                holder.tvCommentBadPlayTime.setText(badStr[1] + "s");
                holder.tvCommentBad.setVisibility(View.GONE);
                holder.llCommentBadPlay.setVisibility(View.VISIBLE);
                VoiceShowTools.setLayoutWidth(holder.llCommentBadPlay, mDisplayMetrics, badStr[1]);
            }
            // Same rule as the bad comment: type "1" is text, otherwise element 1 after splitting
            // on "|" is the clip length in seconds.
            if (commentEntity.getCommentGoodType().equals("1")) {
                holder.tvCommentGood.setText(commentEntity.getCommentGood());
                holder.tvCommentGood.setVisibility(View.VISIBLE);
                holder.llCommentGoodPlay.setVisibility(View.GONE);
            } else {
                String goodStr[] = commentEntity.getCommentGood().split("\\|");
                holder.tvCommentGoodPlayTime.setText(goodStr[1] + "s");
                holder.tvCommentGood.setVisibility(View.GONE);
                holder.llCommentGoodPlay.setVisibility(View.VISIBLE);
                VoiceShowTools.setLayoutWidth(holder.llCommentGoodPlay, mDisplayMetrics, goodStr[1]);
            }
            // The four drawables are cast to AnimationDrawable; all four indicators are hidden and
            // any running animation stopped before one is chosen, so a recycled holder never keeps
            // an earlier entry's animation.
            AnimationDrawable imgVoiceBadPlay = (AnimationDrawable) holder.imgBadVoicePlay.getDrawable();
            AnimationDrawable imgVoiceGoodPlay = (AnimationDrawable) holder.imgGoodVoicePlay.getDrawable();
            AnimationDrawable imgVoiceBadLoad = (AnimationDrawable) holder.imgBadVoiceLoad.getDrawable();
            AnimationDrawable imgVoiceGoodLoad = (AnimationDrawable) holder.imgGoodVoiceLoad.getDrawable();
            holder.imgBadVoiceLoad.setVisibility(View.GONE);
            holder.imgBadVoicePlay.setVisibility(View.GONE);
            holder.imgGoodVoiceLoad.setVisibility(View.GONE);
            holder.imgGoodVoicePlay.setVisibility(View.GONE);
            if (imgVoiceBadPlay.isRunning()) {
                imgVoiceBadPlay.stop();
            }
            if (imgVoiceGoodPlay.isRunning()) {
                imgVoiceGoodPlay.stop();
            }
            if (imgVoiceBadLoad.isRunning()) {
                imgVoiceBadLoad.stop();
            }
            if (imgVoiceGoodLoad.isRunning()) {
                imgVoiceGoodLoad.stop();
            }
            // At most one indicator is shown; any other value, including the 0 that setPlayFlag
            // gives the other entries, leaves all four hidden.
            switch (commentEntity.getPlayFlag()) {
                case 10: // bad voice loading
                    holder.imgBadVoiceLoad.setVisibility(View.VISIBLE);
                    if (!imgVoiceBadLoad.isRunning()) {
                        imgVoiceBadLoad.start();
                    }
                    break;
                case 11: // bad voice playing
                    holder.imgBadVoicePlay.setVisibility(View.VISIBLE);
                    if (!imgVoiceBadPlay.isRunning()) {
                        imgVoiceBadPlay.start();
                    }
                    break;
                case 20: // good voice loading
                    holder.imgGoodVoiceLoad.setVisibility(View.VISIBLE);
                    if (!imgVoiceGoodLoad.isRunning()) {
                        imgVoiceGoodLoad.start();
                    }
                    break;
                case 21: // good voice playing
                    holder.imgGoodVoicePlay.setVisibility(View.VISIBLE);
                    if (!imgVoiceGoodPlay.isRunning()) {
                        imgVoiceGoodPlay.start();
                    }
                    break;
                default:
                    break;
            }
            // Device tags are a comma-separated list; "1,3" shows Wi-Fi and room, and unknown
            // values are ignored.
            String deviceTag[] = commentEntity.getDeviceTags().split(",");
            for (String s : deviceTag) {
                switch (s) {
                    case "1":
                        holder.tvWifi.setVisibility(View.VISIBLE);
                        break;
                    case "2":
                        holder.tvParking.setVisibility(View.VISIBLE);
                        break;
                    case "3":
                        holder.tvRoom.setVisibility(View.VISIBLE);
                        break;
                }
            }
            List<ImgEntity> imgList = new ArrayList<>();
            // Image names are split on commas and empty pieces dropped, so "a.jpg,,b.jpg" gives
            // two images, each tagged with the entry's comment id.
            final String imgUrls[] = commentEntity.getImg().split(",");
            for (String imgName : imgUrls) {
                if (!TextUtils.isEmpty(imgName)) {
                    imgList.add(new ImgEntity(commentEntity.getCommentId(), imgName));
                }
            }
            // Each bind builds a new grid adapter for this entry's images.
            final GridImgAdapter imgAdapter = new GridImgAdapter(mContext, imgList, mDisplayImageOptions, mDisplayMetrics);
            holder.recyclerGrid.setAdapter(imgAdapter);
            holder.recyclerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Here position is the index inside the image grid. The entry is found by
                    // matching comment id at tap time rather than by the row index; if none
                    // matches, or no listener is set, the tap is ignored.
                    ImgEntity imgEntity = imgAdapter.getItem(position);
                    MainCommentEntity Entity = null;
                    for (MainCommentEntity commentEntity : mDataList) {
                        if (commentEntity.getCommentId().equals(imgEntity.getID())) {
                            Entity = commentEntity;
                            break;
                        }
                    }
                    if (mOnAdapterClickListener != null && Entity != null) {
                        mOnAdapterClickListener.onImgClick(Entity, imgEntity.getImgUrl());
                    }
                }
            });
        }
    }
}
