/*
 * Shows the phone's address book merged with the server's friend list, so the user can tick
 * contacts and then invite them to join or pass them to a like or comment editing screen. onCreate
 * reads the intent extras and calls bindData. Only a successful friend-list response builds the
 * merged, pinyin-sorted list (filterContacts, then sortData) and then runs initView, so the views
 * and the adapter exist only after data arrives. preShowContactList holds every row,
 * filterDateList holds the current search subset, and commitList holds the ticked entries. The
 * check callback maps filtered positions back into preShowContactList, so ticks survive when the
 * search text changes.
 */
package com.alratix.aiyov;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alratix.aiyov.adapter.InviteContactsAdapter;
import com.alratix.aiyov.bean.ContactEntity;
import com.alratix.aiyov.network.RequestHelper;
import com.alratix.aiyov.network.onRequestHelperListener;
import com.alratix.aiyov.tools.CharacterParser;
import com.alratix.aiyov.tools.PhoneHelper;
import com.alratix.aiyov.tools.PinyinComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class InviteContactsActivity extends BaseActivity implements SectionIndexer {
    private InviteContactsAdapter adapter;
    private LinearLayout llCatalog;
    private TextView tvCatalog, tvInvite, tvNoContacts;
    private CheckBox cbAll;
    private ListView listView;
    private boolean isInviteJoin; // 是不是邀请好友加入的
    /**
     * Full list shown when no search is active; filterContacts appends to this same list and
     * returns it, and filtered rows are found in it with indexOf.
     */
    private List<ContactEntity> preShowContactList = new ArrayList<>();
    /**
     * The friend list exactly as the server returned it; selecteAll uses its accounts to leave
     * already-joined contacts out of an invite.
     */
    private List<ContactEntity> hasJoinedContactList = new ArrayList<>();
    private EditText etSearch;
    private String shopId;
    private String commentId;

    /**
     * Ticked entries, always taken from preShowContactList, so remove() matches the same objects
     * that were added.
     */
    private List<ContactEntity> commitList = new ArrayList<ContactEntity>();
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private RequestHelper mRequestHelper;

    /**
     * 滚动列表时的最后一个可见的item：
     */
    private int lastFirstVisibleItem = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_contacts_layout);

        shopId = getIntent().getStringExtra("shopID");
        commentId = getIntent().getStringExtra("commentID");
        isInviteJoin = getIntent().getBooleanExtra("isInviteJoin", false);

        mRequestHelper = new RequestHelper(mContext);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        // initView is not called here; it waits for the friend-list callback, so no view field may
        // be touched before that.
        bindData();
    }

    private void initView() {
        // 标题
        doSetText(R.id.tv_title, R.string.title_contacts);
        tvInvite = (TextView) findViewById(R.id.tv_invite_contacts);
        etSearch = (EditText) findViewById(R.id.et_invite_contacts_search);
        cbAll = (CheckBox) findViewById(R.id.cb_invite_contacts_all);
        tvNoContacts = (TextView) findViewById(R.id.tv_invite_contacts_no_contacts);
        llCatalog = (LinearLayout) findViewById(R.id.ll_invite_contacts_catalog);
        tvCatalog = (TextView) findViewById(R.id.tv_invite_contacts_catalog);
        listView = (ListView) findViewById(R.id.listview_invite_contacts);
        adapter = new InviteContactsAdapter(mContext, doGetDisplayImageOptions());
        // The adapter is told about invite mode before any list is set, so rows can render that
        // mode from the start.
        adapter.setIsInviteJoin(isInviteJoin);
        adapter.setOnCheckedCallback(new InviteContactsAdapter.onCheckedCallback() {
            @Override
            public void onClick(int position, boolean isChecked) {
                // While a search is active the adapter position indexes filterDateList, so the
                // entry is located in preShowContactList by indexOf and updated there. For
                // example, if the search shows only the fifth contact, position 0 resolves to
                // index 4. Both lists share the same objects, which is what lets indexOf find
                // them.
                if (isFilter) {
                    ContactEntity contactEntity = filterDateList.get(position);
                    if (isChecked) {
                        preShowContactList.get(preShowContactList.indexOf(contactEntity)).setIsChecked(true);
                        commitList.add(preShowContactList.get(preShowContactList.indexOf(contactEntity)));
                    } else {
                        preShowContactList.get(preShowContactList.indexOf(contactEntity)).setIsChecked(false);
                        commitList.remove(preShowContactList.get(preShowContactList.indexOf(contactEntity)));
                    }
                }else{
                if (isChecked) {
                    preShowContactList.get(position).setIsChecked(true);
                    commitList.add(preShowContactList.get(position));
                } else {
                    preShowContactList.get(position).setIsChecked(false);
                    commitList.remove(preShowContactList.get(position));
                }
            }
                // The button label carries the tick count, for example three ticked contacts give
                // the label followed by "(3)"; with none it is the bare label.
                if (commitList.size() == 0) {
                    tvInvite.setText(mContext.getString(R.string.sure2));
                } else {
                    tvInvite.setText(getString(R.string.sure2) + "(" + commitList.size() + ")");
                }
}
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The letter header is hidden while searching, since its letter no longer matches
                // the filtered rows.
                llCatalog.setVisibility(View.GONE);
                //当EditText中的字改变时去通过filterData方法匹配联系人
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        /**
         * 设置软键盘的模式：SOFT_INPUT_STATE_ALWAYS_HIDDEN  进入页面时始终隐藏软键盘
         */
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Shows the loader and requests the friend list. Code 2 means success; any other code shows
     * the server message and closes the screen, so the contact list never appears.
     */
    private void bindData() {
        doShowLoading();
        mRequestHelper.getFriendList(new onRequestHelperListener<ContactEntity>() {
            @Override
            public void onVoidCallback(int intCode, String strMsg) {
            }

            @Override
            public void onCallback(int intCode, String strMsg, ContactEntity contactEntity) {

            }

            @Override
            public void onListCallback(int intCode, String strMsg, List<ContactEntity> list, String strGetType, String strOther) {
                if (2 != intCode) {
                    doShowToast(strMsg);
                    finish();
                } else {
                   hasJoinedContactList = list;
                    preShowContactList = filterContacts(list); // 对本地通讯录进行筛选
                    initView();
                    listView.setAdapter(adapter);
                    adapter.setList(preShowContactList);
                }
                doHideLoading();
            }
        });
    }

    /**
     * The select-all row is clicked as a layout, so the current cbAll state decides the new one,
     * and selecteAll sets the checkbox itself.
     */
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_invite_contacts_checkbox:
                if (cbAll.isChecked()) {
                    selecteAll(false);
                } else { // 全选
                    selecteAll(true);
                }
                break;
            case R.id.tv_invite_contacts:
                // Nothing is sent or opened with an empty selection.
                if (commitList.size() == 0) {
                    doShowToast(R.string.choose_a_contact_at_least);
                    return;
                }
                Intent intent = new Intent();
                if (isInviteJoin) { // 如果是邀请好友加入
                    inviteFriendsJoin();
                } else {
                    // Without a shopID the ticked list and commentID go to the like editor;
                    // otherwise they go to the comment editor with the shopID. Both use request
                    // code 0.
                    if (shopId == null) { // 点赞
                        intent.setClass(this, EditInviteLikeActivity.class);
                        intent.putExtra("commitList", (Serializable) commitList);
                        intent.putExtra("commentID",commentId);
                        startActivityForResult(intent,0);
                    } else { // 评论
                        intent.setClass(this, EditInviteCommentActivity.class);
                        intent.putExtra("commitList", (Serializable) commitList);
                        intent.putExtra("shopID", shopId);
                        startActivityForResult(intent,0);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void  onActivityResult(int requestCode, int resultCode, Intent data) {
      // Any RESULT_OK closes this screen, whichever editor returned it, because the request code
      // is not checked.
      if (resultCode == Activity.RESULT_OK) { // 评论或点赞成功后关闭页面
          finish();
      }
    }

    /**
     * 全选
     */
    private void selecteAll(boolean isChecked) {
        // Flags are set on the full list, not just the search subset, and commitList is rebuilt
        // from scratch each time.
        cbAll.setChecked(isChecked);
        for (int i = 0; i < preShowContactList.size(); i++) {
            preShowContactList.get(i).setIsChecked(isChecked);
        }
        commitList.clear();
        if (isChecked) {
            for (int i = 0; i < preShowContactList.size(); i++) {
                commitList.add(preShowContactList.get(i));
            }
            // In invite mode, accounts already in the friend list are dropped from commitList, so
            // the count excludes them. For example, 10 contacts with 3 already joined gives "(7)".
            if (isInviteJoin) {
                Iterator<ContactEntity> sListIterator = commitList.iterator();
                while (sListIterator.hasNext()) {
                    ContactEntity e = sListIterator.next();
                    for (int i = 0; i < hasJoinedContactList.size(); i++) {
                        if(e.getAccount().equals(hasJoinedContactList.get(i).getAccount())){
                            sListIterator.remove();
                        }
                    }
                }
            }
            tvInvite.setText(getString(R.string.sure2) + "(" + commitList.size() + ")");
        } else {
            commitList.clear();
            tvInvite.setText(mContext.getString(R.string.sure2));
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * 获取过滤后的通讯录
     */
    private List<ContactEntity> filterContacts(List<ContactEntity> list) {
        // Reads the local contacts. An empty result shows the permission prompt, and the method
        // carries on, returning an empty list.
        PhoneHelper phoneHelper = new PhoneHelper(mContext);
        localContactList = phoneHelper.filtPhoneNum();
        if (localContactList.size() == 0) { // 无通讯录
            showPermissionDialog();
        }

        for (int i = 0; i < localContactList.size(); i++) {
            ContactEntity contactEntity = localContactList.get(i);
            // For each local contact, a server entry with the same account supplies the avatar,
            // friend id and nickname, and marks the contact as joined. The contact is added to the
            // list either way.
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).getAccount().equals(contactEntity.getAccount())) {
                    contactEntity.setAvatar(list.get(j).getAvatar());
                    contactEntity.setFriendId(list.get(j).getFriendId());
                    contactEntity.setNickname(list.get(j).getNickname());
                    contactEntity.setHasJoined(true);
                }
            }
            preShowContactList.add(contactEntity);
        }

        // Sort letters must be set before sorting, since the comparator orders by them.
        preShowContactList = sortData(preShowContactList); // 对姓名首字母进行过滤
        Collections.sort(preShowContactList, pinyinComparator);
        return preShowContactList;
    }

    /**
     * The contacts read from the phone on the last filterContacts call.
     */
    List<ContactEntity> localContactList = new ArrayList<>();

    /**
     * 根据姓名拼音设置首字母分类
     */
    private List<ContactEntity> sortData(List<ContactEntity> contactEntityList) {
        for (int i = 0; i < contactEntityList.size(); i++) {
            String pinyin = characterParser.getSelling(contactEntityList.get(i).getName());
            // The letter is the first character of the pinyin spelling, upper-cased. A spelling
            // beginning with "w" gives "W"; anything outside A–Z, such as a digit, is grouped
            // under "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                contactEntityList.get(i).setSortLetters(sortString.toUpperCase());
            } else {
                contactEntityList.get(i).setSortLetters("#");
            }
        }
        return contactEntityList;
    }

    /**
     * 邀请好友加入
     */
    private void inviteFriendsJoin() {
        // Joins names and accounts with commas and then cuts the trailing comma, so contacts A and
        // B with accounts 1 and 2 give "A,B" and "1,2". onClick only calls this with a non-empty
        // commitList, so the cut never starts from an empty buffer.
        StringBuffer nameStringBuffer = new StringBuffer("");
        StringBuffer phoneStringBuffer = new StringBuffer("");
        for (int i = 0; i < commitList.size(); i++) {
            nameStringBuffer.append(commitList.get(i).getName());
            nameStringBuffer.append(",");
            phoneStringBuffer.append(commitList.get(i).getAccount());
            phoneStringBuffer.append(",");
        }
        String nameStr = nameStringBuffer.substring(0, nameStringBuffer.length() - 1);
        String phoneStr = phoneStringBuffer.substring(0, phoneStringBuffer.length() - 1);
        doShowLoading();
        mRequestHelper.doInviteFriendJoin(nameStr, phoneStr, new onRequestHelperListener() {
            @Override
            public void onVoidCallback(int intCode, String strMsg) {
                doHideLoading();
                // Code 2 shows the message and closes the screen; any other code shows the message
                // and stays.
                if (2 != intCode) {
                    doShowToast(strMsg);
                } else {
                    doShowToast(strMsg);
                    finish();
                }
            }

            @Override
            public void onCallback(int intCode, String strMsg, Object o) {

            }

            @Override
            public void onListCallback(int intCode, String strMsg, List list, String strGetType, String strOther) {

            }
        });
    }

    /**
     * Tells the check callback whether adapter positions refer to filterDateList or to
     * preShowContactList.
     */
    boolean isFilter;
    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    List<ContactEntity> filterDateList = new ArrayList<>();

    private void filterData(String filterStr) {
        // Empty text restores a copy of the full list and leaves filter mode. Other text keeps
        // contacts whose name contains it or whose pinyin spelling starts with it, with case kept
        // as typed. Typing "li", for example, keeps names spelled from "li".
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = new ArrayList<>(preShowContactList);
            tvNoContacts.setVisibility(View.GONE);
            isFilter = false;
        } else {
            isFilter = true;
            filterDateList.clear();
            for (ContactEntity sortModel : preShowContactList) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        Collections.sort(filterDateList, pinyinComparator); // 进行排序
        adapter.setList(filterDateList);
        // The no-contacts view shows only when the search result is empty.
        if (filterDateList.size() == 0) {
            tvNoContacts.setVisibility(View.VISIBLE);
        } else {
            tvNoContacts.setVisibility(View.GONE);
        }
    }

    @Override
    public Object[] getSections() {
        // No section array is provided; sections here are identified by the character code of the
        // sort letter instead.
        return null;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    @Override
    public int getSectionForPosition(int position) {
        // Returns the character code of the row's sort letter, for example 66 for "B". It always
        // reads the full list, even during a search.
        return preShowContactList.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    @Override
    public int getPositionForSection(int section) {
        // Returns the first index whose sort letter has the given code, for example the first "B"
        // row for 66, or -1 when no row has that letter.
        for (int i = 0; i < preShowContactList.size(); i++) {
            String sortStr = preShowContactList.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 提示开启读取通讯录权限
     */
    private void showPermissionDialog() {
        // The confirm button opens the system settings app list by its public action. The other
        // button only dismisses.
        doShowConfirm(R.string.tip_open_read_contacts, R.string.tip_no_contacts_or_no_read_contacts_permission, R.string.tip_open_later, R.string.tip_open_now, new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.cancel();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                startActivity(intent);
            }
        }, new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.cancel();
            }
        });
    }
}
