package com.prisario.privacy;

import java.io.Serializable;

/**
 * Replacement for the maker's privacy-policy library: what policy to show - a title,
 * the asset file holding the text (and its Chinese version), and the online addresses of the same
 * text.
 */
public class PolicyParams implements Serializable {

    private String title;
    private String assetPath;
    private String assetPathCn;
    private String url;
    private String urlCn;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }

    public String getAssetPathCn() {
        return assetPathCn;
    }

    public void setAssetPathCn(String assetPathCn) {
        this.assetPathCn = assetPathCn;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlCn() {
        return urlCn;
    }

    public void setUrlCn(String urlCn) {
        this.urlCn = urlCn;
    }
}
