/*
 * Tests that deliver push messages through MiPushClient.deliverMessage, or put them in the main
 * screen's launch extras, and check what the app does: a dialog, a started activity, or a visible
 * tab. Messages are built from alternating key/value strings. Each test first starts the main
 * screen and lets it settle, so a receiver is in place before delivery.
 */
package com.zalterix.recommendstock.TabView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.zalterix.recommendstock.KLineView.KLineMainActivity;
import com.zalterix.recommendstock.TabView.RealTimeViewContent.StockTagsListViewActivity.StockTagsListViewActivity;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.support.AppRunner;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A push message reaches the main screen (handed by the push client to the app's receiver, or in its launch extras) and is routed. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final AppRunner runner = new AppRunner();

    /**
     * kv alternates key and value, so an odd count throws ArrayIndexOutOfBoundsException on the
     * last key; a repeated key keeps its later value.
     */
    private static MiPushMessage message(String title, String... kv) {
        Map<String, String> extra = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            extra.put(kv[i], kv[i + 1]);
        }
        return new MiPushMessage(title, extra);
    }

    /**
     * The 300 ms settle lets the main screen finish its startup work before a message arrives.
     */
    private MainFragmentActivity main(Intent intent) {
        MainFragmentActivity main = runner.start(MainFragmentActivity.class, intent);
        runner.settle(300);
        return main;
    }

    // A stock push asks first (notify_foreground empty), then opens the stock's chart.
    @Test
    public void stockPushAsksThenOpensTheChart() {
        main(new Intent());
        // With no notify_foreground key, the alert text is shown in a dialog. Confirming it starts
        // the chart with "c" as stock_no and "m" as rong.
        MiPushClient.deliverMessage(AppRunner.app(), message("异动提醒", "alert", "浦发银行拉升", "c", "600000.SS", "n", "浦发银行", "m", "1"));
        assertTrue(runner.waitFor(() -> AppRunner.dialogTexts().contains("浦发银行拉升"), 2000));
        AppRunner.tap(AppRunner.dialogButton("确定"));
        Intent kline = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(KLineMainActivity.class.getName(), kline.getComponent().getClassName());
        assertEquals("600000.SS", kline.getStringExtra("stock_no"));
        assertEquals("1", kline.getStringExtra("rong"));
    }

    // With notify_foreground "0" the app jumps at once; a tag push (no "m") opens the tag list;
    // a message without a body is dropped.
    @Test
    public void directPushJumpsAndEmptyMessageIsDropped() {
        main(new Intent());
        // This message has no "alert" key, and even with notify_foreground "0" it starts nothing.
        MiPushClient.deliverMessage(AppRunner.app(), message("无正文", "c", "600000.SS", "n", "浦发银行", "m", "1", "notify_foreground", "0"));
        runner.settle(200);
        // null means no activity start was queued.
        assertEquals(null, shadowOf(AppRunner.app()).getNextStartedActivity());
        // Without an "m" key the tag list opens, with "c" as tagsNum and "n" as titleStr, and no
        // dialog is shown.
        MiPushClient.deliverMessage(AppRunner.app(), message("题材", "alert", "新题材", "c", "12", "n", "芯片", "notify_foreground", "0"));
        runner.settle(200);
        Intent tag = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(StockTagsListViewActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals("12", tag.getStringExtra("tagsNum"));
        assertEquals("芯片", tag.getStringExtra("titleStr"));
        assertFalse(AppRunner.dialogTexts().contains("新题材"));
    }

    // An announcement push opens the notice page for the guest number.
    @Test
    public void announcementPushOpensTheNoticePage() {
        main(new Intent());
        // The notice URL takes its user_no from the guestNo preference, so the value must be
        // stored before delivery; mode 0 is MODE_PRIVATE.
        AppRunner.app().getSharedPreferences(AppConfig.getInstance().prefsName, 0).edit().putString("guestNo", "777").commit();
        MiPushClient.deliverMessage(AppRunner.app(), message("公告", "alert", "系统公告", "u", "1", "notify_foreground", "0"));
        runner.settle(200);
        Intent view = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(AppConfig.getInstance().commonUrl + "Announcement/notice.html?user_no=777", view.getDataString());
    }

    // A dark-horse push in the launch extras opens the dark-horse tab, once.
    @Test
    public void launchExtrasOpenTheDarkHorseTab() {
        Intent intent = new Intent();
        // toBundle turns the message into extras, as when the app is launched from a notification.
        intent.putExtras(message("黑马", "alert", "黑马出现", "h", "8").toBundle());
        MainFragmentActivity main = main(intent);
        boolean shown = false;
        // Passes if any fragment is a visible NewDarkHorseFragment.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            shown |= f instanceof NewDarkHorseFragment && f.isVisible();
        }
        assertTrue(shown);
        // The extras are cleared once handled, so the tab is not reopened from the same intent.
        assertTrue(main.getIntent().getExtras() == null || main.getIntent().getExtras().isEmpty());
    }
}
