/*
 * Shows the detail page of one leaderboard index, identified by the "index_no" and "index_name"
 * intent extras. onCreate binds the views and calls loadIndexData. When that response reports
 * success, its callback fills the text fields, animates the volatility pointer and starts
 * loadTransactions and loadChartData. The transactions callback builds the two-page pager once and
 * broadcasts the transaction and hold lists. The chart callback draws the last three months and
 * enables the month/year/all tabs, whose clicks go through updateLineChart to drawChart. Each
 * request runs on the io scheduler, delivers on the main thread and is dropped when the activity
 * is destroyed.
 */
package com.zalterix.recommendstock.FYLeaderBoardView;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.recommendstock.BaseClass.BaseFragment;
import com.zalterix.recommendstock.Bean.ChartDataBean;
import com.zalterix.recommendstock.Bean.FYLIndexBean;
import com.zalterix.recommendstock.Bean.FYLIndexChartBean;
import com.zalterix.recommendstock.Bean.FYLIndexTransactionsBean;
import com.zalterix.recommendstock.CustomToolView.NumberTextView;
import com.zalterix.recommendstock.KLineView.CustomViewPager;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.UserInfo.PayOrderActivity;
import com.zalterix.recommendstock.network.ApiClient;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxFragmentActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.formatter.SimpleAxisValueFormatter;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements the fragment interaction listener so the pager fragments can call back; that callback
 * does nothing here.
 */
public class FYLeaderBoardDesActivity extends RxFragmentActivity implements BaseFragment.FragmentInteractionListener
{
    /**
     * Period codes passed to updateLineChart; any value other than month or year falls to its
     * default branch, which charts the full history.
     */
    private static final int PERIOD_MONTH = 0;
    private static final int PERIOD_YEAR = 1;
    private static final int PERIOD_ALL = 2;

    private TextView titleText;
    private Button titleLeftButton;
    private Button titleOrderButton;
    private View emptyView;
    private CustomViewPager viewPager;

    /**
     * The cursor under the two list tabs; setCursorWidth sizes it and MyOnPageChangeListener
     * slides it.
     */
    private ImageView cursorImage;
    /**
     * Pixel width of the cursor bitmap and the margin that centres it inside one tab; both must be
     * set before MyOnPageChangeListener is constructed, because its field initializers read them.
     */
    private int cursorWidth;
    private int cursorOffset = 0;
    /**
     * Page the cursor currently sits under; onPageSelected uses it as the start of the slide
     * animation and then updates it.
     */
    private int currentPage = 0;

    private NumberTextView profitText;
    private NumberTextView orderQuantityText;
    private NumberTextView dayProfitText;
    private NumberTextView monthProfitText;
    private NumberTextView quarterProfitText;
    private NumberTextView overallProfitText;
    private NumberTextView chartDateText;
    private NumberTextView lineChartStartDate;
    private NumberTextView lineChartEndDate;
    private TextView desText;
    private ImageView seeMoreButton;

    private ImageView monthTab;
    private ImageView yearTab;
    private ImageView allTab;
    private TextView transactionTab;
    private TextView holdTab;

    /**
     * List behind the visible tab, replaced by the transactions callback and by page changes; it
     * stays null until the first transactions response, and the see-more button ignores clicks
     * while it is null.
     */
    private List<FYLIndexTransactionsBean.FYLIndexObject> transactionItems=null;

    private ArrayList<Fragment> pageFragments;

    private LineChartView lineChartView;
    private LineChartData lineChartData;
    private ImageView volatilityPointer;

    /**
     * Filled by the network callbacks and null until their responses arrive; tab clicks and the
     * chart padding read them.
     */
    private FYLIndexBean indexBean;
    private FYLIndexTransactionsBean transactionsBean;
    private FYLIndexChartBean chartBean;

    private String indexNo;
    private String indexName;

    /**
     * Lets only the first transactions response build the pager and attach the tab listeners.
     */
    private boolean firstLoad=true;

