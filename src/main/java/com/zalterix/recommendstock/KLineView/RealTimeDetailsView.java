/*
 * Draws the text and crosshair layer of a real-time price chart: a top row with average price,
 * latest or touched price and percent change, a volume caption under the price area,
 * purchase-status notices, and a crosshair with price and time labels while a touch is active.
 * setData stores a RealTimeEntity and a SharedPreferences, formats the price texts, derives the
 * change percent and average, and decides from the stock code's parity and the "isbuystate"
 * preference whether details are shown. Each onDraw recomputes the layout from the view size into
 * static fields, rebuilds one screen point per sample through buildPriceLines, then calls
 * drawTopInfo and drawCrosshair, which both index that list by sample position. Exactly one of the
 * two paints the shared text slots, depending on touching. onTouchEvent only updates touch and
 * pinch state and posts redraws.
 */
package com.zalterix.recommendstock.KLineView;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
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
 * The layout fields below are static, so every instance of this view shares them; whichever
 * instance draws last leaves its own sizes there.
 */
public class RealTimeDetailsView extends View {
	/**
	 * 左右边距，单位：像素
	 */
	public static float marginSide;
	/** 上下边距，单位：像素 */
	public static float marginTop;
	/**
	 * Chart width in pixels: view width minus both side margins, rewritten on every onDraw.
	 */
	public static float chartWidth;

	/** 价格绘制区的高度，单位：像素 */
	public static float priceHeight;

	/** 成交量绘制区的高度，单位：像素 */
	public static float volumeHeight;

	/** 组与组之间的间距，单位：像素 */
	public static float sectionGap;

	/**
	 * Anchor of the current gesture; the landscape branch of ACTION_MOVE moves it after a
	 * horizontal drag of more than 20 px.
	 */
	public float downX;

	public float downY;

	/**
	 * Distance between the first two pointers, recorded on the second finger down and refreshed
	 * whenever it changes by more than 20 px.
	 */
	public float pinchDistance;

	/**
	 * Event time the long-press checks measure from; reset in landscape when a drag exceeds 20 px
	 * on both axes.
	 */
	public long downTime;

	public float scaleFactor;

	public static final float DEFAULT_SCALE = 2.0f;

	/**
	 * 当前是否正在被缩放
	 */
	public boolean isPinching;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public RealTimeDetailsView(Context context) {
		super(context);

		// Both constructors end here, so price texts read "0.00" and numeric fields are zero until
		// setData supplies values.
		resetState();
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public RealTimeDetailsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		resetState();
	}

	public static final int DETAIL_HEIGHT = 35;


	/**
	 * 各大指数的代码
	 */
	private boolean isIndexStock() {
		// Case-insensitive match against a fixed list of codes; a match makes setData treat the
		// code as odd, so those codes are never blocked. stockCode must be set first, which
		// setData does before calling this.
		if (stockCode.equalsIgnoreCase("1B0300.SS")
				|| stockCode.equalsIgnoreCase("399005.SZ")
				|| stockCode.equalsIgnoreCase("399006.SZ")
				|| stockCode.equalsIgnoreCase("399001.SZ")
				|| stockCode.equalsIgnoreCase("1A0001.SS")
				|| stockCode.equalsIgnoreCase("000001.SS")
				|| stockCode.equalsIgnoreCase("000300.SS"))
			return true;
		else {
			return false;
		}
	}
	
	/**
	 * Boxed flags that stay null until setData takes its non-empty branch; the drawing code reads
	 * canViewDetail only after finding data, which happens only after that branch has run.
	 */
	private Boolean canViewDetail,isEvenCode;


	/**
	 * 设置需要显示的数据
	 * 
	 * @param data
	 *            分时数据
	 * @param stockCode
	 *            股票代码
	 * @param preferences
	 *            保存购买状态的配置
	 */
	public void setData(RealTimeEntity data, String stockCode,
			SharedPreferences preferences) {
		this.realTimeEntity = data;
		this.preferences = preferences;
		this.stockCode = stockCode;
		// A null entity or an empty sample list zeroes the displayed numbers and redraws, leaving
		// the previous texts, flags and average line in place.
		if (this.realTimeEntity == null) {
			this.avgPrice = 0;
			this.curPrice = 0;
			this.changePercent = 0;
			postInvalidate();
		} else if (this.realTimeEntity.getArrList().size() == 0) {
			this.avgPrice = 0;
			this.curPrice = 0;
			this.changePercent = 0;
			postInvalidate();
		} else {
			//加载判断是否偶数
	    	String s = stockCode.substring(0, stockCode.indexOf("."));
	    	// s is the part before the first '.'; a code without '.' makes indexOf return -1 and
	    	// substring throw. Index codes skip the numeric parse, which would fail on their
	    	// letter prefixes.
	    	if(this.isIndexStock()){
	    		isEvenCode = false;
	    	}else {
	    		int code = Integer.valueOf(s).intValue();
				// Parity of the numeric prefix, e.g. "123456.SS" gives 123456, which is even.
				isEvenCode = (code % 2) == 0;
			}
	    	
	    	//是否可以查看
	    	if(!preferences.getBoolean("isbuystate", false) && isEvenCode){
	    		// Details are blocked only when the code is even and the preference does not hold
	    		// true for "isbuystate"; odd codes and index codes stay viewable without purchase.
	    		canViewDetail = false;
	    	}else {
	    		canViewDetail = true;
			}
	    	
			// Uses the default locale's symbols; the strings are only displayed, e.g. 9.5 becomes
			// "9.50".
			DecimalFormat df = new DecimalFormat("##0.00");

			float tempUpPrice = this.realTimeEntity.getUpPrice();
			float tempMidPrice = this.realTimeEntity.getMidPrice();
			float tempDownPrice = this.realTimeEntity.getDownPrice();

			this.upPriceText = df.format(tempUpPrice);
			this.midPriceText = df.format(tempMidPrice);
			this.downPriceText = df.format(tempDownPrice);

			this.curPrice = this.realTimeEntity.getCurPrice();
			this.curVolume = this.realTimeEntity.getCurVolume();
			this.yesterdayClose = this.realTimeEntity.getYesterdayValue();
			// Percent change against the previous close, e.g. (10.5 - 10) / 10 * 100 = 5.0; a
			// previous close of 0 gives Infinity or NaN by float rules.
			this.changePercent = (curPrice - yesterdayClose)/yesterdayClose*100;
			// Average shown is the last entry of the averages list; an empty list makes get(-1)
			// throw.
			this.avgPrice = this.realTimeEntity.getAvgs().get(this.realTimeEntity.getAvgs().size() -1);

			MALineEntity maLine = new MALineEntity();
			maLine.setLineData(this.realTimeEntity.getAvgs());

			this.maLineEntity = maLine;

			postInvalidate();
		}
	}

