/*
 * Opens the stock detail screen for one stock and taps its watchlist button twice. After each tap
 * it checks both the label flip and, through checkStock, the server's record for the device id the
 * app uses.
 */
package com.zalterix.recommendstock.KLineView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.network.ApiClient;
import com.zalterix.recommendstock.support.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The detail screen's 加自选/删自选 button adds and removes the stock on the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KLineWatchButtonTest {

    /**
     * checkStock marks membership with the string "1"; any other value, null included, counts as
     * not listed. The code is passed in its 6-digit form without the .SS suffix.
     */
    private boolean inList(String udid, String code) {
        return "1".equals(ApiClient.getInstance().createApi().checkStock(udid, "", code).toBlocking().first().getIssave());
    }

    @Test
    public void addThenRemoveTheViewedStock() {
        AppRunner runner = new AppRunner();
        String udid = Tools.getDeviceUniqueId(AppRunner.app());
        Intent intent = new Intent(AppRunner.app(), KLineMainActivity.class)
                .putExtra("stock_no", "600276.SS").putExtra("stock_name", "恒康医药").putExtra("rong", "1");
        KLineMainActivity kline = runner.start(KLineMainActivity.class, intent);
        Button add = kline.findViewById(R.id.title_btn_right_add);
        // Waiting for the title name ensures the screen has loaded before the button label is
        // read.
        assertTrue(runner.waitFor(() -> "恒康医药".equals(((android.widget.TextView) kline.findViewById(R.id.title_text_name))
                .getText().toString()), 10000));
        assertEquals("加自选", add.getText().toString());
        AppRunner.tap(add);
        assertTrue(runner.waitFor(() -> "删自选".equals(add.getText().toString()), 10000));
        // Membership is checked after the label changes; the server must then list the stock, and
        // after the second tap it must not.
        assertTrue(inList(udid, "600276"));
        AppRunner.tap(add);
        assertTrue(runner.waitFor(() -> "加自选".equals(add.getText().toString()), 10000));
        assertEquals(false, inList(udid, "600276"));
    }
}
