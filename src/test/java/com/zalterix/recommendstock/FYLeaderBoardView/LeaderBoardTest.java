/*
 * Robolectric tests drive the leaderboard fragment, the index detail screen, the my-indices screen
 * and the index order screen against a stub server. They check what the screens show against what
 * the same API returns when the test calls it directly. setUp gets a fresh guest number from the
 * server and stores it in the app's preferences, so every screen acts for an account with no
 * history. tearDown empties the stub server's purchase list, so purchases one test writes never
 * reach the next. Screens are started through AppRunner, UI conditions are awaited with bounded
 * timeouts, and Intents the app starts are read from Robolectric's shadow application.
 */
package com.zalterix.recommendstock.FYLeaderBoardView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterix.recommendstock.Bean.FYLIndexBean;
import com.zalterix.recommendstock.Bean.FYLIndexChartBean;
import com.zalterix.recommendstock.Bean.FYLIndexTransactionsBean;
import com.zalterix.recommendstock.Bean.FYLeaderBoardBean;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.TabView.FYLeaderBoardFragment;
import com.zalterix.recommendstock.TabView.MainFragmentActivity;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.UserInfo.MyIndexActivity;
import com.zalterix.recommendstock.network.ApiClient;
import com.zalterix.recommendstock.support.AppRunner;
import com.zalterix.recommendstock.support.StubServerProcess;