	/**
	 * Replaces the average-line data; the next non-empty setData overwrites it with a line built
	 * from getAvgs().
	 */
	public void setAvEntityData( MALineEntity maLineEntity ){
		this.maLineEntity = maLineEntity;
	}

	/**
	 * 网格宽度，单位：像素
	 */
	public static float gridWidth;

	/** 列数 */
	public static final int SECTION_COUNT = 3;

	/** 横排行数 */
	public static final int SUB_SECTION_COUNT = 3;

	/** 竖排列宽 */
	private float columnWidth;

	/** 竖排格子行高 */
	private float subHeight;

	/** 成交量格子行高 */
	private float volumeSubHeight;

	/** 价格的高、中、底价 */
	private String upPriceText, midPriceText,
			downPriceText;

	/** 格子的颜色 */
	private int gridColor;

	private static final int LINE_STYLE = 1;

	/** 走势线的颜色 */
	public static final int DEFAULT_COLOR = R.color.realtime_frame;
	/**
	 * Holds a color resource id, as does gridColor, not a resolved ARGB value.
	 */
	private int lineColor;

	/** 用户是否正在触摸 */
	private boolean touching;

	/**
	 * Touch position in view pixels; drawCrosshair turns touchX into a sample index.
	 */
	private float touchX;
	private float touchY;

	/** 最新价格 */
	private float curPrice;
	/** 最新成交量 */
	private long curVolume;
	/** 昨收 */
	private float yesterdayClose;
	/** 均价 */
	private float avgPrice;
	/** 涨幅 */
	private float changePercent;
	/** 横向两点之间的间隔，单位：像素 */
	private float pointSpacing;

	/** 曲线上点列表 */
	private ArrayList<RealTimeLineEntity> lineEntities;

	/** 所有数据 */
	private RealTimeEntity realTimeEntity;

	/**
	 * Average-line data built in setData from getAvgs() or set by setAvEntityData.
	 */
	private MALineEntity maLineEntity;

	private static final int FRAME_COLOR = R.color.realtime_frame;

	// 保存购买状态的配置
	private SharedPreferences preferences;

	/**
	 * Code passed to setData, kept for isIndexStock.
	 */
	private String stockCode;

	/**
	 * 总列数
	 */
	private final int TOTAL_POINTS = 242;

	/**
	 * 重置
	 */
	private void resetState() {
		// 大小
		marginSide = 0f;
		// These fields are static, so zeroing them here also clears the layout every other
		// instance reads until that instance draws again.
		marginTop = 0f;
		chartWidth = 0;

		priceHeight = 0;
		gridWidth = 0;
		volumeHeight = 0;
		sectionGap = 0;
		columnWidth = 0;
		subHeight = 0;
		volumeSubHeight = 0;
		// 价格文字
		this.upPriceText = "0.00";
		this.midPriceText = "0.00";
		this.downPriceText = "0.00";
		// 颜色
		this.gridColor = FRAME_COLOR;
		this.lineColor = DEFAULT_COLOR;

		// No crosshair until a touch arrives.
		this.touching = false;
		this.touchX = 0;
		this.yesterdayClose = 0;
		this.pointSpacing = 0;
		this.curVolume = 0;
		this.avgPrice = 0;
		this.curPrice = 0;
		this.changePercent = 0;
	}

