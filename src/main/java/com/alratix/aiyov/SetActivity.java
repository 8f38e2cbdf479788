/*
 * Settings screen: a list built from a string-array resource, plus a sign-out button shown only
 * when a token is stored. Taps are routed by each item's ID to change password, about, or clearing
 * the image cache; sign-out and cache clearing both ask for confirmation first. When the
 * change-password screen returns RESULT_OK, this screen passes RESULT_OK to its own caller and
 * closes. Sign-out instead closes with RESULT_CANCELED after clearing the token and the stored
 * user.
 */
package com.alratix.aiyov;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alratix.aiyov.adapter.SetAdapter;
import com.alratix.aiyov.bean.SetEntity;
import com.alratix.aiyov.control.WrappingLayoutManager;
import com.alratix.aiyov.db.DBHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 设置页面
 */
public class SetActivity extends BaseActivity {

    private RecyclerView recyclerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        recyclerList = (RecyclerView) findViewById(R.id.recycler_list);
        BindData();
    }

    /**
     * 触发事件
     */
    @Override
    public void onClick(View v) {
        // The base class handles the click first; here only the sign-out button is handled.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_sign_out:
                doShowConfirm(R.string.tip_sign_out, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                        // The emptied token is what BindData checks to hide the sign-out button
                        // the next time this screen opens.
                        doSetPreferences("Token", "");
                        //删除用户信息
                        DBHelper dbHelper = DBHelper.getInstance(mContext);
                        dbHelper.deleteUser();
                        // A caller checking for RESULT_OK does not treat sign-out as success.
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
                break;
        }
    }

    /**
     * 绑定数据
     */
    private void BindData() {
        doSetText(R.id.tv_title, R.string.set);

        // With no stored token there is no signed-in user, so the sign-out button is hidden.
        if(TextUtils.isEmpty(doGetPreferences("Token"))){
            doHide(findViewById(R.id.btn_sign_out));
        }

        recyclerList = (RecyclerView) findViewById(R.id.recycler_list);
        SetAdapter adapter = new SetAdapter(mContext);
        List<SetEntity> list = new ArrayList<>();
        String[] arr = mContext.getResources().getStringArray(R.array.set);
        // IDs come from array positions before the reverse, so the click switch matches entries by
        // their place in the resource. With three entries the IDs are 0, 1, 2 and the list order
        // becomes 2, 1, 0. Entries past index 2 have no case and do nothing when tapped.
        for (int i = 0; i < arr.length; i++) {
            list.add(new SetEntity(i, arr[i]));
        }
        Collections.reverse(list);
        adapter.setDataList(list);
        adapter.setOnAdapterClickListener(new SetAdapter.onAdapterClickListener() {
            @Override
            public void onClick(SetEntity t) {
                switch (t.getID()) {
                    case 0://修改密码
                        Intent intent = new Intent(mContext, ChangePasswordActivity.class);
                        intent.putExtra("isChangePassword", true);
                        // Started for a result so that onActivityResult can close this screen
                        // after a successful change.
                        startActivityForResult(intent, 0);
                        break;
                    case 1://关于我们
                        Intent intentAbout = new Intent(mContext, AboutActivity.class);
                        startActivity(intentAbout);
                        break;
                    case 2://清除缓存
                        doShowConfirm(R.string.tip_clear_cache, new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();
                                // Clears both the memory and the disk cache of the shared image
                                // loader before showing the confirmation.
                                ImageLoader.getInstance().clearMemoryCache();
                                ImageLoader.getInstance().clearDiskCache();
                                doShowAlert(R.string.tip_clear_cache_ok);
                            }
                        });
                        break;
                }
            }
        });
        recyclerList.setAdapter(adapter);
        recyclerList.setLayoutManager(new WrappingLayoutManager(mContext, LinearLayoutManager.VERTICAL, true));
    }

    /**
     * Reports success to the caller, unlike sign-out, which sets RESULT_CANCELED.
     */
    private void DoFinish() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code counts; change password is the only screen started for a result here.
        if (resultCode == RESULT_OK) {
            DoFinish();
        }
    }
}
