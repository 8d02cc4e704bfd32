package com.zalterix.recommendstock.Tool.alipay;

import android.app.Activity;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zalterix.recommendstock.BaseClass.AppSingleton;
import com.zalterix.recommendstock.Bean.PayEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

/**
 * Starts an in-app Alipay payment through the Alipay SDK. Only a result the SDK reports as paid
 * ("9000") is posted, as PayEvent("1"); the purchase itself is recorded by the server.
 */
public class AlipayHelper {
    private static final String APP_ID = "YOUR_ALIPAY_APP_ID";
    private static final String PAY_SUCCESS = "9000";
    private static AlipayHelper instance;

    public static synchronized AlipayHelper getInstance() {
        if (instance == null) {
            instance = new AlipayHelper();
        }
        return instance;
    }

    /**
     * Pays for a product (专业版, 黑马会, 圈子) for a user or guest number.
     */
    public void pay(Activity activity, String product, String userNo) {
        startPayTask(activity, product, userNo);
    }

    /**
     * Subscribes a user to an index for the given number of months.
     */
    public void pay(Activity activity, String indexName, String indexNo, int months, String userNo) {
        startPayTask(activity, indexName + "_" + months, userNo + "_" + indexNo);
    }

    private void startPayTask(final Activity activity, String subject, String passback) {
        final String orderInfo = buildOrderInfo(subject, passback);
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                Map<String, String> result = payTask.payV2(orderInfo, true);
                final String status = result == null ? null : result.get("resultStatus");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (PAY_SUCCESS.equals(status)) {
                            AppSingleton.getInstance().post(new PayEvent("1"));
                        } else {
                            Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    private String buildOrderInfo(String subject, String passback) {
        JSONObject bizContent = new JSONObject();
        try {
            bizContent.put("subject", subject);
            bizContent.put("out_trade_no", UUID.randomUUID().toString().replace("-", ""));
            bizContent.put("product_code", "QUICK_MSECURITY_PAY");
            bizContent.put("passback_params", passback);
        } catch (JSONException e) {
            // put only fails on a null name
        }
        return "app_id=" + APP_ID + "&method=alipay.trade.app.pay&charset=utf-8&version=1.0&biz_content="
                + android.net.Uri.encode(bizContent.toString());
    }
}
