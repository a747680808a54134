/*
 * Lazily builds one shared wrapper around Universal Image Loader. The wrapper initializes the
 * loader once and displays images with memory caching.
 */
package com.lk.kbl.pay.wedget.flashview;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片加载(Universal Image Loader)
 */
public class ImageLoaderTools {
    private static ImageLoaderTools instance;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;

    private ImageLoaderTools(Context context) {
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton that may already have been set up, and it must
        // be initialized only once.
        if (!imageLoader.isInited()) {
            // Uses the application context, so the loader configuration does not keep the caller's
            // activity.
            imageLoader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext()).build());
        }
        options = new DisplayImageOptions.Builder().cacheInMemory(true).build();
    }

    /**
     * synchronized so two threads cannot both create an instance. The context from the first call
     * is the one that is used.
     */
    public static synchronized ImageLoaderTools getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderTools(context);
        }
        return instance;
    }

    public void displayImage(String uri, ImageView imageView) {
        imageLoader.displayImage(uri, imageView, options);
    }
}
