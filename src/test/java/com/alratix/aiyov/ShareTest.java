/*
 * Checks that each of the four share choices on a shop's comment screen shares the same app title,
 * text, link and launcher icon, whichever shop is open. The loop reopens the share dialog for
 * every choice and taps the grid cell at that index. It then reads the one line logged under the
 * ShareAction tag; the log is cleared first, so each pass sees only its own line.
 */
package com.alratix.aiyov;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class ShareTest extends AppTestBase {

    @Test
    public void eachShareChoiceSharesTheFixedAppText() throws Exception {
        signIn("13800000001", "小明");
        Intent intent = new Intent();
        intent.putExtra("ShopID", "3");
        intent.putExtra("ShopName", "山城火锅");
        intent.putExtra("ShopType", "1");
        ShopCommentActivity shop = launch(ShopCommentActivity.class, intent);
        String[] names = {"微信", "朋友圈", "QQ", "QQ空间"};
        // names and platforms are parallel: index i is the i-th grid cell's label and the platform
        // it must share to.
        String[] platforms = {"WEIXIN", "WEIXIN_CIRCLE", "QQ", "QZONE"};
        for (int i = 0; i < 4; i++) {
            ShadowLog.clear();
            click(shop, R.id.img_title_share);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            GridView grid = dialog.findViewById(R.id.gridview_share);
            View cell = grid.getChildAt(i);
            assertEquals(names[i], ((TextView) cell.findViewById(R.id.tv_share_item)).getText().toString());
            // performItemClick fires the grid's item click listener for position i, as a tap on
            // that cell would.
            grid.performItemClick(cell, i, i);
            shadowOf(getMainLooper()).idle();
            // Choosing a platform dismisses the share dialog, which is why it is reopened on the
            // next pass.
            assertFalse(dialog.isShowing());
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareAction");
            assertEquals(1, logs.size());
            // The icon's resource id is formatted in hex to match how the share log prints the
            // image.
            assertEquals("share platform=" + platforms[i] + ": from ShopCommentActivity, title=哎哟喂-爱上U的品味, "
                    + "text=真实可信的熟人分享社区, url=http://www.share-site.example/share.html, "
                    + "media=UMImage(res=0x" + Integer.toHexString(R.mipmap.ic_launcher) + ")", logs.get(0).msg);
        }
        // the share is cancelled on this host; the shop's screen stays
        assertFalse(shop.isFinishing());
        assertEquals("山城火锅", text(shop, R.id.tv_title));
    }
}