    private final String indexDataMethod="getFYLIndexData";
    private final String transactionsMethod="getFYLIndexTransactions";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fy_leaderboard_des);
        // Both extras are read once here; a null name leaves the title empty and sends the order
        // button to the generic order screen.
        indexNo=getIntent().getStringExtra("index_no");
        indexName=getIntent().getStringExtra("index_name");
        // initViews finishes by starting the first request, so every view must be bound before it.
        initViews();
    }

    private void initViews()
    {
        titleText= (TextView) this.findViewById(R.id.title_text);
        titleText.setText(indexName);
        titleOrderButton= (Button) this.findViewById(R.id.title_btn_order);
        titleOrderButton.setVisibility(View.VISIBLE);
        titleOrderButton.setText("订购");
        // The order button routes by index name: one fixed name opens the payment screen with a
        // pay type, and every other index opens the index order screen with its number and name.
        titleOrderButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if ("黑马会".equals(indexName))
                {
                    Intent intent=new Intent();
                    intent.setClass(FYLeaderBoardDesActivity.this, PayOrderActivity.class);
                    intent.putExtra("pay_order_type","黑马会");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(FYLeaderBoardDesActivity.this, FYLeaderBoardIndexOrderActivity.class);
                    intent.putExtra("index_no", indexNo);
                    intent.putExtra("index_name", indexName);
                    startActivity(intent);
                }
            }
        });
        titleLeftButton = (Button) this.findViewById(R.id.title_btn_left);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleLeftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        profitText= (NumberTextView) findViewById(R.id.fyl_index_profit);
        orderQuantityText= (NumberTextView) findViewById(R.id.fyl_index_order_quantity);
        dayProfitText= (NumberTextView) findViewById(R.id.fyl_index_day_profit);
        monthProfitText= (NumberTextView) findViewById(R.id.fyl_index_month_profit);
        quarterProfitText= (NumberTextView) findViewById(R.id.fyl_index_quarter_profit);
        overallProfitText= (NumberTextView) findViewById(R.id.fyl_index_overall_profit);
        chartDateText= (NumberTextView) findViewById(R.id.fyl_index_chart_date);
        lineChartStartDate= (NumberTextView) findViewById(R.id.fyl_index_linechart_start_date);
        lineChartEndDate= (NumberTextView) findViewById(R.id.fyl_index_linechart_end_date);
        desText= (TextView) findViewById(R.id.fyl_index_des_text);
        seeMoreButton= (ImageView) findViewById(R.id.fyl_see_more);
        // Opens the full list for whichever tab is showing, because onPageSelected swaps
        // transactionItems when the page changes.
        seeMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(transactionItems==null){
                    return;
                }

                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                // The cast requires the list held by the bean to be Serializable, or
                // putSerializable's caller throws ClassCastException.
                bundle.putSerializable("mData", (Serializable) transactionItems);
                intent.putExtra("titleStr", indexName);
                intent.setClass(FYLeaderBoardDesActivity.this,FYLMoreListActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        transactionTab= (TextView) findViewById(R.id.fyl_index_transaction);
        holdTab= (TextView) findViewById(R.id.fyl_index_hold);
        volatilityPointer= (ImageView) findViewById(R.id.fyl_index_volatility_pointer);
        cursorImage= (ImageView) findViewById(R.id.cursor);
        viewPager= (CustomViewPager) findViewById(R.id.fyl_index_data_viewpager);
        lineChartView= (LineChartView) findViewById(R.id.fyl_index_linechart);
        monthTab= (ImageView) findViewById(R.id.fyl_index_linechart_m);
        yearTab= (ImageView) findViewById(R.id.fyl_index_linechart_y);
        allTab= (ImageView) findViewById(R.id.fyl_index_linechart_all);

        loadIndexData();
    }


    /**
     * Writes the index fields into the header views; the percent sign and the surrounding words
     * are appended here, so the bean values are expected to be bare numbers.
     */
    private void bindIndexData()
    {
        if (indexBean != null)
        {
            // StringBuffer's constructor takes the quantity string as its initial text; a null
            // quantity would make that constructor throw.
            StringBuffer orderBuffer = new StringBuffer(indexBean.getIndex_order_quantity()).append(" 人 已订购");
            profitText.setText(indexBean.getIndex_profit() + "%");
            orderQuantityText.setText(orderBuffer);
            dayProfitText.setText(indexBean.getIndex_day_profit() + "%");
            monthProfitText.setText(indexBean.getIndex_month_profit() + "%");
            quarterProfitText.setText(indexBean.getIndex_quarter_profit() + "%");
            StringBuffer overallBuffer = new StringBuffer("超过").append(indexBean.getIndex_overall_profit()).append("%的指标");
            overallProfitText.setText(overallBuffer);
            desText.setText(indexBean.getIndex_des());
            chartDateText.setText("创建于" + indexBean.getIndex_creat_date());
        }
    }

    /**
     * Sizes the cursor view to one tab and centres the bitmap in it. With a screen 1080 px wide,
     * tabNum 2 and a bitmap 200 px wide, the view becomes 540 px wide and cursorOffset is (540 -
     * 200) / 2 = 170.
     */
    private void setCursorWidth(int tabNum)
    {
        /**
         * 获取图片宽度
         */
        Bitmap cursorBmp = BitmapFactory.decodeResource(getResources(), R.drawable.button_back_bg);
        cursorWidth = cursorBmp.getWidth();
        /** 获取分辩率宽度 */
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;

        ViewGroup.LayoutParams para= cursorImage.getLayoutParams();
        para.width=screenW/tabNum;
        cursorImage.setLayoutParams(para);

        cursorOffset = ((screenW / tabNum) - cursorWidth) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        // The translation is applied through the image matrix, so the bitmap moves inside the view
        // and the view itself keeps its position.
        matrix.postTranslate(cursorOffset, 0);
        cursorImage.setImageMatrix(matrix);
    }

    /**
     * Runs only once, from the first transactions response. The fragments start with empty lists,
     * and the data then arrives through the local broadcast sent by loadTransactions.
     */
    public void initViewPager()
    {
        pageFragments=new ArrayList<>();

        FYLTransactionListFragment transactionFragment = FYLTransactionListFragment.newInstance(new ArrayList<FYLIndexTransactionsBean.FYLIndexObject>());
        FYLHoldListFragment holdFragment = FYLHoldListFragment.newInstance(new ArrayList<FYLIndexTransactionsBean.FYLIndexObject>());
        pageFragments.add(transactionFragment);
        pageFragments.add(holdFragment);

        // Must run before the page-change listener is created, because that listener computes its
        // slide distance from cursorOffset and cursorWidth as it is built.
        setCursorWidth(2);
        // With two pages and an offscreen limit of one, both fragments stay alive, so switching
        // tabs does not recreate them.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), pageFragments));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Switches the pager to a fixed page; clicks before indexBean exists are ignored.
     */
    public class TabClickListener implements View.OnClickListener
    {
        private int position=0;

        public TabClickListener(int position)
        {
            this.position = position;
        }

        @Override
        public void onClick(View view)
        {
            if(indexBean != null){
                viewPager.setCurrentItem(position);
            }
        }
    }

    /**
     * Serves fragments straight from the shared list, so the page count and order are exactly
     * those of pageFragments.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter
    {

        ArrayList<Fragment> fragments = null;

        public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments)
        {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }

    }

    /**
     * Keeps tab colours, the see-more button, the pager height and the cursor position in step
     * with the selected page.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
    {
        /**
         * The distance from one tab's cursor position to the next. With the numbers above, 2 * 170
         * + 200 = 540 px, which is one tab width.
         */
        int baseOffset = cursorOffset * 2 + cursorWidth;
        int doubleOffset = baseOffset * 2;

        @Override
        public void onPageScrolled(int i, float v, int i2)
        {

        }

        @Override
        public void onPageSelected(int position)
        {
            // Page 0 shows transactions and page 1 shows holdings; the selected tab turns red and
            // the other turns grey.
            if (position == 0)
            {
                transactionItems=transactionsBean.getTransactionArr();
                transactionTab.setTextColor(getResources().getColor(R.color.color_red));
                holdTab.setTextColor(getResources().getColor(R.color.darker_gray));
            } else if (1 == position)
            {
                transactionItems=transactionsBean.getHoldArr();
                transactionTab.setTextColor(getResources().getColor(R.color.darker_gray));
                holdTab.setTextColor(getResources().getColor(R.color.color_red));
            }

            // The height and the see-more rule both follow the new list: the pager shows at most
            // three rows, so more than three items reveal the button.
            updateListHeight(transactionItems);
            if(transactionItems != null && transactionItems.size()>3){
                seeMoreButton.setVisibility(View.VISIBLE);
            }else {
                seeMoreButton.setVisibility(View.GONE);
            }

            // Slides from the old tab to the new one; going from page 0 to page 1 moves the cursor
            // from 0 to 540 px. currentPage is updated only after its old value has been used as
            // the start.
            Animation animation=new TranslateAnimation(baseOffset*currentPage,baseOffset*position, 0, 0);
            currentPage=position;
            // Fill-after keeps the cursor at the end position; without it the cursor would jump
            // back to the first tab.
            animation.setFillAfter(true);
            animation.setDuration(200);
            cursorImage.startAnimation(animation);

        }

        @Override
        public void onPageScrollStateChanged(int i)
        {

        }
    }

    /**
     * Fits the pager to the number of rows, up to three: one row gives 88 dp, two give 138 dp, and
     * three or more give 188 dp, adding 50 dp per row. Each value is converted to pixels by
     * Tools.dipToPx.
     */
    private void updateListHeight(List<FYLIndexTransactionsBean.FYLIndexObject> mList){
        ViewGroup.LayoutParams params=viewPager.getLayoutParams();

        // A null or empty list returns early, so the pager keeps its previous height.
        if(mList ==null || mList.size()==0){
            return;
        }

        switch (mList.size()){
            case 1:
                params.height= Tools.dipToPx(getBaseContext(),88);
                break;
            case 2:
                params.height= Tools.dipToPx(getBaseContext(),138);
                break;
            default:
                params.height= Tools.dipToPx(getBaseContext(),188);
        }

        viewPager.setLayoutParams(params);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Maps each of the three period tabs to its period code; these listeners are attached only
     * after chartBean has been set, so updateLineChart always has chart data.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.fyl_index_linechart_m:
                    updateLineChart(PERIOD_MONTH);
                    break;
                case R.id.fyl_index_linechart_y:
                    updateLineChart(PERIOD_YEAR);
                    break;
                case R.id.fyl_index_linechart_all:
                    updateLineChart(PERIOD_ALL);
                    break;
            }
        }
    };

    /**
     * Highlights the chosen tab and charts the points inside its window. For month and year, the
     * window runs from today minus three months or one year, moved forward to the creation date
     * when the index is newer. Points are collected newest first until one falls before the start,
     * then reversed into date order. Zero-earning points dated at the window start and today are
     * added when fewer than two points remain, so the line has two ends.
     */
    private void updateLineChart(int period)
    {
        // All three tab images are reset to their plain state first, so that only the chosen
        // branch below highlights one.
        ImageLoader.loadImageRes(monthTab, R.drawable.fyl_index_linechart_m);
        ImageLoader.loadImageRes(yearTab, R.drawable.fyl_index_linechart_n);
        ImageLoader.loadImageRes(allTab, R.drawable.fyl_index_linechart_all);
        // The chart list needs at least one entry; the chart callback puts in a single zero point
        // when the server reports no data.
        int tmpSize = chartBean.getIndex_linechart().size();
        List<ChartDataBean> linechartData = new ArrayList<ChartDataBean>();
        Date endDate = new Date();
        Date startDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endDate);
        switch (period)
        {
            case PERIOD_MONTH:
            {
                // For example, if the index was created one month ago, the creation date replaces
                // the point three months back as the start, so the chart does not begin before the
                // index existed.
                calendar.add(Calendar.MONTH, -3);
                startDate = calendar.getTime();
                ImageLoader.loadImageRes(monthTab, R.drawable.fyl_index_linechart_m_height);
                String date = Tools.formatDateWithPattern(startDate, "yyyy-MM-dd");
                if (indexBean != null)
                {
                    if (Tools.isDateAfter(indexBean.getIndex_creat_date(), date))
                    {
                        date = indexBean.getIndex_creat_date();
                    }
                }
                // When Tools.isDateAfter places the start after even the newest point, nothing
                // lies in the window and the else branch draws a flat zero line from the start to
                // today.
                if (!Tools.isDateAfter(date, chartBean.getIndex_linechart().get(tmpSize - 1).getDate()))
                {
                    // Walks back from the newest point and stops at the first one that
                    // Tools.isDateAfter places before the start; this relies on the server list
                    // being in ascending date order.
                    for (int i = tmpSize; i > 0; i--)
                    {
                        if (!Tools.isDateAfter(date, chartBean.getIndex_linechart().get(i - 1).getDate()))
                        {
                            linechartData.add(chartBean.getIndex_linechart().get(i - 1));
                        } else
                        {
                            break;
                        }
                    }
                    // Restores oldest-first order, which drawChart needs because it sums earnings
                    // from left to right and labels the first and last dates.
                    Collections.reverse(linechartData);
                    tmpSize = linechartData.size();
                    // A lone point gets a zero point dated today after it, unless the start date
                    // matches the first point of the full list.
                    if (!Tools.isSameDay(date, chartBean.getIndex_linechart().get(0).getDate()) && linechartData.size() < 2)
                    {
                        linechartData.add(new ChartDataBean(Tools.formatDateWithPattern(endDate, "yyyy-MM-dd"), "0.00"));
                    }
                    // If there are still fewer than two points, a zero point at the start date is
                    // put in front, unless today matches the compared chart date.
                    if (!Tools.isSameDay(Tools.formatDateWithPattern(endDate, "yyyy-MM-dd"), chartBean.getIndex_linechart().get(tmpSize - 1).getDate()) && linechartData.size() < 2)
                    {
                        linechartData.add(0, new ChartDataBean(date, "0.00"));
                    }
                } else
                {
                    // Two zero points at the window start and today give drawChart a flat line
                    // across the window.
                    linechartData.add(new ChartDataBean(date, "0.00"));
                    linechartData.add(new ChartDataBean(Tools.formatDateWithPattern(endDate, "yyyy-MM-dd"), "0.00"));
                }
                drawChart(linechartData);
                break;
            }
            case PERIOD_YEAR:
            {
                // Same filtering and padding as the month branch, with a one-year window clamped
                // to the creation date.
                calendar.add(Calendar.YEAR, -1);
                startDate = calendar.getTime();
                ImageLoader.loadImageRes(yearTab, R.drawable.fyl_index_linechart_n_height);
                String date = Tools.formatDateWithPattern(startDate, "yyyy-MM-dd");
                if (indexBean != null)
                {
                    if (Tools.isDateAfter(indexBean.getIndex_creat_date(), date))
                    {
                        date = indexBean.getIndex_creat_date();
                    }
                }
                if (!Tools.isDateAfter(date, chartBean.getIndex_linechart().get(tmpSize - 1).getDate()))
                {
                    for (int i = tmpSize; i > 0; i--)
                    {
                        if (!Tools.isDateAfter(date, chartBean.getIndex_linechart().get(i - 1).getDate()))
                        {
                            linechartData.add(chartBean.getIndex_linechart().get(i - 1));
                        } else
                        {
                            break;
                        }
                    }
                    Collections.reverse(linechartData);
                    tmpSize = linechartData.size();
                    if (!Tools.isSameDay(date, chartBean.getIndex_linechart().get(0).getDate()) && linechartData.size() < 2)
                    {
                        linechartData.add(new ChartDataBean(Tools.formatDateWithPattern(endDate, "yyyy-MM-dd"), "0.00"));
                    }
                    if (!Tools.isSameDay(Tools.formatDateWithPattern(endDate, "yyyy-MM-dd"), chartBean.getIndex_linechart().get(tmpSize - 1).getDate()) && linechartData.size() < 2)
                    {
                        linechartData.add(0, new ChartDataBean(date, "0.00"));
                    }
                } else
                {
                    linechartData.add(new ChartDataBean(date, "0.00"));
                    linechartData.add(new ChartDataBean(Tools.formatDateWithPattern(endDate, "yyyy-MM-dd"), "0.00"));
                }
                drawChart(linechartData);
                break;
            }
            default:
            {
                ImageLoader.loadImageRes(allTab, R.drawable.fyl_index_linechart_all_height);
                // Copies the full list so that padding never changes chartBean's own data.
                List<ChartDataBean> cdata = new ArrayList<ChartDataBean>(chartBean.getIndex_linechart());
                // Padding is needed only for a single point, using the creation date as the left
                // end and today as the right end, under the same same-day tests as above.
                if (tmpSize < 2)
                {
                    if (!Tools.isSameDay(indexBean.getIndex_creat_date(), chartBean.getIndex_linechart().get(0).getDate()) && cdata.size() < 2)
                    {
                        cdata.add(new ChartDataBean(Tools.formatDateWithPattern(endDate, "yyyy-MM-dd"), "0.00"));
                    }
                    if (!Tools.isSameDay(Tools.formatDateWithPattern(endDate, "yyyy-MM-dd"), chartBean.getIndex_linechart().get(tmpSize - 1).getDate()) && cdata.size() < 2)
                    {
                        cdata.add(0, new ChartDataBean(indexBean.getIndex_creat_date(), "0.00"));
                    }
                }
                drawChart(cdata);
                break;
            }
        }
    }

    /**
     * Plots the points as a running total of earnings with a y range that is symmetric around
     * zero. Earnings "1.0", "2.0", "-0.5" become 1.0, 3.0 and 2.5. maxV grows to 1.1 times any
     * total whose absolute value exceeds it, so it goes 1.1, then 3.3, and stays 3.3.
     */
    private void drawChart(List<ChartDataBean> linechartData)
    {
        int tmpSize = linechartData.size();
        List<Line> lines = new ArrayList<Line>();
        List<PointValue> values = new ArrayList<PointValue>();
        List<Float> lineData = new ArrayList<Float>();
        float maxV = 0;
        // accumulate the earnings into a running total
        for (int i = 0; i < tmpSize; i++)
        {
            // Earnings are parsed as floats; a non-numeric string makes Float.valueOf throw
            // NumberFormatException.
            float earning = Float.valueOf(linechartData.get(i).getEarning());
            if (i > 0)
            {
                earning = earning + lineData.get(i - 1);
            }
            lineData.add(earning);
            // maxV is replaced only when a total exceeds the value already scaled by 1.1, so the
            // headroom never compounds.
            if (Math.abs(earning) > maxV)
            {
                maxV = Math.abs(earning) * 1.1f;
            }
        }
        // When every total is zero, maxV would also be zero; using 10 keeps the y axis from having
        // zero height.
        if (maxV == 0)
        {
            maxV = 10.0f;

        }
        // The x value is the list index, not a date, so points are spaced evenly however far apart
        // their dates are.
        for (int i = 0; i < tmpSize; i++)
        {
            float earning = lineData.get(i);
            PointValue point = new PointValue(i, earning);
            values.add(point);
        }
        Line line = new Line(values);
        line.setColor(ChartUtils.COLOR_RED).setHasPoints(false).setStrokeWidth(2);
        lines.add(line);
        lineChartData = new LineChartData(lines);

        List<AxisValue> valueX = new ArrayList<AxisValue>();

        // an x axis value with an empty label every 15 points
        for (int i = 0; i < tmpSize; i += 15)
        {
            valueX.add(new AxisValue(i).setLabel(""));
        }

        Axis xAxis = new Axis(valueX);
        xAxis.setTextColor(getResources().getColor(R.color.color_red)).setLineColor(ChartUtils.COLOR_RED).setHasLines(true).setTypeface(Typeface.DEFAULT_BOLD);

        lineChartData.setAxisXBottom(xAxis);

        // Five y ticks at -maxV, -maxV/2, 0, maxV/2 and maxV; with maxV 3.3 they are -3.3, -1.65,
        // 0, 1.65 and 3.3, each followed by "% ".
        List<AxisValue> valueY = new ArrayList<AxisValue>();
        valueY.add(new AxisValue(0 - maxV));
        valueY.add(new AxisValue(0 - maxV / 2));
        valueY.add(new AxisValue(0));
        valueY.add(new AxisValue(maxV / 2));
        valueY.add(new AxisValue(maxV));
        Axis yAxis = new Axis(valueY).setHasLines(true).setTextColor(getResources().getColor(R.color.color_black_light)).setLineColor(ChartUtils.COLOR_RED).setMaxLabelChars(7).setFormatter(new SimpleAxisValueFormatter().setAppendedText("% ".toCharArray())).setTypeface(Typeface.DEFAULT_BOLD);

        lineChartData.setAxisYLeft(yAxis);
        lineChartView.setLineChartData(lineChartData);
        // The first and last entries give the date labels under the chart, which is why
        // updateLineChart keeps the list oldest first.
        lineChartStartDate.setText(linechartData.get(0).getDate());
        lineChartEndDate.setText(linechartData.get(linechartData.size() - 1).getDate());

        Viewport maxViewport = lineChartView.getMaximumViewport();

        // Keeps the horizontal range and sets the top to maxV * 1.1 and the bottom to -maxV; with
        // maxV 3.3 this spans -3.3 to 3.63.
        maxViewport.set(maxViewport.left, maxV * 1.1f, maxViewport.right, 0 - maxV);
        lineChartView.setMaximumViewport(maxViewport);
        lineChartView.setCurrentViewport(maxViewport);
        lineChartView.setZoomEnabled(false);
        lineChartView.setClickable(false);
        // Returning true consumes every touch, so the chart cannot be scrolled or zoomed.
        lineChartView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
    }

    /**
     * Fetches the index description. Only a response whose sign is "1" goes on to fill the page
     * and start the transaction and chart requests, so any other sign leaves the page empty with
     * no message. A failed request shows a short toast.
     */
    private void loadIndexData()
    {
        ApiClient.getInstance().createApi().getFyIndexDescribe(this.indexNo).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FYLIndexBean>()
        {
            @Override
            public void call(FYLIndexBean data)
            {
                indexBean=data;
                if("1".equals(indexBean.getSign()))
                {
                    bindIndexData();
                    loadTransactions();
                    loadChartData();
                    // Volatility "0" to "3" pick one of four pointer rotations, kept in place by
                    // fill-after; any other value leaves the pointer where it is.
                    switch (indexBean.getIndex_volatility())
                    {
                        case "0":
                        {
                            Animation rotateAnimation = AnimationUtils.loadAnimation(FYLeaderBoardDesActivity.this, R.anim.rotate_pointer_poor_animation);
                            rotateAnimation.setFillAfter(true);
                            volatilityPointer.startAnimation(rotateAnimation);
                            break;
                        }
                        case "1":
                        {
                            Animation rotateAnimation = AnimationUtils.loadAnimation(FYLeaderBoardDesActivity.this, R.anim.rotate_pointer_animation);
                            rotateAnimation.setFillAfter(true);
                            volatilityPointer.startAnimation(rotateAnimation);
                            break;
                        }
                        case "2":
                        {
                            Animation rotateAnimation = AnimationUtils.loadAnimation(FYLeaderBoardDesActivity.this, R.anim.rotate_pointer_good_animation);
                            rotateAnimation.setFillAfter(true);
                            volatilityPointer.startAnimation(rotateAnimation);
                            break;
                        }
                        case "3":
                        {
                            Animation rotateAnimation = AnimationUtils.loadAnimation(FYLeaderBoardDesActivity.this, R.anim.rotate_pointer_best_animation);
                            rotateAnimation.setFillAfter(true);
                            volatilityPointer.startAnimation(rotateAnimation);
                            break;
                        }
                    }
                }
            }
        }, new Action1<Throwable>()
        {
            @Override
            public void call(Throwable throwable)
            {
                Toast.makeText(FYLeaderBoardDesActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the chart series. A failure sign is turned into a single zero point dated today, so
     * both outcomes draw the month view and then enable the period tabs.
     */
    private void loadChartData()
    {
        ApiClient.getInstance().createApi().getFyIndexChartData(this.indexNo).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FYLIndexChartBean>()
        {
            @Override
            public void call(FYLIndexChartBean data)
            {
                chartBean=data;
                if("1".equals(chartBean.getSign())){
                    updateLineChart(PERIOD_MONTH);
                    // The period tabs get their listeners only here, after chartBean is set; until
                    // then, clicking them does nothing.
                    monthTab.setOnClickListener(tabClickListener);
                    yearTab.setOnClickListener(tabClickListener);
                    allTab.setOnClickListener(tabClickListener);
                }else{
                    List<ChartDataBean> cdata=new ArrayList<>();
                    Date date=new Date();
                    cdata.add(new ChartDataBean(Tools.formatDateWithPattern(date, "yyyy-MM-dd"), "0.00"));
                    chartBean.setIndex_linechart(cdata);
                    updateLineChart(PERIOD_MONTH);
                    monthTab.setOnClickListener(tabClickListener);
                    yearTab.setOnClickListener(tabClickListener);
                    allTab.setOnClickListener(tabClickListener);
                }
            }
        }, new Action1<Throwable>()
        {
            // A failed chart request is ignored, so the chart stays empty and the period tabs stay
            // inactive.
            @Override
            public void call(Throwable throwable)
            {

            }
        });
    }
    /**
     * Fetches the transaction and hold lists. Every response, success or not, builds the pager on
     * first use, sets the visible list, pager height and see-more button, then sends both lists in
     * a local broadcast under "FYL_TRANSACTION" and "FYL_HOLD".
     */
    private void loadTransactions()
    {
        ApiClient.getInstance().createApi().getFyIndexTransactions(this.indexNo).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FYLIndexTransactionsBean>()
        {
            @Override
            public void call(FYLIndexTransactionsBean data)
            {
                transactionsBean=data;
                // The pager is built before the broadcast below goes out, so its fragments already
                // exist when the data is sent.
                if(firstLoad){
                    initViewPager();
                    transactionTab.setOnClickListener(new TabClickListener(0));
                    holdTab.setOnClickListener(new TabClickListener(1));
                    firstLoad=false;
                }
                if("1".equals(transactionsBean.getSign())){
                    transactionItems=transactionsBean.getTransactionArr();
                    updateListHeight(transactionItems);
                    if(transactionItems!=null && transactionItems.size()>3){
                        seeMoreButton.setVisibility(View.VISIBLE);
                    }else {
                        seeMoreButton.setVisibility(View.GONE);
                    }
                    // The broadcast action comes from AppConfig, so a receiver must register for
                    // that same action to get the lists.
                    Intent intent=new Intent(AppConfig.getInstance().transactionDataAction);
                    Bundle bundle=new Bundle();
                    // The casts require the bean's lists to be ArrayList instances; a null list is
                    // put into the bundle as null.
                    bundle.putSerializable("FYL_TRANSACTION",(ArrayList)transactionsBean.getTransactionArr());
                    bundle.putSerializable("FYL_HOLD",(ArrayList)transactionsBean.getHoldArr());
                    intent.putExtras(bundle);
                    LocalBroadcastManager.getInstance(FYLeaderBoardDesActivity.this).sendBroadcast(intent);
                }else {
                    // On a failure sign, both tabs get empty lists; the empty list leaves the
                    // pager height unchanged and hides see-more.
                    transactionItems=new ArrayList<>();
                    updateListHeight(transactionItems);
                    if(transactionItems!=null && transactionItems.size()>3){
                        seeMoreButton.setVisibility(View.VISIBLE);
                    }else {
                        seeMoreButton.setVisibility(View.GONE);
                    }
                    Intent intent=new Intent(AppConfig.getInstance().transactionDataAction);
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("FYL_TRANSACTION",(ArrayList)transactionItems);
                    bundle.putSerializable("FYL_HOLD",new ArrayList<FYLIndexTransactionsBean.FYLIndexObject>());
                    intent.putExtras(bundle);
                    LocalBroadcastManager.getInstance(FYLeaderBoardDesActivity.this).sendBroadcast(intent);
                }
            }
        }, new Action1<Throwable>()
        {
            @Override
            public void call(Throwable throwable)
            {

            }
        });
    }

    /**
     * Required by the listener interface; fragment callbacks are accepted and ignored.
     */
    @Override
    public void onFragmentInteraction(Uri uri)
    {

    }
}
