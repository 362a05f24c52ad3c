/*
 * Hosts the settings fragment below a toolbar titled "设置", and does so without a presenter.
 */
package com.quaranix.valvivel.common.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.mvp.base.BasePresenter;
import com.quaranix.valvivel.base.BaseActivity;

public class XSettingsActivity extends BaseActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, XSettingsActivity.class));
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected boolean useToolbar() {
        return true;
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        getToolbar().setTitle("设置");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_x_settings;
    }

    @Override
    protected void initData() {
        ButterKnife.bind(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so adding one only on
        // first creation avoids stacking a duplicate.
        if (savedInstanceState == null) {
            XSettingFragment fragment = new XSettingFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }


}
