/*
 * Shows the user's notices in a paged list with pull-to-refresh, load-more and an edit mode for
 * deleting several notices at once. getDataFromServer does every fetch, in pages of 10. The
 * adapter's first and last IDs are used as cursors for refresh and load-more, and an empty ID
 * starts from the beginning. The list callback adds results to the adapter and then sets the
 * refresh spinner, load-more and the loading and error views from the request type. The edit
 * toggle, the check-all flag and the delete label are kept in step through ShowDelete and the
 * adapter's selection.
 */
package com.alratix.aiyov;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alratix.aiyov.adapter.NoticeAdapter;
import com.alratix.aiyov.bean.NoticeEntity;
import com.alratix.aiyov.control.MyUltimateRecyclerView;
import com.alratix.aiyov.network.RequestHelper;
import com.alratix.aiyov.network.onRequestHelperListener;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.List;

public class NoticeActivity extends BaseActivity {
    private MyUltimateRecyclerView mUltimateRecyclerView;     // 列表控件
    private LinearLayoutManager mLinearLayoutManager;
    private NoticeAdapter mAdapter;                           // 适配器
    private RelativeLayout rlError, rlLoading;
    private RequestHelper mRequestHelper;                     // 网络请求控制器
    private TextView tvEdit, tvDelete;
    private LinearLayout llDelete;
    private ImageView imgCheck;
    /**
     * Local copy of the check-all state; it is reset whenever edit mode is entered, so the toggle
     * always starts unchecked.
     */
    private boolean mIsCheckAll;                              // 是否已点击全选

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        tvEdit = (TextView) findViewById(R.id.tv_edit);
        rlError = (RelativeLayout) findViewById(R.id.rl_error);
        rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        mUltimateRecyclerView = (MyUltimateRecyclerView) findViewById(R.id.ultimate_recycler_view);
        llDelete = (LinearLayout) findViewById(R.id.ll_delete);
        mIsCheckAll = false;
        imgCheck = (ImageView) findViewById(R.id.img_check);
        tvDelete = (TextView) findViewById(R.id.tv_delete);
        BindData();
    }

    private void BindData() {
        doSetText(R.id.tv_title, R.string.title_activity_notice);
        mRequestHelper = new RequestHelper(mContext);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mUltimateRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new NoticeAdapter(mContext);
        mUltimateRecyclerView.setAdapter(mAdapter);
        // The empty view's text is replaced right after it is set, because doGetEmptyView returns
        // the inflated part_empty layout.
        mUltimateRecyclerView.setEmptyView(R.layout.part_empty);
        TextView tvEmpty = (TextView) mUltimateRecyclerView.doGetEmptyView().findViewById(R.id.tv_empty);
        tvEmpty.setText(R.string.tip_notice2);
        mAdapter.setCustomLoadMoreView(LayoutInflater.from(mContext).inflate(R.layout.part_bottom_progressbar, null));
        mAdapter.setOnAdapterClickListener(new NoticeAdapter.onAdapterClickListener() {
            @Override
            public void onClick(NoticeEntity noticeEntity) {
                // Only type "3" notices respond to a tap. They open the comment detail, with the
                // notice's param as CommentID and an empty UserName.
                if(noticeEntity.getMsgType().equals("3")) {
                    Intent intent = new Intent(mContext, FriendCommentDetailActivity.class);
                    intent.putExtra("CommentID", noticeEntity.getParam());
                    intent.putExtra("UserName", "");
                    startActivity(intent);
                }
            }

            @Override
            public void onImgCheckClick(int num) {
                ShowDelete(num);
            }
        });
        mUltimateRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // Load-more uses the adapter's last ID as the cursor with type "1"; refresh uses
                // the first ID with type "0". Both also pass the same value as the extra argument.
                getDataFromServer(mAdapter.getLastID(), "1", "1");
            }
        });
        mUltimateRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataFromServer(mAdapter.getFirstID(), "0", "0");
            }
        });
        // The initial load uses type "2" with no cursor. The same call is used for retry from the
        // error view and for reloading after a delete.
        getDataFromServer("", "2", "");
    }

    /**
     * Zero shows the plain delete label, and any other count uses the format string. For example,
     * 3 selected fills format_delete with 3.
     */
    private void ShowDelete(int n) {
        if(n == 0) {
            tvDelete.setText(R.string.delete);
        } else {
            tvDelete.setText(getString(R.string.format_delete, n));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        boolean isEdit;
        switch (v.getId()) {
            case R.id.img_check:
                mIsCheckAll = !mIsCheckAll;
                // The adapter is updated before notifyDataSetChanged redraws the rows, and the
                // label is then recounted from the adapter's selection.
                mAdapter.checkAll(mIsCheckAll);
                imgCheck.setImageResource(mIsCheckAll ? R.mipmap.icon_checkbox_selected : R.mipmap.icon_checkbox);
                mAdapter.notifyDataSetChanged();
                ShowDelete(mAdapter.getSelectSize());
                break;
            case R.id.tv_delete:
                String strSelectID = mAdapter.getSelectId();
                // An empty ID string means nothing is selected, so no request is sent.
                if(TextUtils.isEmpty(strSelectID)) {
                    return;
                }
                mRequestHelper.doDeleteNotice(strSelectID, new onRequestHelperListener() {
                    @Override
                    public void onVoidCallback(int intCode, String strMsg) {
                        if (2 != intCode) {
                            doShowToast(strMsg);
                            return;
                        }
                        doShowToast(strMsg);
                        // After a successful delete, edit mode is left, the label is reset, and
                        // the list is reloaded from the start rather than removing rows locally.
                        mAdapter.setIsEdit(false);
                        ShowDelete(0);
                        tvEdit.setText(R.string.edit);
                        llDelete.setVisibility(View.GONE);
                        getDataFromServer("", "2", "");
                    }

                    @Override
                    public void onCallback(int intCode, String strMsg, Object o) {

                    }

                    @Override
                    public void onListCallback(int intCode, String strMsg, List list, String strGetType, String strOther) {

                    }
                });
                break;
            case R.id.rl_error:
                getDataFromServer("", "2", "");
                break;
            case R.id.tv_edit:
                isEdit = mAdapter.getIsEdit();
                // Leaving edit mode keeps the current selection. Entering it clears all checks,
                // the check-all icon and the delete count, so each edit session starts empty.
                if(isEdit) {
                    isEdit = false;
                    tvEdit.setText(R.string.edit);
                    llDelete.setVisibility(View.GONE);
                } else {
                    isEdit = true;
                    mIsCheckAll = false;
                    tvEdit.setText(R.string.cancel);
                    llDelete.setVisibility(View.VISIBLE);
                    mAdapter.checkAll(false);
                    imgCheck.setImageResource(R.mipmap.icon_checkbox);
                    ShowDelete(0);
                }
                mAdapter.setIsEdit(isEdit);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 从服务器获取数据
     *
     * @param strNowID 当前ID
     * @param strGetType 获取类型(0:刷新，1:加载，2:初始化)
     */
    private void getDataFromServer(String strNowID, final String strGetType, String strOther) {
        // Only the initial load shows the full-screen loading view. Refresh and load-more hide
        // both views and rely on the list's own spinner and footer.
        if (strGetType.equals("2")) {
            doHide(rlError);
            doShow(rlLoading);
        } else {
            doHide(rlError, rlLoading);
        }
        mRequestHelper.getNoticeList("10", strGetType, strNowID, strOther, new onRequestHelperListener<NoticeEntity>() {
            @Override
            public void onVoidCallback(int intCode, String strMsg) {

            }

            @Override
            public void onCallback(int intCode, String strMsg, NoticeEntity noticeEntity) {

            }

            @Override
            public void onListCallback(int intCode, String strMsg, List<NoticeEntity> list, String strGetType, String strOther) {
                // This strGetType is the callback's parameter, not the method argument it shadows.
                // An empty value is treated as 0, which is refresh.
                int intType = TextUtils.isEmpty(strGetType) ? 0 : Integer.valueOf(strGetType);
                int intAddNum = 0;
                if (intCode == 2) {
                    // addDataList returns how many items it added, and that count controls
                    // load-more below.
                    intAddNum = mAdapter.addDataList(list, strGetType);
                } else {
                    // 出错
                    doHide(rlLoading);
                    doShow(rlError);
                    doShowToast(strMsg);
                }
                switch (intType) {
                    case 0:                              // 刷新
                        mUltimateRecyclerView.setRefreshing(false);
                        mLinearLayoutManager.scrollToPosition(0);
                        break;
                    case 1:                              // 加载
                        // A page that adds nothing turns off load-more, so scrolling to the end
                        // stops sending requests.
                        if (intAddNum == 0) {
                            mUltimateRecyclerView.disableLoadmore();
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 2:                              // 初始化
                        // Load-more is turned on again and then off if the first page is short.
                        // For example, 7 items turns it off and 10 leaves it on. A failed load
                        // adds 0 and also turns it off.
                        mUltimateRecyclerView.enableLoadmore();
                        if (intAddNum < 10) {
                            mUltimateRecyclerView.disableLoadmore();
                        }
                        // On error the error view shown above stays, so it can be tapped to retry.
                        if (intCode == 2) {
                            doHide(rlError, rlLoading);
                        }
                        break;
                }
                // Runs on every response, including errors, so the list always redraws from the
                // adapter's current data.
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
