/*
 * Holds a status sign and a list of StockTagsListViewObject rows, one per stock, with price,
 * close, margin and issave kept as strings.
 */
package com.zalterix.recommendstock.Bean;

import java.util.List;

public class StockTagsListViewBean {

    private String sign;
    private List<StockTagsListViewObject> arr;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public List<StockTagsListViewObject> getArr() {
        return arr;
    }

    public void setArr(List<StockTagsListViewObject> arr) {
        this.arr = arr;
    }

    /**
     * Static, so a row can be created without an enclosing StockTagsListViewBean.
     */
    public static class StockTagsListViewObject {

        /**
         * Named like the rows of RealRecommendBean, not like RankDate's stock_no.
         */
        private String stock_id;
        private String stock_name;
        private String price;
        /**
         * Both price and close are text; deriving a change needs parsing first, e.g. price 10.5
         * over close 10 is (10.5 - 10) / 10 = 5%.
         */
        private String close;
        private String margin;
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

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getClose() {
            return close;
        }

        public void setClose(String close) {
            this.close = close;
        }

        public String getMargin() {
            return margin;
        }

        public void setMargin(String margin) {
            this.margin = margin;
        }

        public String getIssave() {
            return issave;
        }

        public void setIssave(String issave) {
            this.issave = issave;
        }
    }
}
