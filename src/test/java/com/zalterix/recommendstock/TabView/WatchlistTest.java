/*
 * Drives the watchlist tab under Robolectric against the server that ApiClient reaches, checking
 * that the app shows, opens, searches and edits what the server holds for this device. setUp runs
 * before every test and stores the AppRunner, the api and the device id that mainTabs and
 * serverList share. mainTabs seeds the server list through addStockToList, launches the app and
 * waits for MainFragmentActivity's left list to match. serverList reads the list back, so a test
 * can check what the app saved after a tap.
 */
package com.zalterix.recommendstock.TabView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Bean.SelfSelectBean;
import com.zalterix.recommendstock.KLineView.KLineMainActivity;
import com.zalterix.recommendstock.TabView.EditListView.EditListActivity;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.network.ApiClient;
import com.zalterix.recommendstock.network.ApiService;
import com.zalterix.recommendstock.support.AppRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The watchlist tab (NewSelfSelectFragment) and its search and editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchlistTest {

    private AppRunner runner;
    private ApiService api;
    private String udid;

    @Before
    public void setUp() {
        runner = new AppRunner();
        AppRunner.allowStorage();
        // Written with commit rather than apply, so the value is on disk before mainTabs launches
        // the app.
        prefs().edit().putBoolean("firstOpen", false).commit();
        api = ApiClient.getInstance().createApi();
        // The id is computed from the same application context the app runs in, so the list seeded
        // under it is the one the launched app loads.
        udid = Tools.getDeviceUniqueId(AppRunner.app());
    }

    /**
     * This opens the app's own preferences file, named by AppConfig.prefsName, so values written
     * here are the ones the app reads, and the reverse.
     */
    private static SharedPreferences prefs() {
        return AppRunner.app().getSharedPreferences(AppConfig.getInstance().prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Each code must be accepted with sign "1", or the test fails before launch. The method waits
     * up to 20 s for the next activity and 10 s for the list. With no codes it waits for an
     * adapter with zero rows, e.g. mainTabs() in the search test.
     */
    private Activity mainTabs(String... codes) {
        for (String code : codes) {
            assertEquals("1", api.addStockToList(udid, "", code).toBlocking().first().getSign());
        }
        runner.launch();
        Activity main = runner.followNext(20000);
        assertEquals(MainFragmentActivity.class, main.getClass());
        ListView left = main.findViewById(R.id.left_container_listview);
        // The adapter is null until the first load, so it is checked before getCount; two codes
        // give two rows.
        assertTrue(runner.waitFor(() -> left.getAdapter() != null && left.getAdapter().getCount() == codes.length, 10000));
        return main;
    }

    /**
     * Column 0 of each row holds the name with the suffixed code, e.g. "申达汽车（600104.SS）".
     */
    private List<String> serverList() {
        List<String> codes = new ArrayList<>();
        for (List row : api.syncStockList(udid, "").toBlocking().first().getArr()) {
            codes.add(row.get(0).toString());
        }
        return codes;
    }

    // The rows show the server's quotes and open the chart with the list for prev/next.
    @Test
    public void watchlistRowsOpenTheChartWithTheList() {
        Activity main = mainTabs("600000", "000002");
        // On failure the message is every visible text joined by "|".
        assertTrue(String.join("|", runner.visibleTexts()), runner.waitFor(() -> runner.visibleTexts().contains("浦江银行")
                && runner.visibleTexts().contains("000002"), 5000));
        runner.report();
        ListView left = main.findViewById(R.id.left_container_listview);
        ListView right = main.findViewById(R.id.right_container_listview);
        // Row 1 of the right list must match row 1 of the left list in height and top, so the two
        // columns stay level.
        assertEquals(AppRunner.shownRow(right, 1).getHeight(), AppRunner.shownRow(left, 1).getHeight());
        assertEquals(AppRunner.shownRow(right, 1).getTop(), AppRunner.shownRow(left, 1).getTop());
        // Row 1 is the second seeded code, "000002", so the chart gets "000002.SZ", position 1 and
        // the whole two-stock list.
        AppRunner.tapRow(left, 1);
        Intent chart = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(KLineMainActivity.class.getName(), chart.getComponent().getClassName());
        assertEquals("000002.SZ", chart.getStringExtra("stock_no"));
        assertEquals(1, chart.getIntExtra("position", -1));
        assertEquals(2, ((SelfSelectBean) chart.getSerializableExtra("stock_value")).getArr().size());
    }

    // Outside trading time (a latesDate that is not today) the 6 s tick does not reload the list.
    @Test
    public void tickOutsideTradingTimeDoesNotReload() {
        Activity main = mainTabs("600000");
        runner.settle(1500);
        // 600104 is added on the server after the first load and after latesDate is set to a past
        // day. A reload would raise the count to 2; idling 8 s covers one 6 s tick, and the count
        // must stay 1.
        prefs().edit().putString("latesDate", "2000-01-03").commit();
        api.addStockToList(udid, "", "600104").toBlocking().first();
        ListView left = main.findViewById(R.id.left_container_listview);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        runner.settle(1500);
        assertEquals(1, left.getAdapter().getCount());
    }

    // Search, add a result with ✓/+, no hits, a six-digit code opens the chart, the history comes back.
    @Test
    public void searchAddsOpensAndKeepsHistory() {
        Activity main = mainTabs();
        EditText box = main.findViewById(R.id.searchbox);
        ListView results = main.findViewById(R.id.list_search);
        AppRunner.tap(box);
        // The prefix "60" must give five results; row 3 carries "中平保险", and its check button adds
        // 601318.SS.
        box.setText("60");
        assertTrue(runner.waitFor(() -> results.isShown() && AppRunner.findText(results, "中平保险") != null, 10000));
        runner.report();
        assertEquals(5, results.getAdapter().getCount());
        AppRunner.tap(AppRunner.shownRow(results, 3).findViewById(R.id.searchlist_check));
        assertTrue(runner.waitFor(() -> serverList().contains("中平保险（601318.SS）"), 10000));
        ListView left = main.findViewById(R.id.left_container_listview);
        assertTrue(runner.waitFor(() -> left.getAdapter().getCount() == 1, 10000));

        // A query with no hits leaves the list as it was and only shows a toast.
        box.setText("zzzz");
        assertTrue(runner.waitFor(() -> "未能查询到数据！".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // A full six-digit code skips the list: the chart opens with the ".SS" suffix, and the
        // code is saved in "searchArray".
        box.setText("600104");
        Intent[] chart = new Intent[1];
        // The one-slot array carries the intent out of the lambda, since a lambda can capture only
        // effectively final locals.
        assertTrue(runner.waitFor(() -> (chart[0] = shadowOf(AppRunner.app()).getNextStartedActivity()) != null, 10000));
        assertEquals("600104.SS", chart[0].getStringExtra("stock_no"));
        assertTrue(prefs().getString("searchArray", "").contains("600104.SS"));

        // Tapping the box again shows the two saved entries, with the code searched last in row 0.
        AppRunner.tap(box);
        assertTrue(runner.waitFor(() -> results.isShown() && results.getAdapter().getCount() == 2, 10000));
        assertEquals("600104", ((android.widget.TextView) AppRunner.shownRow(results, 0)
                .findViewById(R.id.searchlist_stock_no)).getText().toString());
    }

    // Tick a row, delete it, save: the server keeps the rest and the editor closes with 111.
    @Test
    public void editRemovesTickedStocksOnTheServer() {
        Activity main = mainTabs("600000", "600104");
        runner.settle(600);
        // The title's right button opens EditListActivity on the list just loaded.
        AppRunner.tap(main.findViewById(R.id.title_btn_right));
        Activity edit = runner.followNext(5000);
        assertEquals(EditListActivity.class, edit.getClass());
        ListView list = edit.findViewById(R.id.listview_edit);
        // Ticking row 0 (600000) and deleting leaves one row locally; the server is changed only
        // after the save tap.
        AppRunner.tap(AppRunner.shownRow(list, 0).findViewById(R.id.editlist_imagebutton));
        runner.report();
        AppRunner.tap(edit.findViewById(R.id.btn_delete));
        assertEquals(1, list.getAdapter().getCount());
        runner.settle(600);
        AppRunner.tap(edit.findViewById(R.id.title_btn_right));
        // Saving uploads the list and finishes the editor with result code 111; the server then
        // keeps only 600104.
        assertTrue(runner.waitFor(edit::isFinishing, 10000));
        assertEquals(111, shadowOf(edit).getResultCode());
        List<String> left = serverList();
        assertEquals(1, left.size());
        assertEquals("申达汽车（600104.SS）", left.get(0));
    }

    // Without a list (编辑 before the first load) the editor tells the user instead of failing.
    @Test
    public void editWithoutAListShowsTheNetworkMessage() {
        // The editor is started directly, with no list in its intent.
        runner.start(EditListActivity.class, new Intent(AppRunner.app(), EditListActivity.class));
        assertEquals("网络异常，请检查网络并返回！", ShadowToast.getTextOfLatestToast());
    }
}
