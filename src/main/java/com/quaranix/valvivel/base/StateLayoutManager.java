/*
 * Swaps a single overlay view in and out of a FrameLayout to show loading (1), error (2) or empty
 * (3), with 4 meaning content only. Overlay layouts come from the static layoutIds map, are
 * inflated once per state and cached per instance. Each carries the id R.id.states_content so the
 * next change can find and remove it. An overlay's R.id.bt_submit button reports to a
 * StateClickListener, and its R.id.tv_status takes the text passed in.
 */
package com.quaranix.valvivel.base;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;

import com.feijinetwork.xiaoshuo.R;

import timber.log.Timber;

public class StateLayoutManager {

  public static SparseArrayCompat<Integer> layoutIds = new SparseArrayCompat<>();

  static {
    // Callers show the empty result with showLoading() and a wait with showEmpty(text), so the
    // loading state gets the empty layout and the empty state the progress layout.
    setLayoutIds(R.layout.layout_state_empty, R.layout.layout_state_error, R.layout.layout_state_loading);
  }

  public SparseArrayCompat<View> viewCache = new SparseArrayCompat<>();

  public interface StateView {

    void showLoading();

    void showContent();

    void showEmpty(String emptyText);

    void showError(String message);

  }

  public interface StateClickListener {
    void onPrimaryClick(View v);
    void onSecondaryClick(View v);
  }

  public FrameLayout rootLayout;
  /**
   * Starts at 4, so the first non-content state always inflates and adds a view.
   */
  private int currentState = 4;
  private StateClickListener listener;
  private boolean emptyWhiteBackground;
  private final int backgroundColor;

  public StateLayoutManager(StateLayoutBuilder builder) {
    this.rootLayout = builder.root;
    this.listener = builder.listener;
    this.emptyWhiteBackground = builder.emptyWhiteBackground;
    this.backgroundColor = builder.backgroundColor;
  }

  /**
   * Argument order maps to keys 1, 2 and 3. The map is static, so a change affects every manager's
   * later inflations but not views already cached.
   */
  public static void setLayoutIds(int loadingId, int errorId, int emptyId) {
    layoutIds.put(1, loadingId);
    layoutIds.put(2, errorId);
    layoutIds.put(3, emptyId);
  }

  public static final class StateLayoutBuilder {

    FrameLayout root;
    StateClickListener listener;
    boolean emptyWhiteBackground;
    /**
     * 0 leaves the error overlay's own background.
     */
    int backgroundColor;

    public StateLayoutBuilder(FrameLayout root) {
      this.root = root;
    }

    StateLayoutBuilder setListener(StateClickListener listener) {
      this.listener = listener;
      return this;
    }

    StateLayoutBuilder setEmptyWhiteBackground(boolean enable) {
      this.emptyWhiteBackground = enable;
      return this;
    }

    public StateLayoutBuilder setBackgroundColor(int backgroundColor) {
      this.backgroundColor = backgroundColor;
      return this;
    }

    public StateLayoutManager build() {
      return new StateLayoutManager(this);
    }
  }

  public View setState(final int state, String text) {
    Timber.d("setStates: %s", Integer.valueOf(state));
    if (rootLayout == null) {
      Timber.d("mRoot is null ", new Object[0]);
      return null;
    }
    try {
      if (state == 4) { //STATUS_CONTENT
        currentState = 4;
        // Removes the current overlay if there is one, leaving the views beneath it visible.
        rootLayout.removeView(rootLayout.findViewById(R.id.states_content));
        return null;
      }
      // A new state replaces the overlay and returns it; repeating the current state only updates
      // the text and returns null.
      if (currentState != state) {
        rootLayout.removeView(rootLayout.findViewById(R.id.states_content));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        View view = getStateView(state);
        // Null or empty text keeps what the view already shows, cached text included:
        // showEmpty("None"), then showError, then showEmpty(null) still shows None.
        if (!TextUtils.isEmpty(text)) {
          ((TextView) view.findViewById(R.id.tv_status)).setText(text);
        }
        View button = view.findViewById(R.id.bt_submit);
        if (button != null) {
          button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              // The error overlay's button calls onPrimaryClick, the loading overlay's calls
              // onSecondaryClick, and the empty overlay's does nothing. The listener is called
              // with no null check, so layouts with bt_submit need setListener.
              if (state == 2) {
                StateLayoutManager.this.listener.onPrimaryClick(v);
              } else if (state == 1) {
                StateLayoutManager.this.listener.onSecondaryClick(v);
              }

            }
          });
        }
        rootLayout.addView(view, params);
        currentState = state;
        return view;
      }
      if (!TextUtils.isEmpty(text)) {
        ((TextView) rootLayout.findViewById(R.id.tv_status)).setText(text);
      }
    } catch (Exception e) {
      // A layout without tv_status, or whose tv_status is not a TextView, lands here and is only
      // logged.
      e.printStackTrace();
      Timber.d("切换states出错", new Object[0]);
    }
    return null;
  }

  private View getStateView(int state) {
    View error = viewCache.get(state);
    if (error == null) {

      // Inflated against the root to get its layout params but not attached; setState adds it.
      error = LayoutInflater.from(this.rootLayout.getContext())
              .inflate(layoutIds.get(state), this.rootLayout, false);
      error.setId(R.id.states_content);
      viewCache.put(state, error);
    }
    if (state == 3 && this.emptyWhiteBackground) {
      // -1 is opaque white as an ARGB int. The color is set again on each call because the view is
      // cached.
      error.setBackgroundColor(-1);
    } else if (state == 2 && backgroundColor != 0) {
      error.setBackgroundColor(backgroundColor);
    }
    return error;
  }

  public void showLoading() {
    setState(1, null);
  }

  public void showEmpty(String emptyText) {
    setState(3, emptyText);
  }

  public void showError(String message) {
    setState(2, message);
  }

  public void showContent() {
    setState(4, null);
  }

}
