/*
 * Holds one leaderboard entry for an index: its id and name, the owner's name and image URL, and a
 * percent value, all as strings. Serializable lets entries pass through Java serialization.
 */
package com.zalterix.recommendstock.Bean;

import java.io.Serializable;

public class FYLeaderBoardObject implements Serializable {

    private String index_id;
    private String index_name;
    private String owner_name;
    /**
     * Only stored here; nothing in this class loads the image.
     */
    private String owner_image_url;
    /**
     * Text as given; sorting by value or any arithmetic needs parsing first.
     */
    private String percent;

    public String getIndex_id() {
        return index_id;
    }

    public void setIndex_id(String index_id) {
        this.index_id = index_id;
    }

    public String getIndex_name() {
        return index_name;
    }

    public void setIndex_name(String index_name) {
        this.index_name = index_name;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public void setOwner_name(String owner_name) {
        this.owner_name = owner_name;
    }

    public String getOwner_image_url() {
        return owner_image_url;
    }

    public void setOwner_image_url(String owner_image_url) {
        this.owner_image_url = owner_image_url;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }
}
