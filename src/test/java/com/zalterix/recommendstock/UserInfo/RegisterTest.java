/*
 * Tests RegisterActivity against the server. fill opens it as a guest and types the login name,
 * the password "pw" and the nickname. pickFromAlbum returns a file of a chosen size through the
 * head icon's album choice. Results are read from dialogs, toasts, the next started activity and
 * the app's preferences through LoginTest.prefs. tearDown clears the WeChat account that
 * weChatSignUpFromRegister sets.
 */
package com.zalterix.recommendstock.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.TabView.MainFragmentActivity;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.support.AppRunner;
import com.zalterix.recommendstock.support.StubServerProcess;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Registering (and its nickname retry screen), WeChat sign-up from the register screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest {

    private final AppRunner runner = new AppRunner();
    private final String tag = Long.toString(System.nanoTime() % 1000000);

    @After
    public void tearDown() {
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, null);
    }

    private RegisterActivity fill(String name, String nick) {
        Intent intent = new Intent();
        // With guestSignKey true, a successful registration starts MainFragmentActivity, as the
        // first test checks.
        intent.putExtra(AppConfig.getInstance().guestSignKey, true);
        RegisterActivity register = runner.start(RegisterActivity.class, intent);
        ((EditText) register.findViewById(R.id.register_edit_username)).setText(name);
        ((EditText) register.findViewById(R.id.register_edit_pwd)).setText("pw");
        ((EditText) register.findViewById(R.id.register_edit_nickname)).setText(nick);
        return register;
    }

    /**
     * setLength gives the file exactly the requested size; the form checks only the size, not the
     * content. Item 1 of the icon dialog is the album, which must send ACTION_PICK; the file's URI
     * is then returned with RESULT_OK.
     */
    private void pickFromAlbum(RegisterActivity register, int bytes) throws Exception {
        File photo = new File(AppRunner.app().getCacheDir(), "photo.jpg");
        try (RandomAccessFile f = new RandomAccessFile(photo, "rw")) {
            f.setLength(bytes);
        }
        AppRunner.tap(register.findViewById(R.id.register_headIcon));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(1);
        Intent pick = shadowOf(register).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(register).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    // Register with a head photo; the account is stored and the guest goes to the main tabs.
    @Test
    public void registerWithPhotoStoresTheAccount() throws Exception {
        RegisterActivity register = fill("r" + tag, "r" + tag);
        // 2048 bytes is well under the 2 MiB limit.
        pickFromAlbum(register, 2048);
        runner.report();
        assertEquals(1, java.util.Collections.frequency(runner.visibleTexts(), "注册")); // the title; no dead button
        AppRunner.tap(register.findViewById(R.id.title_btn_right));
        assertTrue(runner.waitFor(register::isFinishing, 10000));
        assertEquals(MainFragmentActivity.class.getName(),
                shadowOf(AppRunner.app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(LoginTest.prefs().getString("userNo", "").length() > 0);
        assertEquals("r" + tag, LoginTest.prefs().getString("userName", ""));
        assertTrue(LoginTest.prefs().getString("userImageUrl", "").contains("/head/"));
        assertFalse(LoginTest.prefs().contains("loginPwd")); // the password is not kept on the device
        // Registering the same login again must fail with "用户名已存在", proving the account exists on
        // the server.
        assertTrue(StubServerProcess.register("r" + tag, "pw", "x" + tag).contains("用户名已存在"));
    }

    // The form's own checks (nickname at most 8, photo at most 2 MiB).
    @Test
    public void longNicknameAndBigPhotoAreRefused() throws Exception {
        // "123456789" has nine characters, one over the limit of eight, so the form refuses it
        // before sending.
        RegisterActivity register = fill("b" + tag, "123456789");
        register.findViewById(R.id.title_btn_right).performClick();
        assertTrue(AppRunner.dialogTexts().contains("昵称不超过8位"));
        // 2 * 1024 * 1024 + 1 = 2097153 bytes, one byte over 2 MiB.
        pickFromAlbum(register, 2 * 1024 * 1024 + 1);
        assertEquals("图片过大无法上传,请重新选择!", ShadowToast.getTextOfLatestToast());
    }

    // "昵称已存在" leads to the retry screen, which registers the same account under a new nickname.
    @Test
    public void takenNicknameIsRetriedOnItsOwnScreen() {
        // Another login, "o"+tag, takes the nickname "d"+tag first, so the form's identical
        // nickname is refused.
        StubServerProcess.register("o" + tag, "pw", "d" + tag);
        RegisterActivity register = fill("d" + tag, "d" + tag);
        register.findViewById(R.id.title_btn_right).performClick();
        assertTrue(runner.waitFor(() -> AppRunner.dialogTexts().contains("昵称已存在"), 10000));
        AppRunner.dialogButton("确定").performClick();
        // Confirming the dialog opens UpdateNickNameActivity. Submitting "d"+tag+"ok" stores that
        // nickname and keeps "d"+tag as the login name.
        Activity retry = runner.followNext(1000);
        assertEquals(UpdateNickNameActivity.class, retry.getClass());
        ((EditText) retry.findViewById(R.id.text_name)).setText("d" + tag + "ok");
        retry.findViewById(R.id.submit_btn).performClick();
        assertTrue(runner.waitFor(retry::isFinishing, 10000));
        assertEquals("d" + tag + "ok", LoginTest.prefs().getString("userName", ""));
        assertEquals("d" + tag, LoginTest.prefs().getString("loginName", ""));
        assertFalse(LoginTest.prefs().contains("loginPwd"));
    }

    // WeChat sign-up from the register screen creates the account and syncs the watchlist.
    @Test
    public void weChatSignUpFromRegister() {
        LoginTest.installWeChat();
        Map<String, String> account = new HashMap<>();
        account.put("openid", "g" + tag);
        account.put("name", "g" + tag);
        account.put("iconurl", "");
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, account);
        // The fields are left empty because the WeChat path does not read them.
        RegisterActivity register = fill("", "");
        register.findViewById(R.id.register_btn_register_wechat).performClick();
        assertTrue(runner.waitFor(() -> AppRunner.dialogButton("取消") != null, 10000));
        assertEquals("g" + tag, LoginTest.prefs().getString("userName", ""));
        AppRunner.dialogButton("取消").performClick();
        assertTrue(register.isFinishing());
        // The new account's number is stored even though the share dialog was cancelled.
        assertFalse(LoginTest.prefs().getString("userNo", "").isEmpty());
    }
}
