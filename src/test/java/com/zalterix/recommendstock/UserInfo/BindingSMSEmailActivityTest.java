/*
 * Tests the binding screen for a phone number and an email address against the server. setUp signs
 * up a new account, opens 我的, taps the binding row and keeps the screen in the binding field. type
 * and click act on that field, and a test that swaps the screen must reassign it. smsCode reads
 * the code from the latest "SMSSDK" log line, so it is called only after a send. Phone numbers end
 * with the account number's last three characters, e.g. "13800001" + "042" gives eleven digits.
 */
package com.zalterix.recommendstock.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.network.ApiClient;
import com.zalterix.recommendstock.support.AppRunner;
import com.zalterix.recommendstock.support.StubServerProcess;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Binding a phone by SMS code, binding an email: 我的 → 绑定 (signed in). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BindingSMSEmailActivityTest {

    private AppRunner runner;
    private Activity binding;
    private String userNo;

    @Before
    public void setUp() {
        runner = new AppRunner();
        // signUp's returned number is later used for phone suffixes and for server status checks.
        userNo = AppRunner.signUp("绑定");
        Activity main = runner.startMyInfoTab();
        main.findViewById(R.id.relativelayout_binding).performClick();
        binding = runner.followNext(2000);
        runner.settle(800);
    }

    private void type(int id, String text) {
        ((EditText) binding.findViewById(id)).setText(text);
    }

    private void click(int id) {
        runner.settle(600); // the screen ignores a second tap within 500 ms
        binding.findViewById(id).performClick();
        // The wait after the tap lets the click's work and its toast finish before the caller
        // asserts.
        runner.settle(800);
    }

    /**
     * The code is the last four characters of the newest log message. With no such line, get(-1)
     * throws.
     */
    private String smsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.length() - 4);
    }

    // The code logged by the SMS stand-in binds the number; the header is locked afterwards
    @Test
    public void smsCodeBindsThePhone() {
        // Sending with an empty phone field is refused before any code is sent.
        click(R.id.relativeLayout_SMS);
        click(R.id.send_SMS);
        assertTrue(ShadowToast.showedToast("请输入正确的手机号码"));
        type(R.id.binding_edit_SMS_phone, "13800001" + userNo.substring(userNo.length() - 3));
        click(R.id.send_SMS);
        assertTrue(ShadowToast.showedToast("短信已发送"));
        // One second into the countdown, the send button reads "稍后59s".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("稍后59s", ((TextView) binding.findViewById(R.id.send_SMS)).getText().toString());
        click(R.id.binding_phone);
        assertTrue(ShadowToast.showedToast("请输入短信验证码"));
        String code = smsCode();
        // This picks a value that cannot equal the real code: "0001" if the code is "0000",
        // otherwise "0000".
        type(R.id.binding_edit_SMS_number, code.equals("0000") ? "0001" : "0000");
        click(R.id.binding_phone);
        assertTrue(ShadowToast.showedToast("验证码错误"));
        binding.finish();
        // a fresh screen: the right code binds
        binding = runner.start(BindingSMSEmailActivity.class, new android.content.Intent());
        click(R.id.relativeLayout_SMS);
        type(R.id.binding_edit_SMS_phone, "13800002" + userNo.substring(userNo.length() - 3));
        click(R.id.send_SMS);
        type(R.id.binding_edit_SMS_number, smsCode());
        click(R.id.binding_phone);
        assertTrue(runner.waitFor(() -> ShadowToast.showedToast("手机绑定成功"), 5000));
        // After binding, the SMS section is hidden. Either the local flag or the server's stored
        // phone is accepted as proof.
        assertEquals(android.view.View.GONE, binding.findViewById(R.id.linearLayout_SMS).getVisibility());
        assertTrue(AppRunner.prefs().getBoolean("isBindingPhone", false) || ApiClient.getInstance().createApi()
                .getBindingStatus(userNo).toBlocking().first().getBinding_phone() != null);
    }

    // A number another account holds is refused with the server's message
    @Test
    public void numberOfAnotherAccountIsRefused() {
        // A second account is made by third-party login type "2", with ids built from userNo. The
        // phone is bound to it directly through the api, so this account's attempt must get
        // "该号码已绑定".
        String other = ApiClient.getInstance().createApi()
                .loginThirdParty("2", "oid-other-" + userNo, "另一个" + userNo, "", "udid-other-" + userNo)
                .toBlocking().first().getUserNo();
        String phone = "13900000" + userNo.substring(userNo.length() - 3);
        assertEquals("1", ApiClient.getInstance().createApi().bindPhone(phone, other).toBlocking().first().getSign());
        click(R.id.relativeLayout_SMS);
        type(R.id.binding_edit_SMS_phone, phone);
        click(R.id.send_SMS);
        type(R.id.binding_edit_SMS_number, smsCode());
        click(R.id.binding_phone);
        assertTrue(runner.waitFor(() -> ShadowToast.showedToast("该号码已绑定"), 5000));
    }

    // A bad address is refused; a good one is mailed, and its link binds it
    @Test
    public void emailIsCheckedMailedAndBoundByItsLink() throws Exception {
        click(R.id.relativeLayout_Email);
        type(R.id.binding_edit_Email, "not-an-address");
        click(R.id.send_Email);
        assertTrue(ShadowToast.showedToast("请输入正确的邮箱"));
        // Each account gets its own address, so the outbox match below finds this test's mail.
        String mail = "u" + userNo + "@example.com";
        type(R.id.binding_edit_Email, mail);
        click(R.id.send_Email);
        // After a successful send, the button text changes to "已发送".
        assertTrue(runner.waitFor(() -> ShadowToast.showedToast("邮件发送成功，请到邮箱查收"), 5000));
        assertEquals("已发送", ((TextView) binding.findViewById(R.id.send_Email)).getText().toString());

        // The server writes sent mail to outbox.txt in its state directory. The regex skips lazily
        // from this address's "To:" line to the nearest following http URL.
        String outbox = new String(Files.readAllBytes(new File(StubServerProcess.STATE, "outbox.txt").toPath()),
                StandardCharsets.UTF_8);
        Matcher link = Pattern.compile("To: " + Pattern.quote(mail) + "[\\s\\S]*?(http://\\S+)").matcher(outbox);
        assertTrue(link.find());
        // Reading the link through to the end makes the server bind the address, which
        // getBindingStatus then returns.
        try (InputStream in = new URL(link.group(1)).openStream()) {
            in.readAllBytes();
        }
        assertEquals(mail, ApiClient.getInstance().createApi().getBindingStatus(userNo).toBlocking().first()
                .getBinding_Email());
    }
}
