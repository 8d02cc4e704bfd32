/*
 * Shows a server-hosted help page in a WebView, with a progress bar, a back button and a refresh
 * button; the launching intent's "type" extra picks the page. onCreate maps the type to a page
 * path and to a title read from preferences. checkBinding then finds the views, and loadPage
 * builds the URL from the user or guest number and the device id, then loads it.
 */
package com.zalterix.recommendstock.UserInfo;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.Tools;

/**
 * 使用说明*/
public class InstructionForUseActivity extends BaseActivity {
    private WebView webView;//网页
    private ProgressBar progressBar;
    private RelativeLayout titleBar;
    private Button titleBtnLeft, titleBtnRight;
    private TextView titleText;//首页的标题
    private StringBuffer urlBuilder;
    private String userNo;//用户的唯一标识
    private String type;//html文件的分类
    private String pagePath;//html文件路径
    private String pageTitle;//页面title，取preference里的信息

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction_for_use);
        type = getIntent().getStringExtra("type");
        // The intent must carry a "type" extra. Only "lever" and "account" are mapped; any other
        // value leaves pagePath and pageTitle null.
        if (type.equals("lever")) {
            pagePath = "leverage.php";
            pageTitle = preferences.getString("leverText", "");
        } else if (type.equals("account")) {
            pagePath = "openAccount.php";
            pageTitle = preferences.getString("accountText", "");
        }
        checkBinding();
        loadPage();
    }

    /**
     * 初始化控件
     */
    private void checkBinding() {
        webView = (WebView) findViewById(R.id.webview_instruct);
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        titleBtnLeft = (Button) titleBar.findViewById(R.id.title_btn_left);
        titleBtnRight = (Button) titleBar.findViewById(R.id.title_btn_right);
        titleText = (TextView) titleBar.findViewById(R.id.title_text);
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        // JavaScript is turned on before loadPage loads the URL, so the page's scripts run from
        // the first load.
        webView.getSettings().setJavaScriptEnabled(true);//设置webView支持JavaScript
    }

    private void loadPage() {
        // Each opening of this screen sets the flag stored under the config's version key to true.
        preferencesEditor.putBoolean(AppConfig.getInstance().version, true);
        preferencesEditor.commit();
        titleBtnLeft.setVisibility(View.VISIBLE);
        titleBtnRight.setVisibility(View.VISIBLE);
        titleBtnLeft.setOnClickListener(clickListener);
        titleBtnRight.setOnClickListener(clickListener);
        titleBtnRight.setText("刷新");
        titleText.setText(pageTitle);
        urlBuilder = new StringBuffer();//用来拼接超链接
        urlBuilder.append(AppConfig.getInstance().commonUrl + pagePath);
        userNo = preferences.getString(AppConfig.getInstance().userNoKey, "");//获取保存的用户标识
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100 and shown again when a later load reports less, so a
                // refresh brings it back.
                if(newProgress ==100){
                    progressBar.setVisibility(android.view.View.INVISIBLE);  //隐藏进度条
                }else {
                    if (android.view.View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(android.view.View.VISIBLE);   //显示进度条
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);

            }

        });
        // Falls back to the guest number when no user number is stored. If both are empty, no
        // userNo parameter is added.
        if (userNo.length() <= 0) {
            userNo = preferences.getString(AppConfig.getInstance().guestNoKey, "");
        }
        // Trace: with commonUrl + "leverage.php" and userNo "123" the URL ends in
        // "leverage.php?userNo=123&udid=…"; with no number at all it ends in
        // "leverage.php?udid=…".
        if (userNo.length() > 0) {
            urlBuilder.append("?userNo=" + userNo);
        }
        String udid = Tools.getDeviceUniqueId(this);
        // 没有用户标识时udid是第一个查询参数
        urlBuilder.append(userNo.length() > 0 ? "&udid=" : "?udid=");
        urlBuilder.append(udid);
        webView.loadUrl(urlBuilder.toString());
    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_btn_left:
                    finish();
                    break;
                case R.id.title_btn_right:
                    // Reloads the page already loaded in the WebView, so the URL built in loadPage
                    // is reused unchanged.
                    webView.reload();
                    break;
            }
        }
    };
}
