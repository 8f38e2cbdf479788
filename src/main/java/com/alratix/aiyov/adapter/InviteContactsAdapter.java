/*
 * Binds a contact list into rows showing avatar, name, nickname, a joined or not-joined badge and
 * a checkbox, and puts a letter header over the first row of each sort-letter group. Tapping a
 * row's container flips its checkbox and reports the position and new state through
 * onCheckedCallback. In invite-join mode, rows for contacts who already joined hide the checkbox
 * and have the container made non-clickable. The caller supplies rows with setList and sets the
 * callback before rows can be tapped. Header placement pairs getSectionForPosition with the linear
 * scan in getPositionForSection.
 */
package com.alratix.aiyov.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alratix.aiyov.R;
import com.alratix.aiyov.bean.ContactEntity;
import com.alratix.aiyov.control.AsyncImgListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class InviteContactsAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Starts as an empty list, so getCount returns 0 until setList is called.
     */
    private List<ContactEntity> contactList = new ArrayList<>();
    private Context context;
    private boolean isInviteJoin;
    /**
     * Reassigned on every getView to the row being bound, so between calls it holds the most
     * recently bound entity.
     */
    private ContactEntity contactEntity;
    private DisplayImageOptions mDisplayImageOptions;
    private LayoutInflater layoutInflater;
    private onCheckedCallback mOnCheckedCallback;

    public InviteContactsAdapter(Context context, DisplayImageOptions displayImageOptions) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        mDisplayImageOptions = displayImageOptions;
    }

    public void setList(List<ContactEntity> contactList) {
        // The adapter reads the caller's list object directly, so changes the caller makes to it
        // later only appear after another notifyDataSetChanged.
        this.contactList = contactList;
        notifyDataSetChanged();
    }

    /**
     * No notifyDataSetChanged here, so the new mode only affects rows bound after this call.
     */
    public void setIsInviteJoin(boolean isInviteJoin) {
        this.isInviteJoin = isInviteJoin;
    }

    public void setOnCheckedCallback(onCheckedCallback callback) {
        this.mOnCheckedCallback = callback;
    }

    @Override
    public int getCount() {
        return contactList.size();
    }

    @Override
    public ContactEntity getItem(int position) {
        return contactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it does not stay with a contact when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // A fresh row is inflated and its child views looked up once, then the holder is kept in
        // the view's tag so recycled rows skip the lookups.
        if (convertView == null) {
            holder = new Holder();
            convertView = layoutInflater.inflate(R.layout.item_contact_layout, null);
            holder.tvCatalog = (TextView) convertView.findViewById(R.id.tv_catalog_item_contact);
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_contact_container);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_item_invite_contacts);
            holder.imageView = (ImageView) convertView.findViewById(R.id.img_item_invite_contacts);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_name_invite_contacts);
            holder.tvNickname = (TextView) convertView.findViewById(R.id.tv_item_nickname_invite_contacts);
            holder.tvNotJoin = (TextView) convertView.findViewById(R.id.tv_item_not_join_invite_contacts);
            holder.tvHasJoined = (TextView) convertView.findViewById(R.id.tv_item_has_joined_invite_contacts);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        contactEntity = contactList.get(position);
        // The avatar URL is the oss_img_prefix string resource followed by the entity's avatar
        // value, and AsyncImgListener gets the target ImageView.
        ImageLoader.getInstance().loadImage(context.getResources().getString(R.string.oss_img_prefix)
                + contactEntity.getAvatar(), mDisplayImageOptions, new AsyncImgListener(context, holder.imageView));
        holder.tvName.setText(contactEntity.getName());
        // A null nickname clears the text, so a recycled row does not keep the previous contact's
        // nickname.
        if (contactEntity.getNickname() != null) {
            holder.tvNickname.setText("哎哟喂："+contactEntity.getNickname());
        } else {
            holder.tvNickname.setText("");
        }
        if (contactEntity.isHasJoined()) {
            holder.tvHasJoined.setVisibility(View.VISIBLE);
            holder.tvNotJoin.setVisibility(View.GONE);
        } else {
            holder.tvNotJoin.setVisibility(View.VISIBLE);
            holder.tvHasJoined.setVisibility(View.GONE);
        }
        // The checkbox is set from the entity on every bind, because a recycled row still holds
        // the previous row's checked state.
        if (contactEntity.isChecked()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        if (isInviteJoin) {//邀请加入边界
            if (contactEntity.isHasJoined()) {//已经加入的边界
                holder.linearLayout.setClickable(false);
                holder.checkBox.setVisibility(View.INVISIBLE);
            } else {//未加入的边界
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.linearLayout.setClickable(true);
                // The listener flips the checkbox first and then reports its new state, so a
                // checked box tapped sends false and an unchecked one sends true.
                holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.checkBox.isChecked()) {
                            holder.checkBox.setChecked(false);
                            mOnCheckedCallback.onClick(position, holder.checkBox.isChecked());
                        } else {
                            holder.checkBox.setChecked(true);
                            mOnCheckedCallback.onClick(position, holder.checkBox.isChecked());
                        }
                    }
                });
            }
        } else {
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.checkBox.isChecked()) {
                        holder.checkBox.setChecked(false);
                        mOnCheckedCallback.onClick(position, holder.checkBox.isChecked());
                    } else {
                        holder.checkBox.setChecked(true);
                        mOnCheckedCallback.onClick(position, holder.checkBox.isChecked());
                    }
                }
            });
        }
        // The section is the char code of the first character of sortLetters, as it stands; for
        // "A" that is 65.
        int section = getSectionForPosition(position);

        // The header shows only on the first position whose upper-cased first letter matches that
        // code; for rows A, A, B the header appears at positions 0 and 2 and is hidden at 1.
        if (position == getPositionForSection(section)) {
            holder.tvCatalog.setVisibility(View.VISIBLE);
            holder.tvCatalog.setText(contactEntity.getSortLetters());
        } else {
            holder.tvCatalog.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getSectionForPosition(int position) {
        return contactList.get(position).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan from the top, so each call costs up to getCount steps; it returns -1 when no
        // row matches.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = contactList.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Takes the first character after trimming and upper-cases it; "bob" gives "B", "3x" gives
     * "#". An input that is empty after trimming makes substring throw.
     */
    private String getAlpha(String str) {
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Holds the child views of one inflated row so getView can rebind without calling findViewById
     * again.
     */
    private class Holder {
        TextView tvCatalog, tvName, tvNickname, tvNotJoin, tvHasJoined;
        LinearLayout linearLayout;
        CheckBox checkBox;
        ImageView imageView;
    }

    /**
     * Receives the row position and the checkbox state after the toggle.
     */
    public interface onCheckedCallback {
        void onClick(int position, boolean isChecked);
    }
}
