/*
 * Draws an intraday stock chart on a white background: a price panel with the price line, its
 * running average line and optional signal icons, a gap band with labels, and a volume panel of
 * vertical bars. setData stores a RealTimeEntity, derives the price-axis label strings, current
 * price, volume and change percent, decides showSignals from the stock code and the "isbuystate"
 * preference, then requests a redraw. onDraw recomputes the layout into static fields shared by
 * every instance, then draws frame, grid, average line, price line, volume bars and axis labels in
 * that order. buildPriceLines refills the lineEntities field that drawInfoText and drawTouchDetail
 * index by point, so the price line must be built before either reads it.
 */
package com.zalterix.recommendstock.KLineView;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.zalterix.recommendstock.Bean.MALineEntity;
import com.zalterix.recommendstock.Bean.RealTimeEntity;
import com.zalterix.recommendstock.Bean.RealTimeLineEntity;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.Tools;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 分时图控件，绘制分时图<br>
 */
public class RealTimeView extends View {

    /**
     * Set by setData; isIndexCode and the even/odd parity test read it, so it must be non-null
     * before either runs.
     */
    private String stockCode; // 当前股票代码
    public final static float LINE_WIDTH = 2; // 画线宽度
    /**
     * Holds an R.color resource id, not a resolved colour value.
     */
    public static final int frameColor = R.color.realtime_frame; // 框架颜色资源
    private RealTimeEntity realTimeData; // 分时线数据
    private MALineEntity maLine; // 分时均线
    private SharedPreferences preferences;
    /**
     * The layout fields below are static, so every RealTimeView instance shares them; initFields
     * zeroes them on construction and onDraw recomputes all of them from the view size before any
     * draw helper reads them.
     */
    public static float marginTop = 0f; // 控件的上边界高度
    public static float marginLeft = 0f; // 控件的左边界宽度
    public static float chartWidth = 0f; // 图表宽度
    public static float priceChartHeight = 0f; // 价格图高度
    public static float chartRight = 0f; // 图表宽度
    public static float volumeChartHeight = 0f; // 交易量图高度
    public static final int columnCount = 3; // 列数为3列
    public static final int rowCount = 3; // 行数为3行
    public static float gapHeight = 0f; // 价格图与交易量图之间的间隔高度
    public static float columnWidth = 0f; // 每列列宽
    public static float rowHeight = 0f; // 每行行高
    public static float volumeRowHeight = 0f; // 交易量图每行行高
    public static final int labelHeight = 35;
    /**
     * Also an R.color resource id; initFields copies it into gridColor and borderColor.
     */
    private static final int defaultColor = R.color.realtime_frame; // 缺省的框架颜色
    private int borderColor; // 框架颜色
    private int gridColor; // 分割线颜色
    /**
     * Horizontal distance between consecutive data points, set in onDraw as chart width over
     * maxPoints; the three build methods step x by it and drawTouchDetail divides by it to find a
     * point index.
     */
    private float pointSpacing; // 点之间的间距
    private static final int initialFlag = 1;
    /**
     * drawInfoText draws only while this is false and drawTouchDetail only while it is true.
     */
    private boolean isTouching; // 是否触摸状态
    /**
     * View x of the touch, including marginLeft; drawTouchDetail subtracts marginLeft before
     * dividing by pointSpacing.
     */
    private float touchX; // 按下的点对应的X坐标
    /**
     * Screen points for the price series, rebuilt from realTimeData each time buildPriceLines
     * runs, so its indices match realTimeData.getArrList().
     */
    private ArrayList<RealTimeLineEntity> lineEntities; // 分时线集合
    /**
     * Number of x slots the chart width is split into, whatever the number of points supplied; a
     * point at index maxPoints or higher would land past the right frame line.
     */
    private final int maxPoints = 242; // 行情数据线点集数量
    /**
     * The three price labels are formatted with two decimals in Locale.US by setData;
     * drawPriceLabels parses them back with Float.valueOf, so they must keep a dot-decimal form.
     */
    private String upPriceText; // 上方价格文字
    private String midPriceText; // 中间价格文字
    private String downPriceText; // 下方价格文字
    /**
     * Divisor for every change-percent computation and the threshold for choosing the rise, fall
     * or flat text colour.
     */
    private float yesterdayPrice; // 昨日收盘价格
    /**
     * curPrice, curVolume, changePercent and avgPrice are set by setData and then overwritten by
     * drawInfoText and drawTouchDetail with the values they display.
     */
    private float curPrice; // 当前价格
    private long curVolume; // 当前成交量
    private float changePercent; // 涨幅
    private float avgPrice; // 均价
    /**
     * Boxed and only assigned in setData after its null and empty checks; false for the seven
     * index codes, otherwise true when the numeric part of the code is even.
     */
    private Boolean isSpecialStock; // 代码数字部分为偶数的非指数股票
    /**
     * Gates the signal icons in drawPriceLine and chooses which notice text drawInfoText and
     * drawTouchDetail show; null until setData gets past its empty checks.
     */
    private Boolean showSignals ; // 是否显示买卖信号

    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     */
    public RealTimeView(Context context, AttributeSet attrs) {
        // Used when inflated from layout XML; both constructors reset state through initFields.
        super(context, attrs);
        initFields();
    }

    public RealTimeView(Context context) {
        super(context);
        initFields();
    }

    /**
     * 判断是否指数
     *
     * @return
     */
    private boolean isIndexCode() {
        // Compares stockCode, ignoring case, with seven fixed codes; a match marks the code as an
        // index, which skips the even/odd test in setData and shows "---" in place of the average
        // price text.
        return stockCode.equalsIgnoreCase("1B0300.SS")
                || stockCode.equalsIgnoreCase("399005.SZ")
                || stockCode.equalsIgnoreCase("399006.SZ")
                || stockCode.equalsIgnoreCase("399001.SZ")
                || stockCode.equalsIgnoreCase("1A0001.SS")
                || stockCode.equalsIgnoreCase("000001.SS")
                || stockCode.equalsIgnoreCase("000300.SS");
    }

    /**
     * Resets the shared layout fields and the per-instance display state to zero and the price
     * labels to "0.00", so a view drawn before setData shows a zeroed frame; realTimeData, maLine,
     * showSignals and isSpecialStock are left untouched.
     */
    private void initFields() {

        marginTop = 0;
        marginLeft = 0;
        chartWidth = 0;
        priceChartHeight = 0;
        chartRight = 0;
        volumeChartHeight = 0;
        gapHeight = 0;
        columnWidth = 0;
        rowHeight = 0;
        volumeRowHeight = 0;
        upPriceText = "0.00";
        midPriceText = "0.00";
        downPriceText = "0.00";
        gridColor = defaultColor;
        borderColor = defaultColor;
        isTouching = false;
        touchX = 0f;
        yesterdayPrice = 0f;
        pointSpacing = 0f;
        curVolume = 0;
        avgPrice = 0f;
        curPrice = 0f;
        changePercent = 0f;
    }

