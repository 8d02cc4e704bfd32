/*
 * Builds one CCI value per OHLC bar in the constructor. From index n on, it divides the bar's
 * typical price minus the n-bar mean typical price by 0.015 times the window's mean absolute
 * deviation; earlier bars get 0.0.
 */
package com.zalterix.recommendstock.Bean;

import com.zalterix.recommendstock.Tool.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * CCI指标对象
 */
public class CCIEntity {

    private ArrayList<Double> CCI14;

    public CCIEntity(List<OHLCEntity> datas, int n) {
        CCI14 = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            int[] rang = new int[2];
            // The test is strictly greater, so index n - 1 also gets 0.0 even though it has a full
            // window.
            if (i > n - 1) {
                rang[0] = i - n + 1;
                rang[1] = i;
                // TP
                OHLCEntity entity = datas.get(i);

                Double MA_TP = sumArrayWithData(datas, rang, n);
                Double MD = sumArrayWithData(MA_TP, rang, datas);
                MD = MD / n;// 除以n cci一般为14
                // MD is 0 when every tp in the window is equal, and that case stores 0.0 instead
                // of dividing by zero. Example with n = 3 and a window at i = 3 whose tp values
                // are 2, 3, 6: the mean is 11/3 and MD is 14/9. The CCI is then (6 - 3.667) /
                // 0.0233, about 100.
                if (MD > 0) {
                    CCI14.add(Tools.div((entity.getTp() - MA_TP), MD * 0.015, 2));
                } else {
                    CCI14.add(0.0);
                }
            } else {
                CCI14.add(0.0);
            }

        }

    }

    private double SMA(List<OHLCEntity> datas, int a, int b, int[] rang) {
        if (rang[0] == rang[1])
            return 0;
        int arrr[] = {rang[0], rang[1] - 1,};
        return (b * datas.get(rang[1]).getTp() + (a - b) * SMA(datas, a, b, arrr)) / a;

    }

    private double sumArrayWithData(Double n, int[] rang,
                                    List<OHLCEntity> datas) {
        double sum = 0;
        for (int i = rang[0]; i <= rang[1]; i++) {
            sum += Math.abs(n - datas.get(i).getTp());
        }
        return sum;
    }

    private double sumArrayWithData(List<OHLCEntity> datas, int[] rang, int n) {
        double sum = 0;
        for (int i = rang[0]; i <= rang[1]; i++) {
            sum += datas.get(i).getTp();
        }
        return sum / n;
    }

    public ArrayList<Double> getCCI14() {
        return CCI14;
    }

    public void setCCI14(ArrayList<Double> CCI14) {
        this.CCI14 = CCI14;
    }
}
