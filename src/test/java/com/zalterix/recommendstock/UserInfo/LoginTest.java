/*
 * Tests the login screen against the server process. Accounts come from
 * StubServerProcess.register. WeChat sign-in needs a package named "com.tencent.mm" in the shadow
 * package manager and an account map given to UMShareAPI. Results are read from toasts, dialogs,
 * the app's preferences and whether LoginActivity finishes. prefs and installWeChat are static, so
 * RegisterTest reuses them.
 */
package com.zalterix.recommendstock.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.support.AppRunner;
import com.zalterix.recommendstock.support.StubServerProcess;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Password login, WeChat login and sign-up, the forgotten password: the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final AppRunner runner = new AppRunner();
    /**
     * The low six digits of nanoTime vary between runs; each test adds its own letter to keep its
     * names apart.
     */
    private final String tag = Long.toString(System.nanoTime() % 1000000);

    @After
    public void tearDown() {
        // The WeChat account is cleared after every test.
        // weChatNicknameTakenRetriesAndFailuresToast relies on this to get "数据取消" before it sets
        // its own account.
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, null);
    }

    static SharedPreferences prefs() {
        return AppRunner.app().getSharedPreferences(AppConfig.getInstance().prefsName, Context.MODE_PRIVATE);
    }

    /**
     * A bare PackageInfo with only the package name is enough for the app to find WeChat
     * installed.
     */
    static void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(AppRunner.app().getPackageManager()).installPackage(wechat);
    }

    /**
     * The method taps login and returns at once; callers wait for the outcome themselves.
     */
    private LoginActivity login(String name, String pwd) {
        LoginActivity login = runner.start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.login_edit_username)).setText(name);
        ((EditText) login.findViewById(R.id.login_edit_userpwd)).setText(pwd);
        AppRunner.tap(login.findViewById(R.id.login_btn_login_imageview));
        return login;
    }

    // The right password logs in, stores the account and returns to the caller.
    @Test
    public void passwordLoginStoresTheAccount() {
        String reply = StubServerProcess.register("l" + tag, "pw1", "n" + tag);
        LoginActivity login = login("l" + tag, "pw1");
        assertTrue(runner.waitFor(login::isFinishing, 10000));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The "?" default makes a missing userNo fail the match against the reply's userNo.
        assertTrue(reply.contains("\"userNo\":\"" + prefs().getString("userNo", "?") + "\""));
        assertEquals("l" + tag, prefs().getString("loginName", ""));
        assertEquals("n" + tag, prefs().getString("userName", ""));
    }

    // A wrong password shows the server's result; empty fields are refused before any request.
    @Test
    public void wrongPasswordShowsTheServersResult() {
        StubServerProcess.register("w" + tag, "pw1", "w" + tag);
        // An empty password is refused by a dialog before any request. The retry with "bad" clicks
        // directly, without tap's handling.
        LoginActivity login = login("w" + tag, "");
        assertTrue(AppRunner.dialogTexts().contains("请填写登录名和密码"));
        ((EditText) login.findViewById(R.id.login_edit_userpwd)).setText("bad");
        login.findViewById(R.id.login_btn_login_imageview).performClick();
        assertTrue(runner.waitFor(() -> AppRunner.dialogTexts().contains("用户名或密码错误"), 10000));
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        // A failed login leaves userNo empty and the screen open.
        assertEquals("", prefs().getString("userNo", ""));
        assertFalse(login.isFinishing());
    }

    // WeChat sign-in creates the account (sign 4), a second sign-in finds it (sign 1).
    @Test
    public void weChatLoginCreatesThenFindsTheAccount() {
        installWeChat();
        Map<String, String> account = new HashMap<>();
        account.put("openid", "o" + tag);
        account.put("name", "wx" + tag);
        account.put("iconurl", "http://api.example/RecommendStock/files/thumb.png");
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, account);
        String userNo = null;
        // The loop signs in twice, clearing userNo before each pass. The first pass creates the
        // account, and the second must get back the same userNo. Each pass ends on the share
        // dialog, whose "取消" finishes the screen.
        for (int i = 0; i < 2; i++) {
            prefs().edit().putString("userNo", "").commit();
            LoginActivity login = runner.start(LoginActivity.class, new Intent());
            AppRunner.tapText(login.getWindow().getDecorView(), "微信登录");
            assertTrue(runner.waitFor(() -> AppRunner.dialogButton("取消") != null
                    && AppRunner.dialogTexts().contains("分享到朋友圈即可得到一个涨停板"), 10000));
            assertEquals("wx" + tag, prefs().getString("userName", ""));
            assertTrue(prefs().getString("userNo", "").length() > 0);
            if (userNo != null) {
                assertEquals(userNo, prefs().getString("userNo", ""));
            }
            userNo = prefs().getString("userNo", "");
            AppRunner.dialogButton("取消").performClick();
            assertTrue(login.isFinishing());
        }
    }

    // A taken nickname is retried once with the suffix; without WeChat or an account nothing is asked.
    @Test
    public void weChatNicknameTakenRetriesAndFailuresToast() {
        LoginActivity login = runner.start(LoginActivity.class, new Intent());
        // The first tap has no WeChat installed; the second has WeChat but no account yet, which
        // yields "数据取消".
        login.findViewById(R.id.login_btn_login_wechat).performClick();
        assertEquals("抱歉，该设备未安装微信。请安装后，再尝试登陆。", ShadowToast.getTextOfLatestToast());
        installWeChat();
        login.findViewById(R.id.login_btn_login_wechat).performClick();
        assertEquals("数据取消", ShadowToast.getTextOfLatestToast());
        // The new account's nickname equals the WeChat name "t"+tag, so the server refuses it. The
        // app's single retry stores the name with "Android_repeat" appended.
        StubServerProcess.register("t" + tag, "pw", "t" + tag);
        Map<String, String> account = new HashMap<>();
        account.put("openid", "r" + tag);
        account.put("name", "t" + tag);
        account.put("iconurl", "");
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, account);
        login.findViewById(R.id.login_btn_login_wechat).performClick();
        assertTrue(runner.waitFor(() -> AppRunner.dialogButton("取消") != null, 10000));
        assertEquals("t" + tag + "Android_repeat", prefs().getString("userName", ""));
    }

    // With an account stored, the title's back button leaves the login screen.
    @Test
    public void backButtonLeavesWithAStoredAccount() {
        // Any non-empty value under userNoKey counts as a stored account here.
        prefs().edit().putString(AppConfig.getInstance().userNoKey, "u" + tag).commit();
        LoginActivity login = runner.start(LoginActivity.class, new Intent());
        AppRunner.tap(login.findViewById(R.id.title_btn_left));
        assertTrue(login.isFinishing());
    }

    // "忘记密码" opens the server's password page in the browser.
    @Test
    public void forgottenPasswordOpensThePage() throws Exception {
        LoginActivity login = runner.start(LoginActivity.class, new Intent());
        login.findViewById(R.id.btn_forgit).performClick();
        Intent view = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The page is fetched too, and its body must contain "重置密码", so the URL is checked against
        // what the server serves.
        assertEquals(AppConfig.getInstance().commonUrl + "password.php", view.getDataString());
        assertTrue(new String(new java.net.URL(view.getDataString()).openStream().readAllBytes(), "UTF-8").contains("重置密码"));
    }
}