    /**
     * 设置分时行情数据
     *
     * @param line 分时行情数据
     */
    public void setData(RealTimeEntity line, String stockCode, SharedPreferences preferences) {

        // Fields are stored before the null check, so a later draw sees the cleared data; with
        // null the frame and labels still draw but every build method returns an empty list.
        this.realTimeData = line;
        this.preferences = preferences;
        this.stockCode = stockCode;
        if (line == null) {
            downPriceText = "0.00";
            midPriceText = "0.00";
            upPriceText = "0.00";
            // The redraw shows frame, grid, "0.00" labels and "NA" for volume, with no lines or
            // bars.
            this.postInvalidate();
            return;
        }
        // An empty point list also resets the labels and returns before isSpecialStock and
        // showSignals are set, so they keep whatever an earlier call left.
        if (line.getArrList().size() == 0) {
            downPriceText = "0.00";
            downPriceText = "0.00";
            midPriceText = "0.00";
            upPriceText = "0.00";
            this.postInvalidate();
            return;
        }
        if (isIndexCode()) {
            isSpecialStock = false;
        }else {
            // Parses the part before the first dot as an int and tests its parity; the code must
            // contain a dot and that part must be digits, otherwise substring or Integer.valueOf
            // throws. Example: "123456.SZ" gives 123456, which is even, so isSpecialStock is true.
            if ((Integer.valueOf(stockCode.substring(0, stockCode.indexOf(".")))) % 2 == 0) {
                isSpecialStock = true;
            }else {
                isSpecialStock = false;
            }
        }
        // A stored "isbuystate" of true always shows signals; otherwise signals show only for
        // non-special codes. Example: with no preference stored, "123457.SZ" is odd so showSignals
        // is true, while "123456.SZ" gets false.
        if (preferences.getBoolean("isbuystate",false)) {
            showSignals = true;
        }else if (isSpecialStock) {
            showSignals = false;
        }else {
            showSignals = true;
        }
        // Locale.US fixes '.' as the decimal separator, which the Float.valueOf parse of
        // changePercent here and of the labels in drawPriceLabels rely on.
        DecimalFormat format = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
        float upPrice = this.realTimeData.getUpPrice();
        float midPrice = this.realTimeData.getMidPrice();
        float downPrice = this.realTimeData.getDownPrice();
        this.upPriceText = format.format(upPrice);
        this.midPriceText = format.format(midPrice);
        this.downPriceText = format.format(downPrice);

        curPrice = this.realTimeData.getCurPrice();
        curVolume = this.realTimeData.getCurVolume();
        yesterdayPrice = this.realTimeData.getYesterdayValue();

        // Rounds the percent change to two decimals by formatting and parsing back. Example:
        // curPrice 10.5 and yesterdayPrice 10 give 5.0, formatted "5.00", parsed to 5.0.
        changePercent = Float.valueOf(format.format(((curPrice - yesterdayPrice) / yesterdayPrice * 100)));

        // Takes the last running average as the current one; getAvgs() must hold at least one
        // value here, or get(-1) throws.
        avgPrice = this.realTimeData.getAvgs().get(this.realTimeData.getAvgs().size() - 1);

        // 分时均线
        MALineEntity lineE2 = new MALineEntity();
        // Wraps the same average list in a new MALineEntity for drawAverageLine, replacing
        // anything set through setAvEntityData.
        lineE2.setLineData(this.realTimeData.getAvgs());
        maLine = lineE2;
        // postInvalidate may be called off the UI thread; the resulting onDraw reads every field
        // set above.
        this.postInvalidate();
    }

    /**
     * 设置分时均线
     *
     * @param enti 分时均线
     */
    public void setAvEntityData(MALineEntity enti) {
        // Only replaces the average line and requests no redraw, so it shows on the next draw; a
        // later setData with data overwrites it.
        this.maLine = enti;
    }

    /**
     * 绘制分时图
     */
    @Override
    protected void onDraw(Canvas g) {
        super.onDraw(g);
        setBackgroundColor(Color.WHITE);
        int h = getHeight(); // 控件高宽
        int w = getWidth();
        // Both margins scale with the width only, and w / 20 and w / 12 are int divisions before
        // the float store. Example: w 1080 and h 1200 give marginLeft 54 and marginTop 90.
        marginLeft = w / 20;
        marginTop = w / 12;
        // chartWidth and chartRight both get the inner width; in the example, 1080 - 108 = 972.
        chartWidth = chartRight = w - marginLeft * 2;
        // The height left after the top and bottom margins is split into ninths: price panel 6/9,
        // gap 1/9, volume panel 2/9. Example: 1200 - 180 = 1020 gives 680, 113.33 and 226.67,
        // which add back to 1020.
        priceChartHeight = ((h - marginTop * 2f) / 3f) * 2f;
        volumeChartHeight = ((h - marginTop * 2f) / 3f) / 3f * 2f;
        gapHeight = (h - marginTop * 2f) / 9;
        // Divides by 4, giving four columns with three inner lines (972 / 4 = 243); rowHeight
        // splits the price panel into four rows (170) and volumeRowHeight the volume panel into
        // two (113.33).
        columnWidth = (w - marginLeft * 2f) / 4;
        rowHeight = priceChartHeight / 4f;
        volumeRowHeight = volumeChartHeight / 2f;
        // Example: 972 / 242 gives about 4.017 px per point.
        pointSpacing = (w - marginLeft * 2f) / maxPoints;
        // 绘制边框
        drawFrame(g, h, w);
        // 垂直分割线
        drawVerticalGrid(g, h, columnWidth);
        // 水平分割线
        drawHorizontalGrid(g, h, w, rowHeight, volumeRowHeight);
        // The average line is drawn first so the price line paints over it where they cross;
        // drawPriceLine also rebuilds lineEntities before the labels are drawn.
        drawAverageLine(g);
        drawPriceLine(g);
        drawVolumeBars(g);
        drawAxisLabels(g, h, w);
    }

    /**
     * Draws two rectangles in borderColor spanning marginLeft to w - marginLeft: the price panel
     * from marginTop down priceChartHeight, and the volume panel from the bottom of the gap band
     * to h - marginTop; the gap band itself gets no side lines.
     */
    private void drawFrame(Canvas g, int h, int w) {
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(borderColor);
        mPaint.setStrokeWidth(LINE_WIDTH);

        // 绘制边框
        g.drawLine(marginLeft, marginTop, w - marginLeft, marginTop, mPaint);
        g.drawLine(marginLeft, marginTop, marginLeft, priceChartHeight
                + marginTop, mPaint);
        g.drawLine(w - marginLeft, marginTop, w - marginLeft, priceChartHeight
                + marginTop, mPaint);
        g.drawLine(marginLeft, priceChartHeight + marginTop, w - marginLeft,
                priceChartHeight + marginTop, mPaint);
        // Top edge of the volume panel, one gapHeight below the bottom of the price panel.
        g.drawLine(marginLeft, priceChartHeight + marginTop + gapHeight, w
                - marginLeft, priceChartHeight + marginTop + gapHeight, mPaint);
        g.drawLine(marginLeft, priceChartHeight + marginTop + gapHeight,
                marginLeft, h - marginTop, mPaint);
        g.drawLine(w - marginLeft, priceChartHeight + marginTop + gapHeight, w
                - marginLeft, h - marginTop, mPaint);
        g.drawLine(marginLeft, h - marginTop, w - marginLeft, h - marginTop,
                mPaint);

    }

    /**
     * 垂直分割线
     *
     * @param g2d
     * @param h
     * @param columnWidth
     */
    private void drawVerticalGrid(Canvas g2d, int h, float columnWidth) {
        // No stroke width is set, so these grid lines use the Paint default hairline width.
        Paint mPaint = new Paint();
        mPaint.setColor(gridColor);
        mPaint.setAntiAlias(true);
        // Three inner lines at one, two and three columnWidth from marginLeft in each panel,
        // skipping the gap band. Example: columnWidth 243 and marginLeft 54 give x = 297, 540 and
        // 783.
        for (int i = 1; i <= 3; i++) {
            // 价格图分割线
            g2d.drawLine(marginLeft + columnWidth * i, marginTop, marginLeft
                    + columnWidth * i, marginTop + priceChartHeight, mPaint);
            // 交易量图分割线
            g2d.drawLine(marginLeft + columnWidth * i, marginTop
                    + priceChartHeight + gapHeight, marginLeft + columnWidth
                    * i, h - marginTop, mPaint);
        }
    }

