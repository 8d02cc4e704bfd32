/*
 * Tests the page at index 2 of the stock detail screen's ViewPager, whose tabs show F10,
 * announcements, research reports and news. setUp stores commentstate 10 in prefs and opens the
 * detail screen for 600000.SS. It then switches the pager and lets a second of app time pass, so
 * the page has settled before each test. Tests find lists and web views by id, tap the first data
 * row through tapFirstRow, and check the Intent the app started and the screen it leads to.
 */
package com.zalterix.recommendstock.KLineView.NewStockInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalterix.recommendstock.KLineView.KLineMainActivity;
import com.zalterix.recommendstock.TabView.News_Message_WebView.NewsMessageWebView;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.photo.PhotoHelper;
import com.zalterix.recommendstock.support.AppRunner;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The info page (page 2) of the stock detail screen: F10, announcements, research reports, news. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StockInfoPagesTest {

    private AppRunner runner;
    private KLineMainActivity detail;

    @Before
    public void setUp() {
        runner = new AppRunner();
        // Lets files be saved to storage; the announcement test reads the downloaded PDF from the
        // SD-card path.
        AppRunner.allowStorage();
        AppRunner.app().getSharedPreferences(AppConfig.getInstance().prefsName, Context.MODE_PRIVATE)
                .edit().putInt("commentstate", 10).commit();
        Intent intent = new Intent(AppRunner.app(), KLineMainActivity.class);
        intent.putExtra("stock_no", "600000.SS");
        intent.putExtra("stock_name", "浦江银行");
        intent.putExtra("rong", "1");
        detail = runner.start(KLineMainActivity.class, intent);
        ((ViewPager) detail.findViewById(R.id.viewPager_klinemain)).setCurrentItem(2);
        // the page scrolls as it is drawn
        runner.waitForTicking(() -> false, 1000);
        runner.report();
    }

    /**
     * Depth-first search in child order: it returns the view itself if it is a WebView, otherwise
     * the first WebView among its descendants, or null if there is none.
     */
    private static WebView webIn(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView web = webIn(((ViewGroup) view).getChildAt(i));
                if (web != null) {
                    return web;
                }
            }
        }
        return null;
    }

    /** Waits for the rows of a tab's list and taps the first (position 1: the pull header is 0). */
    private Intent tapFirstRow(int listId) {
        // The tab's list may only exist after the tab tap, so its id is awaited first; position 0
        // is the pull header, so a count above 1 means at least one data row.
        assertTrue(runner.waitFor(() -> detail.findViewById(listId) != null, 5000));
        ListView list = ((PullToRefreshListView) detail.findViewById(listId)).getRefreshableView();
        assertTrue(runner.waitFor(() -> list.getAdapter() != null && list.getCount() > 1, 10000));
        runner.report();
        AppRunner.tapRow(list, 1);
        // This is the Intent the row tap recorded, or null if the tap started nothing.
        return shadowOf(AppRunner.app()).getNextStartedActivity();
    }

    /** The F10 tab opens the server's F10 page of the 6-digit code. */
    @Test
    public void f10ShowsTheStocksProfilePage() {
        WebView web = webIn(detail.findViewById(R.id.webview_ften));
        assertNotNull(web);
        // The URL is commonUrl plus F10/F10.html with the code stripped of its .SS suffix, and the
        // screen saves that same code as now_stock_id.
        assertEquals(AppConfig.getInstance().commonUrl + "F10/F10.html?n=600000", shadowOf(web).getLastLoadedUrl());
        assertEquals("600000", AppRunner.app().getSharedPreferences(AppConfig.getInstance().prefsName, Context.MODE_PRIVATE)
                .getString("now_stock_id", ""));
    }

    /** An announcement opens as a downloaded PDF titled 个股公告. */
    @Test
    public void announcementOpensAsPdf() {
        AppRunner.tap(detail.findViewById(R.id.top_btn_notice));
        Intent pdf = tapFirstRow(R.id.listview_notice);
        assertEquals("个股公告", pdf.getStringExtra("strTitle"));
        PdfActivity page = runner.start(PdfActivity.class, pdf);
        // The file name is the last path segment of pdfurl, because the greedy pattern removes
        // everything through the last slash.
        File saved = new File(PhotoHelper.getSdCardPath() + "/recommendstock/" + pdf.getStringExtra("pdfurl").replaceAll(".*/", ""));
        // the loading dialog closes once the file is shown; a failed download shows 网页失效 instead
        assertTrue(runner.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertTrue(saved.length() > 0);
        // The PDF must open on its first page, index 0.
        assertEquals(0, page.pageIndex);
        assertEquals("个股公告", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
    }

    /** A research report shows its HTML; 查看PDF opens its PDF. */
    @Test
    public void researchReportShowsHtmlAndPdf() {
        AppRunner.tap(detail.findViewById(R.id.top_btn_ffive));
        Intent report = tapFirstRow(R.id.listview_news);
        StockInfoWebViewActivity page = runner.start(StockInfoWebViewActivity.class, report);
        TextView pdfButton = page.findViewById(R.id.title_btn_right);
        assertTrue(runner.waitFor(() -> pdfButton.isShown() && "查看PDF".contentEquals(pdfButton.getText()), 10000));
        // The report arrives as HTML passed to loadDataWithBaseURL, recognised by its body tag.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.stockinfo_webview)).getLastLoadDataWithBaseURL().data.contains("<body>"));
        AppRunner.tap(pdfButton);
        Intent pdf = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("研报", pdf.getStringExtra("strTitle"));
    }

    /** The news tab stays hidden; started as its button would, a row counts the click and opens the article. */
    @Test
    public void hiddenNewsTabListsTheStocksNews() {
        View newsButton = detail.findViewById(R.id.top_btn_news);
        // performClick runs the click listener even on a GONE button, reaching the tab no user can
        // see.
        assertEquals(View.GONE, newsButton.getVisibility());
        newsButton.performClick();
        Intent article = tapFirstRow(R.id.listview_news);
        assertEquals(NewsMessageWebView.class.getName(), article.getComponent().getClassName());
        assertEquals("个股新闻", article.getStringExtra("Sourcename"));
        assertTrue(article.getStringExtra("strUrl").length() > 0);
    }
}
