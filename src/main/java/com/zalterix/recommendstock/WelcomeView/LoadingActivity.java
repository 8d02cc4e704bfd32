/*
 * Runs the app's launch screen: it shows a waiting dialog over a random background, asks for
 * storage permission, then runs a chain of server requests before opening the next screen. On
 * success the chain is checkUpdate, loadSettings, registerUser, fetchGuestNo, checkNewsChannels
 * and then jumpToNextPage, each step starting the next from its success callback on the main
 * thread. Results are written to shared preferences, which later screens read, and each step
 * commits before it starts the next one. A newer server version stops the chain at an update
 * dialog that either downloads and installs the APK or ends the process. Most request failures
 * show a network error dialog that closes this screen.
 */
package com.zalterix.recommendstock.WelcomeView;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.Bean.AdduserBean;
import com.zalterix.recommendstock.Bean.ChannelBean;
import com.zalterix.recommendstock.Bean.ChannelItem;
import com.zalterix.recommendstock.Bean.GuestNoBean;
import com.zalterix.recommendstock.Bean.InfoBean;
import com.zalterix.recommendstock.Bean.UpdateBean;
import com.zalterix.recommendstock.CustomToolView.LoadingDialog2;
import com.zalterix.recommendstock.NewsMessage.ChannelManager;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.PayDialog;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.Tool.openudid.OpenUdidHelper;
import com.zalterix.recommendstock.TabView.MainFragmentActivity;
import com.zalterix.recommendstock.app.MyApplication;
import com.zalterix.recommendstock.network.ApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LoadingActivity extends BaseActivity {

    private boolean pushBackground;
    private NotificationManager notificationManager;
    /**
     * Filled from the launch intent in jumpToNextPage and forwarded to the main screen only when
     * all three are non-empty.
     */
    private String stockNo = "";
    private String stockName = "";
    private String marginTrading = "";
    private Dialog loadingDialog;
    private LinearLayout bgLayout;
    private ImageView bgImage;
    private final String sendBroadcastText = "发送广播";
    /**
     * Kept so a failed download can show the same dialog again and onDestroy can dismiss it.
     */
    private PayDialog updateDialog;
    private String latestVersion;
    /**
     * Set from the version response and passed to showUpdateDialog, which hands it on to
     * downloadApk.
     */
    private String apkUrl;
    /**
     * Name of the file in the external storage root; downloadApk writes this path and checkBinding
     * reads the same path, so both must use this field.
     */
    private String apkFileName;
    private NewCustomProgressDialog progressDialog;
    /**
     * Created in onCreate on the main thread, so runnables posted from the download thread run on
     * the main thread, where dialogs and toasts must be touched.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        // Stays up while the request chain runs and is closed by dismissLoadingDialog before
        // navigation, on errors, or on exit.
        loadingDialog = LoadingDialog2.createDialog(this, "");
        loadingDialog.show();// 进等待框页面缓冲数据
        bgLayout = (LinearLayout) this.findViewById(R.id.image_loading_bg);
        bgImage = (ImageView) this.findViewById(R.id.imageView_bg);
        Random random = new Random();
        // nextInt(4) returns 0 to 3, so each of the four cases picks one background image and the
        // default branch is never taken.
        int rand = random.nextInt(4);
        switch (rand) {
            case 0:
                ImageLoader.loadImageRes(bgImage, R.drawable.image_loading_content);
                break;
            case 1:
                ImageLoader.loadImageRes(bgImage, R.drawable.image_loading_content_1);
                break;
            case 2:
                ImageLoader.loadImageRes(bgImage, R.drawable.image_loading_content_2);
                break;
            case 3:
                ImageLoader.loadImageRes(bgImage, R.drawable.image_loading_content_3);
                break;
            default:
                break;
        }
        ImageLoader.loadBackgroundRes(bgLayout, R.drawable.image_loading_background);

        handler = new Handler();
        // Set up here but shown only by downloadApk; it is not cancelable, and it is determinate
        // so it can show bytes against the content length.
        progressDialog = new NewCustomProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setDisplayStyle(1);
        progressDialog.setIndeterminate(false);
        apkFileName = "RecommendStock.apk";
        // Startup work begins only from onPermissionGranted, so no request is sent until the
        // storage permission is granted.
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                OpenUdidHelper.syncOpenUdid(LoadingActivity.this.getApplicationContext());
                checkUpdate();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                // Denial closes the waiting dialog, finishes the screen and ends the whole
                // process, so the app cannot run without storage permission.
                dismissLoadingDialog();
                finish();
                System.exit(0);
            }
        };
        if (Build.VERSION.SDK_INT >= 29) {
            // Requests read and write access to external storage, which downloadApk needs to write
            // the APK; the texts are shown when the user denies.
            TedPermission.Builder ted = TedPermission.with(this);
            ted.setPermissionListener(permissionListener)
                    .setDeniedMessage("如果拒绝权限，则不能使用消息推送服务" + "\n\n请点击 [设置] > [权限] > [存储]")
                    .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .setDeniedCloseButtonText("关闭")
                    .setGotoSettingButtonText("设置")
                    .check();
        } else {
            TedPermission.Builder ted = TedPermission.with(this);
            ted.setPermissionListener(permissionListener)
                    .setDeniedMessage("如果拒绝权限，则不能使用消息推送服务" + "\n\n请点击 [设置] > [权限] > [存储]")
                    .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .setDeniedCloseButtonText("关闭")
                    .setGotoSettingButtonText("设置")
                    .check();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so jumpToNextPage reads the stock extras of the newest
        // launch, not of the first one.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Closes both dialogs so neither window outlives the activity.
        dismissLoadingDialog();
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        super.onDestroy();
    }

    private void jumpToNextPage() {
        // A missing key counts as a first open; this method reads the flag but never writes it.
        if (preferences.getBoolean("firstOpen", true)) {
            // The match is exact and case-sensitive, so only a manufacturer string of exactly
            // "Xiaomi" gets the notice.
            if (Build.MANUFACTURER.equals("Xiaomi")) {
                // 小米通知方式
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                Intent notificationIntent = new Intent();
                notificationIntent.setAction("android.intent.action.VIEW");
                // Tapping the notification opens this page under the common server URL in whatever
                // app handles VIEW for it.
                Uri intentUri = Uri.parse(AppConfig.getInstance().commonUrl + "xiaomi.html");
                notificationIntent.setData(intentUri);
                PendingIntent mainIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
                Notification notify1 = new android.app.Notification.Builder(LoadingActivity.this)
                        .setAutoCancel(true)
                        .setTicker("买卖时机")
                        .setContentTitle("重要通知")
                        .setContentText("小米用户请点击查看详情")
                        .setContentIntent(mainIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setWhen(System.currentTimeMillis())
                        .build();
                // These assignments replace the flags and defaults the builder set: the notice
                // clears when tapped, alerts only once, and vibrates and sounds with the system
                // defaults.
                notify1.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
                notify1.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
                // A fixed id of 1 means that posting again replaces the earlier notice instead of
                // adding a second one.
                notificationManager.notify(1, notify1);
            }
            dismissLoadingDialog();
            Intent intent = new Intent();
            intent.setClass(LoadingActivity.this, WelcomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            dismissLoadingDialog();
            Intent intent = new Intent();
            intent.setClass(LoadingActivity.this, MainFragmentActivity.class);
            // Any of these may be null when the screen was started without them; the check below
            // then skips forwarding.
            stockNo = getIntent().getStringExtra("stock_no");
            stockName = getIntent().getStringExtra("stock_name");
            marginTrading = getIntent().getStringExtra("rong");
            pushBackground = getIntent().getBooleanExtra("pushbackground", false);
            // Forwarding needs all three values; for example, a stock number and name with no
            // "rong" value opens the main screen with no extras, and pushbackground is dropped
            // too.
            if (stockNo != null && stockName != null && marginTrading != null
                    && stockNo.length() > 0 && stockName.length() > 0 && marginTrading.length() > 0) {
                intent.putExtra("stock_no", stockNo);
                intent.putExtra("stock_name", stockName);
                intent.putExtra("rong", marginTrading);
                intent.putExtra("pushbackground", pushBackground);
            }
            startActivity(intent);
            finish();
        }
    }

    //request: 检查版本更新
    private void checkUpdate() {
        // First step of the chain, called after permission is granted; it decides between the
        // update dialog and loadSettings.
        final long startTime = System.currentTimeMillis();
        ApiClient.getInstance().createApi().getVersion()
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<UpdateBean>() {
                    @Override
                    public void call(final UpdateBean response) {
                        // Logs how long the version request took, measured from just before it was
                        // sent.
                        Log.e("CostTime:", (System.currentTimeMillis() - startTime) + "ms", null);
                        // Any sign other than "1" skips the version check and goes straight to
                        // loadSettings.
                        if ("1".equals(response.getSign())) {
                            String versionCode = new Tools(LoadingActivity.this).getAppVersion();
                            int versionNumber = new Tools(LoadingActivity.this).getVersionCode();
                            latestVersion = response.getVersion();
                            apkUrl = response.getApkurl();
                            // An empty local or server version string skips the comparison, which
                            // avoids parsing empty text as a float.
                            if (versionCode.length() > 0 && response.getVersion().length() > 0) {
                                // Versions are compared as floats: a local "2.1" against a server
                                // "2.3" gives 2.1 < 2.3, so the update dialog appears and the
                                // chain stops there.
                                if (Float.valueOf(versionCode) < Float.valueOf(response.getVersion())) {
                                    //有新版本，对话框提示更新
                                    showUpdateDialog(apkUrl);

                                } else {
                                    // When the version strings are equal, the integer build
                                    // numbers decide: for example, local 45 against server 47
                                    // prompts an update, while 47 against 47 continues to
                                    // loadSettings.
                                    if (versionCode.equalsIgnoreCase(latestVersion)) {
                                        int svn_code = response.getVersionCode();
                                        if (versionNumber < svn_code) {
                                            //有新版本，对话框提示更新
                                            showUpdateDialog(apkUrl);
                                        } else {
                                            loadSettings(); // 下载配置
                                        }
                                    } else {
                                        // A local version newer than or different from the
                                        // server's in text, such as "2.4" against "2.3", continues
                                        // without prompting.
                                        loadSettings(); // 下载配置
                                    }
                                }
                            } else {
                                loadSettings(); // 下载配置
                            }
                        } else {
                            loadSettings(); // 下载配置
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed version request closes the waiting dialog and ends at the
                        // network error dialog.
                        showNetworkError();
                    }
                });
    }

    /**
     * Second step: it copies the server configuration into preferences and then calls
     * registerUser, so later screens read these keys instead of asking the server again.
     */
    private void loadSettings() {
        //request: 配置信息
        ApiClient.getInstance().createApi().getInfo()
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<InfoBean>() {
                    @Override
                    public void call(InfoBean response) {
                        // This local editor hides the inherited preferencesEditor member that
                        // registerUser and fetchGuestNo use; its edits apply only at the commit
                        // below.
                        android.content.SharedPreferences.Editor preferencesEditor = preferences.edit();
                        //对接口返回数据进行解析。
                        if ("1".equals(response.getApprove())) {
                            preferencesEditor.putBoolean("approve", true);
                        } else {
                            preferencesEditor.putBoolean("approve", false);
                        }
                        if ("YES".equals(response.getTaoSign())) {
                            preferencesEditor.putBoolean("taoSign", true);
                        } else {
                            preferencesEditor.putBoolean("taoSign", false);
                        }
                        if ("1".equals(response.getDark_horse_sign())) {
                            preferencesEditor.putBoolean("dark_horse_sign", true);
                        } else {
                            preferencesEditor.putBoolean("dark_horse_sign", false);
                        }
                        if ("1".equals(response.getEmail_sign())) {
                            preferencesEditor.putBoolean("email_sign", true);
                        } else {
                            preferencesEditor.putBoolean("email_sign", false);
                        }
                        if ("1".equals(response.getSetting_apns_sign())) {
                            preferencesEditor.putBoolean("setting_apns_sign", true);
                        } else {
                            preferencesEditor.putBoolean("setting_apns_sign", false);
                        }
                        if ("1".equals(response.getStock_information_sign())) {
                            preferencesEditor.putBoolean("stock_information_sign", true);
                        } else {
                            preferencesEditor.putBoolean("stock_information_sign", false);
                        }
                        if ("YES".equals(response.getTeachSign())) {
                            preferencesEditor.putBoolean("teachSign", true);
                        } else {
                            preferencesEditor.putBoolean("teachSign", false);
                        }
                        if ("YES".equals(response.getLeverSign())) {
                            preferencesEditor.putBoolean("leverSign", true);
                        } else {
                            preferencesEditor.putBoolean("leverSign", false);
                        }
                        if ("YES".equals(response.getAccountSign())) {
                            preferencesEditor.putBoolean("accountSign", true);
                        } else {
                            preferencesEditor.putBoolean("accountSign", false);
                        }
                        if ("YES".equals(response.getEnergySign())) {
                            preferencesEditor.putBoolean("energySign", true);
                        } else {
                            preferencesEditor.putBoolean("energySign", false);
                        }
                        if ("1".equals(response.getInstructionsSign())) {
                            preferencesEditor.putBoolean("instructionsSign", true);
                        } else {
                            preferencesEditor.putBoolean("instructionsSign", false);
                        }
                        // Integer.parseInt throws on null or non-numeric text, so each numeric
                        // field must come back as a plain integer string.
                        preferencesEditor.putInt("hotAndNewNum", Integer.parseInt(response.getHotAndNewNum()));
                        // If the user has switched on custom KDJ values, their saved parameters
                        // win (defaults 9, 3 and 3); otherwise the server's values overwrite the
                        // active keys.
                        if ("1".equals(preferences.getString("setting_KDJ_switch", ""))) {
                            preferencesEditor.putInt("kdj_cycle", preferences.getInt("KDJ_Parameters1", 9));
                            preferencesEditor.putInt("kdj_k_day", preferences.getInt("KDJ_Parameters2", 3));
                            preferencesEditor.putInt("kdj_d_day", preferences.getInt("KDJ_Parameters3", 3));
                        } else {
                            preferencesEditor.putInt("kdj_cycle", Integer.parseInt(response.getKdj_cycle()));
                            preferencesEditor.putInt("kdj_k_day", Integer.parseInt(response.getKdj_k_day()));
                            preferencesEditor.putInt("kdj_d_day", Integer.parseInt(response.getKdj_d_day()));
                        }
                        preferencesEditor.putInt("tu_m1", Integer.parseInt(response.getTu_m1()));
                        preferencesEditor.putInt("tu_m2", Integer.parseInt(response.getTu_m2()));
                        preferencesEditor.putInt("tu_per_v", Integer.parseInt(response.getTu_per_v()));
                        preferencesEditor.putInt("tu_per_p", Integer.parseInt(response.getTu_per_p()));
                        preferencesEditor.putInt("ji_m1", Integer.parseInt(response.getJi_m1()));
                        preferencesEditor.putInt("ji_m2", Integer.parseInt(response.getJi_m2()));
                        preferencesEditor.putInt("ji_per_v", Integer.parseInt(response.getJi_per_v()));
                        preferencesEditor.putInt("ji_per_p_high", Integer.parseInt(response.getJi_per_p_high()));
                        preferencesEditor.putInt("ji_per_p_low", Integer.parseInt(response.getJi_per_p_low()));
                        // Works the same way as the KDJ block: custom MACD values (defaults 12, 26
                        // and 9) are kept when the user's switch is "1", otherwise the server's
                        // values are used.
                        if ("1".equals(preferences.getString("setting_MACD_switch", ""))) {
                            preferencesEditor.putInt("EMA1", preferences.getInt("MACD_Parameters1", 12));
                            preferencesEditor.putInt("EMA2", preferences.getInt("MACD_Parameters2", 26));
                            preferencesEditor.putInt("DEM", preferences.getInt("MACD_Parameters3", 9));
                        } else {
                            preferencesEditor.putInt("EMA1", Integer.parseInt(response.getEMA1()));
                            preferencesEditor.putInt("EMA2", Integer.parseInt(response.getEMA2()));
                            preferencesEditor.putInt("DEM", Integer.parseInt(response.getDEM()));
                        }
                        preferencesEditor.putInt("BS_MACD_Count", Integer.parseInt(response.getBS_MACD_Count()));
                        preferencesEditor.putInt("commentstate", Integer.parseInt(response.getCommentstate()));
                        preferencesEditor.putInt("BOLL_N", Integer.parseInt(response.getBOLL_N()));
                        preferencesEditor.putInt("BOLL_K", Integer.parseInt(response.getBOLL_K()));
                        preferencesEditor.putString("comment_approve", response.getComment_approve());
                        preferencesEditor.putString("comment_unapprove", response.getComment_unapprove());
                        preferencesEditor.putString("alive_device_num", response.getAlive_device_num());
                        preferencesEditor.putString("wechatShareMessage", response.getWechatShareMessage());
                        preferencesEditor.putString("wechatShareContent", response.getWechatShareContent());
                        preferencesEditor.putString("product_describe_pro", response.getProduct_describe_pro());
                        preferencesEditor.putString("product_describe_apns", response.getProduct_describe_apns());
                        preferencesEditor.putString("taobao_title_text", response.getTaobao_title_text());
                        preferencesEditor.putString("email_address", response.getEmail_address());
                        preferencesEditor.putString("leverText", response.getLeverText());
                        preferencesEditor.putString("accountText", response.getAccountText());
                        preferencesEditor.putString("teachText", response.getTeachText());
                        preferencesEditor.putString("teachButton", response.getTeachButton());
                        preferencesEditor.putString("teachDescription", response.getTeachDescription());
                        preferencesEditor.putString("teachAddress", response.getTeachAddress());
                        // These two payment flags are always written with fixed values, whatever
                        // the server returns.
                        preferencesEditor.putString("alipay_sign", "1");
                        preferencesEditor.putString("wechatpay_sign", "-1");
                        // commit writes synchronously, so the values are stored before
                        // registerUser starts.
                        preferencesEditor.commit();
                        registerUser();
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed configuration request ends the chain at the network error
                        // dialog, which closes this screen.
                        showNetworkError();
                    }
                });
    }

    //request: 获取细类频道列表
    private void checkNewsChannels() {
        // Last request of the chain; it stores the server's news channel names and navigates only
        // when the save reports success.
        ApiClient.getInstance().createApi().getNewsTypes()
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<ChannelBean>() {
                    @Override
                    public void call(ChannelBean response) {
                        if ("1".equals(response.getSign())) {
                            ChannelManager channelManager = ChannelManager.getInstance(MyApplication.getInstance().getSqlHelper());
                            // Checked before saving, because the two cases below store the list in
                            // different ways.
                            boolean hasItems = channelManager.hasChannels();
                            List<String> channelNames = new ArrayList<>();
                            // Copies only the names, keeping the server's order, for example two
                            // entries give a list of two names at index 0 and 1.
                            for (int i = 0; i < response.getArr().size(); i++) {
                                channelNames.add(response.getArr().get(i).getName());
                            }
                            // Built from the names in both cases but used only when no channels
                            // are stored yet.
                            List<ChannelItem> channelItems = channelManager.toChannelItems(channelNames);
                            if (hasItems) {
                                // When channels already exist, only the names are saved, which
                                // leaves the other stored channel data as it is.
                                if (channelManager.saveNames(channelNames)) {
                                    jumpToNextPage();
                                }
                            } else {
                                if (channelManager.saveChannels(channelItems)) {
                                    jumpToNextPage();
                                }
                            }
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showNetworkError();
                    }
                });
    }

    /**
     * Fourth step: it fetches a guest number for this device and then always moves on to
     * checkNewsChannels, whether the request succeeds or fails.
     */
    private void fetchGuestNo() {
        //request:获取游客登录数字编号
        String identifier = Tools.getDeviceUniqueId(this);
        ApiClient.getInstance().createApi().getGuestNo(identifier)
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<GuestNoBean>() {
            @Override
            public void call(GuestNoBean response) {
                if ("1".equals(response.getSign())) {
                    String guess_no = response.getGuess_no();
                    // A missing, "null" or empty value is stored as "-", so readers of guestNo
                    // never get an empty string from this path.
                    if (guess_no == null || "null".equals(guess_no) || guess_no.length() <= 0) {
                        guess_no = "-";
                    }
                    // Overwrites the guestNo that registerUser just stored from the user number.
                    preferencesEditor.putString("guestNo", guess_no);
                }
                // Commits even when the sign is not "1", which writes any edits still pending on
                // the shared editor.
                preferencesEditor.commit();
                checkNewsChannels();
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A failure here does not stop startup; the guest number simply keeps its earlier
                // value.
                checkNewsChannels();
            }
        });
    }

    //request:注册（Adduser接口）
    private void registerUser() {
        // Third step: it registers this device and its saved purchase ids with the server, then
        // stores the returned purchase state and switches.
        String transaction_id_apns;
        String transaction_id;
        String transaction_id_teacher;
        String identifier = Tools.getDeviceUniqueId(LoadingActivity.this);
        // Values that were never saved are sent as the defaults: an empty device token, and "-0"
        // for the user number and the three transaction ids.
        String deivceToken = preferences.getString("deviceToken", "");
        String userno = preferences.getString("userNo", "-0");
        String model = Tools.getDeviceName();
        String system = Tools.systemName;
        String systemversion = Tools.systemVersion;
        String version = new Tools(LoadingActivity.this).getAppVersion();
        transaction_id_apns = preferences.getString("transaction_id_apns", "-0");
        transaction_id = preferences.getString("transaction_id", "-0");
        transaction_id_teacher = preferences.getString("transaction_id_teacher", "-0");
        String type = "1";
        ApiClient.getInstance().createApi().addUser(identifier, deivceToken, userno, model, system, systemversion, version, transaction_id, transaction_id_apns, transaction_id_teacher, type)
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<AdduserBean>() {
                    @Override
                    public void call(AdduserBean response) {
                        // With sign "1", each state is stored as true only for "1"; any other
                        // value, including null, gives false.
                        if ("1".equals(response.getSign())) {
                            if ("1".equals(response.getBuystate())) {
                                preferencesEditor.putBoolean("isbuystate", true);
                            } else {
                                preferencesEditor.putBoolean("isbuystate", false);
                            }

                            if ("1".equals(response.getBuy_apns_state())) {
                                preferencesEditor.putBoolean("isBuyAPNS_EXCLUSIVE", true);
                            } else {
                                preferencesEditor.putBoolean("isBuyAPNS_EXCLUSIVE", false);
                            }

                            if ("1".equals(response.getApns_switch())) {
                                preferencesEditor.putBoolean("setting_apns_switch", true);
                            } else {
                                preferencesEditor.putBoolean("setting_apns_switch", false);
                            }
                            if ("1".equals(response.getDarkhorse_switch())) {
                                preferencesEditor.putBoolean("setting_darkhorse_switch", true);
                            } else {
                                preferencesEditor.putBoolean("setting_darkhorse_switch", false);
                            }
                            if ("1".equals(response.getStocknotice_switch())) {
                                preferencesEditor.putBoolean("setting_stocknotice_switch", true);
                            } else {
                                preferencesEditor.putBoolean("setting_stocknotice_switch", false);
                            }
                            if ("1".equals(response.getBuy_teacher_state())) {
                                preferencesEditor.putBoolean("buy_teacher_state", true);
                            } else {
                                preferencesEditor.putBoolean("buy_teacher_state", false);
                            }
                            preferencesEditor.putString("transaction_id_apns", response.getTransaction_id_apns());
                            preferencesEditor.putString("transaction_id", response.getTransaction_id());
                            preferencesEditor.putString("transaction_id_teacher", response.getTransaction_id_teacher());
                            preferencesEditor.putString("latesDate", response.getLatesDate());
                            // The user number is saved under guestNo; fetchGuestNo may replace it
                            // right after.
                            preferencesEditor.putString("guestNo", response.getUserNo());
                        } else {
                            // A sign other than "1" clears the saved transaction ids and all three
                            // purchase flags, so the next registration sends empty ids instead of
                            // "-0".
                            preferencesEditor.putString("transaction_id_apns", "");
                            preferencesEditor.putString("transaction_id", "");
                            preferencesEditor.putString("transaction_id_teacher", "");
                            preferencesEditor.putBoolean("isbuystate", false);
                            preferencesEditor.putBoolean("isBuyAPNS_EXCLUSIVE", false);
                            preferencesEditor.putBoolean("buy_teacher_state", false);
                        }
                        preferencesEditor.commit();
                        // Committed first so the guest number step starts from the stored
                        // registration data.
                        fetchGuestNo();
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Unlike the other steps, this failure only shows a dialog whose button
                        // closes itself: the waiting dialog stays up, the screen stays open and
                        // the chain stops here.
                        new PayDialog.Builder(LoadingActivity.this).setTitle("联网失败").setMessage("请检查您的网络").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                });
    }

    /**
     * Shown when the server has a newer version; the user must either update or leave, because
     * there is no path here that continues to loadSettings.
     */
    private void showUpdateDialog(final String url) {
        new Tools(this).getAppVersion();
        updateDialog = new PayDialog.Builder(this)
                .setTitle("软件更新")
                .setMessage("发现新版本,是否更新？")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download runs on its own thread, so the dialog closes at once while
                        // the progress dialog takes over.
                        downloadApk(url);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining the update closes the waiting dialog and ends the whole
                        // process.
                        dismissLoadingDialog();
                        finish();
                        System.exit(0);
                    }
                })
                .create();
        updateDialog.show();
    }

    private void downloadApk(final String url) {
        progressDialog.show();
        // Network and file work run off the main thread; results return to the main thread through
        // onDownloadFinished or onDownloadFailed.
        Thread thread = new Thread() {
            @Override
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                InputStream is = null;
                FileOutputStream fileOutputStream = null;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // getContentLength returns -1 when the server sends no length; the loop below
                    // then skips progress updates.
                    long length = entity.getContentLength();
                    progressDialog.setMax((int) length);
                    is = entity.getContent();
                    if (is != null) {
                        File file = new File(
                                Environment.getExternalStorageDirectory(),
                                apkFileName);
                        fileOutputStream = new FileOutputStream(file);
                        // Reads in chunks of up to 1024 bytes; for example, a 3000-byte body gives
                        // reads of 1024, 1024 and 952, leaving process at 3000, which matches the
                        // max set above.
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int process = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            process += ch;
                            if (length > 0) {
                                progressDialog.setProgress(process);
                            }
                        }
                    }
                    // The stream is flushed and closed before the installer is started, so the APK
                    // on disk is complete when it is opened.
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    // 下载完成
                    onDownloadFinished();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    // Both protocol and I/O errors end in the same failure path, which shows the
                    // update dialog again.
                    onDownloadFailed();
                } catch (IOException e) {
                    e.printStackTrace();
                    onDownloadFailed();
                } finally {
                    // Closes whatever was opened, even after an error; closing a stream twice
                    // after the normal path does not throw.
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }

    private void onDownloadFailed() {
        // Posted to the main thread because the download thread may not touch dialogs or show
        // toasts.
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.cancel();
                Toast.makeText(getApplicationContext(), "下载失败，请检查您的网络", Toast.LENGTH_SHORT).show();
                // Showing the update dialog again lets the user retry the download or quit.
                updateDialog.show();
            }
        });
    }

    private void onDownloadFinished() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.cancel();
                // Runs on the main thread after the progress dialog closes, and starts the
                // installer for the file just written.
                checkBinding();
            }
        });
    }

    // Opens the downloaded APK in the system installer
    void checkBinding() {
        // Closes the waiting dialog before starting the installer or showing the toast.
        dismissLoadingDialog();
        File AdUpdFile = new File(Environment.getExternalStorageDirectory(), apkFileName);
        // The authority must match the FileProvider declared for this package, which is the
        // package name plus ".FileProvider".
        Uri adUpdUri = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", AdUpdFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (adUpdUri != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From API level 26 the installer gets the content URI with a read grant; older
            // versions get a plain file URI to the same path and do not use the content URI.
            if (Build.VERSION.SDK_INT >= 26) {
                intent.setDataAndType(adUpdUri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), apkFileName)), "application/vnd.android.package-archive");
            }
            // If no app can handle the package archive, a toast tells the user to install by hand
            // and this screen stays open.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                // Finishes this screen so the installer is left in front.
                finish();
            } else {
                Toast.makeText(this.getApplicationContext(), "下载完成，请点击下拉列表的通知手动安装", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shared failure path for the version, configuration and channel requests; tapping the button
     * closes both the dialog and this screen.
     */
    private void showNetworkError() {
        dismissLoadingDialog();
        new PayDialog.Builder(LoadingActivity.this).setTitle("联网失败").setMessage("请检查您的网络").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).create().show();
    }

    /**
     * Checks for null and for a shown dialog first, so it can be called from several places,
     * including onDestroy after an earlier step already closed the dialog.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }
}
