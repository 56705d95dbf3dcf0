/*
 * Configures Glide at startup: it enlarges the default memory cache and bitmap pool by a fifth,
 * and points the disk cache at a fixed directory with a size cap. It registers no extra
 * components.
 */
package com.cylatec.mv.modules.data.local.imageglide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.module.GlideModule;
import com.cylatec.mv.modules.data.local.file.FileConfig;

// 设置Glide
public class ImageGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 设置内存缓存大小
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();

        // Scaling by 1.2 truncates to an int, so a calculated 20,000,000-byte cache becomes
        // 24,000,000 bytes; the bitmap pool on the next line grows the same way.
        int customMemoryCacheSize = (int) (1.2 * defaultMemoryCacheSize);
        int customBitmapPoolSize = (int) (1.2 * defaultBitmapPoolSize);

        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize));
        // 设置磁盘缓存大小
        // 1. 设置缓存路径
        String downPath = FileConfig.GLIDEMODE_IMAGE_CACHE_LOCATION;
        // 100 * 1024 * 1024 is 104,857,600 bytes, the most the disk cache may hold before older
        // entries are evicted.
        builder.setDiskCache(new DiskLruCacheFactory(downPath,100 * 1024 * 1024));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

    }
}
