/*
 * Registers an account on the stub server and writes it into the app's preferences as logged in.
 * It then opens the 我的 page of MainFragmentActivity and taps exit. The test checks the toast and
 * that userNo and transaction_id are blanked. It then switches tabs away and back and expects the
 * guest number written beforehand.
 */
package com.zalterix.recommendstock.TabView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.support.AppRunner;
import com.zalterix.recommendstock.support.StubServerProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log out from 我的. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private final AppRunner runner = new AppRunner();

    // 退出 clears the account; the page shows the guest view on its next refresh.
    @Test
    public void logoutClearsTheAccountAndShowsTheGuest() {
        // A suffix of at most six digits from nanoTime makes the username unlikely to match one
        // registered in an earlier run.
        String tag = Long.toString(System.nanoTime() % 1000000);
        String reply = StubServerProcess.register("q" + tag, "pw", "q" + tag);
        // The regex keeps only the digits of the userNo field from the JSON reply; if it does not
        // match, replaceAll returns the whole reply unchanged.
        String userNo = reply.replaceAll(".*\"userNo\":\"([0-9]+)\".*", "$1");
        SharedPreferences prefs = AppRunner.app().getSharedPreferences(AppConfig.getInstance().prefsName, 0);
        // commit writes synchronously, so these values are in place before the activity below
        // starts and reads them.
        prefs.edit().putString("userNo", userNo).putString("userName", "q" + tag).putString("guestNo", "55")
                .putString("transaction_id", "T").commit();
        MainFragmentActivity main = runner.start(MainFragmentActivity.class, new Intent());
        main.findViewById(R.id.buttom_btn_myinfo).performClick();
        // Waiting for the logged-in ID text makes sure the exit tap acts on a page that shows this
        // account.
        assertTrue(runner.waitFor(() -> runner.visibleTexts().contains("ID:" + userNo), 5000));
        main.findViewById(R.id.relativelayout_exit).performClick();
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        // The default "?" tells a removed key from an emptied one: logout must leave userNo as an
        // empty string.
        assertEquals("", prefs.getString("userNo", "?"));
        assertEquals("", prefs.getString("transaction_id", "?"));
        // Leaving the tab and coming back triggers the refresh, which now shows the guestNo of 55
        // written above.
        main.findViewById(R.id.buttom_btn_selfselect).performClick();
        main.findViewById(R.id.buttom_btn_myinfo).performClick();
        assertTrue(runner.waitFor(() -> runner.visibleTexts().contains("游客 ID:55"), 5000));
    }
}
