/*
 * Hands each loadBitmap call to JoypleThreadManager.execute, where the URL is opened and decoded
 * with BitmapFactory. The bitmap then goes to the listener through the manager's main-thread
 * executor. One shared loader is created by its holder class on first use.
 */
package com.galvano.platform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.galvano.android.image.ImageWorker;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads images from the network off the main thread and hands each decoded bitmap to its
 * listener on the main thread. An image that cannot be loaded or decoded is only logged.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";

    /**
     * The context is ignored; every caller gets the same instance.
     */
    public static ImageLoader getInstance(Context context) {
        return ImageLoaderHolder.instance;
    }

    public void loadBitmap(final String url, final ImageWorker.ImageLoadingListener listener) {
        JoypleThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try {
                    InputStream in = new URL(url).openStream();
                    try {
                        // decodeStream returns null rather than throwing when the bytes are no
                        // image, hence the check below.
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        // Closes the stream even when decoding throws.
                        in.close();
                    }
                } catch (Exception e) {
                    Log.w(TAG, "[loadBitmap] " + url, e);
                    return;
                }
                if (bitmap == null) {
                    Log.w(TAG, "[loadBitmap] not an image: " + url);
                    return;
                }
                JoypleThreadManager.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoadingComplete(bitmap);
                    }
                });
            }
        });
    }

    /**
     * Created when getInstance first runs; class initialization makes that thread-safe.
     */
    private static final class ImageLoaderHolder {
        public static final ImageLoader instance = new ImageLoader();
    }
}
