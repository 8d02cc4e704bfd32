package com.zalterix.recommendstock.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.zalterix.recommendstock.Bean.AdduserBean;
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
import org.robolectric.shadows.ShadowToast;

/** 我的 → 推送: the push switches, the indicator parameters. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingActivityTest {

    private AppRunner runner;

    @Before
    public void setUp() {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        StubServerProcess.writePurchases("{\"purchases\":[]}");
    }

    private Activity openSettings() {
        Activity setting = runner.openFromMyInfo(R.id.relativelayout_push);
        runner.report();
        return setting;
    }

    /** What the server echoes back for this device (adduser.php). */
    private static AdduserBean serverEcho() {
        String udid = Tools.getDeviceUniqueId(AppRunner.app());
        String no = AppRunner.prefs().getString("userNo", "-0");
        return ApiClient.getInstance().createApi().addUser(udid, "", no, "", "", "", "", "", "", "", "1")
                .toBlocking().first();
    }

    private static CompoundButton toggle(Activity a, int id) {
        CompoundButton button = a.findViewById(id);
        button.setChecked(!button.isChecked());
        return button;
    }

    // The signal switch is stored and sent with the push id; the dark-horse switch reverts and offers 黑马会 without a purchase
    @Test
    public void signalSwitchIsSentAndDarkHorseNeedsPurchase() {
        Activity setting = openSettings();
        String token = AppRunner.prefs().getString("deviceToken", "");
        // once the start's adduser.php calls are answered, the server's copy of the push id is blanked
        runner.settle(500);
        serverEcho();
        boolean was = AppRunner.prefs().getBoolean("setting_apns_switch", false);
        AppRunner.tap(setting.findViewById(R.id.switchbtn_signalpush));
        assertEquals(!was, AppRunner.prefs().getBoolean("setting_apns_switch", was));
        assertFalse(token.isEmpty());
        assertTrue(runner.waitFor(() -> token.equals(StubServerProcess.deviceField("deviceToken")), 5000));
        assertTrue(runner.waitFor(() -> (was ? "0" : "1").equals(serverEcho().getApns_switch()), 5000));

        CompoundButton darkHorse = setting.findViewById(R.id.switchbtn_heimapush);
        AppRunner.tap(darkHorse);
        assertFalse(darkHorse.isChecked());
        assertTrue(AppRunner.dialogTexts().contains("黑马会"));
        assertFalse(AppRunner.prefs().getBoolean("setting_darkhorse_switch", false));
        runner.settle(500);
        assertEquals("0", serverEcho().getDarkhorse_switch());
    }

    // With 黑马会 bought (written by this test) the dark-horse push turns on
    @Test
    public void darkHorseSwitchTurnsOnForBuyer() {
        String no = AppRunner.signUp("推送");
        StubServerProcess.writePurchases("{\"purchases\":[{\"account\":\"" + no
                + "\",\"product\":\"apns\",\"transaction_id\":\"TJ22-" + no + "\",\"start\":\"\",\"end\":\"\"}]}");
        Activity setting = openSettings();
        assertTrue(runner.waitFor(() -> AppRunner.prefs().getBoolean("isBuyAPNS_EXCLUSIVE", false), 5000));
        // a user reads the screen before tapping: the start's adduser.php answers (which set the switch) have come
        runner.settle(1000);
        CompoundButton darkHorse = setting.findViewById(R.id.switchbtn_heimapush);
        AppRunner.tap(darkHorse);
        assertTrue(darkHorse.isChecked());
        assertTrue(AppRunner.prefs().getBoolean("setting_darkhorse_switch", false));
        assertTrue(runner.waitFor(() -> "1".equals(serverEcho().getDarkhorse_switch()), 5000));
    }

    // MACD parameters 1–99 are stored (also as EMA1/EMA2/DEM) and win over info.php while the switch is on
    @Test
    public void indicatorParametersAreCheckedAndStored() {
        Activity setting = openSettings();
        assertEquals(View.GONE, setting.findViewById(R.id.linearLayout_MACD_Parameters).getVisibility());
        AppRunner.tap(setting.findViewById(R.id.switchbtn_MACD));
        assertEquals("1", AppRunner.prefs().getString("setting_MACD_switch", ""));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.linearLayout_MACD_Parameters).getVisibility());
        EditText fast = setting.findViewById(R.id.edit_MACD_Parameters1);
        assertEquals("12", fast.getText().toString());
        fast.setText("100");
        assertTrue(ShadowToast.showedToast("请输入1~99之间的数字"));
        assertEquals(12, AppRunner.prefs().getInt("MACD_Parameters1", 12));
        fast.setText("10");
        assertEquals(10, AppRunner.prefs().getInt("MACD_Parameters1", 0));
        assertEquals(10, AppRunner.prefs().getInt("EMA1", 0));
        assertEquals(9, AppRunner.prefs().getInt("kdj_cycle", 0));
        // the next resume reads info.php again; the user's value stays
        setting.finish();
        runner.start(SettingActivity.class, new Intent());
        runner.settle(1500);
        assertEquals(10, AppRunner.prefs().getInt("EMA1", 0));
    }
}
