package com.solnevex.peppertalk.ui.holders;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.solnevex.peppertalk.Participant;
import com.solnevex.peppertalk.R;
import com.solnevex.peppertalk.io.model.TalkMessage;
import com.solnevex.peppertalk.ui.views.ImageViewDialog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Shows the first image of an image message under the common header set by MessageHolder. The
 * image source becomes a Uri: a string that parses as a URL is used as is, and anything else is
 * treated as a file path. Picasso loads the Uri as a 200 by 200 center-cropped thumbnail. Tapping
 * the image opens an ImageViewDialog with that Uri and the drawable currently shown, which is
 * either the loaded picture or the placeholder.
 */
public class ImageHolder extends MessageHolder {

    final ImageView image;


    public ImageHolder(View itemView, String currentUserId) {
        super(itemView, currentUserId);
        image = (ImageView) itemView.findViewById(R.id.pt_imageView);
    }

    @Override
    public void loadMessage(TalkMessage talkMessage, Participant participant) {
        super.loadMessage(talkMessage, participant);
        List<TalkMessage.Image> talkImages = talkMessage.getImages();

        if (talkImages != null && talkImages.size() > 0) {
            TalkMessage.Image talkImage = talkImages.get(0);
            Uri uri;
            try {
                // A source that is not a valid URL is treated as a local file path.
                new URL(talkImage.getImgSrc());
                uri = Uri.parse(talkImage.getImgSrc());
            } catch (MalformedURLException e) {
                File file = new File(talkImage.getImgSrc());
                uri = Uri.fromFile(file);
            }

            Picasso.with(context)
                    .load(uri)
                    .error(R.drawable.pt_image_placeholder)
                    .placeholder(R.drawable.pt_image_placeholder)
                    .resize(200, 200).centerCrop().noFade()
                    .into(image, new Callback() {
                        // On success the thumbnail is cropped to fill the view, while on error the
                        // placeholder is scaled to fit inside it.
                        @Override
                        public void onSuccess() {
                            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }

                        @Override
                        public void onError() {
                            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        }
                    });
            // The full image list is kept as the view tag, although only the first image is
            // displayed.
            image.setTag(talkImages);
            image.setOnClickListener(new MessageViewClickListener(uri));
        }
    }


    private class MessageViewClickListener implements View.OnClickListener {
        Uri uri;

        MessageViewClickListener(Uri uri) {
            this.uri = uri;
        }

        @Override
        public void onClick(View v) {
            // Showing the dialog needs a support fragment manager, so taps in any other kind of
            // context do nothing.
            if (context instanceof FragmentActivity) {
                FragmentActivity activity = (FragmentActivity) context;
                ImageViewDialog dialog = ImageViewDialog.getInstance(uri, ((ImageView) v).getDrawable());
                dialog.show(activity.getSupportFragmentManager(), "image");
            }
        }
    }
}
