package com.zalterix.recommendstock.TabView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.UserInfo.InstructionForUseActivity;
import com.zalterix.recommendstock.support.AppRunner;
import com.zalterix.recommendstock.support.StubServerProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The 我的 tab: the account page, feedback, the push id, the instructions and account pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyInfoFragmentTest {

    private AppRunner runner;

    @Before
    public void setUp() {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        StubServerProcess.writePurchases("{\"purchases\":[]}");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // A guest sees the guest number, the unbought products and the rows info.php switches on
    @Test
    public void guestSeesGuestNumberAndUnboughtProducts() {
        Activity main = runner.startMyInfoTab();
        runner.report();
        String guestNo = AppRunner.prefs().getString("guestNo", "");
        assertFalse(guestNo.isEmpty());
        assertEquals("游客 ID:" + guestNo, text(main, R.id.myinfo_userno_unlogin));
        assertEquals(View.GONE, main.findViewById(R.id.linearlayout_logined).getVisibility());
        assertTrue(main.findViewById(R.id.image_PRO_icon).isEnabled());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.textview_PRO).getVisibility());
        for (int row : new int[]{R.id.relativelayout_taobao, R.id.relativelayout_lever, R.id.relativelayout_account,
                R.id.relativelayout_share}) {
            assertEquals(View.VISIBLE, main.findViewById(row).getVisibility());
        }
        assertEquals(View.GONE, main.findViewById(R.id.relativelayout_binding).getVisibility());
        // tapping an unbought product opens its pay dialog
        AppRunner.tap(main.findViewById(R.id.image_darkhouse_icon));
        assertTrue(AppRunner.dialogTexts().contains("黑马会"));
    }

    // A signed-in account with a 专业版 purchase written by this test sees its ID, nickname and the owned product
    @Test
    public void accountSeesIdNicknameAndOwnedProduct() {
        String no = AppRunner.signUp("我的页");
        StubServerProcess.writePurchases("{\"purchases\":[{\"account\":\"" + no
                + "\",\"product\":\"pro\",\"transaction_id\":\"TJ10-" + no + "\",\"start\":\"\",\"end\":\"\"}]}");
        Activity main = runner.startMyInfoTab();
        runner.report();
        assertEquals("ID:" + no, text(main, R.id.myinfo_userno_logined));
        assertEquals(AppRunner.prefs().getString("userName", "-"), text(main, R.id.myinfo_username_logined));
        assertFalse(main.findViewById(R.id.image_PRO_icon).isEnabled());
        assertEquals(View.VISIBLE, main.findViewById(R.id.textview_PRO).getVisibility());
        assertTrue(main.findViewById(R.id.image_darkhouse_icon).isEnabled());
        assertEquals(View.VISIBLE, main.findViewById(R.id.relativelayout_binding).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_binding_des).getVisibility());
    }

    // Feedback opens the mail app to the address from info.php
    @Test
    public void feedbackOpensMailToTheServersAddress() {
        Activity main = runner.startMyInfoTab();
        AppRunner.tap(main.findViewById(R.id.relativelayout_fankui));
        Intent mail = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@api.example", mail.getDataString());
    }

    // The push id from the registration the start made (the app's push receiver stores it) went with adduser.php; a tap on the products row, right of the icons, copies it
    @Test
    public void pushIdRowCopiesTheRegisteredId() {
        Activity main = runner.startMyInfoTab();
        String token = AppRunner.prefs().getString("deviceToken", "");
        assertFalse(token.isEmpty());
        assertEquals(token, StubServerProcess.deviceField("deviceToken"));
        AppRunner.tap(main.findViewById(R.id.re_test), 0.95f);
        ClipboardManager clip = (ClipboardManager) AppRunner.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(token, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.showedToast("已复制,请发送推送id给官方人员"));
    }

    // The instructions open in the browser and the "new" badge goes; the account page opens in-app and keeps it gone
    @Test
    public void instructionsHideTheNewBadgeAndAccountPageOpensInApp() {
        Activity main = runner.startMyInfoTab();
        String guestNo = AppRunner.prefs().getString("guestNo", "");
        assertEquals(View.VISIBLE, main.findViewById(R.id.image_my_new).getVisibility());
        AppRunner.tap(main.findViewById(R.id.relativelayout_explain));
        Intent web = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(AppConfig.getInstance().commonUrl + "instructions/main.html?userNo=" + guestNo, web.getDataString());

        AppRunner.tap(main.findViewById(R.id.relativelayout_account));
        Activity account = runner.followNext(2000);
        assertEquals(InstructionForUseActivity.class, account.getClass());
        runner.report();
        assertTrue(runner.visibleTexts().contains("在线开户，快速便捷。"));
        account.finish();
        AppRunner.tap(main.findViewById(R.id.buttom_btn_selfselect));
        runner.settle(300);
        AppRunner.tap(main.findViewById(R.id.buttom_btn_myinfo));
        runner.settle(500);
        assertTrue(AppRunner.prefs().getBoolean(AppConfig.getInstance().version, false));
        assertEquals(View.GONE, main.findViewById(R.id.image_my_new).getVisibility());
    }
}
