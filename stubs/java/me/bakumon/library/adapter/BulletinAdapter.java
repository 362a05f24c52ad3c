/*
 * Stand-in for the BulletinView library (me.bakumon.library), not the library. No registry
 * serves it; only the members AdView uses are here.
 */
package me.bakumon.library.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Makes one view per item of a list for a BulletinView.
 */
public abstract class BulletinAdapter<T> {
    protected Context mContext;
    protected List<T> mData;

    public BulletinAdapter(Context context, List<T> data) {
        this.mContext = context;
        this.mData = data;
    }

    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    public abstract View getView(int position);
}
