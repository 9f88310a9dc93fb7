// Stand-in for android-gif-drawable's native GIF decoder (libpl_droidsonroids_gif.so), which is built for Android
// and does not load in the JVM that Robolectric runs: a Robolectric shadow of GifInfoHandle for the tests and the
// example host, registered in src/test/resources/robolectric.properties.
package pl.droidsonroids.gif;

import android.content.res.AssetFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A GifImageView given an image resource by id (setBackgroundResource) first opens it as a GIF; when that fails
 * with an IOException it shows the resource through Android's own drawable. The native decoder fails so for data
 * that is no GIF, and here, with no decoder, for a GIF too.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {
    /** The real static initializer loads the native library. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void __constructor__(AssetFileDescriptor descriptor) throws IOException {
        byte[] signature = new byte[3];
        try (InputStream in = descriptor.createInputStream()) {
            in.read(signature);
        }
        boolean gif = "GIF".equals(new String(signature, StandardCharsets.US_ASCII));
        // Always throws, unlike the native decoder, which opens a valid GIF.
        throw new GifIOException((gif ? GifError.OPEN_FAILED : GifError.NOT_GIF_FILE).errorCode, null);
    }
}
