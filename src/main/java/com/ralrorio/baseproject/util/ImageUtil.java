package com.ralrorio.baseproject.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtil {

    /**
     * Scales the image that "what" names (a path, or a file or content URI) to width, or, when width is 0,
     * down to maxWidth when it is wider, keeping its proportions; it is written back where it was as JPEG.
     */
    public static void resize(ContentResolver contentResolver, String packageName, String localPath, String what, int width, int maxWidth, int quality) {
        try {
            final Uri uri = what.startsWith("/") ? Uri.fromFile(new File(what)) : Uri.parse(what);
            final Bitmap bitmap;
            try (InputStream in = contentResolver.openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            int newWidth = width > 0 ? width : (maxWidth > 0 && bitmap.getWidth() > maxWidth ? maxWidth : bitmap.getWidth());
            int newHeight = Math.round(bitmap.getHeight() * (float) newWidth / bitmap.getWidth());
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            try (OutputStream out = contentResolver.openOutputStream(uri, "wt")) {
                scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the view into that file.
     */
    public static void saveViewShotToFile(View view, Bitmap.CompressFormat format, int quality, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, quality, out);
        }
    }
}
