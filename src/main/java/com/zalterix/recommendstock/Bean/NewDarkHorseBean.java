/*
 * Holds one response in three groups named by its comments: rise entries, three rate strings for
 * week, month and season, and three round lists. The round lists are two levels deep. holdArr,
 * buyArr and sellArr each hold named groups (HoldArr, BuyArr, SellArr), and each group holds a
 * list of row objects (HoldObject, BuyObject, SellObject). Every leaf value is a String, including
 * prices and percents, and nothing is parsed or checked here. All nested types are non-static
 * inner classes that implement Serializable, so serializing one of them also writes its enclosing
 * NewDarkHorseBean, which is Serializable too.
 */
package com.zalterix.recommendstock.Bean;

import java.io.Serializable;
import java.util.List;

public class NewDarkHorseBean implements Serializable {
    private String sign;
    // rise
    private List<RiseObject> riseArr;
    // rate
    private String monthRate;
    private String weekRate;
    private String seasonRate;
    // round
    private List<HoldArr> holdArr;
    private List<BuyArr> buyArr;
    private List<SellArr> sellArr;

    /**
     * Returns the stored list itself, not a copy. The same holds for every list getter in this
     * class and in its nested group classes.
     */
    public List<RiseObject> getRiseArr() {
        return riseArr;
    }

