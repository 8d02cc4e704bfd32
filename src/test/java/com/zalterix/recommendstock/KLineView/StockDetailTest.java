package com.zalterix.recommendstock.KLineView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterix.recommendstock.Bean.OHLCEntity;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.UserInfo.PayOrderActivity;
import com.zalterix.recommendstock.network.ApiClient;
import com.zalterix.recommendstock.support.AppRunner;
import com.zalterix.recommendstock.support.StubServerProcess;

import java.io.File;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The stock detail screen (KLineMainActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StockDetailTest {

    private AppRunner runner;
    private SharedPreferences prefs;
    private int watchlistRows;

    @Before
    public void setUp() {
        runner = new AppRunner();
        AppRunner.allowStorage();
        prefs = AppRunner.app().getSharedPreferences(AppConfig.getInstance().prefsName, Context.MODE_PRIVATE);
        // as info.php leaves it: the rating prompt comes every tenth open, not on this one
        prefs.edit().putInt("commentstate", 10).commit();
    }

    private KLineMainActivity open(String code, String name) {
        Intent intent = new Intent(AppRunner.app(), KLineMainActivity.class);
        intent.putExtra("stock_no", code);
        intent.putExtra("stock_name", name);
        intent.putExtra("rong", "1");
        KLineMainActivity activity = runner.start(KLineMainActivity.class, intent);
        TextView price = activity.findViewById(R.id.textView_cur_price);
        assertTrue(runner.waitFor(() -> price.getText().length() > 0, 10000));
        return activity;
    }

    /** The user scrolls the page until the view is on the screen. */
    private View scrolledTo(View view) {
        AppRunner.scrollIntoView(view);
        runner.waitForTicking(() -> false, 300);
        return view;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Quote, order book and tags of an even code; its signals are masked for an unpaid account. */
    @Test
    public void intradayQuoteOrderBookTagsAndMaskedSignals() {
        KLineMainActivity a = open("600000.SS", "浦江银行");
        runner.report();
        // the last minute of ticks.txt against yesterday's close
        assertEquals("11.14", text(a, R.id.textView_cur_price));
        assertEquals("-0.25", text(a, R.id.textView_incr_price));
        assertEquals("-2.19%", text(a, R.id.textView_incr_percent));
        assertTrue(text(a, R.id.textView_buy1_price).length() > 0);
        assertTrue(text(a, R.id.textView_sell5_volume).length() > 0);
        TagGroup tags = a.findViewById(R.id.tag_group);
        assertTrue(runner.waitFor(() -> tags.getTags().length > 0, 5000));
        assertEquals("银行", tags.getTags()[0]);
        // the valuation panel
        AppRunner.tap(a.findViewById(R.id.real_pop_layout));
        assertEquals("5.80", text(a, R.id.pop_value2));
        // unpaid: the signal strip is the buy image, which opens 专业版 payment
        LinearLayout strip = a.findViewById(R.id.xinhao_linearlayout);
        assertEquals(1, strip.getChildCount());
        AppRunner.tap(scrolledTo(strip));
        Intent pay = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("专业版", pay.getStringExtra("pay_order_type"));
        // a tag opens its sector's list
        AppRunner.tap(scrolledTo(tags.getChildAt(0)));
        Intent sector = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals("T01", sector.getStringExtra("tagsNum"));
    }

    /** An index gets only the intraday and K-line pages, without signals, order book, energy bar or tags. */
    @Test
    public void indexHasTwoPagesOnly() {
        KLineMainActivity a = open("399001.SZ", "深证成指");
        assertEquals(View.GONE, a.findViewById(R.id.image_pointthree).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.xinhao_wudang_linerlayout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.liangneng_linerlayout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tag_linerlayout).getVisibility());
        assertEquals("------", text(a, R.id.textView_exchange));
    }

    /** Paid: a test-written 专业版 purchase shows the signals and lifts the BS mask. */
    @Test
    public void paidAccountSeesSignalsAndUnmaskedBsPoints() {
        String device = Tools.getDeviceUniqueId(AppRunner.app());
        String guest = ApiClient.getInstance().createApi().addUser(device, "", "-0", "", "", "", "", "-0", "-0", "-0", "1")
                .toBlocking().first().getUserNo();
        StubServerProcess.writePurchases("{\"purchases\":[{\"account\":\"" + guest
                + "\",\"product\":\"pro\",\"transaction_id\":\"" + device + "\",\"start\":\"\",\"end\":\"\"}]}");
        try {
            prefs.edit().putBoolean("firstOpen", false).commit();
            runner.launch();
            runner.followNext(20000);
            assertTrue(runner.waitFor(() -> prefs.getBoolean("isbuystate", false), 10000));
            KLineMainActivity a = open("600000.SS", "浦江银行");
            TextView day1 = a.findViewById(R.id.textView_day1);
            assertTrue(runner.waitFor(() -> day1.getText().length() > 0, 5000));
            AppRunner.tap(scrolledTo(a.findViewById(R.id.imageView_energybar)));
            assertEquals(null, shadowOf(AppRunner.app()).getNextStartedActivity());
            ((android.support.v4.view.ViewPager) a.findViewById(R.id.viewPager_klinemain)).setCurrentItem(1);
            KLineView kline = a.findViewById(R.id.klineview);
            assertTrue(runner.waitForTicking(() -> kline.getkLineData() != null, 10000));
            drawn();
            assertEquals(View.GONE, a.findViewById(R.id.maskLayerBtn).getVisibility());
            // BS off and on again: still no mask for a buyer
            AppRunner.tap(a.findViewById(R.id.sb_default_button));
            AppRunner.tap(a.findViewById(R.id.sb_default_button));
            assertTrue(prefs.getBoolean("klineView_isChecked", false));
            assertEquals(View.GONE, a.findViewById(R.id.maskLayerBtn).getVisibility());
        } finally {
            StubServerProcess.writePurchases("{\"purchases\":[]}");
        }
    }

    /** Day bars with MA, the sub-chart cycle, zoom and scroll, ex-rights, the masked BS mode and week/month bars. */
    @Test
    public void klineFromServerBarsWithIndicatorsExRightsAndBsMask() throws InterruptedException {
        KLineMainActivity a = open("600000.SS", "浦江银行");
        ((android.support.v4.view.ViewPager) a.findViewById(R.id.viewPager_klinemain)).setCurrentItem(1);
        KLineView kline = a.findViewById(R.id.klineview);
        assertTrue(runner.waitForTicking(() -> kline.getkLineData() != null, 10000));
        drawn();
        List<OHLCEntity> bars = kline.getkLineData().getOHLCData();
        int last = bars.size() - 1;
        assertEquals(11.14, bars.get(last).getClose(), 1e-9);
        double sum = 0;
        for (int i = last - 4; i <= last; i++) {
            sum += bars.get(i).getClose();
        }
        assertEquals(sum / 5, kline.getkLineData().getMa5Entity().getLineData().get(last), 0.005);
        // VOL → KDJ → MACD → BOLL → RSI → CCI → VOL, each drawn
        for (int type = 1; type <= 6; type++) {
            Thread.sleep(510);
            AppRunner.tap(a.findViewById(R.id.volume_type_change));
            assertEquals(type % 6, kline.getnDataType());
        }
        // 指标 opens the indicator choice
        AppRunner.tap(a.findViewById(R.id.button_type_change));
        assertEquals(com.zalterix.recommendstock.TabView.EditListView.EditOrderByIndexListActivity.class.getName(),
                shadowOf(AppRunner.app()).getNextStartedActivity().getComponent().getClassName());
        // unpaid BS mode: the mask covers the right part and opens payment
        AppRunner.tap(a.findViewById(R.id.maskLayerBtn));
        assertEquals(PayOrderActivity.class.getName(),
                shadowOf(AppRunner.app()).getNextStartedActivity().getComponent().getClassName());
        // BS off: zoom by 20 bars and back, scroll, and 除权 → 复权
        AppRunner.tap(a.findViewById(R.id.sb_default_button));
        drawn();
        int shown = kline.getnDataMaxCount();
        AppRunner.tap(a.findViewById(R.id.zoom_add));
        assertEquals(shown + 20, kline.getnDataMaxCount());
        AppRunner.tap(a.findViewById(R.id.zoom_sub));
        assertEquals(shown, kline.getnDataMaxCount());
        AppRunner.tap(a.findViewById(R.id.scrollLeftBtn));
        AppRunner.tap(a.findViewById(R.id.scrollRightBtn));
        // the bars before the 10-for-4.1元 dividend lose the adjustment
        double adjusted = bars.get(0).getClose();
        TextView ex = a.findViewById(R.id.ExBtn1);
        AppRunner.tap(ex);
        assertEquals("复权", ex.getText().toString());
        assertEquals(adjusted + 0.41, kline.getkLineData().getOHLCData().get(0).getClose(), 0.006);
        // 周期: week bars, then month bars, made by the server from the days shown; then days again
        List<OHLCEntity> days = kline.getkLineData().getOHLCData();
        assertPeriodBars(a, kline, java.time.temporal.IsoFields.WEEK_OF_WEEK_BASED_YEAR, days);
        assertPeriodBars(a, kline, java.time.temporal.ChronoField.MONTH_OF_YEAR, days);
        AppRunner.tap(a.findViewById(R.id.button_day_change));
        assertTrue(runner.waitForTicking(() -> kline.getkLineData().getOHLCData().size() == days.size(), 10000));
    }

    /** The screen as a user sees it: drawing places the chart's buttons, the next frame lays them out. */
    private void drawn() {
        runner.report();
        runner.waitForTicking(() -> false, 300);
    }

    /** Taps 周期: each bar is one period, dated and closing as its last day. */
    private void assertPeriodBars(KLineMainActivity a, KLineView kline, java.time.temporal.TemporalField period, List<OHLCEntity> days) {
        List<OHLCEntity> before = kline.getkLineData().getOHLCData();
        AppRunner.tap(a.findViewById(R.id.button_day_change));
        assertTrue(runner.waitForTicking(() -> kline.getkLineData().getOHLCData() != before, 10000));
        drawn();
        List<OHLCEntity> bars = kline.getkLineData().getOHLCData();
        assertTrue(bars.size() > 1 && bars.size() < days.size() / 3);
        java.util.Map<String, Double> closes = new java.util.HashMap<>();
        for (OHLCEntity day : days) {
            closes.put(day.getDate(), day.getClose());
        }
        for (int i = 0; i < bars.size(); i++) {
            java.time.LocalDate date = java.time.LocalDate.parse(bars.get(i).getDate());
            assertTrue(i == 0 || date.get(period) != java.time.LocalDate.parse(bars.get(i - 1).getDate()).get(period));
            assertEquals(closes.get(bars.get(i).getDate()), bars.get(i).getClose(), 1e-9);
        }
    }

    /** Starts the app with these codes in the watchlist and opens the first row; keeps the row count. */
    private KLineMainActivity openFromWatchlist(String... codes) {
        String device = Tools.getDeviceUniqueId(AppRunner.app());
        for (String code : codes) {
            ApiClient.getInstance().createApi().addStockToList(device, "-0", code).toBlocking().first();
        }
        prefs.edit().putBoolean("firstOpen", false).commit();
        runner.launch();
        Activity main = runner.followNext(20000);
        ListView rows = main.findViewById(R.id.left_container_listview);
        assertTrue(runner.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= codes.length, 10000));
        AppRunner.tapRow(rows, 0);
        KLineMainActivity a = (KLineMainActivity) runner.followNext(5000);
        assertTrue(runner.waitFor(() -> a.findViewById(R.id.title_text_btn_left).getVisibility() == View.VISIBLE, 15000));
        watchlistRows = rows.getAdapter().getCount();
        return a;
    }

    /** The arrows step through the watchlist the screen was opened from, wrapping around; 删自选 after a step removes the stock shown. */
    @Test
    public void arrowsStepThroughTheWatchlist() {
        String device = Tools.getDeviceUniqueId(AppRunner.app());
        KLineMainActivity a = openFromWatchlist("600000", "600104", "399001");
        int count = watchlistRows;
        String first = text(a, R.id.title_text_code);
        TextView price = a.findViewById(R.id.textView_cur_price);
        assertTrue(runner.waitFor(() -> price.getText().length() > 0, 15000));
        runner.report();
        String firstPrice = price.getText().toString();
        AppRunner.tap(a.findViewById(R.id.title_text_btn_left));
        String lastCode = text(a, R.id.title_text_code);
        assertTrue(!lastCode.equals(first));
        assertEquals(lastCode, prefs.getString("now_stock_id", ""));
        // the intraday page follows with the new stock's quote
        assertTrue(runner.waitFor(() -> !firstPrice.equals(price.getText().toString()), 15000));
        for (int i = 0; i < count; i++) {
            AppRunner.tap(a.findViewById(R.id.title_text_btn_right));
        }
        runner.settle(1000);
        assertEquals(lastCode, text(a, R.id.title_text_code));
        AppRunner.tap(a.findViewById(R.id.title_text_btn_right));
        assertEquals(first, text(a, R.id.title_text_code));
        assertTrue(runner.waitFor(() -> firstPrice.equals(price.getText().toString()), 15000));
        // 删自选 after a step removes the stock shown, and the step back shows the first one still listed
        AppRunner.tap(a.findViewById(R.id.title_text_btn_right));
        String second = text(a, R.id.title_text_code);
        android.widget.Button add = a.findViewById(R.id.title_btn_right_add);
        assertTrue(runner.waitFor(() -> "删自选".equals(add.getText().toString()), 10000));
        AppRunner.tap(add);
        assertTrue(runner.waitFor(() -> "加自选".equals(add.getText().toString()), 10000));
        assertEquals("0", ApiClient.getInstance().createApi().checkStock(device, "", second).toBlocking().first().getIssave());
        AppRunner.tap(a.findViewById(R.id.title_text_btn_left));
        assertTrue(runner.waitFor(() -> "删自选".equals(add.getText().toString()), 10000));
        assertEquals("1", ApiClient.getInstance().createApi().checkStock(device, "", first).toBlocking().first().getIssave());
    }

    /** On the info page, a tab chosen again after an arrow step lists the new stock's documents. */
    @Test
    public void infoTabsFollowTheArrows() {
        KLineMainActivity a = openFromWatchlist("600000", "600104");
        ((android.support.v4.view.ViewPager) a.findViewById(R.id.viewPager_klinemain)).setCurrentItem(2, false);
        runner.settle(500);
        AppRunner.tap(a.findViewById(R.id.top_btn_ffive));
        AppRunner.tap(a.findViewById(R.id.top_btn_notice));
        AppRunner.tap(a.findViewById(R.id.title_text_btn_right));
        String name = text(a, R.id.title_text_name);
        AppRunner.tap(a.findViewById(R.id.top_btn_ffive));
        ListView reports = ((com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(R.id.listview_news)).getRefreshableView();
        assertTrue(runner.waitFor(() -> reports.getCount() > 1, 10000));
        runner.report();
        assertTrue(runner.waitFor(() -> ((TextView) AppRunner.shownRow(reports, 1).findViewById(R.id.newsitem_content)).getText().toString().startsWith(name), 10000));
    }

    /** The intraday chart is uploaded and the share board offers WeChat; without WeChat a toast. */
    @Test
    public void shareUploadsTheChartAndOpensTheShareBoard() {
        KLineMainActivity a = open("600000.SS", "浦江银行");
        AppRunner.tap(a.findViewById(R.id.title_btn_right_share));
        assertTrue(runner.waitFor(() -> "抱歉，该设备未安装微信。请安装微信后再次尝试".equals(ShadowToast.getTextOfLatestToast()), 10000));
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(AppRunner.app().getPackageManager()).installPackage(wechat);
        AppRunner.tap(a.findViewById(R.id.title_btn_right_share));
        assertTrue(runner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
        runner.report();
        File[] shared = new File(StubServerProcess.STATE, "files/share").listFiles();
        assertTrue(shared != null && shared.length > 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    /** On the commentstate-th open the prompt shows the server's text; 去评价 opens the market. */
    @Test
    public void ratingPromptOpensTheMarket() {
        prefs.edit().putInt("commentstate", 3).putInt("openCount", 3)
                .putString("comment_approve", "喜欢买卖时机吗？给我们一个好评吧！").commit();
        open("600000.SS", "浦江银行");
        android.app.Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(AppRunner.findText(prompt.getWindow().getDecorView(), "喜欢买卖时机吗？给我们一个好评吧！"));
        assertEquals(0, prefs.getInt("openCount", -1));
        AppRunner.tapText(prompt.getWindow().getDecorView(), "去评价");
        assertEquals("market://details?id=com.zalterix.recommendstock",
                shadowOf(AppRunner.app()).getNextStartedActivity().getData().toString());
        assertTrue(prefs.getBoolean("isCommentstate", false));
    }
}
