/*
 * Runs tab 2 of the launched app against the stub server, as an unpaid user and as a buyer of a
 * product. A test buys by writing the purchase list that the server serves, keyed to the guest
 * number the server gives this device, and tearDown empties that list again. openList launches the
 * app on first use and afterwards only switches tabs on the same main activity. next takes each
 * started intent in turn to check which page a tap opened.
 */
package com.zalterix.recommendstock.DarkHorseView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.zalterix.recommendstock.KLineView.KLineMainActivity;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.UserInfo.PayOrderActivity;
import com.zalterix.recommendstock.network.ApiClient;
import com.zalterix.recommendstock.support.AppRunner;
import com.zalterix.recommendstock.support.StubServerProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The dark-horse club's lists and the online-agent picks on tab 2, for unpaid users and for buyers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DarkHorseTest {

    private AppRunner runner;
    private Activity main;

    @Before
    public void setUp() {
        runner = new AppRunner();
        AppRunner.allowStorage();
        AppRunner.app().getSharedPreferences(AppConfig.getInstance().prefsName, Context.MODE_PRIVATE)
                .edit().putBoolean("firstOpen", false).commit();
        // The pages are kept in static fields; the app ends its process on leaving, this test JVM does not.
        TodayBuyFragment.instance = null;
        TodaySellFragment.instance = null;
        TodayHoldFragment.instance = null;
    }

    @After
    public void tearDown() {
        // Empties the purchases so that a buy in one test does not make the next test's user a
        // member.
        StubServerProcess.writePurchases("{\"purchases\":[]}");
    }

    private void buy(String... products) {
        // Purchases are written under the guest number the server returns for this device's id, so
        // the app sees them as its own.
        String guest = ApiClient.getInstance().createApi().getGuestNo(Tools.getDeviceUniqueId(AppRunner.app()))
                .toBlocking().first().getGuess_no();
        StringBuilder json = new StringBuilder("{\"purchases\":[");
        for (String product : products) {
            // The opening text is 14 characters long, so a comma goes before every entry except
            // the first. Each transaction id gets System.nanoTime() appended so the ids differ.
            json.append(json.length() > 14 ? "," : "").append("{\"account\":\"").append(guest).append("\",\"product\":\"")
                    .append(product).append("\",\"transaction_id\":\"T-").append(product).append(System.nanoTime()).append("\",\"start\":\"\",\"end\":\"\"}");
        }
        StubServerProcess.writePurchases(json.append("]}").toString());
    }

    private ListView openList(int tab, Class<?> adapter, String row) {
        // Only the first call launches the app; later calls in the same test reuse main and just
        // switch tab.
        if (main == null) {
            runner.launch();
            main = runner.followNext(20000);
            AppRunner.tap(main.findViewById(R.id.buttom_btn_darkhorse));
        }
        // The tab is tapped only once it has a click listener.
        assertTrue(runner.waitFor(() -> main.findViewById(tab).hasOnClickListeners(), 15000));
        AppRunner.tap(main.findViewById(tab));
        ListView list = runner.waitForList(main.getWindow().getDecorView(), adapter, row, 15000);
        assertNotNull(row, list);
        // The condition never holds, so this only runs the clock for the full second.
        runner.waitForTicking(() -> false, 1000); // the pager slides to the page
        runner.report();
        return list;
    }


    private Intent next(Class<?> expected) {
        // getNextStartedActivity removes the intent from the queue, so each call checks the next
        // launch in order.
        Intent intent = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** An unpaid user sees today's buys (not hidden behind the rise panel), masked rows that lead to payment, and holds. */
    @Test
    public void unpaidUserSeesListsAndMaskedRowsLeadToPayment() {
        ListView buys = openList(R.id.textbuy, TodayBuyFragment.BuyListAdapter.class, "浦江银行");
        // A height above zero shows the row is actually laid out in the list.
        assertTrue(AppRunner.findText(buys, "浦江银行").getHeight() > 0);
        assertNotNull(AppRunner.findText(main.getWindow().getDecorView(), "购买"));
        AppRunner.tapText(buys, "浦江银行");
        assertEquals("600000.SS", next(KLineMainActivity.class).getStringExtra("stock_no"));
        // A masked row offers membership: tapping it opens payment for 黑马会.
        AppRunner.tapText(buys, "黑马会专享");
        assertEquals("黑马会", next(PayOrderActivity.class).getStringExtra("pay_order_type"));
        AppRunner.tapText(main.getWindow().getDecorView(), "最高涨幅");
        // The rise list masks rows in the same way.
        assertNotNull(runner.waitForList(main.getWindow().getDecorView(), TodayBuyFragment.RiseListAdapter.class, "黑马会专享", 5000));
        runner.report();
        // today's buys masked for non-members (宁泰新能, 海视科技) are named nowhere, the rise list included
        assertFalse(runner.visibleTexts().contains("宁泰新能") || runner.visibleTexts().contains("海视科技"));
        ListView holds = openList(R.id.texthold, TodayHoldFragment.HoldAdapter.class, "中平保险");
        // The holds list masks rows for non-members too.
        assertNotNull(AppRunner.findText(holds, "黑马会专享"));
    }

    /** A 黑马会 member gets every row unmasked and no buy button. */
    @Test
    public void memberSeesEveryRow() {
        // The product code apns makes this device a 黑马会 member.
        buy("apns");
        ListView buys = openList(R.id.textbuy, TodayBuyFragment.BuyListAdapter.class, "宁泰新能");
        assertNull(AppRunner.findText(buys, "黑马会专享"));
        assertNull(AppRunner.findText(main.getWindow().getDecorView(), "购买"));
    }

    /** Without 圈子 a pick opens payment for 圈子. */
    @Test
    public void unpaidPickOpensPayment() {
        ListView picks = openList(R.id.textagent, TodayAgentFragment.TeacherAdapter.class, "恒康医药");
        AppRunner.tapText(picks, "恒康医药");
        assertEquals("圈子", next(PayOrderActivity.class).getStringExtra("pay_order_type"));
    }

    /** A 圈子 buyer opens the pick's page, and its 看盘 opens the chart. */
    @Test
    public void buyerOpensPickDetailAndChart() {
        // The product code teacher buys 圈子.
        buy("teacher");
        ListView picks = openList(R.id.textagent, TodayAgentFragment.TeacherAdapter.class, "恒康医药");
        AppRunner.tapText(picks, "恒康医药");
        Activity detail = runner.followNext(1000);
        assertEquals(TodayAgentDesActivity.class, detail.getClass());
        WebView web = detail.findViewById(R.id.agent_des_web);
        // The page loads the pick's recommendation URL, with rid taken from the strId extra it was
        // started with.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("getTeacherRecommend.php?rid=" + detail.getIntent().getStringExtra("strId")));
        AppRunner.tapText(detail.getWindow().getDecorView(), "看盘");
        Intent chart = next(KLineMainActivity.class);
        // 看盘 passes the pick's stock code with the .SS suffix, together with the stock's name.
        assertEquals("600276.SS", chart.getStringExtra("stock_no"));
        assertEquals("恒康医药", chart.getStringExtra("stock_name"));
    }
}
