/*
 * Robolectric tests that open the news article screen with the same extras the news list passes,
 * then check the screen against pages and state served by a local stub server. The web view loads
 * the server's app-mode page for the news id, and once the page finishes the screen pushes the
 * saved font level into it as a javascript: URL. The share popup reaches the WeChat buttons, the
 * font slider and the report screen. The page script is imitated by calling the bridge object
 * registered on the web view. Report results are checked both through toasts and through the stub
 * server's state file.
 */
package com.zalterix.recommendstock.TabView.News_Message_WebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.webkit.WebView;

import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.network.ApiClient;
import com.zalterix.recommendstock.support.AppRunner;

import com.zalterix.recommendstock.support.StubServerProcess;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Reading an article (font size, the original, sharing), reporting it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsArticleTest {

    /**
     * Serves as the strUrl extra and as the link the page hands back as "original", and it is also
     * fetched over HTTP, so the stub server must answer at this address.
     */
    private static final String URL = "http://web.example/news/1002.html";
    private AppRunner runner;

    @Before
    public void setUp() {
        // A new runner per test, created before anything the test starts.
        runner = new AppRunner();
    }

    /** The article as a tap in the news list opens it. */
    private NewsMessageWebView openArticle() {
        Intent intent = new Intent(AppRunner.app(), NewsMessageWebView.class)
                .putExtra("strUrl", URL).putExtra("Sourcename", "热点资讯").putExtra("strTilte", "人民币汇率小幅走强")
                .putExtra("strNewsID", "N1002");
        return runner.start(NewsMessageWebView.class, intent);
    }

    private static String get(String url) throws Exception {
        // The "\A" delimiter makes the whole stream a single token, so next() returns the full
        // body; an empty body makes next() throw instead of returning "".
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    /** What the page's script does through the bridge: WebViewJavascriptBridge.callHandler(name, data). */
    private static void callHandler(WebView web, String name, String json) throws Exception {
        // The interface object is fetched by its registered name and its send method is called by
        // reflection; setAccessible lets the call go through even if the object's class is not
        // public. "cb_1" is passed as the callback id.
        Object bridge = shadowOf(web).getJavascriptInterface("WebViewJavascriptBridgeAndroid");
        Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(bridge, name, json, "cb_1");
    }

    private PopupWindow sharePopup(NewsMessageWebView article) {
        // The popup is read right after the tap because getLatestPopupWindow returns whichever
        // popup was shown last.
        AppRunner.tap(article.findViewById(R.id.title_btn_right));
        return shadowOf(AppRunner.app()).getLatestPopupWindow();
    }

    // The server page in app mode, the font level applied and kept, the original opened in the app, sharing without WeChat
    @Test
    public void articleFontOriginalAndShare() throws Exception {
        NewsMessageWebView article = openArticle();
        runner.report();
        WebView web = article.findViewById(R.id.agent_des_web);
        // The expected page joins the server base, the strNewsID value as nid, and phone=yes; it
        // differs from the strUrl extra.
        String page = AppConfig.getInstance().commonUrl + "NewsWeb/newsweb_test.php?nid=N1002&phone=yes";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // Fetching the page checks that the server script defines the function the app calls and
        // routes the original link through the bridge handler.
        String html = get(page);
        assertTrue(html.contains("function changeTextSizeLevel(n)"));
        assertTrue(html.contains("callHandler('originalUrlHandle',{\"url\":\"" + URL + "\"}"));

        // Robolectric does not run page callbacks, so onPageFinished is fired here; with no stored
        // level the screen loads level 1.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertEquals("javascript:changeTextSizeLevel(1)", shadowOf(web).getLastLoadedUrl());
        PopupWindow share = sharePopup(article);
        AppRunner.tap(share.getContentView().findViewById(R.id.share_weixin));
        AppRunner.tap(share.getContentView().findViewById(R.id.share_wxcircle));
        // Each of the two WeChat taps shows one toast, so the count is 2 and the last toast
        // carries the not-installed text.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("抱歉，该设备未安装微信。请安装微信后再次尝试", ShadowToast.getTextOfLatestToast());
        AppRunner.tap(share.getContentView().findViewById(R.id.news_font));
        SeekBar seekBar = shadowOf(AppRunner.app()).getLatestPopupWindow().getContentView().findViewById(R.id.seekbar);
        // Level 1 shows as progress 28. After setProgress(50) and release, the bar snaps to 65 and
        // level 2 is sent, so levels sit at fixed slider positions.
        assertEquals(28, seekBar.getProgress());
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(65, seekBar.getProgress());
        assertEquals("javascript:changeTextSizeLevel(2)", shadowOf(web).getLastLoadedUrl());
        // The level is kept as a string under webFontSize in the app's preferences; the next
        // article reads it from there.
        assertEquals("2", AppRunner.app().getSharedPreferences(AppConfig.getInstance().prefsName, Context.MODE_PRIVATE)
                .getString("webFontSize", ""));
        // the next article starts at the kept level
        NewsMessageWebView next = openArticle();
        WebView nextWeb = next.findViewById(R.id.agent_des_web);
        shadowOf(nextWeb).getWebViewClient().onPageFinished(nextWeb, page);
        assertEquals("javascript:changeTextSizeLevel(2)", shadowOf(nextWeb).getLastLoadedUrl());

        // The bridge call goes to the first article's web view even though a second article has
        // been opened since.
        callHandler(web, "originalUrlHandle", "{\"url\":\"" + URL + "\"}");
        // settle lets the posted handler work run before the started activity is read.
        runner.settle(100);
        Intent original = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(NewsMessageOriginalWebView.class.getName(), original.getComponent().getClassName());
        assertEquals(URL, original.getStringExtra("strUrl"));
        NewsMessageOriginalWebView shown = runner.start(NewsMessageOriginalWebView.class, original);
        runner.report();
        assertEquals(URL, shadowOf((WebView) shown.findViewById(R.id.agent_des_web)).getLastLoadedUrl());
        assertTrue(get(URL).contains("<h2>人民币汇率小幅走强</h2><p>人民币汇率小幅走强。</p>"));
        // a stock's news item without an article of the server opens its source page, served from the news data
        String source = "http://web.example/news/1034.html";
        NewsMessageWebView sourcePage = runner.start(NewsMessageWebView.class, new Intent(AppRunner.app(), NewsMessageWebView.class)
                .putExtra("strUrl", source).putExtra("Sourcename", "热点资讯").putExtra("strTilte", "五粮春酒回购股份进展"));
        assertEquals(source, shadowOf((WebView) sourcePage.findViewById(R.id.agent_des_web)).getLastLoadedUrl());
        assertTrue(get(source).contains("<h2>五粮春酒回购股份进展</h2><p>五粮春酒回购股份进展。</p>"));

        // The data is a JSON string rather than an object; with no WeChat the same toast appears.
        callHandler(web, "web_wechat", "\"friends\"");
        runner.settle(100);
        assertEquals("抱歉，该设备未安装微信。请安装微信后再次尝试", ShadowToast.getTextOfLatestToast());
    }

    /**
     * commit writes synchronously, so the screen started next already sees the value.
     */
    private static void setAccount(String key, String no) {
        AppRunner.app().getSharedPreferences(AppConfig.getInstance().prefsName, Context.MODE_PRIVATE).edit()
                .putString(key, no).commit();
    }

    // The share popup's report entry; a reason is needed; the report is kept once per account and article
    @Test
    public void reportNeedsAReasonAndIsTakenOnce() {
        // a device the server has not seen gets its guest number, as the app does at its start
        String guestNo = ApiClient.getInstance().createApi().getGuestNo("test-" + System.nanoTime()).toBlocking().first().getGuess_no();
        setAccount(AppConfig.getInstance().guestNoKey, guestNo);
        AppRunner.tap(sharePopup(openArticle()).getContentView().findViewById(R.id.news_report));
        Intent open = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals("N1002", open.getStringExtra("strNewsID"));
        NewsReportList report = runner.start(NewsReportList.class, open);
        // Submitting with no reason chosen only toasts, and the screen stays open.
        report.findViewById(R.id.relativelayout_Submit).performClick();
        assertEquals("请填写举报理由!", ShadowToast.getTextOfLatestToast());
        // Two reasons are chosen before submitting; the state file then holds "3" under the key
        // account|news id.
        report.findViewById(R.id.relativelayout_Repeat).performClick();
        report.findViewById(R.id.relativelayout_Title_Exaggerated).performClick();
        report.findViewById(R.id.relativelayout_Submit).performClick();
        // Submission is asynchronous, so the test polls for the screen to finish for up to 5000
        // ms.
        assertTrue(runner.waitFor(report::isFinishing, 5000));
        assertEquals("举报成功!", ShadowToast.getTextOfLatestToast());
        // read returns "" while the file is missing or unreadable, so polling simply keeps trying
        // until the server has written it.
        assertTrue(runner.waitFor(() -> read(new File(StubServerProcess.STATE, "state.json")).contains("\"" + guestNo + "|N1002\":\"3\""), 5000));

        // The same intent is reused, so the account and article repeat; a different reason is
        // still refused as a duplicate.
        NewsReportList again = runner.start(NewsReportList.class, open);
        again.findViewById(R.id.relativelayout_Advertisement).performClick();
        again.findViewById(R.id.relativelayout_Submit).performClick();
        assertTrue(runner.waitFor(again::isFinishing, 5000));
        assertEquals("已经举报过,请务重复举报.", ShadowToast.getTextOfLatestToast());

        // no account number at all: the server refuses, the screen stays for another try
        setAccount(AppConfig.getInstance().guestNoKey, "");
        NewsReportList none = runner.start(NewsReportList.class, open);
        none.findViewById(R.id.relativelayout_Advertisement).performClick();
        none.findViewById(R.id.relativelayout_Submit).performClick();
        assertTrue(runner.waitFor(() -> "举报失败!".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(!none.isFinishing());

        // the app's one call to the fixed IP (a dead page) reaches the local server through the JVM proxy setting
        String dead = "http://web.example/news/gone-" + System.nanoTime() + ".html";
        // A fresh dead URL each run lets the state-file check match only this call; sign "1" is
        // the accepted reply.
        assertEquals("1", ApiClient.getInstance().createApi().reportNewsUnavailable(dead).toBlocking().first().getSign());
        assertTrue(read(new File(StubServerProcess.STATE, "state.json")).contains(dead));
    }

    /**
     * Every failure, such as a missing file or a bad path, yields "", which callers read as "not
     * there yet".
     */
    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
