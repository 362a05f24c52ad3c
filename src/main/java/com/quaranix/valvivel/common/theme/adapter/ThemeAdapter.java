/*
 * Shows a list of Theme items in a RecyclerView, each row painted with the theme's color and name,
 * plus a check mark when the theme is selected. onCreateViewHolder inflates item_theme into a
 * ThemeViewHolder. onBindViewHolder hands that holder the theme at the position and the shared
 * click listener. bind colors the views and routes row clicks back to that listener. Text and
 * check-mark colors depend on the app-wide night flag, which is read again on every bind.
 */
package com.quaranix.valvivel.common.theme.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.bookshelf.MApplication;
import com.quaranix.valvivel.data.bean.Theme;
import com.quaranix.valvivel.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter {

    private ItemClickListener<Theme> itemClickListener;

    private List<Theme> themes = new ArrayList<>();

    private Activity activity;

    /**
     * Colors are ARGB ints; -0x1 has all 32 bits set, the same as 0xFFFFFFFF. A theme whose color
     * equals the default for the current mode is drawn with accentColor instead of its own color.
     */
    private int accentColor = 0xff50BBA7, nightDefaultColor = 0xff3B3B3B, dayDefaultColor = -0x1;

    /**
     * Keeps the caller's list reference in place of the initial empty list, so getItemCount and
     * binding read the caller's list directly.
     */
    public ThemeAdapter(Activity activity, List<Theme> themes) {
        this.activity = activity;
        this.themes = themes;
    }

    /**
     * Rows already bound keep the listener they captured until they are bound again.
     */
    public void setOnItemClickListener(ItemClickListener<Theme> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeViewHolder(activity.getLayoutInflater()
                .inflate(R.layout.item_theme, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ThemeViewHolder) holder).bind(themes.get(position), position, itemClickListener);
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    final class ThemeViewHolder extends RecyclerView.ViewHolder {

        private ImageView colorView;
        private TextView nameView;
        private ImageView selectView;

        public ThemeViewHolder(View itemView) {
            super(itemView);

            colorView = itemView.findViewById(R.id.iv_color);
            nameView = itemView.findViewById(R.id.tv_name);
            selectView = itemView.findViewById(R.id.iv_select);
        }

        /**
         * Example: in night mode a theme with color 0xff3B3B3B gets name text and check filter
         * 0xff50BBA7, while a theme with 0xff112233 uses its own color; in day mode the swap
         * happens only for -0x1.
         */
        private void bind(final Theme model, final int position, final ItemClickListener listener) {
            colorView.setBackgroundColor(model.getColorInt());
            nameView.setText(model.getName());
            int color =model.getColorInt();
            if(MApplication.getInstance().isNightTheme()){
                nameView.setTextColor(color == nightDefaultColor ? accentColor: color);
                if(model.isSelected()){
                    selectView.setVisibility(View.VISIBLE);
                    selectView.setColorFilter(color == nightDefaultColor ? accentColor: model.getColorInt());
                } else {
                    selectView.setVisibility(View.GONE);
                }
            }else {
                nameView.setTextColor(color == dayDefaultColor ? accentColor : color);
                if(model.isSelected()){
                    selectView.setVisibility(View.VISIBLE);
                    selectView.setColorFilter(color == dayDefaultColor ? accentColor: model.getColorInt());
                } else {
                    selectView.setVisibility(View.GONE);
                }
            }
            // The click carries the position captured at this bind, not a freshly queried adapter
            // position.
            itemView.setOnClickListener(view -> dispatchClick(listener, model, position, view));
        }

        private void dispatchClick(ItemClickListener itemClickListener, Theme item,
                                   int position, View view) {
            // With a null listener, clicks on the row do nothing.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(item, position, view);
            }
        }
    }
}
