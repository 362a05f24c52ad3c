/*
 * Image block of an ad: the constructor fixes the inherited type to "image", and the nested
 * AdContentImageSub holds the uri, which stays null until set.
 */
package com.quaranix.valvivel.data.bean.ad;

/**
 * An image block: content.uri is the image.
 */
public class AdContentImage extends AdContent {
    private AdContentImageSub content;

    public AdContentImage() {
        super("image");
    }

    public AdContentImageSub getContent() {
        return content;
    }

    public void setContent(AdContentImageSub content) {
        this.content = content;
    }

    public static class AdContentImageSub {
        private String uri;

        public String getUri() {
            return uri;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }
    }
}
