/*
 * Stand-in for com.github.piasy:BigImageViewer's BigImageView (not served by the registries), not
 * the library. Only the scale type lookup that the app's image view factory uses.
 */
package com.github.piasy.biv.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class BigImageView extends FrameLayout {

    public BigImageView(Context context) {
        super(context);
    }

    /**
     * The scale type of the view's initScaleType attribute value.
     */
    public static ImageView.ScaleType scaleType(int value) {
        switch (value) {
            case 0:
                return ImageView.ScaleType.CENTER;
            case 1:
                return ImageView.ScaleType.CENTER_CROP;
            case 2:
                return ImageView.ScaleType.CENTER_INSIDE;
            case 4:
                return ImageView.ScaleType.FIT_END;
            case 5:
                return ImageView.ScaleType.FIT_START;
            case 6:
                return ImageView.ScaleType.FIT_XY;
            case 3:
            default:
                return ImageView.ScaleType.FIT_CENTER;
        }
    }
}
