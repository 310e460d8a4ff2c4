/*
 * Sizes Glide's in-memory caches from the app's heap limit: applyOptions gives the resource cache
 * and the bitmap pool an eighth of that limit each, and registerComponents adds no components.
 */
package com.sellarel.framework.data;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;

public class CacheGlideMode implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();//获取系统分配给应用的总内存大小
        int memoryCacheSize = maxMemory / 8;//设置图片内存缓存占用八分之一
        int bitmapPoolSize = maxMemory / 8;    //设置位图池占用八分之一
        // Example: with a 256 MB heap limit each cache gets 32 MB, so together they may hold a
        // quarter of the heap.
        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(bitmapPoolSize));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
