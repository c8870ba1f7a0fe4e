package com.galvano.android.image;

import android.graphics.Bitmap;

public class ImageWorker {
    /**
     * Told once an image has been loaded and decoded.
     */
    public interface ImageLoadingListener {
        void onLoadingComplete(Bitmap bitmap);
    }
}
