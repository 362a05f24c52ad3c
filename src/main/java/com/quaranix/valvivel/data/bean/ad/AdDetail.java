package com.quaranix.valvivel.data.bean.ad;

import java.util.List;

/**
 * Reply of "ad::detail": the ad's content blocks in display order.
 */
public class AdDetail {
    private List<AdContent> content;

    public List<AdContent> getContent() {
        return content;
    }

    public void setContent(List<AdContent> content) {
        this.content = content;
    }
}
