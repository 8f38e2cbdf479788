/*
 * Shares a link to social platforms through the social share library in two ways. share1 opens the
 * library's own board for four platforms, using a caller-supplied title, text and url. init
 * instead builds a dialog whose grid lists the same four platforms. Tapping one dismisses the
 * dialog and sends the fixed title, content and url to that platform. Both paths cast the context
 * to Activity, so it must be one.
 */
package com.alratix.aiyov.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.alratix.aiyov.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareHelper {

    /**
     * icon and iconName are parallel arrays: getData pairs them by index, and share maps the same
     * index, 0 to 3, to a platform, so all three must keep one order.
     */
    private int[] icon = {
            R.drawable.umeng_socialize_wechat,
            R.drawable.umeng_socialize_wxcircle,
            R.drawable.umeng_socialize_qq_on,
            R.drawable.umeng_socialize_qzone_on
    };

    private String[] iconName = {"微信", "朋友圈", "QQ", "QQ空间"};

    private String title = "哎哟喂-爱上U的品味";
    private String content = "真实可信的熟人分享社区";
    private String url = "http://www.share-site.example/share.html";

    private UMImage image;

    private Context context;
    private List<Map<String, Object>> dataList;
    private SimpleAdapter simpleAdapter;

    private Dialog dialog;

    private SHARE_MEDIA share_media;
    /**
     * The success, error and cancel callbacks do nothing, so share results are not reported to the
     * caller.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    public ShareHelper(Context context) {
        this.context = context;
    }

    public void share1(String title, String text, String url) {
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
                {
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE
                };

        image = new UMImage(context, R.mipmap.ic_launcher);
        new ShareAction((Activity) context).setDisplayList(displaylist)
                .withText(text)
                .withTitle(title)
                .withTargetUrl(url)
                .withMedia(image)
                .setListenerList(umShareListener,umShareListener)
                .open();

    }

    public void init() {

        // image is set here, before any grid tap can reach share(), which reads it.
        image = new UMImage(context, R.mipmap.ic_launcher);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);

        GridView gridview_share = (GridView) contentView.findViewById(R.id.gridview_share);
        gridview_share.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                share(position);
            }
        });

        // dataList is recreated before getData appends to it, because getData adds all four
        // entries on every call.
        dataList = new ArrayList<>();
        getData();
        // The keys image and text bind each map's icon id and label to the item layout's ImageView
        // and TextView.
        simpleAdapter = new SimpleAdapter(
                context,
                dataList,
                R.layout.item_share,
                new String[]{"image", "text"},
                new int[]{R.id.img_share_item, R.id.tv_share_item}
        );
        gridview_share.setAdapter(simpleAdapter);

        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        // The content view is set after show() because the AlertDialog installs its own layout
        // when first shown, which would replace one set earlier.
        dialog.setContentView(contentView);
    }

    public List<Map<String, Object>> getData() {

        Map<String, Object> map = null;

        for (int i = 0; i < icon.length; i++) {
            map = new HashMap<>();
            map.put("image", icon[i]);
            map.put("text", iconName[i]);
            dataList.add(map);
        }
        return dataList;
    }

    private void share(int position) {
        switch (position) {
            case 0:
                share_media = SHARE_MEDIA.WEIXIN;
                break;
            case 1:
                share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case 2:
                share_media = SHARE_MEDIA.QQ;
                break;
            case 3:
                share_media = SHARE_MEDIA.QZONE;
                break;
            // A position outside 0 to 3 leaves share_media as it was, which is null before any
            // valid tap.
            default:
                break;
        }


        new ShareAction((Activity) context).setPlatform(share_media)
                .setCallback(umShareListener)
                .withTitle(title)
                .withText(content)
                .withTargetUrl(url)
                .withMedia(image)
                .share();
    }
}
