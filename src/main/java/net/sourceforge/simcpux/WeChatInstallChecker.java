package net.sourceforge.simcpux;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * WeChat checks and WeChat Pay requests through the WeChat open SDK. The payment result comes
 * back from WeChat itself; without WeChat a request does nothing.
 */
public class WeChatInstallChecker {
    private static final String APP_ID = "YOUR_WEIXIN_APP_ID";
    private static WeChatInstallChecker instance;

    public static synchronized WeChatInstallChecker getInstance() {
        if (instance == null) {
            instance = new WeChatInstallChecker();
        }
        return instance;
    }

    public boolean isWeChatInstalled(Context context) {
        return WXAPIFactory.createWXAPI(context, APP_ID, false).isWXAppInstalled();
    }

    public boolean isNotInstalled(Context context) {
        return !isWeChatInstalled(context);
    }

    /**
     * Pays for a product (专业版, 黑马会, 圈子) for a user or guest number.
     */
    public void pay(Activity activity, String product, String userNo) {
        sendReq(activity, product + "_" + userNo);
    }

    /**
     * Subscribes to an index for the given number of months; userNoAndIndexNo is "userNo_indexNo".
     */
    public void sendPayRequest(Activity activity, String indexName, int months, String userNoAndIndexNo) {
        sendReq(activity, indexName + "_" + months + "_" + userNoAndIndexNo);
    }

    private void sendReq(Activity activity, String extData) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, false);
        api.registerApp(APP_ID);
        PayReq request = new PayReq();
        request.appId = APP_ID;
        request.nonceStr = UUID.randomUUID().toString().replace("-", "");
        request.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        request.packageValue = "Sign=WXPay";
        request.extData = extData;
        api.sendReq(request);
    }
}
