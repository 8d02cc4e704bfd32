/*
 * Holds a status sign and a list of HotRecommendObject rows, each a recommended stock with id,
 * name, time, margin, type and issave, all kept as strings.
 */
package com.zalterix.recommendstock.Bean;

import java.util.List;

public class RealRecommendBean {

    private String sign;
    private List<HotRecommendObject> arr;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public List<HotRecommendObject> getArr() {
        return arr;
    }

    public void setArr(List<HotRecommendObject> arr) {
        this.arr = arr;
    }

    /**
     * Static, so a row can be created without an enclosing RealRecommendBean instance.
     */
    public static class HotRecommendObject {

        /**
         * The stock is identified by stock_id here but by stock_no in RankDate; code that mixes
         * the two beans has to map one name to the other.
         */
        private String stock_id;
        private String stock_name;
        /**
         * Text as received; no parsing or time-zone handling happens here.
         */
        private String time;
        private String margin;
        private String type;
        private String issave;

        public String getStock_id() {
            return stock_id;
        }

        public void setStock_id(String stock_id) {
            this.stock_id = stock_id;
        }

        public String getStock_name() {
            return stock_name;
        }

        public void setStock_name(String stock_name) {
            this.stock_name = stock_name;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getMargin() {
            return margin;
        }

        public void setMargin(String margin) {
            this.margin = margin;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getIssave() {
            return issave;
        }

        public void setIssave(String issave) {
            this.issave = issave;
        }
    }
}
