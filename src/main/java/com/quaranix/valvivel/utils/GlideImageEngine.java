package com.quaranix.valvivel.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * Glide-backed ImageEngine. The two overrides taking one resize have identical bodies. The two
 * taking resizeX and resizeY differ only in the call right after Glide.b(context), and only they
 * pass Priority.HIGH.
 */
public class GlideImageEngine implements ImageEngine {

    @Override
    public void a(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // resize is passed as both dimensions.
        Glide.b(context)
                .f()
                .a(uri)
                .a(new RequestOptions()
                        .c(resize, resize)
                        .b(placeholder)
                        .g())
                .a(imageView);
    }

    @Override
    public void b(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {

        Glide.b(context)
                .f()
                .a(uri)
                .a(new RequestOptions()
                        .c(resize, resize)
                        .b(placeholder)
                        .g())
                .a(imageView);

    }

    @Override
    public void a(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {

        Glide.b(context)
                .a(uri)
                .a(new RequestOptions()
                        .c(resizeX, resizeY)
                        .a(Priority.HIGH)
                        .i())
                .a(imageView);
    }

    @Override
    public void b(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        Glide.b(context)
                .g()
                .a(uri)
                .a(new RequestOptions()
                        .c(resizeX, resizeY)
                        .a(Priority.HIGH)
                        .i())
                .a(imageView);
    }

}
