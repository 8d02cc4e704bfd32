/*
 * Builds three parallel lists of Bollinger band values from a list of OHLC bars in one pass in the
 * constructor. For each bar with a full window of n closes it stores the window mean, and that
 * mean plus and minus i population standard deviations. The private helpers compute the mean and
 * the sum of squared deviations, and the getters expose the finished lists.
 */
package com.zalterix.recommendstock.Bean;

import com.zalterix.recommendstock.Tool.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 布林指标对象
 */
public class BOLLEntity {
    private ArrayList<Double> arrC_MA_2 = new ArrayList<>();
    private ArrayList<Double> LOWER;// 下轨线数据
    private ArrayList<Double> UPER;// 上轨线数据
    private ArrayList<Double> MIA;// 中轨线数据

    /**
     * Example with n = 3, i = 2 and closes 1, 2, 3: at j = 2 the mean is 2 if Tools.div yields
     * 2.0, and the squared deviations sum to 2. The deviation is then sqrt(2/3) ≈ 0.816, giving
     * upper ≈ 3.63 and lower ≈ 0.37.
     */
    public BOLLEntity(List<OHLCEntity> datas, int n, int i) {
        LOWER = new ArrayList<>();
        UPER = new ArrayList<>();
        MIA = new ArrayList<>();
        Double tmp = 0.0;
        Double mstd = 0.0;
        for (int j = 0; j < datas.size(); j++) {
            int[] rang = new int[2];
            // Indexes below n - 1 hold 0.0 placeholders so the lists stay aligned with datas.
            if (j >= n - 1) {
                rang[0] = j - n + 1;
                rang[1] = j;
                tmp = sumMA_CloseWithData(datas, rang, n);
                mstd = sumArrayWithData(tmp, rang, datas);
                // Divides by n rather than n - 1, so this is the population deviation.
                mstd = Math.sqrt(mstd/n);
                MIA.add(tmp);
                LOWER.add(tmp - i * mstd);
                UPER.add(tmp + i * mstd);
            } else {
                MIA.add(0.0);
                LOWER.add(0.0);
                UPER.add(0.0);
            }
        }
    }

    public ArrayList<Double> getLOWER() {
        return LOWER;
    }

    public ArrayList<Double> getUPER() {
        return UPER;
    }

    public ArrayList<Double> getMIA() {
        return MIA;
    }

    private double sumArrayWithData(Double n, int[] rang,
                                    List<OHLCEntity> datas) {
        double sum = 0;
        for (int i = rang[0]; i <= rang[1]; i++) {
            sum += Math.pow(datas.get(i).getClose() - n, 2);
        }
        return sum;
    }

    /**
     * 将区间内的值累加后除以n，保留两位小数
     */
    private double sumArrayWithData(List<Double> sum, int[] rang, int n) {
        double t = 0.0;
        for (int j = rang[0] + 1; j <= rang[1]; j++) {
            t += sum.get(j);
        }
        return Tools.div(t, (double) n, 2);
    }

    /**
     * 取收盘价的值
     * 将收盘价累加
     */
    private double sumMA_CloseWithData(List<OHLCEntity> datas,
                                       int[] rang, int n) {
        double t = 0.0;
        for (int j = rang[0]; j <= rang[1]; j++) {
            t += datas.get(j).getClose();
        }
        return Tools.div(t, (double) n, 2);
    }
}
