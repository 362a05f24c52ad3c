/*
 * Shows the user's invite code and link, copies them to the clipboard, sends a friend's code, and
 * lists the sign-ups made with the user's code. loadData asks the presenter for the code and the
 * list, and the presenter answers through showInviteCode and showInviteResults. The Qrcode from
 * showInviteCode is kept in a field, and copyInvitation refuses to copy until it holds a non-empty
 * code. A submitted code is trimmed before it goes to the presenter, and onInviteCodeSubmitted
 * empties the field.
 */
package com.quaranix.valvivel.common.invite;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.base.BaseActivity;
import com.quaranix.valvivel.common.invite.adapter.InvitationAdapter;
import com.quaranix.valvivel.contract.InviteContract;
import com.quaranix.valvivel.data.bean.InvitationResult;
import com.quaranix.valvivel.data.bean.Qrcode;
import com.telrazo.bookshelf.utils.KeyboardUtils;

import java.util.List;

/**
 * 邀请好友: the user's invite code and link (copied with one tap), a field for a friend's code,
 * and the list of users who signed up with the user's code.
 */
public class XInviteActivity extends BaseActivity implements InviteContract.View {

    private TextView tvInviteCode;
    private TextView tvInviteUrl;
    private EditText etInviteCode;
    private InvitationAdapter adapter;
    /**
     * Null until showInviteCode runs; copyInvitation reads it, so a tap on copy before the code
     * arrives only shows the wait message.
     */
    private Qrcode qrcode;

    public static void start(Context context) {
        Intent intent = new Intent(context, XInviteActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; an
        // Activity context starts it in its own task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected InviteContract.Presenter createPresenter() {
        return new InvitePresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite;
    }

    @Override
    protected boolean useToolbar() {
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        getSupportActionBar().setTitle("邀请好友");
        tvInviteCode = findViewById(R.id.tv_invite_code);
        tvInviteUrl = findViewById(R.id.tv_invite_url);
        etInviteCode = findViewById(R.id.et_invite_code);
        RecyclerView rvResults = findViewById(R.id.rv_invite_result);
        rvResults.setLayoutManager(new LinearLayoutManager(this));
        adapter = new InvitationAdapter(this);
        rvResults.setAdapter(adapter);
        findViewById(R.id.tv_copy).setOnClickListener(v -> copyInvitation());
        findViewById(R.id.tv_invite_submit).setOnClickListener(v -> submitFriendCode());
    }

    @Override
    protected void loadData() {
        super.loadData();
        ((InviteContract.Presenter) presenter).loadInviteCode();
        ((InviteContract.Presenter) presenter).loadInviteResults();
    }

    private void copyInvitation() {
        if (qrcode == null || TextUtils.isEmpty(qrcode.getCode())) {
            showToast("邀请码获取中，请稍候");
            return;
        }
        // With url "u" and code "AB" the clip is "u 邀请码：AB"; with an empty url it is just "AB".
        String text = TextUtils.isEmpty(qrcode.getUrl()) ? qrcode.getCode()
                : qrcode.getUrl() + " 邀请码：" + qrcode.getCode();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("invite", text));
        showToast("已复制邀请信息");
    }

    /**
     * Whitespace-only input is refused here; any other code goes to the server, which decides.
     */
    private void submitFriendCode() {
        String code = etInviteCode.getText().toString();
        // Input "   " is refused; " AB " passes and is sent as "AB".
        if (TextUtils.isEmpty(code.trim())) {
            showToast("邀请码不能为空哦~");
            return;
        }
        // The keyboard is hidden only for a non-empty code; a refused one leaves it open.
        KeyboardUtils.hideKeyboard(etInviteCode);
        ((InviteContract.Presenter) presenter).submitInviteCode(code.trim());
    }

    @Override
    public void showInviteCode(Qrcode qrcode) {
        // Kept so that the copy button builds its text from the latest code.
        this.qrcode = qrcode;
        tvInviteCode.setText(qrcode.getCode());
        tvInviteUrl.setText(qrcode.getUrl());
    }

    @Override
    public void showInviteResults(List<InvitationResult> results) {
        adapter.addResults(results);
        // The whole list is redrawn once the adapter has taken the results.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onInviteCodeSubmitted() {
        etInviteCode.setText("");
    }
}