import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The wealth leaderboard, an index's details, my indices, subscribing to an index. The app keeps
 * their entries hidden; the screens run as the code starts them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeaderBoardTest {

    /**
     * Created anew in setUp for each test; starts activities and waits on UI conditions.
     */
    private AppRunner runner;
    /**
     * Guest number the server handed out in setUp; it is also the account written into stub
     * purchases, so the app treats them as this user's.
     */
    private String guestNo;

    @Before
    public void setUp() {
        runner = new AppRunner();
        // a device the server has not seen, with the guest number the app gets at its start
        guestNo = ApiClient.getInstance().createApi().getGuestNo("test-" + System.nanoTime()).toBlocking().first().getGuess_no();
        // commit() writes synchronously, so the guest number is stored before any screen is
        // started and reads it.
        AppRunner.app().getSharedPreferences(AppConfig.getInstance().prefsName, Context.MODE_PRIVATE).edit()
                .putString(AppConfig.getInstance().guestNoKey, guestNo).commit();
    }

    @After
    public void tearDown() {
        // Resets the stub server to no purchases, undoing whatever a test wrote.
        StubServerProcess.writePurchases("{\"purchases\":[]}");
    }

    /**
     * Both overloads cast the view found by id to TextView, so a missing id or a non-text view
     * fails with an exception rather than an assertion.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    // The board's top three of each period; a top rank opens its index, with the index's figures, chart and trades
    @Test
    public void leaderBoardOpensAnIndexWithItsFiguresAndTrades() {
        MainFragmentActivity main = runner.start(MainFragmentActivity.class, new Intent(AppRunner.app(), MainFragmentActivity.class));
        // commitNow adds the fragment synchronously, so its rank views exist before the wait
        // below.
        main.getSupportFragmentManager().beginTransaction().add(R.id.realtabcontent, new FYLeaderBoardFragment()).commitNow();
        // The board is fetched straight from the API, so expected names and percents come from the
        // served data rather than constants.
        FYLeaderBoardBean served = ApiClient.getInstance().createApi().getFyLeaderBoard("x", "").toBlocking().first();
        // The fragment loads asynchronously; the test waits up to 10 s for the first getD30Arr
        // entry to reach rank 1.
        assertTrue(runner.waitForTicking(() -> served.getD30Arr().get(0).getIndex_name().equals(text(main, R.id.user_rank_no_1_index_name)), 10000));
        assertEquals(served.getD30Arr().get(2).getPercent(), text(main, R.id.user_rank_no_3_index_percent));
        // Tapping the third child of the tab row switches the board to the getD180Arr list checked
        // below.
        AppRunner.tap(((ViewGroup) main.findViewById(R.id.ly_tab)).getChildAt(2));
        runner.settle(200);
        assertEquals(served.getD180Arr().get(1).getIndex_name(), text(main, R.id.user_rank_no_2_index_name));
        runner.report();
        AppRunner.tap(main.findViewById(R.id.user_rank_no_2_linerlayout));
        // Robolectric only records started activities, so the test takes the Intent here and
        // starts the detail screen itself.
        Intent open = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(FYLeaderBoardDesActivity.class.getName(), open.getComponent().getClassName());
        String indexNo = served.getD180Arr().get(1).getIndex_id();
        // The detail screen is keyed by the rank's getIndex_id, passed as the index_no extra.
        assertEquals(indexNo, open.getStringExtra("index_no"));

        FYLeaderBoardDesActivity des = runner.start(FYLeaderBoardDesActivity.class, open);
        // The describe, chart and transaction calls fetch the same data the screen loads, so each
        // field can be compared.
        FYLIndexBean index = ApiClient.getInstance().createApi().getFyIndexDescribe(indexNo).toBlocking().first();
        FYLIndexChartBean chart = ApiClient.getInstance().createApi().getFyIndexChartData(indexNo).toBlocking().first();
        FYLIndexTransactionsBean trades = ApiClient.getInstance().createApi().getFyIndexTransactions(indexNo).toBlocking().first();
        assertTrue(runner.waitForTicking(() -> text(des, R.id.fyl_index_des_text).equals(index.getIndex_des()), 10000));
        // Profit must show as an optionally signed number with exactly two decimals and a percent
        // sign, such as -3.25%, and equal the served value with % appended.
        assertTrue(text(des, R.id.fyl_index_profit).matches("-?\\d+\\.\\d\\d%"));
        assertEquals(index.getIndex_profit() + "%", text(des, R.id.fyl_index_profit));
        assertEquals("超过" + index.getIndex_overall_profit() + "%的指标", text(des, R.id.fyl_index_overall_profit));
        // The end-date label fills only once chart data is drawn; waiting for it lets the tap
        // below act on loaded points.
        assertTrue(runner.waitForTicking(() -> text(des, R.id.fyl_index_linechart_end_date).length() > 0, 10000));
        runner.report();
        AppRunner.tap(des.findViewById(R.id.fyl_index_linechart_all));
        // With the whole range chosen, the start label must equal the first chart point's date.
        assertEquals(chart.getIndex_linechart().get(0).getDate(), text(des, R.id.fyl_index_linechart_start_date));
        View hold = des.findViewById(R.id.fyl_index_hold);
        AppRunner.scrollIntoView(hold);
        AppRunner.tap(hold);
        // The condition is never true, so this just lets 500 ms of app time pass for the holdings
        // list to load; the result is ignored.
        runner.waitForTicking(() -> false, 500);
        runner.report();
        ListView holds = FYLHoldListFragment.instance.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        assertEquals(View.VISIBLE, holds.getVisibility());
        // The holdings list must have exactly one more adapter row than getHoldArr has entries.
        assertEquals(trades.getHoldArr().size() + 1, holds.getAdapter().getCount());
        AppRunner.tap(des.findViewById(R.id.title_btn_order));
        Intent order = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(FYLeaderBoardIndexOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(indexNo, order.getStringExtra("index_no"));
    }

    // Without a subscription a placeholder; a purchase the server holds shows with its end date and leads on
    @Test
    public void myIndicesShowTheSubscribedOnes() {
        // One Intent starts both screens below; the first runs before any purchase exists for the
        // new guest, so the placeholder text must show.
        Intent intent = new Intent(AppRunner.app(), MyIndexActivity.class).putExtra("titleStr", "我的指标");
        MyIndexActivity none = runner.start(MyIndexActivity.class, intent);
        assertTrue(runner.waitFor(() -> runner.visibleTexts().contains("您还没有订购指数"), 10000));

        // One index purchase for this guest, I1003 ending 2099-06-30, which the next screen must
        // list.
        StubServerProcess.writePurchases("{\"purchases\":[{\"account\":\"" + guestNo + "\",\"product\":\"index\",\"index_no\":\"I1003\","
                + "\"transaction_id\":\"T55\",\"start\":\"2020-01-01\",\"end\":\"2099-06-30\"}]}");
        MyIndexActivity mine = runner.start(MyIndexActivity.class, intent);
        ListView list = mine.findViewById(R.id.id_stickynavlayout_innerscrollview);
        // A single purchase gives two adapter rows, and the purchase is read at position 1.
        assertTrue(runner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
        runner.report();
        View row = AppRunner.shownRow(list, 1);
        assertEquals("科技先锋", text(row, R.id.index_name));
        assertEquals("2099-06-30", text(row, R.id.index_over_date));
        // The row's keep-buy button opens the order screen for the same index, and tapping the row
        // itself opens the index detail.
        AppRunner.tap(row.findViewById(R.id.index_keep_buy));
        Intent renew = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(FYLeaderBoardIndexOrderActivity.class.getName(), renew.getComponent().getClassName());
        assertEquals("I1003", renew.getStringExtra("index_no"));
        AppRunner.tapRow(list, 1);
        assertEquals(FYLeaderBoardDesActivity.class.getName(), shadowOf(AppRunner.app()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Joins year, month and day with 年, 月 and 日, without zero padding, to match the order screen's
     * date labels.
     */
    private static String day(LocalDate d) {
        return d.getYear() + "年" + d.getMonthValue() + "月" + d.getDayOfMonth() + "日";
    }

    // A period, then a pay method; payment stays unpaid; a renewal starts at the current end; a full quota stops it
    @Test
    public void subscribingNeedsPeriodAndPayMethodAndStaysUnpaid() {
        Intent intent = new Intent(AppRunner.app(), FYLeaderBoardIndexOrderActivity.class).putExtra("index_no", "I1001").putExtra("index_name", "稳健成长");
        FYLeaderBoardIndexOrderActivity order = runner.start(FYLeaderBoardIndexOrderActivity.class, intent);
        View screen = order.getWindow().getDecorView();
        // Until a plan is chosen, the start-date label shows dashes.
        assertTrue(runner.waitFor(() -> text(order, R.id.fyl_index_sell_date).startsWith("----"), 10000));
        AppRunner.tapText(screen, "确认支付");
        // Paying with no plan stops at the 请选择套餐 toast; with a plan but no pay method it stops at
        // 请选择支付方式.
        assertEquals("请选择套餐", ShadowToast.getTextOfLatestToast());
        AppRunner.tapText(screen, "3个月");
        // Today is taken in the Asia/Shanghai zone; a 3-month plan starts today and must end
        // exactly three months later.
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Shanghai"));
        assertEquals(day(today), text(order, R.id.fyl_index_sell_date));
        assertEquals(day(today.plusMonths(3)), text(order, R.id.fyl_index_over_date));
        AppRunner.tapText(screen, "确认支付");
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        AppRunner.tapText(screen, "支付宝支付");
        runner.report();
        AppRunner.tapText(screen, "确认支付");
        // Confirming sets PayForIndex in prefs at once; the 支付失败 toast must follow within 20 s,
        // and the server must still list no index for the guest.
        assertTrue(AppRunner.app().getSharedPreferences(AppConfig.getInstance().prefsName, Context.MODE_PRIVATE).getBoolean("PayForIndex", false));
        assertTrue(runner.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(ApiClient.getInstance().createApi().getMyIndex(guestNo).toBlocking().first().getArray().isEmpty());

        // a renewal counts from the current end; another index has sold its daily quota
        String end = today.plusDays(10).toString();
        // Three purchases: this guest's I1001 ending ten days from today, and two other accounts'
        // I1003 bought today with an empty end.
        StubServerProcess.writePurchases("{\"purchases\":["
                + "{\"account\":\"" + guestNo + "\",\"product\":\"index\",\"index_no\":\"I1001\",\"transaction_id\":\"T1\",\"start\":\"2020-01-01\",\"end\":\"" + end + "\"},"
                + "{\"account\":\"900001\",\"product\":\"index\",\"index_no\":\"I1003\",\"transaction_id\":\"T2\",\"start\":\"" + today + "\",\"end\":\"\"},"
                + "{\"account\":\"900002\",\"product\":\"index\",\"index_no\":\"I1003\",\"transaction_id\":\"T3\",\"start\":\"" + today + "\",\"end\":\"\"}]}");
        FYLeaderBoardIndexOrderActivity renew = runner.start(FYLeaderBoardIndexOrderActivity.class, intent);
        assertTrue(runner.waitFor(() -> text(renew, R.id.fyl_index_sell_date).startsWith("----"), 10000));
        AppRunner.tapText(renew.getWindow().getDecorView(), "1年");
        // For a renewal the new start is the current end, ten days ahead, not today.
        assertEquals(day(today.plusDays(10)), text(renew, R.id.fyl_index_sell_date));
        FYLeaderBoardIndexOrderActivity full = runner.start(FYLeaderBoardIndexOrderActivity.class,
                new Intent(intent).putExtra("index_no", "I1003").putExtra("index_name", "科技先锋"));
        // visibleTexts takes no activity argument, so the runner's current activity is pointed at
        // the third screen before it is read.
        runner.current = full;
        assertTrue(runner.waitFor(() -> runner.visibleTexts().contains("该指标订购人数已满"), 10000));
    }
}
