/*
 * Holds a status sign and a list of named rank groups, each group carrying an ismore flag and an
 * array of RankDate rows.
 */
package com.zalterix.recommendstock.Bean;

import java.util.List;

public class RankRecommendBean {

    private String sign;
    private List<RankRecommendArr> arr;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public List<RankRecommendArr> getArr() {
        return arr;
    }

    public void setArr(List<RankRecommendArr> arr) {
        this.arr = arr;
    }

    /**
     * A named group of rank rows; ismore "1" offers the full list.
     */
    public static class RankRecommendArr {

        private String name;
        private String ismore;
        /**
         * An array, not a list; it is null until setList runs, and the getter returns the stored
         * array itself, so writing into it changes this group.
         */
        private RankDate[] list;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIsmore() {
            return ismore;
        }

        public void setIsmore(String ismore) {
            this.ismore = ismore;
        }

        public RankDate[] getList() {
            return list;
        }

        public void setList(RankDate[] list) {
            this.list = list;
        }
    }
}