	/**
	 * Layout is recomputed from the current size on every frame, so it follows any resize without
	 * further hooks.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = this.getHeight();
		int width = this.getWidth();

		// width is an int, so both margins use integer division: width 1080 gives marginSide 54
		// and marginTop 90; width 1070 gives 53.
		marginSide = width / 20;
		marginTop = width / 12;

		chartWidth = width - (marginSide * 2);
		// Splits the height left after both top margins into price area 2/3, gap 1/9 and volume
		// area 2/9; for height 900: 720 left, price 480, gap 80, volume 160, and 90 + 480 + 80 +
		// 160 + 90 = 900.
		priceHeight = (height - (marginTop * 2)) / 3 * 2;
		gridWidth = chartWidth;
		volumeHeight = (height - (marginTop * 2)) / 3 / 3 * 2;
		sectionGap = (height - (marginTop * 2)) / 9;

		// Width 1080 gives columnWidth 972 / 4 = 243; subHeight is 480 / 4 = 120 and
		// volumeSubHeight is 160 / 2 = 80.
		columnWidth = (width - (marginSide * 2)) / (SECTION_COUNT + 1);
		subHeight = priceHeight / (SUB_SECTION_COUNT + 1);
		volumeSubHeight = volumeHeight / (SUB_SECTION_COUNT - 1);
		// The chart width is divided into TOTAL_POINTS slots, e.g. 972 / 242 ≈ 4.017 px per
		// sample.
		pointSpacing = (width - (marginSide * 2)) / TOTAL_POINTS;

		this.lineEntities = new ArrayList<RealTimeLineEntity>();

		// Rebuilt every frame with the current spacing; both drawing methods index it by sample
		// position, so it must stay the same length as getArrList().
		this.lineEntities = this.buildPriceLines();

		//画顶部信息
		this.drawTopInfo(canvas, height, width);

		//画十字坐标
		this.drawCrosshair(canvas);
		

	}
	/**
	 * Draws the resting view (no touch): latest price in the center slot, average on the left,
	 * change percent on the right, the volume caption and the purchase notices, all from the last
	 * sample.
	 */
	private void drawTopInfo(Canvas canvas, int height, int width){
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(getResources().getDimension(R.dimen.xml_realtimeline_detail_text_size));

		// Loads the typeface from assets on every call, once per frame.
		textPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/DIN-Medium.otf"));

		// Three header slots across width minus one margin: width 1080, margin 54 gives thirds of
		// 342, so left 54..396, center 396..738, right 684..1026, each from 0 to marginTop.
		Rect leftRekt = new Rect((int)marginSide, 0, (int)(marginSide + (width - marginSide )/3), (int)marginTop);
		Rect centerRekt = new Rect((int)(marginSide + (width - marginSide )/3), 0, (int)(marginSide+(width - marginSide )/3*2), (int)marginTop);
		Rect rightRekt = new Rect((int)(width -marginSide-(width - marginSide )/3), 0, (int)(width -marginSide), (int)marginTop);

		Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
		// Vertically centers text: top + (height - (bottom - top)) / 2 - top; with a 0..90 slot,
		// top -40, bottom 10: (90 - 50) / 2 = 20, plus 40 gives baseline 60, so glyphs span 20..70
		// around the middle 45.
		int baseline_left = leftRekt.top + (leftRekt.bottom - leftRekt.top - fontMetrics.bottom + fontMetrics.top) / 2
				- fontMetrics.top  ;
		int baseline_center = centerRekt.top + (centerRekt.bottom - centerRekt.top - fontMetrics.bottom + fontMetrics.top) / 2
				- fontMetrics.top  ;
		int baseline_right = rightRekt.top + (rightRekt.bottom - rightRekt.top - fontMetrics.bottom + fontMetrics.top) / 2
				- fontMetrics.top  ;

		DecimalFormat df = new DecimalFormat("##0.00");

		// When touching, drawCrosshair fills these slots with touched-sample values instead.
		if (!touching){

			// Three-way color choice against the previous close (above, below, equal); the same
			// rule recurs for the percent and the crosshair price.
			if (curPrice > yesterdayClose) {
				textPaint.setColor(Color.rgb(222,62,62));
			} else if (curPrice < yesterdayClose){
				textPaint.setColor(Color.rgb(23, 119, 0));
			} else {
				textPaint.setColor(Color.rgb(51,51,51));
			}
			StringBuffer valueBuf = new StringBuffer("最新:");
			valueBuf.append(df.format(this.curPrice));
			String value = valueBuf.toString();

			textPaint.setTextAlign(Align.CENTER);
			canvas.drawText(value, centerRekt.centerX(),
					baseline_center, textPaint);


			textPaint.setColor(Color.rgb(189, 0, 0));
			RealTimeEntity realTimeEntity = this.realTimeEntity;
			// The latest price has already been drawn, so with no data the header shows only
			// "0.00" in the center.
			if (realTimeEntity == null) {
				return;
			}
			// Index of the last sample; lineEntities was built this frame from the same list, so
			// the index is valid there.
			int touchIndex = this.realTimeEntity.getArrList().size() - 1;
			if (touchIndex < 0) {
				return;
			}
			RealTimeLineEntity lineEntity = this.lineEntities.get(touchIndex);

			String price = lineEntity.getClosePrice();
			String volume = lineEntity.getVolume();
			ArrayList<Float> avgs = this.realTimeEntity.getAvgs();
			// Volume comes back from the string stored by buildPriceLines and must parse as an
			// int; averages are read at the same index, so getAvgs() must be at least as long as
			// the sample list.
			this.curVolume = Integer.valueOf(volume);
			this.avgPrice = Float.valueOf(avgs.get(touchIndex));
			this.changePercent = (curPrice - yesterdayClose)/yesterdayClose*100;

			StringBuffer valueBuf2 = new StringBuffer("均价:");
			valueBuf2.append(df.format(this.avgPrice));

			StringBuffer changePercentBuf = new StringBuffer("涨幅:");
			changePercentBuf.append(df.format(this.changePercent));
			changePercentBuf.append("%");

			String value1 = valueBuf2.toString();
			String value2 = changePercentBuf.toString();

			textPaint.setColor(Color.rgb(222,177,0));

			textPaint.setTextAlign(Align.LEFT);
			canvas.drawText(value1, leftRekt.left,
					baseline_left, textPaint);

			textPaint.setTextSize(getResources().getDimension(R.dimen.xml_realtimeline_detail_text_size));

			// With a single sample the percent uses the first color; otherwise it follows the
			// comparison with the previous close.
			if(touchIndex == 0){
				textPaint.setColor(Color.rgb(222,62,62));
			}else {
				if (curPrice > yesterdayClose) {
					textPaint.setColor(Color.rgb(222,62,62));
				} else if (curPrice < yesterdayClose){
					textPaint.setColor(Color.rgb(23, 119, 0));
				} else {
					textPaint.setColor(Color.rgb(51,51,51));
				}
			}

			textPaint.setTextAlign(Align.RIGHT);
			canvas.drawText(value2, rightRekt.right,
					baseline_right, textPaint);

			// Only the left edge and vertical span are used: the caption starts at x = columnWidth
			// within the upper half of the gap between price and volume areas.
			Rect volumeRekt = new Rect((int)(columnWidth), (int)(marginTop+priceHeight + sectionGap/4), (int)(columnWidth), (int)(marginTop+priceHeight + sectionGap/2));

			int baseline_volume = volumeRekt.top + (volumeRekt.bottom - volumeRekt.top - fontMetrics.bottom + fontMetrics.top) / 2
					- fontMetrics.top;

			StringBuffer volumeBuf = new StringBuffer("量:");
			volumeBuf.append(Tools.formatMoney(Double.valueOf(String.valueOf(this.curVolume))));

			String volumeValue = volumeBuf.toString();

			textPaint.setTextAlign(Align.LEFT);
			canvas.drawText(volumeValue, volumeRekt.left,
					baseline_volume+sectionGap/8, textPaint);

			// Blocked codes get a two-line notice at the right of the gap; the x position
			// subtracts a dimension-resource width from the right edge so the text ends near the
			// margin.
			if(!canViewDetail){
				Rect lvrightRekt = new Rect((int)(getWidth() -marginSide-getResources().getDimension(R.dimen.xml_realtimeline_msg1_width)), (int)(marginTop + priceHeight +sectionGap/4), (int)getResources().getDimension(R.dimen.xml_realtimeline_fenshi_width), (int)(marginTop + priceHeight +sectionGap/2));

				// The first line's baseline takes 1.5 times the free space instead of half, and
				// the second line's subtracts 1.6 times fontMetrics.top, so the two lines get
				// different heights within the same band.
				int baseline_1 = lvrightRekt.top+ (int) (1.5*(lvrightRekt.bottom - lvrightRekt.top - fontMetrics.bottom + fontMetrics.top))
						- fontMetrics.top  ;
				textPaint.setTextAlign(Align.LEFT);
				textPaint.setTextSize(getResources().getDimension(R.dimen.xml_realtimeline_detail_text_size_little));
				textPaint.setColor(getResources().getColor(R.color.color_black));
				canvas.drawText("该股票今天产生了紧急交易指标", lvrightRekt.left, baseline_1+sectionGap/8, textPaint);

				Rect lvrightRekt2 = new Rect((int)(getWidth() -marginSide-getResources().getDimension(R.dimen.xml_realtimeline_msg2_width)), (int)(marginTop + priceHeight +sectionGap/4), (int)getResources().getDimension(R.dimen.xml_realtimeline_fenshi_width), (int)(marginTop + priceHeight +sectionGap/2));

				int baseline_2 = lvrightRekt2.top+ (lvrightRekt2.bottom - lvrightRekt2.top - fontMetrics.bottom + fontMetrics.top) / 2
						- (int) (1.6*fontMetrics.top)  ;
				textPaint.setTextAlign(Align.LEFT);
				textPaint.setTextSize(getResources().getDimension(R.dimen.xml_realtimeline_detail_text_size_little));
				textPaint.setColor(getResources().getColor(R.color.color_black));
				canvas.drawText("购买专业版即可查看", lvrightRekt2.left, baseline_2+sectionGap/8, textPaint);
			}else {
				// Viewable but not purchased shows a single gray hint line; with "isbuystate" true
				// nothing is drawn here.
				if(!preferences.getBoolean("isbuystate", false)){
					Rect lvrightRekt3 = new Rect((int)(getWidth() -marginSide-getResources().getDimension(R.dimen.xml_realtimeline_msg3_width)), (int)(marginTop + priceHeight +sectionGap/4), (int)getResources().getDimension(R.dimen.xml_realtimeline_fenshi_width), (int)(marginTop + priceHeight + sectionGap/2));
					int baseline_3 = lvrightRekt3.top+ (lvrightRekt3.bottom - lvrightRekt3.top - fontMetrics.bottom + fontMetrics.top) / 2
							- fontMetrics.top  ;
					textPaint.setTextAlign(Align.LEFT);
					textPaint.setTextSize(getResources().getDimension(R.dimen.xml_realtimeline_detail_text_size_little));
					textPaint.setColor(getResources().getColor(R.color.color_gray_bg));
					canvas.drawText("专业版提供实时买卖信号", lvrightRekt3.left, baseline_3+sectionGap/8, textPaint);
				}
			}
		}


	}
	/**
	 * Touch mode: maps touchX to a sample, draws horizontal and vertical lines through its point
	 * with a price box and a time box, and rewrites the header, volume caption and notices from
	 * that sample.
	 */
	private void drawCrosshair(Canvas canvas){
		if (!this.touching) {
			return;
		}
		int detailWidth = (int) getResources().getDimension(R.dimen.xml_realtimeline_detail_width);
		int detailHeight = (int) getResources().getDimension(R.dimen.xml_realtimeline_detail_height);

		float width = this.getWidth();
		width = width - (marginSide * 2);
		// Compares raw touchX with half the chart width, not its midpoint; width 1080 gives a
		// threshold of 486 px, and past it the price box moves to the left edge.
		boolean right = this.touchX > (width / 2);

		// 根据touchX计算出当前是第几个点
		int touchIndex = (int) ((this.touchX - marginSide) / this.pointSpacing);
		// touchIndex above is (touchX - marginSide) / pointSpacing truncated, e.g. (300 - 54) /
		// 4.017 ≈ 61.2 gives sample 61.
		RealTimeEntity realTimeEntity = this.realTimeEntity;
		if (realTimeEntity == null) {
			return;
		}
		if (this.realTimeEntity.getArrList().size() == 0) {
			return;
		}
		// 控制touchIndex不会超出点的范围，如果超出，则取最后一个点
		if (touchIndex > (this.realTimeEntity.getArrList().size() - 1)) {
			// Clamped into 0..size-1: a touch right of the last sample shows the last one, a touch
			// in the left margin shows the first.
			touchIndex = (this.realTimeEntity.getArrList().size() - 1);
		}
		if (touchIndex < 0) {
			touchIndex = 0;
		}
		RealTimeLineEntity lineEntity = this.lineEntities.get(touchIndex);

		String date = lineEntity.getTime();
		String price = lineEntity.getClosePrice();
		// US symbols force '.' as the decimal separator, because this string is later parsed with
		// Float.valueOf, which does not accept locale separators.
		DecimalFormat df = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
		StringBuffer p_b = new StringBuffer(df.format(Double.valueOf(price)));
		price = p_b.toString();
		String volume = lineEntity.getVolume();


		// Screen point computed by buildPriceLines this frame.
		Point point = lineEntity.getClosePoint();

		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Align.CENTER);
		// Stroke width only affects the lines; the same paint draws the filled boxes and the text.
		textPaint.setStrokeWidth(getResources().getDimension(R.dimen.line_detail_width) * 0.72f);
		textPaint.setTextSize(getResources().getDimension(R.dimen.xml_realtimeline_detail_text_size));


		textPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/DIN-Medium.otf"));


		// 计算baseline
		Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();

		Rect rekt_1;
		int baseline;
		textPaint.setStyle(Style.FILL);
		// The horizontal line stops at the price box, which sits at the edge opposite the finger,
		// centered on the point's y and detailHeight tall.
		if (!right) {
			canvas.drawLine(marginSide, point.y, this.getWidth() - marginSide
							- detailWidth, point.y, textPaint);

			rekt_1 = new Rect(this.getWidth() - ((int) marginSide) - detailWidth,
					point.y - detailHeight / 2, this.getWidth() - ((int) marginSide),
					point.y + detailHeight / 2);

			baseline = rekt_1.top + (rekt_1.bottom - rekt_1.top - fontMetrics.bottom + fontMetrics.top) / 2
					- fontMetrics.top;
		} else {
			canvas.drawLine(marginSide + detailWidth, point.y,
					this.getWidth() - marginSide, point.y, textPaint);
			rekt_1 = new Rect((int) marginSide, point.y - detailHeight / 2,
					(int) (marginSide + detailWidth), point.y + detailHeight / 2);

			baseline = rekt_1.top + (rekt_1.bottom - rekt_1.top - fontMetrics.bottom + fontMetrics.top) / 2
					- fontMetrics.top;
		}
		// FILL style fills the box with the line color; the white text drawn later sits on top.
		canvas.drawRect(rekt_1, textPaint);

