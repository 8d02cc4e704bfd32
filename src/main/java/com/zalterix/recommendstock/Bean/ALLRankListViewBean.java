/*
 * Holds a reply made of a status sign and a list of rank rows, each a RankDate extended with a
 * sector tag id; the getters and setters only store and return the values.
 */
package com.zalterix.recommendstock.Bean;

import java.util.List;

public class ALLRankListViewBean {

    private String sign;
    /**
     * Null until setArr runs; the getter returns the stored list itself, not a copy.
     */
    private List<ALLRankListViewObject> arr;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public List<ALLRankListViewObject> getArr() {
        return arr;
    }

    public void setArr(List<ALLRankListViewObject> arr) {
        this.arr = arr;
    }

    /**
     * A rank row as in RankDate, plus the tag id of a sector row.
     */
    public static class ALLRankListViewObject extends RankDate {

        private String tag_id;

        public String getTag_id() {
            return tag_id;
        }

        public void setTag_id(String tag_id) {
            this.tag_id = tag_id;
        }
    }
}
