/*
 * Draws a candlestick price chart with three moving-average lines in a main panel and one
 * switchable indicator panel below it (volume, KDJ, MACD, BOLL, RSI or CCI), and reacts to taps,
 * drags and pinches on it. setData copies the newest values into display strings and calls
 * calculateRanges, which scans the visible window fromIndex..toIndex for price and indicator
 * extremes and stores them as two-decimal text. Each onDraw recomputes the layout from the view
 * size. drawKLine then rebuilds every per-bar screen point list from that window and those range
 * strings, and the sub chart, detail and label drawers read those lists afterwards, so drawKLine
 * has to run first. Scrolling, zooming and gestures only move the window or change dataMaxCount,
 * call calculateRanges and ask for a redraw. Caller-owned views are moved over the painted buttons
 * on every draw.
 */
package com.zalterix.recommendstock.KLineView;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zalterix.recommendstock.Bean.BOLLEntity;
import com.zalterix.recommendstock.Bean.BOLLPointEntity;
import com.zalterix.recommendstock.Bean.CCIEntity;
import com.zalterix.recommendstock.Bean.CCIPointEntity;
import com.zalterix.recommendstock.Bean.ExDividendArrBean;
import com.zalterix.recommendstock.Bean.KDJEntity;
import com.zalterix.recommendstock.Bean.KDJPointEntity;
import com.zalterix.recommendstock.Bean.KLineEntity;
import com.zalterix.recommendstock.Bean.KLinePointEntity;
import com.zalterix.recommendstock.Bean.MACDEntity;
import com.zalterix.recommendstock.Bean.MACDPointEntity;
import com.zalterix.recommendstock.Bean.OHLCEntity;
import com.zalterix.recommendstock.Bean.RSIEntity;
import com.zalterix.recommendstock.Bean.RSIPointEntity;
import com.zalterix.recommendstock.Bean.VolumePointEntity;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.Tools;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class KLineView extends View {
    /**
     * Number of bar slots across the chart width. onDraw divides the usable width by it to get
     * pixelsPerBar, and the window is kept this many bars wide when enough data exists. The zoom
     * buttons change it in steps of 20, and pinches move it along the ladder 30, 50, 70, 90, 110.
     */
    private int dataMaxCount = 69;

    /**
     * First and last OHLC index shown, both inclusive: 181 and 249 show 69 bars. calculateRanges
     * and the build methods clamp them into the data and write the clamped values back, so every
     * later reader sees the clamped window.
     */
    private int fromIndex;
    private int toIndex;

    /**
     * These layout values are static, so every KLineView instance shares a single copy. init and
     * onDraw overwrite them through this, and whichever view ran init or onDraw last decides what
     * all instances read.
     */
    public static int padding;
    private int offsetIndex = 0;
    public static int titleHeight;
    public static int frameLeftSpace;
    public static int frameRightSpace;
    public static int frameUpSpace;
    /**
     * Set in onDraw to four fifths of the height left after the two title rows and the frame gaps;
     * subChartHeight gets the other fifth.
     */
    public static int mainChartHeight;
    public static int upDownFrameSpace;
    public static int volumeFrameDownSpace;
    public static int subChartHeight;
    public static int viewWidth;
    public static int viewHeight;
    public static int chartWidth;
    /**
     * One sixteenth of the width inside padding; drawTitle lays its five cells out on this grid.
     */
    public static int columnWidth;
    /**
     * mainChartTop is measured from the view's top and subChartTop from its bottom, so any
     * rounding remainder of the 4:1 split ends up in the gap between the two panels.
     */
    public static int mainChartTop;
    public static int subChartTop;
    /**
     * Horizontal pitch of one bar. drawDetailPanel also divides a touch x by it to find the
     * touched bar.
     */
    private float pixelsPerBar;

    /**
     * Title and legend texts hold formatted numbers and are parsed back with Float.valueOf while
     * drawing, so apart from changeText and turnoverText they must stay numeric strings.
     * drawDetailPanel overwrites them with the touched bar's values.
     */
    private String lastPriceText;
    private String changeText;
    /**
     * Each entry is a numeric string, and the entry at position dataType selects the sub chart: 0
     * volume, 1 KDJ, 2 MACD, 3 BOLL, 4 RSI, 5 CCI. Any other number draws no sub chart series.
     */
    public List<String> chartTypes;
    private String highText;
    private String lowText;
    private String openText;
    private String yesterdayText;
    /**
     * 0, 1 or 2 selects the period label. Only 0 reads turnover data, and only 0 swaps in the sub
     * chart range when drawDetailPanel reads a value off the sub chart.
     */
    private int dataDateType;
    private int dataType;
    /**
     * When true, onDraw draws the crosshair and value box at touchX and touchY. onTouchEvent
     * switches it on and off.
     */
    private boolean showDetail;

    private String ma5Text;
    private String ma10Text;
    private String ma20Text;
    /**
     * Padded price range written by calculateRanges. buildKLinePoints and the y-axis labels parse
     * it back as the main chart's vertical scale.
     */
    private String maxYText;
    private String minYText;
    private String highPriceText;
    private String lowPriceText;
    /**
     * Window positions of the highest high and lowest low, written by calculateRanges. They stay
     * -1 while no window bar qualifies.
     */
    private int highestIdx = -1;
    private int lowestIdx = -1;
    /**
     * Indicator extremes over the window. init and the null branch of setData give KDJ and RSI
     * 0..100 and CCI -100..100 until calculateRanges first runs.
     */
    private String macdMaxText;
    private String macdMinText;
    private String kdjMaxText;
    private String kdjMinText;
    private String rsiMaxText;
    private String rsiMinText;
    private String cciMaxText;
    private String cciMinText;
    private String bollMaxText;
    private String bollMinText;
    private String maxVolumeText;
    private String minVolumeText;
    private String volumeText;
    private String volumeMa5Text;
    private String volumeMa10Text;
    private String turnoverText;
    private String kText;
    private String dText;
    private String jText;
    private String bollUpperText;
    private String bollMidText;
    private String bollLowerText;
    private String macdText;
    private String difText;
    private String deaText;
    private String rsi6Text;
    private String rsi12Text;
    private String rsi24Text;
    private String startDate;
    private String endDate;
    public String cciValue;

    /**
     * Screen y of the CCI band edges. buildCciPoints writes them while drawKLine runs, and drawCci
     * and drawYAxisLabels read them later in the same frame.
     */
    private float cciTopY;
    private float cciBottomY;

    /**
     * Last touch position; drawDetailPanel uses it for the crosshair line, the value under the
     * finger and the bar index.
     */
    private float touchX;
    private float touchY;

    /**
     * Stays null until setData gets data. Drawing of series, every scroll and zoom action and all
     * touch handling are skipped while it is null.
     */
    private KLineEntity kLineData;
    /**
     * drawCandle walks this list once per candle to place the buttons from buyButtons.
     */
    private List<ExDividendArrBean> exDividendList;
    public float lastTouchX;
    public float lastTouchY;
    /**
     * True from a second finger going down until any finger lifts. While it is set, ACTION_MOVE
     * treats moves as pan or pinch instead of detail or paging.
     */
    public boolean isZooming;

    /**
     * Anchor of the current gesture. Landscape paging moves downX after each step so the next 20
     * px are measured from there, and a diagonal move restarts downTime.
     */
    public float downX;
    public float downY;
    public long downTime;
    /**
     * Finger distance at the last pinch step taken. The next step needs the distance to differ
     * from this by more than 20 px.
     */
    public float pinchDistance;
    /**
     * Per-bar screen points for the visible window, rebuilt by drawKLine on every frame; position
     * 0 is bar fromIndex. The sub chart drawers and drawDetailPanel index them by that position.
     */
    private ArrayList<KLinePointEntity> kLinePoints;
    private ArrayList<VolumePointEntity> volumePoints;
    private ArrayList<KDJPointEntity> kdjPoints;
    private ArrayList<BOLLPointEntity> bollPoints;
    private ArrayList<RSIPointEntity> rsiPoints;
    private ArrayList<CCIPointEntity> cciPoints;
    private ArrayList<MACDPointEntity> macdPoints;
    /**
     * Views owned by the caller that this view moves over its painted buttons on each draw. Each
     * one must be set before the first draw that touches it.
     */
    private ImageView maskLayerBtn;
    private ImageView leftScrollBtn;
    private ImageView rightScrollBtn;
    private ImageView zoomInBtn;
    private ImageView zoomOutBtn;
    private Button dayChangeBtn;
    private Button typeChangeBtn;
    private Button volumeTypeChangeBtn;
    /**
     * One code per window bar from computeBsSignals: 1 buy crossing, 2 sell crossing, 3 holding
     * after a buy, 4 flat after a sell. After the fill pass no 0 remains.
     */
    private ArrayList<Integer> bsSignalList;
    /**
     * Cycled with k % 3 in drawCandle, so it needs three entries once exDividendList has three or
     * more, and as many as that list otherwise.
     */
    private List<Button> buyButtons;
    public int pointerCount = 0;
    /**
     * When true, candles are recoloured from bsSignalList and get buy and sell markers, and onDraw
     * draws the mask unless isBuy is also true.
     */
    private boolean isBS;
    private boolean isBuy;
    /**
     * Largest gap, in bars, at which an opposite pair of MACD signals cancels out in
     * computeBsSignals. With 0, no pair cancels.
     */
    private int bsMacdCount;
    private String stockNo;

    public void setBS_MACD_Count(int bsMacdCount) {
        this.bsMacdCount = bsMacdCount;
    }

    public String getStockNo() {
        return stockNo;
    }

    public void setStockNo(String stockNo) {
        this.stockNo = stockNo;
    }

    /**
     * Only stores the index; nothing is recalculated until setData, a scroll or a zoom runs
     * calculateRanges. setData also resets the window when both indexes are 0 or toIndex lies past
     * the data.
     */
    public void setFromIndex(int fromIndex) {
        this.fromIndex = fromIndex;
    }

    public void setToIndex(int toIndex) {
        this.toIndex = toIndex;
    }

    public int getnDataDateType() {
        return dataDateType;
    }

    public void setnDataDateType(int nDataDateType) {
        this.dataDateType = nDataDateType;
    }

    public int getnDataType() {
        return dataType;
    }

    /**
     * dataType is a position in the given list, not a chart type itself. onDraw reads
     * chartTypes.get(dataType), so it must be a valid position in that list. The list is stored as
     * passed.
     */
    public void setDataType(int dataType, ArrayList<String> typeparams) {
        this.dataType = dataType;
        this.chartTypes = typeparams;
    }

    public int getnDataMaxCount() {
        return dataMaxCount;
    }

    /**
     * Takes effect on the next draw as the bar pitch only. The window indexes are left as they
     * are, so the window is not re-anchored to the new count.
     */
    public void setnDataMaxCount(int dataMaxCount) {
        this.dataMaxCount = dataMaxCount;
    }

    public Button getDayChangeBtn() {
        return dayChangeBtn;
    }

    public void setDayChangeBtn(Button dayChangeBtn) {
        this.dayChangeBtn = dayChangeBtn;
    }

    public Button getTypeChangeBtn() {
        return typeChangeBtn;
    }

    public void setTypeChangeBtn(Button typeChangeBtn) {
        this.typeChangeBtn = typeChangeBtn;
    }

    public Button getVolume_typeChange() {
        return volumeTypeChangeBtn;
    }

    public void setVolume_typeChange(Button volume_typeChange) {
        this.volumeTypeChangeBtn = volume_typeChange;
    }

    public ImageView getMaskLayerBtn() {
        return maskLayerBtn;
    }

    public void setMaskLayerBtn(ImageView maskLayerBtn) {
        this.maskLayerBtn = maskLayerBtn;
    }

    public KLineEntity getkLineData() {
        return kLineData;
    }

    public void setZoomButtons(ImageView zoomInBtn, ImageView zoomOutBtn) {
        this.zoomInBtn = zoomInBtn;
        this.zoomOutBtn = zoomOutBtn;
    }

    public void setScrollButtons(ImageView leftScrollBtn, ImageView rightScrollBtn) {
        this.leftScrollBtn = leftScrollBtn;
        this.rightScrollBtn = rightScrollBtn;
    }

    /**
     * Both constructors run init, which reads the frame gaps from resources and resets all display
     * text before the first draw.
     */
    public KLineView(Context context) {
        super(context);
        init();
    }

    public KLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Loads a data set, rebuilds the display texts from its last bar and then the window extremes,
     * and asks for a redraw. null clears the data and the texts and redraws the empty frame. A
     * data set without bars is ignored completely. exDividendArrBean is read for its size, so it
     * must not be null.
     */
    public void setData(KLineEntity kLineData, ImageView maskLayerBtn, List<Button> buyButtons, List<ExDividendArrBean> exDividendArrBean) {
        if (kLineData == null) {
            this.kLineData = null;

            lastPriceText = "0";
            yesterdayText = "0";
            highText = "0";
            lowText = "0";
            openText = "0";
            changeText = "0";

            ma5Text = "0";
            ma10Text = "0";
            ma20Text = "0";

            maxYText = "0";
            minYText = "0";

            macdMaxText = "0";
            macdMinText = "0";

            // The same placeholders as init, so the empty chart shows the default 0..100 and
            // -100..100 indicator scales.
            kdjMaxText = "100";
            kdjMinText = "0";

            rsiMaxText = "100";
            rsiMinText = "0";

            cciMaxText = "100";
            cciMinText = "-100";

            bollMaxText = "0";
            bollMinText = "0";

            maxVolumeText = "0";
            minVolumeText = "0";

            volumeText = "0";
            volumeMa5Text = "0";
            volumeMa10Text = "0";
            turnoverText = "---";

            kText = "0";
            dText = "0";
            jText = "0";

            bollUpperText = "0";
            bollMidText = "0";
            bollLowerText = "0";

            macdText = "0";
            difText = "0";
            deaText = "0";

            rsi6Text = "0";
            rsi12Text = "0";
            rsi24Text = "0";

            cciValue = "0";
            startDate = "";
            endDate = "";
            refresh();
            return;
        }

        // Returns before any field changes, so the previous data, buttons, list and window stay in
        // place.
        if (kLineData.getOHLCData().size() == 0) {
            return;
        }
        this.maskLayerBtn = maskLayerBtn;

        this.kLineData = kLineData;

        this.buyButtons = buyButtons;

        // A non-empty list replaces the held one. An empty one clears the held list in place
        // instead of replacing it.
        if (exDividendArrBean.size() > 0) {
            this.exDividendList = exDividendArrBean;
        } else {
            this.exDividendList.clear();
        }

        // The window is reset to the newest bars when it was never set or now ends past the data.
        // Example: 250 bars with dataMaxCount 69 give toIndex 249 and fromIndex 181, which is 69
        // bars inclusive. 40 bars give 39 and 0.
        if (this.toIndex == 0 && this.fromIndex == 0 || this.toIndex > kLineData.getOHLCData().size() - 1) {
            int size = this.kLineData.getOHLCData().size();
            if (size > 0) {
                this.toIndex = size - 1;
                int z = this.dataMaxCount;
                if (size > z) {
                    this.fromIndex = size - z;
                } else {
                    this.fromIndex = 0;
                }
            }
        }

        // Locale.US symbols keep a dot as decimal separator, so Float.valueOf can parse these
        // strings back while drawing.
        DecimalFormat df = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));

        KLineEntity entity = this.kLineData;
        // The title texts describe the last bar of the whole data set, not the last bar of the
        // window.
        OHLCEntity lastEntity = entity.getOHLCData().get(entity.getOHLCData().size() - 1);
        this.lastPriceText = String.format(Locale.US, "%.2f", lastEntity.getClose());
        // There are three cases. toIndex 0 with more than one bar shows no change. A single bar
        // compares with todayInitPrice. Otherwise the last close is compared with the close before
        // it. Example: closes 10.00 then 10.50 give 0.50 / 10.00 × 100, shown as 5.00%.
        if (this.toIndex == 0 && this.kLineData.getOHLCData().size() != 1) {
            this.changeText = "---";
            this.yesterdayText = String.valueOf("0.00");
        } else if ((this.kLineData.getOHLCData().size() == 1)) {
            this.changeText = df.format(
                    (lastEntity.getClose() - Float.valueOf(this.kLineData.getTodayInitPrice()).floatValue())
                            / Float.valueOf(this.kLineData.getTodayInitPrice()).floatValue() * 100);
            this.changeText = new StringBuffer(this.changeText).append("%").toString();
            this.yesterdayText = this.kLineData.getTodayInitPrice();
        } else {
            OHLCEntity previousLastEntity = this.kLineData.getOHLCData().get(this.kLineData.getOHLCData().size() - 2);
            this.changeText = df.format((lastEntity.getClose() - previousLastEntity.getClose())
                    / previousLastEntity.getClose() * 100);
            this.changeText = new StringBuffer(this.changeText).append("%").toString();
            this.yesterdayText = String.valueOf(previousLastEntity.getClose());
        }
        this.highText = df.format(lastEntity.getHigh());
        this.lowText = df.format(lastEntity.getLow());
        this.openText = df.format(lastEntity.getOpen());

        // Each MA text is the last entry of its own line list, formatted to two decimals.
        this.ma5Text = df.format(this.kLineData.getMa5Entity().getLineData().get(this.kLineData.getMa5Entity().getLineData().size() - 1));
        this.ma10Text = df.format(this.kLineData.getMa10Entity().getLineData().get(this.kLineData.getMa10Entity().getLineData().size() - 1));
        this.ma20Text = df.format(this.kLineData.getMa20Entity().getLineData().get(this.kLineData.getMa20Entity().getLineData().size() - 1));
        // calculateRanges below replaces this start date with the first date of the window.
        this.startDate = this.kLineData.getOHLCData()
                .get(this.kLineData.getOHLCData().size() - 1 - this.dataMaxCount > 0 ? this.kLineData.getOHLCData().size() - 1 - this.dataMaxCount : 0).getDate();
        this.endDate = this.kLineData.getOHLCData().get(this.kLineData.getOHLCData().size() - 1).getDate();

        // The volume texts use String.valueOf, not df, so they keep the raw number;
        // drawYAxisLabels parses them and formats them with Tools.formatMoney.
        this.volumeText = String.valueOf(this.kLineData.getVolumeData().get(this.kLineData.getVolumeData().size() - 1));
        this.volumeMa5Text = String
                .valueOf(this.kLineData.getVolumeMa5Data().getLineData().get(this.kLineData.getVolumeMa5Data().getLineData().size() - 1));
        this.volumeMa10Text = String.valueOf(
                this.kLineData.getVolumeMa10Data().getLineData().get(this.kLineData.getVolumeMa10Data().getLineData().size() - 1));
        // Turnover is read only for the daily type, and other types keep the previous text. A
        // turnover of 0.00% is shown as dashes.
        if (this.dataDateType == 0) {
            this.turnoverText = String.valueOf(this.kLineData.getTurnoverData().get(this.kLineData.getTurnoverData().size() - 1));
            if ("0.00%".equals(turnoverText)) {
                turnoverText = " ---";
            }
        }

        this.kText = df.format(this.kLineData.getKDJData().getK().get(this.kLineData.getKDJData().getK().size() - 1));
        this.dText = df.format(this.kLineData.getKDJData().getD().get(this.kLineData.getKDJData().getD().size() - 1));
        this.jText = df.format(this.kLineData.getKDJData().getJ().get(this.kLineData.getKDJData().getJ().size() - 1));

        this.macdText = df.format(this.kLineData.getMACDData().getMACD().get(this.kLineData.getMACDData().getMACD().size() - 1));
        this.difText = df.format(this.kLineData.getMACDData().getDIF().get(this.kLineData.getMACDData().getDIF().size() - 1));
        this.deaText = df.format(this.kLineData.getMACDData().getDEA().get(this.kLineData.getMACDData().getDEA().size() - 1));

        this.bollUpperText = df.format(this.kLineData.getBOLLData().getUPER().get(this.kLineData.getBOLLData().getUPER().size() - 1));
        this.bollMidText = df.format(this.kLineData.getBOLLData().getMIA().get(this.kLineData.getBOLLData().getMIA().size() - 1));
        this.bollLowerText = df.format(this.kLineData.getBOLLData().getLOWER().get(this.kLineData.getBOLLData().getLOWER().size() - 1));

        this.rsi6Text = df.format(this.kLineData.getRSIData().getRSI6().get(this.kLineData.getRSIData().getRSI6().size() - 1));
        this.rsi12Text = df.format(this.kLineData.getRSIData().getRSI12().get(this.kLineData.getRSIData().getRSI12().size() - 1));
        this.rsi24Text = df.format(this.kLineData.getRSIData().getRSI24().get(this.kLineData.getRSIData().getRSI24().size() - 1));

        this.cciValue = df.format(this.kLineData.getCCIData().getCCI14().get(this.kLineData.getCCIData().getCCI14().size() - 1));

        // calculateRanges must run before the redraw, because buildKLinePoints scales every point
        // by the maxYText and minYText it writes.
        calculateRanges();
        postInvalidate();
    }

    /**
     * Matches stockNo case-insensitively against the seven listed codes. calculateRanges uses the
     * result to keep zero-volume bars of these codes in its range scan, so stockNo must be set
     * before data arrives.
     */
    private boolean isIndexStock() {
        return stockNo.equalsIgnoreCase("1B0300.SS") || stockNo.equalsIgnoreCase("399005.SZ")
                || stockNo.equalsIgnoreCase("399006.SZ") || stockNo.equalsIgnoreCase("399001.SZ")
                || stockNo.equalsIgnoreCase("1A0001.SS") || stockNo.equalsIgnoreCase("000001.SS")
                || stockNo.equalsIgnoreCase("000300.SS");
    }

    /**
     * postInvalidate may be called from any thread; the frame is drawn later on the UI thread.
     */
    public void refresh() {
        postInvalidate();
    }

    /**
     * Clamps the window into the data, copies its first and last dates, and scans it for the
     * price, volume and indicator extremes that set the vertical scales. It stores them as
     * two-decimal text for the drawers.
     */
    private void calculateRanges() {

        if (this.kLineData.getOHLCData().size() == 0) {
            return;
        }

        if (this.kLineData == null) {
            return;
        }

        // Only the upper bound is pulled back to the last bar and the lower bound up to 0. Neither
        // step keeps the window dataMaxCount wide.
        if (this.toIndex > this.kLineData.getOHLCData().size() - 1) {
            this.toIndex = this.kLineData.getOHLCData().size() - 1;
        }

        if (this.fromIndex < 0) {
            this.fromIndex = 0;
        }
        this.startDate = this.kLineData.getOHLCData().get(this.fromIndex).getDate();
        this.endDate = this.kLineData.getOHLCData().get(this.toIndex).getDate();

        // Maxima start at 0 and minima at the largest double, so a window whose indicator values
        // are all negative still reports 0 as its maximum.
        double maxPrice = 0;
        double minPrice = Double.MAX_VALUE;
        int highestIndex = -1;
        int lowestIndex = -1;

        double macdMax = 0;
        double macdMin = Double.MAX_VALUE;

        double kdjMax = 0;
        double kdjMin = Double.MAX_VALUE;

        double rsiMax = 0;
        double rsiMin = Double.MAX_VALUE;

        double cciMax = 0;
        double cciMin = Double.MAX_VALUE;

        double bollMax = 0;
        double bollMin = Double.MAX_VALUE;

        long maxVolume = 0;
        long minVolume = Long.MAX_VALUE;

        for (int i = this.fromIndex; i <= this.toIndex; i++) {
            // A bar counts only if it has volume or the stock matches isIndexStock. Bars with both
            // high and low at 0 are skipped as well, so such bars never set any scale.
            if (i < this.kLineData.getOHLCData().size() && (this.kLineData.getVolumeData().get(i) != 0 || isIndexStock())) {
                OHLCEntity lineEntity = this.kLineData.getOHLCData().get(i);

                if (lineEntity.getHigh() == 0 && lineEntity.getLow() == 0)
                    continue;


                if (lineEntity.getHigh() > maxPrice) {
                    maxPrice = lineEntity.getHigh();
                    highestIndex = i;
                }
                if (lineEntity.getLow() < minPrice) {
                    minPrice = lineEntity.getLow();
                    lowestIndex = i;
                }

                long volume = this.kLineData.getVolumeData().get(i);

                // The volume ceiling is padded by 10%: 5000 sets it to 5500. A later bar raises it
                // only when its raw volume or MA passes the padded value, so 5200 leaves 5500 in
                // place.
                if (volume > maxVolume) {
                    maxVolume = volume + volume / 10;
                }
                // Cast to long truncates: an MA of 4000.5 times 1.1 gives a ceiling of 4400.
                float ma5 = this.kLineData.getVolumeMa5Data().getLineData().get(i);
                if (ma5 > maxVolume) {
                    maxVolume = (long) (ma5 * 1.1f);
                }
                float ma10 = this.kLineData.getVolumeMa10Data().getLineData().get(i);

                if (ma10 > maxVolume) {
                    maxVolume = (long) (ma10 * 1.1f);
                }

                if (volume < minVolume) {
                    minVolume = volume;
                }


                // For KDJ, MACD and RSI, each bar contributes the highest and lowest of its three
                // lines to the range.
                double kValue = this.kLineData.getKDJData().getK().get(i);
                double dValue = this.kLineData.getKDJData().getD().get(i);
                double jValue = this.kLineData.getKDJData().getJ().get(i);
                double maxKDJ = Math.max(Math.max(kValue, dValue), jValue);
                double minKDJ = Math.min(Math.min(kValue, dValue), jValue);

                if (maxKDJ > kdjMax) {
                    kdjMax = maxKDJ;
                }
                if (minKDJ < kdjMin) {
                    kdjMin = minKDJ;
                }

                double macdValue = this.kLineData.getMACDData().getMACD().get(i);
                double deaValue = this.kLineData.getMACDData().getDEA().get(i);
                double difValue = this.kLineData.getMACDData().getDIF().get(i);
                double macdMaxValue = Math.max(Math.max(macdValue, deaValue), difValue);
                double macdMinValue = Math.min(Math.min(macdValue, deaValue), difValue);

                if (macdMaxValue > macdMax) {
                    macdMax = macdMaxValue;
                }
                if (macdMinValue < macdMin) {
                    macdMin = macdMinValue;
                }

                double rsi6Value = this.kLineData.getRSIData().getRSI6().get(i);
                double rsi12Value = this.kLineData.getRSIData().getRSI12().get(i);
                double rsi24Value = this.kLineData.getRSIData().getRSI24().get(i);
                double maxRSIValue = Math.max(Math.max(rsi6Value, rsi12Value), rsi24Value);
                double minRSIValue = Math.min(Math.min(rsi6Value, rsi12Value), rsi24Value);

                if (maxRSIValue > rsiMax) {
                    rsiMax = maxRSIValue;
                }
                if (minRSIValue < rsiMin) {
                    rsiMin = minRSIValue;
                }

                double cciValue = this.kLineData.getCCIData().getCCI14().get(i);
                if (cciValue > cciMax) {
                    cciMax = cciValue;
                }
                if (cciValue < cciMin) {
                    cciMin = cciValue;
                }

                // BOLL takes its top only from the upper band and its bottom only from the lower
                // band.
                double uperValue = this.kLineData.getBOLLData().getUPER().get(i);
                double lowerValue = this.kLineData.getBOLLData().getLOWER().get(i);
                if (uperValue > bollMax) {
                    bollMax = uperValue;
                }
                if (lowerValue < bollMin) {
                    bollMin = lowerValue;
                }
            }
        }

        DecimalFormat df = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
        this.macdMinText = df.format(macdMin);
        this.macdMaxText = df.format(macdMax);

        this.kdjMinText = df.format(kdjMin);
        this.kdjMaxText = df.format(kdjMax);

        this.rsiMinText = df.format(rsiMin);
        this.rsiMaxText = df.format(rsiMax);

        this.cciMaxText = df.format(cciMax);
        this.cciMinText = df.format(cciMin);

        this.bollMinText = df.format(bollMin);
        this.bollMaxText = df.format(bollMax);

        this.highPriceText = df.format(maxPrice);//该价格在该界面之间的最高数额
        this.lowPriceText = df.format(minPrice);//该价格在该界面之间的最低数额

        this.highestIdx = highestIndex;//该价格在该界面之间的最高数额的第一次出现位置
        this.lowestIdx = lowestIndex;//该价格在该界面之间的最低数额的第一次出现位置


        // Only the ceiling is kept for volume. buildVolumePoints scales bars from 0 up to this
        // value.
        this.maxVolumeText = String.valueOf(maxVolume);


        // The price range is padded by an eighth of its span on each side: high 12.00 and low
        // 10.00 give maxY 12.25 and minY 9.75. A flat range is padded by 10%, so 10.00 gives 11.00
        // and 9.00.
        double maxY = 0.0;
        double minY = 0.0;
        double length = maxPrice - minPrice;
        if (length == 0) {
            maxY = maxPrice * 1.1;
            minY = minPrice * 0.9;
        } else {
            maxY = maxPrice + length / 8;
            minY = minPrice - length / 8;
        }
        // When both padded bounds are 0, maxYText and minYText keep their earlier values from the
        // previous call or init.
        if (minY != 0 || maxY != 0) {
            this.minYText = df.format(minY);
            this.maxYText = df.format(maxY);
        } else {
            return;
        }

    }

    public boolean isBuy() {
        return isBuy;
    }

    public void setIsBuy(boolean isBuy) {
        this.isBuy = isBuy;
    }

    public boolean isBS() {
        return isBS;
    }

    public void setIsBS(boolean hasSignal) {
        this.isBS = hasSignal;
    }


    /**
     * Reads the frame gaps from resources, zeroes the sizes onDraw recomputes and puts numeric
     * placeholders in every text that drawing parses. The default chartTypes lists types 0 to 5 in
     * order, so dataType and the chart type coincide until setDataType replaces the list.
     */
    private void init() {
        this.padding = 5;
        this.titleHeight = (int) getResources()
                .getDimension(R.dimen.xml_kline_title_height);
        this.frameLeftSpace = (int) getResources()
                .getDimension(R.dimen.xml_kline_frame_left_space);
        this.frameRightSpace = (int) getResources()
                .getDimension(R.dimen.xml_kline_frame_right_space);
        this.frameUpSpace = (int) getResources()
                .getDimension(R.dimen.xml_kline_frame_up_space);
        this.upDownFrameSpace = (int) getResources().getDimension(R.dimen.xml_kline_up_down_frame_space);
        this.volumeFrameDownSpace = (int) getResources()
                .getDimension(R.dimen.xml_kline_volumeframe_down_space);
        this.mainChartHeight = 0;
        this.subChartHeight = 0;
        this.chartWidth = 0;
        this.viewWidth = 0;
        this.viewHeight = 0;
        this.columnWidth = 0;
        this.pixelsPerBar = 0;
        this.mainChartTop = 0;
        this.subChartTop = 0;

        lastPriceText = "0";
        changeText = "0";
        highText = "0";
        lowText = "0";
        openText = "0";
        yesterdayText = "0";

        dataDateType = 0;
        dataType = 0;
        chartTypes = new ArrayList<>();
        chartTypes.addAll(Arrays.asList("0,1,2,3,4,5".split(",")));
        showDetail = false;

        ma5Text = "0";
        ma10Text = "0";
        ma20Text = "0";

        maxYText = "0";
        minYText = "0";

        macdMaxText = "0";
        macdMinText = "0";

        kdjMaxText = "100";
        kdjMinText = "0";

        rsiMaxText = "100";
        rsiMinText = "0";

        cciMaxText = "100";
        cciMinText = "-100";

        bollMaxText = "0";
        bollMinText = "0";

        maxVolumeText = "0";
        minVolumeText = "0";

        volumeText = "0";
        volumeMa5Text = "0";
        volumeMa10Text = "0";
        turnoverText = "---";

        kText = "0";
        dText = "0";
        jText = "0";

        bollUpperText = "0";
        bollMidText = "0";
        bollLowerText = "0";

        macdText = "0";
        difText = "0";
        deaText = "0";

        this.startDate = "";
        this.endDate = "";
        this.fromIndex = 0;
        this.toIndex = 0;
        this.touchX = 0;
        this.touchY = 0;
        // The volume, KDJ and MACD lists start empty because drawDetailPanel checks their sizes.
        // The candle, BOLL, RSI and CCI lists are first created by drawKLine.
        this.volumePoints = new ArrayList<VolumePointEntity>();
        this.kdjPoints = new ArrayList<KDJPointEntity>();
        this.macdPoints = new ArrayList<MACDPointEntity>();
        this.exDividendList = new ArrayList<ExDividendArrBean>();
    }

    /**
     * Recomputes the layout from the current size, then draws in a fixed order: frame and grid,
     * candles (which also rebuild all point lists), the chosen sub chart and the detail overlay.
     * The titles and labels come last and read texts the overlay may have just replaced.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
        this.chartWidth = this.viewWidth - this.frameLeftSpace
                - this.frameRightSpace;
        // 50 px of chart width are left without bars. Example: width 1080 with gaps 80 and 20
        // gives chartWidth 980, and (980 − 50) / 69 ≈ 13.48 px per bar.
        this.pixelsPerBar = (float) (this.chartWidth - 50) / this.dataMaxCount;
        // Integer division comes first. With height 1003, title rows of 40, and gaps of 10, 30 and
        // 50, 833 px remain and 833 / 5 = 166, so the main chart is 664 px and the sub chart 166
        // px.
        this.mainChartHeight = (this.viewHeight - this.titleHeight * 2 - this.frameUpSpace - this.volumeFrameDownSpace - this.upDownFrameSpace) / 5 * 4;
        this.subChartHeight = (this.viewHeight - this.titleHeight * 2 - this.frameUpSpace - this.volumeFrameDownSpace - this.upDownFrameSpace) / 5;

        this.columnWidth = (this.viewWidth - this.padding * 2) / 16;

        // In the example above mainChartTop is 90 and subChartTop is 1003 − 30 − 166 = 807, which
        // is 53 px below the main chart's bottom at 754: the 50 px gap plus the 3 px remainder.
        this.mainChartTop = this.titleHeight * 2 + this.frameUpSpace;
        this.subChartTop = this.viewHeight - this.volumeFrameDownSpace - this.subChartHeight;

        drawFrame(canvas);
        drawGridLines(canvas);

        // Series are drawn only with data; the frame, titles and labels are drawn even without it,
        // from the placeholder texts.
        if (this.kLineData != null && this.kLineData.getOHLCData().size() > 0) {
            drawKLine(canvas);
            // The value at chartTypes[dataType] picks one sub chart. Each of them reads point
            // lists that drawKLine built just above.
            if (Integer.valueOf(this.chartTypes.get(this.dataType)) == 0) {
                drawVolumeBars(canvas);
            } else if (Integer.valueOf(this.chartTypes.get(this.dataType)) == 1) {
                drawKdj(canvas);
            } else if (Integer.valueOf(this.chartTypes.get(this.dataType)) == 2) {
                drawMacd(canvas);
            } else if (Integer.valueOf(this.chartTypes.get(this.dataType)) == 3) {
                drawBoll(canvas);
            } else if (Integer.valueOf(this.chartTypes.get(this.dataType)) == 4) {
                drawRsi(canvas);
            } else if (Integer.valueOf(this.chartTypes.get(this.dataType)) == 5) {
                drawCci(canvas);
            }

            // The detail panel runs before drawTitle, so the title shows the touched bar's values
            // instead of the last bar's.
            if (this.showDetail) {
                drawDetailPanel(canvas);
            }
        }

        drawTitle(canvas);
        drawMaLegend(canvas);
        drawYAxisLabels(canvas);
        drawZoomAndScrollButtons(canvas);
        // The mask covers the right part of the main chart whenever signals are on and isBuy is
        // false.
        if (isBS) {
            if (!isBuy) {
                drawMaskLayer(canvas);
            }
        }

        // The volume type button is stretched over the whole sub chart panel, so taps on the sub
        // chart reach it.
        this.volumeTypeChangeBtn.setX(this.frameLeftSpace);
        this.volumeTypeChangeBtn.setY(this.subChartTop);
        this.volumeTypeChangeBtn.setMinimumHeight(this.subChartHeight);
        this.volumeTypeChangeBtn.setMinimumWidth(this.viewWidth - this.frameLeftSpace - this.frameRightSpace);
        this.volumeTypeChangeBtn.setVisibility(VISIBLE);
    }

    /**
     * Paints the two scroll arrows just above the sub chart's right end and the two zoom icons
     * near the main chart's bottom. It then moves the caller's views onto them and sets their
     * click actions. The bitmaps are decoded and scaled again on every frame.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void drawZoomAndScrollButtons(Canvas canvas) {
        // Example: upDownFrameSpace 50 gives an icon size of 25 and cells 30 wide. Each cell's top
        // is 37.5 px above subChartTop and its bottom 12.5 px above it.
        float buttonSize = upDownFrameSpace / 2.0f;
        float buttonWidth = buttonSize * 1.2f;
        float buttonHeight = buttonSize / 2 * 3;
        Rect leftRect = new Rect((int) (this.getWidth() - buttonWidth - buttonWidth - this.frameRightSpace),
                (int) (this.subChartTop - buttonHeight), (int) (this.getWidth() - buttonWidth - this.frameRightSpace), (int) (this.subChartTop - buttonSize / 2));
        Paint paint = new Paint();
        Bitmap leftImage = Tools.decodeRawBitmap(getContext(), R.drawable.left_scroll_btn);
        int left_w = (int) buttonSize;
        // The height keeps the image's aspect ratio at width buttonSize: a 40 × 60 image becomes
        // 25 × 37.
        int left_h = (int) ((float) leftImage.getHeight() / leftImage.getWidth() * buttonSize);
        leftImage = Tools.scaleBitmap(leftImage, left_w, left_h);
        canvas.drawBitmap(leftImage, leftRect.centerX() - leftImage.getWidth() / 2, leftRect.centerY() - leftImage.getHeight() / 2, paint);

        Rect rightRect = new Rect((int) (this.getWidth() - buttonWidth - this.frameRightSpace),
                (int) (this.subChartTop - buttonHeight), this.getWidth() - this.frameRightSpace, (int) (this.subChartTop - buttonSize / 2));
        Bitmap rightImage = Tools.decodeRawBitmap(getContext(), R.drawable.right_scroll_btn);
        int width = (int) buttonSize;
        int height = (int) ((float) rightImage.getHeight() / rightImage.getWidth() * buttonSize);
        rightImage = Tools.scaleBitmap(rightImage, width, height);
        canvas.drawBitmap(rightImage, rightRect.centerX() - rightImage.getWidth() / 2, rightRect.centerY() - rightImage.getHeight() / 2, paint);

        Bitmap zoomIn = Tools.decodeRawBitmap(getContext(), R.drawable.zoom_add);
        zoomIn = Tools.scaleBitmap(zoomIn, zoomInBtn.getWidth(), zoomInBtn.getHeight());
        // The zoom icons sit at 95% of the main chart's bottom y, aligned with the left edges of
        // the two arrow cells.
        canvas.drawBitmap(zoomIn, rightRect.left,
                (this.titleHeight * 2 + this.frameUpSpace + this.mainChartHeight) * 0.95f, paint);

        Bitmap zoomOut = Tools.decodeRawBitmap(getContext(), R.drawable.zoom_sub);
        zoomOut = Tools.scaleBitmap(zoomOut, zoomOutBtn.getWidth(), zoomOutBtn.getHeight());
        canvas.drawBitmap(zoomOut, leftRect.left,
                (this.titleHeight * 2 + this.frameUpSpace + this.mainChartHeight) * 0.95f, paint);

        // 向后翻
        leftScrollBtn.setX(leftRect.left);
        leftScrollBtn.setY(leftRect.top);
        leftScrollBtn.setMinimumHeight(leftRect.bottom - leftRect.top);
        leftScrollBtn.setMinimumWidth(leftRect.right - leftRect.left);
        leftScrollBtn.setVisibility(VISIBLE);
        // Listeners are set again on each draw. The left arrow moves the window toward older bars
        // and the right arrow toward newer ones.
        leftScrollBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                moveBackward();
            }
        });

        // 向前翻
        rightScrollBtn.setX(rightRect.left);
        rightScrollBtn.setY(rightRect.top);
        rightScrollBtn.setMinimumHeight(rightRect.bottom - rightRect.top);
        rightScrollBtn.setMinimumWidth(rightRect.right - rightRect.left);
        rightScrollBtn.setVisibility(VISIBLE);
        rightScrollBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                moveForward();
            }
        });

        zoomInBtn.setX(rightRect.left);
        zoomInBtn.setY((this.titleHeight * 2 + this.frameUpSpace + this.mainChartHeight) * 0.95f);

        zoomInBtn.setVisibility(VISIBLE);
        // The view named zoomIn calls zoomIn, which adds bars; zoomOut removes them.
        zoomInBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                zoomIn();
            }
        });

        zoomOutBtn.setX(leftRect.left);
        zoomOutBtn.setY((this.titleHeight * 2 + this.frameUpSpace + this.mainChartHeight) * 0.95f);
        zoomOutBtn.setVisibility(VISIBLE);
        zoomOutBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                zoomOut();
            }
        });
    }

    /**
     * Shows 20 fewer bars per call until dataMaxCount is 30 or less: 69 → 49 → 29, then no further
     * change. The window keeps its right edge where it can.
     */
    private void zoomOut() {
        if (this.kLineData == null) {
            return;
        }

        if (this.dataMaxCount <= 30) {
            return;
        }
        this.dataMaxCount -= 20;
        // If the right edge sits too close to the data start to hold dataMaxCount bars, toIndex
        // becomes dataMaxCount − 1 when there is enough data, and otherwise the window becomes all the
        // data. In the normal case fromIndex follows the right edge: toIndex 199 with 49 bars
        // gives fromIndex 151.
        if (this.toIndex - this.dataMaxCount + 1 <= 0) {
            if (this.kLineData.getOHLCData().size() > this.dataMaxCount) {
                this.toIndex = this.dataMaxCount - 1;
            } else {
                this.toIndex = this.kLineData.getOHLCData().size() - 1;
                this.fromIndex = 0;
            }
        } else {
            this.fromIndex = this.toIndex - this.dataMaxCount + 1;
            if (this.fromIndex < 0) {
                this.fromIndex = 0;
            }
        }

        calculateRanges();
        postInvalidate();
    }

    /**
     * Shows 20 more bars per call while dataMaxCount is below 110: 69 → 89 → 109 → 129, then no
     * further change.
     */
    private void zoomIn() {
        if (this.kLineData == null) {
            return;
        }
        if (this.dataMaxCount >= 110) {
            return;
        }
        this.dataMaxCount += 20;
        // The window is re-anchored the same way as in zoomOut. With toIndex 249 and 89 bars, the
        // right edge stays and fromIndex becomes 161.
        if (this.toIndex - this.dataMaxCount + 1 <= 0) {
            if (this.kLineData.getOHLCData().size() > this.dataMaxCount) {
                this.toIndex = this.dataMaxCount - 1;
            } else {
                this.toIndex = this.kLineData.getOHLCData().size() - 1;
                this.fromIndex = 0;
            }
        } else {
            this.fromIndex = this.toIndex - this.dataMaxCount + 1;
            if (this.fromIndex < 0) {
                this.fromIndex = 0;
            }
        }

        calculateRanges();
        postInvalidate();

    }

    /**
     * Shifts the window five bars toward older data, and does nothing unless there are more bars
     * than dataMaxCount. fromIndex 12 becomes 7. A fromIndex of 5 or less snaps to 0 with toIndex
     * dataMaxCount − 1, which is 68 for 69 bars.
     */
    private void moveBackward() {
        if (this.kLineData == null) {
            return;
        }
        if (this.kLineData.getOHLCData().size() <= this.dataMaxCount) {
            return;
        }

        if (this.fromIndex - 5 > 0) {
            this.toIndex -= 5;
            this.fromIndex -= 5;
        } else {
            this.fromIndex = 0;
            this.toIndex = this.fromIndex + this.dataMaxCount - 1;
        }
        calculateRanges();
        postInvalidate();
    }

    /**
     * Shifts five bars toward newer data, snapping to the end when the step would pass the last
     * bar. With 300 bars, toIndex 297 and 69 bars, 302 passes 299, so the window becomes 231..299.
     */
    private void moveForward() {
        if (this.kLineData == null) {
            return;
        }
        if (this.kLineData.getOHLCData().size() <= this.dataMaxCount) {
            return;
        }

        if (this.toIndex + 5 > this.kLineData.getOHLCData().size()
                - 1) {
            this.toIndex = this.kLineData.getOHLCData().size() - 1;
            this.fromIndex = this.toIndex - this.dataMaxCount + 1;
        } else {
            this.toIndex += 5;
            this.fromIndex += 5;
        }
        calculateRanges();
        postInvalidate();
    }

    /**
     * Fills a gray panel over the right part of the main chart and centers the buy image with a
     * red caption below it. It moves maskLayerBtn onto the same rectangle, so taps on the panel
     * reach that view.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void drawMaskLayer(Canvas canvas) {

        // The panel ends frameRightSpace short of the right edge and reaches left by the detail
        // width plus frameLeftSpace. It spans the main chart vertically.
        Rect rect = new Rect((int) (this.getWidth() - this.frameLeftSpace - this.frameRightSpace - this.getResources().getDimension(R.dimen.xml_klineview_detail_width)), this.titleHeight * 2 + this.frameUpSpace, this.getWidth() - this.frameRightSpace, this.titleHeight * 2 + this.frameUpSpace + this.mainChartHeight);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(this.getResources().getColor(R.color.color_gray_bg));
        canvas.drawRect(rect, paint);

        //购买的图片
        Bitmap img = Tools.decodeRawBitmap(getContext(), R.drawable.image_buy);
        canvas.drawBitmap(img, rect.centerX() - img.getWidth() / 2, rect.centerY() - img.getHeight() / 2, paint);
        // the word under the image tells what a tap on the mask opens
        paint.setColor(this.getResources().getColor(R.color.color_red));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Tools.multiplyRound(14f, getResources().getDisplayMetrics().density));
        // The caption's baseline sits one text size below the bottom of the image.
        canvas.drawText("开通专业版", rect.centerX(), rect.centerY() + img.getHeight() / 2 + paint.getTextSize(), paint);

        maskLayerBtn.setX(rect.left);
        maskLayerBtn.setY(rect.top);
        maskLayerBtn.setMinimumHeight(rect.bottom - rect.top);
        maskLayerBtn.setMinimumWidth(rect.right - rect.left);

        maskLayerBtn.setVisibility(VISIBLE);
    }

    /**
     * Draws the first title row. It has a divider line, the last price and change tinted by their
     * direction, and high, low and open in fixed colours, in cells laid out on the columnWidth
     * grid.
     */
    private void drawTitle(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(238, 238, 238));
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth((int) getResources().getDimension(R.dimen.line_detail_width));
        paint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/DIN-Medium.otf"));//DIN-Medium
        canvas.drawLine(0, this.titleHeight, this.viewWidth, this.titleHeight, paint);

        // The cells span columns 0–2, 2–4.2, 4–7, 7–10 and 10–13 of the 16-column grid, shifted
        // right by padding.
        Rect firstTextRect = new Rect(this.padding, 0, this.padding + this.columnWidth * 2, this.titleHeight);
        Rect secondTextRect = new Rect(this.padding + this.columnWidth * 2, 0, this.padding + (int) (this.columnWidth * 4.2f), this.titleHeight);
        Rect thirdTextRect = new Rect(this.padding + (this.columnWidth * 4), 0, this.padding + this.columnWidth * 7, this.titleHeight);
        Rect fourthTextRect = new Rect(this.padding + this.columnWidth * 7, 0, this.padding + this.columnWidth * 10, this.titleHeight);
        Rect fifthTextRect = new Rect(this.padding + this.columnWidth * 10, 0, this.padding + this.columnWidth * 13, this.titleHeight);

        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Baseline = cell bottom − (cell height − text height) / 2 + 4, where text height is
        // fontMetrics.bottom − fontMetrics.top. A 40 px row with metrics top −10 and bottom 3
        // gives 40 − 13 + 4 = 31.
        int firstTextY = firstTextRect.bottom - (firstTextRect.bottom - firstTextRect.top - fontMetrics.bottom + fontMetrics.top) / 2 + 4;
        int secondTextY = secondTextRect.bottom - (secondTextRect.bottom - secondTextRect.top - fontMetrics.bottom + fontMetrics.top) / 2 + 4;
        int thirdTextY = thirdTextRect.bottom - (thirdTextRect.bottom - thirdTextRect.top - fontMetrics.bottom + fontMetrics.top) / 2 + 4;
        int fourthTextY = fourthTextRect.bottom - (fourthTextRect.bottom - fourthTextRect.top - fontMetrics.bottom + fontMetrics.top) / 2 + 4;
        int fifthTextY = fifthTextRect.bottom - (fifthTextRect.bottom - fifthTextRect.top - fontMetrics.bottom + fontMetrics.top) / 2 + 4;


        // The price is red when the last price is above yesterdayText, green when below and black
        // when equal. Both strings are parsed on each comparison.
        if (Float.valueOf(this.lastPriceText).floatValue() > Float.valueOf(this.yesterdayText).floatValue()) {
            paint.setColor(Color.rgb(222, 62, 62));
        } else if (Float.valueOf(this.lastPriceText).floatValue() < Float.valueOf(this.yesterdayText).floatValue()) {
            paint.setColor(Color.rgb(23, 119, 0));
        } else if (Float.valueOf(this.lastPriceText).floatValue() == Float.valueOf(this.yesterdayText).floatValue()) {
            paint.setColor(Color.BLACK);
        }
        // Any of high, low or open above 999 switches to the index title size; drawMaxMinLabels
        // applies the same test.
        if (Float.valueOf(this.highText).floatValue() > 999 || Float.valueOf(this.lowText).floatValue() > 999 || Float.valueOf(this.openText).floatValue() > 999) {
            paint.setTextSize(this.getResources().getDimension(R.dimen.xml_kline_index_title_text_size));
        } else {
            paint.setTextSize(this.getResources().getDimension(R.dimen.xml_kline_title_text_size));
        }
        canvas.drawText(this.lastPriceText, firstTextRect.centerX(), firstTextY, paint);
        canvas.drawText(this.changeText, secondTextRect.centerX(), secondTextY, paint);
        paint.setColor(Color.rgb(189, 0, 0));
        canvas.drawText(new StringBuffer("高 ").append(this.highText).toString(), thirdTextRect.centerX(), thirdTextY, paint);
        paint.setColor(Color.rgb(37, 179, 67));
        canvas.drawText(new StringBuffer("低 ").append(this.lowText).toString(), fourthTextRect.centerX(), fourthTextY, paint);

        paint.setColor(Color.rgb(66, 68, 168));
        canvas.drawText(new StringBuffer("开 ").append(this.openText).toString(), fifthTextRect.centerX(), fifthTextY, paint);
    }

    /**
     * Draws the MA5, MA10 and MA20 values on the second title row, each centered in its own cell
     * of a viewWidth / 11 grid.
     */
    private void drawMaLegend(Canvas canvas) {
        // 5,10,20日平均
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/DIN-Medium.otf"));

        if (Float.valueOf(this.ma5Text).floatValue() > 999 || Float.valueOf(this.ma10Text).floatValue() > 999 || Float.valueOf(this.ma20Text).floatValue() > 999) {
            paint.setTextSize(this.getResources().getDimension(R.dimen.xml_kline_index_title_text_size));
        } else {
            paint.setTextSize(this.getResources().getDimension(R.dimen.xml_kline_title_text_size));
        }

        int nTop5Padding = viewWidth / 11;
        int nTop5DaysItemWidth = nTop5Padding;
        int nTop5DaysItemHeight = this.titleHeight;
        int nTop5DaysItemBottom = nTop5DaysItemHeight * 2;

        int nTop10DaysItemLeft = nTop5Padding * 5;
        int nTop18DaysItemLeft = nTop5Padding * 8;
        // The cells span units 2–4.5, 5–7.5 and 8–10.5 of that grid, between titleHeight and twice
        // titleHeight. Example: width 1100 gives a 100 px unit, so MA5 is centered at x 325.
        Rect top5DaysRect = new Rect(nTop5Padding * 2, nTop5DaysItemHeight, (int) (4.5f * (float) nTop5DaysItemWidth), nTop5DaysItemBottom);
        Rect top10DaysRect = new Rect(nTop10DaysItemLeft, nTop5DaysItemHeight, (int) (7.5f * (float) nTop5DaysItemWidth), nTop5DaysItemBottom);
        Rect top18DaysRect = new Rect(nTop18DaysItemLeft, nTop5DaysItemHeight, (int) ((float) nTop5DaysItemWidth * 10.5f), nTop5DaysItemBottom);

        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centers the text box vertically: top + (row height − text height) / 2 − fontMetrics.top.
        // A 40 px row with metrics top −30 and bottom 8 puts the baseline 31 px below the row top.
        int  row5DaysY = top5DaysRect.top + (top5DaysRect.bottom - top5DaysRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        int row10DaysY = top10DaysRect.top + (top10DaysRect.bottom - top10DaysRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        int row18DaysY = top18DaysRect.top + (top18DaysRect.bottom - top18DaysRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;

        paint.setColor(Color.rgb(86, 86, 86));
        canvas.drawText(new StringBuffer("MA5: ").append(this.ma5Text).toString(), top5DaysRect.centerX(), row5DaysY, paint);

        paint.setColor(Color.rgb(186, 46, 191));
        canvas.drawText(new StringBuffer("MA10: ").append(this.ma10Text).toString(), top10DaysRect.centerX(), row10DaysY, paint);

        paint.setColor(Color.rgb(255, 173, 16));
        canvas.drawText(new StringBuffer("MA20: ").append(this.ma20Text).toString(), top18DaysRect.centerX(), row18DaysY, paint);

    }

    /**
     * Outlines the main chart from mainChartTop down mainChartHeight, and the sub chart from
     * subChartTop down to volumeFrameDownSpace above the bottom, both between the left and right
     * gaps.
     */
    private void drawFrame(Canvas canvas) {
        Paint linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(2);

        canvas.drawLine(this.frameLeftSpace, this.titleHeight * 2
                        + this.frameUpSpace,
                this.viewWidth - this.frameRightSpace, this.titleHeight * 2
                        + this.frameUpSpace, linePaint);// 上
        canvas.drawLine(this.frameLeftSpace, this.titleHeight * 2
                        + this.frameUpSpace, this.frameLeftSpace, this.titleHeight
                        * 2 + this.frameUpSpace + this.mainChartHeight, linePaint);
        // 左
        canvas.drawLine(this.viewWidth - this.frameRightSpace, this.titleHeight
                        * 2 + this.frameUpSpace, this.viewWidth
                        - this.frameRightSpace, this.titleHeight * 2
                        + this.frameUpSpace + this.mainChartHeight, linePaint); // 右

        canvas.drawLine(this.frameLeftSpace, this.titleHeight * 2
                        + this.frameUpSpace + this.mainChartHeight, this.viewWidth
                        - this.frameRightSpace, this.titleHeight * 2
                        + this.frameUpSpace + this.mainChartHeight, linePaint);
        // 中间
        canvas.drawLine(this.frameLeftSpace, this.subChartTop, this.viewWidth
                        - this.frameRightSpace, this.subChartTop, linePaint);

        // 副图边框左侧
        canvas.drawLine(this.frameLeftSpace, this.subChartTop,
                this.frameLeftSpace, this.viewHeight - this.volumeFrameDownSpace,
                linePaint);

        // 副图边框右侧
        canvas.drawLine(this.viewWidth - this.frameRightSpace, this.subChartTop,
                this.viewWidth - this.frameRightSpace,
                this.viewHeight - this.volumeFrameDownSpace, linePaint);

        canvas.drawLine(this.frameLeftSpace, this.viewHeight
                        - this.volumeFrameDownSpace, this.viewWidth
                        - this.frameRightSpace,
                this.viewHeight - this.volumeFrameDownSpace, linePaint);
    }

    private void drawGridLines(Canvas canvas) {
        Paint gridLinePaint = new Paint();
        gridLinePaint.setAntiAlias(true);
        gridLinePaint.setColor(Color.rgb(238, 238, 238));
        gridLinePaint.setStrokeWidth(1);
        int gridSpacing = this.mainChartHeight / 4;
        for (int i = 1; i <= 3; i++) {
            canvas.drawLine(this.frameLeftSpace, this.mainChartTop + gridSpacing * i,
                    this.viewWidth - this.frameRightSpace, this.mainChartTop
                            + gridSpacing * i, gridLinePaint);
        }
        canvas.drawLine(this.frameLeftSpace, this.subChartTop + gridSpacing / 2,
                this.viewWidth - this.frameRightSpace, this.subChartTop + gridSpacing / 2,
                gridLinePaint);
    }

    /**
     * Writes the five main chart price levels in the left gap, the window's start and end dates
     * under the sub chart, and the legend for the selected sub chart. It also writes that chart's
     * top value at the sub chart's top left, then draws the two tab labels through
     * drawIndicatorTitle.
     */
    private void drawYAxisLabels(Canvas canvas) {
        Paint labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(getResources().getDimension(R.dimen.xml_kline_y_price_text_size));
        labelPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/DIN-Medium.otf"));//DIN-Medium

        int top260ItemHeight = this.mainChartHeight / 4;

        float maxY = Float.valueOf(this.maxYText);
        float minY = Float.valueOf(this.minYText);
        // The levels are evenly spaced: maxY 12.00 and minY 8.00 give a step of 1.00 and labels
        // 12.00, 11.00, 10.00, 9.00 and 8.00 from top down. The two ends print the stored text;
        // the middle three are formatted here.
        float distance = (maxY - minY) / 4;
        float y = minY + distance;

        DecimalFormat decimalFormat = new DecimalFormat("##0.00");

        Paint.FontMetricsInt fontMetrics = labelPaint.getFontMetricsInt();
        // Each price label box is titleHeight tall and centered on its grid line within the left
        // gap, so the label's middle sits on the line.
        Rect numRect0 = new Rect(0,  this.mainChartTop + top260ItemHeight * 0 - this.titleHeight/2, this.frameLeftSpace,  this.mainChartTop + this.titleHeight/2);
        int  num0y = numRect0.top + (numRect0.bottom - numRect0.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        canvas.drawText(this.maxYText, numRect0.centerX(), num0y, labelPaint);

        Rect numRect1 = new Rect(0,  this.mainChartTop + top260ItemHeight * 1 - this.titleHeight/2, this.frameLeftSpace,  this.mainChartTop + top260ItemHeight * 1 + this.titleHeight/2);
        int  num1y = numRect1.top + (numRect1.bottom - numRect1.top - fontMetrics.bottom + fontMetrics.top) /2  - fontMetrics.top;
        canvas.drawText(decimalFormat.format(minY + distance * 3), numRect1.centerX(), num1y, labelPaint);

        Rect numRect2 = new Rect(0,  this.mainChartTop + top260ItemHeight * 2 - this.titleHeight/2, this.frameLeftSpace,  this.mainChartTop + top260ItemHeight * 2 + this.titleHeight/2);
        int  num2y = numRect2.top + (numRect2.bottom - numRect2.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        canvas.drawText(decimalFormat.format(2 * distance + minY), numRect2.centerX(), num2y, labelPaint);

        Rect numRect3 = new Rect(0,  this.mainChartTop + top260ItemHeight * 3 - this.titleHeight/2, this.frameLeftSpace,  this.mainChartTop + top260ItemHeight * 3 + this.titleHeight/2);
        int  num3y = numRect3.top + (numRect3.bottom - numRect3.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        canvas.drawText(decimalFormat.format(y), numRect3.centerX(), num3y, labelPaint);

        Rect numRect4 = new Rect(0,  this.mainChartTop + top260ItemHeight * 4 - this.titleHeight/2, this.frameLeftSpace,  this.mainChartTop + top260ItemHeight * 4 + this.titleHeight/2);
        int  num4y = numRect4.top + (numRect4.bottom - numRect4.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        canvas.drawText(this.minYText, numRect4.centerX(), num4y, labelPaint);

        labelPaint.setTextSize(getResources().getDimension(R.dimen.xml_kline_y_price_text_size));
        labelPaint.setTextAlign(Paint.Align.LEFT);
        // Both date boxes are volumeFrameDownSpace tall, with their top a third of that gap minus
        // 20 px above the sub chart's bottom line. The start date is left-aligned at the frame's
        // left and the end date right-aligned at its right.
        Rect startDateRect = new Rect(this.frameLeftSpace, this.viewHeight - this.volumeFrameDownSpace - this.volumeFrameDownSpace / 3 + 20, this.frameLeftSpace, this.viewHeight - this.volumeFrameDownSpace / 3 + 20);
        int  startDatey = startDateRect.top + (startDateRect.bottom - startDateRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        canvas.drawText(this.startDate, startDateRect.left, startDatey, labelPaint);

        labelPaint.setTextAlign(Paint.Align.RIGHT);
        Rect endDateRect = new Rect(this.viewWidth - this.frameRightSpace - 100, this.viewHeight - this.volumeFrameDownSpace - this.volumeFrameDownSpace / 3 + 20, this.viewWidth - this.frameRightSpace, this.viewHeight - this.volumeFrameDownSpace / 3 + 20);
        int  endDatey = endDateRect.top + (endDateRect.bottom - endDateRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        canvas.drawText(this.endDate, endDateRect.right, endDatey, labelPaint);

        String volumeStr = "";
        if (Integer.valueOf(this.chartTypes.get(this.dataType)) == 0) {
            // For volume, the sub chart's top value is the padded ceiling from calculateRanges.
            volumeStr = Tools.formatMoney(Double.valueOf(this.maxVolumeText));
            labelPaint.setTextSize(getResources().getDimension(R.dimen.xml_kline_title_text_size));
            int padding = this.viewWidth / 8;
            labelPaint.setTextAlign(Paint.Align.LEFT);
            // The text size is reduced by sixteen 56ths for the four-item layout and by ten 56ths
            // for the other: a size of 28 gives 20 or 23.
            float textSize = labelPaint.getTextSize();
            float dxSize = textSize / 56f;
            labelPaint.setTextSize(textSize - dxSize * 16f);
            Rect volumeParamRect = new Rect(padding, this.subChartTop - this.upDownFrameSpace / 2 - this.titleHeight / 2, this.viewWidth - padding, this.subChartTop - this.upDownFrameSpace / 2 + this.titleHeight / 2);
            int  volumeParamRecty = volumeParamRect.top + (volumeParamRect.bottom - volumeParamRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;

            // Above 480 dpi and for daily data, four items fit, including turnover, at 1.5, 2.575,
            // 3.65 and 4.83 times viewWidth / 8. A width of 1080 puts them at x 202.5, 347.6,
            // 492.8 and 652.1. Otherwise turnover is left out and three larger items are spaced
            // wider.
            if (this.getResources().getDisplayMetrics().densityDpi > 480 && this.dataDateType == 0) {
                String str = new StringBuffer("总手:").append(Tools.formatMoney(Double.valueOf(this.volumeText))).toString();
                canvas.drawText(str, volumeParamRect.left * 1.5f, volumeParamRecty, labelPaint);

                str = new StringBuffer("MA5:").append(Tools.formatMoney(Double.valueOf(this.volumeMa5Text))).toString();
                canvas.drawText(str, volumeParamRect.left * 2.575f, volumeParamRecty, labelPaint);

                str = new StringBuffer("MA10:").append(Tools.formatMoney(Double.valueOf(this.volumeMa10Text))).toString();
                labelPaint.setColor(Color.rgb(186, 46, 191));
                canvas.drawText(str, volumeParamRect.left * 3.65f, volumeParamRecty, labelPaint);

                str = new StringBuffer("换手率:").append(this.turnoverText).toString();
                labelPaint.setColor(Color.LTGRAY);
                canvas.drawText(str, volumeParamRect.left * 4.83f, volumeParamRecty, labelPaint);
            } else {
                labelPaint.setTextSize(textSize - dxSize * 10f);

                String str = new StringBuffer("总手:").append(Tools.formatMoney(Double.valueOf(this.volumeText))).toString();
                canvas.drawText(str, volumeParamRect.left * 1.6f, volumeParamRecty, labelPaint);

                str = new StringBuffer("MA5:").append(Tools.formatMoney(Double.valueOf(this.volumeMa5Text))).toString();
                canvas.drawText(str, volumeParamRect.left * 3f, volumeParamRecty, labelPaint);

                str = new StringBuffer("MA10:").append(Tools.formatMoney(Double.valueOf(this.volumeMa10Text))).toString();
                labelPaint.setColor(Color.rgb(186, 46, 191));
                canvas.drawText(str, volumeParamRect.left * 4.4f, volumeParamRecty, labelPaint);
            }

        } else if (Integer.valueOf(this.chartTypes.get(this.dataType)) == 1) {
            // buildKdjPoints always scales KDJ from 0 to 100, so its top label is the fixed 100.
            volumeStr = "100";
            labelPaint.setTextSize(getResources().getDimension(R.dimen.xml_kline_y_price_text_size));
            // Three legend cells on a (viewWidth − 1.2 × upDownFrameSpace) / 11 grid, at units
            // 2–5, 5–8 and 8–11.
            int btnWidth = this.viewWidth - (int) (this.upDownFrameSpace * 1.2f);
            int padding = btnWidth / 11;
            labelPaint.setTextAlign(Paint.Align.CENTER);
            Rect one = new Rect(padding * 2, this.subChartTop - this.upDownFrameSpace / 2 - this.titleHeight / 2, padding * 5, this.subChartTop - this.upDownFrameSpace / 2 + this.titleHeight / 2);
            int  oney = one.top + (one.bottom - one.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;

            String str = new StringBuffer("K:").append(this.kText).toString();
            labelPaint.setColor(Color.rgb(68, 68, 68));
            canvas.drawText(str, one.centerX(), oney, labelPaint);

            Rect tow = new Rect(padding * 5, this.subChartTop - this.upDownFrameSpace / 2 - this.titleHeight / 2, padding * 8, this.subChartTop - this.upDownFrameSpace / 2 + this.titleHeight / 2);
            int  towy = tow.top + (tow.bottom - tow.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;

            str = new StringBuffer("D:").append(this.dText).toString();
            labelPaint.setColor(Color.rgb(25, 57, 137));
            canvas.drawText(str, tow.centerX(), towy, labelPaint);

            Rect three = new Rect(padding * 8, this.subChartTop - this.upDownFrameSpace / 2 - this.titleHeight / 2, padding * 11, this.subChartTop - this.upDownFrameSpace / 2 + this.titleHeight / 2);
            int  threey = three.top + (three.bottom - three.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;

            str = new StringBuffer("J:").append(this.jText).toString();
            labelPaint.setColor(Color.rgb(158, 1, 255));
            canvas.drawText(str, three.centerX(), threey, labelPaint);
        } else if (Integer.valueOf(this.chartTypes.get(this.dataType)) == 2) {
            // The top label shows calculateRanges' MACD maximum, while buildMacdPoints scales the
            // lines by extremes it computes itself.
            volumeStr = this.macdMaxText;
            labelPaint.setTextSize(getResources().getDimension(R.dimen.xml_kline_y_price_text_size));
            labelPaint.setTextAlign(Paint.Align.CENTER);
            float item_w = (this.viewWidth - (int) (this.upDownFrameSpace * 1.2f)) / 11;
            Rect one = new Rect((int) (item_w * 2.1f), this.subChartTop - this.upDownFrameSpace / 2 - this.titleHeight / 2, (int) (item_w * 5.1f), this.subChartTop - this.upDownFrameSpace / 2 + this.titleHeight / 2);
            int  oney = one.top + (one.bottom - one.top - fontMetrics.bottom + fontMetrics.top) / 2  - fontMetrics.top;

            String str = new StringBuffer("MACD:").append(this.macdText).toString();
            labelPaint.setColor(Color.BLACK);
            canvas.drawText(str, one.centerX() + 20, oney, labelPaint);

            Rect two = new Rect((int) (item_w * 5), this.subChartTop - this.upDownFrameSpace / 2 - this.titleHeight / 2, (int) (item_w * 8), this.subChartTop - this.upDownFrameSpace / 2 + this.titleHeight / 2);
            int  twoy = two.top + (two.bottom - two.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;

            str = new StringBuffer("D:").append(this.difText).toString();
            labelPaint.setColor(Color.rgb(25, 57, 137));
            canvas.drawText(str, two.centerX(), twoy, labelPaint);

            Rect three = new Rect((int) (item_w * 8), this.subChartTop - this.upDownFrameSpace / 2 - this.titleHeight / 2, (int) (item_w * 11), this.subChartTop - this.upDownFrameSpace / 2 + this.titleHeight / 2);
            int  threey = three.top + (three.bottom - three.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;

            str = new StringBuffer("M:").append(this.deaText).toString();
            labelPaint.setColor(Color.DKGRAY);
            canvas.drawText(str, three.centerX(), threey, labelPaint);
        } else if (Integer.valueOf(this.chartTypes.get(this.dataType)) == 3) {
            volumeStr = Tools.formatMoney(Double.valueOf(this.bollMaxText));
            labelPaint.setTextSize(getResources().getDimension(R.dimen.xml_kline_title_text_size));
            int padding = this.viewWidth / 8;
            labelPaint.setTextAlign(Paint.Align.LEFT);
            float textSize = labelPaint.getTextSize();
            float dxSize = textSize / 56f;
            labelPaint.setTextSize(textSize - dxSize * 16f);
            Rect one = new Rect(padding, this.subChartTop - this.upDownFrameSpace / 2
                    - this.titleHeight / 2, this.viewWidth - padding, this.subChartTop
                    - this.upDownFrameSpace / 2 + this.titleHeight / 2);
            int  oney = one.top + (one.bottom - one.top - fontMetrics.bottom + fontMetrics.top) / 2  - fontMetrics.top;

            labelPaint.setTextSize(textSize - dxSize * 10f);
            String str = new StringBuffer("U:").append(this.bollUpperText).toString();
            labelPaint.setColor(Color.rgb(240, 70, 70));
            canvas.drawText(str, one.left * 1.6f, oney, labelPaint);

            str = new StringBuffer("M:").append(this.bollMidText).toString();
            labelPaint.setColor(Color.rgb(25, 57, 137));
            canvas.drawText(str, one.left * 3f, oney, labelPaint);

            str = new StringBuffer("L:").append(this.bollLowerText).toString();
            labelPaint.setColor(Color.rgb(23, 119, 0));
            canvas.drawText(str, one.left * 4.4f, oney, labelPaint);
        } else if (Integer.valueOf(this.chartTypes.get(this.dataType)) == 4) {
            // The RSI label shows rsiMaxText, and buildRsiPoints scales from 0 up to that value
            // cut to an integer.
            volumeStr = this.rsiMaxText;
            labelPaint.setTextSize(getResources().getDimension(R.dimen.xml_kline_y_price_text_size));
            int btnWidth = this.viewWidth - (int) (this.upDownFrameSpace * 1.2f);
            int padding = btnWidth / 11;
            labelPaint.setTextAlign(Paint.Align.CENTER);
            Rect one = new Rect(padding * 2, this.subChartTop - this.upDownFrameSpace / 2
                    - this.titleHeight / 2, padding * 5, this.subChartTop
                    - this.upDownFrameSpace / 2 + this.titleHeight / 2);
            int  oney = one.top + (one.bottom - one.top - fontMetrics.bottom + fontMetrics.top) / 2  - fontMetrics.top;

            String str = new StringBuffer("6:").append(this.rsi6Text).toString();
            labelPaint.setColor(Color.rgb(68, 68, 68));
            canvas.drawText(str, one.centerX(), oney, labelPaint);

            Rect tow = new Rect(padding * 5, this.subChartTop - this.upDownFrameSpace / 2 - this.titleHeight / 2, padding * 8, this.subChartTop - this.upDownFrameSpace / 2 + this.titleHeight / 2);
            int  twoy = tow.top + (tow.bottom - tow.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;

            str = new StringBuffer("12:").append(this.rsi12Text).toString();
            labelPaint.setColor(Color.rgb(25, 57, 137));
            canvas.drawText(str, tow.centerX(), twoy, labelPaint);

            Rect three = new Rect(padding * 8, this.subChartTop - this.upDownFrameSpace / 2 - this.titleHeight / 2, padding * 11, this.subChartTop - this.upDownFrameSpace / 2 + this.titleHeight / 2);
            int  threey = three.top + (three.bottom - three.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;

            str = new StringBuffer("24:").append(this.rsi24Text).toString();
            labelPaint.setColor(Color.rgb(158, 1, 255));
            canvas.drawText(str, three.centerX(), threey, labelPaint);
        } else if (Integer.valueOf(this.chartTypes.get(this.dataType)) == 5) {
            // CCI gets no top-left value. Its band edges are labelled at cciTopY and cciBottomY
            // instead.
            volumeStr = "";
            labelPaint.setTextSize(getResources().getDimension(R.dimen.xml_kline_y_price_text_size));
            int btnWidth = this.viewWidth - (int) (this.upDownFrameSpace * 1.2f);
            int padding = btnWidth / 11;
            labelPaint.setTextAlign(Paint.Align.CENTER);
            Rect one = new Rect(padding * 2, this.subChartTop - this.upDownFrameSpace / 2
                    - this.titleHeight / 2, padding * 5, this.subChartTop
                    - this.upDownFrameSpace / 2 + this.titleHeight / 2);
            int  oney = one.top + (one.bottom - one.top - fontMetrics.bottom + fontMetrics.top) / 2  - fontMetrics.top;

            String str = new StringBuffer("CCI:").append(this.cciValue).toString();
            labelPaint.setColor(Color.rgb(68, 68, 68));
            canvas.drawText(str, one.centerX() + 50, oney, labelPaint);

            labelPaint.setColor(Color.BLACK);
            // When the window's CCI passes ±100, buildCciPoints puts the band edges at ±100, so
            // these labels are capped the same way.
            if (Float.valueOf(cciMaxText) > 100) {
                canvas.drawText("100", this.frameLeftSpace / 2, cciTopY + this.titleHeight / 8, labelPaint);
            } else {
                canvas.drawText(this.cciMaxText, this.frameLeftSpace / 2, cciTopY + this.titleHeight / 8, labelPaint);
            }

            if (Float.valueOf(cciMinText) < -100) {
                canvas.drawText("-100", this.frameLeftSpace / 2, cciBottomY + this.titleHeight / 8, labelPaint);
            } else {
                canvas.drawText(this.cciMinText, this.frameLeftSpace / 2, cciBottomY + this.titleHeight / 8, labelPaint);
            }
        }
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(getResources().getDimension(R.dimen.xml_kline_title_text_size));

        // The sub chart's top value is centered vertically on subChartTop in the left gap.
        Rect firstRect = new Rect(0, this.subChartTop - this.titleHeight / 2, this.frameLeftSpace, this.subChartTop + this.titleHeight / 2);
        int  firstRecty = firstRect.top + (firstRect.bottom - firstRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        canvas.drawText(volumeStr, firstRect.centerX(), firstRecty, labelPaint);

        drawIndicatorTitle(canvas);
    }

    /**
     * Paints two tab labels on a scaled background: the period tab in the second title row and the
     * chart type tab just above the sub chart. It then moves dayChangeBtn and typeChangeBtn onto
     * them.
     */
    private void drawIndicatorTitle(Canvas canvas) {
        // dataDateType 0, 1 and 2 choose among three period labels; any other value keeps the
        // first.
        String periodTitle = "日";
        switch (this.dataDateType) {
            case 0:
                periodTitle = "日";
                break;
            case 1:
                periodTitle = "周";
                break;
            case 2:
                periodTitle = "月";
                break;
        }
        // The volume label is the default, so chart type 0 and any unknown type both show it.
        String rightPeriodTitle = "成交量";
        if (Integer.valueOf(this.chartTypes.get(this.dataType)) == 1) {
            rightPeriodTitle = "KDJ";
        } else if (Integer.valueOf(this.chartTypes.get(this.dataType)) == 2) {
            rightPeriodTitle = "MACD";
        } else if (Integer.valueOf(this.chartTypes.get(this.dataType)) == 3) {
            rightPeriodTitle = "BOLL";
        } else if (Integer.valueOf(this.chartTypes.get(this.dataType)) == 4) {
            rightPeriodTitle = "RSI";
        } else if (Integer.valueOf(this.chartTypes.get(this.dataType)) == 5) {
            rightPeriodTitle = "CCI";
        }
        Paint linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.WHITE);
        linePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setTextSize(getResources().getDimension(R.dimen.xml_kline_y_text_size));
        linePaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/DIN-Medium.otf"));//DIN-Medium
        // The tab width is two elevenths of the view width with integer division first: a width of
        // 1080 gives 98 × 2 = 196.
        int padding = viewWidth / 11 * 2;
        int volume_item_w = padding;
        int volume_item_h = this.titleHeight;
        int ma5_item_h = this.titleHeight * 2;

        Paint.FontMetricsInt fontMetrics = linePaint.getFontMetricsInt();
        Rect topPeriodRect = new Rect(0, volume_item_h, volume_item_w, ma5_item_h);

        int  topPeriodRecty = topPeriodRect.top + (topPeriodRect.bottom - topPeriodRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;

        Bitmap topScaleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.title_bg);
        // The background is scaled 10 px shorter than titleHeight and drawn 5 px below the row's
        // top, which leaves 5 px above and below it.
        Bitmap changeTopBottomBitmap = Tools.scaleBitmap(topScaleBitmap, volume_item_w, this.titleHeight - 10);
        canvas.drawBitmap(changeTopBottomBitmap, 0, this.titleHeight + 5, linePaint);
        linePaint.setColor(Color.WHITE);
        linePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(periodTitle, topPeriodRect.centerX(), topPeriodRecty, linePaint);
        this.dayChangeBtn.setX(topPeriodRect.left);
        this.dayChangeBtn.setY(topPeriodRect.top);

        // The lower tab spans from three quarters to one quarter of upDownFrameSpace above
        // subChartTop, with the same background drawn at its top.
        Rect bottomPeriodRect = new Rect(0, this.subChartTop - this.upDownFrameSpace / 4 * 3, volume_item_w, this.subChartTop - this.upDownFrameSpace / 4);
        int  bottomPeriodRecty = bottomPeriodRect.top + (bottomPeriodRect.bottom - bottomPeriodRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;

        canvas.drawBitmap(changeTopBottomBitmap, 0, this.subChartTop - this.upDownFrameSpace / 4 * 3, linePaint);
        linePaint.setColor(Color.WHITE);
        linePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(rightPeriodTitle, bottomPeriodRect.centerX(), bottomPeriodRecty, linePaint);
        this.typeChangeBtn.setX(bottomPeriodRect.left);
        this.typeChangeBtn.setY(bottomPeriodRect.top);
    }

    /**
     * Draws the crosshair for the touched bar: a value box at touchY with the price or indicator
     * value under the finger, a vertical line through the bar in both charts and a date box under
     * the sub chart. It also copies that bar's values into the title and legend texts, which the
     * later drawers in onDraw show.
     */
    private void drawDetailPanel(Canvas canvas) {
        if (!this.showDetail) {
            return;
        }

        if (this.kLinePoints == null || this.kLinePoints.size() <= 0) {
            return;
        }

        int rectWidth = (int) getResources().getDimension(R.dimen.xml_kline_detail_width);
        int rectHeight = (int) getResources().getDimension(R.dimen.xml_kline_detail_height);
        Float maxY = Float.valueOf(this.maxYText);
        Float minY = Float.valueOf(this.minYText);
        DecimalFormat decimalFormat = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
        String onTouPriceText = "";
        // Inverts the main chart mapping: value = minY + (maxY − minY) / height × distance from
        // the chart bottom. With minY 9, maxY 12, height 600, top 90 and touchY 390, the finger is
        // 300 px up, giving 9 + 0.005 × 300 = 10.50.
        if (this.touchY >= this.mainChartTop && this.touchY <= this.mainChartTop + this.mainChartHeight) {
            float mainChartRangePerPixel = (maxY - minY) / this.mainChartHeight;
            float onTouchPriceFloat = minY + mainChartRangePerPixel
                    * (this.mainChartHeight - touchY + this.mainChartTop);
            onTouPriceText = decimalFormat.format(onTouchPriceFloat);
        } else if (this.touchY >= this.subChartTop
                && this.touchY <= this.subChartTop + this.subChartHeight) {
            // The sub chart range is swapped in only for daily data; for other periods maxY and
            // minY keep the price range read above. KDJ uses 0 as its floor here.
            if (this.dataDateType == 0) {
                if (Integer.valueOf(this.chartTypes.get(this.dataType)) == 0) {
                    // minVolumeText is only ever "0" in this class, so the volume reading runs
                    // from 0 up to the padded ceiling.
                    maxY = Float.valueOf(this.maxVolumeText);
                    minY = Float.valueOf(this.minVolumeText);
                } else if (Integer.valueOf(this.chartTypes.get(this.dataType)) == 1) {
                    maxY = Float.valueOf(this.kdjMaxText);
                    minY = 0.0f;
                } else if (Integer.valueOf(this.chartTypes.get(this.dataType)) == 2) {
                    maxY = Float.valueOf(this.macdMaxText);
                    minY = Float.valueOf(this.macdMinText);
                } else if (Integer.valueOf(this.chartTypes.get(this.dataType)) == 3) {
                    maxY = Float.valueOf(this.bollMaxText);
                    minY = Float.valueOf(this.bollMinText);
                } else if (Integer.valueOf(this.chartTypes.get(this.dataType)) == 4) {
                    maxY = Float.valueOf(this.rsiMaxText);
                    minY = Float.valueOf(this.rsiMinText);
                } else if (Integer.valueOf(this.chartTypes.get(this.dataType)) == 5) {
                    maxY = Float.valueOf(this.cciMaxText);
                    minY = Float.valueOf(this.cciMinText);
                }
            }

            float subChartRangePerPixel = (maxY - minY) / this.subChartHeight;
            float onTouchPriceFloat = minY + subChartRangePerPixel
                    * (this.subChartHeight - this.touchY + this.subChartTop);
            onTouPriceText = decimalFormat.format(onTouchPriceFloat);
            if (Integer.valueOf(this.chartTypes.get(this.dataType)) == 0) {
                String str = Tools.formatMoney(Double.valueOf(onTouPriceText));
                onTouPriceText = str;
            }
        }

        // quadrant 1 means the touch is right of half the chart width, and the value box then goes
        // to the left edge; otherwise the box goes to the right edge.
        int quadrant = 0;
        float xCenter = getWidth() - this.frameLeftSpace - this.frameRightSpace;
        if (this.touchX > xCenter / 2) {
            quadrant = 1;
        }
        // Bar index from x is (touchX − frameLeftSpace) / pixelsPerBar, truncated and clamped to
        // the list. touchX 300 with a left gap of 80 and 13.48 px per bar gives 16, the 17th bar
        // of the window.
        int priceIndex = (int) ((this.touchX - this.frameLeftSpace) / this.pixelsPerBar);
        if (priceIndex > this.kLinePoints.size() - 1) {
            priceIndex = this.kLinePoints.size() - 1;
        }
        if (priceIndex < 0) {
            priceIndex = 0;
        }
        if (this.kLinePoints.size() == 0) {
            return;
        }
        KLinePointEntity pointEntity = this.kLinePoints.get(priceIndex);

        String lastPriceText = decimalFormat.format(pointEntity.getClosePrice());
        String lowPriceText = decimalFormat.format(pointEntity.getLowPrice());
        String highPriceText = decimalFormat.format(pointEntity
                .getHighPrice());
        String ma10Text = decimalFormat.format(pointEntity.getMa10Price());
        String ma20Text = decimalFormat.format(pointEntity.getMa20Price());
        String ma5Text = decimalFormat.format(pointEntity.getMa5Price());
        String openPriceText = decimalFormat
                .format(pointEntity.getOpenPrice());
        String yestodayPriceText = decimalFormat.format(pointEntity
                .getYesterdayPrice());
        String date = pointEntity.getTime();
        PointF highPoint = pointEntity.getHighPoint();

        this.lastPriceText = lastPriceText;
        this.openText = openPriceText;
        this.highText = highPriceText;
        this.lowText = lowPriceText;
        this.yesterdayText = yestodayPriceText;
        // The change is measured against the bar's yesterdayPrice. buildKLinePoints sets that to
        // the previous window bar's close, and to 0 for the window's first bar. The first bar
        // therefore shows dashes, unless the data has a single bar, which compares with
        // todayInitPrice instead.
        this.changeText = decimalFormat.format(
                (pointEntity.getClosePrice() - pointEntity.getYesterdayPrice())
                        / pointEntity.getYesterdayPrice() * 100);

        if (this.kLineData.getOHLCData().size() == 1) {
            this.changeText = decimalFormat.format(
                    (pointEntity.getClosePrice() - Float.valueOf(this.kLineData.getTodayInitPrice()).floatValue())
                            / Float.valueOf(this.kLineData.getTodayInitPrice()).floatValue() * 100);
        }
        if (pointEntity.getYesterdayPrice() == 0 && this.kLineData.getOHLCData().size() != 1) {
            this.changeText = "---";
        } else {
            this.changeText = new StringBuffer(this.changeText).append("%").toString();
        }
        this.ma5Text = ma5Text;
        this.ma10Text = ma10Text;
        this.ma20Text = ma20Text;

        // Indicator texts are updated only when the volume, KDJ and MACD lists are filled. The
        // BOLL, RSI and CCI lists are read at the same position, since drawKLine builds all six
        // for the same window.
        if (this.volumePoints.size() > 0 && this.kdjPoints.size() > 0 && this.macdPoints.size() > 0) {
            VolumePointEntity volumePointEntity = this.volumePoints
                    .get(priceIndex);
            KDJPointEntity kdjPointEntity = this.kdjPoints.get(priceIndex);
            MACDPointEntity macdPointEntity = this.macdPoints
                    .get(priceIndex);
            BOLLPointEntity bollPointEntity = this.bollPoints
                    .get(priceIndex);
            RSIPointEntity rsiPointEntity = this.rsiPoints
                    .get(priceIndex);
            CCIPointEntity cciPointEntity = this.cciPoints
                    .get(priceIndex);

            this.volumeText = decimalFormat.format(volumePointEntity.getVolume());
            this.volumeMa5Text = decimalFormat.format(volumePointEntity
                    .getVolumeMA5());
            this.volumeMa10Text = decimalFormat.format(volumePointEntity
                    .getVolumeMA10());
            // Turnover is taken only for daily data, since buildVolumePoints stores it only then.
            // 0.00% shows as dashes.
            if (this.dataDateType == 0) {
                this.turnoverText = volumePointEntity.getTurnover();
                if ("0.00%".equals(turnoverText)) {
                    turnoverText = "---";
                }
            }

            this.kText = decimalFormat.format(kdjPointEntity.getK());
            this.dText = decimalFormat.format(kdjPointEntity.getD());
            this.jText = decimalFormat.format(kdjPointEntity.getJ());

            this.macdText = decimalFormat.format(macdPointEntity.getMACD());
            this.difText = decimalFormat.format(macdPointEntity.getDIF());
            this.deaText = decimalFormat.format(macdPointEntity.getDEA());

            this.bollUpperText = decimalFormat.format(bollPointEntity.getUPER());
            this.bollMidText = decimalFormat.format(bollPointEntity.getMIA());
            this.bollLowerText = decimalFormat.format(bollPointEntity.getLOWER());

            this.rsi6Text = decimalFormat.format(rsiPointEntity.getRSI6());
            this.rsi12Text = decimalFormat.format(rsiPointEntity.getRSI12());
            this.rsi24Text = decimalFormat.format(rsiPointEntity.getRSI24());

            this.cciValue = decimalFormat.format(cciPointEntity.getCCI14());
        }

        Paint panelPaint = new Paint();
        panelPaint.setAntiAlias(true);
        panelPaint.setColor(Color.BLACK);
        panelPaint.setTextAlign(Paint.Align.CENTER);
        panelPaint.setStrokeWidth((int) getResources().getDimension(R.dimen.line_detail_width));
        panelPaint.setTextSize(getResources().getDimension(R.dimen.xml_kline_detail_text_size));
        // For an ex-dividend bar, a line at the main chart's top left is built from the bar's
        // event data, adding one phrase for each of give, transfer and dividend that is above 0.
        // Text size and alignment are restored afterwards.
        if (pointEntity.isExData()) {
            panelPaint.setTextAlign(Paint.Align.LEFT);
            panelPaint.setTextSize(getResources().getDimension(R.dimen.xml_kline_index_title_text_size));
            StringBuffer title = new StringBuffer();
            ExDividendArrBean exArrBean = pointEntity.getExData();
            title.append("每十股");
            if (exArrBean.getGive() > 0) {
                title.append("送");
                title.append(exArrBean.getGive());
                title.append("股");
            }
            if (exArrBean.getTransfer() > 0) {
                title.append("转赠");
                title.append(exArrBean.getTransfer());
                title.append("股");
            }
            if (exArrBean.getDividend() > 0) {
                title.append("派息");
                title.append(exArrBean.getDividend());
                title.append("元");
            }
            canvas.drawText(title.toString(), this.frameLeftSpace, this.mainChartTop + titleHeight / 3, panelPaint);
            panelPaint.setTextAlign(Paint.Align.CENTER);
            panelPaint.setTextSize(getResources().getDimension(R.dimen.xml_kline_detail_text_size));
        }

        panelPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/DIN-Medium.otf"));//DIN-Medium

        Paint.FontMetricsInt fontMetrics = panelPaint.getFontMetricsInt();
        panelPaint.setStyle(Paint.Style.FILL);
        Rect detailRect;
        int detailY;
        // Both layouts draw the horizontal line only across the side the value box does not cover.
        // When touchY is in neither chart, no line and no box are drawn, and the value text drawn
        // later is empty.
        if (quadrant == 0) {
            if (this.touchY >= this.mainChartTop && this.touchY <= this.mainChartTop + this.mainChartHeight) {
                canvas.drawLine(this.frameLeftSpace, (int) this.touchY, this
                        .getWidth()
                        - this.frameRightSpace - rectWidth, (int) this.touchY,
                        panelPaint);
            } else if (this.touchY >= this.subChartTop
                    && this.touchY <= this.subChartTop + this.subChartHeight) {
                canvas.drawLine(this.frameLeftSpace, (int) this.touchY, this
                                .getWidth() - this.frameRightSpace - rectWidth,
                        (int) this.touchY, panelPaint);

            }
            detailRect = new Rect(this.getWidth() - this.frameRightSpace - rectWidth, (int) this.touchY - rectHeight / 2, this
                    .getWidth()
                    - this.frameRightSpace, (int) this.touchY + rectHeight / 2);
            detailY = detailRect.top + (detailRect.bottom - detailRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        } else {
            if (this.touchY >= this.mainChartTop && this.touchY <= this.mainChartTop + this.mainChartHeight) {
                canvas.drawLine(this.frameLeftSpace + rectWidth,
                        (int) this.touchY, this.getWidth() - this.frameRightSpace,
                        (int) this.touchY, panelPaint);
            } else if (this.touchY >= this.subChartTop
                    && this.touchY <= this.subChartTop + this.subChartHeight) {
                canvas.drawLine(this.frameLeftSpace + rectWidth,
                        (int) this.touchY, this.getWidth() - this.frameRightSpace,
                        (int) this.touchY, panelPaint);
            }
            detailRect = new Rect(this.frameLeftSpace, (int) this.touchY - rectHeight / 2,  this.frameLeftSpace + rectWidth, (int) this.touchY
                    + rectHeight / 2);
            detailY = detailRect.top + (detailRect.bottom - detailRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        }

        if (this.touchY >= this.mainChartTop && this.touchY <= this.mainChartTop + this.mainChartHeight) {
            canvas.drawRect(detailRect, panelPaint);
        } else if (this.touchY >= this.subChartTop && this.touchY <= this.subChartTop + this.subChartHeight) {
            canvas.drawRect(detailRect, panelPaint);
        }

        // The vertical line passes through the bar's high point x, which every point of that bar
        // shares.
        canvas.drawLine(highPoint.x, this.mainChartTop, highPoint.x, this.mainChartTop + this.mainChartHeight, panelPaint);
        canvas.drawLine(highPoint.x, this.subChartTop, highPoint.x, this.subChartTop + this.subChartHeight, panelPaint);
        int width2 = (int) getResources().getDimension(R.dimen.xml_kline_detail_time_width);
        // The date box is xml_kline_detail_time_width wide and rectHeight tall, centered on the
        // bar and starting at the sub chart's bottom.
        Rect dateRect = new Rect((int) (highPoint.x - width2 / 2), this.subChartTop + this.subChartHeight, (int) (highPoint.x + width2 / 2), this.subChartTop + this.subChartHeight + rectHeight);
        int  dateRecty = dateRect.top + (dateRect.bottom - dateRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;

        canvas.drawRect(dateRect, panelPaint);

        // Both boxes are filled black with the same paint, and the text is then drawn in white
        // over them.
        panelPaint.setColor(Color.WHITE);
        canvas.drawText(onTouPriceText, detailRect.centerX(), detailY, panelPaint);
        panelPaint.setTextSize(getResources().getDimension(R.dimen.xml_kline_title_text_size));
        canvas.drawText(date, dateRect.centerX(), dateRecty, panelPaint);
    }

    /**
     * Builds this frame's point lists for the candles and all six sub charts, draws each candle,
     * labels the highest and lowest prices and draws the three MA lines. Every sub chart drawer
     * and drawDetailPanel relies on the lists assigned here.
     */
    private void drawKLine(Canvas canvas) {
        KLineEntity entity = this.kLineData;
        if (entity == null) {
            return;
        }

        ArrayList<KLinePointEntity> kLinePoints = buildKLinePoints(entity);
        PointF highPricePoint = new PointF();
        PointF lowPricePoint = new PointF();

        this.volumePoints = buildVolumePoints(this.kLineData);
        this.kdjPoints = this.buildKdjPoints(this.kLineData.getKDJData());
        this.macdPoints = buildMacdPoints(this.kLineData.getMACDData());

        this.bollPoints = buildBollPoints(this.kLineData.getBOLLData());
        this.rsiPoints = buildRsiPoints(this.kLineData.getRSIData());
        this.cciPoints = buildCciPoints(this.kLineData.getCCIData());

        ArrayList<PointF> MA5Points = new ArrayList<PointF>();
        ArrayList<PointF> MA10Points = new ArrayList<PointF>();
        ArrayList<PointF> MA18Points = new ArrayList<PointF>();
        ArrayList<Double> MA5Prices = new ArrayList<Double>();
        ArrayList<Double> MA10Prices = new ArrayList<Double>();
        ArrayList<Double> MA18Prices = new ArrayList<Double>();
        double highPrice = 0;
        double lowPrice = Double.MAX_VALUE;

        for (int i = 0; i < kLinePoints.size(); i++) {
            KLinePointEntity pointEntity = kLinePoints.get(i);
            // Bars with zero high and low get no candle and no MA points, so the MA lines join
            // across them.
            if ((float) pointEntity.getHighPrice() == 0 && (float) pointEntity.getLowPrice() == 0) {
                continue;
            }

            // <= and >= let a later equal high or low take the label, while calculateRanges keeps
            // the first one.
            if (highPrice <= pointEntity.getHighPrice()) {
                highPrice = pointEntity.getHighPrice();
                highPricePoint = pointEntity.getHighPoint();
            }

            if (lowPrice >= pointEntity.getLowPrice()) {
                lowPrice = pointEntity.getLowPrice();
                lowPricePoint = pointEntity.getLowPoint();
            }

            drawCandle(canvas, pointEntity.getHighPoint(), pointEntity.getLowPoint(), pointEntity.getOpenPoint(), pointEntity.getClosePoint(), (float) pointEntity.getOpenPrice(),
                    (float) pointEntity.getClosePrice(), (float) pointEntity.getHighPrice(), (float) pointEntity.getLowPrice(),
                    (float) pointEntity.getYesterdayPrice(), (int) this.pixelsPerBar, pointEntity.getnBS(), pointEntity.getTime(), pointEntity.isExData(),pointEntity.getExData());
            MA5Points.add(pointEntity.getMa5Point());
            MA10Points.add(pointEntity.getMa10Point());
            MA18Points.add(pointEntity.getMa20Point());

            MA5Prices.add(Double.valueOf(pointEntity.getMa5Price()));
            MA10Prices.add(Double.valueOf(pointEntity.getMa10Price()));
            MA18Prices.add(Double.valueOf(pointEntity.getMa20Price()));
        }
        // highPrice stays 0 only when every bar was skipped, and then no labels are drawn.
        if (highPrice != 0) {
            drawMaxMinLabels(canvas, highPrice, lowPrice, highPricePoint, lowPricePoint);
        }
        drawPriceSeries(canvas, MA5Points, MA5Prices, this.kLineData.getMa5Entity().getLineColor(), (int) getResources().getDimension(R.dimen.line_detail_width));
        drawPriceSeries(canvas, MA10Points, MA10Prices, this.kLineData.getMa10Entity().getLineColor(), (int) getResources().getDimension(R.dimen.line_detail_width));
        // The third line uses the MA20 points and the MA20 line colour.
        drawPriceSeries(canvas, MA18Points, MA18Prices, this.kLineData.getMa20Entity().getLineColor(), (int) getResources().getDimension(R.dimen.line_detail_width));
    }

    /**
     * Draws one bar per window bar from volumePoints and joins the volume MA5 and MA10 points,
     * skipping averages that are exactly 0.
     */
    private void drawVolumeBars(Canvas canvas) {
        ArrayList<PointF> MAVolume5Points = new ArrayList<PointF>();
        ArrayList<PointF> MAVolume10Points = new ArrayList<PointF>();
        ArrayList<Double> MAVolume5 = new ArrayList<Double>();
        ArrayList<Double> MAVolume10 = new ArrayList<Double>();
        for (int i = 0; i < this.volumePoints.size(); i++) {
            VolumePointEntity pointEntity = this.volumePoints.get(i);
            drawVolumeBar(canvas, pointEntity.getStartPoint(), pointEntity
                    .getVolumePoint(), pointEntity.getnColor(),
                    this.pixelsPerBar);

            MAVolume5Points.add(this.volumePoints.get(i)
                    .getVolumeMA5Point());
            MAVolume10Points.add(this.volumePoints.get(i)
                    .getVolumeMA10Point());
            MAVolume5.add(Double.valueOf(this.volumePoints.get(i).getVolumeMA5()));
            MAVolume10.add(Double.valueOf(this.volumePoints.get(i).getVolumeMA10()));
        }

        drawPriceSeries(canvas, MAVolume5Points, MAVolume5, Color.rgb(86, 86, 86), (int) getResources().getDimension(R.dimen.line_detail_width)); // 绘制总手5天平均数值
        drawPriceSeries(canvas, MAVolume10Points, MAVolume10, Color.rgb(186, 46, 191), (int) getResources().getDimension(R.dimen.line_detail_width));
    }

    /**
     * Joins the K, D and J points in three colours; drawValueSeries skips values that are exactly
     * 0.
     */
    private void drawKdj(Canvas canvas) {
        ArrayList<PointF> kPoints = new ArrayList<PointF>();
        ArrayList<PointF> dPoints = new ArrayList<PointF>();
        ArrayList<PointF> jPoints = new ArrayList<PointF>();
        ArrayList<Double> kValues = new ArrayList<Double>();
        ArrayList<Double> dValues = new ArrayList<Double>();
        ArrayList<Double> jValues = new ArrayList<Double>();
        for (KDJPointEntity pointEntity : this.kdjPoints) {
            kPoints.add(pointEntity.getkPoint());
            dPoints.add(pointEntity.getdPoint());
            jPoints.add(pointEntity.getjPoint());

            kValues.add(pointEntity.getK());
            dValues.add(pointEntity.getD());
            jValues.add(pointEntity.getJ());
        }

        drawValueSeries(canvas, kPoints, kValues, Color.rgb(68, 68, 68), (int) getResources().getDimension(R.dimen.line_detail_width));
        drawValueSeries(canvas, dPoints, dValues, Color.rgb(25, 57, 137), (int) getResources().getDimension(R.dimen.line_detail_width));
        drawValueSeries(canvas, jPoints, jValues, Color.rgb(158, 1, 255), (int) getResources().getDimension(R.dimen.line_detail_width));
    }

    /**
     * Draws the lower, middle and upper bands in that order, so the upper band lies on top where
     * lines cross.
     */
    private void drawBoll(Canvas canvas) {
        ArrayList<PointF> mia_points = new ArrayList<>();
        ArrayList<PointF> uper_points = new ArrayList<>();
        ArrayList<PointF> lower_points = new ArrayList<>();
        ArrayList<Double> mia_values = new ArrayList<>();
        ArrayList<Double> uper_values = new ArrayList<>();
        ArrayList<Double> lower_values = new ArrayList<>();
        for (BOLLPointEntity pointEntity : this.bollPoints) {
            mia_points.add(pointEntity.getMIAPoint());
            uper_points.add(pointEntity.getUPERPoint());
            lower_points.add(pointEntity.getLOWERPoint());

            mia_values.add(pointEntity.getMIA());
            uper_values.add(pointEntity.getUPER());
            lower_values.add(pointEntity.getLOWER());
        }

        drawValueSeries(canvas, lower_points, lower_values, Color.rgb(23, 119, 0), (int) getResources().getDimension(R.dimen.line_detail_width));
        drawValueSeries(canvas, mia_points, mia_values, Color.rgb(25, 57, 137), (int) getResources().getDimension(R.dimen.line_detail_width));
        drawValueSeries(canvas, uper_points, uper_values, Color.rgb(240, 70, 70), (int) getResources().getDimension(R.dimen.line_detail_width));
    }

    /**
     * Joins the 6, 12 and 24 period RSI points in the same three colours as the legend in
     * drawYAxisLabels.
     */
    private void drawRsi(Canvas canvas) {
        ArrayList<PointF> rsi6_points = new ArrayList<>();
        ArrayList<PointF> rsi12_points = new ArrayList<>();
        ArrayList<PointF> rsi24_points = new ArrayList<>();
        ArrayList<Double> rsi6_values = new ArrayList<>();
        ArrayList<Double> rsi12_values = new ArrayList<>();
        ArrayList<Double> rsi24_values = new ArrayList<>();
        for (RSIPointEntity pointEntity : this.rsiPoints) {
            rsi6_points.add(pointEntity.getRSI6Point());
            rsi12_points.add(pointEntity.getRSI12Point());
            rsi24_points.add(pointEntity.getRSI24Point());

            rsi6_values.add(pointEntity.getRSI6());
            rsi12_values.add(pointEntity.getRSI12());
            rsi24_values.add(pointEntity.getRSI24());
        }

        drawValueSeries(canvas, rsi6_points, rsi6_values, Color.rgb(68, 68, 68), (int) getResources().getDimension(R.dimen.line_detail_width));
        drawValueSeries(canvas, rsi12_points, rsi12_values, Color.rgb(25, 57, 137), (int) getResources().getDimension(R.dimen.line_detail_width));
        drawValueSeries(canvas, rsi24_points, rsi24_values, Color.rgb(158, 1, 255), (int) getResources().getDimension(R.dimen.line_detail_width));
    }

    /**
     * Joins the CCI points, then fills the band between cciTopY and cciBottomY with blue at alpha
     * 51 of 255, about 20% opaque, over the line.
     */
    private void drawCci(Canvas canvas) {
        ArrayList<PointF> cci14_points = new ArrayList<>();
        ArrayList<Double> cci14_values = new ArrayList<>();
        for (CCIPointEntity pointEntity : this.cciPoints) {
            cci14_points.add(pointEntity.getCCI14Point());

            cci14_values.add(pointEntity.getCCI14());
        }

        drawValueSeries(canvas, cci14_points, cci14_values, Color.rgb(68, 68, 68), (int) getResources().getDimension(R.dimen.line_detail_width));
        Rect rect = new Rect(this.frameLeftSpace, (int) cciTopY, this.getWidth() - this.frameRightSpace, (int) cciBottomY);
        Paint panelPaint = new Paint();
        panelPaint.setStyle(Paint.Style.FILL);
        panelPaint.setARGB(51, 25, 57, 137);
        canvas.drawRect(rect, panelPaint);
    }

    /**
     * Draws a histogram stick from the zero line to each MACD point, then the DIF and DEA lines
     * over the sticks.
     */
    private void drawMacd(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth((int) getResources().getDimension(R.dimen.line_detail_width));
        ArrayList<PointF> difPoints = new ArrayList<PointF>();
        ArrayList<PointF> deaPoints = new ArrayList<PointF>();
        for (MACDPointEntity point : this.macdPoints) {
            PointF zeroPoint = point.getZeroPoint();
            PointF macdPoint = point.getMACDPoint();
            PointF difPoint = point.getDIFPoint();
            PointF deaPoint = point.getDEAPoint();

            difPoints.add(difPoint);
            deaPoints.add(deaPoint);
            // A point lower on screen than the zero line is a negative MACD and is drawn green;
            // zero or positive is drawn red.
            if (macdPoint.y > zeroPoint.y) {
                paint.setColor(Color.rgb(23, 119, 0));
            } else {
                paint.setColor(Color.rgb(222, 62, 62));
            }
            canvas.drawLine(zeroPoint.x, zeroPoint.y, macdPoint.x, macdPoint.y, paint);
        }

        drawPointPath(canvas, difPoints, Color.rgb(25, 57, 137), (int) getResources().getDimension(R.dimen.line_detail_width));
        drawPointPath(canvas, deaPoints, Color.DKGRAY, (int) getResources().getDimension(R.dimen.line_detail_width));
    }

    /**
     * Joins the points whose price is not 0, bridging zero entries, starting from the first
     * non-zero point so the first segment has zero length. Prices [0, 5, 0, 7] connect index 1 to
     * index 3, and an all-zero list draws nothing.
     */
    private void drawPriceSeries(Canvas canvas, ArrayList<PointF> points, ArrayList<Double> prices, int color, int strokeWidth) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);

        PointF lastPoint = new PointF();
        for (int i = 0; i < points.size(); i++) {
            if (prices.get(i).doubleValue() != 0) {
                lastPoint = points.get(i);
                break;
            }
        }
        for (int i = 0; i < points.size(); i++) {
            PointF currentPoint = points.get(i);
            if (prices.get(i).doubleValue() != 0) {
                canvas.drawLine(lastPoint.x, lastPoint.y, currentPoint.x, currentPoint.y, paint);
                lastPoint = currentPoint;
            }
        }
    }

    /**
     * Same joining rule as drawPriceSeries, applied to indicator values: a value of exactly 0 is
     * treated as a gap.
     */
    private void drawValueSeries(Canvas canvas, ArrayList<PointF> points, ArrayList<Double> values, int color, int strokeWidth) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);

        PointF lastPoint = new PointF();
        for (int i = 0; i < points.size(); i++) {
            if (values.get(i).doubleValue() != 0) {
                lastPoint = points.get(i);
                break;
            }
        }
        for (int i = 0; i < points.size(); i++) {
            PointF currentPoint = points.get(i);
            if (values.get(i).doubleValue() != 0) {
                canvas.drawLine(lastPoint.x, lastPoint.y, currentPoint.x, currentPoint.y, paint);
                lastPoint = currentPoint;
            }
        }
    }

    /**
     * Joins every point in order with no gaps, unlike the two series drawers; an empty list draws
     * nothing.
     */
    private void drawPointPath(Canvas canvas, ArrayList<PointF> points, int color, int strokeWidth) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);

        if (points.size() == 0) {
            return;
        }

        PointF lastPoint = points.get(0);
        for (int i = 0; i < points.size(); i++) {
            PointF currentPoint = points.get(i);
            canvas.drawLine(lastPoint.x, lastPoint.y, currentPoint.x, currentPoint.y, paint);
            lastPoint = currentPoint;
        }
    }

    /**
     * Draws a bar from the sub chart's bottom to the volume point, shifted down by
     * xml_kline_volume_y_padding. Code 1 is a filled green bar, 0 a filled gray bar and any other
     * code an outlined red box.
     */
    private void drawVolumeBar(Canvas canvas, PointF startPoint, PointF volumePoint, int colorId, float pixelsPerBar) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        float pixelsPerBarMargin = 1;
        // Bars leave 1 px between them: 13.48 px per bar gives a 12.48 px thick stroke. It is
        // drawn as a line, so the bar is centered on x.
        float barWidth = pixelsPerBar - pixelsPerBarMargin;
        paint.setColor(Color.rgb(205, 0, 0));
        float yPadding = getResources().getDimension(R.dimen.xml_kline_volume_y_padding);
        if (colorId == 1) {
            paint.setColor(Color.rgb(0, 104, 0));
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(barWidth);
            canvas.drawLine(startPoint.x + 0.5f, startPoint.y + yPadding, volumePoint.x + 0.5f, volumePoint.y + yPadding, paint);
        } else if (colorId == 0) {
            paint.setColor(Color.rgb(68, 68, 68));
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(barWidth);
            canvas.drawLine(startPoint.x + 0.5f, startPoint.y + yPadding, volumePoint.x + 0.5f, volumePoint.y + yPadding, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);//set focus on stroke paint,not on fill paint
            paint.setStrokeWidth((int) getResources().getDimension(R.dimen.line_detail_width));
            RectF rectF = new RectF(volumePoint.x - barWidth / 2, volumePoint.y + yPadding, startPoint.x + barWidth / 2, startPoint.y + yPadding);
            canvas.drawRect(rectF, paint);
        }

    }

    /**
     * Writes the highest and lowest window prices next to their candle points, with the arrow on
     * the side facing the point. In the left half the text starts at the point; in the right half
     * measureText is used so the text ends at it.
     */
    private void drawMaxMinLabels(Canvas canvas, Double high, Double low, PointF highPoint, PointF lowPoint) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStrokeWidth((int) getResources().getDimension(R.dimen.line_detail_width));
        paint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/DIN-Medium.otf"));//DIN-Medium
        DecimalFormat decimalFormat = new DecimalFormat("######0.00");

        if (Float.valueOf(this.highText).floatValue() > 999 || Float.valueOf(this.lowText).floatValue() > 999 || Float.valueOf(this.openText).floatValue() > 999) {
            paint.setTextSize(this.getResources().getDimension(R.dimen.xml_kline_index_title_text_size));
        } else {
            paint.setTextSize(this.getResources().getDimension(R.dimen.xml_kline_title_text_size));
        }
        int width = (int) getResources().getDimension(R.dimen.line_detail_width);

        // The high text sits three line widths above the high point and the low text ten line
        // widths below the low point, since text hangs above its baseline.
        if (highPoint.x < viewWidth / 2.0) {
            String str = "←" + decimalFormat.format(high);
            canvas.drawText(str, highPoint.x, highPoint.y - 3 * width, paint);
        } else {
            String str = decimalFormat.format(high) + "→";
            canvas.drawText(str, highPoint.x - paint.measureText(str), highPoint.y - 3 * width, paint);
        }

        if (lowPoint.x < viewWidth / 2.0) {
            String str = "←" + decimalFormat.format(low);
            canvas.drawText(str, lowPoint.x, lowPoint.y + 10 * width, paint);
        } else {
            String str = decimalFormat.format(low) + "→";
            canvas.drawText(str, lowPoint.x - paint.measureText(str), lowPoint.y + 10 * width, paint);
        }
    }

    /**
     * Draws one candle and its extras: body and wicks coloured by direction, signal colours and
     * markers when isBS is on, and the placing of the ex-dividend buttons.
     */
    private void drawCandle(Canvas canvas, PointF highPoint, PointF lowPoint, PointF startPoint, PointF stopPoint, float open,
                            float close, float high, float low, float yesterday, int pixelsPerBar, int nBS, String date, boolean isExData,ExDividendArrBean exArrBean) {

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        int barWidth = pixelsPerBar - 1;

        float pixelsPerBarMargin = 0;

        PointF realStartPoint = new PointF(startPoint.x + pixelsPerBarMargin, startPoint.y);
        PointF realStopPoint = new PointF(stopPoint.x + pixelsPerBarMargin, stopPoint.y);
        boolean isUp;

        paint.setColor(Color.rgb(205, 0, 0));
        // Screen y grows downward, so an open point above the close point means open > close, a
        // falling bar drawn filled green. Otherwise the bar counts as rising and is drawn hollow.
        if (realStartPoint.y < realStopPoint.y) {
            paint.setColor(Color.rgb(0, 104, 0));
            isUp = false;
        } else {
            isUp = true;
        }
        // A flat bar below the previous close counts as falling. Any other open == close bar
        // counts as rising, so the four-equal branch below is reached only for such a bar.
        if (open == close && open < yesterday) {
            paint.setColor(Color.rgb(0, 104, 0));
            isUp = false;
        }

        if (this.isBS) {   // 买卖点着色
            if (nBS != 0) {
                // Codes come from computeBsSignals. The odd codes 1 and 3 (buy and holding) are
                // red and the even codes 2 and 4 (sell and flat) are green.
                if (nBS % 2 == 0) {
                    paint.setColor(Color.rgb(0, 104, 0));
                } else {
                    paint.setColor(Color.rgb(205, 0, 0));
                }
            }
        }

        int width = (int) getResources().getDimension(R.dimen.line_detail_width);

        // When open, close, high and low are all equal, the previous close decides the colour,
        // overriding the signal colour.
        if (open == close && open == high && high == low) {
            if (open > yesterday) {
                paint.setColor(Color.rgb(205, 0, 0));
            } else if (open < yesterday) {
                paint.setColor(Color.rgb(0, 104, 0));
            }
        }

        // The hollow body runs from the close y to the open y, with its left edge half a bar left
        // of the point. barWidth is an int, so 13.48 px per bar gives 12 and a 6 px shift. Wicks
        // run from the high to the close and from the low to the open; an empty body still gets 1
        // px height.
        if (isUp) { // 空心K线
            realStartPoint.x -= barWidth / 2;
            realStopPoint.x -= barWidth / 2;

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(width);
            canvas.drawLine(highPoint.x, highPoint.y, highPoint.x, realStopPoint.y, paint);

            RectF rectF = new RectF(realStopPoint.x, realStopPoint.y, realStartPoint.x + barWidth, realStartPoint.y);
            if (realStopPoint.y == realStartPoint.y) {
                rectF.bottom = realStartPoint.y + 1;
            }
            canvas.drawRect(rectF, paint);

            canvas.drawLine(lowPoint.x, lowPoint.y, lowPoint.x, realStartPoint.y, paint);
        } else if (open == close && open == high && high == low) {
            paint.setStrokeWidth(width);
            PointF point = new PointF(stopPoint.x - barWidth / 2, stopPoint.y);
            canvas.drawLine(point.x, point.y, point.x + barWidth, point.y, paint);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(barWidth);
            canvas.drawLine(realStartPoint.x, realStartPoint.y, realStopPoint.x, realStopPoint.y, paint);

            paint.setStrokeWidth(width);
            canvas.drawLine(highPoint.x, highPoint.y, lowPoint.x, lowPoint.y, paint);
            if (low == close) {
                canvas.drawLine(realStopPoint.x - barWidth / 2, realStopPoint.y, realStopPoint.x + barWidth / 2, realStopPoint.y, paint);
            }
        }

        if (this.isBS) {  // 买卖点标记
            if (nBS != 0) {
                paint.setColor(Color.rgb(255, 0, 0));
                // Buy marker: a 42 × 55 image centered on the bar, 20 px under the low, with the
                // low clamped to 20 px above the main chart's bottom.
                if (nBS == 1) {
                    float buyY = lowPoint.y;
                    if (buyY > this.mainChartTop + this.mainChartHeight - 20) {
                        buyY = this.mainChartTop + this.mainChartHeight - 20;
                    }
                    Bitmap buyBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.b);
                    Bitmap buyScaleBitmap = Tools.scaleBitmap(buyBitmap, 42, 55);
                    canvas.drawBitmap(buyScaleBitmap, lowPoint.x - 21, buyY + 20, paint);
                } else if (nBS == 2) {
                    // Sell marker: the image's bottom sits 40 px above the high, with the high
                    // treated as at least 42.
                    float sellY = highPoint.y;
                    if (sellY - 42 < 0) {
                        sellY = 42;
                    }
                    Bitmap sellBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.s);
                    Bitmap sellScaleBitmap = Tools.scaleBitmap(sellBitmap, 42, 55);
                    canvas.drawBitmap(sellScaleBitmap, highPoint.x - 21, sellY - 40 - 55, paint);
                }
            }
        }

        // Runs for every candle and every ex-dividend entry, using button k % 3. A button right of
        // this candle's x minus 15 dp is hidden, and so is any button when the candle lies within
        // 6 dp of the left frame. An ex-dividend candle moves the button under itself and shows
        // it, except over the mask area while isBS is on. Candles are drawn left to right, so
        // later candles decide last.
        for (int k = 0; k < this.exDividendList.size(); k++) {
            Button btn = this.buyButtons.get(k % 3);
            if (btn.getX() > lowPoint.x - Tools.multiplyRound(15f, getResources().getDisplayMetrics().density)) {//视口范围之外就不显示了
                btn.setVisibility(GONE);
            }
            if (lowPoint.x - Tools.multiplyRound(6f, getResources().getDisplayMetrics().density) <= this.frameLeftSpace) {//视口范围之外就不显示了
                btn.setVisibility(GONE);
            }
            if (isExData) {
                btn.setX(lowPoint.x - Tools.multiplyRound(15f, getResources().getDisplayMetrics().density));
                btn.setY((this.titleHeight * 2 + this.frameUpSpace + this.mainChartHeight) * 0.95f);
                if(lowPoint.x>=(this.getWidth() - this.frameLeftSpace - this.frameRightSpace - this.getResources().getDimension(R.dimen.xml_klineview_detail_width))
                        && this.isBS()){
                    btn.setVisibility(GONE);
                }else{
                    btn.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Maps each window bar to screen points on the main chart using the minYText..maxYText scale.
     * It copies prices, MAs, date, ex-dividend data and the signal code into KLinePointEntity
     * objects kept in kLinePoints.
     */
    private ArrayList<KLinePointEntity> buildKLinePoints(KLineEntity entity) {
        this.kLinePoints = new ArrayList<KLinePointEntity>();
        // Signals are computed first so bsSignalList lines up with the window: entry i − fromIndex
        // belongs to bar i.
        computeBsSignals(entity.getMACDData());
        // With toIndex 0 and more than one bar, no points are built and the list stays empty.
        if (this.toIndex == 0 && this.kLineData.getOHLCData().size() != 1) {
            return kLinePoints;
        }
        // The first bar is centered half a pitch inside the left frame, and each later bar one
        // pitch further right.
        float xAxis = pixelsPerBar / 2 + frameLeftSpace;

        Float maxData = Float.valueOf(this.maxYText);
        Float minData = Float.valueOf(this.minYText);
        Float difData = maxData - minData;
        double yOffSet = this.mainChartHeight;
        double yesterdayPrice = 0;
        for (int i = this.fromIndex; i <= this.toIndex; i++) {
            OHLCEntity ohlcEntity = entity.getOHLCData().get(i);
            Float ma5 = entity.getMa5Entity().getLineData().get(i);
            Float ma10 = entity.getMa10Entity().getLineData().get(i);
            Float ma20 = entity.getMa20Entity().getLineData().get(i);
            String date = ohlcEntity.getDate();

            // y = mainChartTop + (1 − (price − min) / (max − min)) × mainChartHeight, truncated to
            // int. Example: min 9.75, max 12.25, height 664 and top 90 put price 11.00 halfway, at
            // y 90 + 332 = 422.
            PointF highPoint = new PointF((int) xAxis, (int) ((1 - (ohlcEntity.getHigh() - minData) / difData) * yOffSet + this.titleHeight * 2 + this.frameUpSpace));
            PointF lowPoint = new PointF((int) xAxis, (int) ((1 - (ohlcEntity.getLow() - minData) / difData) * yOffSet + this.titleHeight * 2 + this.frameUpSpace));
            PointF openPoint = new PointF((int) xAxis, (int) ((1 - (ohlcEntity.getOpen() - minData) / difData) * yOffSet + this.titleHeight * 2 + this.frameUpSpace));
            PointF closePoint = new PointF((int) xAxis, (int) ((1 - (ohlcEntity.getClose() - minData) / difData) * yOffSet + this.titleHeight * 2 + this.frameUpSpace));

            PointF ma5Point;
            // MA values at or past the range are pinned 1 px inside the top or bottom edge instead
            // of being drawn outside the chart.
            if (ma5 >= maxData) {
                ma5Point = new PointF(xAxis, this.titleHeight * 2 + 1 + this.frameUpSpace);
            } else if (ma5 <= minData) {
                ma5Point = new PointF(xAxis, (float) yOffSet - 1f + this.titleHeight * 2 + this.frameUpSpace);
            } else {
                ma5Point = new PointF(xAxis, (float) ((1.0f - (ma5 - minData) / difData) * yOffSet + this.titleHeight * 2 + this.frameUpSpace));
            }

            PointF ma10Point;
            if (ma10 >= maxData) {
                ma10Point = new PointF(xAxis, this.titleHeight * 2 + 1 + this.frameUpSpace);
            } else if (ma10 <= minData) {
                ma10Point = new PointF(xAxis, (float) yOffSet - 1f + this.titleHeight * 2 + this.frameUpSpace);
            } else {
                ma10Point = new PointF(xAxis, (float) ((1.0f - (ma10 - minData) / difData) * yOffSet + this.titleHeight * 2 + this.frameUpSpace));
            }

            PointF ma20Point;
            if (ma20 >= maxData) {
                ma20Point = new PointF(xAxis, this.titleHeight * 2 + 1 + this.frameUpSpace);
            } else if (ma20 <= minData) {
                ma20Point = new PointF(xAxis, (int) yOffSet - 1 + this.titleHeight * 2 + this.frameUpSpace);
            } else {
                ma20Point = new PointF(xAxis, (float) ((1.0f - (ma20 - minData) / difData) * yOffSet + this.titleHeight * 2 + this.frameUpSpace));
            }

            KLinePointEntity pointEntity = new KLinePointEntity();
            pointEntity.setClosePoint(closePoint);
            pointEntity.setHighPoint(highPoint);
            pointEntity.setLowPoint(lowPoint);
            pointEntity.setOpenPoint(openPoint);
            pointEntity.setMa5Point(ma5Point);
            pointEntity.setMa10Point(ma10Point);
            pointEntity.setMa20Point(ma20Point);

            pointEntity.setClosePrice(ohlcEntity.getClose());
            pointEntity.setHighPrice(ohlcEntity.getHigh());
            pointEntity.setLowPrice(ohlcEntity.getLow());
            pointEntity.setOpenPrice(ohlcEntity.getOpen());
            pointEntity.setMa5Price(ma5.floatValue());
            pointEntity.setMa10Price(ma10.floatValue());
            pointEntity.setMa20Price(ma20.floatValue());

            pointEntity.setTime(date);
            pointEntity.setIsExData(ohlcEntity.isExData());
            pointEntity.setExData(ohlcEntity.getExData());
            // 0 for the window's first bar, then the previous bar's close.
            pointEntity.setYesterdayPrice(yesterdayPrice);
            pointEntity.setnBS(this.bsSignalList.get(i - this.fromIndex));
            this.kLinePoints.add(pointEntity);

            xAxis += pixelsPerBar;
            // startDate changes only if the window starts at bar 0, and endDate only if it ends at
            // the last bar; calculateRanges has already set both.
            if (i == 0) {
                this.startDate = date;
            }
            if (i == entity.getOHLCData().size() - 1) {
                this.endDate = date;
            }
            yesterdayPrice = ohlcEntity.getClose();
        }
        return kLinePoints;
    }

    /**
     * Maps each window bar's volume and volume MAs onto the sub chart, scaled from 0 to the padded
     * ceiling in maxVolumeText, and gives each bar a colour code from its open and close.
     */
    private ArrayList<VolumePointEntity> buildVolumePoints(KLineEntity entity) {
        this.volumePoints = new ArrayList<VolumePointEntity>();
        float xAxis = pixelsPerBar / 2 + frameLeftSpace;
        if (this.toIndex == 0 && this.kLineData.getOHLCData().size() != 1) {
            return volumePoints;
        }
        if (toIndex > this.kLineData.getOHLCData().size() - 1) {
            toIndex = this.kLineData.getOHLCData().size() - 1;
        }
        if (fromIndex < 0) {
            fromIndex = 0;
        }
        for (int i = fromIndex; i <= this.toIndex; i++) {
            long volume = entity.getVolumeData().get(i);
            Float volumeMa5 = entity.getVolumeMa5Data().getLineData().get(i);
            Float volumeMa10 = entity.getVolumeMa10Data().getLineData().get(i);

            // A ceiling of 0 returns during the first pass, so the list stays empty and no bars
            // are drawn.
            long diffVolume = Long.valueOf(this.maxVolumeText) - 0L;
            double yOffSet = this.subChartHeight;
            if (diffVolume == 0) {
                return volumePoints;
            }
            double yesterdayVolume = 0;
            // yesterdayVolume holds the previous bar's close, not a volume; it only decides the
            // colour of flat bars.
            if (i != 0 && i > 0) {
                yesterdayVolume = (entity.getOHLCData().get(i - 1)).getClose();
            }

            // 成交量及其均线占最大成交量的比例
            double volumeTemp = (volume - 0.0f) / (double) diffVolume;
            // Bars are measured down from the sub chart's top: volume 2750 with ceiling 5500 and
            // height 166 sits 83 px below it.
            double volumePointYTemp = (1 - volumeTemp) * yOffSet;
            double volumePointY = volumePointYTemp + this.titleHeight * 2 + this.frameUpSpace + mainChartHeight + upDownFrameSpace;

            double volumeMaFiveTemp = (volumeMa5 - 0.0f) / (double) diffVolume;
            double volumeMaFivePointYTemp = (1 - volumeMaFiveTemp) * yOffSet;
            double volumeMaFivePointY = volumeMaFivePointYTemp + this.titleHeight * 2 + this.frameUpSpace + mainChartHeight + upDownFrameSpace;

            double volumeMaTenTemp = (volumeMa10 - 0.0f) / (double) diffVolume;
            double volumeMaTenPointYTemp = (1 - volumeMaTenTemp) * yOffSet;
            double volumeMaTenPointY = volumeMaTenPointYTemp + this.titleHeight * 2 + this.frameUpSpace + mainChartHeight + upDownFrameSpace;

            PointF volumePoint = new PointF(xAxis, (float) volumePointY);
            PointF volumeMa5Point = new PointF(xAxis, (float) volumeMaFivePointY);
            PointF volumeMa10Point = new PointF(xAxis, (float) volumeMaTenPointY);
            // startPoint is the sub chart's bottom, the base every bar grows up from.
            PointF startPoint = new PointF(xAxis, (float) this.subChartHeight + this.titleHeight * 2 + this.frameUpSpace + mainChartHeight + upDownFrameSpace);

            double open = entity.getOHLCData().get(i).getOpen();
            double close = entity.getOHLCData().get(i).getClose();
            double high = entity.getOHLCData().get(i).getHigh();
            double low = entity.getOHLCData().get(i).getLow();

            int nBS = 0;
            // Code 1 marks falling bars and 2 rising ones. A flat bar compares its open with the
            // previous bar's close, or 0 at index 0, and stays 0 only when they are equal.
            if (open > close) {
                nBS = 1;
            } else if (open < close) {
                nBS = 2;
            }

            if (open == close) {
                if (open > yesterdayVolume) {
                    nBS = 2;
                } else if (open < yesterdayVolume) {
                    nBS = 1;
                }
            }
            VolumePointEntity pointEntity = new VolumePointEntity();
            pointEntity.setnColor(nBS);
            pointEntity.setStartPoint(startPoint);
            pointEntity.setVolumePoint(volumePoint);
            pointEntity.setVolumeMA5Point(volumeMa5Point);
            pointEntity.setVolumeMA10Point(volumeMa10Point);
            pointEntity.setVolume(volume);
            pointEntity.setVolumeMA5(volumeMa5.floatValue());
            pointEntity.setVolumeMA10(volumeMa10.floatValue());
            if (this.dataDateType == 0) {
                pointEntity.setTurnover(entity.getTurnoverData().get(i));
            }
            volumePoints.add(pointEntity);
            xAxis += pixelsPerBar;
        }
        return volumePoints;
    }

    /**
     * Maps K, D and J onto the sub chart on a fixed 0..100 scale, pinning values at or past either
     * end 1 px inside the edge. Example: K 25 with height 166 lies 124.5 px below the sub chart
     * top.
     */
    private ArrayList<KDJPointEntity> buildKdjPoints(KDJEntity entity) {
        this.kdjPoints = new ArrayList<KDJPointEntity>();
        float xAxis = pixelsPerBar / 2 + frameLeftSpace;
        double kdjMax = 100;
        double kdjMin = 0;
        double yOffSet = this.subChartHeight;
        // Unlike buildKLinePoints, toIndex 0 returns an empty list even for a single bar.
        if (toIndex == 0) {
            return kdjPoints;
        }
        // Clamping here writes the shared toIndex, so later builders and the next frame see the
        // clamped value.
        if (this.toIndex > entity.getK().size() - 1) {
            this.toIndex = entity.getK().size() - 1;
        }
        if (fromIndex < 0) {
            fromIndex = 0;
        }
        for (int i = this.fromIndex; i <= this.toIndex; i++) {
            double k = entity.getK().get(i);
            double d = entity.getD().get(i);
            double j = entity.getJ().get(i);
            PointF kPoint;
            if (k >= kdjMax) {
                kPoint = new PointF(xAxis, this.titleHeight * 2.0f + this.frameUpSpace + mainChartHeight + upDownFrameSpace + 1.0f);
            } else if (k <= kdjMin) {
                kPoint = new PointF(xAxis, (float) yOffSet - 1 + this.titleHeight * 2 + this.frameUpSpace + mainChartHeight + upDownFrameSpace);
            } else {
                kPoint = new PointF(xAxis, (float) (yOffSet * (1 - k / (kdjMax - kdjMin)) + this.titleHeight * 2 + this.frameUpSpace + mainChartHeight + upDownFrameSpace));
            }

            PointF dPoint;
            if (d >= kdjMax) {
                dPoint = new PointF(xAxis, this.titleHeight * 2.0f + this.frameUpSpace + mainChartHeight + upDownFrameSpace + 1.0f);
            } else if (d <= kdjMin) {
                dPoint = new PointF(xAxis, (float) yOffSet - 1 + this.titleHeight * 2 + this.frameUpSpace + mainChartHeight + upDownFrameSpace);
            } else {
                dPoint = new PointF(xAxis, (float) (yOffSet * (1 - d / (kdjMax - kdjMin)) + this.titleHeight * 2 + this.frameUpSpace + mainChartHeight + upDownFrameSpace));
            }

            PointF jPoint;
            if (j >= kdjMax) {
                jPoint = new PointF(xAxis, this.titleHeight * 2.0f + this.frameUpSpace + mainChartHeight + upDownFrameSpace + 1.0f);
            } else if (j <= kdjMin) {
                jPoint = new PointF(xAxis, (float) yOffSet - 1 + this.titleHeight * 2 + this.frameUpSpace + mainChartHeight + upDownFrameSpace);
            } else {
                jPoint = new PointF(xAxis, (float) (yOffSet * (1 - j / (kdjMax - kdjMin)) + this.titleHeight * 2 + this.frameUpSpace + mainChartHeight + upDownFrameSpace));
            }
            KDJPointEntity pointEntity = new KDJPointEntity();
            pointEntity.setkPoint(kPoint);
            pointEntity.setK(k);
            pointEntity.setdPoint(dPoint);
            pointEntity.setD(d);
            pointEntity.setjPoint(jPoint);
            pointEntity.setJ(j);
            kdjPoints.add(pointEntity);
            xAxis += pixelsPerBar;
        }
        return kdjPoints;
    }

    /**
     * Maps CCI onto the sub chart between calculateRanges' maximum and minimum, and records where
     * the band edges go. The zero line lies cciMax / (max − min) of the height below the top.
     * Example: max 150, min −50 and height 166 put zero at 124.5 px, and CCI 100 lies 83 px above
     * it, at 41.5 px.
     */
    private ArrayList<CCIPointEntity> buildCciPoints(CCIEntity entity) {
        this.cciPoints = new ArrayList<CCIPointEntity>();
        float xAxis = pixelsPerBar / 2 + frameLeftSpace;
        // Both bounds are cut to integers before subtracting: 150.7 and −50.2 give 150 − (−50) =
        // 200.
        int diffCCI = (int) Double.valueOf(this.cciMaxText).doubleValue() - (int) Double.valueOf(this.cciMinText).doubleValue();
        double yOffSet = this.subChartHeight;
        int min = this.titleHeight * 2 + this.frameUpSpace + mainChartHeight + upDownFrameSpace;
        if (toIndex == 0) {
            return cciPoints;
        }
        if (this.toIndex > entity.getCCI14().size() - 1) {
            this.toIndex = entity.getCCI14().size() - 1;
        }
        if (fromIndex < 0) {
            fromIndex = 0;
        }
        for (int i = this.fromIndex; i <= this.toIndex; i++) {
            PointF zeroPoint = new PointF(xAxis, Float.valueOf(cciMaxText).floatValue() / (float) diffCCI * (float) yOffSet + min);
            double cci14 = entity.getCCI14().get(i);
            PointF cciPoint;
            double r = Math.abs(cci14) / diffCCI * yOffSet;
            if (cci14 < 0) {
                cciPoint = new PointF(xAxis, zeroPoint.y + (float) r);
            } else {
                cciPoint = new PointF(xAxis, zeroPoint.y - (float) r);
            }

            CCIPointEntity pointEntity = new CCIPointEntity();
            pointEntity.setCCI14(cci14);
            pointEntity.setCCI14Point(cciPoint);
            // The band edges are set once per build, on the first bar, since the zero line is the
            // same for every bar. They sit at ±100 when the range passes it, and otherwise at the
            // range's own ends.
            if (i == this.fromIndex) {
                double r100 = Math.abs(100.0) / diffCCI * yOffSet;
                if (Float.valueOf(this.cciMaxText) > 100) {
                    cciTopY = zeroPoint.y - (float) r100;
                } else {
                    cciTopY = zeroPoint.y - Math.abs(Float.valueOf(this.cciMaxText).floatValue()) / (float) diffCCI * (float) yOffSet;
                }

                if (Float.valueOf(this.cciMinText) < -100) {
                    cciBottomY = zeroPoint.y + (float) r100;
                } else {
                    cciBottomY = zeroPoint.y + Math.abs(Float.valueOf(this.cciMinText).floatValue()) / (float) diffCCI * (float) yOffSet;
                }
            }
            cciPoints.add(pointEntity);
            xAxis += pixelsPerBar;
        }
        return cciPoints;
    }

    /**
     * Maps the three RSI lines onto the sub chart from 0 up to rsiMaxText cut to an integer.
     * Example: rsiMax 78.6 gives 78, so RSI 39 lies halfway down, and values of 78 or more are
     * pinned 1 px below the top.
     */
    private ArrayList<RSIPointEntity> buildRsiPoints(RSIEntity entity) {
        this.rsiPoints = new ArrayList<RSIPointEntity>();
        float xAxis = pixelsPerBar / 2 + frameLeftSpace;
        double rsiMax = (int) Double.valueOf(this.rsiMaxText).doubleValue();
        double rsiMin = 0;
        double yOffSet = this.subChartHeight;
        if (toIndex == 0) {
            return rsiPoints;
        }
        if (this.toIndex > entity.getRSI6().size() - 1) {
            this.toIndex = entity.getRSI6().size() - 1;
        }
        if (fromIndex < 0) {
            fromIndex = 0;
        }
        for (int i = this.fromIndex; i <= this.toIndex; i++) {
            double rsi6 = entity.getRSI6().get(i);
            double rsi12 = entity.getRSI12().get(i);
            double rsi24 = entity.getRSI24().get(i);
            PointF rsi6_point;
            if (rsi6 >= rsiMax) {
                rsi6_point = new PointF(xAxis, this.titleHeight * 2.0f + this.frameUpSpace + mainChartHeight + upDownFrameSpace + 1.0f);
            } else if (rsi6 <= rsiMin) {
                rsi6_point = new PointF(xAxis, (float) yOffSet - 1f + this.titleHeight * 2 + this.frameUpSpace + mainChartHeight + upDownFrameSpace);
            } else {
                rsi6_point = new PointF(xAxis, (float) (yOffSet * (1 - rsi6 / (rsiMax - rsiMin)) + this.titleHeight * 2 + this.frameUpSpace + mainChartHeight + upDownFrameSpace));
            }

            PointF rsi12_point;
            if (rsi12 >= rsiMax) {
                rsi12_point = new PointF(xAxis, this.titleHeight * 2.0f + this.frameUpSpace + mainChartHeight + upDownFrameSpace + 1.0f);
            } else if (rsi12 <= rsiMin) {
                rsi12_point = new PointF(xAxis, (float) yOffSet - 1f + this.titleHeight * 2 + this.frameUpSpace + mainChartHeight + upDownFrameSpace);
            } else {
                rsi12_point = new PointF(xAxis, (float) (yOffSet * (1 - rsi12 / (rsiMax - rsiMin)) + this.titleHeight * 2 + this.frameUpSpace + mainChartHeight + upDownFrameSpace));
            }

            PointF rsi24_point;
            if (rsi24 >= rsiMax) {
                rsi24_point = new PointF(xAxis, this.titleHeight * 2.0f + this.frameUpSpace + mainChartHeight + upDownFrameSpace + 1.0f);
            } else if (rsi24 <= rsiMin) {
                rsi24_point = new PointF(xAxis, (float) yOffSet - 1f + this.titleHeight * 2 + this.frameUpSpace + mainChartHeight + upDownFrameSpace);
            } else {
                rsi24_point = new PointF(xAxis, (float) (yOffSet * (1 - rsi24 / (rsiMax - rsiMin)) + this.titleHeight * 2 + this.frameUpSpace + mainChartHeight + upDownFrameSpace));
            }
            RSIPointEntity pointEntity = new RSIPointEntity();
            pointEntity.setRSI6(rsi6);
            pointEntity.setRSI12(rsi12);
            pointEntity.setRSI24(rsi24);
            pointEntity.setRSI6Point(rsi6_point);
            pointEntity.setRSI12Point(rsi12_point);
            pointEntity.setRSI24Point(rsi24_point);
            rsiPoints.add(pointEntity);
            xAxis += pixelsPerBar;
        }
        return rsiPoints;
    }

    /**
     * BOLL uses only 85% of the sub-chart height. For positive values, y works out to top +
     * (bollMax − v) / diffBOLL × 0.85 × subChartHeight, where diffBOLL is bollMax − bollMin.
     * Example: bollMax 12.9, bollMin 10.2 and height 162 give diffBOLL 2.7, and
     * v 11.0 lands 1.9 / 2.7 × 137.7 ≈ 96.9px below the top.
     */
    private ArrayList<BOLLPointEntity> buildBollPoints(BOLLEntity entity) {
        this.bollPoints = new ArrayList<BOLLPointEntity>();
        float xAxis = pixelsPerBar / 2 + frameLeftSpace;
        float diffBOLL = (float) (Double.valueOf(this.bollMaxText).doubleValue() - Double.valueOf(this.bollMinText).doubleValue());
        double yOffSet = (float) subChartHeight * 0.85f;
        if (toIndex == 0) {
            return bollPoints;
        }
        // Clamped against the size of the MIA list and written back to the shared toIndex.
        if (this.toIndex > entity.getMIA().size() - 1) {
            this.toIndex = entity.getMIA().size() - 1;
        }
        if (fromIndex < 0) {
            fromIndex = 0;
        }
        for (int i = this.fromIndex; i <= this.toIndex; i++) {
            double mia = entity.getMIA().get(i);
            double uper = entity.getUPER().get(i);
            double lower = entity.getLOWER().get(i);
            // zeroPoint is where a value of 0 would fall. Each band is placed |value| / diffBOLL ×
            // yOffSet above it, or below it for a negative value.
            PointF zeroPoint = new PointF(xAxis, this.titleHeight * 2 + this.frameUpSpace + mainChartHeight + upDownFrameSpace + (float) Float.valueOf(bollMaxText) / diffBOLL * (float) yOffSet);

            double ry = Math.abs(mia) / diffBOLL * yOffSet;
            double py = Math.abs(uper) / diffBOLL * yOffSet;
            double uy = Math.abs(lower) / diffBOLL * yOffSet;

            PointF miaPoint;
            if (mia < 0) {
                miaPoint = new PointF(xAxis, zeroPoint.y + (float) ry);
            } else {
                miaPoint = new PointF(xAxis, zeroPoint.y - (float) ry);
            }
            PointF uperPoint;
            if (uper < 0) {
                uperPoint = new PointF(xAxis, zeroPoint.y + (float) py);
            } else {
                uperPoint = new PointF(xAxis, zeroPoint.y - (float) py);
            }
            PointF lowerPoint;
            if (lower < 0) {
                lowerPoint = new PointF(xAxis, zeroPoint.y + (float) uy);
            } else {
                lowerPoint = new PointF(xAxis, zeroPoint.y - (float) uy);
            }
            BOLLPointEntity pointEntity = new BOLLPointEntity();
            pointEntity.setLOWER(lower);
            pointEntity.setLOWERPoint(lowerPoint);
            pointEntity.setMIA(mia);
            pointEntity.setMIAPoint(miaPoint);
            pointEntity.setUPER(uper);
            pointEntity.setUPERPoint(uperPoint);
            bollPoints.add(pointEntity);
            xAxis += pixelsPerBar;
        }
        return bollPoints;
    }

    /**
     * Maps MACD, DIF and DEA onto the sub chart using extremes it computes itself over the window;
     * the zero line sits macdMax / (max − min) of the height below the top.
     */
    private ArrayList<MACDPointEntity> buildMacdPoints(MACDEntity entity) {
        this.macdPoints = new ArrayList<MACDPointEntity>();
        if (toIndex == 0) {
            return macdPoints;
        }
        if (this.toIndex > entity.getMACD().size() - 1) {
            this.toIndex = entity.getMACD().size() - 1;
        }
        if (fromIndex < 0) {
            fromIndex = 0;
        }
        float xAxis = pixelsPerBar / 2 + frameLeftSpace;

        // The maximum starts at 0 and the minimum at the MACD value of bar 0 of the whole data
        // set, not of the window.
        double macdMax = 0;
        double macdMin = 0;
        if (entity.getMACD().size() > 0) {
            macdMin = entity.getMACD().get(0);
        }
        for (int i = this.fromIndex; i <= this.toIndex; i++) {
            macdMax = Math.max(macdMax, entity.getMACD().get(i));
            macdMax = Math.max(macdMax, entity.getDEA().get(i));
            macdMax = Math.max(macdMax, entity.getDIF().get(i));

            macdMin = Math.min(macdMin, entity.getMACD().get(i));
            macdMin = Math.min(macdMin, entity.getDEA().get(i));
            macdMin = Math.min(macdMin, entity.getDIF().get(i));
        }

        double diffMacd = Math.abs(macdMax - macdMin);
        double yOffSet = this.subChartHeight;
        double min = this.titleHeight * 2 + this.frameUpSpace + mainChartHeight + upDownFrameSpace;
        for (int i = this.fromIndex; i <= this.toIndex; i++) {
            PointF zeroPoint = new PointF(xAxis, (float) (min + macdMax / diffMacd * yOffSet));

            double macd = entity.getMACD().get(i);
            double r = Math.abs(macd) / diffMacd * yOffSet;
            PointF macdPoint;
            if (macd < 0) {
                macdPoint = new PointF(xAxis, zeroPoint.y + (float) r);
            } else {
                macdPoint = new PointF(xAxis, zeroPoint.y - (float) r);
            }

            double dif = entity.getDIF().get(i);
            r = Math.abs(dif) / diffMacd * yOffSet;
            PointF difPoint;
            if (dif < 0) {
                difPoint = new PointF(xAxis, zeroPoint.y + (float) r);
            } else {
                difPoint = new PointF(xAxis, zeroPoint.y - (float) r);
            }

            double dea = entity.getDEA().get(i);
            r = Math.abs(dea) / diffMacd * yOffSet;
            PointF deaPoint;
            if (dea < 0) {
                deaPoint = new PointF(xAxis, zeroPoint.y + (float) r);
            } else {
                deaPoint = new PointF(xAxis, zeroPoint.y - (float) r);
            }

            MACDPointEntity pointEntity = new MACDPointEntity();
            pointEntity.setMACDPoint(macdPoint);
            pointEntity.setMACD(macd);
            pointEntity.setDIFPoint(difPoint);
            pointEntity.setDIF(dif);
            pointEntity.setDEAPoint(deaPoint);
            pointEntity.setDEA(dea);
            pointEntity.setZeroPoint(zeroPoint);
            macdPoints.add(pointEntity);
            xAxis += pixelsPerBar;
        }
        return macdPoints;
    }

    /**
     * Turns the window's MACD values into one code per bar in bsSignalList. It finds crossings
     * first, then cancels close opposite pairs, then fills holding and flat codes between the
     * remaining signals.
     */
    private void computeBsSignals(MACDEntity macdData) {
        double lastDif = 0.0;
        double lastDea = 0.0;
        double lastMacd = 0.0;

        ArrayList<Double> difD = new ArrayList<Double>();
        ArrayList<Double> deaD = new ArrayList<Double>();
        ArrayList<Double> macdD = new ArrayList<Double>();
        ArrayList<Integer> arr = new ArrayList<Integer>();

        // Only window indexes inside the MACD list are taken, so the result can be shorter than
        // the window.
        for (int i = fromIndex; i <= toIndex; i++) {
            if (i < macdData.getMACD().size()) {
                macdD.add(macdData.getMACD().get(i));
                difD.add(macdData.getDIF().get(i));
                deaD.add(macdData.getDEA().get(i));
            }
        }
        // lastMacd starts at 0, so the first window bar is never a crossing. A bar exactly at 0
        // also breaks a crossing, because both comparisons are strict.
        for (int i = 0; i < macdD.size(); i++) {
            double curMacd = 0;
            double curDif = 0;
            double curDea = 0;
            curMacd = macdD.get(i);
            curDif = difD.get(i);
            curDea = deaD.get(i);

            // MACD由负转正记为买点(1),由正转负记为卖点(2)
            if (lastMacd < 0 && curMacd > 0) {
                arr.add(1);
            } else if (lastMacd > 0 && curMacd < 0) {
                arr.add(2);
            } else {
                arr.add(0);
            }

            lastMacd = curMacd;
            lastDea = curDea;
            lastDif = curDif;
            curMacd = curDif = curDea = 0;
        }

        int srcLength = macdD.size();
        this.bsSignalList = new ArrayList<>();

        if (srcLength > 0) {
            for (int i = 0; i < srcLength; i++) {
                if (i < arr.size()) {
                    this.bsSignalList.add(i, arr.get(i));
                }
            }
        }
        // 相隔不超过bsMacdCount天的一对相反买卖点互相抵消
        for (int i = 1; i <= this.bsMacdCount; i++) {
            // Gaps are tried from 1 upward. With bsMacdCount 3, [0, 1, 0, 2, 0] clears the pair at
            // gap 2 and leaves all zeros. An entry cleared at a small gap can no longer pair at a
            // larger one.
            for (int j = 0; j < bsSignalList.size(); j++) {
                int k = j + i;
                if (k < bsSignalList.size()) {
                    int current_val = bsSignalList.get(j);  //当前值
                    int next_val = bsSignalList.get(k);
                    if (current_val == 1 && next_val == 2) {
                        bsSignalList.set(j, 0);
                        bsSignalList.set(k, 0);
                    }
                    if (current_val == 2 && next_val == 1) {
                        bsSignalList.set(j, 0);
                        bsSignalList.set(k, 0);
                    }
                }
            }
        }

        // Before the first remaining signal the state is the opposite of that signal. A first buy
        // means the bars before it were flat, and a first sell means holding. With no signal at
        // all the state stays true.
        boolean isBuyOrSell = true;      // true=买点  false=卖点
        for (int i = 0; i < bsSignalList.size(); i++) { // 掠过0值的买卖点,得出第一个买点或卖点的状态
            int current_val = bsSignalList.get(i);
            if (current_val == 0) {
                continue;
            } else if (current_val == 1) {
                isBuyOrSell = false;
                break;
            } else if (current_val == 2) {
                isBuyOrSell = true;
                break;
            } else {
                break;
            }
        }

        // Example: [0, 1, 0, 0, 2, 0] becomes [4, 1, 3, 3, 2, 4].
        for (int i = 0; i < bsSignalList.size(); i++) {  // 标记买卖点之间的持有(3)与空仓(4)状态
            int current_val = bsSignalList.get(i);
            if (current_val == 1) {//买点
                isBuyOrSell = true;
            } else if (current_val == 2) {//卖点
                isBuyOrSell = false;
            } else if (isBuyOrSell) {
                bsSignalList.set(i, 3);
            } else if (!isBuyOrSell) {
                bsSignalList.set(i, 4);
            }
        }
    }

    /**
     * The result depends only on time: it is true once end_time − start_time reaches
     * max_movable_width, so it acts as a hold test. A press at 1000 ms and a move at 1150 ms pass
     * 100 but not 500.
     */
    static boolean isSwipe(float x1, float y1, float x2, float y2, long start_time, long end_time, long max_movable_width) {
        float dx = Math.abs(x2 - x1);
        float dy = Math.abs(y2 - y1);

        long current_time = end_time - start_time;
        long timeToRevert = max_movable_width;

        if (current_time >= timeToRevert) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when the event's first pointer is less than 20 px away horizontally and less than 10 px
     * vertically from the origin.
     */
    static boolean isTouchNear(float orgX, float orgY, MotionEvent event, float target_distance) {
        float moveX = event.getX() - orgX;
        float moveY = event.getY() - orgY;

        if (moveX < 20 && moveX > -20) {
            if (moveY < 10 && moveY > -10) {
                return true; // touch point so close
            }
        }
        return false;  // touch points are far away
    }

    /**
     * Reads the current configuration's orientation from the context's resources.
     */
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Straight-line distance between pointers 0 and 1, so the event must carry two pointers; 3 px
     * and 4 px apart give 5.
     */
    static float getPointerDistance(MotionEvent evt) {
        float dx = evt.getX(0) - evt.getX(1);
        float dy = evt.getY(0) - evt.getY(1);

        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Interprets gestures on the chart. A press decides whether the detail overlay shows. Moves
     * pan, pinch, show detail or page, depending on finger count, orientation and hold time. A
     * release clears the overlay. Nothing is handled without data.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.kLineData == null) {
            return false;
        }

        if (this.kLineData.getOHLCData().size() == 0) {
            return false;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.pointerCount = 1;
                this.downTime = event.getEventTime();
                this.downX = event.getX();
                this.downY = event.getY();
                this.touchX = event.getX();
                this.touchY = event.getY();
                // From API 23 on, a press strictly inside the sub chart hides the detail overlay
                // and anywhere else shows it; on older versions the flag is left as it was.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (touchY < this.subChartTop + this.subChartHeight && touchY > this.subChartTop) {
                        this.showDetail = false;
                    } else {
                        this.showDetail = true;
                    }
                }
                postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // After 100 ms of holding, or with two fingers down, the parent is asked not to
                // intercept, so a scrolling container leaves the gesture to this view.
                if (isSwipe(this.downX, this.downY, event.getX(), event.getY(), this.downTime, event.getEventTime(), 100)
                        || this.pointerCount == 2) { //if swipe or multi touch, intercept this event
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (this.isZooming == true) {  // 多触控的移动事件
                    this.showDetail = false;

                    // With two fingers down, a first finger that stays near its press point pages
                    // by one 5-bar step per move event, and moving right goes to older bars. The
                    // break leaves the switch.
                    if (isTouchNear(this.downX, this.downY, event, this.pinchDistance)) {   // 单次touch点的移动事件
                        float moveX = event.getX() - this.downX;
                        if (moveX > 0) {
                            moveBackward();
                        } else if (moveX < 0) {
                            moveForward();
                        }
                        break;
                    } else { // 多触控同时的移动事件
                        // Spreading more than 20 px past the last step moves down the ladder 110,
                        // 90, 70, 50, 30, so fewer and wider bars show. A count off the ladder,
                        // such as the initial 69, is not changed by spreading.
                        float dtmp = getPointerDistance(event) - this.pinchDistance;
                        if (dtmp > 20) { // 两指向外侧分开
                            this.pinchDistance = getPointerDistance(event);
                            if (this.dataMaxCount > 110) {
                                this.dataMaxCount = 110;
                            } else if (this.dataMaxCount == 110) {
                                this.dataMaxCount = 90;
                            } else if (this.dataMaxCount == 90) {
                                this.dataMaxCount = 70;
                            } else if (this.dataMaxCount == 70) {
                                this.dataMaxCount = 50;
                            } else if (this.dataMaxCount == 50) {
                                this.dataMaxCount = 30;
                            }

                            // The window is re-anchored the same way as in zoomOut, keeping the
                            // right edge.
                            if (this.toIndex - this.dataMaxCount + 1 <= 0) {
                                if (this.kLineData.getOHLCData().size() > this.dataMaxCount) {
                                    this.toIndex = this.dataMaxCount - 1;
                                } else {
                                    this.toIndex = this.kLineData.getOHLCData().size() - 1;
                                    this.fromIndex = 0;
                                }
                            } else {
                                this.fromIndex = this.toIndex - this.dataMaxCount + 1;
                                if (this.fromIndex < 0) {
                                    this.fromIndex = 0;
                                }
                            }
                            calculateRanges();

                            postInvalidate();
                        } else if (dtmp < -20) { // 两指向内侧聚拢
                            this.pinchDistance = getPointerDistance(event);
                            // Pinching in by more than 20 px moves up to the next ladder value: 69
                            // becomes 70, then 90, then 110, where it stays. Anything below 30
                            // becomes 30.
                            if (this.dataMaxCount >= 90) {
                                this.dataMaxCount = 110;
                            } else if (this.dataMaxCount >= 70) {
                                this.dataMaxCount = 90;
                            } else if (this.dataMaxCount >= 50) {
                                this.dataMaxCount = 70;
                            } else if (this.dataMaxCount >= 30) {
                                this.dataMaxCount = 50;
                            } else if (this.dataMaxCount < 30) {
                                this.dataMaxCount = 30;
                            }


                            if (this.toIndex - this.dataMaxCount + 1 <= 0) {
                                if (this.kLineData.getOHLCData().size() > this.dataMaxCount) {
                                    this.toIndex = this.dataMaxCount - 1;
                                } else {
                                    this.toIndex = this.kLineData.getOHLCData().size() - 1;
                                    this.fromIndex = 0;
                                }
                            } else {
                                this.fromIndex = this.toIndex - this.dataMaxCount + 1;
                                if (this.fromIndex < 0) {
                                    this.fromIndex = 0;
                                }
                            }
                            calculateRanges();
                            postInvalidate();
                        }
                    }
                } else if (isPortrait(getContext())) {  // 竖屏状态下显示detail
                    // In portrait, any single-finger move shows the detail overlay at the finger.
                    // Moves left or right of the frame, above the main chart, between the charts
                    // or below the sub chart are not consumed.
                    this.touchX = event.getX();
                    this.touchY = event.getY();
                    if (this.touchX < this.frameLeftSpace || this.touchX > this.getWidth() - this.frameRightSpace) {
                        return false;
                    }
                    if (this.touchY < this.mainChartTop || (this.touchY > this.mainChartTop + this.mainChartHeight && this.touchY < this.subChartTop)
                            || this.touchY > this.subChartTop + this.subChartHeight) {
                        return false;
                    }
                    this.showDetail = true;
                    postInvalidate();
                } else {  //横屏状态下显示detail
                    this.touchX = event.getX();
                    this.touchY = event.getY();
                    // In landscape, a move after 500 ms of holding shows the detail. Touches in
                    // the title rows, between the charts or strictly inside the sub chart are not
                    // consumed. Faster moves page the window instead.
                    if (isSwipe(this.downX, this.downY, event.getX(), event.getY(), this.downTime, event.getEventTime(), 500)) {
                        if (this.touchX < this.frameLeftSpace || this.touchX > this.getWidth() - this.frameRightSpace) {
                            return false;
                        }
                        if ((this.touchY < this.titleHeight * 2 || (this.touchY > this.mainChartTop + this.mainChartHeight && this.touchY < this.subChartTop)
                                || (this.touchY > this.subChartTop && this.touchY < this.subChartTop + this.subChartHeight))) {
                            return false;
                        }
                        this.showDetail = true;
                        postInvalidate();
                    } else {   //主页面的向前向后翻页

                        this.showDetail = false;
                        float dx = Math.abs(event.getX() - this.downX);
                        float dy = Math.abs(event.getY() - this.downY);

                        // A diagonal move of more than 20 px both ways restarts the hold timer, so
                        // the 500 ms detail threshold counts from this point.
                        if (dx > 20 && dy > 20) {
                            this.downTime = event.getEventTime();
                        }
                        // Each 20 px of horizontal travel pages five bars with the same steps as
                        // moveBackward and moveForward. The anchor then moves, so the next step
                        // needs another 20 px.
                        float xtmp = event.getX() - this.downX;
                        if (xtmp > 20) {
                            this.downX = event.getX();
                            if (this.kLineData.getOHLCData().size() > this.dataMaxCount) {
                                if (this.fromIndex - 5 > 0) {
                                    this.toIndex -= 5;
                                    this.fromIndex -= 5;
                                } else {
                                    this.fromIndex = 0;
                                    this.toIndex = this.fromIndex + this.dataMaxCount - 1;
                                }
                                calculateRanges();
                                postInvalidate();
                            }
                        } else if (xtmp < -20) {
                            this.downX = event.getX();
                            if (this.kLineData.getOHLCData().size() > this.dataMaxCount) {
                                if (this.toIndex + 5 > this.kLineData.getOHLCData().size() - 1) {
                                    this.toIndex = this.kLineData.getOHLCData().size() - 1;
                                    this.fromIndex = this.toIndex - this.dataMaxCount + 1;
                                } else {
                                    this.toIndex += 5;
                                    this.fromIndex += 5;
                                }
                                calculateRanges();
                                postInvalidate();
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts zoom mode and records the starting finger distance for
                // the pinch thresholds.
                this.isZooming = true;
                this.pinchDistance = getPointerDistance(event);
                this.pointerCount++;
                break;
            case MotionEvent.ACTION_UP:
                // An up after a 100 ms hold sets showDetail. The case then falls through into the
                // cancel handling, which sets showDetail and isZooming back to false, so every
                // release clears the overlay.
                this.pointerCount = 0;
                if (isSwipe(this.downX, this.downY, event.getX(), event.getY(), this.downTime, event.getEventTime(), 100)) {
                    this.showDetail = true;
                } else {
                    this.showDetail = false;
                }
                this.isZooming = false;
                postInvalidate();
                // 继续执行取消时的状态重置
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                this.showDetail = false;
                this.isZooming = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:           // 2点中1点移开手而结束多点触控
                // Lifting one of two fingers ends zoom mode; later moves are handled as
                // single-finger moves until another finger goes down.
                this.isZooming = false;
                postInvalidate();
                this.pointerCount--;
                break;
            default:
                break;
        }
        // Reaching the end consumes the event, so this view keeps receiving the rest of the
        // gesture.
        return true;
    }

}