		// Two vertical segments: through the price area, then from the top of the volume area to
		// the bottom margin, skipping the gap between them.
		canvas.drawLine(point.x, marginTop, point.x, marginTop + priceHeight, textPaint);
		canvas.drawLine(point.x, marginTop + priceHeight +  sectionGap, point.x, this.getHeight()
				- marginTop, textPaint);

		// Time box centered on the point's x, 30 px wider than detailWidth, hanging into the
		// bottom margin from its top edge.
		Rect rekt_2 = new Rect(point.x - (detailWidth +30) / 2,
				this.getHeight() - ((int) marginTop), point.x + (detailWidth+30) / 2,
				this.getHeight() - ((int) marginTop) + detailHeight);
		int baseline_x = rekt_2.top + (rekt_2.bottom - rekt_2.top - fontMetrics.bottom + fontMetrics.top) / 2
				-fontMetrics.top  ;
		canvas.drawRect(rekt_2, textPaint);

		textPaint.setColor(Color.WHITE);
		canvas.drawText(price, rekt_1.centerX(), baseline, textPaint);
		canvas.drawText(date, rekt_2.centerX(), baseline_x, textPaint);


		// The header values below describe the touched sample, not the latest one.
		this.curVolume = Integer.valueOf(volume);
		if (Float.valueOf(price) > this.yesterdayClose) {
			textPaint.setColor(Color.rgb(222,62,62));
		} else if (Float.valueOf(price) < this.yesterdayClose){
			textPaint.setColor(Color.rgb(23, 119, 0));
		} else {
			textPaint.setColor(Color.rgb(51,51,51));
		}

		textPaint.setTextSize(getResources().getDimension(R.dimen.xml_realtimeline_detail_text_size));

		// Same center slot as drawTopInfo, recomputed here from getWidth().
		Rect centerRekt = new Rect((int)(marginSide +(getWidth() -marginSide )/3), 0, (int)(marginSide+(getWidth() -marginSide )/3*2), (int)marginTop);

		int baseline_center = centerRekt.top + (centerRekt.bottom - centerRekt.top - fontMetrics.bottom + fontMetrics.top) / 2
				- fontMetrics.top  ;

		StringBuffer valueBuf = new StringBuffer("数值:");
		valueBuf.append(price);
		String value = valueBuf.toString();

		textPaint.setTextAlign(Align.CENTER);
		canvas.drawText(value, centerRekt.centerX(),
				baseline_center, textPaint);


		// The volume caption is colored by the price change from the previous sample, not from the
		// previous close; sample 0 has no predecessor and uses the first color.
		if(touchIndex==0){
			textPaint.setColor(Color.rgb(222,62,62));
		} else {
			String price_pre = this.lineEntities.get(touchIndex-1).getClosePrice();
			if (Float.valueOf(price) > Float.valueOf(price_pre)) {
				textPaint.setColor(Color.rgb(222,62,62));
			} else if (Float.valueOf(price) < Float.valueOf(price_pre)){
				textPaint.setColor(Color.rgb(23, 119, 0));
			} else {
				textPaint.setColor(Color.rgb(51,51,51));
			}
		}



