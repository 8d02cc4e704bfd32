/*
 * Holds a sign string and an array of TeacherObject records, each a set of string fields with
 * getters and setters. TeacherObject is an inner class, not a static nested one. So every instance
 * is tied to an enclosing TeacherBean, and outside code must create it as bean.new
 * TeacherObject().
 */
package com.zalterix.recommendstock.Bean;

public class TeacherBean {

    private String sign;
    /**
     * The array is returned and stored by reference, so changes to its elements are seen by every
     * holder.
     */
    private TeacherObject[] arr;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public TeacherObject[] getArr() {
        return arr;
    }

    public void setArr(TeacherObject[] arr) {
        this.arr = arr;
    }

    /**
     * All seven fields are strings, including datetime and margin, so comparing by time or by size
     * needs parsing first.
     */
    public class TeacherObject{
        private String datetime;
        private String margin;
        private String stock_name;
        private String rid;
        private String stock_no;
        private String type;
        private String description;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDatetime() {
            return datetime;
        }

        public void setDatetime(String datetime) {
            this.datetime = datetime;
        }

        public String getMargin() {
            return margin;
        }

        public void setMargin(String margin) {
            this.margin = margin;
        }

        public String getStock_name() {
            return stock_name;
        }

        public void setStock_name(String stock_name) {
            this.stock_name = stock_name;
        }

        public String getRid() {
            return rid;
        }

        public void setRid(String rid) {
            this.rid = rid;
        }

        public String getStock_no() {
            return stock_no;
        }

        public void setStock_no(String stock_no) {
            this.stock_no = stock_no;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }


}
