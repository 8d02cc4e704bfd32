/*
 * Checks the MACD, KDJ, RSI, BOLL and CCI entities on six fixed OHLC bars with short windows, so
 * each value can be worked out by hand. Doubles are compared within EPS. The RSI and CCI lists are
 * compared with equals, so they must match the two-decimal numbers exactly.
 */
package com.zalterix.recommendstock.Bean;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chart indicators on six made-up day bars, against values worked out by hand. */
@RunWith(RobolectricTestRunner.class)
public class IndicatorEntitiesTest {

    private static final double EPS = 1e-6;

    // open, high, low, close
    private final List<OHLCEntity> bars = Arrays.asList(
            new OHLCEntity(10, 10.5, 9.5, 10, "2024-01-02"),
            new OHLCEntity(10, 11.2, 9.8, 11, "2024-01-03"),
            new OHLCEntity(11, 12.5, 10.6, 12, "2024-01-04"),
            new OHLCEntity(12, 12.2, 10.7, 11, "2024-01-05"),
            new OHLCEntity(11, 13.4, 10.9, 13, "2024-01-08"),
            new OHLCEntity(13, 13.5, 11.8, 12, "2024-01-09"));

    @Test
    public void macdSmoothsFromZero() {
        MACDEntity macd = new MACDEntity(bars, 2, 4, 3);
        assertEquals(0, macd.getDIF().get(0), EPS);
        // ema2 = 11*2/3, ema4 = 11*2/5, dif = 2.9333, dea = dif/2
        assertEquals(2.933333, macd.getDIF().get(1), EPS);
        assertEquals(1.466667, macd.getDEA().get(1), EPS);
        // MACD here is twice the gap between DIF and DEA: 2 × (2.933333 − 1.466667) = 2.933333.
        assertEquals(2.933333, macd.getMACD().get(1), EPS);
        assertEquals(-0.284741, macd.getMACD().get(3), EPS);
        assertEquals(6, macd.getMACD().size());
    }

    @Test
    public void kdjStartsAfterTheWindow() {
        KDJEntity kdj = new KDJEntity(bars, 3, 3, 3);
        // With a window of 3, K stays 0 up to index 2 and has its first value at index 3.
        assertEquals(0, kdj.getK().get(2), EPS);
        // window bars 1..3: high 12.5, low 9.8, close 11 -> RSV 44.44, K 48.15, D 49.38, J 45.68
        assertEquals(48.148148, kdj.getK().get(3), EPS);
        // The previous K and D are taken as 50, so K = 2/3·50 + 1/3·44.44 = 48.15, and then D =
        // 2/3·50 + 1/3·48.15 = 49.38.
        assertEquals(49.382716, kdj.getD().get(3), EPS);
        // Index 4 has RSV 85.71 (high 13.4, low 10.6, close 13), giving K 60.67. Index 5 has RSV
        // 46.43 (high 13.5, low 10.7, close 12), so K = 2/3·60.67 + 1/3·46.43 = 55.92.
        assertEquals(55.922986, kdj.getK().get(5), EPS);
    }

    @Test
    public void rsiOfUpAndDownMoves() {
        List<Double> ups = Arrays.asList(0.0, 1.0, 1.0, 0.0, 2.0, 0.0);
        List<Double> downs = Arrays.asList(0.0, 0.0, 0.0, 1.0, 0.0, 1.0);
        // Periods 2, 3 and 4 fill the RSI6, RSI12 and RSI24 lists, and each list is 0 up to the
        // index equal to its period.
        RSIEntity rsi = new RSIEntity(bars, 2, 3, 4, ups, downs);
        // index 2 has only upward moves in its window: RSI 100
        assertEquals(Arrays.asList(0.0, 0.0, 100.0, 42.86, 82.61, 48.72), rsi.getRSI6());
        assertEquals(Arrays.asList(0.0, 0.0, 0.0, 52.63, 80.43, 55.85), rsi.getRSI12());
        assertEquals(Arrays.asList(0.0, 0.0, 0.0, 0.0, 79.92, 58.89), rsi.getRSI24());
    }

    @Test
    public void bollBandsAroundTheMean() {
        BOLLEntity boll = new BOLLEntity(bars, 3, 2);
        // MIA is 0 until the three-close window is full at index 2.
        assertEquals(0, boll.getMIA().get(1), EPS);
        // the first full window, closes 10, 11, 12: mean 11
        assertEquals(11, boll.getMIA().get(2), EPS);
        // closes 11, 12, 11: mean 11.33, two deviations of sqrt(2/3)/... around it
        assertEquals(11.33, boll.getMIA().get(3), EPS);
        // MIA is kept to two decimals (11.33), and the deviation is taken around that value,
        // dividing by n. The squares 0.1089, 0.4489 and 0.1089 average 0.2222, whose root is
        // 0.4714, so the bands are 11.33 ± 0.9428.
        assertEquals(12.272833, boll.getUPER().get(3), EPS);
        assertEquals(10.387167, boll.getLOWER().get(3), EPS);
        // Closes 12, 11 and 13 have mean 12 and population deviation √(2/3) ≈ 0.8165, so the upper
        // band is 12 + 1.632993.
        assertEquals(13.632993, boll.getUPER().get(4), EPS);
    }

    @Test
    public void cciOfTypicalPrices() {
        CCIEntity cci = new CCIEntity(bars, 3);
        // CCI = (typical − mean) / (0.015 × mean deviation), with typical = (H+L+C)/3. At index 3
        // the typicals 10.667, 11.7 and 11.3 have mean 11.222 and mean deviation 0.3704, which
        // gives 0.0778 / 0.005556 = 14.
        assertEquals(Arrays.asList(0.0, 0.0, 0.0, 14.0, 100.0, 50.0), cci.getCCI14());
    }
}
