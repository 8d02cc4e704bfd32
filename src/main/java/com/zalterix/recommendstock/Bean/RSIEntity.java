/*
 * Computes three RSI series in one pass of the constructor from per-index gain and loss lists, and
 * the getters then expose the results. Each step updates a smoothed gain average and loss average
 * for each period. Once the index passes that period, each pair becomes an RSI value, and earlier
 * slots are padded with 0.0, so all three lists match avgUpPriceList in length.
 */
package com.zalterix.recommendstock.Bean;

import com.zalterix.recommendstock.Tool.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 相对强弱指数（RSI）指标算法
 * <p/>
 * RSI（N）=100×N日内收盘价上涨数之和的均值÷（N日内收盘价上涨数之和的均值＋N日内收盘价下跌数之和的均值）
 * <p/>
 * N日内收盘价上涨数之和的均值=AVE(MAX(收盘价-昨日收盘价,0))
 * <p/>
 * N日内收盘价下跌数之和的均值=AVE(MAX(昨日收盘价-收盘价,0))
 * <p/>
 * N根据不同的数据源有所区别的。常用的时间周期：6、12或24天。
 */
public class RSIEntity {

    /**
     * These hold the results for nDay1, nDay2 and nDay3, whatever periods are passed in.
     */
    private ArrayList<Double> RSI6 = new ArrayList<>();
    private ArrayList<Double> RSI12 = new ArrayList<>();
    private ArrayList<Double> RSI24 = new ArrayList<>();

    /**
     * avgDownPriceList needs at least as many entries as avgUpPriceList, which sets the loop
     * length. The nested checks fill RSI12 and RSI24 only after RSI6 has started, so the periods
     * should be given in ascending order.
     */
    public RSIEntity(List<OHLCEntity> ohlcEntityList, int nDay1, int nDay2, int nDay3, List<Double> avgUpPriceList, List<Double> avgDownPriceList) {
        double dAvgUp_Price1 = 0, dAvgDown_Price1 = 0;//nDay1时间之内的平均收盘价上涨数，下跌数
        double dAvgUp_Price2 = 0, dAvgDown_Price2 = 0;//nDay2时间之内的平均收盘价上涨数，下跌数
        double dAvgUp_Price3 = 0, dAvgDown_Price3 = 0;//nDay3时间之内的平均收盘价上涨数，下跌数
        double dRS1, dRS2, dRS3;//RS = 平均上涨数 / 平均下降数

        // The averages start at 0: with nDay1 = 6, a first gain of 1 gives 1/6 ≈ 0.167, and a
        // following gain of 0 gives (0 + 0.167 × 5) / 6 ≈ 0.139.
        for (int i = 0; i < avgUpPriceList.size(); i++) {
            //计算平均上涨值和平均下跌值
            //平均(上涨值) = (本日上涨值 + (nDay-1) * 平均(昨日上涨值)) / nDay
            //平均(下跌值) = (本日下跌值 + (nDay-1) * 平均(昨日下跌值)) / nDay
            //Day1
            dAvgUp_Price1 = (avgUpPriceList.get(i) + dAvgUp_Price1 * (nDay1 - 1)) / nDay1;
            dAvgDown_Price1 = (avgDownPriceList.get(i) + dAvgDown_Price1 * (nDay1 - 1)) / nDay1;
            //Day2
            dAvgUp_Price2 = (avgUpPriceList.get(i) + dAvgUp_Price2 * (nDay2 - 1)) / nDay2;
            dAvgDown_Price2 = (avgDownPriceList.get(i) + dAvgDown_Price2 * (nDay2 - 1)) / nDay2;
            //Day3
            dAvgUp_Price3 = (avgUpPriceList.get(i) + dAvgUp_Price3 * (nDay3 - 1)) / nDay3;
            dAvgDown_Price3 = (avgDownPriceList.get(i) + dAvgDown_Price3 * (nDay3 - 1)) / nDay3;

            // With nDay1 = 6, indexes 0 to 5 get 0.0 and RSI6 starts at index 6.
            if (i > nDay1 - 1) { // 不足周期时补0
                dRS1 = (dAvgDown_Price1 > 0) ? Tools.div(dAvgUp_Price1, dAvgDown_Price1, 5) : 0;
                // Gains without losses give 100, and no movement at all gives RS = 0 and so 0.
                // Otherwise the value is 100 − 100/(RS + 1), so averages of 2 and 1 give RS = 2
                // and about 66.67.
                RSI6.add((dAvgDown_Price1 <= 0 && dAvgUp_Price1 > 0) ? 100.0 : 100 - Tools.div(100.0, (dRS1 + 1), 2));
                if (i > nDay2 - 1) {
                    dRS2 = (dAvgDown_Price2 > 0) ? Tools.div(dAvgUp_Price2, dAvgDown_Price2, 5) : 0;
                    RSI12.add((dAvgDown_Price2 <= 0 && dAvgUp_Price2 > 0) ? 100.0 : 100 - Tools.div(100.0, (dRS2 + 1), 2));
                    if (i > nDay3 - 1) {
                        dRS3 = (dAvgDown_Price3 > 0) ? Tools.div(dAvgUp_Price3, dAvgDown_Price3, 5) : 0;
                        RSI24.add((dAvgDown_Price3 <= 0 && dAvgUp_Price3 > 0) ? 100.0 : 100 - Tools.div(100.0, (dRS3 + 1), 2));
                    } else {
                        RSI24.add(0.0);
                    }
                } else {
                    RSI12.add(0.0);
                    RSI24.add(0.0);
                }
            } else {
                RSI6.add(0.0);
                RSI12.add(0.0);
                RSI24.add(0.0);
            }
        }
    }

    public ArrayList<Double> getRSI12() {
        return RSI12;
    }

    public void setRSI12(ArrayList<Double> RSI12) {
        this.RSI12 = RSI12;
    }

    public ArrayList<Double> getRSI24() {
        return RSI24;
    }

    public void setRSI24(ArrayList<Double> RSI24) {
        this.RSI24 = RSI24;
    }

    public ArrayList<Double> getRSI6() {
        return RSI6;
    }

    public void setRSI6(ArrayList<Double> RSI6) {
        this.RSI6 = RSI6;
    }
}
