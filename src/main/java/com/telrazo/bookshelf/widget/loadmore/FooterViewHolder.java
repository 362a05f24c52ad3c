/*
 * Holds the status row shown above or below the list, tagged -404 for the top row and -403 for the
 * bottom row. setState stores the state and picks the row's text from the state and the tag. A
 * click reaches the listener only while the state is STATE_ERROR, and goes to onPrevClick for the
 * top row and to onNextClick otherwise.
 */
package com.telrazo.bookshelf.widget.loadmore;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;

public class FooterViewHolder extends RecyclerView.ViewHolder {
    /**
     * Stays null until a caller assigns it; while it is null, clicks do nothing.
     */
    public OnFooterClickListener clickListener;
    /**
     * Only setState changes this value, and the click handler reads it to decide whether to act.
     */
    public int state = LoadMoreHelper.STATE_NORMAL;
    public int type;
    public TextView statusView;

    public FooterViewHolder(View itemView, int type) {
        super(itemView);
        this.type = type;
        statusView = itemView.findViewById(R.id.txtStatus);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // Retry is offered only after a failed load, so clicks while loading, idle or
                    // at the end are ignored.
                    if (state != LoadMoreHelper.STATE_ERROR) {
                        return;
                    }

                    if (getType() == -404) {
                        clickListener.onPrevClick(view);
                    } else {
                        clickListener.onNextClick(view);
                    }
                }
            }
        });
    }

    public int getType() {
        return type;
    }

    public void setState(int state) {
        this.state = state;

        String text = null;
        // The loading and error texts depend on the state alone; the end and idle texts also
        // depend on the tag, and any other tag leaves the text null.
        switch (state) {
            case LoadMoreHelper.STATE_LOADING:
                text = "\u6b63\u5728\u62fc\u547d\u52a0\u8f7d\u4e2d...";
                break;
            case LoadMoreHelper.STATE_ERROR:
                text = "\u52a0\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u91cd\u65b0\u52a0\u8f7d";
                break;
            case LoadMoreHelper.STATE_NO_MORE:
                if (-404 == getType()) {
                    text = "\u6ca1\u6709\u4e0a\u4e00\u8bdd\u4e86";
                } else if (-403 == getType()) {
                    text = "\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u753b";
                }
                break;
            case LoadMoreHelper.STATE_NORMAL:
            default:
                if (-404 == getType()) {
                    text = "\u4e0b\u62c9\u52a0\u8f7d\u4e0a\u4e00\u753b";
                } else if (-403 == getType()) {
                    text = "\u4e0a\u62c9\u52a0\u8f7d\u4e0b\u4e00\u753b";
                }
                break;
        }
        // If the layout has no view with that id, the state is still stored but nothing is shown.
        if (statusView!=null){
            statusView.setText(text);
        }

    }
}
