/*
 * Hosts the bookshelf screen. It shows a toolbar with a fixed title and a single
 * XBookShelfFragment in R.id.container. It creates no presenter and loads no data itself.
 */
package com.quaranix.valvivel.home.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.mvp.base.BasePresenter;
import com.quaranix.valvivel.base.BaseActivity;

public class XBookShelfActivity extends BaseActivity {

    /**
     * The intent carries no extras, because this activity reads none.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, XBookShelfActivity.class);

        context.startActivity(intent);
    }

    @Override
    protected void bindViews() {
        ButterKnife.bind(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only on first creation. After a restore, the fragment manager
        // re-attaches the existing one, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            XBookShelfFragment fragment = new XBookShelfFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        // getSupportActionBar can return null, in which case the title is simply not set.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("我的收藏");
        }
    }

    @Override
    protected boolean useToolbar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_x_bookshelf;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initData() {
    }
}
