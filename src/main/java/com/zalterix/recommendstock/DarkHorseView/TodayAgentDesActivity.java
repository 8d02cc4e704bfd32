/*
 * Shows one stock recommendation as a web page, using extras passed by the screen that opened it.
 * The record id picks the page to load into the WebView. The stock code, name, margin flag and
 * exchange type are kept in fields so the right title button can open the K-line chart screen for
 * that stock. The left title button closes the activity.
 */
package com.zalterix.recommendstock.DarkHorseView;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.KLineView.KLineMainActivity;
import com.zalterix.recommendstock.R;

public class TodayAgentDesActivity extends BaseActivity {

    private WebView webView;
    private String strId;
    private String stockNo;
    private String stockName;
    private TextView title;
    private String isRong;
    private String type;
    private Button btnLeft, btnRight;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_agent_des);

        Intent intent = getIntent();
        // Each extra is read once here and may be null if the caller left it out. The button
        // handler reads these fields later.
        strId = intent.getStringExtra("strId");
        stockNo = this.getIntent().getStringExtra("stock_no");
        stockName = this.getIntent().getStringExtra("stockName");
        isRong = this.getIntent().getStringExtra("isRong");
        type = this.getIntent().getStringExtra("type");

        webView = (WebView) findViewById(R.id.agent_des_web);

        title = (TextView) findViewById(R.id.title_text);
        title.setText(stockName);
        btnRight = (Button) findViewById(R.id.title_btn_right);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText("看盘");
        btnRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(TodayAgentDesActivity.this, KLineMainActivity.class);
                // Type "1" appends ".SS" and any other value, null included, appends ".SZ". For
                // example, stock_no "600000" with type "1" is sent as "600000.SS".
                if ("1".equals(type)) {
                    intent.putExtra("stock_no", stockNo + ".SS");
                } else {
                    intent.putExtra("stock_no", stockNo + ".SZ");
                }
                intent.putExtra("stock_name", stockName);
                intent.putExtra("canmProgressDialogShow", "NO");
                intent.putExtra("rong", isRong);
                startActivity(intent);
            }
        });

        btnLeft = (Button) findViewById(R.id.title_btn_left);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });

        // The record id is concatenated unencoded into the query, so a null strId yields
        // "rid=null".
        String url = "http://stock.recommend.example/RecommendStock/common/getTeacherRecommend.php?rid="
                + strId;
        webView.loadUrl(url);
        // Links that the loaded page follows are reloaded into this same WebView instead of
        // leaving the activity.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);// 使用当前WebView处理跳转
                return true;// true表示此事件在此处被处理，不需要再广播
            }
        });

        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled so the recommendation page's scripts can run.
        webSettings.setJavaScriptEnabled(true);

        // The screen is locked to portrait whatever the device orientation.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    public void onResume() {
        super.onResume();
    }
}
