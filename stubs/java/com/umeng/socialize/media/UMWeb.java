package com.umeng.socialize.media;

/**
 * Stands in for Umeng share's web-link media UMWeb (vendor SDK, served by no registry): the shared
 * URL with its title and thumbnail.
 */
public class UMWeb {

    private final String url;
    private String title;
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    /** Sets the title shown with the link. */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
