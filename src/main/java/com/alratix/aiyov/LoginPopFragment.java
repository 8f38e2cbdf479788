/*
 * Lists the login, register and find-password entries from a string array, and reports the cancel
 * button to the host through onFragmentClickListener. The host must be a BaseActivity, since
 * onCreate casts it. Login and register screens open with request 0 and password recovery with
 * request 1, and onActivityResult routes on those codes.
 */
package com.alratix.aiyov;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alratix.aiyov.adapter.PopAdapter;
import com.alratix.aiyov.bean.SetEntity;
import com.alratix.aiyov.control.WrappingLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginPopFragment extends Fragment implements View.OnClickListener {
    private BaseActivity mBaseActivity;
    private Context mContext;
    private RecyclerView recyclerList;
    private onFragmentClickListener fragmentClickListener;

    public void setFragmentClickListener(onFragmentClickListener fragmentClickListener) {
        this.fragmentClickListener = fragmentClickListener;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Throws ClassCastException if the host activity is not a BaseActivity.
        mBaseActivity = (BaseActivity) mContext;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_pop, container, false);
        recyclerList = (RecyclerView) view.findViewById(R.id.recycler_list);
        TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);

        BindData();
        return view;
    }

    private void BindData() {
        recyclerList.setLayoutManager(new WrappingLayoutManager(mContext, LinearLayoutManager.VERTICAL, true));
        PopAdapter adapter = new PopAdapter(mContext);
        List<SetEntity> list = new ArrayList();
        String[] arr = mContext.getResources().getStringArray(R.array.login_pop);

        for (int i = 0; i < arr.length; ++i) {
            // Each entry's id is its array index, so reversing the list changes display order but
            // not which screen a tap opens.
            list.add(new SetEntity(i, arr[i]));
        }

        Collections.reverse(list); // 倒序显示
        adapter.setDataList(list);
        adapter.setOnAdapterClickListener(new PopAdapter.onAdapterClickListener() {
            public void onClick(SetEntity t) {
                switch (t.getID()) {
                    case 0:
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        // Login and register share request 0, so an OK from either opens the main
                        // screen.
                        startActivityForResult(intent, 0);
                        break;
                    case 1:
                        intent = new Intent(mContext, RegisterActivity.class);
                        startActivityForResult(intent, 0);
                        break;
                    case 2:
                        Intent intentPass = new Intent(mContext, FindPasswordActivity.class);
                        startActivityForResult(intentPass, 1);
                        break;
                }

            }
        });
        recyclerList.setAdapter(adapter);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // Without a listener the cancel tap does nothing.
                if (fragmentClickListener != null) {
                    fragmentClickListener.onCancelClick();
                }
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Opens MainActivity and closes the host, so back does not return to the login choices.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {

            Intent intent = new Intent(mContext, MainActivity.class);
            startActivity(intent);
            ((Activity) mContext).finish();

        }
        // 通过requestCode区分是登录/注册返回还是找回密码返回
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // the login's own RESULT_OK comes back here as request 0 and opens the main screen
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivityForResult(intent, 0);
        }
    }

    public interface onFragmentClickListener {
        void onCancelClick();
    }
}
