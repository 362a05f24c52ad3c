package com.telrazo.mvp.base;

import android.content.Context;

/**
 * A screen a presenter can be attached to.
 */
public interface BaseView {

    Context getContext();

}
