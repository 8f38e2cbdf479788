/*
 * Shop picker for writing a comment: it loads hot shops, shows them as tappable tags in a
 * FlowLayout, and lets the user search shops by keyword. initView runs only after the hot-shop
 * request succeeds, and any request code other than 2 shows the message and closes the screen.
 * Three panels share the screen: hot tags, search results and an empty-result notice.
 * showHotShops, showList and showEmpty each make one of them visible and hide the other two.
 * Choosing a shop from either panel opens CommentActivity for a result, and when that returns
 * RESULT_OK this screen closes as well.
 */
package com.alratix.aiyov;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alratix.aiyov.adapter.ShopSearchAdapter;
import com.alratix.aiyov.bean.HotShopEntity;
import com.alratix.aiyov.bean.ShopSearchEntity;
import com.alratix.aiyov.control.FlowLayout;
import com.alratix.aiyov.network.RequestHelper;
import com.alratix.aiyov.network.onRequestHelperListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺搜索--针对评论模块
 */
public class SearchShopForCommentActivity extends BaseActivity {

    private RequestHelper mRequestHelper;

    private List<HotShopEntity> hotShopList = new ArrayList<>();
    /**
     * Holds the list last given to the adapter. Item clicks index into it by position, so it must
     * match the adapter's rows.
     */
    private List<ShopSearchEntity> shopSearchList = new ArrayList<>();

    private ShopSearchAdapter adapter;

    private ListView listView;
    private EditText etSearch;
    private FlowLayout flowLayout;
    private View emptyView;
    private View hotView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_shop_for_comment);
        doSetText(R.id.tv_title,R.string.title_comment);
        //初始化
        mRequestHelper = new RequestHelper(mContext);
        //绑定数据
        bindHotShopData();
    }

    /**
     * 初始化控件
     */
    private void initView(){
        etSearch = (EditText) findViewById(R.id.et_search_shop_for_comment);
        flowLayout = (FlowLayout) findViewById(R.id.fl_hot_shop_in_shop_search_for_comment);
        listView = (ListView) findViewById(R.id.listview_shop_search_for_comment);
        emptyView = findViewById(R.id.ll_search_shop_for_comment_empty_layout);
        hotView = findViewById(R.id.ll_shop_search_for_comment_hot_layout);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box brings back the hot-shop panel; earlier results stay in the
                // adapter, hidden.
                if(s.length()==0){
                    showHotShops();
                }
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers the hardware Enter key, which calls here on key down and again on
                // key up; only the key down searches. All matched actions are consumed by
                // returning true, even when the box is empty.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_NULL
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_NEXT) {
                    //收起键盘
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before the checks below, so even an action that sends
                    // nothing closes it.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // An empty box never sends a request. A hardware Enter with text typed
                    // searches once, on key down; its key-up call returns here.
                    if(TextUtils.isEmpty(etSearch.getText()) || (event != null && event.getAction() == KeyEvent.ACTION_UP)){
                        return true;
                    }else{
                        searchShop(etSearch.getText().toString());
                        return true;
                    }
                }
                return false;
            }
        });

        // One TextView tag is added per hot shop, in list order; an empty list leaves the flow
        // layout blank.
        for (int i = 0; i < hotShopList.size(); i++) {
            TextView tvShop = new TextView(mContext);
            // Captured by the listener below, so each tag opens the shop whose name it shows.
            final HotShopEntity hotShopEntity = hotShopList.get(i);
            tvShop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goComment(hotShopEntity.getShopId(), hotShopEntity.getShopType(), hotShopEntity.getShopName());
                }
            });
            
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            // Margins and padding are in pixels, while setTextSize(14) uses sp.
            layoutParams.setMargins(10,10,10,10);
            tvShop.setLayoutParams(layoutParams);
            tvShop.setBackgroundResource(R.drawable.bg_border_white);
            tvShop.setTextSize(14);
            tvShop.setPadding(20,10,20,10);
            tvShop.setTextColor(getResources().getColor(R.color.colorBlack5));
            tvShop.setText(hotShopEntity.getShopName());

            flowLayout.addView(tvShop);
        }

        adapter = new ShopSearchAdapter(mContext);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes shopSearchList, which searchShop keeps equal to the adapter's
                // list.
                goComment(shopSearchList.get(position).getShopId(), shopSearchList.get(position).getShopType(), shopSearchList.get(position).getShopName());
            }
        });
    }

    /**
     * 绑定热门店铺数据
     */
    private void bindHotShopData(){
        // The loading indicator is hidden in the callback, whether or not the request succeeds.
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
                doHideLoading();
                if (2 != intCode) {
                    doShowToast(strMsg);
                    finish();
                } else {
                    hotShopList = list;
                    // Views are wired only now, so the hot-shop loop in initView sees the loaded
                    // list.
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
                    finish();
                } else {
                    // An empty result shows the notice and leaves shopSearchList and the adapter
                    // unchanged; they stay hidden until the next non-empty search.
                    if(list.size()==0){
                        showEmpty();
                    }else{
                        showList();
                        // Stored before the adapter receives it, so click positions and displayed
                        // rows stay in step.
                        shopSearchList = list;
                        adapter.setList(shopSearchList);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked. goComment is the only caller of startActivityForResult
        // here, so RESULT_OK means the comment screen succeeded, and this picker closes behind it.
        if(resultCode==RESULT_OK){
            finish();
        }
    }

    /**
     * Shared by hot tags and result rows. The three values travel as extras under the keys ShopID,
     * ShopType and ShopName, with request code 0.
     */
    private void goComment(String ShopID,String ShopType,String ShopName) {
        Intent intent = new Intent(mContext, CommentActivity.class);
        intent.putExtra("ShopID", ShopID);
        intent.putExtra("ShopType", ShopType);
        intent.putExtra("ShopName", ShopName);
        startActivityForResult(intent, 0);
    }

    /**
     * 显示空
     */
    private void showEmpty(){
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        hotView.setVisibility(View.GONE);
    }

    /**
     * 显示结果列表
     */
    private void showList(){
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        hotView.setVisibility(View.GONE);
    }

    /**
     * 显示热门店铺
     */
    public void showHotShops(){
        // Public, unlike showEmpty and showList, the other two panel switches.
        hotView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }
}