    public void setRiseArr(List<RiseObject> riseArr) {
        this.riseArr = riseArr;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSeasonRate() {
        return seasonRate;
    }

    public void setSeasonRate(String seasonRate) {
        this.seasonRate = seasonRate;
    }

    public String getMonthRate() {
        return monthRate;
    }

    public void setMonthRate(String monthRate) {
        this.monthRate = monthRate;
    }

    public String getWeekRate() {
        return weekRate;
    }

    public void setWeekRate(String weekRate) {
        this.weekRate = weekRate;
    }

    public List<HoldArr> getHoldArr() {
        return holdArr;
    }

    public void setHoldArr(List<HoldArr> holdArr) {
        this.holdArr = holdArr;
    }

    public List<BuyArr> getBuyArr() {
        return buyArr;
    }

    public void setBuyArr(List<BuyArr> buyArr) {
        this.buyArr = buyArr;
    }

    public List<SellArr> getSellArr() {
        return sellArr;
    }

    public void setSellArr(List<SellArr> sellArr) {
        this.sellArr = sellArr;
    }

    /**
     * One rise row: stock name and id, a time, percent, current price and margin. The stock_name,
     * stock_id, percent and margin fields recur in the other row types, but no shared base class
     * ties them together, so a change to one row type is not picked up by the others.
     */
    public class RiseObject implements Serializable {
        private String stock_name;
        private String stock_id;
        private String time;
        private String percent;
        private String cur_price;
        /**
         * margin is text like the other values; this class fixes no unit or sign convention for
         * it.
         */
        private String margin;

        public String getPercent() {
            return percent;
        }

        public void setPercent(String percent) {
            this.percent = percent;
        }

        public String getCur_price() {
            return cur_price;
        }

        public void setCur_price(String cur_price) {
            this.cur_price = cur_price;
        }

        public String getMargin() {
            return margin;
        }

        public void setMargin(String margin) {
            this.margin = margin;
        }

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
    }


    /**
     * One holding row. Besides the fields it shares with the other rows, it has both a date and a
     * time, plus colorPercent and colorPrice. Those two are strings stored beside percent and
     * positionPrice and set independently of them.
     */
    public class HoldObject implements Serializable {
        private String stock_name;
        private String stock_id;
        /**
         * date and time are separate strings with no link between them here, so filling one does
         * not fill the other.
         */
        private String date;
        private String margin;
        private String percent;
        /**
         * positionPrice is stored as text, with no link to any other price field in the row.
         */
        private String positionPrice;
        private String colorPercent;
        private String colorPrice;
        private String time;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getPercent() {
            return percent;
        }

        public void setPercent(String percent) {
            this.percent = percent;
        }

        public String getPositionPrice() {
            return positionPrice;
        }

        public void setPositionPrice(String positionPrice) {
            this.positionPrice = positionPrice;
        }

        public String getColorPrice() {
            return colorPrice;
        }

        public void setColorPrice(String colorPrice) {
            this.colorPrice = colorPrice;
        }

        public String getStock_id() {
            return stock_id;
        }

        public void setStock_id(String stock_id) {
            this.stock_id = stock_id;
        }

        public String getColorPercent() {
            return colorPercent;
        }

        public void setColorPercent(String colorPercent) {
            this.colorPercent = colorPercent;
        }

        public String getMargin() {
            return margin;
        }

        public void setMargin(String margin) {
            this.margin = margin;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getStock_name() {
            return stock_name;
        }

        public void setStock_name(String stock_name) {
            this.stock_name = stock_name;
        }
    }


    /**
     * One sell row. It has no time field; its timing lives in closeTime, next to closePrice. Code
     * that reads time from hold or buy rows must read closeTime here instead.
     */
    public class SellObject implements Serializable {
        private String stock_name;
        private String stock_id;
        private String percent;
        private String positionPrice;
        private String colorPrice;
        private String colorPercent;
        /**
         * closePrice is a separate string from positionPrice, and nothing computes one from the
         * other or from margin.
         */
        private String closePrice;
        private String closeTime;
        private String margin;

        public String getClosePrice() {
            return closePrice;
        }

        public void setClosePrice(String closePrice) {
            this.closePrice = closePrice;
        }

        public String getCloseTime() {
            return closeTime;
        }

        public void setCloseTime(String closeTime) {
            this.closeTime = closeTime;
        }

        public String getPercent() {
            return percent;
        }

        public void setPercent(String percent) {
            this.percent = percent;
        }

        public String getPositionPrice() {
            return positionPrice;
        }

        public void setPositionPrice(String positionPrice) {
            this.positionPrice = positionPrice;
        }

        public String getColorPrice() {
            return colorPrice;
        }

        public void setColorPrice(String colorPrice) {
            this.colorPrice = colorPrice;
        }

        public String getStock_id() {
            return stock_id;
        }

        public void setStock_id(String stock_id) {
            this.stock_id = stock_id;
        }

        public String getColorPercent() {
            return colorPercent;
        }

        public void setColorPercent(String colorPercent) {
            this.colorPercent = colorPercent;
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
    }

    /**
     * One buy row. buyMinType and colorbutMinType form a second value/color pair alongside
     * colorPrice and colorPercent. colorbutMinType keeps that spelling, and so do its accessors
     * getColorbutMinType and setColorbutMinType.
     */
    public class BuyObject implements Serializable {
        private String stock_name;
        private String stock_id;
        private String percent;
        private String positionPrice;
        private String colorPrice;
        private String colorPercent;
        private String buyMinType;
        private String colorbutMinType;
        private String margin;
        private String time;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getPercent() {
            return percent;
        }

        public void setPercent(String percent) {
            this.percent = percent;
        }

        public String getPositionPrice() {
            return positionPrice;
        }

        public void setPositionPrice(String positionPrice) {
            this.positionPrice = positionPrice;
        }

        public String getColorPrice() {
            return colorPrice;
        }

        public void setColorPrice(String colorPrice) {
            this.colorPrice = colorPrice;
        }

        public String getStock_id() {
            return stock_id;
        }

        public void setStock_id(String stock_id) {
            this.stock_id = stock_id;
        }

        public String getColorPercent() {
            return colorPercent;
        }

        public void setColorPercent(String colorPercent) {
            this.colorPercent = colorPercent;
        }

        public String getMargin() {
            return margin;
        }

        public void setMargin(String margin) {
            this.margin = margin;
        }

        public String getColorbutMinType() {
            return colorbutMinType;
        }

        public void setColorbutMinType(String colorbutMinType) {
            this.colorbutMinType = colorbutMinType;
        }

        public String getStock_name() {
            return stock_name;
        }

        public void setStock_name(String stock_name) {
            this.stock_name = stock_name;
        }

        public String getBuyMinType() {
            return buyMinType;
        }

        public void setBuyMinType(String buyMinType) {
            this.buyMinType = buyMinType;
        }
    }


    // --holdArr
    public class HoldArr implements Serializable {
        /**
         * name labels the group and arr holds its HoldObject rows. Either stays null until set,
         * and nothing here requires a group to be non-empty.
         */
        private String name;
        private List<HoldObject> arr;

        public List<HoldObject> getArr() {
            return arr;
        }

        public void setArr(List<HoldObject> arr) {
            this.arr = arr;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    // ---buyArr
    public class BuyArr implements Serializable {
        /**
         * Same shape as HoldArr, but with BuyObject rows. The three group classes share no common
         * type, so code that handles groups generically must treat each one separately.
         */
        private String name;
        private List<BuyObject> arr;

        public List<BuyObject> getArr() {
            return arr;
        }

        public void setArr(List<BuyObject> arr) {
            this.arr = arr;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }


    // ---sellArr
    public class SellArr implements Serializable {
        /**
         * Same shape again, this time for SellObject rows.
         */
        private String name;
        private List<SellObject> arr;

        public List<SellObject> getArr() {
            return arr;
        }

        public void setArr(List<SellObject> arr) {
            this.arr = arr;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