		// Same caption position as in drawTopInfo.
		Rect vrekt = new Rect((int)(columnWidth), (int)(marginTop+priceHeight + sectionGap/4), (int)(columnWidth), (int)(marginTop+priceHeight + sectionGap/2));

		// 计算baseline
		int baseline_volume = vrekt.top + (vrekt.bottom - vrekt.top - fontMetrics.bottom + fontMetrics.top) / 2
				- fontMetrics.top;

		StringBuffer volumeBuf = new StringBuffer("量:");
		volumeBuf.append(Tools.formatMoney(Double.valueOf(String.valueOf(this.curVolume))));

		String volumeValue = volumeBuf.toString();

		textPaint.setTextAlign(Align.LEFT);
		canvas.drawText(volumeValue, vrekt.left,
				baseline_volume + sectionGap / 8, textPaint);


		//均价，涨幅.
		Rect leftRekt = new Rect((int)(marginSide), 0, (int)(marginSide + (getWidth() - marginSide )/3), (int)marginTop);
		Rect rightRekt = new Rect((int)(getWidth() -marginSide-(getWidth() - marginSide )/3), 0, (int)(getWidth() -marginSide), (int)marginTop);

		Paint.FontMetricsInt fontMetrics3 = textPaint.getFontMetricsInt();
		// 计算baseline
		int baseline_left = leftRekt.top + (leftRekt.bottom - leftRekt.top - fontMetrics3.bottom + fontMetrics3.top) / 2
				- fontMetrics3.top  ;
		int baseline_right = rightRekt.top + (rightRekt.bottom - rightRekt.top - fontMetrics3.bottom + fontMetrics3.top) / 2
				- fontMetrics3.top  ;

		// Touched-sample values overwrite the fields, so they hold the last touched sample until
		// drawTopInfo reads the last sample again.
		this.curVolume = Integer.valueOf(volume);
		this.avgPrice = Float.valueOf(this.realTimeEntity.getAvgs().get(touchIndex));
		// Uses the touched price, e.g. 9.8 against a close of 10 gives -2.00%.
		this.changePercent = (Float.valueOf(price) - this.yesterdayClose)/this.yesterdayClose *100;


		StringBuffer valueBuf2 = new StringBuffer("均价:");
		valueBuf2.append(df.format(this.avgPrice));
		StringBuffer changePercentBuf = new StringBuffer("涨幅:");
		changePercentBuf.append(df.format(this.changePercent));
		changePercentBuf.append("%");

		String value1 = valueBuf2.toString();
		String value2 = changePercentBuf.toString();

		textPaint.setColor(Color.rgb(222,177,0));
		textPaint.setTextAlign(Align.LEFT);
		canvas.drawText(value1, leftRekt.left,
				baseline_left, textPaint);

		textPaint.setTextSize(getResources().getDimension(R.dimen.xml_realtimeline_detail_text_size));

