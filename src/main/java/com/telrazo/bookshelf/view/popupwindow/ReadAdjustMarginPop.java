/*
 * Builds a panel of seek bars, one per spacing or margin setting, and wires each one through bind
 * to a start value and a setter for changes. bind sets the range and the start value before it
 * attaches the listener, so only the user's drags write settings and trigger a relayout.
 */
package com.telrazo.bookshelf.view.popupwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.bookshelf.help.ReadBookControl;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * The text reader's spacing panel: line spacing (rm), paragraph spacing (dm), letter spacing (f),
 * the margins of the text (z: top, left, right, bottom) and of the title and page number lines
 * (t: top, left, right, bottom). Each change is stored in {@link ReadBookControl} and reported to
 * the callback, which lays the page out again.
 */
public class ReadAdjustMarginPop extends PopupWindow {

    public interface Callback {
        void upMargin();
    }

    @BindView(R.id.vw_bg)
    View vwBg;
    @BindView(R.id.hpb_mr_rm)
    SeekBar hpb_mr_rm;
    @BindView(R.id.tv_hpb_mr_rm)
    TextView tv_hpb_mr_rm;
    @BindView(R.id.hpb_mr_dm)
    SeekBar hpb_mr_dm;
    @BindView(R.id.tv_hpb_mr_dm)
    TextView tv_hpb_mr_dm;
    @BindView(R.id.hpb_mr_f)
    SeekBar hpb_mr_f;
    @BindView(R.id.tv_hpb_mr_f)
    TextView tv_hpb_mr_f;
    @BindView(R.id.hpb_mr_z_t)
    SeekBar hpb_mr_z_t;
    @BindView(R.id.tv_hpb_mr_z_t)
    TextView tv_hpb_mr_z_t;
    @BindView(R.id.hpb_mr_z_l)
    SeekBar hpb_mr_z_l;
    @BindView(R.id.tv_hpb_mr_z_l)
    TextView tv_hpb_mr_z_l;
    @BindView(R.id.hpb_mr_z_r)
    SeekBar hpb_mr_z_r;
    @BindView(R.id.tv_hpb_mr_z_r)
    TextView tv_hpb_mr_z_r;
    @BindView(R.id.hpb_mr_z_b)
    SeekBar hpb_mr_z_b;
    @BindView(R.id.tv_hpb_mr_z_b)
    TextView tv_hpb_mr_z_b;
    @BindView(R.id.hpb_mr_t_t)
    SeekBar hpb_mr_t_t;
    @BindView(R.id.tv_hpb_mr_t_t)
    TextView tv_hpb_mr_t_t;
    @BindView(R.id.hpb_mr_t_l)
    SeekBar hpb_mr_t_l;
    @BindView(R.id.tv_hpb_mr_t_l)
    TextView tv_hpb_mr_t_l;
    @BindView(R.id.hpb_mr_t_r)
    SeekBar hpb_mr_t_r;
    @BindView(R.id.tv_hpb_mr_t_r)
    TextView tv_hpb_mr_t_r;
    @BindView(R.id.hpb_mr_t_b)
    SeekBar hpb_mr_t_b;
    @BindView(R.id.tv_hpb_mr_t_b)
    TextView tv_hpb_mr_t_b;

    private final ReadBookControl control = ReadBookControl.getInstance();
    private final Callback callback;

    /**
     * Stores one setting.
     */
    private interface Setter {
        /**
         * Receives the seek bar's progress unchanged, from 0 up to that bar's max.
         */
        void set(int value);
    }

    public ReadAdjustMarginPop(Activity activity, Callback callback) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.callback = callback;
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_read_adjust_margin, null);
        setContentView(view);
        // ButterKnife fills the @BindView fields from the inflated view, so every use of those
        // fields below must come after this call.
        ButterKnife.bind(this, view);
        setFocusable(true);
        setTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // View.setOnClickListener makes the view clickable even with a null listener, so the
        // background consumes its own taps.
        vwBg.setOnClickListener(null);

        // Ranges are 0 to 30 for line and paragraph spacing, 0 to 50 for letter spacing and 0 to
        // 60 for every margin; stored values are passed straight in as progress.
        bind(hpb_mr_rm, tv_hpb_mr_rm, 30, control.getLineMultiplier(), control::setLineMultiplier);
        bind(hpb_mr_dm, tv_hpb_mr_dm, 30, control.getParagraphSize(), control::setParagraphSize);
        bind(hpb_mr_f, tv_hpb_mr_f, 50, control.getTextLetterSpacing(), control::setTextLetterSpacing);
        SeekBar[] text = {hpb_mr_z_t, hpb_mr_z_l, hpb_mr_z_r, hpb_mr_z_b};
        TextView[] textLabels = {tv_hpb_mr_z_t, tv_hpb_mr_z_l, tv_hpb_mr_z_r, tv_hpb_mr_z_b};
        SeekBar[] tip = {hpb_mr_t_t, hpb_mr_t_l, hpb_mr_t_r, hpb_mr_t_b};
        TextView[] tipLabels = {tv_hpb_mr_t_t, tv_hpb_mr_t_l, tv_hpb_mr_t_r, tv_hpb_mr_t_b};
        // The index order top, left, right, bottom must match both arrays and the side argument of
        // getMargin and setMargin; false goes with the text bars and true with the title and page
        // number bars.
        for (int side = 0; side < 4; side++) {
            // The lambdas need an effectively final copy, because side changes on each pass.
            final int s = side;
            bind(text[side], textLabels[side], 60, control.getMargin(false, side), v -> control.setMargin(false, s, v));
            bind(tip[side], tipLabels[side], 60, control.getMargin(true, side), v -> control.setMargin(true, s, v));
        }
    }

    private void bind(SeekBar seekBar, TextView label, int max, int value, Setter setter) {
        // The max is set before the progress because setProgress clamps to the current max.
        seekBar.setMax(max);
        // Called before the listener exists, so the start value neither writes the setting nor
        // calls the callback.
        seekBar.setProgress(value);
        label.setText(String.valueOf(value));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                label.setText(String.valueOf(progress));
                // Only user drags store the value and request a relayout; a programmatic
                // setProgress only updates the label.
                if (fromUser) {
                    // Stored before upMargin, so the setting already holds the new value when the
                    // callback runs.
                    setter.set(progress);
                    if (callback != null) {
                        callback.upMargin();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }
}
