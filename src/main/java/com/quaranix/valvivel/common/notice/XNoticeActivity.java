/*
 * Screen that shows a WorkLogFragment under a toolbar with a fixed title. It has no presenter, and
 * all of its content comes from the fragment placed into the layout's container.
 */
package com.quaranix.valvivel.common.notice;

import android.content.Context;
import android.content.Intent;

import butterknife.ButterKnife;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.mvp.base.IPresenter;
import com.quaranix.valvivel.base.BaseActivity;
import com.quaranix.valvivel.home.bookshelf.worklog.WorkLogFragment;

public class XNoticeActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, XNoticeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void bindViews() {
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        super.initData();
        getSupportActionBar().setTitle("公告");

        // Using replace rather than add keeps a single fragment in the container, even though
        // initData creates a new one each time it runs.
        WorkLogFragment fragment = new WorkLogFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    @Override
    protected boolean useToolbar() {
        return true;
    }

    @Override
    protected void onDestroyView() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_x_notice;
    }

    @Override
    protected IPresenter createPresenter() {
        // With no presenter, all of the screen's logic lives in the fragment.
        return null;
    }
}
