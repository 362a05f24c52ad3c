/*
 * Stand-in for com.github.piasy:BigImageViewer's ImageViewFactory (not served by the registries),
 * not the library. Only the members that the app's factory overrides, with the library's plain
 * defaults.
 */
package com.github.piasy.biv.view;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;

public class ImageViewFactory {

    /**
     * The view that shows a still image.
     */
    protected SubsamplingScaleImageView createStillImageView(Context context) {
        return new SubsamplingScaleImageView(context);
    }

    /**
     * The view that shows an animated image of the given type from its file; none by default.
     */
    protected View createAnimatedImageView(Context context, int imageType, File imageFile, int initScaleType) {
        return null;
    }

    /**
     * The view that shows the thumbnail while the image loads; none by default.
     */
    public View createThumbnailView(Context context, Uri thumbnail, ImageView.ScaleType scaleType) {
        return null;
    }
}
