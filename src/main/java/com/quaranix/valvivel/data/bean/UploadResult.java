package com.quaranix.valvivel.data.bean;

/**
 * Reply of "attachment::image:submit": where the uploaded image can be read.
 */
public class UploadResult {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
