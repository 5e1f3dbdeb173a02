/*
 * Lazily creates one holder, under the class lock, that owns a Volley RequestQueue and an
 * ImageLoader. Every call after the first returns that holder and ignores the context passed. The
 * queue is built on the application context, so the static field keeps no activity.
 */
package com.solvato.mobilecheckpoint.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the whole app, on the application context, and an image loader
 * that keeps the last photos in memory.
 */
public class SingltonClass {
    private static SingltonClass mInstance;
    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;

    private SingltonClass(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // LruCache counts entries here, not bytes, so it holds at most 20 bitmaps and evicts
            // the least recently used one first.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized SingltonClass getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SingltonClass(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
