/*
 * Drives the billboard tab of the launched app through AppRunner against the stub server. It
 * checks the overview for picked days, the three ranking lists, and the stock and department pages
 * they open. Expected values come from the same server through ApiService: setUp reads the trading
 * dates, newest first, and count builds the overview's 上榜 line for a date. Every test starts with
 * the main activity on the billboard tab showing the newest day. Days change only through the
 * on-screen calendar, by tapDay and pick, and new pages are checked by the intents they start.
 */
package com.zalterix.recommendstock.BillBoard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterix.recommendstock.Bean.BillBoardGetStockRankBean;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.network.ApiClient;
import com.zalterix.recommendstock.network.ApiService;
import com.zalterix.recommendstock.support.AppRunner;
import com.zalterix.recommendstock.support.StubServerProcess;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The billboard tab (overview by day, rankings) and its stock and department pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BillBoardTest {

    /**
     * Talks to the same stub server as the app, so the tests compare the screen with that server's
     * answers.
     */
    private final ApiService api = ApiClient.getInstance().createApi();
    private AppRunner runner;
    private Activity main;
    private List<String> dates;

    @Before
    public void setUp() {
        runner = new AppRunner();
        AppRunner.allowStorage();
        // Committed before launch, so the launched app already reads firstOpen as false.
        AppRunner.app().getSharedPreferences(AppConfig.getInstance().prefsName, Context.MODE_PRIVATE)
                .edit().putBoolean("firstOpen", false).commit();
        // The server's trading dates: index 0 is the newest, and 1 and 2 are the days before it.
        dates = api.getTime().toBlocking().first().getError_msg();
        runner.launch();
        // Waits up to 20 s for the main activity that follows the launcher.
        main = runner.followNext(20000);
        AppRunner.tap(main.findViewById(R.id.buttom_btn_fy_leaderboard));
        // The newest day's count is the sign that the tab has loaded, so no test starts before its
        // data is shown.
        assertTrue(runner.waitFor(() -> count(dates.get(0)).equals(text(R.id.today_ranking_num)), 15000));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String count(String date) {
        // Must match the label exactly, including the two spaces after 上榜; for 7 listed stocks it
        // reads 上榜  7家.
        return "上榜  " + api.getStockRank(date).toBlocking().first().getCognateData().getError_msg().size() + "家";
    }

    private ListView list(Class<?> adapter, String row) {
        // Waits for a ListView anywhere in the main window that has that adapter class and shows
        // the row text.
        ListView found = runner.waitForList(main.getWindow().getDecorView(), adapter, row, 15000);
        assertNotNull(row, found);
        return found;
    }


    private Intent next(Class<?> expected) {
        // Reads the next queued launch without removing it, then checks the component it targets.
        Intent intent = shadowOf(AppRunner.app()).peekNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Scrolls the shown text into the window if needed, waits until a finger can reach it, and taps it. The
     * window is drawn on each tick as a device draws its frames: a pager's scroll to a tapped tab moves only
     * when it is drawn.
     */
    private void tapWhenReachable(View root, String text) {
        View window = root.getRootView();
        // One offscreen bitmap the size of the window, reused for every tick's draw.
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        assertTrue(text, runner.waitForTicking(() -> {
            window.draw(frame);
            // Looked up again on each tick, because the view may appear only after the pager has
            // moved.
            View view = AppRunner.findText(root, text);
            if (view != null) {
                AppRunner.scrollIntoView(view);
            }
            try {
                // reachablePoint fails with an AssertionError while the view cannot be touched
                // yet, which here only means trying again on the next tick.
                AppRunner.reachablePoint(view);
                return true;
            } catch (AssertionError notYet) {
                return false;
            }
        }, 15000));
        AppRunner.tapText(root, text);
    }

    /** The Sunday before the newest day: a day without entries. */
    private String sunday() {
        Calendar day = Calendar.getInstance();
        // java.sql.Date parses and prints the yyyy-mm-dd form the server's dates use.
        day.setTime(java.sql.Date.valueOf(dates.get(0)));
        // The do-while steps back at least one day, so if the newest day is itself a Sunday, the
        // result is the Sunday a week earlier.
        do {
            day.add(Calendar.DAY_OF_MONTH, -1);
        } while (day.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
        return new java.sql.Date(day.getTimeInMillis()).toString();
    }

    /** Opens the calendar from the date header, taps the day as a user would and waits for its count. */
    private void pick(String date) {
        tapDay(date);
        // The 上榜 count is compared with the server's count for that day, so pick returns only
        // after the new day has loaded.
        assertTrue(runner.waitFor(() -> count(date).equals(text(R.id.today_ranking_num)), 15000));
        assertTrue(text(R.id.billboard_date).startsWith(date));
    }

    private void tapDay(String date) {
        // Opens the calendar, whose parts are read by position: child 0 is a title bar with the
        // previous-month control first and the yyyy年MM月 title second, and child 2 is the day grid.
        AppRunner.tap(main.findViewById(R.id.select_date));
        ViewGroup picker = (ViewGroup) ((ViewGroup) main.findViewById(R.id.datepicker)).getChildAt(0);
        ViewGroup titleBar = (ViewGroup) picker.getChildAt(0);
        String title = date.substring(0, 4) + "年" + date.substring(5, 7) + "月";
        // Only the previous-month control is tapped, at most 24 times, so the target month must
        // not be later than the month shown.
        for (int i = 0; i < 24 && !title.equals(((TextView) titleBar.getChildAt(1)).getText().toString()); i++) {
            AppRunner.tap(titleBar.getChildAt(0));
        }
        View month = picker.getChildAt(2);
        // Cell positions come from the grid's width, so the grid must be laid out first.
        assertTrue(runner.waitFor(() -> month.getWidth() > 0, 5000));
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)) - 1, 1);
        // Cells run Sunday first: the weekday offset of the 1st plus the day minus one. A month
        // starting on a Wednesday (offset 3) puts day 10 in cell 12, which is column 5, row 1.
        int cell = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + Integer.parseInt(date.substring(8)) - 1;
        // Taps the centre of the cell. getWidth() / 7 is integer division, so columns are whole
        // pixels wide; rows are 44 dp tall, hence the density factor.
        float x = (cell % 7 + 0.5f) * (month.getWidth() / 7);
        float y = (cell / 7 + 0.5f) * 44 * main.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap, sent straight to the grid.
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private int shown(int id) {
        return main.findViewById(id).getVisibility();
    }

    /** The overview opens on the newest day; a day picked in the calendar reloads the header, count and sections. */
    @Test
    public void overviewFollowsThePickedDay() {
        // Each section shows only the picked day's rows, or its no-data text on a day without entries.
        assertTrue(text(R.id.billboard_date).startsWith(dates.get(0)));
        // The third top-department row appears only once the newest day's sections have loaded.
        assertTrue(runner.waitFor(() -> shown(R.id.T_Sales_Department_row_3) == View.VISIBLE, 15000));
        pick(sunday());
        assertTrue(runner.waitFor(() -> shown(R.id.T_Sales_Department_none_data) == View.VISIBLE, 15000));
        for (int id : new int[] {R.id.T_Sales_Department_row_1, R.id.T_Sales_Department_row_2, R.id.T_Sales_Department_row_3,
                R.id.more_T_Sales_Department, R.id.more_abnormal_Sales_Department}) {
            // With no entries, every row and both more links are hidden.
            assertEquals(View.GONE, shown(id));
        }
        assertEquals(View.VISIBLE, shown(R.id.mechanism_none_data));
        assertEquals(View.VISIBLE, shown(R.id.abnormal_Sales_Department_none_data));
        pick(dates.get(1));
        // Picking a day closes the calendar again.
        assertEquals(View.GONE, main.findViewById(R.id.datepicker).getVisibility());
        // 异动营业部: 国泰君安 bought 000858 and sold 600276 that day; the two-stock card shows the buy over the sell.
        View unusual = main.findViewById(R.id.abnormal_Sales_Department_data_linearlayout);
        assertTrue(runner.waitFor(() -> AppRunner.findText(unusual, "1265.4万") != null, 15000));
        assertNotNull(AppRunner.findText(unusual, "- 4013.2万"));
        // Two days back one stock was listed, with two institutions and two same-day in-and-out trades.
        pick(dates.get(2));
        // Only two rows exist that day, so row 3 is hidden while row 2 shows, and neither the
        // no-data text nor the more link appears.
        assertTrue(runner.waitFor(() -> shown(R.id.T_Sales_Department_row_3) == View.GONE, 15000));
        assertEquals(View.VISIBLE, shown(R.id.T_Sales_Department_row_2));
        assertEquals(View.GONE, shown(R.id.T_Sales_Department_none_data));
        assertEquals(View.GONE, shown(R.id.more_T_Sales_Department));
        assertEquals(View.GONE, shown(R.id.mechanism_none_data));
        assertEquals("2", text(R.id.mechanism_data_1_stock_num));
    }

    /** A day that cannot be loaded closes the loading dialog and says so. */
    @Test
    public void overviewSaysSoWhenTheDayCannotBeLoaded() {
        assertTrue(runner.waitFor(() -> shown(R.id.T_Sales_Department_row_3) == View.VISIBLE, 15000));
        // With the server stopped, the day's request fails. tapDay is used rather than pick,
        // because pick's wait would call the same stopped server.
        StubServerProcess.stop();
        try {
            tapDay(dates.get(1));
            assertTrue(runner.waitFor(() -> ShadowToast.showedToast("网络异常！"), 15000));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Restarted in finally so that a failed assertion does not leave later tests without a
            // server.
            StubServerProcess.ensureRunning();
        }
    }

    /** The rankings of stocks (three orders), departments and institutions; rows open a stock's or a department's page. */
    @Test
    public void rankingsOrderAndOpenDetails() {
        // Fetched first, so the expected top rows of each order come from the same day the screen
        // shows.
        BillBoardGetStockRankBean rank = api.getStockRank(dates.get(0)).toBlocking().first();
        View board = main.getWindow().getDecorView();
        AppRunner.tap(main.findViewById(R.id.textBillBoard));
        String top = rank.getCognateData().getError_msg().get(0).getStock_name();
        ListView stocks = list(BillBoardRankStockFragment.StockAdapter.class, top);
        // Switches the stock ranking to net-buy order, whose first stock is topBuy.
        tapWhenReachable((View) stocks.getParent(), "按净买入");
        String topBuy = rank.getBuyingData().getError_msg().get(0).getStock_name();
        // Checked on the list's second child, which is the row tapped below.
        assertTrue(runner.waitFor(() -> stocks.getChildCount() > 1 && AppRunner.findText(stocks.getChildAt(1), topBuy) != null, 5000));
        runner.report();
        AppRunner.tapRow(stocks, 1);
        // The stock page gets the day being shown as currentDate.
        assertEquals(dates.get(0), next(BillBoardStockDesActivity.class).getStringExtra("currentDate"));

        tapWhenReachable(board, "营业部");
        ListView departments = list(BillBoardRankDepartmentFragment.DepartmentAdapter.class, "东方证券拉萨团结路");
        tapWhenReachable(departments, "东方证券拉萨团结路");
        runner.report();
        // A department row passes the department's code, not its name.
        assertEquals("D04", shadowOf(AppRunner.app()).getNextStartedActivity().getStringExtra("department_code"));

        tapWhenReachable(board, "机构");
        ListView institutions = list(BillBoardRankInstitutionFragment.InstitutionAdapter.class, "宁泰新能");
        tapWhenReachable(institutions, "宁泰新能");
        assertEquals("300750", next(BillBoardStockDesActivity.class).getStringExtra("stock_code"));

        // A day without entries shows each list's empty text.
        pick(sunday());
        // The three lists are still the same ListView objects after the day changes. Each must be
        // hidden, with the nothing_lable found through the list's parent shown instead.
        for (ListView shown : new ListView[] {stocks, departments, institutions}) {
            assertTrue(runner.waitFor(() -> shown.getVisibility() == View.GONE, 15000));
            assertEquals(View.VISIBLE, ((View) shown.getParent()).findViewById(R.id.nothing_lable).getVisibility());
        }
        runner.report();
    }

    /** A stock's entries per listing reason; a department opens its page for the same day. */
    @Test
    public void stockEntriesOpenDepartments() {
        tapWhenReachable(main.getWindow().getDecorView(), "宁泰新能");
        // The tapped overview name must open the stock page within a second.
        Activity stock = runner.followNext(1000);
        assertEquals(BillBoardStockDesActivity.class, stock.getClass());
        runner.current = stock;
        // One stock can be listed for several reasons on a day, and each reason is shown with its
        // own heading.
        assertTrue(runner.waitFor(() -> runner.visibleTexts().contains("上榜理由：日涨幅偏离值达7%"), 15000));
        assertTrue(runner.visibleTexts().contains("上榜理由：连续三个交易日内涨幅偏离值累计达20%"));
        runner.report();
        tapWhenReachable(stock.getWindow().getDecorView(), "国泰君安南京太平南路");
        Intent department = next(BillBoardDepartmentDesFragment.class);
        // The department page receives the department's code and the stock page's day.
        assertEquals("D03", department.getStringExtra("department_code"));
        assertEquals(dates.get(0), department.getStringExtra("currentDate"));
    }

    /** A department's trades of the day and of the month; a month row opens the stock's page on its own day. */
    @Test
    public void departmentTradesTodayAndThisMonth() {
        tapWhenReachable(main.getWindow().getDecorView(), "东方证券拉萨团结路");
        // main now points at the department page, so list and the window lookups below search it.
        main = runner.followNext(1000);
        assertEquals(BillBoardDepartmentDesFragment.class, main.getClass());
        runner.current = main;
        ListView today = list(BillBoardDepartmentDetailTodayListFragment.TodayStockAdapter.class, "宁泰新能");
        // A stock traded only on an earlier day must not appear in today's list.
        assertTrue(AppRunner.findText(today, "恒康医药") == null);
        runner.report();
        // The 近一月 tab switches to the month list, which does include that earlier trade.
        tapWhenReachable(main.getWindow().getDecorView(), "近一月");
        ListView month = list(BillBoardDepartmentDetailMonthListFragment.MonthStockAdapter.class, "恒康医药");
        tapWhenReachable(month, "恒康医药");
        runner.report();
        Intent stock = next(BillBoardStockDesActivity.class);
        assertEquals("600276", stock.getStringExtra("stock_code"));
        // A month row opens the stock on the day of that trade, not on the newest day.
        assertEquals(dates.get(1), stock.getStringExtra("currentDate"));
    }
}
