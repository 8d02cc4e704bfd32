/*
 * Holds one item's fields as strings: id, title, url, article, timestamp, sourcename, thumbnail,
 * abstracts and counts. Getters and setters store and return them unchanged, with no parsing, so
 * any date or number handling must happen in the code that reads them.
 */
package com.zalterix.recommendstock.Bean;

/**
 * One news item, announcement or research report; timestamp is "yyyy-MM-dd HH:mm:ss".
 */
public class NewsBean {

    private String id;
    private String title;
    private String url;
    /**
     * article and abstracts are separate strings; this class does not derive one from the other.
     */
    private String article;
    /**
     * With the fixed-width, zero-padded "yyyy-MM-dd HH:mm:ss" format, two timestamps sort in time
     * order by String.compareTo alone.
     */
    private String timestamp;
    private String sourcename;
    private String thumbnail;
    private String abstracts;
    /**
     * A count held as text; parse it before adding to it.
     */
    private String counts;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getArticle() {
        return article;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSourcename() {
        return sourcename;
    }

    public void setSourcename(String sourcename) {
        this.sourcename = sourcename;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public String getCounts() {
        return counts;
    }

    public void setCounts(String counts) {
        this.counts = counts;
    }
}
