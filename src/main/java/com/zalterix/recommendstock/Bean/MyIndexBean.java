/*
 * Wraps a sign string and a list of MyIndexObject entries. Each entry holds an owner name and
 * image URL, an index name and code, an over date and a percent, all as strings. The outer class
 * is Serializable, and entries are reached only through getArray, which returns the stored list
 * itself.
 */
package com.zalterix.recommendstock.Bean;

import java.io.Serializable;
import java.util.List;

public class MyIndexBean implements Serializable {
    private String sign;
    private List<MyIndexObject> array;

    public List<MyIndexObject> getArray() {
        return array;
    }

    public void setArray(List<MyIndexObject> array) {
        this.array = array;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }


    /**
     * A non-static inner class, so each MyIndexObject is bound to an enclosing MyIndexBean
     * instance and can only be created through one, as outer.new MyIndexObject().
     */
    public class MyIndexObject {
        private String owner_name;
        private String index_over_date;
        private String index_name;
        private String index_code;
        private String owner_image_url;
        /**
         * percent is text, so any numeric comparison or sorting by it needs parsing first.
         */
        private String percent;

        public String getIndex_code() {
            return index_code;
        }

        public void setIndex_code(String index_code) {
            this.index_code = index_code;
        }

        public String getIndex_name() {
            return index_name;
        }

        public void setIndex_name(String index_name) {
            this.index_name = index_name;
        }

        public String getIndex_over_date() {
            return index_over_date;
        }

        public void setIndex_over_date(String index_over_date) {
            this.index_over_date = index_over_date;
        }

        public String getOwner_image_url() {
            return owner_image_url;
        }

        public void setOwner_image_url(String owner_image_url) {
            this.owner_image_url = owner_image_url;
        }

        public String getOwner_name() {
            return owner_name;
        }

        public void setOwner_name(String owner_name) {
            this.owner_name = owner_name;
        }

        public String getPercent() {
            return percent;
        }

        public void setPercent(String percent) {
            this.percent = percent;
        }
    }
}