    /**
     * 水平分割线
     *
     * @param g2d
     * @param h
     * @param w
     * @param rowHeight
     * @param volumeRowHeight
     */
    private void drawHorizontalGrid(Canvas g2d, int h, int w, float rowHeight,
                                    float volumeRowHeight) {
        Paint mPaint = new Paint();
        mPaint.setColor(gridColor);
        mPaint.setAntiAlias(true);
        // Three lines split the price panel into four rows; with rowHeight 170 and marginTop 90
        // they sit at y 260, 430 and 600, the middle one lining up with the mid price label.
        for (int i = 1; i <= 3; i++) {
            // 绘制3条分割线
            g2d
                    .drawLine(marginLeft, marginTop + rowHeight * i, w
                            - marginLeft, marginTop + rowHeight * i, mPaint);
        }
        // 交易量图中间的那条线
        g2d.drawLine(marginLeft, marginTop + priceChartHeight + gapHeight
                + volumeRowHeight, w - marginLeft, marginTop + priceChartHeight
                + gapHeight + volumeRowHeight, mPaint);
    }

    /**
     * 坐标
     *
     * @param g2d
     * @param h
     * @param w
     */
    private void drawAxisLabels(Canvas g2d, int h, int w) {
        // 时间信息
        drawTimeLabels(g2d, h, w);
        // 价格信息
        drawPriceLabels(g2d, h, w);

    }

    // 顶部文字
    private void drawInfoText(Canvas g, int h, int w) {
        // Draws the header for the not-touching state: latest price centred, average price at
        // left, change percent at right, then the current volume and a notice text in the gap
        // band; drawTouchDetail draws the same layout for the touching state.
        Paint textEntity = new Paint(Paint.ANTI_ALIAS_FLAG);
        textEntity.setAntiAlias(true);
        textEntity.setTextSize(getResources().getDimension(
                R.dimen.xml_realtimeline_detail_text_size));
        // Typeface.createFromAsset reads fonts/DIN-Medium.otf from the app assets on each call.
        textEntity.setTypeface(Typeface.createFromAsset(getContext()
                .getAssets(), "fonts/DIN-Medium.otf"));
        // Splits the top margin band into boxes (w - marginLeft) / 3 wide, starting at marginLeft;
        // R2 is anchored to the right frame edge instead, so it overlaps R1 by marginLeft.
        // Example: w 1080 and marginLeft 54 give 342-wide boxes at 54-396, 396-738 and 684-1026.
        Rect textPriceR0 = new Rect((int) marginLeft, 0, (int) (marginLeft + (w - marginLeft)/3), (int) marginTop);
        Rect textPriceR1 = new Rect((int) (marginLeft + (w - marginLeft)/3), 0, (int) (marginLeft + 2*(w - marginLeft)/3), (int) marginTop);
        Rect textPriceR2 = new Rect((int) (w - marginLeft - (w - marginLeft)/3), 0, (int) (w - marginLeft), (int) marginTop);
        FontMetricsInt fontMetricsR0 = textEntity.getFontMetricsInt();
        // Centres text vertically in the box: top + (height - textHeight) / 2 - fontMetrics.top.
        // Example: box 0-90, fontMetrics top -40 and bottom 10 give (90 - 50) / 2 + 40 = 60, so
        // the text spans 20 to 70.
        int baselineR0 = textPriceR0.top + (textPriceR0.bottom - textPriceR0.top - fontMetricsR0.bottom + fontMetricsR0.top) / 2 - fontMetricsR0.top;
        int baselineR1 = textPriceR1.top + (textPriceR1.bottom - textPriceR1.top - fontMetricsR0.bottom + fontMetricsR0.top) / 2 - fontMetricsR0.top;
        int baselineR2 = textPriceR2.top + (textPriceR2.bottom - textPriceR2.top - fontMetricsR0.bottom + fontMetricsR0.top) / 2 - fontMetricsR0.top;

        // Uses the default locale, unlike setData; the strings it makes here are only drawn, never
        // parsed.
        DecimalFormat df = new DecimalFormat("##0.00");
        if (!isTouching) {
            // Latest-price colour follows the sign of curPrice - yesterdayPrice, with a third
            // colour when they are equal.
            if(curPrice > yesterdayPrice){
                textEntity.setColor(Color.rgb(222, 62, 62));
            }else if(curPrice < yesterdayPrice){
                textEntity.setColor(Color.rgb(23, 119, 0));
            }else{
                textEntity.setColor(Color.rgb(51, 51, 51));
            }
            StringBuffer sb = new StringBuffer();
            sb.append("最新:").append(df.format(curPrice));

            textEntity.setTextAlign(Align.CENTER);
            g.drawText(sb.toString(), (textPriceR1.centerX()), baselineR1, textEntity);

            // 红色
            textEntity.setColor(Color.rgb(189, 0, 0));

            RealTimeLineEntity model = null;
            // With no data or an empty list only the latest price is drawn before returning.
            if(realTimeData == null){
                return;
            }
            // i is the last point index; lineEntities must already hold a matching entry, which
            // buildPriceLines provides earlier in the same onDraw.
            int i = realTimeData.getArrList().size() - 1;
            if (i < 0) {
                return;
            }
            model = lineEntities.get(i);
            String close = model.getClosePrice(); // 数值
            String vol = model.getVolume(); // 量
            ArrayList<Float> avge = realTimeData.getAvgs();
            // 更新成交量，均价，涨幅
            curVolume = Integer.valueOf(vol);
            avgPrice = Float.valueOf(avge.get(i));
            changePercent = (curPrice - yesterdayPrice)/yesterdayPrice * 100;
            String strAt = "";
            // Index codes show "---" instead of an average price.
            if(isIndexCode()){
                strAt = "---";
            }else{
                StringBuffer sbAt = new StringBuffer();
                sbAt.append("均价:").append(df.format(avgPrice));
                strAt = sbAt.toString();
            }
            StringBuffer sbP = new StringBuffer();
            sbP.append("涨幅:").append(df.format(changePercent)).append("%");
            String strP = sbP.toString();
            textEntity.setColor(Color.rgb(222, 177, 0));
            textEntity.setTextAlign(Align.LEFT);
            g.drawText(strAt, (textPriceR0.left), baselineR0, textEntity);
            textEntity.setTextSize(getResources().getDimension(
                    R.dimen.xml_realtimeline_detail_text_size));
            // With a single point (i == 0) the percent text takes the rise colour whatever the
            // sign of the change.
            if (i == 0){
                textEntity.setColor(Color.rgb(222, 62, 62));
            }else{
                if(curPrice > yesterdayPrice){
                    textEntity.setColor(Color.rgb(222, 62, 62));
                }else if(curPrice < yesterdayPrice){
                    textEntity.setColor(Color.rgb(23, 119, 0));
                }else{
                    textEntity.setColor(Color.rgb(51, 51, 51));
                }
            }
            textEntity.setTextAlign(Align.RIGHT);
            g.drawText(strP, (textPriceR2.right), baselineR2, textEntity);

            // 绘制量

            Rect textVolR0 = new Rect((int) (columnWidth), (int) (marginTop + priceChartHeight + gapHeight/4), (int) (columnWidth), (int) (marginTop + priceChartHeight + gapHeight/2));
            // textVolR0 has zero width at x = columnWidth, so it only anchors the left-aligned
            // volume text; its box spans the second quarter of the gap band and the text is pushed
            // down a further gapHeight / 8.
            int baselineVR0 = textVolR0.top + (textVolR0.bottom - textVolR0.top - fontMetricsR0.bottom + fontMetricsR0.top) / 2 - fontMetricsR0.top;

            // curVolume is turned into a double through its string form for Tools.formatMoney.
            String volume = "量:" + Tools.formatMoney(Double.valueOf(String.valueOf(curVolume)));
            textEntity.setTextAlign(Align.LEFT);
            g.drawText(volume, (textVolR0.left), baselineVR0 + gapHeight/8, textEntity);
            // Without signals, two lines of notice text go at the right of the gap band; with
            // signals but no stored "isbuystate", one grey notice is shown; when "isbuystate" is
            // true no notice is drawn.
            if(!showSignals){

                // Only the left edge and vertical span of these rects are used; the left is the
                // view width minus marginLeft minus a dimension resource, so the text starts that
                // far from the right edge.
                Rect textRight = new Rect((int) (getWidth() - marginLeft - getResources().getDimension(R.dimen.xml_realtimeline_msg1_width)), (int) (marginTop + priceChartHeight + gapHeight/4), (int)(getResources().getDimension(R.dimen.xml_realtimeline_fenshi_width)), (int) (marginTop + priceChartHeight + gapHeight/2));
                // Scales the centring term by 1.5 instead of halving it, placing the first notice
                // line lower in the band; the second line adds -1.6 times fontMetrics.top, a
                // positive amount since top is negative, to sit below it.
                int baselineRight = textRight.top + (int) ((textRight.bottom - textRight.top - fontMetricsR0.bottom + fontMetricsR0.top)*1.5) - fontMetricsR0.top;
                textEntity.setTextAlign(Align.LEFT);
                textEntity.setTextSize(getResources().getDimension(R.dimen.xml_realtimeline_detail_text_size_little));
                textEntity.setColor(getResources().getColor(R.color.color_black));
                g.drawText("该股票今天产生了紧急交易指标", textRight.left, baselineRight + gapHeight/8, textEntity);

                Rect textRightGou = new Rect((int) (getWidth() - marginLeft - getResources().getDimension(R.dimen.xml_realtimeline_msg2_width)), (int) (marginTop + priceChartHeight + gapHeight/4), (int)(getResources().getDimension(R.dimen.xml_realtimeline_fenshi_width)), (int) (marginTop + priceChartHeight + gapHeight/2));
                int baselineGou = textRightGou.top + (textRightGou.bottom - textRightGou.top - fontMetricsR0.bottom + fontMetricsR0.top)/2;
                textEntity.setTextAlign(Align.LEFT);
                textEntity.setTextSize(getResources().getDimension(R.dimen.xml_realtimeline_detail_text_size_little));
                textEntity.setColor(getResources().getColor(R.color.color_black));
                g.drawText("购买专业版即可查看", textRightGou.left, baselineGou - (int) (1.6*fontMetricsR0.top) + gapHeight/8, textEntity);
            }else{
                if(!preferences.getBoolean("isbuystate",false)){
                    Rect textRight = new Rect((int) (getWidth() - marginLeft - getResources().getDimension(R.dimen.xml_realtimeline_msg3_width)), (int) (marginTop + priceChartHeight + gapHeight/4), (int)(getResources().getDimension(R.dimen.xml_realtimeline_fenshi_width)), (int) (marginTop + priceChartHeight + gapHeight/2));
                    int baselineRight = textRight.top + (textRight.bottom - textRight.top - fontMetricsR0.bottom + fontMetricsR0.top)/2 - fontMetricsR0.top;
                    textEntity.setTextAlign(Align.LEFT);
                    textEntity.setTextSize(getResources().getDimension(R.dimen.xml_realtimeline_detail_text_size_little));
                    textEntity.setColor(getResources().getColor(R.color.color_gray_bg));
                    g.drawText("专业版提供实时买卖信号", textRight.left, baselineRight + gapHeight/8, textEntity);
                }
            }
        }
    }

