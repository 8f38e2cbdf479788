/*
 * Stand-in for the multi image selector (me.nereo.multi_image_selector): a picker of the device's
 * pictures. It lists MediaStore's images (newest first) in a grid with a check mark per cell; a tap
 * on the mark checks or unchecks the picture, up to the "max_select_count" extra (one picture when
 * "select_count_mode" is 0); a tap on the picture opens PicDetailActivity on it ("select_result"
 * holding its path) and that screen's OK (result code 222) checks it. The done button closes with
 * result code 333 and "select_result" holding the checked paths, in the order they were checked;
 * back closes with RESULT_CANCELED. There is no camera cell ("show_camera" is ignored): this host
 * has no camera.
 */
package me.nereo.multi_image_selector;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class MultiImageSelectorActivity extends Activity {

    private static final String TAG = "MultiImageSelector";

    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_RESULT = "select_result";
    /** select_count_mode: one picture only. */
    public static final int MODE_SINGLE = 0;
    /**
     * The public library closes with RESULT_OK and the paths in "select_result"; this stub answers
     * with this code instead, so a caller that tests for RESULT_OK sees no selection.
     */
    public static final int RESULT_SELECTED = 333;
    /** The result code of PicDetailActivity's OK button. */
    private static final int RESULT_PREVIEW_OK = 222;
    private static final int REQUEST_PREVIEW = 1;
    private static final int REQUEST_PERMISSION = 2;
    private static final int DEFAULT_MAX = 9;
    private static final int COLUMNS = 3;

    private int maxCount;
    private boolean single;
    private final ArrayList<String> images = new ArrayList<>();
    private ArrayList<String> checked = new ArrayList<>();
    private String previewPath;

    private GridView grid;
    private TextView emptyView;
    private TextView doneBtn;
    private ImageAdapter adapter;
    private int cellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen has its own bar (back, title, done).
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mis_activity_selector);

        single = getIntent().getIntExtra(EXTRA_SELECT_MODE, 1) == MODE_SINGLE;
        maxCount = single ? 1 : getIntent().getIntExtra(EXTRA_SELECT_COUNT, DEFAULT_MAX);
        // Unlike the public library, which also pre-checks the paths passed in its "default_list"
        // extra, this stub starts with nothing checked apart from a restored instance state.
        if (savedInstanceState != null) {
            ArrayList<String> saved = savedInstanceState.getStringArrayList(EXTRA_RESULT);
            if (saved != null) {
                checked = saved;
            }
            previewPath = savedInstanceState.getString("preview_path");
        }

        int spacing = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics()));
        cellSize = Math.max(1, (getResources().getDisplayMetrics().widthPixels - spacing * (COLUMNS - 1)) / COLUMNS);

        grid = (GridView) findViewById(R.id.mis_grid);
        emptyView = (TextView) findViewById(R.id.mis_empty);
        doneBtn = (TextView) findViewById(R.id.mis_done);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                preview(images.get(position));
            }
        });

        findViewById(R.id.mis_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(EXTRA_RESULT, new ArrayList<>(checked));
                setResult(RESULT_SELECTED, data);
                finish();
            }
        });

        loadImages();
        if (images.isEmpty() && !hasReadPermission()) {
            // Nothing readable yet: ask, and list again once the answer comes.
            requestPermissions(new String[]{readPermission()}, REQUEST_PERMISSION);
        }
        updateDone();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(EXTRA_RESULT, checked);
        outState.putString("preview_path", previewPath);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            loadImages();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_PREVIEW_OK && previewPath != null) {
            if (!checked.contains(previewPath)) {
                toggle(previewPath);
            }
        }
        previewPath = null;
    }

    /** The permission that lets this app read the pictures of others, as its target SDK asks. */
    private String readPermission() {
        boolean mediaPermission = Build.VERSION.SDK_INT >= 33 && getApplicationInfo().targetSdkVersion >= 33;
        return mediaPermission ? "android.permission.READ_MEDIA_IMAGES" : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    private boolean hasReadPermission() {
        return Build.VERSION.SDK_INT < 23
                || checkSelfPermission(readPermission()) == PackageManager.PERMISSION_GRANTED;
    }

    /** Lists the device's pictures, newest first. */
    private void loadImages() {
        // This stub lists every picture in one grid, newest first; the public library also offers
        // a folder list to narrow the grid.
        images.clear();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                while (column >= 0 && cursor.moveToNext()) {
                    String path = cursor.getString(column);
                    if (path != null && path.length() > 0) {
                        images.add(path);
                    }
                }
            }
        } catch (RuntimeException e) {
            // No permission, or no media provider: an empty grid.
            Log.w(TAG, "cannot list images", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        emptyView.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void preview(String path) {
        previewPath = path;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        Intent intent = new Intent(this, PicDetailActivity.class);
        intent.putStringArrayListExtra(EXTRA_RESULT, paths);
        startActivityForResult(intent, REQUEST_PREVIEW);
    }

    private void toggle(String path) {
        if (checked.contains(path)) {
            checked.remove(path);
        } else if (single) {
            checked.clear();
            checked.add(path);
        } else if (checked.size() >= maxCount) {
            Toast.makeText(this, getString(R.string.mis_max_reached, maxCount), Toast.LENGTH_SHORT).show();
            return;
        } else {
            checked.add(path);
        }
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        doneBtn.setText(checked.isEmpty() ? getString(R.string.mis_done)
                : getString(R.string.mis_done_count, checked.size(), maxCount));
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public String getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cell = convertView;
            if (cell == null) {
                cell = LayoutInflater.from(MultiImageSelectorActivity.this)
                        .inflate(R.layout.mis_grid_item, parent, false);
                cell.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, cellSize));
            }
            final String path = images.get(position);
            boolean isChecked = checked.contains(path);

            ImageView image = (ImageView) cell.findViewById(R.id.mis_item_image);
            Picasso.with(MultiImageSelectorActivity.this).load(new File(path))
                    .placeholder(R.drawable.default_error)
                    .resize(cellSize, cellSize)
                    .centerCrop()
                    .into(image);

            cell.findViewById(R.id.mis_item_mask).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            TextView check = (TextView) cell.findViewById(R.id.mis_item_check);
            check.setSelected(isChecked);
            check.setText(isChecked ? "\u2713" : "");
            cell.findViewById(R.id.mis_item_check_area).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(path);
                }
            });
            return cell;
        }
    }
}
