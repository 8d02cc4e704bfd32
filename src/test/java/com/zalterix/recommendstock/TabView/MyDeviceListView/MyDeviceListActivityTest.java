/*
 * Tests the device list opened from 我的 against the stub server. Each test gets a new AppRunner,
 * and tearDown writes an empty purchase list so a purchase written by one test does not reach the
 * next. The purchase test signs up, writes a pro purchase for that account and registers two more
 * devices under it through addUser. It then toggles status icons on the list, saves, and checks
 * the buystate that addUser reports for this device. The other test opens the list with no
 * purchase and expects the refusal dialog.
 */
package com.zalterix.recommendstock.TabView.MyDeviceListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.network.ApiClient;
import com.zalterix.recommendstock.support.AppRunner;
import com.zalterix.recommendstock.support.StubServerProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 我的 → 设备列表: at most two devices alive per product, then 保存. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyDeviceListActivityTest {

    private AppRunner runner;

    @Before
    public void setUp() {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        // Any purchase a test wrote is replaced with an empty list.
        StubServerProcess.writePurchases("{\"purchases\":[]}");
    }

    private Activity openDevices() {
        return runner.openFromMyInfo(R.id.relativelayout_equipment);
    }

    /**
     * Calls addUser for this device's unique id and the account number, blocks for the first reply
     * and returns its buystate, so the test can read whether this device holds the purchase.
     */
    private static String buyState(String no) {
        return ApiClient.getInstance().createApi().addUser(Tools.getDeviceUniqueId(AppRunner.app()), "", no, "", "", "",
                "", "", "", "", "1").toBlocking().first().getBuystate();
    }

    /** The status icon of the row that shows this device name. */
    private static View statusOf(ListView list, String name) {
        // Only rows currently laid out as children are searched; if none shows the name, the test
        // fails with an AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.device_Name);
            // The null check skips children without a device_Name view; contentEquals compares
            // with the CharSequence directly.
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i).findViewById(R.id.device_Status);
            }
        }
        throw new AssertionError("no row " + name);
    }

    // This third device starts dead; it can turn alive only after another is turned off; saving grants it
    @Test
    public void thirdDeviceGetsThePurchaseAfterAnotherIsSwitchedOff() {
        String no = AppRunner.signUp("设备");
        StubServerProcess.writePurchases("{\"purchases\":[{\"account\":\"" + no
                + "\",\"product\":\"pro\",\"transaction_id\":\"TJ20-" + no + "\",\"start\":\"\",\"end\":\"\"}]}");
        // Two more devices join the same account, each passing its name as the device id.
        for (String other : new String[]{"iPad-" + no, "Pixel-" + no}) {
            ApiClient.getInstance().createApi().addUser(other, "", no, other, "17", other, "3.06", "", "", "", "1")
                    .toBlocking().first();
        }
        Activity devices = openDevices();
        String me = Tools.getDeviceName();
        ListView list = devices.findViewById(R.id.below_title_listView);
        assertTrue(runner.waitFor(() -> list.getChildCount() == 4, 5000));
        runner.report();
        // Before any change on screen, this device does not hold the purchase.
        assertEquals("0", buyState(no));
        statusOf(list, me).performClick(); // two are alive already: nothing changes
        // Switching the iPad row off frees a place, so the next tap on this device's row takes
        // effect.
        statusOf(list, "iPad-" + no).performClick();
        statusOf(list, me).performClick();
        devices.findViewById(R.id.title_btn_right).performClick();
        assertTrue(runner.waitFor(devices::isFinishing, 5000));
        // After saving, addUser reports buystate "1" for this device.
        assertEquals("1", buyState(no));
    }

    // A device with no purchase is told that device management needs one
    @Test
    public void unpaidDeviceIsRefused() {
        // No account or purchase is set up in this test, so opening the list must bring up the
        // refusal dialog.
        openDevices();
        runner.settle(300);
        assertTrue(AppRunner.dialogTexts().contains("未购用户暂不支持多设备管理"));
    }
}
