/*
 * Loads a bitmap from a URL string on one shared background thread and reports the outcome on the
 * main looper through a listener. A request with an empty URL is answered without using the
 * thread; other requests queue, so downloads run one at a time in order of submission. Success and
 * failure both go through answer, so the listener is always called from a posted main-thread task.
 */
package com.brilavan.core.common.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.brilavan.core.common.utils.HandlerUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads a picture from any URL java.net.URL opens, on one background thread, and answers on the
 * main thread.
 */
public class NewPictureLoader {
    private static final NewPictureLoader INSTANCE = new NewPictureLoader();

    /**
     * Single worker: one slow download delays every later request.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface PictureBitmapListener {
        void onLoadFail(String url, String msg);

        void onLoadSuccess(String url, Bitmap bitmap);
    }

    public static NewPictureLoader getInstance() {
        return INSTANCE;
    }

    private NewPictureLoader() {
    }

    public void downPictureBitmap(Context context, final String url, final PictureBitmapListener listener) {
        // Null or empty URL fails through the same posted path, so the listener is not called
        // inline.
        if (TextUtils.isEmpty(url)) {
            answer(url, null, "url is empty", listener);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String msg;
                // try-with-resources closes the stream whether decoding succeeds or throws; a null
                // bitmap from decodeStream becomes a failure, not a success with null.
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                    msg = bitmap == null ? "decode failed" : null;
                } catch (Exception e) {
                    msg = "load failed: " + e;
                }
                answer(url, bitmap, msg, listener);
            }
        });
    }

    /**
     * Posts onLoadSuccess (bitmap set) or onLoadFail (msg) to the main thread.
     */
    private void answer(final String url, final Bitmap bitmap, final String msg, final PictureBitmapListener listener) {
        // A delay of 0 still posts, so even a call from the main thread returns before the
        // listener runs.
        HandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    listener.onLoadSuccess(url, bitmap);
                } else {
                    listener.onLoadFail(url, msg);
                }
            }
        }, 0);
    }
}
