package com.quaranix.valvivel.data.bean;

import com.telrazo.bookshelf.bean.PayApp;

/**
 * Server reply to "content::submit": what the user must do to keep reading or watching.
 * required is "none", "vip", "app" (install or try another app), "level" (user level below
 * limit) or "balance" (coins below price). delay is in seconds; price and balance are in cents.
 * contentId is the server's id of the reported content.
 */
public class ContentRepurchase {
    private long contentId;
    private String required;
    private String title;
    // HTML
    private String memo;
    private long delay;
    private Button button;
    private PayApp app;
    // 要求的会员等级
    private int limit;
    // 当前用户的会员等级
    private int user;
    private long price;
    private long balance;

    public long getContentId() {
        return contentId;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public Button getButton() {
        return button;
    }

    public void setButton(Button button) {
        this.button = button;
    }

    public PayApp getApp() {
        return app;
    }

    public void setApp(PayApp app) {
        this.app = app;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    /**
     * Button texts of the prompt; an empty text keeps the dialog's default.
     */
    public static class Button {
        private String submit;
        private String cancel;

        public String getSubmit() {
            return submit;
        }

        public void setSubmit(String submit) {
            this.submit = submit;
        }

        public String getCancel() {
            return cancel;
        }

        public void setCancel(String cancel) {
            this.cancel = cancel;
        }
    }
}
