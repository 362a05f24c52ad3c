package com.quaranix.valvivel.data.bean.permssion;

import java.util.List;

/**
 * How to grant the app's permissions on one device brand ("device::ask:permission"). name is the
 * lower-case brand; askPermission holds the text steps (memo) and the screenshots (image).
 */
public class AskPermissionBean {
    private String title;
    private String name;
    private AskPermission askPermission;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AskPermission getAskPermission() {
        return askPermission;
    }

    public void setAskPermission(AskPermission askPermission) {
        this.askPermission = askPermission;
    }

    public static class AskPermission {
        private List<String> memo;
        private List<String> image;

        public List<String> getMemo() {
            return memo;
        }

        public void setMemo(List<String> memo) {
            this.memo = memo;
        }

        public List<String> getImage() {
            return image;
        }

        public void setImage(List<String> image) {
            this.image = image;
        }
    }
}
