/*
 * Starts the app from its launcher in two ways. The first is a first run driven through the guide
 * into the tabs, which must leave a latesDate preference. The second is a later run with firstOpen
 * already false: it first adds a stock to this device's watchlist on the stub server, then waits
 * for that stock's code to show on the main screen.
 */
package com.zalterix.recommendstock.WelcomeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.zalterix.recommendstock.Bean.BaseBean;
import com.zalterix.recommendstock.TabView.MainFragmentActivity;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.network.ApiClient;
import com.zalterix.recommendstock.support.AppRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app starts from its launcher, through Loading (and the guide on a first run) into the main tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private AppRunner runner;

    @Before
    public void setUp() {
        runner = new AppRunner();
        // Grants storage up front, as a user would accept the permission request shown during
        // Loading.
        AppRunner.allowStorage();
    }

    @Test
    public void firstRunGoesThroughTheGuideIntoTheTabs() {
        Activity main = runner.startToMainTabs();
        assertNotNull(main);
        // Only the key's presence is checked, not its value.
        assertTrue(AppRunner.app().getSharedPreferences(AppConfig.getInstance().prefsName, Context.MODE_PRIVATE)
                .contains("latesDate"));
    }

    @Test
    public void laterRunShowsThisDevicesWatchlist() {
        // commit writes synchronously, so the flag is stored before launch reads it.
        AppRunner.app().getSharedPreferences(AppConfig.getInstance().prefsName, Context.MODE_PRIVATE)
                .edit().putBoolean("firstOpen", false).commit();
        // Uses the same device id the app sends, so the stock lands on this device's list; the
        // server's sign must be "1".
        BaseBean added = ApiClient.getInstance().createApi()
                .addStockToList(Tools.getDeviceUniqueId(AppRunner.app()), "-0", "600000").toBlocking().first();
        assertEquals("1", added.getSign());
        runner.launch();
        // With no guide, the first activity reached after Loading must be the main tabs; the wait
        // is up to 20 seconds.
        Activity main = runner.followNext(20000);
        assertEquals(MainFragmentActivity.class, main.getClass());
        // The watchlist fills after the tabs appear, so the visible texts are polled until one
        // contains the stock code.
        assertTrue(runner.waitFor(() -> runner.visibleTexts().stream().anyMatch(t -> t.contains("600000")), 10000));
        runner.report();
    }
}
