/*
 * A horizontal search bar that inflates its own layout, shows a search hint from the app's start
 * info, and passes clicks on to a SkipToSearchListener. If the source repository's last update
 * time is still 0 when it is clicked, it shows a waiting dialog instead. While attached it listens
 * on RxBus for the sync-success event, and if that dialog is still open it closes it and goes on
 * to search. setNavigation must be called before a click or a sync event reaches the view, since
 * both paths call the listener directly.
 */
package com.quaranix.valvivel.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.feijinetwork.xiaoshuo.R;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.quaranix.valvivel.data.prefs.SourceRepository;
import com.quaranix.valvivel.utils.AppPrefs;

public class SearchPlaceholderView extends LinearLayout {

    public interface SkipToSearchListener{

        void skipToSearch();

    }

    private SkipToSearchListener navigator;

    private TextView searchTextView;
    private CardView cardView;
    private AlertDialog updateDialog;

    public SearchPlaceholderView(Context context) {
        super(context);
        init(context);
    }

    public SearchPlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchPlaceholderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SearchPlaceholderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        // Inflation is skipped when the view already has children, so the layout is added only
        // once.
        if (getChildCount() == 0) {
            LayoutInflater.from(context).inflate(R.layout.layout_search, this, true);
        }

        findViews();
        // The hint is replaced only when start info exists and its search tips are non-empty;
        // otherwise the layout's own text stays.
        if (AppPrefs.getStartInfo() != null && !TextUtils.isEmpty(AppPrefs.getStartInfo().getSearchTips())) {
            TextView textView = findViewById(R.id.tv_search_txt);
            textView.setText(AppPrefs.getStartInfo().getSearchTips());
        }

        setOnClickListener(this::onSearchClicked);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration happens on each attach and is undone in onDetachedFromWindow.
        RxBus.get().register(this);
    }

    private void onSearchClicked(View v) {
        // With a last update time of 0, search waits until the sync event arrives (see
        // refreshBookSourceToTop).
        if (SourceRepository.getInstance().getLastUpdateTime() == 0) {
            showUpdatingDialog();
            return;
        }

        navigator.skipToSearch();
    }

    private void findViews() {
        searchTextView = findViewById(R.id.tv_search_txt);
        cardView = findViewById(R.id.cardView);
    }

    public void setTheme(boolean isNightTheme) {
        Resources res = getResources();
        if (isNightTheme) {
            cardView.setCardBackgroundColor(res.getColor(R.color.cardview_dark));
            searchTextView.setTextColor(res.getColor(R.color.cardview_text_dark));
        } else {
            cardView.setCardBackgroundColor(res.getColor(R.color.cardview_light));
            searchTextView.setTextColor(res.getColor(R.color.cardview_text_light));
        }
    }

    private void showUpdatingDialog() {
        updateDialog = new AlertDialog.Builder(getContext()).setTitle("提示").setMessage("正在更新资源...请稍等片刻～").setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Clearing the field on confirm means a later sync event no longer navigates.
                updateDialog = null;
            }
        }).create();

        updateDialog.show();
    }

    @Subscribe(tags = @Tag("source_sync_success"), thread = EventThread.MAIN_THREAD)
    public void refreshBookSourceToTop(Integer bookCount) {
        // A sync that reports zero books leaves the dialog open; navigation happens only when a
        // click is waiting, that is, when the dialog is still showing.
        if (bookCount == 0) {
            return;
        }
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
            navigator.skipToSearch();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RxBus.get().unregister(this);
    }

    public TextView getTextView() {
        // The view with id right_icon is returned as a TextView; setRightAction places its icon as
        // a compound drawable.
        return (TextView) this.findViewById(R.id.right_icon);
    }

    public LinearLayout getRightLayout() {
        return (LinearLayout) this.findViewById(R.id.layout_right_contain);
    }

    /**
     * Makes the right-hand container visible, then gives the right TextView its text, a top
     * drawable from resource id res and the click handler; if that TextView is null, only the
     * container is shown.
     */
    public void setRightAction(String text, int res, View.OnClickListener clickListener) {
        this.getRightLayout().setVisibility(View.VISIBLE);
        TextView rightView = this.getTextView();
        if (null != rightView) {
            rightView.setText(text);
            rightView.setCompoundDrawablesWithIntrinsicBounds(0, res, 0, 0);
            rightView.setOnClickListener(clickListener);
        }
    }

    public void setNavigation(SkipToSearchListener listener) {
        this.navigator = listener;
    }
}
