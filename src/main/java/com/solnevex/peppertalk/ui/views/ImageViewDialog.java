/*
 * Full-screen dialog that first shows an optional preview drawable, then the full bitmap that
 * Picasso loads from a URI, with close and save buttons. onAttach creates the image helper and the
 * Picasso target, and onViewCreated then wires that target to the ImageView and to a callback, so
 * attach must come before the view is built. The save button stays disabled until the target
 * reports a loaded bitmap. Saving hands the target's cached bitmap to ImageUtils, whose callbacks
 * swap the button and a progress bar.
 */
package com.solnevex.peppertalk.ui.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solnevex.peppertalk.R;
import com.solnevex.peppertalk.util.ImageUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ImageViewDialog extends DialogFragment {
    Uri mImageUri;
    Drawable mPreviewDrawable;
    ImageUtils mImageUtils;
    private ImageTarget mImageTarget;

    /**
     * Either argument may be null: a null URI skips loading, and a null drawable means no preview
     * is shown.
     */
    public static ImageViewDialog getInstance(Uri imageUri, Drawable previewDrawable){
        ImageViewDialog imageViewDialog = new ImageViewDialog();
        imageViewDialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialog);
        imageViewDialog.mImageUri = imageUri;
        imageViewDialog.mPreviewDrawable = previewDrawable;

        return imageViewDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The application context is used, so the helper does not keep a reference to the
        // activity.
        mImageUtils = new ImageUtils(activity.getApplicationContext());
        // Kept in a field because Picasso holds its targets weakly, so a target held only locally
        // could be collected before the load finishes.
        mImageTarget = new ImageTarget();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pt_fragment_image_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView imageView = (ImageView)view.findViewById(R.id.pt_imageView);
        // Set before the load starts, so the loaded bitmap has a view to land in.
        mImageTarget.setImageView(imageView);
        if(mPreviewDrawable != null){
            imageView.setImageDrawable(mPreviewDrawable);
        }

 
        final ImageButton saveButton = (ImageButton)view.findViewById(R.id.pt_imageButton_save);
        final ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.pt_progressBar);
        final ProgressBar progressBarLoad = (ProgressBar)view.findViewById(R.id.pt_progressBar_loading);

        // Enabled only by onSuccess below, so save cannot be pressed before the target holds a
        // bitmap.
        saveButton.setEnabled(false);
        mImageTarget.setCallback(new ImageTarget.Callback() {
            @Override
            public void onSuccess() {
                saveButton.setEnabled(true);
                // The loading spinner is hidden on success and on failure alike.
                progressBarLoad.setVisibility(View.GONE);
            }

            @Override
            public void onFail() {
                // On failure there is no bitmap to save, so the button stays disabled.
                saveButton.setEnabled(false);
                progressBarLoad.setVisibility(View.GONE);
            }
        });

        if(mImageUri != null){
            // Picasso calls the target on the main thread: first onPrepareLoad, then either
            // onBitmapLoaded or onBitmapFailed.
            Picasso.with(getActivity()).load(mImageUri).into(mImageTarget);
        }

        view.findViewById(R.id.pt_imageButton_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This saves the bitmap cached by the target, not whatever the image view is
                // showing at the time.
                mImageUtils.saveImageToDirectory(mImageTarget.getCacheBitmap(), new ImageUtils.Callback() {
                    @Override
                    public void onStart() {
                        saveButton.setEnabled(false);
                        saveButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(String response) {
                        // The button is left visible with a done icon but disabled, so the image
                        // can be saved only once per dialog.
                        saveButton.setEnabled(false);
                        saveButton.setVisibility(View.VISIBLE);
                        saveButton.setImageResource(R.drawable.pt_action_done);
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFail(String error) {
                        // Shown again, as onStart hid it, so the user can retry.
                        saveButton.setEnabled(true);
                        saveButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Static, so it holds no reference to the dialog; it only forwards Picasso's results to the
     * view and callback supplied through the setters.
     */
    private static class ImageTarget implements Target{
        private ImageView imageView;
        private Bitmap cacheBitmap;
        private Callback callback;

        public void setCallback(Callback callback){
            this.callback = callback;
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Cached before the callback runs, so the save button that onSuccess enables finds the
            // bitmap already there.
            cacheBitmap = bitmap;
            if(callback != null){
                callback.onSuccess();
            }

            if(imageView != null){
                imageView.setImageBitmap(bitmap);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            if(callback != null){
                callback.onFail();
            }

            if(imageView != null){
                // A null error drawable clears the view.
                imageView.setImageDrawable(errorDrawable);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // A null placeholder is skipped, so the preview drawable set in onViewCreated stays
            // visible while the load runs.
            if(imageView != null && placeHolderDrawable != null){
                imageView.setImageDrawable(placeHolderDrawable);
            }
        }

        /**
         * Null until a load succeeds.
         */
        public Bitmap getCacheBitmap() {
            return cacheBitmap;
        }

        interface Callback{
            void onSuccess();
            void onFail();
        }
    }
}
