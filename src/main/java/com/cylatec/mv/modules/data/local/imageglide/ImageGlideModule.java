package com.cylatec.mv.modules.data.local.imageglide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.b.c;
import com.bumptech.glide.b_2;
import com.bumptech.glide.load.engine.a.d;
import com.bumptech.glide.load.engine.a.g;
import com.bumptech.glide.load.engine.a.i;
import com.bumptech.glide.load.engine.bitmap_recycle.k;
import com.cylatec.mv.modules.data.local.file.FileConfig;

// 设置Glide
public class ImageGlideModule implements c {

    @Override
    public void applyOptions(Context context, b_2 builder) {
        // 设置内存缓存大小
        i calculator = new i.a(context).lH();
        int defaultMemoryCacheSize = calculator.lE();
        int defaultBitmapPoolSize = calculator.lF();

        int customMemoryCacheSize = (int) (1.2 * defaultMemoryCacheSize);
        int customBitmapPoolSize = (int) (1.2 * defaultBitmapPoolSize);

        builder.a(new g(customMemoryCacheSize));
        builder.a(new k(customBitmapPoolSize));
        // 设置磁盘缓存大小
        // 1. 设置缓存路径
        String downPath = FileConfig.GLIDEMODE_IMAGE_CACHE_LOCATION;
        builder.a(new d(downPath,100 * 1024 * 1024));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

    }
}