    /**
     * 底部时间轴
     *
     * @param g2d
     * @param h
     * @param w
     */
    private void drawTimeLabels(Canvas g2d, int h, int w) {

        // Draws three fixed time strings in the bottom margin band under the volume panel: at the
        // left frame edge, at the middle grid line and at the right frame edge.
        Paint textEntity = new Paint(Paint.ANTI_ALIAS_FLAG);
        textEntity.setColor(Color.BLACK);
        textEntity.setAntiAlias(true);
        textEntity.setTextAlign(Align.CENTER);
        textEntity.setTextSize(getResources().getDimension(
                R.dimen.xml_realtimeline_detail_text_size));
        textEntity.setTypeface(Typeface.createFromAsset(getContext()
                .getAssets(), "fonts/DIN-Medium.otf"));
        // R0 starts at marginLeft and R2 ends at w - marginLeft, each half a column wide, so the
        // first and last labels are centred about a quarter column inside the frame.
        Rect textTimeR0 = new Rect((int) marginLeft, (int) (h - marginTop), (int) (marginLeft + columnWidth/2), h);
        // R1 is half a column wide, centred on marginLeft + 2 * columnWidth, the middle grid line.
        // Example: 54 + 486 = 540, minus and plus 60.75, truncates to 479-600 with centerX 539.
        Rect textTimeR1 = new Rect((int) (marginLeft + columnWidth*2 - columnWidth/2/2), (int) (h - marginTop), (int) (marginLeft + columnWidth*2 + columnWidth/2/2), h);
        Rect textTimeR2 = new Rect((int) (w - marginLeft - columnWidth/2), (int) (h - marginTop), (int) (w - marginLeft), h);
        FontMetricsInt fontMetricsR0 = textEntity.getFontMetricsInt();
        int baselineR0 = textTimeR0.top + (textTimeR0.bottom - textTimeR0.top - fontMetricsR0.bottom + fontMetricsR0.top) / 2 - fontMetricsR0.top;
        int baselineR1 = textTimeR1.top + (textTimeR1.bottom - textTimeR1.top - fontMetricsR0.bottom + fontMetricsR0.top) / 2 - fontMetricsR0.top;
        int baselineR2 = textTimeR2.top + (textTimeR2.bottom - textTimeR2.top - fontMetricsR0.bottom + fontMetricsR0.top) / 2 - fontMetricsR0.top;

        g2d.drawText("09:30", textTimeR0.centerX(), baselineR0, textEntity);
        g2d.drawText("11:30", textTimeR1.centerX(), baselineR1, textEntity);
        g2d.drawText("15:00", textTimeR2.centerX(), baselineR2, textEntity);
	}

