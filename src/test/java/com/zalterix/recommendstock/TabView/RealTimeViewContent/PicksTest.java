/*
 * Tests for the real-time picks tab, run against the stub server: the hot, real-time and rank
 * pages, the full ranking, and sector lists. picksPage launches the whole app, waits for the main
 * screen, selects the tab and a pager page, steps the pager's scroll until that page is in place,
 * and returns the page's fragment. Watchlist changes are confirmed by asking the server through
 * checkStock with the same device id the app uses. The paid case writes a purchase to the stub
 * server and clears it afterwards, because the server's purchase data outlives a single test.
 */
package com.zalterix.recommendstock.TabView.RealTimeViewContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.KLineView.KLineMainActivity;
import com.zalterix.recommendstock.TabView.MainFragmentActivity;
import com.zalterix.recommendstock.TabView.RealTimeSelectFragment;
import com.zalterix.recommendstock.TabView.RealTimeViewContent.ALLRankViewContent.ALLRankListViewActivity;
import com.zalterix.recommendstock.TabView.RealTimeViewContent.StockTagsListViewActivity.StockTagsListViewActivity;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.UserInfo.PayOrderActivity;
import com.zalterix.recommendstock.network.ApiClient;
import com.zalterix.recommendstock.support.AppRunner;
import com.zalterix.recommendstock.support.StubServerProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Tab 1 实时选股: hot, real-time and rank pages, the full ranking and a sector. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicksTest {

    private AppRunner runner;
    private String udid;

    @Before
    public void setUp() {
        runner = new AppRunner();
        // Storage is allowed and firstOpen is stored as false before the app is launched, so both
        // are in place when it starts.
        AppRunner.allowStorage();
        AppRunner.app().getSharedPreferences(AppConfig.getInstance().prefsName, Context.MODE_PRIVATE)
                .edit().putBoolean("firstOpen", false).commit();
        // Uses the same device id the app sends, so server queries in inList and addUser concern
        // this device.
        udid = Tools.getDeviceUniqueId(AppRunner.app());
    }

    /** Opens tab 1 and returns its page number `page` once shown. */
    private Fragment picksPage(int page) {
        // followNext waits up to 20000 ms for the activity that launch leads to, which must be the
        // main screen.
        runner.launch();
        Activity main = runner.followNext(20000);
        assertEquals(MainFragmentActivity.class, main.getClass());
        AppRunner.tap(main.findViewById(R.id.buttom_btn_realtime));
        runner.settle(300);
        // tab stays null if no RealTimeSelectFragment is found, and the next line then throws a
        // NullPointerException.
        RealTimeSelectFragment tab = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof RealTimeSelectFragment) {
                tab = (RealTimeSelectFragment) f;
            }
        }
        android.support.v4.view.ViewPager pager = tab.getView().findViewById(R.id.viewPager_realtime);
        // page indexes the array: 0 hot, 1 real-time, 2 rank; any other value throws
        // ArrayIndexOutOfBoundsException.
        AppRunner.tap(tab.getView().findViewById(new int[] {R.id.texthot, R.id.textnew, R.id.textrank}[page]));
        // the pager slides on each drawn frame, as on a device
        assertTrue(runner.waitForTicking(() -> {
            pager.computeScroll();
            return pager.getScrollX() == page * pager.getWidth();
        }, 5000));
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            // && binds tighter than ||, so each pair matches one page index with its fragment
            // class.
            if (page == 0 && f instanceof HotRecommendActivity || page == 1 && f instanceof NowRecommendActivity
                    || page == 2 && f instanceof RankRecommendActivity) {
                return f;
            }
        }
        throw new AssertionError("page " + page);
    }

    private boolean inList(String code) {
        // checkStock answers with issave "1" when the code is on this device's watchlist; the
        // empty argument is passed as is.
        return "1".equals(ApiClient.getInstance().createApi().checkStock(udid, "", code).toBlocking().first().getIssave());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Rows of a recommendation list: headers excluded. */
    private ListView pickList(Fragment page) {
        ListView list = page.getView().findViewById(R.id.listview_now_recommend);
        // The adapter count includes headers and footers, so the wait ends only when at least one
        // real data row exists.
        assertTrue(runner.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount(), 10000));
        return list;
    }

    // Unpaid: 7 rows under the "购买专业版…" header, which opens payment; + adds; a row opens the chart.
    @Test
    public void hotPicksUnpaidShowSevenRowsAddAndOpen() {
        ListView list = pickList(picksPage(0));
        ListAdapter a = list.getAdapter();
        // Unpaid lists have two headers; subtracting them from the count leaves 7 pick rows.
        assertEquals(2, list.getHeaderViewsCount());
        assertEquals(7, a.getCount() - 2);
        runner.report();
        // Position 1 is the second header, the buy offer, and tapping it opens the payment screen.
        assertEquals("购买专业版查看更多最新股票的信号", text(AppRunner.shownRow(list, 1), R.id.lable));
        AppRunner.tapRow(list, 1);
        assertEquals(PayOrderActivity.class.getName(),
                shadowOf(AppRunner.app()).getNextStartedActivity().getComponent().getClassName());
        // Position 2 is the first pick, just below the two headers.
        String code = text(AppRunner.shownRow(list, 2), R.id.strStocId);
        assertTrue(!inList(code));
        AppRunner.tap(AppRunner.shownRow(list, 2).findViewById(R.id.btnControl));
        // Adding runs asynchronously, so the server is polled for up to 10 s.
        assertTrue(runner.waitFor(() -> inList(code), 10000));
        AppRunner.tapRow(list, 2);
        Intent chart = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(KLineMainActivity.class.getName(), chart.getComponent().getClassName());
        // The chart's stock_no is the row's code plus a dot and a market suffix.
        assertTrue(chart.getStringExtra("stock_no").startsWith(code + "."));
    }

    // Paid: a purchase of 专业版 written by this test (its own id: the server keeps each id's devices) gives
    // up to 15 rows (all 10 picks) and no buy header.
    @Test
    public void hotPicksPaidShowAllRowsWithoutOffer() {
        // addUser registers this device id and returns its account number, which the purchase
        // record refers to.
        String guestNo = ApiClient.getInstance().createApi().addUser(udid, "", "", "", "", "", "", "", "", "", "1")
                .toBlocking().first().getUserNo();
        // The transaction id includes the device id, so each run is distinct. The finally block
        // empties the purchases so later tests see an unpaid account again.
        StubServerProcess.writePurchases("{\"purchases\":[{\"account\":\"" + guestNo
                + "\",\"product\":\"pro\",\"transaction_id\":\"TJ29-" + udid + "\",\"start\":\"\",\"end\":\"\"}]}");
        try {
            ListView list = pickList(picksPage(0));
            assertEquals(1, list.getHeaderViewsCount());
            // A paid account gets one header and all 10 picks.
            assertEquals(10, list.getAdapter().getCount() - 1);
        } finally {
            StubServerProcess.writePurchases("{\"purchases\":[]}");
        }
    }

    // The real-time page lists the picks and + adds one.
    @Test
    public void nowPicksAddOne() {
        ListView list = pickList(picksPage(1));
        runner.report();
        // The first data row sits right after the headers.
        View row = AppRunner.shownRow(list, list.getHeaderViewsCount());
        String code = text(row, R.id.strStocId);
        AppRunner.tap(row.findViewById(R.id.btnControl));
        assertTrue(runner.waitFor(() -> inList(code), 10000));
    }

    // The index header opens 上证, a ranking child opens its chart, a 板块 child its sector, 全榜单 the full list.
    @Test
    public void rankPageOpensIndexStockSectorAndFullList() {
        Fragment page = picksPage(2);
        ExpandableListView groups = page.getView().findViewById(R.id.rankExpandableListView);
        // The rank page is ready once all six groups exist.
        assertTrue(runner.waitFor(() -> groups.getExpandableListAdapter() != null
                && groups.getExpandableListAdapter().getGroupCount() == 6, 10000));
        // The index change text fills only after quote data arrives, so the test waits for it
        // before reading the index name.
        assertTrue(runner.waitFor(() -> !text(page.getView(), R.id.szIncrease).isEmpty(), 10000));
        assertEquals("上证指数", text(page.getView(), R.id.szExponent));
        AppRunner.tap(page.getView().findViewById(R.id.sz));
        assertEquals("1A0001.SS", shadowOf(AppRunner.app()).getNextStartedActivity().getStringExtra("stock_no"));

        // Group positions are looked up by label rather than assumed; either stays -1 if its label
        // is missing.
        int sectors = -1;
        int gainers = -1;
        for (int i = 0; i < 6; i++) {
            String label = text(groups.getExpandableListAdapter().getGroupView(i, false, null, groups), R.id.groupName);
            sectors = "板块".equals(label) ? i : sectors;
            gainers = "涨幅榜".equals(label) ? i : gainers;
        }
        // The group is expanded first, because flat positions of children exist only while their
        // group is open.
        AppRunner.tapText(groups, "涨幅榜");
        int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(gainers, 0));
        View child = AppRunner.shownRow(groups, flat);
        AppRunner.tapRow(groups, flat);
        Intent chart = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(KLineMainActivity.class.getName(), chart.getComponent().getClassName());
        assertTrue(chart.getStringExtra("stock_no").startsWith(text(child, R.id.stockCode) + "."));

        // The gainers group is collapsed before sectors is expanded, so the sector child's flat
        // position is computed on the current layout.
        AppRunner.tapText(groups, "涨幅榜");
        AppRunner.tapText(groups, "板块");
        flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(sectors, 0));
        child = AppRunner.shownRow(groups, flat);
        AppRunner.tapRow(groups, flat);
        Intent sector = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(StockTagsListViewActivity.class.getName(), sector.getComponent().getClassName());
        assertEquals(text(child, R.id.stockName), sector.getStringExtra("titleStr"));

        // The gainers group header's button opens the full list, titled with the group label.
        flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(gainers));
        AppRunner.tap(AppRunner.shownRow(groups, flat).findViewById(R.id.groupBtn));
        Intent full = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(ALLRankListViewActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("涨幅榜", full.getStringExtra("titleStr"));
    }

    // The full 板块 ranking lists every sector and a row opens that sector's stocks.
    @Test
    public void fullRankingOpensASector() {
        ALLRankListViewActivity full = runner.start(ALLRankListViewActivity.class,
                new Intent(AppRunner.app(), ALLRankListViewActivity.class).putExtra("titleStr", "板块"));
        ListView list = full.findViewById(R.id.below_title_listView);
        // The full ranking counts as loaded at more than three rows.
        assertTrue(runner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3, 10000));
        View row = AppRunner.shownRow(list, 0);
        AppRunner.tapRow(list, 0);
        Intent sector = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(StockTagsListViewActivity.class.getName(), sector.getComponent().getClassName());
        assertEquals(text(row, R.id.stockName), sector.getStringExtra("titleStr"));
        // Sector tag numbers here begin with "T", as in T02.
        assertTrue(sector.getStringExtra("tagsNum").startsWith("T"));
    }

    // A sector lists its stocks with price and change; + adds one to the watchlist.
    @Test
    public void sectorListsStocksAndAddsOne() {
        // Sector T02 must come from the stub data with 申达汽车 as its first stock, code 600104, which
        // the + button adds.
        StockTagsListViewActivity tags = runner.start(StockTagsListViewActivity.class,
                new Intent(AppRunner.app(), StockTagsListViewActivity.class).putExtra("tagsNum", "T02").putExtra("titleStr", "汽车"));
        ListView list = tags.findViewById(R.id.below_title_listView);
        assertTrue(runner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 10000));
        assertTrue(runner.visibleTexts().contains("汽车"));
        runner.report();
        View row = AppRunner.shownRow(list, list.getHeaderViewsCount());
        assertEquals("申达汽车", text(row, R.id.stock_Tags_Name));
        assertTrue(text(row, R.id.stock_Tags_Increase).endsWith("%"));
        AppRunner.tap(row.findViewById(R.id.stock_Tags_btnControl));
        assertTrue(runner.waitFor(() -> inList("600104"), 10000));
    }

    // Back from another sector opened on top, the first one shows its own name and stocks again.
    @Test
    public void sectorKeepsItsOwnStocksWhenReturnedTo() {
        // setup creates, starts and resumes the activity; pause and stop then put it in the
        // background, as when another screen covers it.
        ActivityController<StockTagsListViewActivity> first = Robolectric.buildActivity(StockTagsListViewActivity.class,
                new Intent(AppRunner.app(), StockTagsListViewActivity.class).putExtra("tagsNum", "T02").putExtra("titleStr", "汽车")).setup();
        first.pause().stop();
        // A second sector with a different tag opens on top.
        runner.start(StockTagsListViewActivity.class,
                new Intent(AppRunner.app(), StockTagsListViewActivity.class).putExtra("tagsNum", "T01").putExtra("titleStr", "银行"));
        // restart and resume replay the return to the first sector.
        first.restart().resume();
        ListView list = first.get().findViewById(R.id.below_title_listView);
        assertTrue(runner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 10000));
        // The settle lets any reload finish, so the checks see the final title and rows, which
        // must still be T02's.
        runner.settle(1000);
        assertEquals("汽车", text(first.get().getWindow().getDecorView(), R.id.title_text));
        assertEquals("申达汽车", text(AppRunner.shownRow(list, list.getHeaderViewsCount()), R.id.stock_Tags_Name));
    }
}