		if (Float.valueOf(price) > this.yesterdayClose) {
			textPaint.setColor(Color.rgb(222,62,62));
		} else if (Float.valueOf(price) < this.yesterdayClose){
			textPaint.setColor(Color.rgb(23, 119, 0));
		} else {
			textPaint.setColor(Color.rgb(51,51,51));
		}
		textPaint.setTextAlign(Align.RIGHT);
		canvas.drawText(value2, rightRekt.right,
				baseline_right, textPaint);
		// Same notice rules as drawTopInfo, measured with the paint's metrics after the size reset
		// above.
		if(!canViewDetail){
			Rect lvrightRekt = new Rect((int)(getWidth() -marginSide-getResources().getDimension(R.dimen.xml_realtimeline_msg1_width)), (int)(marginTop + priceHeight +sectionGap/4), (int)getResources().getDimension(R.dimen.xml_realtimeline_fenshi_width), (int)(marginTop + priceHeight + sectionGap/2));

			int baseline_1 = lvrightRekt.top+ (int) (1.5*(lvrightRekt.bottom - lvrightRekt.top - fontMetrics3.bottom + fontMetrics3.top))
					- fontMetrics3.top  ;
			textPaint.setTextAlign(Align.LEFT);
			textPaint.setTextSize(getResources().getDimension(R.dimen.xml_realtimeline_detail_text_size_little));
			textPaint.setColor(getResources().getColor(R.color.color_black));
			canvas.drawText("该股票今天产生了紧急交易指标", lvrightRekt.left, baseline_1+sectionGap/8, textPaint);

			Rect lvrightRekt2 = new Rect((int)(getWidth() -marginSide-getResources().getDimension(R.dimen.xml_realtimeline_msg2_width)), (int)(marginTop + priceHeight +sectionGap/4), (int)getResources().getDimension(R.dimen.xml_realtimeline_fenshi_width), (int)(marginTop + priceHeight + sectionGap/2));

			int baseline_2 = lvrightRekt2.top+ (lvrightRekt2.bottom - lvrightRekt2.top - fontMetrics3.bottom + fontMetrics3.top) / 2
					- (int) (1.6*fontMetrics3.top)  ;
			textPaint.setTextAlign(Align.LEFT);
			textPaint.setTextSize(getResources().getDimension(R.dimen.xml_realtimeline_detail_text_size_little));
			textPaint.setColor(getResources().getColor(R.color.color_black));
			canvas.drawText("购买专业版即可查看", lvrightRekt2.left, baseline_2+sectionGap/8, textPaint);
		}else {
			if(!preferences.getBoolean("isbuystate", false)){
				Rect lvrightRekt3 = new Rect((int)(getWidth() -marginSide-getResources().getDimension(R.dimen.xml_realtimeline_msg3_width)), (int)(marginTop + priceHeight + sectionGap/4), (int)getResources().getDimension(R.dimen.xml_realtimeline_fenshi_width), (int)(marginTop + priceHeight + sectionGap/2));
				int baseline_3 = lvrightRekt3.top+ (lvrightRekt3.bottom - lvrightRekt3.top - fontMetrics3.bottom + fontMetrics3.top) / 2
						- fontMetrics3.top  ;
				textPaint.setTextAlign(Align.LEFT);
				textPaint.setTextSize(getResources().getDimension(R.dimen.xml_realtimeline_detail_text_size_little));
				textPaint.setColor(getResources().getColor(R.color.color_gray_bg));
				canvas.drawText("专业版提供实时买卖信号", lvrightRekt3.left, baseline_3+sectionGap/8, textPaint);
			}
		}


	}



	/**
	 * 计算价格走势线上的各点
	 * 
	 * @return 走势线上点列表
	 */
	private ArrayList<RealTimeLineEntity> buildPriceLines() {
		// Replaces the field and returns it; onDraw assigns the result to the same field again.
		this.lineEntities = new ArrayList<RealTimeLineEntity>();
		// 如果数据列表为空，则返回
		if (this.realTimeEntity == null) {
			return this.lineEntities;
		}
		// 定义每个点的横坐标，由于第一个点的横坐标要从 marginSide +
		// (pointSpacing / 2)处绘制，所以这里先加上(pointSpacing /
		// 2)，好供后面判断用
		float x = marginSide + (this.pointSpacing / 2);
		// Price range mapped onto the price area's height; getUpPrice() and getDownPrice() are the
		// top and bottom of the scale.
		float price_length = this.realTimeEntity.getUpPrice()
				- this.realTimeEntity.getDownPrice();
		float height = priceHeight;
		for (int i = 0; i < this.realTimeEntity.getArrList().size(); i++) {
			float price = this.realTimeEntity.getArrList()
					.get(i).getPrice();
			float y = 0;
			// Exact matches pin to the top or bottom edge plus half a pixel, skipping the
			// division.
			if (price == this.realTimeEntity.getUpPrice()) {
				y = marginTop + 0.5f;
			} else if (price == this.realTimeEntity.getDownPrice()) {
				y = marginTop + 0.5f + priceHeight;
			} else {
				float price_1 = price - this.realTimeEntity.getDownPrice();
				// Linear map, e.g. up 11, down 9, price 10, height 480, marginTop 90: 480 * (1 - 1
				// / 2) = 240, plus 90.5 gives 330.5, truncated to 330.
				y = height * (1 - price_1 / price_length);
				y = 0.5f + y + marginTop;
			}
			// Coordinates are truncated to ints; x for the first sample is 54 + 4.017 / 2 ≈ 56.
			Point point = new Point((int) x, (int) y);
			String signal = this.realTimeEntity.getArrList()
					.get(i).getSignal();
			String pdate = this.realTimeEntity.getArrList()
					.get(i).getTime();
			String volume = String.valueOf(this.realTimeEntity.getArrList()
					.get(i).getVolume());
			RealTimeLineEntity entity = new RealTimeLineEntity();
			entity.setClosePoint(point);
			// Price and volume are kept as strings; the drawing code parses them back with
			// Float.valueOf and Integer.valueOf.
			entity.setClosePrice(String.valueOf(price));
			entity.setSignal(signal);
			entity.setTime(pdate);
			entity.setVolume(volume);
			this.lineEntities.add(entity);
			x = x + this.pointSpacing;
		}
		return this.lineEntities;
	}

	/**
	 * 计算成交量线上的各点
	 */
	private ArrayList<RealTimeLineEntity> buildVolumeLines() {
		// Maps each sample's volume into the volume area, keeping its price as text; an empty
		// result comes back for null data or a zero volume range.
		ArrayList<RealTimeLineEntity> entities = new ArrayList<RealTimeLineEntity>();
		// 如果数据列表为空，则返回
		if (this.realTimeEntity == null) {
			return entities;
		}
		// 定义每个点的横坐标，由于第一个点的横坐标要从 marginSide +
		// (pointSpacing / 2)处绘制，所以这里先加上(pointSpacing
		// / 2)，好供后面判断用
		float x = marginSide + (this.pointSpacing / 2);
		// A zero range would divide by zero below, so no points are produced.
		float jgh = this.realTimeEntity.getUpVolume()
				- this.realTimeEntity.getDownVolume();
		if (jgh == 0) {
			return entities;
		}
		for (int i = 0; i < this.realTimeEntity.getArrList().size(); i++) {
			float price = this.realTimeEntity.getArrList().get(i).getVolume();
			// Example: down 0, up 1000, volume 250, volumeHeight 160: 160 * (1 - 0.25) = 120,
			// offset by marginTop + sectionGap + priceHeight, 90 + 80 + 480 = 650, giving 770.
			float y = volumeHeight
					* (1 - (price - this.realTimeEntity.getDownVolume()) / jgh);
			y = marginTop + sectionGap + priceHeight + y;
			Point point = new Point((int) x, (int) y);
			float price1 = this.realTimeEntity.getArrList()
					.get(i).getPrice();
			RealTimeLineEntity entity = new RealTimeLineEntity();
			entity.setClosePoint(point);
			entity.setClosePrice(String.valueOf(price1));
			entities.add(entity);
			x = x + this.pointSpacing;
		}
		return entities;
	}

	/**
	 * 计算均价线上的各点
	 *
	 * @param maLineEntity
	 *            均价线数据
	 */
	private ArrayList<Point> buildAvgPoints(MALineEntity maLineEntity) {
		// Same mapping as buildPriceLines but over the average line with the height reduced by one
		// pixel; realTimeEntity must be non-null here.
		ArrayList<Point> points = new ArrayList<Point>();

		// 定义每个点的横坐标，由于第一个点的横坐标要从 marginSide +
		// (pointSpacing / 2)处绘制，所以这里先加上(pointSpacing /
		// 2)，好供后面判断用
		float x = marginSide + (this.pointSpacing / 2);
		float price_length = this.realTimeEntity.getUpPrice()
				- this.realTimeEntity.getDownPrice();
		float height = priceHeight - 1;

		for (int i = 0; i < maLineEntity.getLineData().size(); i++) {
			float price = maLineEntity.getLineData().get(i);
			float y = 0;

			if (price == this.realTimeEntity.getUpPrice()) {
				y = marginTop + 0.5f;
			} else if (price == this.realTimeEntity.getDownPrice()) {
				y = marginTop + (0.5f + height);
			} else {
				float price_1 = price - this.realTimeEntity.getDownPrice();
				y = height * (1 - price_1 / price_length);
				y = y + 0.5f + marginTop;
			}
			Point point = new Point((int) x, (int) y);

			points.add(point);

			x = x + this.pointSpacing;
		}
		return points;
	}
	
	
	/**
	 * Only the elapsed time decides the result: true once toT - fromT reaches pressTime, e.g. 120
	 * ms against 100 gives true, however far the finger moved.
	 */
	static boolean isLongPress(float fromX, float fromY, float toX, float toY,
			long fromT, long toT, long pressTime) {
		float xDis = Math.abs(toX - fromX);
		float yDis = Math.abs(toY - fromY);
		long timeDis = toT - fromT;
		if (timeDis >= pressTime) {

			return true;
		} else {
			return false;
		}
	}
	/**
	 * 判断横屏竖屏
	 * @param context
	 * @return 是否竖屏
	 */
	public static boolean isPortrait(Context context) {
		// Reads the current resource configuration, so the answer follows rotation.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	
	/** 计算两指之间的直线距离 */
    private float getPinchDistance(final MotionEvent event) {
        // Needs at least two pointers; it is called only on the second finger down and during
        // moves while isPinching is set.
        final float x = event.getX(0) - event.getX(1);
        final float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Drives the crosshair from touch state; the drawing happens later in onDraw.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	
        // Masking the action lets ACTION_POINTER_DOWN and ACTION_POINTER_UP arrive without the
        // pointer index bits.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
        	// Every gesture starts by showing the crosshair at the finger and recording the anchor
        	// and time for the long-press checks.
        	downTime = event.getEventTime();
            downX = event.getX();
            downY = event.getY();
            touching = true;
            touchX = event.getX();
            touchY = event.getY();
            postInvalidate();
            break;
        // This long-press result is overwritten by the fall-through below.
        case MotionEvent.ACTION_UP:
        	if (isLongPress(downX, downY, event.getX(), event.getY(),
					downTime, event.getEventTime(),
					100)) {
		        touching = true;
			} else {
				touching = false;
			}
        	
        	isPinching = false;
            postInvalidate();
            // fall-through
        case MotionEvent.ACTION_CANCEL:
        // Also reached after ACTION_UP, so touching and isPinching end false after every UP and
        // the redraw posted above shows the resting header.
        case MotionEvent.ACTION_OUTSIDE:
        	touching = false;
        	isPinching = false;
        	break;
        // Move handling differs for pinch, portrait and landscape.
        case MotionEvent.ACTION_MOVE:
        	if (isLongPress(downX, downY, event.getX(), event.getY(),
					downTime, event.getEventTime(),
					100)) {
        		 // After 100 ms the parent is told not to intercept, so a containing scroller does
        		 // not take over the drag.
        		 this.getParent().requestDisallowInterceptTouchEvent(true);
			} 
        	// While pinching the crosshair is hidden; a redraw is posted only when the finger
        	// distance has changed by more than 20 px since the last recorded value.
        	if (isPinching) {
        		touching = false;
        		if((getPinchDistance(event) - pinchDistance) > 20){
        			pinchDistance = getPinchDistance(event);
        			postInvalidate();
        		}else if ((getPinchDistance(event) - pinchDistance) < -20) {
        			pinchDistance = getPinchDistance(event);
        			postInvalidate();
				}
            } else if (isPortrait(getContext())) {
            	// In portrait the crosshair follows the finger at once.
            	touchX = event.getX();
                touchY = event.getY();
                touching = true;
                postInvalidate();
			} else {
				// In landscape the crosshair appears only after a 500 ms hold; until then moves
				// are treated as drags.
				touchX = event.getX();
                touchY = event.getY();
                if (isLongPress(downX, downY, event.getX(), event.getY(),
						downTime, event.getEventTime(),
						500)) {
					 touching = true;
	                 postInvalidate();
				} else {
					touching = false;
					// A drag over 20 px on both axes restarts the hold timer, so the 500 ms must
					// be held after the finger settles.
					if ((Math.abs(event.getX()-downX) > 20) && Math.abs(event.getY()-downY) > 20) {
						downTime = event.getEventTime();
					}
					
					// Horizontal drags over 20 px move the anchor and post a redraw, with touching
					// already false.
					if ((event.getX()-downX) > 20) {
						downX = event.getX();
						postInvalidate();
					} else if ((event.getX()-downX) < -20) {
						downX = event.getX();
						postInvalidate();
					}
				}
			}
            
            break;
        // A second finger starts pinch mode and records the starting distance.
        case MotionEvent.ACTION_POINTER_DOWN:
        	isPinching = true;
            pinchDistance = getPinchDistance(event);
            break;
        // Lifting a finger ends pinch mode; touching stays false until the next ACTION_DOWN or a
        // portrait move.
        case MotionEvent.ACTION_POINTER_UP:
        	isPinching = false;
        	postInvalidate();
            break;
        default:
            break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

}
