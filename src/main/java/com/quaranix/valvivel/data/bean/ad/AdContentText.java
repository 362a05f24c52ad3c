/*
 * Text block of an ad: the constructor fixes the inherited type to "text", and the nested
 * AdContentTextSub holds the text, which stays null until set.
 */
package com.quaranix.valvivel.data.bean.ad;

/**
 * A text block: content.text is shown as is.
 */
public class AdContentText extends AdContent {
    private AdContentTextSub content;

    public AdContentText() {
        super("text");
    }

    public AdContentTextSub getContent() {
        return content;
    }

    public void setContent(AdContentTextSub content) {
        this.content = content;
    }

    public static class AdContentTextSub {
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
