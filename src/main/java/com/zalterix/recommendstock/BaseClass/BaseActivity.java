/*
 * Base activity that, on every resume, fires three requests (app config, device registration,
 * binding status) and saves their results as keys in the app's shared preferences file named by
 * AppConfig, where fragments and later requests read them. onCreate must run first, since it opens
 * the preferences and editor that every other method uses. Requests run on the IO scheduler,
 * deliver on the main thread and are unsubscribed at DESTROY, and failures are ignored, so stored
 * values stay as they were. A LifecycleRegistry is moved by hand in onCreate, onStart, onResume
 * and onDestroy and returned from getLifecycle.
 */
package com.zalterix.recommendstock.BaseClass;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.zalterix.recommendstock.Bean.AdduserBean;
import com.zalterix.recommendstock.Bean.InfoBean;
import com.zalterix.recommendstock.Bean.IsBindingedBean;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.app.MyApplication;
import com.zalterix.recommendstock.network.ApiClient;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BaseActivity extends RxAppCompatActivity implements LifecycleOwner {
    private final String isBindingKey = "ISBINDINGED";
    /**
     * Last response from addUser; it is assigned and read only inside the registerDevice callback.
     */
    private AdduserBean adduserInfo;
    public SharedPreferences.Editor preferencesEditor;
    public SharedPreferences preferences;
    /**
     * Last response from getInfo; it is assigned and read only inside the syncInfo callback.
     */
    private InfoBean infoBean;
    /**
     * Created in onCreate, so getLifecycle returns null if it is asked before then.
     */
    private LifecycleRegistry lifecycleRegistry;

    public BaseActivity() {
        // Runs on every construction of any subclass, setting the share library's WeChat keys
        // again each time.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseFragment opens the same file name, so keys written here are what fragments read.
        preferences = this.getSharedPreferences(AppConfig.getInstance().prefsName, MODE_PRIVATE);
        // All callbacks here except syncInfo share one editor, so any commit() also writes puts
        // that another callback left pending.
        preferencesEditor = preferences.edit();
        // Gives the share library this activity as context before any share is started.
        UMShareAPI.get(this);
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Starts the analytics session that onPause closes.
        MobclickAgent.onResume(this);
        // The three requests run concurrently, so their callbacks can land in any order, not the
        // order of these calls.
        syncInfo();
        registerDevice();
        checkBinding();
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Empty strings are written rather than keys removed, so later getString calls get "" and
        // not their own default.
        preferencesEditor.putString("apns_h", "");
        preferencesEditor.putString("PushStockInfoInit", "");
        preferencesEditor.putString("PushContentCode", "");
        preferencesEditor.putString("PushMessage", "");
        preferencesEditor.putString("PushStockInfo", "");
        // commit() writes synchronously on the main thread before the pause completes.
        preferencesEditor.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleRegistry.markState(Lifecycle.State.STARTED);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }




    /**
     * Maps the server config onto preference keys with its own local editor, so its commit does
     * not also write puts pending on the shared editor.
     */
    public void syncInfo() {

        // bindUntilEvent(DESTROY) drops the subscription when the activity is destroyed, so the
        // callback never runs on a dead activity.
        ApiClient.getInstance().createApi().getInfo().compose(this.<InfoBean>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<InfoBean>() {
                    @Override
                    public void call(InfoBean info) {
                        infoBean = info;
                        // This local editor shadows the field of the same name for the rest of the
                        // callback.
                        SharedPreferences.Editor preferencesEditor = preferences.edit();
                        // Flags are true only for the exact string "1"; "0", any other text or
                        // null gives false, since "1".equals(null) is false.
                        if ("1".equals(infoBean.getApprove())) {
                            preferencesEditor.putBoolean("approve", true);
                        }else
                            preferencesEditor.putBoolean("approve", false);
                        // Some flags compare against "YES" instead of "1", case-sensitively, so
                        // "yes" gives false.
                        if ("YES".equals(infoBean.getTaoSign())) {
                            preferencesEditor.putBoolean("taoSign", true);
                        }else
                            preferencesEditor.putBoolean("taoSign", false);
                        if ("1".equals(infoBean.getDark_horse_sign())) {
                            preferencesEditor.putBoolean("dark_horse_sign", true);
                        }else
                            preferencesEditor.putBoolean("dark_horse_sign", false);

                        if ("1".equals(infoBean.getEmail_sign())) {
                            preferencesEditor.putBoolean("email_sign", true);
                        }else
                            preferencesEditor.putBoolean("email_sign", false);
                        if ("1".equals(infoBean.getSetting_apns_sign())) {
                            preferencesEditor.putBoolean("setting_apns_sign", true);
                        }else
                            preferencesEditor.putBoolean("setting_apns_sign", false);
                        if ("1".equals(infoBean.getStock_information_sign())) {
                            preferencesEditor.putBoolean("stock_information_sign", true);
                        }else
                            preferencesEditor.putBoolean("stock_information_sign", false);
                        if ("YES".equals(infoBean.getTeachSign())) {
                            preferencesEditor.putBoolean("teachSign", true);
                        }else
                            preferencesEditor.putBoolean("teachSign", false);
                        if ("YES".equals(infoBean.getEnergySign())) {
                            preferencesEditor.putBoolean("energySign", true);
                        }else
                            preferencesEditor.putBoolean("energySign", false);
                        if ("YES".equals(infoBean.getLeverSign())) {
                            preferencesEditor.putBoolean("leverSign", true);
                        }else
                            preferencesEditor.putBoolean("leverSign", false);
                        if ("YES".equals(infoBean.getAccountSign())) {
                            preferencesEditor.putBoolean("accountSign", true);
                        }else
                            preferencesEditor.putBoolean("accountSign", false);
                        if ("1".equals(infoBean.getInstructionsSign())) {
                            preferencesEditor.putBoolean("instructionsSign", true);
                        }else
                            preferencesEditor.putBoolean("instructionsSign", false);
                        // parseInt throws on a null or non-numeric field, which skips the commit
                        // below. Puts already made stay in this local editor and are discarded.
                        preferencesEditor.putInt("hotAndNewNum", Integer.parseInt(infoBean.getHotAndNewNum()));
                        // With the user's KDJ switch stored as "1", the user's own parameters win
                        // over the server's; for example, with no KDJ_Parameters1 saved, kdj_cycle
                        // becomes 9.
                        if ("1".equals(preferences.getString("setting_KDJ_switch", ""))) {
                            preferencesEditor.putInt("kdj_cycle", preferences.getInt("KDJ_Parameters1", 9));
                            preferencesEditor.putInt("kdj_k_day", preferences.getInt("KDJ_Parameters2", 3));
                            preferencesEditor.putInt("kdj_d_day", preferences.getInt("KDJ_Parameters3", 3));
                        } else {
                            preferencesEditor.putInt("kdj_cycle", Integer.parseInt(infoBean.getKdj_cycle()));
                            preferencesEditor.putInt("kdj_k_day", Integer.parseInt(infoBean.getKdj_k_day()));
                            preferencesEditor.putInt("kdj_d_day", Integer.parseInt(infoBean.getKdj_d_day()));
                        }
                        //tu
                        preferencesEditor.putInt("tu_m1", Integer.parseInt(infoBean.getTu_m1()));
                        preferencesEditor.putInt("tu_m2", Integer.parseInt(infoBean.getTu_m2()));
                        preferencesEditor.putInt("tu_per_v", Integer.parseInt(infoBean.getTu_per_v()));
                        preferencesEditor.putInt("tu_per_p", Integer.parseInt(infoBean.getTu_per_p()));
                        //ji
                        preferencesEditor.putInt("ji_m1", Integer.parseInt(infoBean.getJi_m1()));
                        preferencesEditor.putInt("ji_m2", Integer.parseInt(infoBean.getJi_m2()));
                        preferencesEditor.putInt("ji_per_v", Integer.parseInt(infoBean.getJi_per_v()));
                        preferencesEditor.putInt("ji_per_p_high", Integer.parseInt(infoBean.getJi_per_p_high()));
                        preferencesEditor.putInt("ji_per_p_low", Integer.parseInt(infoBean.getJi_per_p_low()));
                        // Same choice for MACD: switch "1" keeps user values with defaults 12, 26
                        // and 9, otherwise the server's EMA1, EMA2 and DEM are parsed.
                        if ("1".equals(preferences.getString("setting_MACD_switch", ""))) {
                            preferencesEditor.putInt("EMA1", preferences.getInt("MACD_Parameters1", 12));
                            preferencesEditor.putInt("EMA2", preferences.getInt("MACD_Parameters2", 26));
                            preferencesEditor.putInt("DEM", preferences.getInt("MACD_Parameters3", 9));
                        } else {
                            preferencesEditor.putInt("EMA1", Integer.parseInt(infoBean.getEMA1()));
                            preferencesEditor.putInt("EMA2", Integer.parseInt(infoBean.getEMA2()));
                            preferencesEditor.putInt("DEM", Integer.parseInt(infoBean.getDEM()));
                        }
                        preferencesEditor.putInt("BS_MACD_Count", Integer.parseInt(infoBean.getBS_MACD_Count()));

                        preferencesEditor.putInt("commentstate", Integer.parseInt(infoBean.getCommentstate()));
                        // Strings are stored as received; a null value passed to putString removes
                        // the key instead of storing it.
                        preferencesEditor.putString("comment_approve", infoBean.getComment_approve());
                        preferencesEditor.putString("comment_unapprove", infoBean.getComment_unapprove());

                        preferencesEditor.putString("alive_device_num", infoBean.getAlive_device_num());

                        preferencesEditor.putString("wechatShareMessage", infoBean.getWechatShareMessage());
                        preferencesEditor.putString("wechatShareContent", infoBean.getWechatShareContent());

                        preferencesEditor.putString("email_address", infoBean.getEmail_address());
                        preferencesEditor.putString("leverText", infoBean.getLeverText());
                        preferencesEditor.putString("accountText", infoBean.getAccountText());
                        preferencesEditor.putString("teachText", infoBean.getTeachText());
                        preferencesEditor.putString("recommendStockText", infoBean.getRecommendStockText());
                        preferencesEditor.putString("teachButton", infoBean.getTeachButton());
                        preferencesEditor.putString("teachDescription", infoBean.getTeachDescription());
                        preferencesEditor.putString("teachAddress", infoBean.getTeachAddress());
                        //加入支付方式
                        preferencesEditor.putString("alipay_sign", "1");
                        preferencesEditor.putString("wechatpay_sign", "-1");
                        //ali支付标记
                        preferencesEditor.putInt("pay_order_sign", Integer.parseInt(infoBean.getPay_order_sign()));
                        // Reached only if every parseInt above succeeded; otherwise none of this
                        // callback's values are saved.
                        preferencesEditor.commit();
                    }
                }, new Action1<Throwable>() {
                    // Errors are swallowed, leaving all config keys at their last committed
                    // values.
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }



    /**
     * Reports device and app details plus stored purchase ids to addUser, then saves the returned
     * purchase states and switches.
     */
    public void registerDevice() {
        String uuid = Tools.getDeviceUniqueId(this);
        String deviceToken = preferences.getString("deviceToken", "");
        // "-0" is sent when no user number or transaction id has been stored yet.
        String userNo = preferences.getString("userNo", "-0");
        String packageName = Tools.getDeviceName();
        String sys_version = Tools.systemVersion;
        String device_version = Tools.deviceSpec;
        String app_version = new Tools(this).getAppVersion();
        // These ids were stored by the previous successful response, so each registration sends
        // back what the last one returned.
        String gold = preferences.getString("transaction_id", "-0");
        String gold15 = preferences.getString("transaction_id_apns", "-0");
        String teacher = preferences.getString("transaction_id_teacher", "-0");
        System.out.println("adduser.php isAndroid 1 DeviceToken " + deviceToken);
        // Set before the request, so it holds "" when no token has been stored, whatever the
        // request's outcome.
        MyApplication.channel =deviceToken;
        ApiClient.getInstance().createApi().addUser(uuid, deviceToken, userNo, packageName, sys_version, device_version, app_version, gold, gold15, teacher, "1")
                .compose(this.<AdduserBean>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AdduserBean>() {
                    @Override
                    public void call(AdduserBean adduser) {
                        adduserInfo = adduser;
                        // Sign "1" copies purchase states, switches and ids; any other sign clears
                        // ids and purchase flags but leaves the notification switches untouched.
                        if ("1".equals(adduserInfo.getSign())) {
                            if ("1".equals(adduserInfo.getBuystate()))
                                preferencesEditor.putBoolean("isbuystate", true);
                            else
                                preferencesEditor.putBoolean("isbuystate", false);
                            if ("1".equals(adduserInfo.getBuy_apns_state())) {
                                preferencesEditor.putBoolean("isBuyAPNS_EXCLUSIVE", true);
                            } else
                                preferencesEditor.putBoolean("isBuyAPNS_EXCLUSIVE", false);
                            //设置推送资讯开关
                            if ("1".equals(adduserInfo.getApns_switch())) {
                                preferencesEditor.putBoolean("setting_apns_switch", true);
                            } else
                                preferencesEditor.putBoolean("setting_apns_switch", false);
                            //设置黑马秒板开关
                            if ("1".equals(adduserInfo.getDarkhorse_switch())) {
                                preferencesEditor.putBoolean("setting_darkhorse_switch", true);
                            } else
                                preferencesEditor.putBoolean("setting_darkhorse_switch", false);
                            //设置老师推荐开关
                            if ("1".equals(adduserInfo.getBuy_teacher_state())) {
                                preferencesEditor.putBoolean("buy_teacher_state", true);
                            } else
                                preferencesEditor.putBoolean("buy_teacher_state", false);
                            //设置个股公告开关
                            if ("1".equals(adduserInfo.getStocknotice_switch())) {
                                preferencesEditor.putBoolean("setting_stocknotice_switch", true);
                            } else
                                preferencesEditor.putBoolean("setting_stocknotice_switch", false);
                            // A null id from the server removes the key, so the next call sends
                            // the "-0" default for it.
                            preferencesEditor.putString("transaction_id_apns", adduserInfo.getTransaction_id_apns());
                            preferencesEditor.putString("transaction_id", adduserInfo.getTransaction_id());
                            preferencesEditor.putString("transaction_id_teacher", adduserInfo.getTransaction_id_teacher());
                            preferencesEditor.putString("latesDate", adduserInfo.getLatesDate());
                        } else {
                            preferencesEditor.putString("transaction_id_apns", "");
                            preferencesEditor.putString("transaction_id", "");
                            preferencesEditor.putString("transaction_id_teacher", "");
                            preferencesEditor.putBoolean("isbuystate", false);
                            preferencesEditor.putBoolean("isBuyAPNS_EXCLUSIVE", false);
                            preferencesEditor.putBoolean("buy_teacher_state", false);
                        }
                        // Commits in both branches, through the shared editor.
                        preferencesEditor.commit();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * check is binding phone or email
     */
    private void checkBinding() {
        // Falls back to the guest number when no user number is stored; if both are empty the
        // request is sent with "".
        String userNo = preferences.getString(AppConfig.getInstance().userNoKey, "");
        if ("".equals(userNo)) {
            userNo = preferences.getString(AppConfig.getInstance().guestNoKey, "");
        }
        ApiClient.getInstance().createApi().getBindingStatus(userNo).compose(this.<IsBindingedBean>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<IsBindingedBean>() {
                    @Override
                    public void call(IsBindingedBean isBindingedBean) {
                        //请求成功 返回数据
                        if ("1".equals(isBindingedBean.getSign())) {
                            // Binding is judged only by null: an empty string counts as bound.
                            if (isBindingedBean.getBinding_phone() == null) {
                                preferencesEditor.putBoolean("isBindingPhone", false);
                            } else {
                                preferencesEditor.putBoolean("isBindingPhone", true);
                            }
                            if (isBindingedBean.getBinding_Email() == null) {
                                preferencesEditor.putBoolean("isBindingEmail", false);
                            } else {
                                preferencesEditor.putBoolean("isBindingEmail", true);
                            }

                            // Only a value of exactly 1 unlocks; 0 or any other number locks.
                            if (1 == isBindingedBean.getShare_energy()) {
                                preferencesEditor.putBoolean("share_calorimeter_unlock", true);
                            } else {
                                preferencesEditor.putBoolean("share_calorimeter_unlock", false);
                            }

                            preferencesEditor.commit();
                        }

                    }
                }, new Action1<Throwable>() {
                    // Failures are ignored, leaving binding flags unchanged.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }
}
