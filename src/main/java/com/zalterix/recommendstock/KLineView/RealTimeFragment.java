/*
 * Shows one stock's live quote page inside a view pager: header prices, a five-level buy and sell
 * book, two intraday chart views, up to ten days of signal icons, an energy bar clipped to a
 * score, and clickable tags. refreshData runs ApiClient requests on an io thread and applies each
 * result on the main thread. updateQuote writes the header, energy bar and order-book views, and
 * it also turns the raw quote into the RealTimeEntity that RealTimeView and RealTimeDetailsView
 * draw. A Handler loop re-posts refreshRunnable every 10 seconds, started from onResume or
 * loadData and stopped in onPause and onDetach. The stock code can change at run time through
 * setStockCode, called directly or by a local broadcast registered in onCreate and unregistered in
 * onDestroy, and several branches depend on preference flags such as "isbuystate" and
 * "share_calorimeter_unlock".
 */
package com.zalterix.recommendstock.KLineView;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.recommendstock.BaseClass.BaseViewPagerFragment;
import com.zalterix.recommendstock.Bean.RealOneTimeEntity;
import com.zalterix.recommendstock.Bean.RealTimeBean;
import com.zalterix.recommendstock.Bean.RealTimeEntity;
import com.zalterix.recommendstock.Bean.StockOneSignalBean;
import com.zalterix.recommendstock.Bean.StockSignalBean;
import com.zalterix.recommendstock.Bean.StockTagBean;
import com.zalterix.recommendstock.Bean.StockTagOneBean;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.TabView.RealTimeViewContent.StockTagsListViewActivity.StockTagsListViewActivity;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.UserInfo.PayOrderActivity;
import com.zalterix.recommendstock.network.ApiClient;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import me.gujun.android.taggroup.TagGroup;

/**
 * Keeps one inflated rootView for its whole life, so the view fields below are looked up once and
 * stay bound across later onCreateView calls; stockCode and realTimeBean are the state shared by
 * the refresh, popup and click paths.
 */
public class RealTimeFragment extends BaseViewPagerFragment {
    private TextView curPriceView;
    private TextView incrPriceView, incrPercentView, volumeView, exchangeView;
    private TextView maxPriceView, minPriceView;
    /**
     * Five buy and five sell levels, each with a price view and a volume view, filled from fixed
     * indexes of the quote string in updateQuote.
     */
    private TextView buy1PriceView, buy2PriceView,buy3PriceView,buy4PriceView, buy5PriceView,sell1PriceView, sell2PriceView,sell3PriceView,sell4PriceView, sell5PriceView;
    private TextView buy1VolumeView, buy2VolumeView,buy3VolumeView,buy4VolumeView, buy5VolumeView,sell2VolumeView, sell3VolumeView,sell4VolumeView, sell5VolumeView,sell1VolumeView;
    /**
     * Ten date labels with two icon slots each, filled column by column in updateSignals.
     */
    private TextView day1View, day2View,day3View,day4View, day5View,day6View, day7View,day8View,day9View, day10View;
    private ImageView day1Signal1Image, day2Signal1Image,day3Signal1Image,day4Signal1Image, day5Signal1Image,day6Signal1Image, day7Signal1Image,day8Signal1Image,day9Signal1Image, day10Signal1Image;
    private ImageView day1Signal2Image,day2Signal2Image, day3Signal2Image,day4Signal2Image, day5Signal2Image,day6Signal2Image, day7Signal2Image,day8Signal2Image,day9Signal2Image, day10Signal2Image;
    private TagGroup tagGroup;
    /**
     * Tags from the last response whose sign was "1"; the tag click listener searches this list by
     * name, so it is set before the names are handed to tagGroup.
     */
    private List<StockTagOneBean> stockTags;
    /**
     * energyBarImage carries the score-clipped bar or the purchase image, and energyBarBgImage
     * carries the frame drawable or a gray color, depending on the preference checks in
     * updateQuote.
     */
    private ImageView energyBarImage,energyBarBgImage;
    /**
     * Refreshed from resources in onStart, updateQuote and fitTextSize; only fitTextSize reads it,
     * for the screen density.
     */
    private DisplayMetrics displayMetrics;
    /**
     * wudangSignalLayout, liangnengLayout and tagLayout are hidden together for index codes;
     * signalLayout is only looked up when "isbuystate" is false.
     */
    private LinearLayout tagLayout,wudangSignalLayout,liangnengLayout,signalLayout;
    /**
     * Both chart views receive an entity built from the same bean on each quote response.
     */
    private RealTimeView realTimeView;
    private RealTimeDetailsView realTimeDetailsView;
    private RelativeLayout realPopLayout;
    private RelativeLayout pushView;
    private TextView popValue1View, popValue2View,popValue3View,popValue4View;
    /**
     * Full code with a suffix after a dot; requests use only the part before the first dot, while
     * isIndexStock compares the whole string.
     */
    private String stockCode;
    /**
     * Last quote response, kept so showPushView can fill the popup; null until the first quote
     * arrives.
     */
    private RealTimeBean realTimeBean;

    public RealTimeView getRealTimeView() {
        return realTimeView;
    }

    //广播接收器
    private BroadcastReceiver stockReceiver;
    //创建广播管理器对象
    private LocalBroadcastManager localBroadcastManager;

    public String getStockCode() {
        return stockCode;
    }

