// Stand-in for the guide-overlay library's component interface (com.reader.guideview), written
// from this app's calls, not the library. No registry serves it.
package com.reader.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * One part of a guide overlay: the view drawn over the highlighted target and its padding.
 */
public interface GuideComponent {

    View getView(LayoutInflater inflater);

    int getPaddingLeft();

    int getPaddingTop();

    int getPaddingRight();

    int getPaddingBottom();
}
