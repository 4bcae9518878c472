/*
 * Runs the share as an AsyncTask. doInBackground streams the message's image URL into a file in
 * the external cache named after the post id. onPostExecute then runs on the main thread. It
 * either shows an error toast or opens a chooser for an ACTION_SEND intent carrying the post text
 * and a file Uri of the picture. The activity and message are captured by the task and used after
 * the download.
 */
package com.galrabex.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.galrabex.bean.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Shares a post's picture: fetches it into a file and offers it to other apps with the post text.
 */
public class ImageUtils {

    public static void share(final Activity activity, final Message message) {
        new AsyncTask<String, Void, File>() {
            @Override
            protected File doInBackground(String... urls) {
                // There is one file name per post id, so sharing the same post again overwrites
                // the earlier copy.
                File file = new File(activity.getExternalCacheDir(), "bakar_" + message.getBakar_id() + ".jpg");
                try {
                    InputStream in = new URL(urls[0]).openStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        // Both streams are closed in the finally block, whether the copy finishes
                        // or a read or write throws.
                        in.close();
                        out.close();
                    }
                    return file;
                } catch (IOException e) {
                    // Any I/O failure while opening or copying becomes null, and onPostExecute
                    // reports it as a toast.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File file) {
                if (file == null) {
                    ViewUtils.showErrorInToast("Unable to load the picture, Please Retry", activity);
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_TEXT, message.getBakar());
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                activity.startActivity(Intent.createChooser(intent, "Share with Friends via"));
            }
        }.execute(message.getImage_url());
    }
}
