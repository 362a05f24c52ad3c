package com.e.analytics.upload;

/**
 * The account a stored event belongs to. Either id may be null.
 */
public class AccountInfo {

    private final String accountId;
    private final String subAccountId;

    public AccountInfo(String accountId, String subAccountId) {
        this.accountId = accountId;
        this.subAccountId = subAccountId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getSubAccountId() {
        return subAccountId;
    }
}
