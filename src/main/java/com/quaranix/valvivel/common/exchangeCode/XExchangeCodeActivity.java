/*
 * Screen where a user types a card code or taps a listed coupon to redeem it, forwarding both to
 * the exchange presenter and showing the returned coupons in a list that does not scroll. It is
 * launched for result with request code 6. An optional "url" extra is opened through
 * XAdDetailActivity in initData and later drives a hint shown on resume. The typed-code path
 * finishes with RESULT_OK on success, while coupon taps keep the screen open. Each use casts the
 * presenter field to ExchangeCodeContract.PresenterContract, relying on it holding what
 * createPresenter returns.
 */
package com.quaranix.valvivel.common.exchangeCode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.mvp.base.BasePresenter;
import com.telrazo.bookshelf.MApplication;
import com.telrazo.bookshelf.utils.KeyboardUtils;
import com.quaranix.valvivel.contract.ExchangeCodeContract;
import com.quaranix.valvivel.base.BaseActivity;
import com.quaranix.valvivel.common.exchangeCode.adapter.TicketAdapter;
import com.quaranix.valvivel.data.bean.pay.Ticket;
import com.quaranix.valvivel.home.ad.detail.XAdDetailActivity;
import com.quaranix.valvivel.utils.ToastUtils;

import java.util.List;

public class XExchangeCodeActivity extends BaseActivity implements ExchangeCodeContract.ViewContract {


    @BindView(R.id.et_card_code)
    EditText etCardCode;
    @BindView(R.id.rtv_to_exchange)
    TextView rtvToExchange;
    @BindView(R.id.rv_ticket)
RecyclerView rvTicket;
    @BindView(R.id.cl_ticket_container)
    ConstraintLayout clTicketContainer;
    private TicketAdapter ticketAdapter;
    /**
     * Time in milliseconds of the last accepted exchange-button tap, used to drop taps that come
     * within 3000 ms of it.
     */
    private long lastExchangeTime;
    private String url;
    /**
     * Stays false until the first onResume ends, so the repeat hint toast shows only on returns to
     * the screen, never on its first showing.
     */
    boolean hasResumed = false;



    public static void start(Activity activity) {
        start(activity, null);
    }

    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, XExchangeCodeActivity.class);
        if(url != null){
            intent.putExtra("url",url);
        }
        // Callers can match request code 6 in onActivityResult; onExchangeSuccess sets RESULT_OK.
        activity.startActivityForResult(intent, 6);
    }

    @Override
    protected BasePresenter createPresenter() {
        return createExchangePresenter();
    }

    /**
     * Protected factory that createPresenter returns, so a subclass can supply another
     * PresenterContract implementation.
     */
    protected ExchangeCodeContract.PresenterContract createExchangePresenter() {
        return new ExchangeCodePresenter();
    }

    @Override
    protected void bindViews() {
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        // Null when start was called without a url, which skips both opening the link here and the
        // hints in onResume.
        url = getIntent().getStringExtra("url");
        if(url!=null){
            XAdDetailActivity.openUrl(this,url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With a purchase link: a one-time hint dialog, afterwards a toast on each return
        if(url !=null) {
            // The preference defaults to true and is set to false before the dialog shows, so the
            // dialog appears only while it is still unset.
            if (MApplication.getConfigPreferences().getBoolean("XExchangeCodeActivity", true)) {
                MApplication.getConfigPreferences().edit().putBoolean("XExchangeCodeActivity", false).apply();
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("请把购买的卡密粘贴到对应的输入框中完成购买，您的支持是我们最大的动力！")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            } else {
                // Example: on the first visit the dialog shows, and returning from the opened link
                // later finds the flag false and hasResumed true, so the toast shows instead.
                if(hasResumed){
                    ToastUtils.showToast("请把购买的卡密粘贴到对应的输入框中完成购买");
                }
            }
        }
        if(!hasResumed){
            hasResumed=true;
        }
    }

    @Override
    protected boolean useToolbar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exchange_code;
    }

    @Override
    protected void initView() {
        super.initView();
        getToolbar().setTitle("兑换");

        ticketAdapter = new TicketAdapter(this);
        rvTicket.setAdapter(ticketAdapter);

        // Vertical scrolling is off, so the list does not scroll on its own inside its container.
        rvTicket.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        ticketAdapter.setOnItemClickListener((ticket, position, view)-> {
                exchangeTicket(ticket,position,view);
        });
    }

    /**
     * A used ticket only gets a toast. An unused one is exchanged with its identity and code, with
     * closeOnSuccess false, so the screen stays open and the list reloads.
     */
    private void exchangeTicket(Ticket ticket, long position, View view) {
        if(ticket.getIsUsed()) {
            showToast("您已兑换过了哦");

        } else {
            ((ExchangeCodeContract.PresenterContract) presenter).exchange(ticket.getIdentity(), ticket.getCode(), false);
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        ((ExchangeCodeContract.PresenterContract) presenter).loadTickets();
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        rtvToExchange.setOnClickListener(v -> this.onExchangeClick(v));
    }

    private void onExchangeClick(View view) {
        // ignore taps within 3 seconds of the previous one
        if(System.currentTimeMillis() - lastExchangeTime < 3000) {
            return;
        }
        lastExchangeTime = System.currentTimeMillis();
        String cardCode = etCardCode.getText().toString();
        // The trim check rejects whitespace-only input such as "   ", but the untrimmed text is
        // what gets sent.
        if(TextUtils.isEmpty(cardCode) || TextUtils.isEmpty(cardCode.trim())) {
            showToast("卡号不能为空");
            return;
        }

        ((ExchangeCodeContract.PresenterContract) presenter).exchange(cardCode, null,true);
        KeyboardUtils.hideKeyboard(getCurrentFocus());
    }

    /**
     * 兑换成功
     */
    @Override
    public void onExchangeSuccess() {
        etCardCode.setText("");
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showTickets(List<Ticket> tickets) {
        // An empty list hides the whole ticket container rather than showing an empty list.
        clTicketContainer.setVisibility(tickets.size()==0?View.GONE:View.VISIBLE);
        ticketAdapter.setTickets(tickets);
    }
}
