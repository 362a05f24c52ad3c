/*
 * Overrides the base image-view factory from the BigImageView library to supply its views: a
 * still-image view that ignores touch, a GIF view or a Glide-loaded ImageView for animated files,
 * and a Glide-loaded thumbnail. Each method builds a new view on every call and keeps no state.
 */
package com.telrazo.bookshelf.widget;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.piasy.biv.view.BigImageView;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class ImageViewFactory extends com.github.piasy.biv.view.ImageViewFactory {
    @Override
    protected SubsamplingScaleImageView createStillImageView(Context context) {
        // Returning the touch-ignoring subclass means the still image does not pan or zoom.
        return new NonTouchImageView(context);
    }


    @Override
    protected View createAnimatedImageView(Context context, int type, File file, int scaleType) {
        // type 1 is shown with the GIF view
        if (type == 1) {
            GifImageView vew = new GifImageView(context);
            vew.setImageURI(Uri.parse("file://" + file.getAbsolutePath()));
            vew.setScaleType(BigImageView.scaleType(scaleType));
            return vew;
        }
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(BigImageView.scaleType(scaleType));

        Glide.with(context)
                .load(file)
                .into(imageView);
        return imageView;
    }

    @Override
    public View createThumbnailView(Context context, Uri uri, ImageView.ScaleType initScaleType) {
        ImageView imageView = new ImageView(context);
        // A null scale type leaves the ImageView's default in place.
        if (initScaleType != null) {
            imageView.setScaleType(initScaleType);
        }
        Glide.with(context)
                .load(uri)
                .into(imageView);
        return imageView;
    }
}
