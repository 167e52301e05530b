/*
 * Loads images into ImageViews through ContentImage with three cache strategies: a file URI (4), a
 * cached image file (1), and a URL held in the cache (2). A MockWebServer serves that URL once as
 * an image and once as a 404.
 */
package com.bradera.radio.fm.am.free.stations;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.ralrorio.baseproject.app.content.CacheManager;
import com.ralrorio.baseproject.app.content.ContentImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentImageTest {

    /**
     * An 8x8 PNG made at run time; the native graphics mode on the class lets compress write real
     * image bytes.
     */
    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void imageFromAFileURIAndFromTheCache() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png());
        }
        ImageView fromFile = new ImageView(RuntimeEnvironment.getApplication());
        // Strategy 4 reads contentObject itself, here a file URI; the cache name is not used for
        // this read.
        assertTrue(new ContentImage(Uri.fromFile(file).toString(), "cover.png", fromFile).putContentInView(4));
        assertNotNull(fromFile.getDrawable());

        ImageView fromCache = new ImageView(RuntimeEnvironment.getApplication());
        CacheManager.add(new ByteArrayInputStream(png()), "logo.png");
        assertTrue(new ContentImage("logo.png", "logo.png", fromCache).putContentInView(1));
        assertNotNull(fromCache.getDrawable());
    }

    @Test
    public void imageFromTheURLThatTheCacheHolds() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageView failed = new ImageView(RuntimeEnvironment.getApplication());
        ContentImage missing = new ContentImage("missing.png", "missing.png", failed);
        try (MockWebServer server = new MockWebServer()) {
            // The server answers in the order requests arrive, not by path, so the first download
            // gets the PNG and the second the 404; the first wait loop keeps those two requests
            // apart.
            server.enqueue(new MockResponse().setBody(new Buffer().write(png())));
            server.enqueue(new MockResponse().setResponseCode(404));
            server.start();
            // For strategy 2 the cached file holds the URL to fetch, not the image.
            CacheManager.add(server.url("/logo.png").toString(), "remote.png");
            CacheManager.add(server.url("/missing.png").toString(), "missing.png");

            assertTrue(new ContentImage("remote.png", "remote.png", view).putContentInView(2));
            // Polls for at most 100 x 50 ms, about 5 s. The download ends off the main thread and
            // shows the image through a post to the main looper, so the loop calls Screens.idle()
            // between sleeps.
            for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
                Thread.sleep(50);
                Screens.idle();
            }
            assertTrue(missing.putContentInView(2));
            // Waits, again for up to about 5 s, until strategy 1 reports false once the 404 has
            // failed the download.
            for (int i = 0; i < 100 && missing.putContentInView(1); i++) {
                Thread.sleep(50);
                Screens.idle();
            }
        }
        assertNotNull(view.getDrawable());
        assertFalse(missing.putContentInView(1));
        // A failed download leaves its view without a drawable.
        assertNull(failed.getDrawable());
    }
}
