/*
 * These tests exercise the full-screen picture viewer through launch, click and advance from
 * AppTestBase. The open helper builds the launch intent: a list of paths, a starting position and,
 * for local pictures, the two flags that allow deleting. The pictures helper writes real PNG files
 * into the cache directory. Each test checks the pager's page index, whether the delete button is
 * visible, and the result code and result list the viewer leaves behind after a back press or
 * after the last picture is deleted.
 */
package com.alratix.aiyov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** The full-screen picture viewer (ViewPagerActivity). */
public class ViewerTest extends AppTestBase {

    @Test
    public void deletesCurrentPictureAndReturnsShortenedList() throws Exception {
        // Each name becomes a 20 by 20 PNG file in the cache directory, and the list holds the
        // absolute paths in the order given.
        ArrayList<String> files = pictures("a.png", "b.png", "c.png");
        // as the comment screen opens it on its second picture
        ViewPagerActivity viewer = open(new ArrayList<>(files), 1, true);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        // Deleting at index 1 of [a, b, c] leaves [a, c], so the pager keeps index 1, which is now
        // c.
        click(viewer, R.id.tv_delete_in_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        back(viewer);
        assertTrue(viewer.isFinishing());
        // Result code 51 appears only after a deletion; the remote case below, with nothing
        // deleted, ends with RESULT_CANCELED instead.
        assertEquals(51, shadowOf(viewer).getResultCode());
        // The expected list is built from the original paths, so both order and content are
        // checked: a then c.
        assertEquals(Arrays.asList(files.get(0), files.get(2)),
                shadowOf(viewer).getResultIntent().getStringArrayListExtra("imgList"));
    }

    @Test
    public void closesWithoutResultUnlessDeletedAndReturnsAtOnceWhenEmpty() throws Exception {
        // remote pictures, as a shop's comments open them, at "position"
        String prefix = app.getString(R.string.oss_img_prefix);
        // With local set to false, neither showDelete nor isLocalImg is put in the intent.
        ViewPagerActivity remote = open(new ArrayList<>(Arrays.asList(prefix + "p1.jpg", prefix + "p2.jpg",
                prefix + "p3.jpg")), 2, false);
        assertEquals(2, ((ViewPager) remote.findViewById(R.id.view_pager)).getCurrentItem());
        // Without showDelete, the delete button is hidden.
        assertEquals(View.GONE, remote.findViewById(R.id.tv_delete_in_view_pager).getVisibility());
        back(remote);
        assertTrue(remote.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(remote).getResultCode());
        assertNull(shadowOf(remote).getResultIntent());

        // deleting the only picture closes the viewer with the empty list
        ViewPagerActivity last = open(pictures("a.png"), 0, true);
        // With one picture, the delete alone finishes the viewer, with no back press.
        click(last, R.id.tv_delete_in_view_pager);
        assertTrue(last.isFinishing());
        assertEquals(51, shadowOf(last).getResultCode());
        assertTrue(shadowOf(last).getResultIntent().getStringArrayListExtra("imgList").isEmpty());
    }

    /**
     * The local flag adds both showDelete and isLocalImg, and the deleting test cases rely on
     * that.
     */
    private ViewPagerActivity open(ArrayList<String> imgList, int position, boolean local) {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putStringArrayListExtra("imgList", imgList);
        if (local) {
            intent.putExtra("showDelete", true);
            intent.putExtra("isLocalImg", true);
        }
        return launch(ViewPagerActivity.class, intent);
    }

    private ArrayList<String> pictures(String... names) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            File file = new File(app.getCacheDir(), name);
            FileOutputStream out = new FileOutputStream(file);
            // ImageIO writes a real PNG, so the viewer has a decodable image to load.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(20, 20,
                    java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
            out.close();
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    private void back(Activity a) {
        // Only ACTION_DOWN is dispatched, and the advance(50) call follows it before the caller
        // checks isFinishing.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        advance(50);
    }
}
