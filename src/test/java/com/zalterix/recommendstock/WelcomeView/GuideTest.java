/*
 * Checks the guide's two ways out. leaveBy opens the guide and checks that it has five pages, that
 * the given button is invisible on the fourth page and shown on the fifth, and that clicking it
 * finishes the guide and clears firstOpen. It returns the intent the guide started, and each test
 * checks that intent's target screen and guest sign.
 */
package com.zalterix.recommendstock.WelcomeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.UserInfo.LoginActivity;
import com.zalterix.recommendstock.UserInfo.RegisterActivity;
import com.zalterix.recommendstock.support.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The guide's five pages; its ways out are shown on the last page only. (Browse: StartTest.) */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own runner.
     */
    private final AppRunner runner = new AppRunner();

    private Intent leaveBy(int buttonId) {
        WelcomeActivity guide = runner.start(WelcomeActivity.class, new Intent());
        ViewPager pager = guide.findViewById(R.id.welcome_viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        // Index 3 is the fourth of five pages; the button must be exactly INVISIBLE there.
        pager.setCurrentItem(3);
        runner.settle(100);
        assertEquals(View.INVISIBLE, guide.findViewById(buttonId).getVisibility());
        pager.setCurrentItem(4);
        runner.settle(100);
        assertTrue(guide.findViewById(buttonId).isShown());
        guide.findViewById(buttonId).performClick();
        assertTrue(guide.isFinishing());
        // The default true makes a missing key fail the check, so firstOpen must have been written
        // as false.
        assertFalse(AppRunner.app().getSharedPreferences(AppConfig.getInstance().prefsName, Context.MODE_PRIVATE)
                .getBoolean("firstOpen", true));
        // The started activity is only recorded by the shadow, not run; the caller checks its
        // class and extras.
        return shadowOf(AppRunner.app()).getNextStartedActivity();
    }

    // "登录" opens the login screen, which then leads into the main tabs.
    @Test
    public void loginLeadsToLoginWithGuestSign() {
        Intent next = leaveBy(R.id.login_button);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The default false makes a missing guest-sign extra fail the check.
        assertTrue(next.getBooleanExtra(AppConfig.getInstance().guestSignKey, false));
    }

    // "注册" opens the register screen, likewise.
    @Test
    public void registerLeadsToRegisterWithGuestSign() {
        Intent next = leaveBy(R.id.reg__button);
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(AppConfig.getInstance().guestSignKey, false));
    }
}
