/*
 * Displays a web page in a WebView, using the URL, title-bar text and share title passed in as
 * intent extras, and lets the user post that page to a WeChat chat. The title bar's left button
 * closes the screen, and its right button runs checkBinding. NewsMessageWebView opens this screen
 * from its originalUrlHandle bridge handler with the source name "热点资讯". The url field is read
 * once in onCreate and used both for the load and for the shared link.
 */
package com.zalterix.recommendstock.TabView.News_Message_WebView;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.Tools;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import net.sourceforge.simcpux.WeChatInstallChecker;

public class NewsMessageOriginalWebView extends BaseActivity {
    private Activity activity;
    private Button leftButton;
    private WebView webView;
    private String url,sourceName,newsTitle;
    private TextView titleView;
    private Button shareButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_agent_des);
        activity = this;
        // The extra keys must match the sender's spelling exactly, including "Sourcename" and
        // "strTilte"; a missing key leaves the field null.
        url=getIntent().getStringExtra("strUrl");
        sourceName=getIntent().getStringExtra("Sourcename");
        newsTitle=getIntent().getStringExtra("strTilte");
        webView = (WebView) findViewById(R.id.agent_des_web);
        titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText(sourceName);
        leftButton = (Button) findViewById(R.id.title_btn_left);
        leftButton.setVisibility(View.VISIBLE);
        shareButton = (Button)findViewById(R.id.title_btn_right);
        // Shows the share icon as the right button's background, with the text "分享" drawn over it.
        shareButton.setBackgroundDrawable(Tools.loadBitmapDrawable(getApplicationContext(),R.drawable.news_share));
        shareButton.setText("分享");
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBinding();
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A default WebViewClient keeps links the user taps inside this WebView instead of passing
        // them to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        // Wide viewport together with overview mode scales the page so that its full width fits
        // the screen when it first loads.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(url);
    }

    /**
     * Shares url with newsTitle to the SHARE_MEDIA.WEIXIN platform. The listener reports success, failure
     * or cancel with a toast.
     */
    private void checkBinding() {
        // Despite the variable name, this is the link card, so the shared item is the page URL
        // with newsTitle as its heading.
        UMWeb image = new UMWeb(url);
        image.setTitle(newsTitle);

        UMShareListener shareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(NewsMessageOriginalWebView.this.activity, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(NewsMessageOriginalWebView.this.activity, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(NewsMessageOriginalWebView.this.activity, "取消分享", Toast.LENGTH_SHORT).show();
            }
        };

        // The app icon resource is the card's thumbnail, so every share looks the same whatever
        // the page shows.
        image.setThumb(new com.umeng.socialize.media.UMImage(this, R.drawable.share_wechar_appicon));



            // The install check runs before any ShareAction is built, so on a device without
            // WeChat only the apology toast is shown.
            if (WeChatInstallChecker.getInstance().isNotInstalled(NewsMessageOriginalWebView.this)){
                Toast.makeText(NewsMessageOriginalWebView.this,"抱歉，该设备未安装微信。请安装微信后再次尝试",Toast.LENGTH_SHORT).show();
            } else {
                com.umeng.socialize.ShareAction action
                        = new ShareAction(NewsMessageOriginalWebView.this)
                        .withText(newsTitle)
                        .withMedia(image)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(shareListener);
                // share() returns at once, and the outcome reaches the user only through one of
                // the listener's toasts.
                action.share();
            }

    }



    @Override
    public void onResume() {
        super.onResume();
    }
}
