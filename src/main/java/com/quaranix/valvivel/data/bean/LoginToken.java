package com.quaranix.valvivel.data.bean;

/**
 * Session returned by "user::register" and "user::login"; AppPrefs stores it as JSON.
 */
public class LoginToken {
    private long userId;
    private String sessionId;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
