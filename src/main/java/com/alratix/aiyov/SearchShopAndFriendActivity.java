/*
 * Search screen that looks up either shops or friends from one input box, with a popup switcher
 * between the two modes. Start-up chains two requests: hot shops load first, then newly joined
 * friends. Only when both succeed does initView build the views and hand the lists to the two
 * fragments. The mode field decides which request a search sends, and which fragment shows its
 * default list when the box is emptied. Any request whose code is not 2 shows its message and
 * closes the screen.
 */
package com.alratix.aiyov;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alratix.aiyov.bean.FriendSearchEntity;
import com.alratix.aiyov.bean.HotShopEntity;
import com.alratix.aiyov.bean.NewInFriendEntity;
import com.alratix.aiyov.bean.ShopSearchEntity;
import com.alratix.aiyov.network.RequestHelper;
import com.alratix.aiyov.network.onRequestHelperListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺通用搜索（店铺和朋友）
 */
public class SearchShopAndFriendActivity extends BaseActivity {

    /**
     * Created in onCreate before the first request; every network call in this screen goes through
     * it.
     */
    private RequestHelper mRequestHelper;

    /**
     * Holds the latest fragment transaction. A committed transaction cannot be reused, so each
     * mode switch begins a new one.
     */
    private FragmentTransaction transaction;

    /**
     * Null until showSwitcher first runs, and replaced by a new window on every open. The two
     * mode-choice cases in onClick dismiss it.
     */
    private PopupWindow popupWindow;

    private TextView tvCancel;
    private TextView tvMode;
    private EditText etSearch;

    private ShopSearchFragment shopSearchFragment;
    private FriendSearchFragment friendSearchFragment;

    /**
     * Both lists are replaced by the loaded server lists before initView runs, so the fragments
     * receive that data rather than these empty starting lists.
     */
    private List<HotShopEntity> hotShopList = new ArrayList<>();
    private List<NewInFriendEntity> newInFriendList = new ArrayList<>();

