/*
 * Material block of an ad: the no-argument constructor fixes the inherited type to "material",
 * while the nested AdContentMaterialSub carries the material's own fields, including a separate
 * type of its own.
 */
package com.quaranix.valvivel.data.bean.ad;

/**
 * A material block: a link or, with content.type "apk", an app to download from content.url.
 */
public class AdContentMaterial extends AdContent {
    /**
     * content stays null until set, so callers must check it before reading any sub-field.
     */
    private AdContentMaterialSub content;

    public AdContentMaterial() {
        super("material");
    }

    public AdContentMaterialSub getContent() {
        return content;
    }

    public void setContent(AdContentMaterialSub content) {
        this.content = content;
    }

    public static class AdContentMaterialSub {
        /**
         * A boxed Long, so an absent id is null instead of defaulting to 0.
         */
        private Long id;
        /**
         * This type belongs to the material itself. It is separate from the block type "material"
         * returned by getType() on the outer class.
         */
        private String type;
        private String packageName;
        private String url;
        private String cover;
        private String title;
        private String memo;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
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
    }
}
