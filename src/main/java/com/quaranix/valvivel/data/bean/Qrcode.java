package com.quaranix.valvivel.data.bean;

/**
 * This user's invite code ("invite::code") and the link its QR code encodes.
 */
public class Qrcode {
    private String code;
    private String url;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
