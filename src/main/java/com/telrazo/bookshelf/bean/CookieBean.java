package com.telrazo.bookshelf.bean;

/**
 * Cookies of one book source (database entity, table COOKIE_BEAN, key sourceUrl).
 */
public class CookieBean {
    private String sourceUrl;
    private String cookie;

    public CookieBean() {
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}
