/*
 * Renders the given text in white onto a 720-pixel square filled with the app's primary colour,
 * off the main thread. It saves the result as a PNG under one fixed file name, so each run
 * replaces the previous share picture.
 */
package com.galrabex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws a post's text as a square picture for sharing; the result is the picture's file path
 * (null when it cannot be written).
 */
public class ShareBakar extends AsyncTask<String, Void, String> {

    private static final int SIZE = 720;
    private static final int MARGIN = 60;
    private final Context context;

    public ShareBakar(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... texts) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(context.getResources().getColor(R.color.app_primary_color));
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(40);
        // Wraps the text to the space inside the side margins, 720 - 2 * 60 = 600 pixels wide,
        // with each line centred in that width.
        StaticLayout layout = new StaticLayout(texts[0], paint, SIZE - 2 * MARGIN,
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        // Centres the text block vertically but never starts it above the top margin. A 200-pixel
        // block starts at (720 - 200) / 2 = 260; a 700-pixel block gives 10, so it starts at 60
        // and runs past the bottom.
        canvas.translate(MARGIN, Math.max(MARGIN, (SIZE - layout.getHeight()) / 2));
        layout.draw(canvas);
        // getExternalCacheDir returns null when shared storage is not available, so the app's
        // internal cache is used instead.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File file = new File(dir, "bakar_share.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            // Runs after the write succeeds and after it fails, so the bitmap's pixel memory is
            // freed on both paths.
            bitmap.recycle();
        }
    }
}
