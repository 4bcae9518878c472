/*
 * Moves chat images between the device and the chat server: builds a gallery-or-camera chooser,
 * decodes the chosen image at reduced size, writes bitmaps to JPEG files and posts a file to the
 * upload endpoint. getIntents and getSelectedUri share the instance's mSelectedUri, so the Uri
 * must be read from the same instance that built the chooser. In both methods that take a
 * Callback, onStart runs first on the calling thread; saving then reports synchronously, while
 * uploading reports later through the main handler.
 */
package com.solnevex.peppertalk.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.solnevex.peppertalk.PepperTalk;
import com.solnevex.peppertalk.events.GsonProvider;
import com.solnevex.peppertalk.io.TalkConstants;
import com.google.gson.JsonObject;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.body.FileBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks, reads, saves and uploads chat images. Upload replies reach the callback on the main thread.
 */
public class ImageUtils {
    public static final String UPLOAD_URL = TalkConstants.BASE + "/upload_image";
    /**
     * Upper bound on the longer side of a decoded image, reached by doubling a power-of-two sample
     * size.
     */
    private static final int MAX_SIDE = 1280;

    public interface Callback {
        void onStart();

        void onSuccess(String response);

        void onFail(String error);
    }

    private final Context mContext;
    /**
     * Replaced on every getIntents call with a fresh camera file Uri.
     */
    private Uri mSelectedUri;

    public ImageUtils(Context context) {
        mContext = context;
    }

    /**
     * A chooser for the gallery with the camera offered beside it. The camera writes to the Uri
     * returned by getSelectedUri.
     */
    public Intent getIntents(String title) {
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        Intent chooser = Intent.createChooser(gallery, title);
        // Falls back to the internal cache when external storage gives no cache dir.
        File dir = mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir() : mContext.getCacheDir();
        // The millisecond stamp gives each call a new camera file name, so a later capture does
        // not write over an earlier one.
        mSelectedUri = Uri.fromFile(new File(dir, "pt_camera_" + System.currentTimeMillis() + ".jpg"));
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, mSelectedUri);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        return chooser;
    }

    public Uri getSelectedUri() {
        return mSelectedUri;
    }

    /**
     * Saves the bitmap as a JPEG in the pictures folder; onSuccess gets a message naming the file.
     */
    public void saveImageToDirectory(Bitmap bitmap, Callback callback) {
        // onStart fires before the null check, so a null bitmap yields onStart and then onFail.
        callback.onStart();
        if (bitmap == null) {
            callback.onFail("No image to save");
            return;
        }
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            // Without external files storage, the image goes to a Pictures folder inside internal
            // files.
            dir = new File(mContext.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            // The mkdirs result is not checked; if the folder is still missing, opening the stream
            // throws FileNotFoundException, an IOException, and the caller gets onFail.
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // Quality 90 of 100; compression runs on the calling thread, so a large bitmap holds
            // that thread until it is written.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            callback.onSuccess("Image saved to " + file.getPath());
        } catch (IOException e) {
            callback.onFail("Image could not be saved");
        }
    }

    /**
     * Reads the picked (1004) or captured (1003) image, both through the content resolver, scaled
     * down so its longer side fits MAX_SIDE. Returns null when it cannot be read.
     */
    public static Bitmap getBitmapFromCameraData(Context context, Uri uri, int requestCodeFrom) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // The first pass reads only the size into bounds and uses up the stream, which is why
            // a second stream is opened for the real decode.
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits: a 4000x3000 photo gives 4000 at
            // 1, 2000 at 2, then 1000 at 4, and decodes at about 1000x750. If the size could not
            // be read, outWidth and outHeight are -1 and the size stays 1.
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | SecurityException e) {
            Logger.E("ImageUtils", e.getMessage(), e);
            return null;
        }
    }

    /**
     * Only names a new file in the pt_images folder; the file itself does not exist until
     * something writes to it.
     */
    public static File createImageFileInternal(Context context) {
        File dir = new File(context.getFilesDir(), "pt_images");
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Uploads the JPEG to the chat server; onSuccess gets the URL the server serves it under.
     */
    public static void postImageOnServer(File file, final Callback callback) {
        callback.onStart();
        AsyncHttpPost request = new AsyncHttpPost(UPLOAD_URL);
        // Sends the raw file as an image/jpeg body.
        request.setBody(new FileBody(file, "image/jpeg"));
        AsyncHttpClient.getDefaultInstance().executeString(request, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, final String result) {
                String url = null;
                // Success needs no error, HTTP 200, a body, and a string url field in its JSON;
                // bad JSON or a missing url throws inside the try and leaves url null, which
                // becomes onFail.
                if (e == null && response != null && response.code() == 200 && result != null) {
                    try {
                        url = GsonProvider.getGson().fromJson(result, JsonObject.class).get("url").getAsString();
                    } catch (RuntimeException ignored) {
                    }
                }
                final String uploaded = url;
                // The HTTP client completes off the main thread, so the result is posted to the
                // main handler before either callback runs.
                PepperTalk.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (uploaded != null) {
                            callback.onSuccess(uploaded);
                        } else {
                            callback.onFail("Image upload failed");
                        }
                    }
                });
            }
        });
    }
}
