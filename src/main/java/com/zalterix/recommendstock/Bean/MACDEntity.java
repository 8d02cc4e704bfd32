/*
 * Computes MACD series from closing prices once, in the constructor, and exposes them as three
 * index-aligned lists. Entry i of DIF, DEA and MACD comes from the close of OHLCData element i
 * plus the running EMA state carried over from entry i-1. The lists therefore grow in input order
 * and end up the same length as the input.
 */
package com.zalterix.recommendstock.Bean;

import java.util.ArrayList;
import java.util.List;

public class MACDEntity {
  /**
   * An empty input leaves all three lists empty, and a null input throws when size() is called.
   * The periods only act as weights: shortPeriod 12 gives EMA = prev*11/13 + close*2/13.
   */
  public  MACDEntity(List<OHLCEntity> OHLCData, int shortPeriod, int longPeriod, int deaPeriod) {
        double dif = 0, ema12 = 0, ema26 = 0, dea = 0, macd = 0;
        for (int i = 0; i < OHLCData.size(); i++) {
            double c = OHLCData.get(i).getClose();
            // Day one seeds everything at zero rather than at the first close. With shortPeriod 12
            // and a close of 13, day two's ema12 is 0*11/13 + 13*2/13 = 2.
            if (i == 0) {
                // 第一日全部从0开始
                dif = 0;
                ema12 = 0;
                ema26 = 0;
                dea = 0;
            } else {
                // EMA（12） = 前一日EMA（12） X 11/13 + 今日收盘价 X 2/13
                ema12 = ema12 * (shortPeriod - 1) / (shortPeriod + 1) + c * 2 / (shortPeriod + 1);
                // EMA（26） = 前一日EMA（26） X 25/27 + 今日收盘价 X 2/27
                ema26 = ema26 * (longPeriod - 1) / (longPeriod + 1) + c * 2 / (longPeriod + 1);
                // DIF = EMA（12） - EMA（26） 。
                // 今日DEA = （前一日DEA X 8/10 + 今日DIF X 2/10）
                dif = ema12 - ema26;
                // DEA blends in today's dif, so this line must follow the dif assignment.
                dea = dea * (deaPeriod - 1) / (deaPeriod + 1) + dif * 2 / (deaPeriod + 1);
            }
            // 用（DIF-DEA）*2即为MACD柱状图。
            macd = (dif - dea) * 2;
            // The field initialisers below run before this constructor body, so these lists
            // already exist when add is called, even though they are declared further down.
            MACDs.add(macd);
            DIFs.add(dif);
            DEAs.add(dea);
        }
    }

    private List<Double> DEAs =new ArrayList<Double>();
    private List<Double> DIFs =new ArrayList<Double>();
    private List<Double> MACDs =new ArrayList<Double>();

    /**
     * Returns the internal list, not a copy. Adding or removing entries through it breaks the
     * alignment with the other two lists.
     */
    public List<Double> getDEA() {
        return DEAs;
    }

    public List<Double> getDIF() {
        return DIFs;
    }

    public List<Double> getMACD() {
        return MACDs;
    }
}
