package com.bradera.radio.fm.am.free.stations;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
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

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentImageTest {

    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void imageFromTheCache() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        CacheManager.add(new ByteArrayInputStream(png()), "logo.png");

        assertTrue(new ContentImage("logo.png", "logo.png", view).putContentInView(1));
        assertNotNull(view.getDrawable());
    }

    @Test
    public void imageFromTheURLThatTheCacheHolds() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(new Buffer().write(png())));
            server.start();
            CacheManager.add(server.url("/logo.png").toString(), "remote.png");

            assertTrue(new ContentImage("remote.png", "remote.png", view).putContentInView(2));
            for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
                Thread.sleep(50);
                Screens.idle();
            }
        }
        assertNotNull(view.getDrawable());
    }
}
