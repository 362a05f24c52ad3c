package com.quaranix.valvivel.data.bean.ad;

/**
 * One content block of an ad detail. GsonFactory picks the subclass from the JSON "type" field
 * ("text", "image", "material"); each subclass passes its own type here, so getType() is set
 * whether or not the factory keeps that field.
 */
public abstract class AdContent {
    private String type;

    public AdContent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
