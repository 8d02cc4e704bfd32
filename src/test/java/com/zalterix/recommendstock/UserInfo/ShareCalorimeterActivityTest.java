/*
 * Drives a guest from the 我的 tab into the share screen and checks three things: sharing shows the
 * success toast, it sets the local unlock flag, and it sets the energy flag in the server's
 * binding status for that guest. It then leaves and re-enters the tab and checks that the unlock
 * holds and that the share row no longer starts a screen.
 */
package com.zalterix.recommendstock.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.network.ApiClient;
import com.zalterix.recommendstock.support.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** 我的 → 分享 shares the app to WeChat Moments and unlocks the energy bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareCalorimeterActivityTest {

    @Test
    public void shareUnlocksTheEnergyBarForThisGuest() {
        AppRunner runner = new AppRunner();
        Activity main = runner.startMyInfoTab();
        // Read before the share so that the server check below can ask for this same guest's
        // binding status.
        String guestNo = AppRunner.prefs().getString("guestNo", "");
        main.findViewById(R.id.relativelayout_share).performClick();
        Activity share = runner.followNext(2000);
        assertEquals(ShareCalorimeterActivity.class, share.getClass());
        assertTrue(ShadowToast.showedToast("分享成功"));
        assertTrue(AppRunner.prefs().getBoolean("share_calorimeter_unlock", false));
        // The server learns of the share on another thread, so the binding status is polled for up
        // to five seconds until share_energy equals 1.
        assertTrue(runner.waitFor(() -> Integer.valueOf(1).equals(ApiClient.getInstance().createApi()
                .getBindingStatus(guestNo).toBlocking().first().getShare_energy()), 5000));
        // back on 我的 after a resume refresh: still unlocked, and the row no longer opens the share
        main.findViewById(R.id.buttom_btn_selfselect).performClick();
        runner.settle(300);
        main.findViewById(R.id.buttom_btn_myinfo).performClick();
        runner.settle(1000);
        assertTrue(AppRunner.prefs().getBoolean("share_calorimeter_unlock", false));
        main.findViewById(R.id.relativelayout_share).performClick();
        // Null means the tap asked for no new activity; the share screen's own start was already
        // taken from the queue by followNext.
        assertNull(shadowOf(AppRunner.app()).getNextStartedActivity());
    }
}