    /** 1-店铺 2-朋友 */
    private int mode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_shop_and_friend);
        //初始化
        mRequestHelper = new RequestHelper(mContext);
        //绑定数据
        bindHotShopData();
    }

    /**
     * 初始化控件
     */
    private void initView() {

        tvCancel = (TextView) findViewById(R.id.tv_right_btn);
        tvCancel.setText(mContext.getString(R.string.cancel));
        tvMode = (TextView) findViewById(R.id.tv_search_shop_and_friend_tag);
        etSearch = (EditText) findViewById(R.id.et_search_shop_and_friend);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box returns the visible fragment to its default list: hot shops in
                // mode 1, otherwise the newest friends.
                if(s.length()==0){
                    if(mode==1){
                        shopSearchFragment.showHotShops();
                    }else{
                        friendSearchFragment.showNewInFriends();
                    }
                }
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers the Enter key from a hardware keyboard, which calls here on key
                // down and again on key up; only the key down searches. NEXT and GO are
                // treated as search too. Every matched action returns true, so the editor takes no
                // further action of its own, such as moving focus.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_NULL
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_NEXT) {
                    //收起键盘
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before the empty and key-up checks, so even an action
                    // that sends nothing still closes it.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // An empty box and the key-up half of an Enter press are consumed without a
                    // request. For example, one Enter press with text typed sends exactly one
                    // search, from its key-down call.
                    if(TextUtils.isEmpty(etSearch.getText()) || (event != null && event.getAction() == KeyEvent.ACTION_UP)){
                        return true;
                    }else{
                        if(mode==1){
                            searchShop(etSearch.getText().toString());
                        }else{
                            searchFriend(etSearch.getText().toString());
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        // Both fragments go into the same container; the friend one starts hidden (mode 1). Switching
        // later only hides one and shows the other, so each keeps its own content.
        transaction =getFragmentManager().beginTransaction();
        shopSearchFragment = new ShopSearchFragment();
        // The fragments get the list references stored at start-up; nothing in this class passes
        // them a new list afterwards.
        shopSearchFragment.setHotShopList(hotShopList);
        friendSearchFragment = new FriendSearchFragment();
        friendSearchFragment.doSetnewInFriendList(newInFriendList);
        transaction.add(R.id.fragment_container,shopSearchFragment);
        transaction.add(R.id.fragment_container,friendSearchFragment).hide(friendSearchFragment);
        // commit() schedules the change on the main thread rather than applying it at once.
        transaction.commit();
    }

    /**
     * 绑定热门店铺数据
     */
    private void bindHotShopData(){
        // The loading indicator stays up across both start-up requests and is hidden in the
        // friend-list callback.
        doShowLoading();
        mRequestHelper.getHotShops(new onRequestHelperListener<HotShopEntity>() {
            @Override
            public void onVoidCallback(int intCode, String strMsg) {
            }

            @Override
            public void onCallback(int intCode, String strMsg, HotShopEntity entity) {
            }

            @Override
            public void onListCallback(int intCode, String strMsg, List<HotShopEntity> list, String strGetType, String strOther) {
                // Only code 2 counts as success. On any other code the screen closes, because the
                // views are built only after both lists arrive.
                if (2 != intCode) {
                    doShowToast(strMsg);
                    finish();
                } else {
                    // The friend request starts only after hot shops succeed, so the two start-up
                    // calls never overlap.
                    hotShopList = list;
                    //绑定最新朋友数据
                    bindNewInFriendData();
                }
            }
        });
    }

    /**
     * 绑定最新朋友数据
     */
    private void bindNewInFriendData(){
        mRequestHelper.getNewInFriends(new onRequestHelperListener<NewInFriendEntity>() {
            @Override
            public void onVoidCallback(int intCode, String strMsg) {
            }

            @Override
            public void onCallback(int intCode, String strMsg, NewInFriendEntity entity) {
            }

            @Override
            public void onListCallback(int intCode, String strMsg, List<NewInFriendEntity> list, String strGetType, String strOther) {
                doHideLoading();
                if (2 != intCode) {
                    doShowToast(strMsg);
                    finish();
                } else {
                    newInFriendList = list;
                    // Views and fragments are created here, once both lists are stored; before
                    // this point etSearch and both fragments are still null.
                    initView();
                }
            }
        });
    }

    /**
     * 搜索店铺
     */
    private void searchShop(String strKey){
        doShowLoading();
        mRequestHelper.getSearchShop(strKey, new onRequestHelperListener<ShopSearchEntity>() {
            @Override
            public void onVoidCallback(int intCode, String strMsg) {
            }

            @Override
            public void onCallback(int intCode, String strMsg, ShopSearchEntity entity) {
            }

            @Override
            public void onListCallback(int intCode, String strMsg, List<ShopSearchEntity> list, String strGetType, String strOther) {
                doHideLoading();
                if (2 != intCode) {
                    doShowToast(strMsg);
                    // A failed search closes the whole screen, not just the result view.
                    finish();
                } else {
                    // Results go to the shop fragment, whichever mode is current when the response
                    // arrives.
                    shopSearchFragment.setResult(list);
                }
            }
        });
    }

    /**
     * 搜索朋友
     */
    private void searchFriend(String strKey){
        doShowLoading();
        mRequestHelper.getSearchFriend(strKey, new onRequestHelperListener<FriendSearchEntity>() {
            @Override
            public void onVoidCallback(int intCode, String strMsg) {
            }

            @Override
            public void onCallback(int intCode, String strMsg, FriendSearchEntity entity) {
            }

            @Override
            public void onListCallback(int intCode, String strMsg, List<FriendSearchEntity> list, String strGetType, String strOther) {
                doHideLoading();
                if (2 != intCode) {
                    doShowToast(strMsg);
                    finish();
                } else {
                    // Results go to the friend fragment, whichever mode is current when the
                    // response arrives.
                    friendSearchFragment.setResult(list);
                }
            }
        });
    }

    /*
    * 触发事件
    * */
    @Override
    public void onClick(View v) {
        // The cancel button, the switcher row and the popup's two choices all land here. The two
        // mode cases dismiss popupWindow, so they rely on showSwitcher having created it.
        switch (v.getId()) {
            case R.id.tv_right_btn://返回
                finish();
                break;
            case R.id.ll_search_shop_and_friend_switcher://切换按钮
                showSwitcher();
                break;
            case R.id.tv_dialog_shop://切换店铺
                // Mode 1 routes later searches and empty-box resets to shops. Hiding and showing,
                // rather than replacing, keeps each fragment's current results.
                mode = 1;
                tvMode.setText(R.string.shop);
                popupWindow.dismiss();
                transaction=getFragmentManager().beginTransaction();
                transaction.hide(friendSearchFragment).show(shopSearchFragment).commit();
                break;
            case R.id.tv_dialog_friend://切换朋友
                // Mode 2 routes later searches and empty-box resets to the friend fragment, which
                // is shown while the shop fragment is hidden.
                mode = 2;
                popupWindow.dismiss();
                tvMode.setText(R.string.friend);
                transaction=getFragmentManager().beginTransaction();
                transaction.hide(shopSearchFragment).show(friendSearchFragment).commit();
                break;
        }
    }


    /**
     * 显示切换器
     */
    private void showSwitcher(){
        // A fresh popup is made on each open, so popupWindow always refers to the most recent one.
        popupWindow = new PopupWindow();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_switch_shop_and_friend, null);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that outside touches can dismiss the popup; transparent
        // keeps the background itself invisible.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        // Drops below tvMode, shifted 20 px left and 10 px down.
        popupWindow.showAsDropDown(tvMode, -20, 10);
    }

}
