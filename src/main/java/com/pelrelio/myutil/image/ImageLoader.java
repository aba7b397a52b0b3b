/*
 * Loads a bitmap from a file, a resource or a BitmapDecoder into an ImageView, through a builder
 * made by with(). into() shows a cached bitmap at once; otherwise it sets the placeholder and
 * hands decoding and the transform to a shared two-thread pool. The result is cached under a key
 * made of the source plus the transform key, then posted to the main thread. The static pending
 * map ties each view to the key it last asked for, so a result that arrives after the view was
 * given another request is dropped.
 */
package com.pelrelio.myutil.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载: ImageLoader.with(context).load(...).centerCrop().placeholder(...).into(imageView).
 * Files and decoders are read on a worker thread, the result is shown on the main thread if the
 * view has not been given another request meanwhile, and kept in a memory cache.
 */
public class ImageLoader {

    /** the largest side a file is decoded to */
    private static final int MAX_SIDE = 1024;

    /**
     * Shared by every loader, so at most two decodes run at a time.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Sized in bytes at an eighth of the heap limit. With a 256 MB limit that is 32 MB, room for
     * eight 1024x1024 ARGB_8888 bitmaps of 4 MB each.
     */
    private static final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    /** the request each view waits for; a view given a new request drops the older result */
    private static final Map<ImageView, String> pending = new WeakHashMap<>();

    private final Context context;
    /**
     * The worker reads these request fields when it runs, so changes made after into() can reach a
     * load still waiting in the pool.
     */
    private File file;
    private int resId;
    private WeakReference<BitmapDecoder> decoder;
    private String decoderKey;
    private Object[] decoderArgs;
    private boolean centerCrop;
    private Drawable placeholder;
    private CacheStrategy cacheStrategy = CacheStrategy.MEMORY;
    private BitmapTransform transform;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(File file) {
        this.file = file;
        return this;
    }

    /**
     * A drawable or colour resource.
     */
    public ImageLoader load(int resId) {
        this.resId = resId;
        return this;
    }

    /**
     * The bitmap is made by decoder.decode(args); key names it in the cache.
     */
    public ImageLoader load(WeakReference<BitmapDecoder> decoder, String key, Object... args) {
        this.decoder = decoder;
        this.decoderKey = key;
        this.decoderArgs = args;
        return this;
    }

    public ImageLoader centerCrop() {
        this.centerCrop = true;
        return this;
    }

    /**
     * Shown until the image is ready, and kept when there is none.
     */
    public ImageLoader placeholder(int resId) {
        return placeholder(context.getResources().getDrawable(resId));
    }

    public ImageLoader placeholder(Drawable drawable) {
        this.placeholder = drawable;
        return this;
    }

    public ImageLoader cache(CacheStrategy strategy) {
        this.cacheStrategy = strategy;
        return this;
    }

    public ImageLoader transform(BitmapTransform transform) {
        this.transform = transform;
        return this;
    }

    public void into(final ImageView view) {
        if (view == null) {
            return;
        }
        if (centerCrop) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // A file or decoder wins over resId. With neither, the resource (or else the placeholder)
        // is set at once, and the view's pending entry is cleared so an older load still running
        // can't overwrite it.
        if (file == null && decoder == null) {
            synchronized (pending) {
                pending.remove(view);
            }
            if (resId != 0) {
                view.setImageDrawable(context.getResources().getDrawable(resId));
            } else if (placeholder != null) {
                view.setImageDrawable(placeholder);
            }
            return;
        }
        // Example: a file /x/a.jpg shown with a transform keyed "round" gives
        // "file:/x/a.jpg#round".
        final String key = (file != null ? "file:" + file.getAbsolutePath() : "decoder:" + decoderKey)
                + (transform != null ? "#" + transform.key() : "");
        // Put before the cache check so that an older load for this view no longer matches, and is
        // dropped, even on a cache hit.
        synchronized (pending) {
            pending.put(view, key);
        }
        Bitmap cached = cacheStrategy == CacheStrategy.NO_CACHE ? null : memoryCache.get(key);
        // A recycled bitmap can't be drawn, so it is loaded again.
        if (cached != null && !cached.isRecycled()) {
            view.setImageBitmap(cached);
            return;
        }
        if (placeholder != null) {
            view.setImageDrawable(placeholder);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = decode();
                    if (bitmap != null && transform != null) {
                        bitmap = transform.transform(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bitmap == null) {
                    return;
                }
                // Cached before posting, so the next request for this key hits the cache even if
                // this view has moved on.
                if (cacheStrategy != CacheStrategy.NO_CACHE) {
                    memoryCache.put(key, bitmap);
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (pending) {
                            // Only the view's latest key may show. WeakHashMap lets views that are
                            // no longer referenced drop out of the map.
                            if (!key.equals(pending.get(view))) {
                                return;
                            }
                            pending.remove(view);
                        }
                        view.setImageBitmap(result);
                    }
                });
            }
        });
    }

    private Bitmap decode() {
        if (file != null) {
            if (!file.exists()) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size. The sample then doubles until both sides divided
            // by it are at most MAX_SIDE: 4000x3000 tries 1, 2, then 4, giving about 1000x750.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            int sample = 1;
            while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }
        // The decoder is held weakly; once it has been collected the load gives null and the
        // placeholder stays.
        BitmapDecoder d = decoder.get();
        return d == null ? null : d.decode(decoderArgs);
    }
}
