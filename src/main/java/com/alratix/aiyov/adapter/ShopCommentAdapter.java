/*
 * Feeds a RecyclerView with shop comments. Each row shows a text or voice version of a good
 * comment and a bad comment, a like state and a grid of images. The adapter owns mDataList, which
 * addDataList fills by prepending, appending or replacing, and which every bind and click reads by
 * index. Playback state lives in each entity's play flag: setPlayFlag keeps it on one comment and
 * redraws, and onBindViewHolder turns the flag into a load or play animation. Clicks on the voice
 * bars, the like icon and the images go out through the one registered onAdapterClickListener.
 */
package com.alratix.aiyov.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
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
import com.alratix.aiyov.bean.ShopCommentEntity;
import com.alratix.aiyov.control.MyGridView;
import com.alratix.aiyov.tools.VoiceShowTools;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class ShopCommentAdapter extends UltimateViewAdapter<ShopCommentAdapter.CustomViewHolder> {
    protected Context mContext = null;
    /**
     * Rows in display order, without any header row; the header offset is subtracted from adapter
     * positions before indexing into this list.
     */
    private ArrayList<ShopCommentEntity> mDataList;
    private DisplayImageOptions mDisplayImageOptions;
    private DisplayMetrics mDisplayMetrics;
    //事件接口
    public interface onAdapterClickListener{
        public void onImgClick(ShopCommentEntity entity, String imgUrl);
        public void onGoodPlayClick(ShopCommentEntity entity);
        public void onBadPlayClick(ShopCommentEntity entity);
        public void onLikeClick(ShopCommentEntity entity);
    }
    /**
     * Only one listener is held; each setter call replaces it, and while it is null every click is
     * ignored.
     */
    private onAdapterClickListener mOnAdapterClickListener;
    public void setOnAdapterClickListener(onAdapterClickListener onAdapterClickListener){
        mOnAdapterClickListener = onAdapterClickListener;
    }
    /**
     * ShopCommentAdapter构造函数
     * @param context Context 数据
     */
    public ShopCommentAdapter(Context context, DisplayImageOptions displayImageOptions, DisplayMetrics displayMetrics) {
        this.mContext = context;
        this.mDataList = new ArrayList<>();
        mDisplayImageOptions = displayImageOptions;
        mDisplayMetrics = displayMetrics;
    }
    /**
     * 获得列表最后一条数据ID
     * @return String
     */
    public String getLastID() {
        // Id of the last row, or an empty string when the list is empty.
        return mDataList.size() == 0 ? "" : mDataList.get(mDataList.size() - 1).getCommentId();
    }
    /**
     * 获得列表第一条数据ID
     * @return String
     */
    public String getFirstID() {
        return mDataList.size() == 0 ? "" : mDataList.get(0).getCommentId();
    }

    /**
     * Sets the flag on the given entity, then resets to 0 every list entry whose comment id
     * differs, so only one comment id keeps a non-zero flag. For example, starting play on comment
     * B while A holds 11 leaves A at 0. The passed entity is updated even when it is not in the
     * list, and a full refresh redraws every row so the old animation stops.
     */
    public void setPlayFlag(ShopCommentEntity shopCommentEntity, int flag) {
        shopCommentEntity.setPlayFlag(flag);
        for (ShopCommentEntity tmp : mDataList) {
            if (!tmp.getCommentId().equals(shopCommentEntity.getCommentId())) {
                if (tmp.getPlayFlag() != 0) {
                    tmp.setPlayFlag(0);
                }
            }
        }
        this.notifyDataSetChanged();
    }

    public int addDataList(List<ShopCommentEntity> dataList, String strType) {
        int iAddNum = 0;
        // Type "2" empties the list first, so the batch replaces everything; "0" prepends, and any
        // other value appends.
        if (strType.equals("2")){
            mDataList.clear();
        }
        boolean bNewData;
        for (ShopCommentEntity shopCommentEntity : dataList) {
            // Duplicates are found through contains, which uses the entity's equals, so an item
            // already present, or repeated within the batch, is skipped and not counted.
            bNewData = !mDataList.contains(shopCommentEntity);
            if (bNewData) {
                iAddNum++;
                if (strType.equals("0")){
                    // Each new item goes to index 0 through the base class insert helper, so a
                    // batch A, B ends up as B, A at the top.
                    insert(mDataList, shopCommentEntity, 0);
                }else {
                    // This path does not notify the adapter, so after appending or replacing the
                    // caller must trigger a refresh.
                    mDataList.add(shopCommentEntity);
                }
            }
        }
        // Returns how many entities were new; 0 means the batch held only items already in the
        // list.
        return iAddNum;
    }

    @Override
    public CustomViewHolder getViewHolder(View view) {
        // Builds a holder without looking up child views or registering clicks, so it must not be
        // bound as a comment row.
        return new CustomViewHolder(view, false);
    }
    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // The view is inflated without a parent, so the root's layout_ attributes are not resolved
        // against the RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_shop_comment, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view,true);
        return viewHolder;
    }

    @Override
    public int getAdapterItemCount() {
        return mDataList.size();
    }
    @Override
    public long generateHeaderId(int position) {
        // Every position shares header id 0.
        return 0;
    }
    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // Binds only the positions that map to a data index. With a header, positions 1 to size
        // map to indices 0 to size-1 and position 0 is skipped; without one, positions 0 to size-1
        // map directly. For example, with a header and three comments, position 3 binds index 2.
        if(position < getItemCount()
                && (customHeaderView != null ? position <= mDataList.size() : position < mDataList.size() )
                && (customHeaderView == null || position > 0 )){
            final int pos = customHeaderView == null ? position : position - 1;

            final ShopCommentEntity shopCommentEntity = mDataList.get(pos);
            holder.tvAttribute.setText("“" + shopCommentEntity.getAttributeTags() + "”");

            holder.tvCommentGood.setText(shopCommentEntity.getCommentGood());
            holder.tvScore.setText(shopCommentEntity.getScore());
            holder.tvMakeTime.setText(shopCommentEntity.getMakeTime());
            holder.tvNickname.setText(shopCommentEntity.getNickname());
            holder.tvLike.setText(shopCommentEntity.getLike());
            holder.imgRepresent.setVisibility(View.GONE);
            // The represent icon is shown only when the attribute tags equal "1". It is hidden
            // first because holders are reused.
            if (shopCommentEntity.getAttributeTags().equals("1")) {
                holder.imgRepresent.setVisibility(View.VISIBLE);
            }
            if (shopCommentEntity.getLikeFlag().equals("1")) {
                holder.imgLike.setImageResource(R.mipmap.ic_like_on);
            } else {
                holder.imgLike.setImageResource(R.mipmap.ic_like_off);
            }
            // Type "1" means plain text. Any other type is read as a voice entry "<part>|seconds",
            // whose second field is the duration; "<part>|12" shows "12s" and sizes the bar for
            // 12. A value with no "|" makes comment[1] throw.
            if (shopCommentEntity.getCommentBadType().equals("1")) {
                holder.tvCommentBad.setText(shopCommentEntity.getCommentBad());
                holder.tvCommentBad.setVisibility(View.VISIBLE);
                holder.llCommentBadPlay.setVisibility(View.GONE);
            } else {
                String[] comment = shopCommentEntity.getCommentBad().split("\\|");
                holder.tvCommentBadPlayTime.setText(comment[1] + "s");
                holder.tvCommentBad.setVisibility(View.GONE);
                holder.llCommentBadPlay.setVisibility(View.VISIBLE);
                VoiceShowTools.setLayoutWidth(holder.llCommentBadPlay, mDisplayMetrics, comment[1]);
            }
            // The good comment follows the same text or voice rule.
            if (shopCommentEntity.getCommentGoodType().equals("1")) {
                holder.tvCommentGood.setText(shopCommentEntity.getCommentGood());
                holder.tvCommentGood.setVisibility(View.VISIBLE);
                holder.llCommentGoodPlay.setVisibility(View.GONE);
            } else {
                String[] comment = shopCommentEntity.getCommentGood().split("\\|");
                holder.tvCommentGoodPlayTime.setText(comment[1] + "s");
                holder.tvCommentGood.setVisibility(View.GONE);
                holder.llCommentGoodPlay.setVisibility(View.VISIBLE);
                VoiceShowTools.setLayoutWidth(holder.llCommentGoodPlay, mDisplayMetrics, comment[1]);
            }
            // The four icons must hold AnimationDrawable images, or these casts throw.
            final AnimationDrawable badPlay = (AnimationDrawable) holder.imgBadVoicePlay.getDrawable();
            final AnimationDrawable goodPlay = (AnimationDrawable) holder.imgGoodVoicePlay.getDrawable();
            final AnimationDrawable badLoad = (AnimationDrawable) holder.imgBadVoiceLoad.getDrawable();
            final AnimationDrawable goodLoad = (AnimationDrawable) holder.imgGoodVoiceLoad.getDrawable();
            // All indicators are hidden and stopped before the flag is read, so a reused holder
            // never keeps an animation from the row it showed before.
            holder.imgBadVoiceLoad.setVisibility(View.GONE);
            holder.imgBadVoicePlay.setVisibility(View.GONE);
            holder.imgGoodVoiceLoad.setVisibility(View.GONE);
            holder.imgGoodVoicePlay.setVisibility(View.GONE);
            if (badPlay.isRunning()) {
                badPlay.stop();
            }
            if (goodPlay.isRunning()) {
                goodPlay.stop();
            }
            if (badLoad.isRunning()) {
                badLoad.stop();
            }
            if (goodLoad.isRunning()) {
                goodLoad.stop();
            }
            // Flags 10 and 11 show the loading or playing animation on the bad comment, and 20 and
            // 21 do the same on the good one. Any other flag, such as 0, leaves all four hidden.
            switch (shopCommentEntity.getPlayFlag()) {
                case 10:
                    holder.imgBadVoiceLoad.setVisibility(View.VISIBLE);
                    if (!badLoad.isRunning()) {
                        badLoad.start();
                    }
                    break;
                case 11:
                    holder.imgBadVoicePlay.setVisibility(View.VISIBLE);
                    if (!badPlay.isRunning()) {
                        badPlay.start();
                    }
                    break;
                case 20:
                    holder.imgGoodVoiceLoad.setVisibility(View.VISIBLE);
                    if (!goodLoad.isRunning()) {
                        goodLoad.start();
                    }
                    break;
                case 21:
                    holder.imgGoodVoicePlay.setVisibility(View.VISIBLE);
                    if (!goodPlay.isRunning()) {
                        goodPlay.start();
                    }
                    break;
            }
            /**
             * 评论图片元素
             */
            List<ImgEntity> list = new ArrayList<>();
            // Image urls are comma separated and empty pieces are dropped, so "a,,b" gives two
            // images and an empty string gives none. Each image carries the comment id for the
            // click lookup.
            String[] imgs = shopCommentEntity.getImg().split(",");
            for (String img : imgs) {
                if (!TextUtils.isEmpty(img)) {
                    list.add(new ImgEntity(shopCommentEntity.getCommentId(), img));
                }
            }
            // A new grid adapter is made on every bind.
            final GridImgAdapter imgAdapter = new GridImgAdapter(mContext, list, mDisplayImageOptions, mDisplayMetrics);
            holder.recyclerGrid.setAdapter(imgAdapter);
            holder.recyclerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The comment is found again by id in mDataList at click time, not taken from
                    // the bound entity; if no entry matches, no callback fires.
                    ImgEntity tmpEntity = imgAdapter.getItem(i);
                    ShopCommentEntity commentEntity = null;
                    for (ShopCommentEntity tmp : mDataList) {
                        if (tmp.getCommentId().equals(tmpEntity.getID())) {
                            commentEntity = tmp;
                            break;
                        }
                    }
                    if (mOnAdapterClickListener != null && commentEntity != null) {
                        mOnAdapterClickListener.onImgClick(commentEntity, tmpEntity.getImgUrl());
                    }
                }
            });
        }
    }

    //header
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }


    /**
     *CustomViewHolder
     */
    public class CustomViewHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {
        private MyGridView recyclerGrid;
        private TextView tvNickname;
        private TextView tvAttribute;
        private TextView tvMakeTime;
        private TextView tvScore;
        private TextView tvCommentGood;
        private TextView tvCommentBad;
        private TextView tvLike;
        private ImageView imgRepresent;
        private ImageView imgGoodVoiceLoad;
        private ImageView imgGoodVoicePlay;
        private TextView tvCommentGoodPlayTime;
        private ImageView imgBadVoiceLoad;
        private ImageView imgBadVoicePlay;
        private TextView tvCommentBadPlayTime;
        private ImageView imgLike;
        private LinearLayout llCommentGoodPlay;
        private LinearLayout llCommentBadPlay;

        /**
         * When isItem is false, every view field stays null and no clicks are registered.
         */
        public CustomViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                recyclerGrid = (MyGridView) itemView.findViewById(R.id.grid_img_list);
                tvNickname = (TextView) itemView.findViewById(R.id.tv_nickname);
                tvAttribute = (TextView) itemView.findViewById(R.id.tv_attribute);
                tvMakeTime = (TextView) itemView.findViewById(R.id.tv_make_time);
                tvScore = (TextView) itemView.findViewById(R.id.tv_score);
                tvCommentGood = (TextView) itemView.findViewById(R.id.tv_comment_good);
                tvCommentBad = (TextView) itemView.findViewById(R.id.tv_comment_bad);
                tvLike = (TextView) itemView.findViewById(R.id.tv_like);
                imgRepresent = (ImageView) itemView.findViewById(R.id.img_represent);
                imgGoodVoiceLoad = (ImageView) itemView.findViewById(R.id.img_good_voice_load);
                imgGoodVoicePlay = (ImageView) itemView.findViewById(R.id.img_good_voice_play);
                tvCommentGoodPlayTime = (TextView) itemView.findViewById(R.id.tv_comment_good_play_time);
                imgBadVoiceLoad = (ImageView) itemView.findViewById(R.id.img_bad_voice_load);
                imgBadVoicePlay = (ImageView) itemView.findViewById(R.id.img_bad_voice_play);
                tvCommentBadPlayTime = (TextView) itemView.findViewById(R.id.tv_comment_bad_play_time);
                imgLike = (ImageView) itemView.findViewById(R.id.img_like);
                llCommentGoodPlay = (LinearLayout) itemView.findViewById(R.id.ll_comment_good_play);
                llCommentBadPlay = (LinearLayout) itemView.findViewById(R.id.ll_comment_bad_play);

                llCommentGoodPlay.setOnClickListener(this);
                llCommentBadPlay.setOnClickListener(this);
                imgLike.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            // As in onBindViewHolder, the adapter position less one while a header row is set
            // gives the index in mDataList.
            final int pos = customHeaderView == null ? getPosition() : getPosition() - 1;
            // Sends the entity at pos to the callback that matches the clicked view's id; without
            // a listener nothing happens.
            switch (view.getId()) {
                case R.id.ll_comment_good_play:
                    if (mOnAdapterClickListener != null) {
                        mOnAdapterClickListener.onGoodPlayClick(mDataList.get(pos));
                    }
                    break;
                case R.id.ll_comment_bad_play:
                    if (mOnAdapterClickListener != null) {
                        mOnAdapterClickListener.onBadPlayClick(mDataList.get(pos));
                    }
                    break;
                case R.id.img_like:
                    if (mOnAdapterClickListener != null) {
                        mOnAdapterClickListener.onLikeClick(mDataList.get(pos));
                    }
                    break;
            }
        }
    }
}