	/**
     * 价格轴
     *
     * @param g2d
     * @param h
     * @param w
     */
	private void drawPriceLabels(Canvas g2d, int h, int w) {
		// Draws the three price levels on the left of the price panel, the top and bottom levels'
		// percent against the middle on the right, a title over a scaled bitmap at the left of the
		// gap band, and the top of the volume scale at the top left of the volume panel.
		Paint textEntity = new Paint(Paint.ANTI_ALIAS_FLAG);
        textEntity.setAntiAlias(true);
        textEntity.setTextSize(getResources().getDimension(
                R.dimen.xml_realtimeline_detail_text_size));
        textEntity.setTypeface(Typeface.createFromAsset(getContext()
                .getAssets(), "fonts/DIN-Medium.otf"));
        FontMetricsInt fontMetricsR0 = textEntity.getFontMetricsInt();

        // Label boxes are two thirds of a column wide and a third of a row high. Example:
        // columnWidth 243 and rowHeight 170 give 162 by 56.67.
        float gagPriceR0 = (columnWidth/3*2);
        float gagPriceR1 = (rowHeight/3);
        // The top box hangs from the top frame edge, the mid box is centred on the middle grid
        // line (marginTop + 2 * rowHeight) and the bottom box sits on the bottom edge, so all
        // three labels stay inside the panel.
        Rect textPriceUpR0 = new Rect((int) marginLeft, (int) marginTop, (int) (marginLeft + gagPriceR0), (int) (marginTop + gagPriceR1));
        Rect textPriceMidR0 = new Rect((int) marginLeft, (int) (marginTop + rowHeight*2 - gagPriceR1/2), (int) (marginLeft + gagPriceR0), (int) (marginTop + rowHeight*2 + gagPriceR1/2));
        Rect textPriceDownR0 = new Rect((int) marginLeft, (int) (marginTop + priceChartHeight - gagPriceR1), (int) (marginLeft + gagPriceR0), (int) (marginTop + priceChartHeight));

        int baselineR0 = textPriceUpR0.top + (textPriceUpR0.bottom - textPriceUpR0.top - fontMetricsR0.bottom + fontMetricsR0.top) / 2 - fontMetricsR0.top;
        int baselineR1 = textPriceMidR0.top + (textPriceMidR0.bottom - textPriceMidR0.top - fontMetricsR0.bottom + fontMetricsR0.top) / 2 - fontMetricsR0.top;
        int baselineR2 = textPriceDownR0.top + (textPriceDownR0.bottom - textPriceDownR0.top - fontMetricsR0.bottom + fontMetricsR0.top) / 2 - fontMetricsR0.top;

        Rect textPriceUpR1 = new Rect((int) (w - marginLeft - gagPriceR0), (int) marginTop, (int) (w - marginLeft), (int) (marginTop + gagPriceR1));
        Rect textPriceDownR1 = new Rect((int) (w - marginLeft - gagPriceR0), (int) (marginTop + priceChartHeight - gagPriceR1), (int) (w - marginLeft), (int) (marginTop + priceChartHeight));

        int baselineRU1 = textPriceUpR1.top + (textPriceUpR1.bottom - textPriceUpR1.top - fontMetricsR0.bottom + fontMetricsR0.top) / 2 - fontMetricsR0.top;
        int baselineRD1 = textPriceDownR1.top + (textPriceDownR1.bottom - textPriceDownR1.top - fontMetricsR0.bottom + fontMetricsR0.top) / 2 - fontMetricsR0.top;

        //涨跌幅
        DecimalFormat df = new DecimalFormat("##0.00");
        // Parses the strings built by setData; with no data they are "0.00", so md is 0 and both
        // percents are 0/0, a NaN that DecimalFormat prints with its NaN symbol.
        float Ud = Float.valueOf(upPriceText);
        float md = Float.valueOf(midPriceText);
        float dd = Float.valueOf(downPriceText);
        // Example: up 11.00, mid 10.00 and down 9.00 give "10.00%" and "-10.00%".
        float up = (Ud - md)/md * 100;
        float down = (dd-md)/md * 100;
        String uS = df.format(up);
        String upString = new StringBuilder(uS).append("%").toString();
        String dS = df.format(down);
        String downString = new StringBuilder(dS).append("%").toString();

        // 涨价
        textEntity.setColor(Color.rgb(189, 0, 0));
        textEntity.setTextAlign(Align.LEFT);
        g2d.drawText(upPriceText, (textPriceUpR0.left), baselineR0, textEntity);
        textEntity.setTextAlign(Align.RIGHT);
        g2d.drawText(upString, (textPriceUpR1.right), baselineRU1, textEntity);

        // 中价
        textEntity.setColor(Color.GRAY);
        textEntity.setTextAlign(Align.LEFT);
        g2d.drawText(midPriceText, (textPriceMidR0.left), baselineR1, textEntity);

        // 跌价
        textEntity.setColor(Color.rgb(37, 179, 67));
        g2d.drawText(downPriceText, (textPriceDownR0.left), baselineR2, textEntity);
        textEntity.setTextAlign(Align.RIGHT);
        g2d.drawText(downString, (textPriceDownR1.right), baselineRD1, textEntity);

        // The title box spans x 0 to the fenshi_width dimension in the second quarter of the gap
        // band; the bitmap below is scaled to that width and drawn at the same top, behind the
        // white centred text.
        Rect textFenR1 = new Rect(0, (int) (marginTop + priceChartHeight + gapHeight/4), (int)(getResources().getDimension(R.dimen.xml_realtimeline_fenshi_width)), (int) (marginTop + priceChartHeight + gapHeight/2));
        int baselineFenR1 = textFenR1.top + (textFenR1.bottom - textFenR1.top - fontMetricsR0.bottom + fontMetricsR0.top) / 2 - fontMetricsR0.top;

        // The cast applies before the division: gapHeight 113.33 becomes 113, then 113 / 2 = 56 px
        // of bitmap height; the drawable is decoded and scaled on every draw.
        Bitmap backGround = Tools.scaleBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.title_bg),(int)getResources().getDimension(R.dimen.xml_realtimeline_fenshi_width),(int)gapHeight/2);
        g2d.drawBitmap(backGround, 0,(int) (marginTop + priceChartHeight + gapHeight/4), textEntity);

        textEntity.setColor(Color.WHITE);
        textEntity.setTextAlign(Align.CENTER);
        g2d.drawText("分时量", textFenR1.centerX(), baselineFenR1 + gapHeight/8, textEntity);



        // Shows "NA" until data is set; otherwise getUpVolume, the top of the scale used by
        // buildVolumeLines, formatted by Tools.formatMoney.
        String upVolume = "NA";
        if (this.realTimeData != null) {
            upVolume = Tools.formatMoney(Double.valueOf(String.valueOf(this.realTimeData.getUpVolume())));
        }
        textEntity.setColor(Color.GRAY);

        // The box spans the first column and a quarter of the volume panel height, placing the
        // text at the top left of the volume panel.
        Rect textGayR0 = new Rect((int) (marginLeft), (int) (marginTop + priceChartHeight + gapHeight), (int) columnWidth + (int) marginLeft, (int) (marginTop + priceChartHeight + gapHeight + volumeChartHeight/4));
        int baselineGayR0 = textGayR0.top + (textGayR0.bottom - textGayR0.top - fontMetricsR0.bottom + fontMetricsR0.top) / 2 - fontMetricsR0.top;
        textEntity.setTextAlign(Align.LEFT);
        g2d.drawText(upVolume, (textGayR0.left), baselineGayR0, textEntity);
	}

    /**
     * 绘制价格线
     *
     * @param g
     */
	private void drawPriceLine(Canvas g) {
        // Joins consecutive close points with straight segments, then draws the signal icons on
        // top of the line.
        Paint lineEntity = new Paint();
        lineEntity.setAntiAlias(true);
        lineEntity.setStrokeWidth(getResources().getDimension(
                R.dimen.xml_realtimeline_kline_width));
        lineEntity.setColor(getResources().getColor(R.color.realtime_line));

        ArrayList<RealTimeLineEntity> alreadLine = new ArrayList<RealTimeLineEntity>();
        // buildPriceLines also refreshes the lineEntities field used by the header and touch
        // lookups.
        alreadLine = buildPriceLines();
        if(alreadLine.size() > 0 ){
            // The first pass draws from point 0 to itself, so each later pass joins the previous
            // point to the current one.
            Point curPoint = alreadLine.get(0).getClosePoint();
            for (int i = 0; i < alreadLine.size(); i++) {
                Point point = alreadLine.get(i).getClosePoint();
                g.drawLine(curPoint.x, curPoint.y, point.x, point.y, lineEntity);
                curPoint = point;
            }
        }

        if(alreadLine.size() > 0){
            // The three icons are decoded and scaled to the square detail_height size on each draw
            // that has data.
            Bitmap bit_tu = Tools.scaleBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.tu),(int)getResources().getDimension(R.dimen.xml_realtimeline_detail_height),(int)getResources().getDimension(R.dimen.xml_realtimeline_detail_height));
            Bitmap bit_cang = Tools.scaleBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.cang),(int)getResources().getDimension(R.dimen.xml_realtimeline_detail_height),(int)getResources().getDimension(R.dimen.xml_realtimeline_detail_height));
            Bitmap bit_kong = Tools.scaleBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.kong),(int)getResources().getDimension(R.dimen.xml_realtimeline_detail_height),(int)getResources().getDimension(R.dimen.xml_realtimeline_detail_height));
            Point curPoint = alreadLine.get(0).getClosePoint();
            for(int i = 0; i < alreadLine.size(); i++){
                Point point = alreadLine.get(i).getClosePoint();
                String atype = alreadLine.get(i).getSignal();
                // Signals "1", "2" and "3" pick the three icons; any other value, or showSignals
                // false, draws nothing. Each icon's top-left is offset by half bit_tu's width on
                // both axes, which centres it on the point since all three are scaled to the same
                // square size.
                if("1".equalsIgnoreCase(atype) && showSignals){
                    g.drawBitmap(bit_tu, point.x - bit_tu.getWidth() / 2.0f, point.y - bit_tu.getWidth() / 2.0f, lineEntity);
                }else if("2".equalsIgnoreCase(atype) && showSignals){
                    g.drawBitmap(bit_cang, point.x - bit_tu.getWidth() / 2.0f, point.y - bit_tu.getWidth() / 2.0f, lineEntity);
                }else if("3".equalsIgnoreCase(atype) && showSignals){
                    g.drawBitmap(bit_kong, point.x - bit_tu.getWidth() / 2.0f, point.y - bit_tu.getWidth() / 2.0f, lineEntity);
                }
            }
        }
    }

    /**
     * 绘制均价线
     *
     * @param g
     */
    private void drawAverageLine(Canvas g) {
        // Connects the average points in order; a null maLine draws nothing, and with realTimeData
        // null buildAverageLine returns an empty list.
        Paint lineEntity = new Paint();
        lineEntity.setAntiAlias(true);
        lineEntity.setStrokeWidth(getResources().getDimension(
                R.dimen.xml_realtimeline_kline_width));
        lineEntity.setColor(getResources().getColor(R.color.realtime_average));
        if (maLine == null) {
            return;
        }
        ArrayList<Point> alreadLine = buildAverageLine(maLine);
        if(alreadLine.size() > 0){
            Point curPoint = alreadLine.get(0);
            for (int i = 0; i < alreadLine.size(); i++) {
                Point point = alreadLine.get(i);
                g.drawLine(curPoint.x, curPoint.y, point.x, point.y, lineEntity);
                curPoint = point;
		    }
        }
    }

    /**
     * 交易量图，绘制交易量的线
     * @param g
     */
    private void drawVolumeBars(Canvas g){
        Paint lineEntity = new Paint();
        lineEntity.setAntiAlias(true);
        lineEntity.setColor(getResources().getColor(R.color.realtime_line));
        // The stroke is half a pixel narrower than the spacing, leaving a gap between bars;
        // example 4.017 - 0.5 gives about 3.52.
        lineEntity.setStrokeWidth(pointSpacing - 0.5f);
        ArrayList<RealTimeLineEntity> alreadLine = new ArrayList<RealTimeLineEntity>();
        alreadLine = buildVolumeLines();

        Point curPoint;
        curPoint = null;
        // upDown holds the previous point's price and starts at 0, so the first bar of any
        // positive price takes the rise colour; after that each bar is coloured by whether its
        // price rose, stayed equal (light grey) or fell against the one before.
        float upDown = 0;
        for(int i = 0; i < alreadLine.size(); i++){
            float st = Float.valueOf(alreadLine.get(i).getClosePrice());
            if(st > upDown){
                lineEntity.setColor(getResources().getColor(R.color.realtime_vol_red));
            }else if(st == upDown){
                lineEntity.setColor(Color.LTGRAY);
            }else{
                lineEntity.setColor(getResources().getColor(R.color.realtime_vol_green));
            }
            upDown = st;
            curPoint = alreadLine.get(i).getClosePoint();
            // Each bar runs from its volume-scaled top down to the bottom frame line at
            // getHeight() - marginTop.
            Point ac = new Point(curPoint.x, (int) (getHeight() - marginTop));
            g.drawLine(curPoint.x, curPoint.y, ac.x, ac.y, lineEntity);
        }
    }

    /**
     * 绘制触摸线
     *
     * @param g
     */
    private void drawTouchDetail(Canvas g) {
        // Draws the crosshair and tips for the point under touchX: horizontal and vertical lines,
        // a filled price box on the side away from the touch, a time box under the volume panel,
        // and a header row computed for that point.
        if (!isTouching) {
            return;
        }
        int tipWidth = (int) getResources().getDimension(
                R.dimen.xml_realtimeline_detail_width);
        int tipHeight = (int) getResources().getDimension(
                R.dimen.xml_realtimeline_detail_height);
        // 图表宽度，用于判断触摸点在左半边还是右半边
        float tipX = (getWidth() - marginLeft * 2);
        int rowIndex = 0;
        if (touchX > tipX / 2) {
            rowIndex = 1;
        }

        // 触摸点对应的数据索引
        int clickIndex = (int) ((touchX - marginLeft) / pointSpacing);

        if (realTimeData == null) {
            return;
        }
        if (realTimeData.getArrList().size() == 0) {
            return;
        }
        RealTimeLineEntity model = null;
        // Clamps to the last point when the touch is past the data, and to 0 when it is left of
        // the chart.
        if (clickIndex > this.realTimeData.getArrList().size() - 1) {
            clickIndex = this.realTimeData.getArrList().size() - 1;
        }
        if (clickIndex < 0) {
            clickIndex = 0;
        }
        // Reads lineEntities, built by buildPriceLines in the same onDraw, so its size matches
        // getArrList().
        model = lineEntities.get(clickIndex);
        String time = model.getTime(); // 时间
        String close = model.getClosePrice(); // 数值
        DecimalFormat df1 = new DecimalFormat("##0.00");
        // Price rounded to two decimals; the later colour and percent computations use this
        // rounded value, not the raw close.
        String strs = df1.format(Double.valueOf(close)); //显示数值
        String vol = model.getVolume(); // 量
        Point cur = model.getClosePoint(); // 当前位置

        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Align.CENTER);
        mPaint.setStrokeWidth(getResources().getDimension(
                R.dimen.line_detail_width) * 0.72f);
        mPaint.setTextSize(getResources().getDimension(
                R.dimen.xml_realtimeline_detail_text_size));
        mPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/DIN-Medium.otf"));
        FontMetricsInt fontMetricsMPaint = mPaint.getFontMetricsInt();
        // FILL style makes drawRect paint solid boxes; the same black paint draws the lines first,
        // then white is set for the text inside the boxes.
        mPaint.setStyle(Style.FILL);
        // 价格标签
        Rect textPriceR0 = new Rect();
        int baselineR0 = 0;
        // For rowIndex 0 the horizontal line stops where the right-side price box begins; for
        // rowIndex 1 it starts after the left-side box. The box is tipHeight tall and centred on
        // the point's y.
        if (rowIndex == 0) {
            // 水平线
            g.drawLine(marginLeft, (float) cur.y, getWidth()-
                            marginLeft - tipWidth, (float) cur.y,
                    mPaint);
            // 右侧价格标签
            textPriceR0 = new Rect(getWidth() - (int)marginLeft - tipWidth, cur.y - tipHeight/2,
                    getWidth() - (int)marginLeft, cur.y + tipHeight/2);

            baselineR0 = textPriceR0.top + (textPriceR0.bottom - textPriceR0.top - fontMetricsMPaint.bottom + fontMetricsMPaint.top) / 2 - fontMetricsMPaint.top;
        } else {
            // 水平线
            g.drawLine(marginLeft + tipWidth, (float) cur.y, getWidth()-
                            marginLeft, (float) cur.y,
                    mPaint);
            // 左侧价格标签
            textPriceR0 = new Rect((int)marginLeft, cur.y - tipHeight/2,
                    (int)(marginLeft + tipWidth), cur.y + tipHeight/2);

            baselineR0 = textPriceR0.top + (textPriceR0.bottom - textPriceR0.top - fontMetricsMPaint.bottom + fontMetricsMPaint.top) / 2 - fontMetricsMPaint.top;
        }
        g.drawRect(textPriceR0, mPaint);
        // 绘制垂直的线
        g.drawLine((float) cur.x, marginTop, (float) cur.x, marginTop
                + priceChartHeight, mPaint);
        g.drawLine((float) cur.x, marginTop + priceChartHeight + gapHeight,
                (float) cur.x, getHeight() - marginTop, mPaint);

        // Widens only the time box by 30 px; it is centred on the point's x and sits in the bottom
        // margin band just under the volume panel.
        tipWidth = tipWidth + 30;

        Rect textTimeR0 = new Rect(cur.x - tipWidth/2, getHeight() - (int)marginTop, cur.x + tipWidth/2, getHeight() - (int)marginTop + tipHeight);
        int baselineR1 = textTimeR0.top + (textTimeR0.bottom - textTimeR0.top - fontMetricsMPaint.bottom + fontMetricsMPaint.top) / 2 - fontMetricsMPaint.top;
        g.drawRect(textTimeR0, mPaint);

        mPaint.setColor(Color.WHITE);
        g.drawText(strs, textPriceR0.centerX(), baselineR0, mPaint);
        g.drawText(time, textTimeR0.centerX(), baselineR1, mPaint);

        // curVolume, avgPrice and changePercent are overwritten with the touched point's values,
        // replacing what setData or drawInfoText left.
        curVolume = Integer.valueOf(vol);
        if(Float.valueOf(strs) > yesterdayPrice){
            mPaint.setColor(Color.rgb(222, 62, 62));
        }else if(Float.valueOf(strs) < yesterdayPrice){
            mPaint.setColor(Color.rgb(23, 119, 0));
        }else{
            mPaint.setColor(Color.rgb(51, 51, 51));
        }
        mPaint.setTextSize(getResources().getDimension(
                R.dimen.xml_realtimeline_detail_text_size));

        // Same three-way split of the top band as in drawInfoText; example (1080 - 54) / 3 = 342.
        float time_area =(getWidth() - marginLeft)/3;
        Rect textPriceR1 = new Rect((int) (marginLeft+time_area), 0, (int) (marginLeft+2*time_area), (int) marginTop);
        int baselineR2 = textPriceR1.top + (textPriceR1.bottom - textPriceR1.top - fontMetricsMPaint.bottom + fontMetricsMPaint.top) / 2 - fontMetricsMPaint.top;

        StringBuffer sb = new StringBuffer();
        sb.append("数值:").append(strs);

        mPaint.setTextAlign(Align.CENTER);

        g.drawText(sb.toString(), textPriceR1.centerX(), baselineR2, mPaint);

        // The volume text colour compares the touched close with the previous point's close; the
        // first point takes the rise colour.
        if(clickIndex == 0){
            mPaint.setColor(Color.rgb(222, 62, 62));
        }else{
            String mRealTimeLineModel = lineEntities.get(clickIndex-1).getClosePrice(); // 上一个数值
            if(Float.valueOf(strs) > Float.valueOf(mRealTimeLineModel)){
                mPaint.setColor(Color.rgb(222, 62, 62));
            }else if(Float.valueOf(strs) < Float.valueOf(mRealTimeLineModel)){
                mPaint.setColor(Color.rgb(23, 119, 0));
            }else{
                mPaint.setColor(Color.rgb(51, 51, 51));
            }
        }

        Rect textVolR0 = new Rect((int) (columnWidth), (int) (marginTop + priceChartHeight + gapHeight/4), (int) (columnWidth), (int) (marginTop + priceChartHeight + gapHeight/2));
        int baselineVR0 = textVolR0.top + (textVolR0.bottom - textVolR0.top - fontMetricsMPaint.bottom + fontMetricsMPaint.top) / 2 - fontMetricsMPaint.top;

        String volume = "量:" + Tools.formatMoney(Double.valueOf(String.valueOf(curVolume)));
        mPaint.setTextAlign(Align.LEFT);
        g.drawText(volume, (textVolR0.left), baselineVR0 + gapHeight / 8, mPaint);



        Rect textPriceUpR0 = new Rect((int) marginLeft, 0, (int) (marginLeft + time_area), (int) marginTop);
        Rect textPriceUpR1 = new Rect((int) (getWidth() - marginLeft - time_area), 0, (int) (getWidth() - marginLeft), (int) marginTop);
        int baselineUR0 = textPriceUpR0.top + (textPriceUpR0.bottom - textPriceUpR0.top - fontMetricsMPaint.bottom + fontMetricsMPaint.top) / 2 - fontMetricsMPaint.top;
        int baselineUR1 = textPriceUpR1.top + (textPriceUpR1.bottom - textPriceUpR1.top - fontMetricsMPaint.bottom + fontMetricsMPaint.top) / 2 - fontMetricsMPaint.top;

        // Needs getAvgs() to hold at least clickIndex + 1 entries, since clickIndex is clamped
        // against getArrList() only.
        avgPrice = Float.valueOf(realTimeData.getAvgs().get(clickIndex));
        // Unrounded percent from the rounded price. Example: strs "10.50" and yesterdayPrice 10
        // give 5.0, shown as "5.00%".
        changePercent = (Float.valueOf(strs) - yesterdayPrice)/yesterdayPrice * 100;
        String strAt = "";
        if(isIndexCode()){
            strAt = "---";
        }else{
            StringBuffer sbAt = new StringBuffer();
            sbAt.append("均价:").append(df1.format(avgPrice));
            strAt = sbAt.toString();
        }
        StringBuffer sbP = new StringBuffer();
        sbP.append("涨幅:").append(df1.format(changePercent)).append("%");
        String strP = sbP.toString();
        mPaint.setColor(Color.rgb(222, 177, 0));
        mPaint.setTextAlign(Align.LEFT);
        g.drawText(strAt, (textPriceUpR0.left), baselineUR0, mPaint);
        mPaint.setTextSize(getResources().getDimension(
                R.dimen.xml_realtimeline_detail_text_size));
        if(Float.valueOf(strs) > yesterdayPrice){
            mPaint.setColor(Color.rgb(222, 62, 62));
        }else if(Float.valueOf(strs) < yesterdayPrice){
            mPaint.setColor(Color.rgb(23, 119, 0));
        }else{
            mPaint.setColor(Color.rgb(51, 51, 51));
        }
        mPaint.setTextAlign(Align.RIGHT);
        g.drawText(strP, (textPriceUpR1.right), baselineUR1, mPaint);

        // Same notice logic as drawInfoText: two lines when signals are hidden, one grey line when
        // they show without a stored "isbuystate".
        if(!showSignals){

            Rect textRight = new Rect((int) (getWidth() - marginLeft - getResources().getDimension(R.dimen.xml_realtimeline_msg1_width)), (int) (marginTop + priceChartHeight + gapHeight/4), (int)(getResources().getDimension(R.dimen.xml_realtimeline_fenshi_width)), (int) (marginTop + priceChartHeight + gapHeight/2));
            int baselineRight = textRight.top + (int) ((textRight.bottom - textRight.top - fontMetricsMPaint.bottom + fontMetricsMPaint.top)*1.5) - fontMetricsMPaint.top;
            mPaint.setTextAlign(Align.LEFT);
            mPaint.setTextSize(getResources().getDimension(R.dimen.xml_realtimeline_detail_text_size_little));
            mPaint.setColor(getResources().getColor(R.color.color_black));
            g.drawText("该股票今天产生了紧急交易指标", textRight.left, baselineRight + gapHeight/8, mPaint);

            Rect textRightGou = new Rect((int) (getWidth() - marginLeft - getResources().getDimension(R.dimen.xml_realtimeline_msg2_width)), (int) (marginTop + priceChartHeight + gapHeight/4), (int)(getResources().getDimension(R.dimen.xml_realtimeline_fenshi_width)), (int) (marginTop + priceChartHeight + gapHeight/2));
            int baselineGou = textRightGou.top + (textRightGou.bottom - textRightGou.top - fontMetricsMPaint.bottom + fontMetricsMPaint.top)/2;
            mPaint.setTextAlign(Align.LEFT);
            mPaint.setTextSize(getResources().getDimension(R.dimen.xml_realtimeline_detail_text_size_little));
            mPaint.setColor(getResources().getColor(R.color.color_black));
            g.drawText("购买专业版即可查看", textRightGou.left, baselineGou - (int) (1.6*fontMetricsMPaint.top) + gapHeight/8, mPaint);
        }else{
            // preferences is read here, so setData must have run with a non-null SharedPreferences
            // before a touch draw.
            if(!preferences.getBoolean("isbuystate",false)){
                Rect textRight = new Rect((int) (getWidth() - marginLeft - getResources().getDimension(R.dimen.xml_realtimeline_msg3_width)), (int) (marginTop + priceChartHeight + gapHeight/4), (int)(getResources().getDimension(R.dimen.xml_realtimeline_fenshi_width)), (int) (marginTop + priceChartHeight + gapHeight/2));
                int baselineRight = textRight.top + (textRight.bottom - textRight.top - fontMetricsMPaint.bottom + fontMetricsMPaint.top)/2 - fontMetricsMPaint.top;
                mPaint.setTextAlign(Align.LEFT);
                mPaint.setTextSize(getResources().getDimension(R.dimen.xml_realtimeline_detail_text_size_little));
                mPaint.setColor(getResources().getColor(R.color.color_gray_bg));
                g.drawText("专业版提供实时买卖信号", textRight.left, baselineRight + gapHeight/8, mPaint);
            }
        }
	}

    /**
     * 构建线点集
     *
     * @return
     */
    private ArrayList<RealTimeLineEntity> buildPriceLines() {
        // Allocates a fresh list on each call and stores it in lineEntities before filling it, so
        // readers see an empty list when there is no data.
        lineEntities = new ArrayList<RealTimeLineEntity>();
        if (realTimeData == null) {
            return lineEntities;
        }
        // The first point is centred in the first slot; each later point moves one pointSpacing to
        // the right.
        float itemX = (pointSpacing / 2) + marginLeft; // 第一个点的X坐标

        // priceHeight is the span between the up and down prices; closes exactly at either bound
        // are pinned to the panel edges with float equality, others are mapped linearly between
        // them.
        float priceHeight = realTimeData.getUpPrice()
                - realTimeData.getDownPrice();
        float itemHeight = priceChartHeight; // 高度
        for (int i = 0; i < realTimeData.getArrList().size(); i++) {
            float close = realTimeData.getArrList().get(i).getPrice(); // 当前位置的价格数值
            float closeY = 0f;
            if (close == realTimeData.getUpPrice()) {
                closeY = marginTop + 0.5f;
            } else if (close == realTimeData.getDownPrice()) {
                closeY = marginTop + 0.5f + priceChartHeight;
            } else {
                // Example: up 11, down 9, close 10, priceChartHeight 680, marginTop 90: 680 × (1 -
                // 1/2) = 340, plus 0.5 and 90 gives 430.5, truncated to y 430.
                float eight = itemHeight * (1 - (close - realTimeData.getDownPrice()) / priceHeight);
                closeY = eight + 0.5f + marginTop; // 当前位置的高度，0.5为了比较清晰的显示线的
            }
            // 数值
            Point start = new Point((int) itemX, (int) closeY);

            // 信号
            String atype = realTimeData.getArrList().get(i).getSignal();
            //时间
            String shijian = realTimeData.getArrList().get(i).getTime();
            //volume
            String volum = String.valueOf(realTimeData.getArrList().get(i).getVolume());

            RealTimeLineEntity model = new RealTimeLineEntity();
            model.setClosePoint(start);
            // The price is kept as a string; drawTouchDetail parses it back with Float.valueOf.
            model.setClosePrice(String.valueOf(close));
            model.setSignal(atype);
            model.setTime(shijian);
            // drawInfoText and drawTouchDetail parse this string with Integer.valueOf, which
            // throws unless it is a plain integer within int range.
            model.setVolume(volum);

            lineEntities.add(model);

            itemX = itemX + pointSpacing;

        }
        return lineEntities;
    }
    /**
     * Builds one bar-top point per data point, scaled between getDownVolume at the panel bottom
     * and getUpVolume at the panel top, and carries each point's price for the bar colour; it
     * fills a local list and leaves the lineEntities field untouched.
     */
    private ArrayList<RealTimeLineEntity> buildVolumeLines() {
        ArrayList<RealTimeLineEntity> lineEntities = new ArrayList<RealTimeLineEntity>();
        if (realTimeData == null) {
            return lineEntities;
        }

        float itemX = (pointSpacing / 2) + marginLeft; // 第一个点的X坐标
        float volumeHeight = realTimeData.getUpVolume()
                - realTimeData.getDownVolume();
        // Equal up and down volumes would make the scale divide by zero, so no bars are drawn in
        // that case.
        if (volumeHeight == 0) {
            return lineEntities;
        }
        float itemHeight = volumeChartHeight;
        //item高度
        for (int i = 0; i < realTimeData.getArrList().size(); i++) {
            float closeV = realTimeData.getArrList().get(i).getVolume(); // 当前位置的交易量数值
            // Example: down 0, up 1000, volume 250, volumeChartHeight 226.67: 226.67 × 0.75 = 170;
            // adding marginTop 90, gap 113.33 and price panel 680 gives y 1053, and the bar then
            // ends at 1110.
            float pointY = itemHeight
                    * (1 - (closeV - realTimeData.getDownVolume())
                    / volumeHeight);
            pointY = marginTop + gapHeight + priceChartHeight + pointY;

            // 顶部，点
            Point start = new Point((int) itemX, (int) pointY);

            //价格
            float price = realTimeData.getArrList().get(i).getPrice();

            RealTimeLineEntity model = new RealTimeLineEntity();
            model.setClosePoint(start);
            model.setClosePrice(String.valueOf(price));
            lineEntities.add(model);
            itemX += pointSpacing;
        }
        return lineEntities;
    }

    /**
     * 构建均线
     *
     * @param realTimeMALine 分时均线数据
     */
    private ArrayList<Point> buildAverageLine(MALineEntity realTimeMALine) {
        // Maps each average to the same price scale as buildPriceLines, stepping x identically, so
        // average and price points line up by index.
        ArrayList<Point> lineV = new ArrayList<Point>();
        if (realTimeData == null) {
            return lineV;
        }

        float itemX = (pointSpacing / 2) + marginLeft; // 第一个点的X坐标
        float priceHeight = realTimeData.getUpPrice() - realTimeData.getDownPrice();

        // Uses a height one pixel shorter than the price line's, so an average equal to the down
        // price lands at marginTop + 0.5 + priceChartHeight - 1.
        float itemHeight = priceChartHeight - 1; // 高度


        // Iterates the given MALineEntity's data but scales with realTimeData's bounds, so a line
        // set through setAvEntityData must use the same price range to fit the panel.
        for(int i = 0; i < realTimeMALine.getLineData().size(); i++){
            float avg = realTimeMALine.getLineData().get(i); // 当前均线的价格数值
            float pointY = 0f;

            if (avg == realTimeData.getUpPrice()) {
                pointY = marginTop + 0.5f;
            } else if (avg == realTimeData.getDownPrice()) {
                pointY = marginTop + (0.5f + itemHeight);
            } else {
                // 计算出当前位置的高度，0.5为了比较清晰的显示线的
                float eight = itemHeight * (1 - (avg - realTimeData.getDownPrice()) / priceHeight);
                pointY = eight + 0.5f + marginTop;
            }

            //当前位置，点
            Point start = new Point((int) itemX, (int) pointY);
            lineV.add(start);
            itemX = itemX + pointSpacing;
        }
        return lineV;
    }

}