    /**
     * Switches the page to another stock: when the layouts already exist it shows or hides the
     * three sections for index codes, then starts a fresh fetch. Before onCreateView the layouts
     * are null, so only the field changes and refreshData's own isAdded check decides whether a
     * request is sent.
     */
    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
        if (wudangSignalLayout!=null) {
            if (liangnengLayout!=null){
                if (isIndexStock()){
                    wudangSignalLayout.setVisibility(View.GONE);
                    liangnengLayout.setVisibility(View.GONE);
                    tagLayout.setVisibility(View.GONE);
                } else {
                    wudangSignalLayout.setVisibility(View.VISIBLE);
                    liangnengLayout.setVisibility(View.VISIBLE);
                    tagLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        // Called whatever the view state is; refreshData returns at once while the fragment is not
        // added.
        refreshData();
    }


    /**
     * Reassigned from getActivity() at the start of every refreshData, so the callbacks and toasts
     * use the current host.
     */
    private Activity activity;

    private final String currentDataKey = "getCurrentData";
    private final String signalDataKey = "getSignalData";
    private final String stockTagDataKey = "getStockTagData";

    /**
     * Does nothing until both viewCreated and the visible flag are true; message 2 then refreshes
     * and arms the 10-second loop.
     */
    @Override
    protected void loadData() {
        if (viewCreated && visible) {
            // The 1 ms delay moves the first refresh to a later looper pass instead of running it
            // inside the caller.
            refreshHandler.sendEmptyMessageDelayed(2, 1);
        }
    }
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * refreshData and its view updates run on that thread.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message refreshes here before the switch, so message 1 refreshes once outside
            // trading time and twice inside it, and message 2 refreshes twice.
            refreshData() ;
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Message 1 comes from refreshRunnable; the trading-time check gates only this
                    // second refresh.
                    if (isTradingTime()){
                        refreshData() ;
                    }
                    // Re-posting from inside the handler keeps the loop going: each tick schedules
                    // the next 10 seconds later until onPause or onDetach removes the pending
                    // runnable.
                    refreshHandler.postDelayed(refreshRunnable, 10000L);
                    break;
                case 2:
                    refreshData() ;
                    refreshHandler.postDelayed(refreshRunnable, 10000L);
                    break;
            }
        }
    };
    /**
     * Turns each delayed tick into message 1 so the work happens in handleMessage.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshHandler.obtainMessage(1).sendToTarget();
        }
    };


    /**
     * Refreshes at once and starts the 10-second loop; since onPause removes the runnable, each
     * resume begins a new loop.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshData();
        refreshHandler.postDelayed(refreshRunnable, 10000L);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the pending tick so no refresh is scheduled after the fragment leaves its
        // activity.
        refreshHandler.removeCallbacks(refreshRunnable);
        // The first-run hint image is hidden whenever the page is left, paused or rotated.
        if (pop1Image!=null){
            pop1Image.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshHandler.removeCallbacks(refreshRunnable);
        if (pop1Image!=null){
            pop1Image.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both orientations hide the hint the same way; the branches differ only in the
        // orientation they test.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (pop1Image!=null){
                pop1Image.setVisibility(View.GONE);
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (pop1Image!=null){
                pop1Image.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Reads the first code from the "stock_no" argument and listens on the local broadcast manager
     * for later code changes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments stockCode stays null until setStockCode or a broadcast sets it.
            stockCode = arguments.getString("stock_no");
        }
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // 为了接收消息创建一个广播接收器和意图过滤器
        IntentFilter filter = new IntentFilter();
        // Listens on the local broadcast manager only. The receiver is unregistered in onDestroy().
        filter.addAction(AppConfig.getInstance().setStockNoKlineAction);
        // 为意图过滤器添加一个动作
        // 动作名称和发送广播的意图一致才会接收
        // 新创建一个广播接收器并设置接收到广播时的处理逻辑
        stockReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The new code comes from the "RealTime" extra; when that string is absent
                // getString gives null and the current stock is kept.
                Bundle bundle =intent.getExtras();
                String code =bundle.getString("RealTime");
                if (code!=null){
                    setStockCode(code);
                }
            }
        };
        // 将自定义接收器和意图过滤器保存到本地广播管理器中，以便发送广播时使用
        localBroadcastManager.registerReceiver(stockReceiver,filter);
    }


    /**
     * Inflates and wires the layout only on the first call; later calls return the cached rootView
     * after detaching it from its previous parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.fragment_real_time, container, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            curPriceView = (TextView) rootView.findViewById(R.id.textView_cur_price);
            incrPercentView = (TextView) rootView.findViewById(R.id.textView_incr_percent);
            incrPriceView = (TextView) rootView.findViewById(R.id.textView_incr_price);
            volumeView = (TextView) rootView.findViewById(R.id.textView_volume);
            exchangeView = (TextView) rootView.findViewById(R.id.textView_exchange);
            maxPriceView = (TextView) rootView.findViewById(R.id.textView_max);
            minPriceView = (TextView) rootView.findViewById(R.id.textView_min);
            realTimeView = (RealTimeView) rootView.findViewById(R.id.realtime_view);
            realTimeDetailsView = (RealTimeDetailsView)rootView.findViewById(R.id.realtimedetails_view);
            realPopLayout = (RelativeLayout) rootView.findViewById(R.id.real_pop_layout);

            // Popup panel for four values from the quote; it starts hidden and realPopLayout
            // toggles it.
            pushView = (RelativeLayout) rootView.findViewById(R.id.push_view);
            popValue1View = (TextView) pushView.findViewById(R.id.pop_value1);
            popValue2View = (TextView) pushView.findViewById(R.id.pop_value2);
            popValue3View = (TextView) pushView.findViewById(R.id.pop_value3);
            popValue4View = (TextView) pushView.findViewById(R.id.pop_value4);
            // Hidden at start; showPushView is the only place that makes it visible.
            pushView.setVisibility(View.GONE);

            sell1PriceView = (TextView) rootView.findViewById(R.id.textView_sell1_price);
            sell2PriceView = (TextView) rootView.findViewById(R.id.textView_sell2_price);
            sell3PriceView = (TextView) rootView.findViewById(R.id.textView_sell3_price);
            sell4PriceView = (TextView) rootView.findViewById(R.id.textView_sell4_price);
            sell5PriceView = (TextView) rootView.findViewById(R.id.textView_sell5_price);
            buy1PriceView = (TextView) rootView.findViewById(R.id.textView_buy1_price);
            buy2PriceView = (TextView) rootView.findViewById(R.id.textView_buy2_price);
            buy3PriceView = (TextView) rootView.findViewById(R.id.textView_buy3_price);
            buy4PriceView = (TextView) rootView.findViewById(R.id.textView_buy4_price);
            buy5PriceView = (TextView) rootView.findViewById(R.id.textView_buy5_price);
            sell1VolumeView = (TextView) rootView.findViewById(R.id.textView_sell1_volume);
            sell2VolumeView = (TextView) rootView.findViewById(R.id.textView_sell2_volume);
            sell3VolumeView = (TextView) rootView.findViewById(R.id.textView_sell3_volume);
            sell4VolumeView = (TextView) rootView.findViewById(R.id.textView_sell4_volume);
            sell5VolumeView = (TextView) rootView.findViewById(R.id.textView_sell5_volume);
            buy1VolumeView = (TextView) rootView.findViewById(R.id.textView_buy1_volume);
            buy2VolumeView = (TextView) rootView.findViewById(R.id.textView_buy2_volume);
            buy3VolumeView = (TextView) rootView.findViewById(R.id.textView_buy3_volume);
            buy4VolumeView = (TextView) rootView.findViewById(R.id.textView_buy4_volume);
            buy5VolumeView = (TextView) rootView.findViewById(R.id.textView_buy5_volume);

            day1View = (TextView) rootView.findViewById(R.id.textView_day1);

            day2View = (TextView) rootView.findViewById(R.id.textView_day2);
            day3View = (TextView) rootView.findViewById(R.id.textView_day3);
            day4View = (TextView) rootView.findViewById(R.id.textView_day4);
            day5View = (TextView) rootView.findViewById(R.id.textView_day5);
            day6View = (TextView) rootView.findViewById(R.id.textView_day6);
            day7View = (TextView) rootView.findViewById(R.id.textView_day7);
            day8View = (TextView) rootView.findViewById(R.id.textView_day8);
            day9View = (TextView) rootView.findViewById(R.id.textView_day9);
            day10View = (TextView) rootView.findViewById(R.id.textView_day10);
            day1Signal1Image = (ImageView) rootView.findViewById(R.id.imageView_day1_signal1);
            day1Signal2Image = (ImageView) rootView.findViewById(R.id.imageView_day1_signal2);

            day2Signal1Image = (ImageView) rootView.findViewById(R.id.imageView_day2_signal1);
            day2Signal2Image = (ImageView) rootView.findViewById(R.id.imageView_day2_signal2);
            day3Signal1Image = (ImageView) rootView.findViewById(R.id.imageView_day3_signal1);
            day3Signal2Image = (ImageView) rootView.findViewById(R.id.imageView_day3_signal2);
            day4Signal1Image = (ImageView) rootView.findViewById(R.id.imageView_day4_signal1);
            day4Signal2Image = (ImageView) rootView.findViewById(R.id.imageView_day4_signal2);
            day5Signal1Image = (ImageView) rootView.findViewById(R.id.imageView_day5_signal1);
            day5Signal2Image = (ImageView) rootView.findViewById(R.id.imageView_day5_signal2);
            day6Signal1Image = (ImageView) rootView.findViewById(R.id.imageView_day6_signal1);
            day6Signal2Image = (ImageView) rootView.findViewById(R.id.imageView_day6_signal2);
            day7Signal1Image = (ImageView) rootView.findViewById(R.id.imageView_day7_signal1);
            day7Signal2Image = (ImageView) rootView.findViewById(R.id.imageView_day7_signal2);
            day8Signal1Image = (ImageView) rootView.findViewById(R.id.imageView_day8_signal1);
            day8Signal2Image = (ImageView) rootView.findViewById(R.id.imageView_day8_signal2);
            day9Signal1Image = (ImageView) rootView.findViewById(R.id.imageView_day9_signal1);
            day9Signal2Image = (ImageView) rootView.findViewById(R.id.imageView_day9_signal2);
            day10Signal1Image = (ImageView) rootView.findViewById(R.id.imageView_day10_signal1);
            day10Signal2Image = (ImageView) rootView.findViewById(R.id.imageView_day10_signal2);
            energyBarImage = (ImageView) rootView.findViewById(R.id.imageView_energybar);
            energyBarBgImage = (ImageView) rootView.findViewById(R.id.imageView_energybar_bg);
            // Set up front so the bar area shows its frame before the first quote arrives.
            energyBarBgImage.setBackgroundDrawable(Tools.loadBitmapDrawable(activity, R.drawable.energybar_bg));

            // Opens PayOrderActivity only in the locked state: "isbuystate" false, an even numeric
            // code and "share_calorimeter_unlock" false. Example: "123456.SZ" gives 123456, which
            // is even, so a click opens the order page unless the unlock flag is set. The part
            // before the dot must be numeric, or Integer.valueOf throws.
            energyBarBgImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!preferences.getBoolean("isbuystate",false)) {
                        if (Integer.valueOf(stockCode.substring(0, stockCode.indexOf(".")))%2==0){
                            if (!preferences.getBoolean("share_calorimeter_unlock",false)) {
                                openPayOrder();
                            }
                        }
                    }
                }
            });
            // Same rule as the background click, so tapping either layer of the bar behaves alike.
            energyBarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!preferences.getBoolean("isbuystate",false)) {
                        if (Integer.valueOf(stockCode.substring(0, stockCode.indexOf(".")))%2==0){
                            if (!preferences.getBoolean("share_calorimeter_unlock",false)) {
                                openPayOrder();
                            }
                        }
                    }
                }
            });
            tagGroup = (TagGroup) rootView.findViewById(R.id.tag_group);
            // Tag text is compared case-insensitively with each stored name after removing "\r\n",
            // the same cleanup applied when the tags were set; every matching entry opens its
            // list.
            tagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
                @Override
                public void onTagClick(String tag) {
                    for (StockTagOneBean stockTag : stockTags) {
                        String tagName = stockTag.getName().replace("\r\n", "");
                        if(tagName.equalsIgnoreCase(tag)){
                            stockTag.getId();
                            openStockTagsList(stockTag.getId(),tagName);
                        }
                    }
                }
            });

            wudangSignalLayout = (LinearLayout) rootView.findViewById(R.id.xinhao_wudang_linerlayout);
            liangnengLayout = (LinearLayout) rootView.findViewById(R.id.liangneng_linerlayout);
            tagLayout = (LinearLayout) rootView.findViewById(R.id.tag_linerlayout);
            // The fixed index codes get none of the three sections; setStockCode repeats this
            // toggle when the code changes later.
            if (isIndexStock()){
                wudangSignalLayout.setVisibility(View.GONE);
                liangnengLayout.setVisibility(View.GONE);
                tagLayout.setVisibility(View.GONE);
            } else {
                wudangSignalLayout.setVisibility(View.VISIBLE);
                liangnengLayout.setVisibility(View.VISIBLE);
                tagLayout.setVisibility(View.VISIBLE);
            }
            // When "isbuystate" is false, signalLayout is emptied and given a single purchase
            // image on a gray background, and a click on it opens the order page.
            if (!preferences.getBoolean("isbuystate",false)) {

                signalLayout = (LinearLayout) rootView.findViewById(R.id.xinhao_linearlayout);
                // removeAllViews drops whatever the layout inflated inside this area, so the
                // purchase image becomes its only child.
                signalLayout.removeAllViews();
                ImageView imageView = new ImageView(activity);
                ImageLoader.loadImageRes(imageView, R.drawable.image_buy);
                signalLayout.addView(imageView);
                signalLayout.setBackgroundColor(getResources().getColor(R.color.color_gray_bg));

                signalLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPayOrder();
                    }
                });
            }

            // Toggles the popup: if visible it is hidden and slides out to the right; if hidden,
            // showPushView fills it and slides it in.
            realPopLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pushView.getVisibility() == View.VISIBLE) {
                        pushView.setVisibility(View.GONE);
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
                        pushView.startAnimation(animation);
                    } else {
                        showPushView();
                    }
                }
            });
            // First-run hint: shown only while "isfirstPOP1" is "YES", which is also the default
            // when unset, and the flag is committed as "NO" right away, so later creations skip it
            // even if the hint was never tapped.
            if ("YES".equals(preferences.getString("isfirstPOP1", "YES"))) {
                pop1Image = (ImageView) rootView.findViewById(R.id.real_pop1_image);
                pop1Image.setBackgroundResource(R.drawable.iphone_pop1);
                pop1Image.setVisibility(View.VISIBLE);
                pop1Image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pop1Image.setVisibility(View.GONE);
                    }
                });
                editor.putString("isfirstPOP1", "NO");
                editor.commit();
            }
            // Must be set before loadData, whose gate checks it.
            viewCreated = true;
            loadData();
        }

        // A View can have only one parent, so the cached rootView is removed from the container it
        // was last added to before the pager attaches it again.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }

        return rootView;
    }

    /**
     * Looks the popup views up again if pushView is null, then does nothing until a quote has been
     * stored in realTimeBean.
     */
    private void showPushView() {
        if (pushView==null){
            pushView = (RelativeLayout) rootView.findViewById(R.id.push_view);
            popValue1View = (TextView) pushView.findViewById(R.id.pop_value1);
            popValue2View = (TextView) pushView.findViewById(R.id.pop_value2);
            popValue3View = (TextView) pushView.findViewById(R.id.pop_value3);
            popValue4View = (TextView) pushView.findViewById(R.id.pop_value4);
        }
        if (realTimeBean == null) {
            return;
        }
        // The four values are shown as the strings the server sent, without formatting.
        popValue1View.setText(realTimeBean.getCap());
        popValue2View.setText(realTimeBean.getPe());
        popValue3View.setText(realTimeBean.getCirCap());
        popValue4View.setText(realTimeBean.getPb());
        pushView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
        pushView.startAnimation(animation);
    }
    private ImageView pop1Image;
    /**
     * Set once the views are wired; loadData does nothing before that.
     */
    private boolean viewCreated;
    private View rootView;
    /**
     * Passes the tag id and title both as intent extras and through the shared editor; the editor
     * is committed before the activity starts so the stored copy is already in place.
     */
    private void openStockTagsList(String tagsNum,String titleStr) {
        editor.putString("stockTag_tagsNum", tagsNum);
        editor.putString("stockTag_titleStr",titleStr);
        editor.commit();
        Intent intent = new Intent();
        intent.setClass(activity, StockTagsListViewActivity.class);
        intent.putExtra("tagsNum", tagsNum);
        intent.putExtra("titleStr",titleStr);
        startActivity(intent);
    }
    /**
     * Returns without requesting while isAdded() is false or there is no activity, so the view fields
     * are only touched with an activity present.
     */
    private void refreshData() {
        // getActivity() is read again on each call because the host can differ from the one seen
        // in onCreate.
        activity = getActivity();
        if (!isAdded() || activity == null) {
            return;
        }
        // code is the part before the first dot, e.g. "123456.SZ" becomes "123456". A code without
        // a dot makes substring throw; the exception is caught and code stays null.
        String code = null;
        try {
            code = stockCode.substring(0,stockCode.indexOf("."));
        } catch (Exception e) {
            e.printStackTrace();
        }
            // The quote request runs for every code. bindUntilEvent(DESTROY) ends the subscription
            // when the fragment is destroyed, so a late response does not reach released views;
            // errors go to an empty handler and leave the last values on screen.
            ApiClient.getInstance().createApi().getRealTimeData(code)
                    .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.functions.Action1<RealTimeBean>() {
                        @Override
                        public void call(RealTimeBean realTimeBean) {
                            // Stored before the views are updated, so the popup reflects this
                            // response.
                            RealTimeFragment.this.realTimeBean = realTimeBean;
                            // updateQuote rewrites the header and order-book views and builds a
                            // new entity on every call, so this line, the next and the null check
                            // each repeat that work for the same bean.
                            realTimeView.setData(updateQuote(RealTimeFragment.this.realTimeBean), stockCode,preferences);
                            realTimeDetailsView.setData( updateQuote(RealTimeFragment.this.realTimeBean), stockCode,preferences);

                            // A null entity means the response had no content string or no minute
                            // rows; the header then shows dashes while both chart views were given
                            // null.
                            if (updateQuote(RealTimeFragment.this.realTimeBean) == null) {
                                realTimeDetailsView.postInvalidate();
                                curPriceView.setText("----");
                                exchangeView .setText("----");
                                incrPriceView.setText("----");
                                incrPercentView.setText("----");
                                maxPriceView.setText("----");
                                minPriceView.setText("----");
                                volumeView.setText("----");
                            }
                        }
                    }, new rx.functions.Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        // Index codes skip both the signal and tag requests, matching the sections hidden for
        // them.
        if (!isIndexStock()){
            ApiClient.getInstance().createApi().getStockSignal(code)
                    .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.functions.Action1<StockSignalBean>() {
                        @Override
                        public void call(StockSignalBean stockSignalBean) {
                            // A missing or empty signal list shows a network toast and leaves the
                            // previous icons in place.
                            if (stockSignalBean != null &&stockSignalBean.getArr()!=null&&stockSignalBean.getArr().size() > 0) {
                                updateSignals(stockSignalBean);
                            }else {
                                Toast.makeText(activity, "请检查网络！", Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new rx.functions.Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
            // Only a non-null list is required here; updateStockTags hides the section when the
            // sign is not "1" or the list is empty.
            ApiClient.getInstance().createApi().getStockTag(code)
                    .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.functions.Action1<StockTagBean>() {
                        @Override
                        public void call(StockTagBean stockTagBean) {
                            if (stockTagBean != null &&stockTagBean.getArr()!=null) {
                                updateStockTags(stockTagBean);
                            }else {
                                Toast.makeText(activity, "请检查网络！", Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new rx.functions.Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
    }

    /**
     * Only a sign of "1" counts as a usable tag response; anything else hides tagLayout and
     * disables tagGroup. The names are stored in stockTags before being shown, which the click
     * listener relies on.
     */
    private void updateStockTags(StockTagBean stockTagBean) {
        if (stockTagBean.getSign().equalsIgnoreCase("1")){
            this.stockTags=stockTagBean.getArr();
            if(this.stockTags==null||this.stockTags.size()==0){
                tagLayout.setVisibility(View.GONE);
            } else {
                tagLayout.setVisibility(View.VISIBLE);
                List<String> list = new ArrayList<>();
                for (StockTagOneBean stockTag : this.stockTags) {
                    String tagName = stockTag.getName().replace("\r\n", "");
                    list.add(tagName);
                }
                tagGroup.setEnabled(true);
                tagGroup.setTags(list);
            }
        } else {
            tagLayout.setVisibility(View.GONE);
            tagGroup.setEnabled(false);
        }
    }

    /**
     * Spreads the signal list over ten day columns with two icon slots each, grouping consecutive
     * entries by date. A new date moves to the next column and sets its label and first icon; a
     * following entry with the same date sets that column's second icon. Example: dates A, A, B, C
     * fill day1 slot 1, day1 slot 2, day2 slot 1 and day3 slot 1. Dates past the tenth are
     * ignored, a third entry on one date overwrites slot 2, and columns not reached keep their
     * earlier content.
     */
    private void updateSignals(StockSignalBean stockSignalBean) {
        List<StockOneSignalBean> result = stockSignalBean.getArr();
        // date holds the date of the column being filled and i its 1-based number, 0 before the
        // first entry.
        String date = "";
        int i = 0;
        // Both bitmaps are decoded once per call and shared by every slot: type "1" uses tu2, type
        // "2" uses cang2, any other type clears the slot.
        Bitmap bitmap1=Tools.decodeRawBitmap(activity, R.drawable.tu2);;
        Bitmap bitmap2=Tools.decodeRawBitmap(activity, R.drawable.cang2);;
        for (StockOneSignalBean stockOneSignal : result) {
            // Same date as the current column: fill its second slot without advancing i.
            if (stockOneSignal.getDate().equalsIgnoreCase(date)) {
                switch (i) {
                    case 1: {
                        if (stockOneSignal.getType().equalsIgnoreCase("1")) {
                            day1Signal2Image.setImageBitmap(bitmap1);
                        } else  if (stockOneSignal.getType().equalsIgnoreCase("2")) {
                            day1Signal2Image.setImageBitmap(bitmap2);
                        } else  {
                            day1Signal2Image.setImageBitmap(null);
                        }
                    }
                    break;
                    case 2: {
                        if (stockOneSignal.getType().equalsIgnoreCase("1")) {
                            day2Signal2Image.setImageBitmap(bitmap1);
                        } else  if (stockOneSignal.getType().equalsIgnoreCase("2")) {
                            day2Signal2Image.setImageBitmap(bitmap2);
                        } else  {
                            day2Signal2Image.setImageBitmap(null);
                        }
                    }
                    break;
                    case 3: {
                        if (stockOneSignal.getType().equalsIgnoreCase("1")) {
                            day3Signal2Image.setImageBitmap(bitmap1);
                        } else  if (stockOneSignal.getType().equalsIgnoreCase("2")) {
                            day3Signal2Image.setImageBitmap(bitmap2);
                        } else  {
                            day3Signal2Image.setImageBitmap(null);}
                    }
                    break;
                    case 4: {
                        if (stockOneSignal.getType().equalsIgnoreCase("1")) {
                            day4Signal2Image.setImageBitmap(bitmap1);
                        } else  if (stockOneSignal.getType().equalsIgnoreCase("2")) {
                            day4Signal2Image.setImageBitmap(bitmap2);
                        } else {
                            day4Signal2Image.setImageBitmap(null);}
                    }
                    break;
                    case 5: {
                        if (stockOneSignal.getType().equalsIgnoreCase("1")) {
                            day5Signal2Image.setImageBitmap(bitmap1);
                        } else  if (stockOneSignal.getType().equalsIgnoreCase("2")) {
                            day5Signal2Image.setImageBitmap(bitmap2);
                        } else  {
                            day5Signal2Image.setImageBitmap(null);
                        }
                    }
                    break;
                    case 6: {
                        if (stockOneSignal.getType().equalsIgnoreCase("1")) {
                            day6Signal2Image.setImageBitmap(bitmap1);
                        } else  if (stockOneSignal.getType().equalsIgnoreCase("2")) {
                            day6Signal2Image.setImageBitmap(bitmap2);
                        } else  {
                            day6Signal2Image.setImageBitmap(null);
                        }
                    }
                    break;
                    case 7: {
                        if (stockOneSignal.getType().equalsIgnoreCase("1")) {
                            day7Signal2Image.setImageBitmap(bitmap1);
                        } else  if (stockOneSignal.getType().equalsIgnoreCase("2")) {
                            day7Signal2Image.setImageBitmap(bitmap2);
                        } else  {
                            day7Signal2Image.setImageBitmap(null);
                        }
                    }
                    break;
                    case 8: {
                        if (stockOneSignal.getType().equalsIgnoreCase("1")) {
                            day8Signal2Image.setImageBitmap(bitmap1);
                        } else  if (stockOneSignal.getType().equalsIgnoreCase("2")) {
                            day8Signal2Image.setImageBitmap(bitmap2);
                        } else  {
                            day8Signal2Image.setImageBitmap(null);
                        }
                    }
                    break;
                    case 9: {
                        if (stockOneSignal.getType().equalsIgnoreCase("1")) {
                            day9Signal2Image.setImageBitmap(bitmap1);
                        } else  if (stockOneSignal.getType().equalsIgnoreCase("2")) {
                            day9Signal2Image.setImageBitmap(bitmap2);
                        } else  {
                            day9Signal2Image.setImageBitmap(null);
                        }
                    }
                    break;
                    case 10: {
                        if (stockOneSignal.getType().equalsIgnoreCase("1")) {
                            day10Signal2Image.setImageBitmap(bitmap1);
                        } else  if (stockOneSignal.getType().equalsIgnoreCase("2")) {
                            day10Signal2Image.setImageBitmap(bitmap2);
                        } else  {
                            day10Signal2Image.setImageBitmap(null);
                        }
                    }
                    break;
                }
            } else {
                // New date: advance to the next column and fill its first slot and date label.
                date = stockOneSignal.getDate();
                ++i;
                switch (i) {
                    case 1: {

                        if (stockOneSignal.getType().equalsIgnoreCase("1")) {
                            day1Signal1Image.setImageBitmap(bitmap1);
                        } else  if (stockOneSignal.getType().equalsIgnoreCase("2")) {
                            day1Signal1Image.setImageBitmap(bitmap2);
                        } else  {
                            day1Signal1Image.setImageBitmap(null);
                        }
                        day1View.setText(stockOneSignal.getDate());
                    }
                    break;
                    case 2: {
                        if (stockOneSignal.getType().equalsIgnoreCase("1")) {
                            day2Signal1Image.setImageBitmap(bitmap1);
                        } else  if (stockOneSignal.getType().equalsIgnoreCase("2")) {
                            day2Signal1Image.setImageBitmap(bitmap2);
                        } else  {
                            day2Signal1Image.setImageBitmap(null);
                        }
                        day2View.setText(stockOneSignal.getDate());
                    }
                    break;
                    case 3: {
                        if (stockOneSignal.getType().equalsIgnoreCase("1")) {
                            day3Signal1Image.setImageBitmap(bitmap1);
                        } else  if (stockOneSignal.getType().equalsIgnoreCase("2")) {
                            day3Signal1Image.setImageBitmap(bitmap2);
                        } else {
                            day3Signal1Image.setImageBitmap(null);}
                        day3View.setText(stockOneSignal.getDate());
                    }
                    break;
                    case 4: {
                        if (stockOneSignal.getType().equalsIgnoreCase("1")) {
                            day4Signal1Image.setImageBitmap(bitmap1);
                        } else  if (stockOneSignal.getType().equalsIgnoreCase("2")) {
                            day4Signal1Image.setImageBitmap(bitmap2);
                        } else  {
                            day4Signal1Image.setImageBitmap(null);}
                        day4View.setText(stockOneSignal.getDate());
                    }
                    break;
                    case 5: {
                        if (stockOneSignal.getType().equalsIgnoreCase("1")) {
                            day5Signal1Image.setImageBitmap(bitmap1);
                        } else  if (stockOneSignal.getType().equalsIgnoreCase("2")) {
                            day5Signal1Image.setImageBitmap(bitmap2);
                        } else  {
                            day5Signal1Image.setImageBitmap(null);
                        }
                        day5View.setText(stockOneSignal.getDate());
                    }
                    break;
                    case 6: {
                        if (stockOneSignal.getType().equalsIgnoreCase("1")) {
                            day6Signal1Image.setImageBitmap(bitmap1);
                        } else  if (stockOneSignal.getType().equalsIgnoreCase("2")) {
                            day6Signal1Image.setImageBitmap(bitmap2);
                        } else   {
                            day6Signal1Image.setImageBitmap(null);
                        }
                        day6View.setText(stockOneSignal.getDate());
                    }
                    break;
                    case 7: {
                        if (stockOneSignal.getType().equalsIgnoreCase("1")) {
                            day7Signal1Image.setImageBitmap(bitmap1);
                        } else  if (stockOneSignal.getType().equalsIgnoreCase("2")) {
                            day7Signal1Image.setImageBitmap(bitmap2);
                        } else {
                            day7Signal1Image.setImageBitmap(null);
                        }
                        day7View.setText(stockOneSignal.getDate());
                    }
                    break;
                    case 8: {
                        if (stockOneSignal.getType().equalsIgnoreCase("1")) {
                            day8Signal1Image.setImageBitmap(bitmap1);
                        } else  if (stockOneSignal.getType().equalsIgnoreCase("2")) {
                            day8Signal1Image.setImageBitmap(bitmap2);
                        } else   {
                            day8Signal1Image.setImageBitmap(null);
                        }
                        day8View.setText(stockOneSignal.getDate());
                    }
                    break;
                    case 9: {
                        if (stockOneSignal.getType().equalsIgnoreCase("1")) {
                            day9Signal1Image.setImageBitmap(bitmap1);
                        } else  if (stockOneSignal.getType().equalsIgnoreCase("2")) {
                            day9Signal1Image.setImageBitmap(bitmap2);
                        } else  {
                            day9Signal1Image.setImageBitmap(null);
                        }
                        day9View.setText(stockOneSignal.getDate());
                    }
                    break;
                    case 10: {
                        if (stockOneSignal.getType().equalsIgnoreCase("1")) {
                            day10Signal1Image.setImageBitmap(bitmap1);
                        } else  if (stockOneSignal.getType().equalsIgnoreCase("2")) {
                            day10Signal1Image.setImageBitmap(bitmap2);
                        } else  {
                            day10Signal1Image.setImageBitmap(null);
                        }
                        day10View.setText(stockOneSignal.getDate());
                    }
                    break;
                }
            }
        }
    }
    /**
     * Parses one quote response, writes the header, energy bar and order-book views along the way,
     * and returns the entity the chart views draw, or null when content is missing or there are no
     * minute rows. content is a comma-separated string read by fixed index: src[2] is backPrice,
     * the value every color and change is measured against, src[4] and src[5] the high and low,
     * and src[10] to src[29] ten volume and price pairs for the order book.
     */
    private RealTimeEntity updateQuote(RealTimeBean realTimeBean) {
        String content = realTimeBean.getContent();
        if(content==null){
            return null;
        }
        String[] src = content.split(",");
        // Each row is a list of strings read by position: [0] price, [2] a volume the loop treats
        // as cumulative, [3] an "HH:mm" time, [4] a signal; [1] is passed to RealOneTimeEntity as
        // a float.
        List<List> times = realTimeBean.getArr();

        if (times.size() > 0) {
        } else {
            return null;
        }
        // The header takes the last row as the latest tick.
        List timeData = times.get(times.size() - 1);
        String curPriceStr = (String) timeData.get(0);
        String acountStr = (String) timeData.get(2);
        String backPriceStr = src[2];
        String maxPriceStr = src[4];
        String minPriceStr = src[5];

        String cirCap = realTimeBean.getCirCap();
        String curCap = realTimeBean.getCap();
        // A latest price of 0 is replaced by backPrice and the high and low follow it, so the
        // header shows an unchanged quote instead of zeros.
        if (Float.valueOf(curPriceStr) == 0) {
            curPriceStr = backPriceStr;
            maxPriceStr = curPriceStr;
            minPriceStr = curPriceStr;
        }
        // Color rule used throughout: above backPrice gets one color, below gets another, equal
        // stays dark gray.
        int numColor = Color.rgb(0x33, 0x33, 0x33);
        if (Float.valueOf(curPriceStr) > Float.valueOf(backPriceStr)) {
            numColor = Color.rgb(0xde, 0x3e, 0x3e);
        } else if (Float.valueOf(curPriceStr) < Float.valueOf(backPriceStr)) {
            numColor = Color.rgb(0x17, 0x77, 0x00);
        }

        DecimalFormat f1 = new DecimalFormat("##0.00");
        curPriceView.setTextColor(numColor);
        incrPriceView.setTextColor(numColor);
        incrPercentView.setTextColor(numColor);
        // Text size shrinks as the price gains integer digits; e.g. 1234.5 is above 999 but not
        // 9999, so the price gets 15 dp and the volume 13 dp. The volume size changes only in the
        // two upper ranges.
        if (Float.valueOf(curPriceStr) > 9999) {
            curPriceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
            volumeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
        } else if (Float.valueOf(curPriceStr) > 999) {
            curPriceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
            volumeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        } else if (Float.valueOf(curPriceStr) > 99) {
            curPriceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
        } else {
            curPriceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        }
        // Every range except above 9999 gives 15 dp for the high; the low below follows the same
        // rule.
        if (Float.valueOf(maxPriceStr) > 9999) {
            maxPriceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        } else if (Float.valueOf(maxPriceStr) > 999) {
            maxPriceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        } else if (Float.valueOf(maxPriceStr) > 99) {
            maxPriceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        } else {
            maxPriceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        }

        if (Float.valueOf(minPriceStr) > 9999) {
            minPriceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        } else if (Float.valueOf(minPriceStr) > 999) {
            minPriceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        } else if (Float.valueOf(minPriceStr) > 99) {
            minPriceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        } else {
            minPriceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        }

        curPriceView.setText(f1.format(Float.valueOf(curPriceStr)));
        incrPriceView.setText(f1.format(Float.valueOf(curPriceStr) - Float.valueOf(backPriceStr)));
        // Percentage change against backPrice; e.g. 10.50 against 10.00 gives 0.50 / 10.00 * 100 =
        // 5.00%. A backPrice of 0 makes this infinite or NaN.
        float exchangePer = (Float.valueOf(curPriceStr) - Float.valueOf(backPriceStr)) / Float.valueOf(backPriceStr) * 100;
        incrPercentView.setText(new StringBuffer(f1.format(exchangePer)).append("%").toString());
        if (isAdded()) {
            displayMetrics = getResources().getDisplayMetrics();
        }
        // Shown volume is raw / 100 / 10000 with the 万 suffix: 12345600 becomes 12.35万.
        volumeView.setText(new StringBuffer(f1.format(Float.valueOf(acountStr) / 100 / 10000)).append("万").toString());
        // exchangeView percentage is volume / (cirCap * 100000000 / backPrice) * 100. E.g. volume
        // 1000000, cirCap 10 and backPrice 10 give 1000000 / 100000000 * 100 = 1.00%. Index codes
        // show dashes instead.
        float exchangePerF1 =Float.valueOf(acountStr)/(Float.valueOf(cirCap)*100000000/Float.valueOf(backPriceStr))*100;
        String exchangePerFStr = new StringBuffer(f1.format(exchangePerF1)).append("%").toString();
        if (isIndexStock()){
            exchangeView.setText("------");
        }else {
            exchangeView.setText(exchangePerFStr);
        }
        int maxColor = Color.rgb(0x33, 0x33, 0x33);
        if (Float.valueOf(maxPriceStr) > Float.valueOf(backPriceStr)) {
            maxColor = Color.rgb(0xde, 0x3e, 0x3e);
        } else if (Float.valueOf(maxPriceStr) < Float.valueOf(backPriceStr)) {
            maxColor = Color.rgb(0x17, 0x77, 0x00);
        }

        maxPriceView.setTextColor(maxColor);
        maxPriceView.setText(f1.format(Float.valueOf(maxPriceStr)));

        int minColor = Color.rgb(0x33, 0x33, 0x33);
        if (Float.valueOf(minPriceStr) > Float.valueOf(backPriceStr)) {
            minColor = Color.rgb(0xde, 0x3e, 0x3e);
        } else if (Float.valueOf(minPriceStr) < Float.valueOf(backPriceStr)) {
            minColor = Color.rgb(0x17, 0x77, 0x00);
        }
        minPriceView.setTextColor(minColor);
        minPriceView.setText(f1.format(Float.valueOf(minPriceStr)));


        // First pass builds one RealOneTimeEntity per minute inside the trading sessions and turns
        // the cumulative volume into a per-minute volume.
        ArrayList<RealOneTimeEntity> realOneTimeEntities = new ArrayList<RealOneTimeEntity>();
        RealTimeEntity entity = null;
        realOneTimeEntities.clear();
        String preTimeStr = "";
        // Largest per-minute volume among kept minutes, passed to RealTimeEntity.
        long volMaxValue = 0;
        String maxStr = maxPriceStr;
        String minStr = minPriceStr;
        ArrayList<Float> changePricesList = new ArrayList<>();

        // volAdd ends as the delta of the last row processed, including rows outside the sessions;
        // volTempLong holds the cumulative volume / 100 at the last newly added minute.
        long volAdd = 0;
        long volTempLong = 0;
        long volMaxTemp;
        for (int i = 0; i < times.size(); i++) {

            List data = times.get(i);
            String[] data2 = ((String) data.get(3)).split(":");
            StringBuffer timeStrBuffer = new StringBuffer(data2[0]).append(data2[1]);
            // Per-minute volume is this row's cumulative volume / 100 minus the value at the last
            // new minute. E.g. 10000 at 09:30 then 25000 at 09:31 gives 100 and then 250 - 100 =
            // 150.
            volMaxTemp = Long.valueOf((String) data.get(2)) / 100 - volTempLong;
            volAdd = volMaxTemp;
            Float timeFloat = Float.valueOf((String) data.get(0));
            // A zero price falls back to backPrice, as in the header.
            if (timeFloat.floatValue() == 0) {
                timeFloat = Float.valueOf(src[2]);
            }


            // The "HH:mm" text is joined into a number, e.g. "09:31" becomes "0931" and then 931,
            // so the session bounds compare as integers.
            int timeInt = Integer.valueOf(timeStrBuffer.toString());
            // 只保留交易时段 9:30-11:30 和 13:00-15:00 的数据
            if ((timeInt>=930&&timeInt <= 1130)||(timeInt>=1300&&timeInt <= 1500)) {
                String time = new StringBuffer(data2[0]).append(":").append(data2[1]).toString();
                RealOneTimeEntity oneTime = new RealOneTimeEntity(time, timeFloat, volMaxTemp, Float.valueOf((String) data.get(1)).floatValue(), Long.valueOf((String) data.get(2)));
                oneTime.setSignal((String) data.get(4));
                // A repeated minute replaces the last entry instead of adding one, and volTempLong
                // is left alone, so the replacement's volume is still measured from the minute
                // before.
                if (preTimeStr.equalsIgnoreCase(timeStrBuffer.toString())) {
                    realOneTimeEntities.set(realOneTimeEntities.size() - 1, oneTime);
                } else {
                    realOneTimeEntities.add(oneTime);
                    volTempLong = (Long.valueOf((String) data.get(2))) / 100;
                }

                volMaxValue = Math.max(volAdd, volMaxValue);
                preTimeStr = timeStrBuffer.toString();


            }
        }

        // Second pass: track the running high and low of kept prices and set bounds symmetric
        // around backPrice. E.g. backPrice 10 with prices 10.2 and 9.7 gives a largest distance of
        // 0.3, so the bounds become 10.3 and 9.7.
        float maxValue = 0;
        float minValue = Float.MAX_VALUE;
        for (int i = 0; i < realOneTimeEntities.size(); i++) {
            RealOneTimeEntity timeEntity = realOneTimeEntities.get(i);
            maxValue = Math.max(maxValue,Float.valueOf(timeEntity.getPrice()));
            minValue = Math.min(minValue, Float.valueOf(timeEntity.getPrice()));
            float maxChangePriceFloat = Math.max(Math.abs(Float.valueOf(backPriceStr) - maxValue), Math.abs(Float.valueOf(backPriceStr) - minValue));
            // While every price so far equals backPrice the distance is 0, so 0.01 keeps the
            // bounds apart (10.01 and 9.99 for 10) and the raw price is listed instead of an
            // average.
            if (maxChangePriceFloat == 0||maxChangePriceFloat==Float.MAX_VALUE) {
                maxChangePriceFloat=(float) 0.01;
                changePricesList.add(Float.valueOf(timeEntity.getPrice()));
            } else {
                // Otherwise the running average, totalPrice / totalVolume, is listed.
                changePricesList.add(Float.valueOf(timeEntity.getTotalPrice()) / Float.valueOf(timeEntity.getTotalVolume()));
            }
            maxStr = String.valueOf(Float.valueOf(backPriceStr) + maxChangePriceFloat);
            minStr = String.valueOf(Float.valueOf(backPriceStr) - maxChangePriceFloat);
        }
        // With no kept minutes, maxStr and minStr still hold the day high and low.
        entity = new RealTimeEntity(realOneTimeEntities, Float.valueOf(backPriceStr), Float.valueOf(maxPriceStr),Float.valueOf(minPriceStr), volMaxValue, Float.valueOf(maxStr), Float.valueOf(minStr), volAdd, changePricesList);
        // The flow score from the response becomes the fraction of the bar width drawn by
        // clipBitmapByScore.
        entity.setFlowScore(Float.valueOf(realTimeBean.getFlowScore()));

        // The bar is drawn clipped to the score when "isbuystate" is set, for odd numeric codes,
        // and for even codes with "share_calorimeter_unlock"; even codes without the unlock get
        // the purchase image on gray, matching the bar's click rule.
        if (!isIndexStock()) {

            if (preferences.getBoolean("isbuystate",false)) {
                energyBarImage.setImageBitmap(null);
                // isAdded guards the resource lookups, which need the host activity.
                if (isAdded()) {
                    energyBarBgImage.setBackgroundDrawable(Tools.loadBitmapDrawable(activity, R.drawable.energybar_bg));
                    Bitmap bitmap=clipBitmapByScore(Tools.decodeRawBitmap(activity, R.drawable.energybar),entity.getFlowScore());
                    energyBarImage.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
                }
            } else if (Integer.valueOf(stockCode.substring(0, stockCode.indexOf(".")))%2==0){
                if (preferences.getBoolean("share_calorimeter_unlock",false)) {
                    energyBarImage.setImageBitmap(null);
                    if (isAdded()) {
                        energyBarBgImage.setBackgroundDrawable(Tools.loadBitmapDrawable(activity, R.drawable.energybar_bg));
                        Bitmap bitmap=clipBitmapByScore(Tools.decodeRawBitmap(activity, R.drawable.energybar),entity.getFlowScore());
                        energyBarImage.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
                    }
                } else {
                    energyBarImage.setBackgroundDrawable(null);
                    if (isAdded()) {
                        ImageLoader.loadImageRes(energyBarImage, R.drawable.image_buy);
                        energyBarBgImage.setBackgroundColor(getResources().getColor(R.color.color_gray_bg));
                    }
                }
            } else {
                energyBarImage.setImageBitmap(null);
                if (isAdded()) {
                    energyBarBgImage.setBackgroundDrawable(Tools.loadBitmapDrawable(activity, R.drawable.energybar_bg));
                    Bitmap bitmap=clipBitmapByScore(Tools.decodeRawBitmap(activity, R.drawable.energybar),entity.getFlowScore());
                    energyBarImage.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
                }
            }
        }

        DecimalFormat f0 = new DecimalFormat("##0");
        DecimalFormat f2 = new DecimalFormat("##0.00");

        float price;

        // Order book: buy levels take prices from odd indexes 11 to 19 and volumes from 10 to 18,
        // sell levels prices from 21 to 29 and volumes from 20 to 28. Each price is colored
        // against backPrice, and each volume is divided by 100 and shown with no decimals, e.g.
        // 12345 becomes 123.
        price = Float.valueOf(src[11]);
        if (price > Float.valueOf(backPriceStr)) {
            buy1PriceView.setTextColor(Color.rgb(0xcd, 0x00, 0x00));
        } else if (price < Float.valueOf(backPriceStr)) {
            buy1PriceView.setTextColor(Color.rgb(0x00, 0x68, 0x00));
        } else {
            buy1PriceView.setTextColor(Color.rgb(0x44, 0x44, 0x44));
        }
        buy1PriceView.setText(f2.format(price));
        buy1VolumeView.setText(f0.format(Float.valueOf(src[10]) / 100));
        price = Float.valueOf(src[13]);
        if (price > Float.valueOf(backPriceStr)) {
            buy2PriceView.setTextColor(Color.rgb(0xcd, 0x00, 0x00));
        } else if (price < Float.valueOf(backPriceStr)) {
            buy2PriceView.setTextColor(Color.rgb(0x00, 0x68, 0x00));
        } else {
            buy2PriceView.setTextColor(Color.rgb(0x44, 0x44, 0x44));
        }
        buy2PriceView.setText(f2.format(price));
        buy2VolumeView.setText(f0.format(Float.valueOf(src[12]) / 100));
        price = Float.valueOf(src[15]);
        if (price > Float.valueOf(backPriceStr)) {
            buy3PriceView.setTextColor(Color.rgb(0xcd, 0x00, 0x00));
        } else if (price < Float.valueOf(backPriceStr)) {
            buy3PriceView.setTextColor(Color.rgb(0x00, 0x68, 0x00));
        } else {
            buy3PriceView.setTextColor(Color.rgb(0x44, 0x44, 0x44));
        }
        buy3PriceView.setText(f2.format(price));
        buy3VolumeView.setText(f0.format(Float.valueOf(src[14]) / 100));
        price = Float.valueOf(src[17]);
        if (price > Float.valueOf(backPriceStr)) {
            buy4PriceView.setTextColor(Color.rgb(0xcd, 0x00, 0x00));
        } else if (price < Float.valueOf(backPriceStr)) {
            buy4PriceView.setTextColor(Color.rgb(0x00, 0x68, 0x00));
        } else {
            buy4PriceView.setTextColor(Color.rgb(0x44, 0x44, 0x44));
        }
        buy4PriceView.setText(f2.format(price));
        buy4VolumeView.setText(f0.format(Float.valueOf(src[16]) / 100));
        price = Float.valueOf(src[19]);
        if (price > Float.valueOf(backPriceStr)) {
            buy5PriceView.setTextColor(Color.rgb(0xcd, 0x00, 0x00));
        } else if (price < Float.valueOf(backPriceStr)) {
            buy5PriceView.setTextColor(Color.rgb(0x00, 0x68, 0x00));
        } else {
            buy5PriceView.setTextColor(Color.rgb(0x44, 0x44, 0x44));
        }
        buy5PriceView.setText(f2.format(price));
        buy5VolumeView.setText(f0.format(Float.valueOf(src[18]) / 100));
        price = Float.valueOf(src[21]);
        if (price > Float.valueOf(backPriceStr)) {
            sell1PriceView.setTextColor(Color.rgb(0xcd, 0x00, 0x00));
        } else if (price < Float.valueOf(backPriceStr)) {
            sell1PriceView.setTextColor(Color.rgb(0x00, 0x68, 0x00));
        } else {
            sell1PriceView.setTextColor(Color.rgb(0x44, 0x44, 0x44));
        }
        sell1PriceView.setText(f2.format(price));
        sell1VolumeView.setText(f0.format(Float.valueOf(src[20]) / 100));
        price = Float.valueOf(src[23]);
        if (price > Float.valueOf(backPriceStr)) {
            sell2PriceView.setTextColor(Color.rgb(0xcd, 0x00, 0x00));
        } else if (price < Float.valueOf(backPriceStr)) {
            sell2PriceView.setTextColor(Color.rgb(0x00, 0x68, 0x00));
        } else {
            sell2PriceView.setTextColor(Color.rgb(0x44, 0x44, 0x44));
        }
        sell2PriceView.setText(f2.format(price));
        sell2VolumeView.setText(f0.format(Float.valueOf(src[22]) / 100));
        price = Float.valueOf(src[25]);
        if (price > Float.valueOf(backPriceStr)) {
            sell3PriceView.setTextColor(Color.rgb(0xcd, 0x00, 0x00));
        } else if (price < Float.valueOf(backPriceStr)) {
            sell3PriceView.setTextColor(Color.rgb(0x00, 0x68, 0x00));
        } else {
            sell3PriceView.setTextColor(Color.rgb(0x44, 0x44, 0x44));
        }
        sell3PriceView.setText(f2.format(price));
        sell3VolumeView.setText(f0.format(Float.valueOf(src[24]) / 100));
        price = Float.valueOf(src[27]);
        if (price > Float.valueOf(backPriceStr)) {
            sell4PriceView.setTextColor(Color.rgb(0xcd, 0x00, 0x00));
        } else if (price < Float.valueOf(backPriceStr)) {
            sell4PriceView.setTextColor(Color.rgb(0x00, 0x68, 0x00));
        } else {
            sell4PriceView.setTextColor(Color.rgb(0x44, 0x44, 0x44));
        }
        sell4PriceView.setText(f2.format(price));
        sell4VolumeView.setText(f0.format(Float.valueOf(src[26]) / 100));
        price = Float.valueOf(src[29]);
        if (price > Float.valueOf(backPriceStr)) {
            sell5PriceView.setTextColor(Color.rgb(0xcd, 0x00, 0x00));
        } else if (price < Float.valueOf(backPriceStr)) {
            sell5PriceView.setTextColor(Color.rgb(0x00, 0x68, 0x00));
        } else {
            sell5PriceView.setTextColor(Color.rgb(0x44, 0x44, 0x44));
        }
        sell5PriceView.setText(f2.format(price));
        sell5VolumeView.setText(f0.format(Float.valueOf(src[28]) / 100));

        return entity;
    }

    // 按得分比例裁剪位图宽度
    private Bitmap clipBitmapByScore(Bitmap src,float score){
        if (src==null){
            return null;
        }
        // The result keeps the source's full size with only the left width * score columns copied
        // and the rest transparent; e.g. width 200 and score 0.35 copy columns 0 to 69. ARGB_4444
        // stores 16 bits per pixel.
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap result= Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_4444);
        Canvas canvas=new Canvas(result);
        canvas.drawBitmap(src,new Rect(0,0,(int)(width*score),height),new Rect(0,0,(int)(width*score),height),null);
        canvas.save();
        canvas.restore();
        return result;
    }

    /**
     * True only for seven fixed codes, compared case-insensitively against the full code with its
     * suffix; these codes hide three sections and skip the signal and tag requests. stockCode must
     * be non-null here.
     */
    private boolean isIndexStock(){

        if (stockCode.equalsIgnoreCase("1B0300.SS")||stockCode.equalsIgnoreCase("399005.SZ")||stockCode.equalsIgnoreCase("399006.SZ")||stockCode.equalsIgnoreCase("399001.SZ")||stockCode.equalsIgnoreCase("1A0001.SS")||stockCode.equalsIgnoreCase("000001.SS")||stockCode.equalsIgnoreCase("000300.SS")){
            return true;
        }
        return false;

    }





    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the image drawable is cleared; a bar set as background stays on the view.
        if (energyBarImage!=null){
            if (energyBarImage.getDrawable()!=null){
                Bitmap b =((BitmapDrawable)energyBarImage.getDrawable()).getBitmap();
                energyBarImage.setImageDrawable(null);
            }
        }
        // Pairs with the registration in onCreate(Bundle).
        localBroadcastManager.unregisterReceiver(stockReceiver);
        // System.gc() only asks the runtime to collect; it may do nothing.
        System.gc();
    }



    @Override
    public void onStart() {
        // Caches display metrics only when attached, since getResources needs a host.
        super.onStart();
        if (isAdded()) {
            displayMetrics = getResources().getDisplayMetrics();
        }
    }

    @Override
    public void onStop() {
        // Unlike onDestroy the receiver stays registered, so a broadcast while stopped still
        // changes the code.
        super.onStop();
        if (energyBarImage!=null){
            if (energyBarImage.getDrawable()!=null){
                Bitmap b =((BitmapDrawable)energyBarImage.getDrawable()).getBitmap();
                energyBarImage.setImageDrawable(null);
            }
        }
        System.gc();
    }

    /**
     * True only when the "latesDate" preference equals today's date in GMT+08 and the clock there
     * falls in the allowed spans. Rejected: before 09:00, from 16:00, 09:00 to 09:14, 11:32 to
     * 11:59, all of hour 12, and 15:02 to 15:59. So 09:15, 11:31, 13:00 and 15:01 count as trading
     * time, and 15:02 does not.
     */
    private boolean isTradingTime(){
        SharedPreferences sharedPreferences = activity.getSharedPreferences(AppConfig.getInstance().prefsName, Context.MODE_PRIVATE);
        String latesDate =  sharedPreferences.getString("latesDate","");
        // The '#' separator lets one formatted string yield both the date and the HH:mm time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd#HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String dateStr = sdf.format(new Date());
        String[] dateArray = dateStr.split("#");
        // latesDate must be in the same yyyy-MM-dd form to match; an unset value never matches a
        // formatted date.
        if (dateArray.length==2&&latesDate.equalsIgnoreCase(dateArray[0])){
            String[] timeArray = dateArray[1].split(":");
            if (timeArray.length==2) {
                // Both parts come from the formatter's own output, so parsing them cannot fail.
                int hour = Integer.valueOf(timeArray[0]);
                int minutes = Integer.valueOf(timeArray[1]);
                if(hour<9){
                    return false;
                } else  if(hour>=16){
                    return false;
                } else  if(hour==9&&minutes<15){
                    return false;
                } else  if(hour==15&&minutes > 1){
                    return false;
                } else if(hour==11&&minutes>31){
                    return false;
                } else if(hour==12){
                    return false;
                }
            } else {
                return false;
            }

        }else {
            return false;
        }
        return true;
    }

    /**
     * Opens PayOrderActivity with the order type in the "pay_order_type" extra; the bar clicks and
     * the locked signal area call it.
     */
    public void openPayOrder() {
        //跳转支付页面
        Intent intent = new Intent();
        intent.setClass(getActivity(), PayOrderActivity.class);
        intent.putExtra("pay_order_type","专业版");
        startActivity(intent);
    }


    /**
     * Finds the largest whole text size, starting at 40 px, at which str fits inside the view's
     * width minus padding, takes 2 less, and passes that with the density to Tools.divideRoundAlt
     * for the size set in the default sp unit. Nothing happens before layout, while getWidth() is
     * 0. If nothing fits even at 1, the loop stops at 0 and the value becomes -2 before
     * conversion.
     */
    private void fitTextSize(String str, TextView textView) {

        int containerWidth = textView.getWidth();

        if (containerWidth > 0) {
            Paint paint = new Paint();
            // Copying the view's paint keeps its typeface and style, so measureText matches what
            // the view draws.
            paint.set(textView.getPaint());
            int innerWidth = containerWidth - textView.getPaddingLeft()
                    - textView.getPaddingRight();
            float normalTextSize = 40;
            paint.setTextSize(normalTextSize);
            Log.v("deviceName", str);
            while (normalTextSize > 0
                    && paint.measureText(str) > innerWidth) {
                normalTextSize--;
                paint.setTextSize(normalTextSize);
            }
            if (isAdded()) {
                displayMetrics = getResources().getDisplayMetrics();
            }

            float newSize = normalTextSize - 2;
            textView.setTextSize(Tools.divideRoundAlt(newSize, displayMetrics.density));
        }
    }


}
