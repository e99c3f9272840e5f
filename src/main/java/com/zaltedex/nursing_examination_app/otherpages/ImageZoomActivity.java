/*
 * Uses Glide to load the image whose address arrives in the "imagelink" extra into a full-screen
 * view, with a placeholder drawable shown until the image arrives.
 */
package com.zaltedex.nursing_examination_app.otherpages;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.activity.UpActivity;

/**
 * A question's image at the size of the screen.
 */
public class ImageZoomActivity extends UpActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpScreen(R.layout.image_zoom, "");
        ImageView image = findViewById(R.id.zoom_image);
        // Glide loads in the background and ties the request to this activity's lifecycle, so the
        // request is dropped if the screen closes first.
        Glide.with(this).load(getIntent().getStringExtra("imagelink")).placeholder(R.drawable.imageplaceholder).into(image);
    }
}
