package com.quaranix.valvivel.common.aboutUs;

import android.widget.TextView;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.bookshelf.MApplication;
import com.telrazo.mvp.base.IPresenter;
import com.quaranix.valvivel.base.BaseActivity;

/**
 * "关于我们": the app's name and the installed version, under a toolbar. The settings screen opens
 * it by class name.
 */
public class XAboutUsActivity extends BaseActivity {

    @Override
    protected IPresenter createPresenter() {
        // This screen has no presenter of its own.
        return null;
    }

    @Override
    protected void initData() {
        super.initData();
        getSupportActionBar().setTitle(R.string.about_us_title);
        TextView versionView = findViewById(R.id.tv_version);
        versionView.setText(getString(R.string.about_us_version, MApplication.getVersionName()));
    }

    @Override
    protected boolean useToolbar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_x_about_us;
    }
}
