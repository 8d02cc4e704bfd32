/*
 * Tests the cart, the order screen and buying through other channels, against the server's
 * purchase records. A test marks a product bought by writing JSON through
 * StubServerProcess.writePurchases: account, product, transaction id, and empty start and end.
 * tearDown writes an empty list after each test so no purchase leaks into the next. openCart opens
 * the cart from 我的 and takes a report of the screen.
 */
package com.zalterix.recommendstock.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.support.AppRunner;
import com.zalterix.recommendstock.support.StubServerProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Products and payment: the cart (我的 → 购买), paying, other buying channels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseTest {

    private AppRunner runner;

    @Before
    public void setUp() {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        StubServerProcess.writePurchases("{\"purchases\":[]}");
    }

    private Activity openCart() {
        Activity cart = runner.openFromMyInfo(R.id.relativelayout_buy);
        runner.report();
        return cart;
    }

    // With 黑马会 bought (written by this test) the cart shows it bought and the others for sale
    @Test
    public void cartShowsBoughtAndUnboughtProducts() {
        String no = AppRunner.signUp("购物车");
        // Product "apns" for this account shows up as 黑马会 bought: its bought layout is visible,
        // its buy button is gone, and "v1.5_service" is stored true.
        StubServerProcess.writePurchases("{\"purchases\":[{\"account\":\"" + no
                + "\",\"product\":\"apns\",\"transaction_id\":\"TJ17-" + no + "\",\"start\":\"\",\"end\":\"\"}]}");
        Activity cart = openCart();
        assertTrue(AppRunner.prefs().getBoolean("v1.5_service", false));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.relativelayout_apnsversion).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.relativelayout_unapnsversion).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.btn_vip_heima_buy).getVisibility());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.relativelayout_unproversion).getVisibility());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.relativelayout_unangent).getVisibility());
        assertTrue(runner.visibleTexts().contains("黑马会：实时推送黑马股票，解锁标星个股。"));
        View proBuy = cart.findViewById(R.id.btn_vip_zhuanye_buy);
        // The 专业版 button sits inside the unbought layout and must be scrolled into view before the
        // tap. The tap starts PayOrderActivity with pay_order_type "专业版".
        assertEquals(cart.findViewById(R.id.relativelayout_unbuy), proBuy.getParent());
        AppRunner.scrollIntoView(proBuy);
        runner.report();
        AppRunner.tap(proBuy);
        Intent pay = org.robolectric.Shadows.shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("专业版", pay.getStringExtra("pay_order_type"));
    }

    // No choice is refused; Alipay answers unpaid; a bought product is refused
    @Test
    public void payOrderRefusesNoChoiceAnswersUnpaidAndRefusesBoughtProduct() {
        String no = AppRunner.signUp("付款");
        StubServerProcess.writePurchases("{\"purchases\":[{\"account\":\"" + no
                + "\",\"product\":\"apns\",\"transaction_id\":\"TJ18-" + no + "\",\"start\":\"\",\"end\":\"\"}]}");
        Activity cart = openCart();
        AppRunner.tap(cart.findViewById(R.id.relativelayout_unproversion));
        Activity pay = runner.followNext(2000);
        // Confirming with no payment method chosen gives a toast and no request.
        AppRunner.tapText(pay.getWindow().getDecorView(), "确认支付");
        assertTrue(ShadowToast.showedToast("请选择支付方式"));
        AppRunner.tapText(pay.getWindow().getDecorView(), "支付宝支付");
        runner.report();
        AppRunner.tapText(pay.getWindow().getDecorView(), "确认支付");
        assertTrue(runner.waitFor(() -> ShadowToast.showedToast("支付失败"), 20000));
        // The true default means the check fails unless "isbuystate" was written as false.
        assertFalse(AppRunner.prefs().getBoolean("isbuystate", true));

        // A second order, for 黑马会, which this account already bought, is refused by a dialog.
        Intent apns = new Intent(AppRunner.app(), PayOrderActivity.class).putExtra("pay_order_type", "黑马会");
        pay = runner.start(PayOrderActivity.class, apns);
        AppRunner.tapText(pay.getWindow().getDecorView(), "支付宝支付");
        AppRunner.tapText(pay.getWindow().getDecorView(), "确认支付");
        assertTrue(AppRunner.dialogTexts().contains("您已购买过本产品。请开启权限后,重新登入。"));
    }

    // Without a user or guest number the payment is refused
    @Test
    public void payOrderWithoutAnyNumberIsRefused() {
        // No signUp runs, so there is neither a user nor a guest number.
        Intent pro = new Intent(AppRunner.app(), PayOrderActivity.class).putExtra("pay_order_type", "专业版");
        Activity pay = runner.start(PayOrderActivity.class, pro);
        AppRunner.tapText(pay.getWindow().getDecorView(), "支付宝支付");
        AppRunner.tapText(pay.getWindow().getDecorView(), "确认支付");
        assertTrue(AppRunner.dialogTexts().contains("抱歉，未找到该设备的ID。请重新登入后，进行支付。"));
    }

    // The other channels list drops 微信支付; 支付宝支付 offers the products and pays in-app (unpaid here)
    @Test
    public void otherChannelsListAlipayAndTaobaoAndPayInApp() {
        Activity main = runner.startMyInfoTab();
        main.findViewById(R.id.relativelayout_taobao).performClick();
        // With the default row title, the taobao row opens the shop URL ending
        // "common/taobao.php".
        Intent shop = org.robolectric.Shadows.shadowOf(AppRunner.app()).getNextStartedActivity();
        assertTrue(shop.getDataString().endsWith("common/taobao.php"));

        // Once "taobao_title_text" is written and the tab is left and shown again, the same row
        // opens OtherBuyWayActivity instead.
        AppRunner.prefs().edit().putString("taobao_title_text", "其他方式购买").commit();
        main.findViewById(R.id.buttom_btn_selfselect).performClick();
        runner.settle(300);
        main.findViewById(R.id.buttom_btn_myinfo).performClick();
        runner.settle(300);
        main.findViewById(R.id.relativelayout_taobao).performClick();
        Activity other = runner.followNext(2000);
        assertEquals(OtherBuyWayActivity.class, other.getClass());
        ListView list = other.findViewById(R.id.listview_otherbuy);
        assertTrue(runner.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2, 5000));
        runner.report();
        // Visible texts 1 to 3 are the title and the two channel rows; getChildCount of 2 confirms
        // that no third row exists.
        assertEquals(java.util.Arrays.asList("其他方式购买", "支付宝支付", "淘宝支付"),
                runner.visibleTexts().subList(1, 4));
        // Row 0, 支付宝支付, lists products including "在线代盘". Picking 专业版 pays in the app, and the
        // payment fails.
        list.getChildAt(0).performClick();
        assertTrue(AppRunner.dialogTexts().contains("在线代盘"));
        AppRunner.clickInDialog("专业版");
        assertTrue(runner.waitFor(() -> ShadowToast.showedToast("支付失败"), 20000));
    }
}
