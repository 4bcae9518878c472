/*
 * Shows one post's picture full screen: Fresco loads it from the image URL of the Message passed
 * in the MESSAGE extra, and an up button leads back.
 */
package com.galrabex.ui;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galrabex.R;
import com.galrabex.bean.Message;
import com.galrabex.core.BaseActivity;

/**
 * Full-screen view of the picture of the post in the "MESSAGE" extra.
 */
public class ImageViewerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        // Only the message's image URL is used; the launching code supplies the Message under the
        // MESSAGE key.
        Message message = (Message) getIntent().getSerializableExtra("MESSAGE");
        SimpleDraweeView image = (SimpleDraweeView) findViewById(R.id.image_viewer);
        image.setImageURI(Uri.parse(message.getImage_url()));
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
