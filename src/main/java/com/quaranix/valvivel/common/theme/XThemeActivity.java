/*
 * Lists the themes given by two parallel resource arrays and lets the user switch the app's theme
 * colour. initData builds a Theme for each name and colour pair and marks the one whose colour
 * equals the saved colour. initView shows the list; picking another row moves the selected flag,
 * saves the colour, posts a "recreate" event on RxBus and repaints the toolbar in place. The
 * adapter is built from themes, so initData must have filled it first.
 */
package com.quaranix.valvivel.common.theme;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.feijinetwork.xiaoshuo.R;
import com.hwangjr.rxbus.RxBus;
import com.telrazo.bookshelf.MApplication;
import com.telrazo.bookshelf.utils.ThemeUtils;
import com.telrazo.mvp.base.IPresenter;
import com.quaranix.valvivel.contract.ThemeContract;
import com.quaranix.valvivel.base.BaseActivity;
import com.quaranix.valvivel.common.theme.adapter.ThemeAdapter;
import com.quaranix.valvivel.data.bean.Theme;

import java.util.ArrayList;
import java.util.List;

public class XThemeActivity extends BaseActivity implements ThemeContract.View {
    private List<Theme> themes;
    /**
     * Stays 0 when no theme matches the saved colour.
     */
    private int selectedIndex;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;

    @Override 
    protected IPresenter createPresenter() {
        return newThemePresenter();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, XThemeActivity.class));
    }

    protected ThemeContract.Presenter newThemePresenter() {
        return new ThemePresenter();
    }

    @Override
    protected void bindViews() {
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        int themeColor = MApplication.getThemeColor(context);
        String[] themeName = getResources().getStringArray(R.array.theme_name_array);
        int[] themeColors = getResources().getIntArray(R.array.theme_color_array);
        // If the array lengths differ, the method returns before themes is created and the list
        // stays null.
        if (themeName.length != themeColors.length) return;
        themes = new ArrayList<>();
        for (int i = 0; i < themeName.length; i++) {
            // Colours are compared as exact ints, and if several match, selectedIndex ends on the
            // last one.
            boolean isSelected = themeColor == themeColors[i];
            themes.add(new Theme(themeName[i], themeColors[i], isSelected));
            if (isSelected){
                selectedIndex = i;
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("\u4e3b\u9898\u98ce\u683c");
        }

        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        ThemeAdapter adapter = new ThemeAdapter(this, themes);
        adapter.setOnItemClickListener((theme, id, view) -> {
            onThemeSelected(adapter, theme, id, view);
        });
        recyclerview.setAdapter(adapter);
    }

    private void onThemeSelected(ThemeAdapter adapter, Theme theme, long id, View view) {
        // The click id is used as the row index; for example, after clicking id 2, selectedIndex
        // is 2 and that row's flag is cleared on the next change.
        if (id != selectedIndex) {
            theme.setSelected(true);
            // The old row is cleared before selectedIndex moves, while it still points at that
            // row.
            themes.get(selectedIndex).setSelected(false);

            selectedIndex = (int)id;
            adapter.notifyDataSetChanged();
            MApplication.setThemeColor(context, theme.getColorInt());
            RxBus.get().post("recreate", false);
            refreshThemeColor();
            // This calls the base initView, not this class's override, so the list and adapter are
            // not rebuilt.
            super.initView();
        }
    }
 
    /**
     * Paints the toolbar in the newly saved colour, as BaseActivity does when the screen starts:
     * only in the day theme, with the title colour and back icon picked by how dark it is.
     */
    private void refreshThemeColor() {
        // In the night theme, or without a toolbar, the saved colour is not applied here.
        if (toolbar == null || MApplication.getInstance().isNightTheme()) {
            return;
        }
        int bgColor = MApplication.getThemeColor(context);
        boolean isDark = ThemeUtils.isColorDark(bgColor);
        toolbar.setBackgroundColor(bgColor);
        toolbar.setTitleTextColor(getResources().getColor(isDark ? R.color.title_color_dark : R.color.title_color_light));
        toolbar.setNavigationIcon(isDark ? R.drawable.ic_arrow_back : R.drawable.ic_arrow_back_white);
    }

    @Override
    protected boolean useToolbar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme;
    }
}
