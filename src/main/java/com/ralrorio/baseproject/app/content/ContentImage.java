/*
 * Loads a bitmap into an ImageView, picking the source from a cache strategy code. It reads and
 * sets the state inherited from Content: status, view, contentObject and cachedFileName. Strategy
 * 1 decodes the cached file and strategy 2 treats the cached text as a URL for loadFromURL.
 * Strategy 4 decodes contentObject from a content Uri, a file Uri or an asset path. getFileName
 * gives the cache name only for null or image-type extensions.
 */
package com.ralrorio.baseproject.app.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import java.io.InputStream;

import com.bradera.radio.fm.am.free.stations.CustomApplication;

public class ContentImage extends Content {

    public ContentImage(String contentObject, String filename, ImageView view) {
        super (contentObject, filename, view);
    }

    @SuppressWarnings("unused")
    public ContentImage(String contentObject, String cache_filename, boolean useSSL, ImageView view) {
        super (contentObject, cache_filename, useSSL, view);
    }


    @Override
    public boolean putContentInView(int cache_strategy) {
        Bitmap bitmap;

        // Status 3 returns false and status 2 returns true before any loading, whatever the
        // strategy.
        if (status == 3) return false;

        if (status == 2) return true;

        switch (cache_strategy) {
            case 1:
                // The try-with-resources closes the cached stream; status becomes 1 only after the
                // bitmap has been set.
                try (InputStream cached = CacheManager.getStream(getFileName(null))) {
                    bitmap = BitmapFactory.decodeStream(cached);
                    ((ImageView) view).setImageBitmap(bitmap);
                    status = 1;

                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                try {
                    // The cached file holds text that is passed to loadFromURL; the case reports
                    // true once that call returns without throwing.
                    loadFromURL(CacheManager.getAsString(getFileName(null)));

                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 4:
                try {

                    if(contentObject instanceof Uri) {
                        ParcelFileDescriptor parcelFileDescriptor = CustomApplication.instance.getContentResolver().openFileDescriptor((Uri) contentObject, "r");
                        bitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
                        parcelFileDescriptor.close();
                    } else if(contentObject.toString().startsWith("content") || contentObject.toString().startsWith("file://")) {
                        ParcelFileDescriptor parcelFileDescriptor = CustomApplication.instance.getContentResolver().openFileDescriptor(Uri.parse(contentObject.toString()), "r");
                        bitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
                        parcelFileDescriptor.close();
                    } else {
                        InputStream asset = CustomApplication.instance.getAssets ().open (contentObject.toString ());
                        bitmap = BitmapFactory.decodeStream (asset);
                        asset.close();
                    }

                    // A failed decode leaves the view's current image in place, yet the case still
                    // reports true.
                    if (bitmap != null) {
                        ((ImageView) view).setImageBitmap(bitmap);
                    }

                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Any other strategy value loads nothing and reports success.
            default:
                return true;
        }

        // Reached only after one of the cases above caught an exception.
        return false;
    }

    @Override
    public String getFileName(String extension) {
        if (extension == null) {
            return cachedFileName;
        }

        if (extension.endsWith("jpeg")) {
            return cachedFileName;
        } else if (extension.endsWith("png")) {
            return cachedFileName;
        } else if (extension.endsWith("bmp")) {
            return cachedFileName;
        } else {
            return null;
        }
    }

}
