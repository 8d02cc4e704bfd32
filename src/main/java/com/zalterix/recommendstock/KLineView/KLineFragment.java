/*
 * Shows a candlestick chart for one stock code and keeps it in step with the network and the
 * user's chart settings. The code comes from the fragment arguments or from a local broadcast.
 * loadData, updateStockNo and the day button then start either the two-year week/month CSV request
 * or the daily chain. In the daily chain the quote-summary request calls the history request on
 * both success and failure. Each successful load caches its raw text in dailyQuoteSummary,
 * klineCsv and exDividends, and buildKLineEntity turns that text into price rows, ex-dividend
 * marks, moving averages and indicator series for KLineView. The ex-rights buttons rebuild from
 * the same cached text without a new request, and the flags exRightsEnabled and klineBsFlag decide
 * whether prices are adjusted for dividends.
 */
package com.zalterix.recommendstock.KLineView;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.kyleduo.switchbutton.SwitchButton;
import com.zalterix.recommendstock.BaseClass.BaseViewPagerFragment;
import com.zalterix.recommendstock.Bean.BOLLEntity;
import com.zalterix.recommendstock.Bean.CCIEntity;
import com.zalterix.recommendstock.Bean.ExDividendArrBean;
import com.zalterix.recommendstock.Bean.HistoryDayDataBean;
import com.zalterix.recommendstock.Bean.KDJEntity;
import com.zalterix.recommendstock.Bean.KLineEntity;
import com.zalterix.recommendstock.Bean.MACDEntity;
import com.zalterix.recommendstock.Bean.MALineEntity;
import com.zalterix.recommendstock.Bean.OHLCEntity;
import com.zalterix.recommendstock.Bean.RSIEntity;
import com.zalterix.recommendstock.Bean.StockDayDateBean;
import com.zalterix.recommendstock.CustomToolView.LoadingDialog2;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.TabView.EditListView.EditOrderByIndexListActivity;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.UserInfo.PayOrderActivity;
import com.zalterix.recommendstock.network.ApiClient;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * preferences, editor, visible and bindUntilEvent are not declared here, so they come from the
 * base class; every load and every saved setting goes through them.
 */
public class KLineFragment extends BaseViewPagerFragment {
    private ImageView pop2Image;
    public static SwitchButton bsSwitchButton;
    private Button dayChangeBtn;
    private Button typeChangeBtn;
    private Button volumeTypeBtn;
    private Button exBtn1, exBtn2, exBtn3;
    private ImageView bsTipsImage;
    private ImageView scrollLeftBtn;
    private ImageView scrollRightBtn;
    private ImageView zoomAddBtn;
    private ImageView zoomSubBtn;
    private ImageView maskLayer;
    private KLineView klineView;
    private List<Button> exBtns;

    /**
     * Today's quote as one CSV-style row. It is empty when the quote request fails or its sign is
     * not "1", and requestHistoryData may append an eighth field to it.
     */
    private String dailyQuoteSummary;
    /**
     * Raw history text whose data rows are newest first. The ex-rights toggle reuses it to rebuild
     * the chart with no new request.
     */
    private String klineCsv;
    /**
     * Dividend events for the current code, reversed after loading. buildKLineEntity sets
     * canFindData on each one as it attaches it to a price row.
     */
    private List<ExDividendArrBean> exDividends;
    /**
     * Field 2 of today's quote content. It is appended to the summary only when no history
     * arrives.
     */
    private String exchangeRate;

    /**
     * While true, isExDividendDay can report a match, so prices are adjusted and the pay page can
     * open. The ex-rights buttons flip it, and each daily load sets it back to true.
     */
    private boolean exRightsEnabled = true;
    public boolean isExRightsEnabled() {
        return exRightsEnabled;
    }
    public void setExRightsEnabled(boolean exRightsEnabled) {
        this.exRightsEnabled = exRightsEnabled;
    }

    /**
     * Set by week/month loads and cleared by daily loads. While it is true, buildKLineEntity skips
     * the dividend price adjustment.
     */
    private boolean klineBsFlag = false;
    public boolean isKlineBsFlag() {
        return klineBsFlag;
    }
    public void setKlineBsFlag(boolean klineBsFlag) {
        this.klineBsFlag = klineBsFlag;
    }

    public String stockNo;

    private final String weekMonthTag = "KLINEWEEKMOUNTHSTOCKTAG";
    private final String dailyTag = "KLINESTOCKTAG";
    private int requestCode = 0;

    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver klineReceiver;

    /**
     * Becomes true only after onCreateView has looked up every view, so loadData and
     * onConfigurationChanged never touch an unset field.
     */
    private boolean viewReady;
    private View rootView;

