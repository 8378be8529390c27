package com.prisario.appwall;

/**
 * Stand-in for the app wall's gift (a promoted app); none is ever created, as there are no gifts.
 */
public class GiftEntity {

    private String packageName;
    private String title;
    private String details;
    private String iconPath;
    private String link;
    private boolean installed;

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getLink() {
        return link;
    }

    public boolean isInstalled() {
        return installed;
    }
}
