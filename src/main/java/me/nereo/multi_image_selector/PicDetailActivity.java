/*
 * Shows the first image path from the "select_result" string list extra, loaded by Picasso into a
 * GestureImageView. Back closes with the default result, while OK closes with result code 222.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import me.nereo.multi_image_selector.view.GestureImageView;

public class PicDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pic_detail);

        View backBtn = findViewById(R.id.back_btn_in_pic_detail);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View okBtn = findViewById(R.id.ok_btn_in_pic_detail);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 222 is what tells a caller the user confirmed rather than backed out.
                setResult(222);
                finish();
            }
        });

        GestureImageView gestureImageView = (GestureImageView)findViewById(R.id.pic_detail_imageview);

        // The list must be present and non-empty, or get(0) throws.
        final ArrayList<String> paths = getIntent().getStringArrayListExtra("select_result");
        Picasso.with(this).load("file://" + paths.get(0)).placeholder(R.drawable.default_error)
                .resize(500, 500)
                .centerCrop()
                .into(gestureImageView);

    }
}