    /**
     * Message 1 picks the request by the chart's date type: 0 for daily, anything else for
     * week/month. Messages 2 and 3 force daily and week/month. Posting through the handler runs
     * the request on a later turn of the main loop instead of inside the caller.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (klineView.getnDataDateType() != 0) {
                    requestWeekMonthData();
                } else {
                    requestDailyData();
                }
            } else if (msg.what == 2) {
                requestDailyData();
            } else if (msg.what == 3) {
                requestWeekMonthData();
            }
        }
    };

    private Dialog loadingDialog;

    public String getStockNo() {
        return stockNo;
    }

    /**
     * Index codes are forced to the daily type before the request, so a week or month setting
     * never carries over to an index.
     */
    public void updateStockNo(String stockNo) {
        this.stockNo = stockNo;
        if (isIndexStock()) {
            klineView.setnDataDateType(0);
        }

        if (klineView.getnDataDateType() != 0) {
            requestWeekMonthData();
        } else {
            requestDailyData();
        }
    }

    @Override
    protected void loadData() {
        // Runs only once the views exist and the page is visible. The 1 ms delay routes the load
        // through message 1 of the handler.
        if (viewReady && visible) {
            handler.sendEmptyMessageDelayed(1, 1L);
        }
        return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // May stay null when no arguments are set; a later broadcast can supply the code.
            stockNo = args.getString("stock_no");
        }
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter =new IntentFilter();
        filter.addAction(AppConfig.getInstance().setStockNoKlineAction);
        // Each broadcast with a non-null "KLine" extra reloads the chart for that code. The
        // receiver is removed in onDestroy.
        klineReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                String tempStockNo = bundle.getString("KLine");
                if (tempStockNo != null) {
                    updateStockNo(tempStockNo);
                }
            }
        };
        localBroadcastManager.registerReceiver(klineReceiver, filter);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The view is built only once and kept in rootView; later calls reuse it and skip all
        // setup and the first load.
        if (null == rootView) {
            loadingDialog = LoadingDialog2.createDialog(super.getActivity(), "");
            rootView = inflater.inflate(R.layout.fragment_kline, container, false);

            klineView = (KLineView) rootView.findViewById(R.id.klineview);
            klineView.setStockNo(stockNo);
            // Last visible candle count, saved in onPause and onDetach; it is 69 when nothing has
            // been saved.
            klineView.setnDataMaxCount(preferences.getInt("nDataMaxCount", 69));
            maskLayer = (ImageView) rootView.findViewById(R.id.maskLayerBtn);
            maskLayer.setVisibility(View.GONE);
            maskLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProPayPage();
                }
            });
            exBtn1 = (Button) rootView.findViewById(R.id.ExBtn1);
            exBtn1.setVisibility(View.GONE);
            exBtn1.setOnClickListener(exRightsClickListener);
            exBtn2 = (Button) rootView.findViewById(R.id.ExBtn2);
            exBtn2.setVisibility(View.GONE);
            exBtn2.setOnClickListener(exRightsClickListener);
            exBtn3 = (Button) rootView.findViewById(R.id.ExBtn3);
            exBtn3.setVisibility(View.GONE);
            exBtn3.setOnClickListener(exRightsClickListener);
            exBtns = new ArrayList<>();
            exBtns.add(exBtn1);
            exBtns.add(exBtn2);
            exBtns.add(exBtn3);

            klineView.setBS_MACD_Count(preferences.getInt("BS_MACD_Count", 3));

            bsSwitchButton = (SwitchButton) rootView.findViewById(R.id.sb_default_button);
            // The switch and the chart both start from the stored BS state, which defaults to on,
            // so they agree before any toggle.
            bsSwitchButton.setChecked(preferences.getBoolean("klineView_isChecked", true));
            klineView.setIsBS(preferences.getBoolean("klineView_isChecked", true));
            klineView.setIsBuy(preferences.getBoolean("isbuystate", false));
            klineView.setMaskLayerBtn(maskLayer);
            // The off and on states get separate bitmaps. The minus sign on state_checked selects
            // the unchecked state.
            android.graphics.drawable.StateListDrawable bsBackDrawable = new android.graphics.drawable.StateListDrawable();
            bsBackDrawable.addState(new int[]{-android.R.attr.state_checked},
                    new BitmapDrawable(Tools.decodeRawBitmap(getActivity(), R.drawable.image_bs_off)));
            bsBackDrawable.addState(new int[]{android.R.attr.state_checked},
                    new BitmapDrawable(Tools.decodeRawBitmap(getActivity(), R.drawable.image_bs_on)));
            bsSwitchButton.setBackDrawable(bsBackDrawable);

            dayChangeBtn = (Button) rootView.findViewById(R.id.button_day_change);
            typeChangeBtn = (Button) rootView.findViewById(R.id.button_type_change);
            volumeTypeBtn = (Button) rootView.findViewById(R.id.volume_type_change);
            klineView.setTypeChangeBtn(typeChangeBtn);
            klineView.setDayChangeBtn(dayChangeBtn);
            klineView.setVolume_typeChange(volumeTypeBtn);

            scrollLeftBtn = (ImageView) rootView.findViewById(R.id.scrollLeftBtn);
            scrollLeftBtn.setVisibility(View.VISIBLE);
            bsTipsImage = (ImageView) rootView.findViewById(R.id.imageview_bs_tips);
            scrollRightBtn = (ImageView) rootView.findViewById(R.id.scrollRightBtn);
            scrollRightBtn.setVisibility(View.VISIBLE);
            zoomAddBtn = (ImageView) rootView.findViewById(R.id.zoom_add);
            zoomSubBtn = (ImageView) rootView.findViewById(R.id.zoom_sub);
            klineView.setScrollButtons(scrollLeftBtn, scrollRightBtn);
            klineView.setZoomButtons(zoomAddBtn, zoomSubBtn);

            viewReady = true;

            // The BS tip stays until the switch is first toggled, which stores isFirstBSbtn as
            // false.
            if (preferences.getBoolean("isFirstBSbtn", true)) {
                bsTipsImage.setVisibility(View.VISIBLE);
            } else {
                bsTipsImage.setVisibility(View.GONE);
            }

            // The hint shows until it is tapped. The put in the tap handler is only stored by the
            // next commit of this editor, such as the one in onPause.
            if ("YES".equals(preferences.getString("isfirstPOP2", "YES"))) {
                pop2Image = (ImageView) rootView.findViewById(R.id.kline_pop2_image);
                pop2Image.setBackgroundResource(R.drawable.iphone_pop2);
                pop2Image.setVisibility(View.VISIBLE);
                pop2Image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editor.putString("isfirstPOP2", "NO");
                        pop2Image.setVisibility(View.GONE);
                    }
                });
                editor.commit();
            }

            loadData();
        }

        // A view can have only one parent, so the cached root is taken out of any earlier
        // container before it is returned; adding it again would otherwise throw.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ArrayList<String> myIndex = new ArrayList<>();
        String myIndexStr = (preferences.getString("myIndex", "0,1,2,3,4,5"));
        myIndex.addAll(Arrays.asList(myIndexStr.split(",")));
        // The current index is wrapped into the stored list, which may have shrunk in the index
        // editor. For example, with type 4 and a list of three entries, the chart shows entry 1.
        klineView.setDataType(klineView.getnDataType() % myIndex.size(), myIndex);
        // Refresh is skipped until a load has delivered data.
        if (klineView.getkLineData() != null) {
            klineView.refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving here and again in onDetach keeps the candle count across pages and launches.
        editor.putInt("nDataMaxCount", klineView.getnDataMaxCount());
        editor.commit();
        if (pop2Image != null) {
            pop2Image.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        editor.putInt("nDataMaxCount", klineView.getnDataMaxCount());
        editor.commit();
        if (pop2Image != null) {
            pop2Image.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation changes are ignored until the view is ready and visible.
        if (!viewReady || !visible) {
            return;
        }
        // Both orientations hide the first-use hint.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (pop2Image != null) {
                pop2Image.setVisibility(View.GONE);
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (pop2Image != null) {
                pop2Image.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called after every successful load. Each setter replaces the listener from the previous call
     * instead of adding another.
     */
    public void bindListeners() {
        bsSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (preferences.getBoolean("isFirstBSbtn", true)) {
                    bsTipsImage.setVisibility(View.GONE);
                    editor.putBoolean("isFirstBSbtn", false); editor.commit();
                }
                klineView.setIsBS(isChecked);
                klineView.setIsBuy(preferences.getBoolean("isbuystate", false));
                // The mask over the BS marks shows only when BS is on and isbuystate is false.
                // Tapping the mask leads to openProPayPage.
                if (isChecked && !klineView.isBuy()) {
                    maskLayer.setVisibility(View.VISIBLE);
                } else {
                    maskLayer.setVisibility(View.GONE);
                }
                editor.putBoolean("klineView_isChecked", isChecked);
                editor.commit();
                klineView.refresh();
            }
        });

        dayChangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 周期 steps day → week → month → day; message 1 requests by the new date type.
                klineView.setnDataDateType((klineView.getnDataDateType() + 1) % 3);
                handler.sendEmptyMessage(1);
            }
        });

        typeChangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index editor changes the stored myIndex list, which onResume reads again
                // when this page returns.
                Intent intent = new Intent(KLineFragment.this.getActivity(), EditOrderByIndexListActivity.class);
                KLineFragment.this.getActivity().startActivity(intent);
            }
        });

        volumeTypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quick repeated taps are dropped, so one tap moves the type exactly one step.
                if (Tools.isFastDoubleClick()) {
                    return;
                }

                ArrayList<String> myIndex = new ArrayList<>();
                String myIndexStr = (preferences.getString("myIndex", "0,1,2,3,4,5"));
                myIndex.addAll(Arrays.asList(myIndexStr.split(",")));
                // Steps through the stored list and wraps around: with six entries, type 5 goes to
                // 0.
                klineView.setDataType((klineView.getnDataType() + 1) % myIndex.size(), myIndex);

                klineView.refresh();
            }
        });
    }

    /**
     * Builds a range from two years before today up to today and asks for weekly or monthly CSV
     * rows covering it.
     */
    private void requestWeekMonthData() {
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date());
        Date endDate = instance.getTime();
        instance.add(java.util.Calendar.YEAR, -2);
        Date sDate = instance.getTime();

        String type;
        // Date type 2 asks for monthly rows; any other type reaching here, in practice 1, asks for
        // weekly rows.
        if (klineView.getnDataDateType() == 2) {
            type = "m";
        } else {
            type = "w";
        }

        SimpleDateFormat year = new SimpleDateFormat("yyyy");
        SimpleDateFormat month = new SimpleDateFormat("MM");
        SimpleDateFormat date = new SimpleDateFormat("dd");

        String endYear = year.format(endDate);
        String startYear = year.format(sDate);

        String endMonth = month.format(endDate);
        String startMonth = month.format(sDate);

        String endDay = date.format(endDate);
        String startDay = date.format(sDate);

         String url = String.format("http://ichart.yahoo.com/table.csv?s=%s&g=%s&a=%s&b=%s&c=%s&d=%s&e=%s&f=%s",
                 stockNo, type, startMonth, startDay, startYear, endMonth, endDay, endYear);

        Log.e("URL", url, null);

        // Arguments a to f are the start month, day and year, then the end month, day and year,
        // each as zero-padded text from the formats above.
        ApiClient
                .getInstance()
                .createApi()
                .getYahooHistoryCsv(
                        stockNo, type,
                        startMonth, // a
                        startDay, // b
                        startYear, // c
                        endMonth, // d
                        endDay, // e
                        endYear  // f
                )
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                // The answer is CSV text, not JSON: it is read as it comes.
                .map(new rx.functions.Func1<okhttp3.ResponseBody, String>() {
                    @Override
                    public String call(okhttp3.ResponseBody body) {
                        try {
                            return body.string();
                        } catch (java.io.IOException e) {
                            // Exceptions.propagate wraps the IOException so that it reaches the
                            // error callback below.
                            throw rx.exceptions.Exceptions.propagate(e);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<String>() {
                            @Override
                            public void call(String s) {

                                klineCsv = s;

                                // Week/month data has no dividend list. So ex-rights is turned
                                // off, klineBsFlag stops price adjustment, BS is hidden and the
                                // dividend list is emptied before building.
                                setExRightsEnabled(false);
                                setKlineBsFlag(true);
                                bsSwitchButton.setVisibility(View.GONE);
                                klineView.setIsBS(false);
                                klineView.setIsBuy(preferences.getBoolean("isbuystate", false));
                                exDividends.clear();
                                for (Button btn : exBtns) {
                                    btn.setVisibility(View.GONE);
                                    btn.setText("除权");
                                }
                                // An empty summary makes buildKLineEntity prepend a header and a
                                // blank row, which its row loop skips, so only the CSV rows are
                                // read.
                                KLineEntity klineEntity = buildKLineEntity("", s);

                                bindListeners();
                                // Indexes 0 and 0 reset the visible window for the new data set.
                                klineView.setFromIndex(0);
                                klineView.setToIndex(0);
                                klineView.setData(klineEntity, maskLayer, exBtns, exDividends);
                                loadingDialog.dismiss();
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Date type 1 is weekly and any other type here is monthly. After
                                // the toast the chart falls back to daily data.
                                if (1 == klineView.getnDataDateType()) {
                                    Toast.makeText(KLineFragment.this.getContext(), "暂无周线数据.", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(KLineFragment.this.getContext(), "暂无月线数据.", Toast.LENGTH_SHORT).show();
                                }

                                loadingDialog.dismiss();
                                klineView.setFromIndex(0);
                                klineView.setToIndex(0);
                                klineView.setnDataDateType(0);
                                requestDailyData();
                            }
                        }
                )
        ;
    }

    private void requestDailyData() {
        String no;
        // Only the part of the code before the dot is sent: "399001.SZ" becomes "399001", and a
        // code without a dot sends an empty string.
        if (stockNo.length() > 0 && stockNo.indexOf(".") != -1) {
            no = stockNo.substring(0, stockNo.indexOf("."));
        } else {
            no = "";
        }
        ApiClient
                .getInstance()
                .createApi()
                .getStockDayData(no)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<StockDayDateBean>() {
                            @Override
                            public void call(StockDayDateBean stockDateBean) {
                                // Only a sign of "1" counts as a quote; otherwise the summary is
                                // blank.
                                if (stockDateBean.getSign().equals("1")) {
                                    String[] temp = stockDateBean.getStock_content().split(",");

                                    dailyQuoteSummary = stockDateBean.getStock_date();
                                    // The summary is laid out like a CSV row: the date, then
                                    // content fields 1, 4, 5 and 3 in the open, high, low and
                                    // close slots, and field 8 as volume. The bean's exchange rate
                                    // goes in the seventh slot, which buildKLineEntity shows as
                                    // turnover on daily charts.
                                    dailyQuoteSummary = String.format("%s,%s,%s,%s,%s,%s,%s",
                                            stockDateBean.getStock_date(), temp[1], temp[4], temp[5], temp[3], temp[8], stockDateBean.getExchangeRate());

                                    exchangeRate = temp[2];
                                } else {
                                    dailyQuoteSummary = "";
                                }

                                // The history request runs after both outcomes, so the chart can
                                // still draw from history alone or from today's quote alone.
                                requestHistoryData();

                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                dailyQuoteSummary = "";
                                requestHistoryData();
                            }
                        }
                )
        ;
    }

    private void requestHistoryData() {
        String stockNo;
        if (this.stockNo.length() > 0 && this.stockNo.indexOf(".") != -1) {
            stockNo = this.stockNo.substring(0, this.stockNo.indexOf("."));
        } else {
            stockNo = "";
        }

        ApiClient
                .getInstance()
                .createApi()
                .getHistoryDayData(stockNo)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<HistoryDayDataBean>() {
                            @Override
                            public void call(HistoryDayDataBean historyDayDataBean) {
                                // A sign of "1" supplies both the CSV and the dividend list, and
                                // the list is reversed in place.
                                if (historyDayDataBean.getSign().equals("1")) {
                                    klineCsv = historyDayDataBean.getContent();
                                    exDividends = historyDayDataBean.getDividendArr();
                                    Collections.reverse(exDividends);
                                } else {
                                    // With neither history nor today's quote, the chart is cleared
                                    // with null data and empty lists and the method stops here.
                                    if (dailyQuoteSummary.length() <= 0) {
                                        klineCsv = "";
                                        klineView.setFromIndex(0);
                                        klineView.setToIndex(0);
                                        klineView.setData(null, maskLayer, new ArrayList<Button>(), new ArrayList<ExDividendArrBean>());
                                        return;
                                    } else {
                                        // Only today's quote is drawn. Field 2 of its content is
                                        // appended as an eighth field, which buildKLineEntity
                                        // reads as today's initial price when the CSV is empty.
                                        exDividends = new ArrayList<>();
                                        klineCsv = "";
                                        dailyQuoteSummary = dailyQuoteSummary + "," + exchangeRate;
                                    }
                                }

                                // BS marks need both the stored switch state and a code that is
                                // not an index.
                                klineView.setIsBS(preferences.getBoolean("klineView_isChecked", true) && !isIndexStock());
                                klineView.setIsBuy(preferences.getBoolean("isbuystate", false));

                                // Index codes get neither the BS switch nor its tip.
                                if (isIndexStock()) {
                                    bsTipsImage.setVisibility(View.GONE);
                                    bsSwitchButton.setVisibility(View.GONE);
                                } else {
                                    bsSwitchButton.setVisibility(View.VISIBLE);
                                }

                                // Each daily load turns ex-rights back on, matching the button
                                // labels below, and clears the flag that blocked price adjustment.
                                setExRightsEnabled(true);
                                setKlineBsFlag(false);
                                // Each button is reset to the ex-rights label, made clickable and
                                // enabled, and hidden; the list is then passed to KLineView in
                                // setData.
                                for (Button btn : exBtns) {
                                    btn.setVisibility(View.GONE);
                                    btn.setText("除权");
                                    btn.setOnClickListener(exRightsClickListener);
                                    btn.setClickable(true);
                                    btn.setEnabled(true);
                                }

                                // Built only after the flags above are set, because
                                // buildKLineEntity reads both of them.
                                final KLineEntity klineEntity = buildKLineEntity(dailyQuoteSummary, klineCsv);

                                klineView.setFromIndex(0);
                                klineView.setToIndex(0);

                                bindListeners();
                                klineView.setData(klineEntity, maskLayer, exBtns, exDividends);
                                klineView.refresh();
                                loadingDialog.dismiss();
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Only the dialog is closed and a toast shown; whatever chart was
                                // drawn before stays.
                                loadingDialog.dismiss();
                                Toast.makeText(KLineFragment.this.getContext(), "暂无日线数据.", Toast.LENGTH_SHORT).show();
                            }
                        }
                )
        ;
    }

    /**
     * Toggles between ex-rights and adjusted display, then redraws from the cached summary and CSV
     * without a new request.
     */
    View.OnClickListener exRightsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isExRightsEnabled()) {
                // Turning ex-rights off relabels the buttons and hides the BS switch and the mask;
                // turning it on restores the labels and the switch.
                setExRightsEnabled(false);
                exBtn1.setText("复权");
                exBtn2.setText("复权");
                exBtn3.setText("复权");
                bsSwitchButton.setVisibility(View.INVISIBLE);
                maskLayer.setVisibility(View.GONE);

            } else {
                setExRightsEnabled(true);
                exBtn1.setText("除权");
                exBtn2.setText("除权");
                exBtn3.setText("除权");
                bsSwitchButton.setVisibility(View.VISIBLE);
            }

            // canFindData stays set from the previous build, so it is cleared here to let
            // buildKLineEntity attach each dividend to a row again.
            for (ExDividendArrBean dividend : exDividends) {
                dividend.setCanFindData(false);
            }

            // BS marks show only when the stored switch is on and ex-rights is enabled.
            klineView.setIsBS(preferences.getBoolean("klineView_isChecked", true) && isExRightsEnabled() ? true : false);

            final KLineEntity klineEntity = buildKLineEntity(dailyQuoteSummary, klineCsv);
            klineView.setData(klineEntity, maskLayer, exBtns, exDividends);
            klineView.refresh();
        }
    };

    /**
     * 某日价格是否需按该除权信息调整
     */
    public boolean isExDividendDay(String saleDate, String exDate) {
        // Parses both dates as yyyy-MM-dd and calls Tools.isAfterDate with the ex date first. An
        // empty ex date or an unparsable date gives false. Any date also gives false while
        // ex-rights is off, which turns off every price adjustment in buildKLineEntity.
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date date1;
        boolean result = false;
        try {
            if (!"".equals(exDate)) {
                date1 = parser.parse(saleDate);
                Date sDate2 = parser.parse(exDate);
                result = Tools.isAfterDate(sDate2, date1);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (isExRightsEnabled() && result) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 生成K线图实体类
     */
    private KLineEntity buildKLineEntity(String dailyQuoteSummary, String csvStr) {
        // 数据实体类
        KLineEntity klineEntity = new KLineEntity();
        // Rows are read newest first and filtered, then walked oldest first. That makes OHLCData,
        // the volume and average lists, and ups/downs all run from oldest to newest. The
        // indicators are built from OHLCData and stored settings at the end.
        List<OHLCEntity> OHLCData = new ArrayList<>();
        List<Double> ups = new ArrayList<>();
        List<Double> downs = new ArrayList<>();
        List<Float> ma5Data = new ArrayList<>();
        List<Float> ma10Data = new ArrayList<>();
        List<Float> ma20Data = new ArrayList<>();
        List<Long> volData = new ArrayList<>();
        List<String> turnoverData = new ArrayList<>();
        List<Float> volMa5Data = new ArrayList<>();
        List<Float> volMa10Data = new ArrayList<>();

        List<String> arrayList = new ArrayList<>();
        // Row 0 is taken as the header; the data rows that follow are newest first.
        for (String row : csvStr.split("\n")) {
            arrayList.add(row);
        }

        // Today's summary goes in front of the newest row, unless that row already carries the
        // same yyyy-MM-dd date in its first ten characters, which would draw the day twice.
        if (dailyQuoteSummary.length() > 0 && arrayList.size() > 1) {
            if (!arrayList.get(1).substring(0,10).equalsIgnoreCase(dailyQuoteSummary.substring(0, 10))) {
                arrayList.add(1, dailyQuoteSummary);
            }
        } else {
            // With no summary or no data rows, a header is added at 0 and the summary, possibly
            // empty, at 1. An empty CSV therefore becomes header, summary, blank row.
            arrayList.add(0, "Date,Open,High,Low,Close,Volume,Adj Close");
            arrayList.add(1, dailyQuoteSummary);
        }

        List<String> dataList = new ArrayList<>();

        // 取出停牌的日期
        for (int i = 1; i < arrayList.size(); ++i) {
            String s = arrayList.get(i);
            // Reading stops at an HTML closing tail, and blank rows and repeated headers are
            // skipped.
            if (s.indexOf("</div></body></html>") >= 0) {
                break;
            }
            if (s.equals("")) {
                continue;
            }
            if (s.equals("Date,Open,High,Low,Close,Volume,Adj Close")) {
                continue;
            }
            String temp[] = s.split(",");
            // Only a summary-only build takes today's initial price from field 7; any build with
            // CSV text uses "0.00".
            if ("".equals(csvStr)) {
                klineEntity.setTodayInitPrice(temp[7]);
            } else {
                klineEntity.setTodayInitPrice("0.00");
            }
            // The volume in field 5 must be non-zero, except for index codes, which keep every
            // row.
            if (Float.valueOf(temp[5]) != 0 || isIndexStock()) {
                dataList.add(s);
            }
        }

        // 倒序设置数据
        for (int i = dataList.size() - 1; i >= 0; --i) {
            // Walking from the end of the list moves from the oldest row to the newest. So each
            // row's older neighbours are already adjusted when its averages are taken.
            String s = dataList.get(i);
            if (s.indexOf("</div></body></html>") >= 0) {
                break;
            }
            if (s.equals("")) {
                continue;
            }
            String temp[] = s.split(",");
            if (Float.valueOf(temp[5]) != 0 || isIndexStock()) {
                ExDividendArrBean tempExDividendArrBean = new ExDividendArrBean();
                boolean flag = false;

                // Each dividend that isExDividendDay matches for this row adjusts the prices
                // again, so several dividends stack up. Week/month loads skip this step through
                // klineBsFlag.
                for (ExDividendArrBean saleDate : exDividends) {
                    if (isExDividendDay(temp[0], saleDate.getDate()) && !isKlineBsFlag()) {
                        // 按除权信息调整开高低收价格
                        temp[1] = Tools.calculateYield(temp[1], saleDate.getDividend(), saleDate.getTotal_give());
                        temp[2] = Tools.calculateYield(temp[2], saleDate.getDividend(), saleDate.getTotal_give());
                        temp[3] = Tools.calculateYield(temp[3], saleDate.getDividend(), saleDate.getTotal_give());
                        temp[4] = Tools.calculateYield(temp[4], saleDate.getDividend(), saleDate.getTotal_give());
                    }

                    // A dividend is attached to the row on its own date, or once to the first row
                    // that Tools.isDateAfter puts after it, for example when its day had no kept
                    // row. If several dividends match one row, the last one in the list wins.
                    if (Tools.isSameDay(temp[0], saleDate.getDate())) {
                        flag = true;
                        tempExDividendArrBean = saleDate;
                        tempExDividendArrBean.setCanFindData(true);
                        continue;
                    } else if (Tools.isDateAfter(temp[0], saleDate.getDate())) {
                        if (!saleDate.isCanFindData()) {
                            flag = true;
                            tempExDividendArrBean = saleDate;
                            tempExDividendArrBean.setCanFindData(true);
                            continue;
                        }
                    }
                }

                // The possibly adjusted fields are joined again and written back, so averageClose
                // and averageVolume read adjusted values for this row.
                int n = temp.length; String result = ""; for (int j = 0; j < n; ++j) { result += temp[j] + ","; }
                dataList.set(i, result.substring(0, result.length() - 1));
                String current = result.substring(0, result.length() - 1);
                OHLCEntity data = new OHLCEntity(Double.valueOf(temp[1]), Double.valueOf(temp[2]), Double.valueOf(temp[3]), Double.valueOf(temp[4]), temp[0]);
                if (flag) {
                    data.setIsExData(flag);
                    data.setExData(tempExDividendArrBean);
                }
                // For example, a previous close of 10.0 and a close of 10.5 give an up of 0.5 and
                // a down of 0; the first row gets 0 for both. RSIEntity takes these two lists.
                if (OHLCData.size() > 0) {
                    OHLCEntity lastOHLC = OHLCData.get(OHLCData.size() - 1);
                    downs.add(Math.max(lastOHLC.getClose() - data.getClose(), 0.0));
                    ups.add(Math.max(data.getClose() - lastOHLC.getClose(), 0.0));
                } else {
                    downs.add(0.00);
                    ups.add(0.00);
                }
                OHLCData.add(data);
                // indexOf finds the row just written back, which is where both averages start.
                int index = dataList.indexOf(current);
                ma5Data.add(averageClose(dataList, index, 5));
                ma10Data.add(averageClose(dataList, index, 10));
                ma20Data.add(averageClose(dataList, index, 20));
                // Volume is integer-divided by 100, so 12345 becomes 123; averageVolume divides
                // the same way but in float.
                volData.add(Long.valueOf(temp[5]) / 100);
                volMa5Data.add(averageVolume(dataList, index, 5));
                volMa10Data.add(averageVolume(dataList, index, 10));
                // Turnover is the seventh field and is kept for daily charts only; other date
                // types and short rows get "---".
                if (temp[6] != null && temp.length >= 7) {
                    if (klineView.getnDataDateType() == 0) {
                        turnoverData.add(temp[6]);
                    } else {
                        turnoverData.add("---");
                    }
                } else {
                    turnoverData.add("---");
                }
            }
        }

        // 将数据设置到实体类
        klineEntity.setOHLCData(OHLCData);
        RSIEntity rsiEntity = new RSIEntity(
                OHLCData,
                preferences.getInt("RSI6", 6),
                preferences.getInt("RSI12", 12),
                preferences.getInt("RSI24", 24),
                ups,
                downs
        );
        klineEntity.setRSIData(rsiEntity);
        CCIEntity cciEntity = new CCIEntity(
                OHLCData,
                preferences.getInt(
                        "CCI14",
                        14
                )
        );
        klineEntity.setCCIData(cciEntity);
        klineEntity.setVolumeData(volData);

        klineEntity.setVolumeMa5Data(new MALineEntity(volMa5Data, "MA5", Color.rgb(86, 86, 86)));
        klineEntity.setVolumeMa10Data(new MALineEntity(volMa10Data, "MA10", Color.rgb(186, 46, 191)));
        try {
            // The turnover list is set on the entity only for daily charts.
            if (klineView.getnDataDateType() == 0) {
                klineEntity.setTurnoverData(turnoverData);
            }
        } catch (NullPointerException e) {
        };

        MALineEntity maLineEntity5 = new MALineEntity(ma5Data, "MA5", Color.rgb(86, 86, 86));
        klineEntity.setMa5Entity(maLineEntity5);
        MALineEntity maLineEntity10 = new MALineEntity(ma10Data, "MA10", Color.rgb(186, 46, 191));
        klineEntity.setMa10Entity(maLineEntity10);
        MALineEntity maLineEntity20 = new MALineEntity(ma20Data, "MA20", Color.rgb(255, 173, 16));
        klineEntity.setMa20Entity(maLineEntity20);
        // Each indicator period reads a newer preference key, falls back to an older key, and then
        // to a fixed default, such as 9, 3, 3 for KDJ and 12, 26, 9 for MACD.
        KDJEntity kdjEntity = new KDJEntity(
                OHLCData,
                preferences.getInt("KDJ_Parameters1", preferences.getInt("kdj_cycle", 9)),
                preferences.getInt("KDJ_Parameters2", preferences.getInt("kdj_k_day", 3)),
                preferences.getInt("KDJ_Parameters3", preferences.getInt("kdj_d_day", 3))
        );
        klineEntity.setKDJData(kdjEntity);
        MACDEntity macdEntity = new MACDEntity(
                OHLCData,
                preferences.getInt("MACD_Parameters1", preferences.getInt("EMA1", 12)),
                preferences.getInt("MACD_Parameters2", preferences.getInt("EMA2", 26)),
                preferences.getInt("MACD_Parameters3", preferences.getInt("DEM", 9))
        );
        klineEntity.setMACDData(macdEntity);
        BOLLEntity bollEntity = new BOLLEntity(
                OHLCData,
                preferences.getInt("BOLL_N", 20),
                preferences.getInt("BOLL_K", 2)
        );
        klineEntity.setBOLLData(bollEntity);
        return klineEntity;
    }

    /**
     * The seven listed codes are treated as indexes: daily only, no BS marks or pay page, and
     * zero-volume rows kept.
     */
    private boolean isIndexStock() {
        if (    stockNo.equalsIgnoreCase("1B0300.SS") ||
                stockNo.equalsIgnoreCase("399005.SZ") ||
                stockNo.equalsIgnoreCase("399006.SZ") ||
                stockNo.equalsIgnoreCase("399001.SZ") ||
                stockNo.equalsIgnoreCase("1A0001.SS") ||
                stockNo.equalsIgnoreCase("000001.SS") ||
                stockNo.equalsIgnoreCase("000300.SS")
                ) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 计算n日均价
     */
    private float averageClose(List<String> csv, int index, int days) {
        // Averages field 4, the close, over this row and the next days-1 rows, which are older. It
        // needs more than days rows from index onward. With 30 rows, index 24 has 6 rows and
        // averages rows 24 to 28, while index 25 has 5 rows and returns 0.
        int availableCount= csv.size() - index;
        float result = 0;
        if (availableCount > days) {
            List<String> subCsv = csv.subList(index, index + days);
            float sum = 0;
            for (int i = 0; i < subCsv.size(); i++) {
                String s = subCsv.get(i);
                sum += Float.valueOf(s.split(",")[4]);
            }
            result = sum > 0 ? sum / subCsv.size() : sum;
        }
        return result;
    }

    /**
     * 计算n日均量
     */
    private float averageVolume(List<String> csv, int index, int days) {
        // Uses the same window rule as averageClose but over field 5, and each volume is divided
        // by 100 first. For example, volumes 1000 and 3000 in a two-row window average 20.
        int availableCount= csv.size() - index;
        float result = 0;
        if (availableCount > days) {
            List<String> subCsv = csv.subList(index, index + days);
            float sum = 0;
            for (int i = 0; i < subCsv.size(); i++) {
                String s = subCsv.get(i);
                sum += Float.valueOf(s.split(",")[5]) / 100;
            }
            result = sum > 0 ? sum / subCsv.size() : sum;
        }
        return result;
    }

    public void openProPayPage() {
        // Opens only when ex-rights is enabled and the code is not an index, passing the order
        // type as an extra.
        if (isExRightsEnabled() && !isIndexStock()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), PayOrderActivity.class);
            intent.putExtra("pay_order_type", "专业版");
            startActivity(intent);
        } else {
            return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate.
        localBroadcastManager.unregisterReceiver(klineReceiver);
    }
}
