/*
 * An Application subclass that sets up app-wide services once per process and exposes itself
 * through a static instance. onCreate sets that instance, registers ActivityStack, loads a shared
 * typeface from assets and resets the StrictMode VM policy. It then registers MiPushClient only in
 * the main process, sends MiPush logs to Logcat, and sets up crash reporting and analytics. Static
 * helpers report the debuggable flag and identify the device from Build fields, and two
 * manufacturer checks also write AppConfig.pendingTag as a side effect.
 */
package com.zalterix.recommendstock.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.zalterix.recommendstock.Tool.ActivityStack;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.database.SQLHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.List;

public class MyApplication extends Application {

    public static final String MI_PUSH_TAG = "MiPush";
    public static String channel = "";
    private SQLHelper sqlHelper;
    private static MyApplication instance;
    private static final String MI_APP_ID = "YOUR_MI_APP_ID";
    private static final String MI_APP_KEY = "YOUR_MI_APP_KEY";
    private Typeface typeface;

    @Override
    public void onCreate() {

        super.onCreate();
        // Set first so that getInstance(), the static helpers and the typeface load below can use
        // it.
        instance = this;
        // From here on every activity is tracked, so ActivityStack.getTopActivity() is known.
        ActivityStack.register(this);

        // Read from the app's assets at each process start. createFromAsset throws if the font
        // file is missing.
        typeface = Typeface.createFromAsset(instance.getAssets(), "fonts/DIN_Medium.ttf");

        // A builder with nothing enabled yields a policy with no detections, which replaces
        // whatever VM policy was in effect.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // Application.onCreate runs in every process of the app, so push registration is limited
        // to the process named after the package.
        if (isMainProcess()) {
            MiPushClient.registerPush(getApplicationContext(), MI_APP_ID, MI_APP_KEY);
        }

        Logger.setLogger(this, new LoggerInterface() {
            @Override
            public void setTag(String msg) {
            }

            @Override
            public void log(String msg, Throwable e) {
                Log.d(MI_PUSH_TAG, msg, e);
            }

            @Override
            public void log(String msg) {
                Log.d(MI_PUSH_TAG, msg);
            }
        });

        initCrashReport();
        initAnalytics();
    }

    public static MyApplication getInstance() {

        return instance;
    }

    /**
     * Created on the first call with the application instance and reused afterwards.
     */
    public SQLHelper getSqlHelper() {

        if (sqlHelper == null) {
            sqlHelper = new SQLHelper(instance);
        }
        return sqlHelper;
    }
    public Typeface getTypeface(){
        return  typeface;
    }
    public void setTypeface(Typeface iTypeface){
        typeface = iTypeface;
    }
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager)
                getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        // True only when an entry has this process's pid and a name equal to the package name. A
        // process with any other name, such as one with a colon suffix, returns false.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    private void initCrashReport() {

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    }

    private void initAnalytics() {

        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Channel ID", 1, "");
        UMConfigure.setLogEnabled(true);
    }

    public static boolean isDebuggable(){

        try {
            ApplicationInfo info= instance.getApplicationInfo();
            // Tests the FLAG_DEBUGGABLE bit of the application flags. Any exception, such as
            // instance still being null before onCreate, gives false.
            return (0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isHuawei(){

        boolean isHuaweiFlag;
        String manufacturer = Build.MANUFACTURER;
        if ("huawei".equalsIgnoreCase(manufacturer)) {

            System.out.println("ROM:HUAWEI");
            // Overwrites the shared pendingTag on every call, so the last manufacturer check wins.
            // On a device that matches here, calling this and then isXiaomi leaves "others".
            AppConfig.pendingTag = "huawei";
            isHuaweiFlag = true;
        } else {

            System.out.println("ROM:NOTHUAWEI");
            AppConfig.pendingTag = "others";
            isHuaweiFlag = false;
        }
        return isHuaweiFlag;
    }

    public static boolean hasHwPushService(){

        // Only checks that this jar exists under /system/framework, and its contents are not read.
        File frameFile = new File("/system/framework/" + "hwpush.jar");
        if (frameFile.exists()) {
            System.out.println("ROM:PushService is Exist");
            return true;
        } else {
            System.out.println("ROM:PushService is not Exist");
            return false;
        }
    }

    public static boolean isHuaweiMate20() {

        System.out.println(String.format("ROM:This phone is %sMate20", Build.PRODUCT.equals("HMA-AL00") ? "" : "not "));
        System.out.println(String.format("ROM:This phone is %sMate20 Pro", Build.PRODUCT.equals("LYA-AL00") ? "" : "not "));
        System.out.println(String.format("ROM:This phone is %sMate20 X", Build.PRODUCT.equals("EVR-AL00") ? "" : "not "));
        // An exact, case-sensitive comparison of Build.PRODUCT against three product codes. The
        // lines above only log each result.
        return Build.PRODUCT.equals("HMA-AL00") || Build.PRODUCT.equals("LYA-AL00") || Build.PRODUCT.equals("EVR-AL00");
    }

    public static boolean isXiaomi(){

        boolean isXiaomiFlag;
        String manufacturer = Build.MANUFACTURER;

        // A case-insensitive match on Build.MANUFACTURER. Like isHuawei, it sets pendingTag to
        // "others" on a mismatch.
        if ("xiaomi".equalsIgnoreCase(manufacturer)) {
            System.out.println("ROM:XIAOMI");
            AppConfig.pendingTag = "xiaomi";
            isXiaomiFlag = true;
        } else {
            System.out.println("ROM:NOTXIAOMI");
            AppConfig.pendingTag = "others";
            isXiaomiFlag = false;
        }

        return isXiaomiFlag;
    }
}
