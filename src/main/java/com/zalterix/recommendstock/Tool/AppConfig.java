package com.zalterix.recommendstock.Tool;

import com.zalterix.recommendstock.network.ApiClient;

/**
 * Names shared by the whole app: the preference file and its keys, the local broadcast actions,
 * the base URLs and the request code of the watchlist editor.
 */
public class AppConfig {
    private static AppConfig instance;

    /**
     * Push channel chosen by MyApplication: "huawei", "xiaomi" or "others".
     */
    public static String pendingTag = "";

    // 偏好设置文件名及键
    public String prefsName = "RecommendStock";
    public String userNoKey = "userNo";
    public String guestNoKey = "guestNo";
    /**
     * Boolean intent extra: true when the login or register screen was opened as a guest and
     * should return to the main screen when done.
     */
    public String guestSignKey = "guestSign";
    /**
     * Preference key named after the current app version. It is true once the instructions of
     * this version have been opened.
     */
    public String version = "3.06";

    // 服务器地址
    public String apiUrl = ApiClient.BASE_URL;
    public String commonUrl = ApiClient.COMMON_URL;

    // 本地广播
    public String billboardAction = "com.zalterix.recommendstock.billboard";
    public String billboardDepartmentDetailAction = "com.zalterix.recommendstock.billboardDepartmentDetail";
    public String darkBroadcastAction = "com.zalterix.recommendstock.darkHorse";
    public String exitAction = "com.zalterix.recommendstock.exit";
    public String leaderboardAction = "com.zalterix.recommendstock.leaderboard";
    public String multiThreadAction = "com.zalterix.recommendstock.multiThread";
    public String reloadMyInfoAction = "com.zalterix.recommendstock.reloadMyInfo";
    public String setStockNoKlineAction = "com.zalterix.recommendstock.setStockNoKline";
    public String setStockNoNewStockAction = "com.zalterix.recommendstock.setStockNoNewStock";
    public String transactionDataAction = "com.zalterix.recommendstock.transactionData";

    /**
     * Request code of EditListActivity; MainFragmentActivity.onActivityResult returns to the
     * watchlist tab for 111.
     */
    public int requestCode = 111;

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }
}
