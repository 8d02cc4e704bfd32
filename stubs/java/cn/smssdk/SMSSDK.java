package cn.smssdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Stands in for Mob SMSSDK (vendor SDK, served by no registry). No SMS is sent: asking for a code
 * records a random four-digit code for the number, writes it to the log (tag "SMSSDK") and reports
 * success through the registered handlers; submitting a code compares it with the one recorded for
 * the number and reports success or an error through the handlers.
 */
public class SMSSDK {

    private static final String TAG = "SMSSDK";
    private static final int EVENT_GET_VERIFICATION_CODE = 2;
    private static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    private static final int RESULT_COMPLETE = -1;
    private static final int RESULT_ERROR = 0;

    private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
    private static final Map<String, String> codes = new HashMap<String, String>();
    private static final Random random = new SecureRandom();
    private static String appKey;

    public static void initSDK(Context context, String key, String secret) {
        appKey = key;
    }

    public static synchronized void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static synchronized void unregisterAllEventHandler() {
        handlers.clear();
    }

    public static void getVerificationCode(String country, String phone) {
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        synchronized (SMSSDK.class) {
            codes.put(country + "-" + phone, code);
        }
        Log.i(TAG, "verification code for +" + country + " " + phone + ": " + code);
        afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, true);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String sent;
        synchronized (SMSSDK.class) {
            sent = codes.get(country + "-" + phone);
        }
        if (sent == null) {
            afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error(2, "请先获取验证码"));
        } else if (!sent.equals(code)) {
            afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error(1, "验证码错误"));
        } else {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("country", country);
            data.put("phone", phone);
            afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        }
    }

    private static Throwable error(int status, String detail) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            json.put("detail", detail);
        } catch (JSONException e) {
            // put with a non-null key and a String or int value does not throw
        }
        return new Throwable(json.toString());
    }

    private static void afterEvent(int event, int result, Object data) {
        List<EventHandler> current;
        synchronized (SMSSDK.class) {
            current = new ArrayList<EventHandler>(handlers);
        }
        for (EventHandler handler : current) {
            handler.afterEvent(event, result, data);
        }
    }
}
