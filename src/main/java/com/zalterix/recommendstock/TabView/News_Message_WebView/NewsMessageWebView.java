/*
 * Shows a news article in a WebView that talks to the page through a JavaScript bridge, and offers
 * sharing, font size and reporting from a bottom popup. When the intent carries a non-empty
 * "strNewsID", the article is loaded from the server's newsweb_test.php page for that id;
 * otherwise it is loaded from the "strUrl" extra. The font level lives in fontSizeLevel, is saved
 * under "webFontSize" in the inherited preferences, and is pushed to the page through
 * changeTextSizeLevel after each page load and after each slider release. Bridge messages from the
 * page can start a WeChat share, or open an article's source in NewsMessageOriginalWebView.
 */
package com.zalterix.recommendstock.TabView.News_Message_WebView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.BridgeWebViewClient;
import com.zalterix.recommendstock.Tool.Tools;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import net.sourceforge.simcpux.WeChatInstallChecker;

public class NewsMessageWebView extends BaseActivity {
    private String url,sourceName,newsTitle,newsId;
    private Button leftButton, shareButton;
    private TextView titleView;
    private Activity activity;
    private WebView webView;
    /**
     * Each popup and its layout is inflated again every time it is opened, so these fields hold
     * only the most recent instance.
     */
    private PopupWindow sharePopupWindow,fontPopupWindow;
    private RelativeLayout sharePopupLayout,fontPopupLayout;
    /**
     * popupAnchor gives both popups the window to attach to when they are shown at the bottom of
     * the screen.
     */
    private RelativeLayout popupAnchor,titleBar;
    /**
     * Holds a level from "0" to "3" as text, which is put straight into the changeTextSizeLevel
     * JavaScript call. It stays null until the first onPageFinished reads it from the preferences.
     */
    private String  fontSizeLevel;
    private Boolean popupEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_agent_des);
        activity = this;

        popupAnchor = (RelativeLayout)findViewById(R.id.news_pop_layout);
        popupEnabled = true;

        url=getIntent().getStringExtra("strUrl");
        sourceName=getIntent().getStringExtra("Sourcename");
        newsTitle=getIntent().getStringExtra("strTilte");
        newsId=getIntent().getStringExtra("strNewsID");
        webView = (WebView) findViewById(R.id.agent_des_web);
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);

        titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText(sourceName);
        leftButton = (Button) findViewById(R.id.title_btn_left);
        leftButton.setVisibility(View.VISIBLE);
        shareButton = (Button)findViewById(R.id.title_btn_right);
        shareButton.setBackgroundDrawable(Tools.loadBitmapDrawable(getApplicationContext(),R.drawable.news_share));
        shareButton.setText("分享");
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharePopup();
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The bridge client is installed before loadUrl so that its onPageFinished, which applies
        // the saved font level, also runs for the first page.
        webView.setWebViewClient(new WebChatBridgeClient(webView));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // A non-empty newsId takes priority over url. For example, id 123 loads commonUrl +
        // "NewsWeb/newsweb_test.php?nid=123&phone=yes".
        if (newsId!=null && newsId.length()>0){
            webView.loadUrl(AppConfig.getInstance().commonUrl+"NewsWeb/newsweb_test.php?nid="+newsId+"&phone=yes");
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Builds a new share popup on each tap: full screen width, 80dp high, shown at the bottom
     * center of popupAnchor. Its WeChat chat and Moments items are always active, while the font
     * and report items depend on newsId.
     */
    private void showSharePopup() {
        sharePopupLayout = (RelativeLayout)LayoutInflater.from(activity).inflate(R.layout.custom_pop_stock_share, null);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        sharePopupWindow = new PopupWindow(sharePopupLayout,
                dm.widthPixels, Tools.dipToPx(activity,80.0F));
        sharePopupWindow.setFocusable(true);
        sharePopupWindow.setOutsideTouchable(true);
        sharePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        sharePopupWindow.setAnimationStyle(R.style.stockpopwindow_anim_style);
        sharePopupWindow.showAtLocation(popupAnchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        LinearLayout shareItem1 = (LinearLayout)sharePopupLayout.findViewById(R.id.share_weixin);
        shareItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWeixin();
            }
        });
        LinearLayout shareItem2 = (LinearLayout)sharePopupLayout.findViewById(R.id.share_wxcircle);
        shareItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBinding();
            }
        });

        LinearLayout shareItem3 = (LinearLayout)sharePopupLayout.findViewById(R.id.news_font);
        LinearLayout shareItem4 = (LinearLayout)sharePopupLayout.findViewById(R.id.news_report);

        // Font size and report are offered only for articles identified by newsId, since
        // openReport passes that id on. INVISIBLE hides the two items but keeps their space in the
        // layout.
        if (newsId != null && newsId.length()>0 ) {
            shareItem3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFontPopup();
                }
            });
            shareItem4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openReport();
                }
            });
            shareItem3.setVisibility(View.VISIBLE);
            shareItem4.setVisibility(View.VISIBLE);
        } else {
            shareItem3.setVisibility(View.INVISIBLE);
            shareItem4.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Opens a second bottom popup with a slider that snaps to four font levels. Releasing the
     * slider applies the chosen level to the page and saves it.
     */
    private void showFontPopup() {
        fontPopupLayout = (RelativeLayout)LayoutInflater.from(activity).inflate(R.layout.custom_pop_news_font, null);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        fontPopupWindow = new PopupWindow(fontPopupLayout,
                dm.widthPixels, Tools.dipToPx(activity,80.0F));
        fontPopupWindow.setFocusable(true);
        fontPopupWindow.setOutsideTouchable(true);
        fontPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        fontPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        fontPopupWindow.showAtLocation(popupAnchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        fontPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        SeekBar seekBar = (SeekBar)fontPopupLayout.findViewById(R.id.seekbar);

        // Turns the stored level into a slider position: "0" gives 1, "1" gives 28, "2" gives 65,
        // and anything else, including null before the first page has finished, gives 99.
        if ("0".equals(fontSizeLevel)){
            seekBar.setProgress(1);
        } else if ("1".equals(fontSizeLevel)) {
            seekBar.setProgress(28);
        } else if ("2".equals(fontSizeLevel)) {
            seekBar.setProgress(65);
        } else {
            seekBar.setProgress(99);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snaps the released position to a level: below 14 gives 1 ("0"), 14–43 gives 28
                // ("1"), 44–69 gives 65 ("2") and 70 or more gives 99 ("3"). Values 40–43 never
                // reach the ">= 40" test because the branch before it already takes them. For
                // example, releasing at 50 snaps to 65 with level "2".
                int progress = seekBar.getProgress();
                if (progress < 14) {
                    seekBar.setProgress(1);
                    fontSizeLevel = "0";
                } else if (progress >= 14 && progress < 44) {
                    seekBar.setProgress(28);
                    fontSizeLevel = "1";
                } else if (progress >= 40 && progress < 70) {
                    seekBar.setProgress(65);
                    fontSizeLevel = "2";
                } else if (progress >= 70) {
                    seekBar.setProgress(99);
                    fontSizeLevel = "3";
                }
                // The page is updated first, and then the level is written with commit, which
                // saves it synchronously so the next onPageFinished reads the new value.
                webView.loadUrl("javascript:changeTextSizeLevel("+fontSizeLevel+")");
                preferencesEditor.putString("webFontSize",fontSizeLevel);
                preferencesEditor.commit();
            }
        });
    }

    private void openReport() {
        Intent intent = new Intent();
        intent.setClass(getApplication(), NewsReportList.class);
        // NewsReportList reads the id back under the same "strNewsID" key.
        intent.putExtra("strNewsID",newsId);
        startActivity(intent);
    }



    /**
     * Shares to SHARE_MEDIA.WEIXIN_CIRCLE, whatever the method name suggests. It is reached from the
     * popup's share_wxcircle item and from bridge messages containing "friends".
     */
    public void checkBinding() {
        if (WeChatInstallChecker.getInstance().isNotInstalled(NewsMessageWebView.this)){
            Toast.makeText(NewsMessageWebView.this,"抱歉，该设备未安装微信。请安装微信后再次尝试",Toast.LENGTH_SHORT).show();
        } else {
            // The shared link is the server page for newsId, without the "&phone=yes" that the
            // in-app load adds, or the "strUrl" extra when there is no id.
            String shareUrl = url;
            if (newsId != null && newsId.length()>0 ) {
                shareUrl = AppConfig.getInstance().commonUrl + "NewsWeb/newsweb_test.php?nid=" + newsId;
            }

            UMWeb image = new UMWeb(shareUrl);
            image.setTitle(newsTitle);

            UMShareListener shareListener = new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA platform) {

                }

                @Override
                public void onResult(SHARE_MEDIA platform) {
                    Toast.makeText(NewsMessageWebView.this.activity, "分享成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(SHARE_MEDIA platform, Throwable t) {
                    Toast.makeText(NewsMessageWebView.this.activity, "分享失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                    Toast.makeText(NewsMessageWebView.this.activity, "取消分享", Toast.LENGTH_SHORT).show();
                }
            };

            // The fixed app icon is the thumbnail of the link card.
            image.setThumb(new com.umeng.socialize.media.UMImage(NewsMessageWebView.this, R.drawable.share_wechar_appicon));

            ShareAction action
                    = new ShareAction(NewsMessageWebView.this)
                    .withText(newsTitle)
                    .withMedia(image)
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(shareListener);
            action.share();

        }
    }

    /**
     * Same as checkBinding, but the platform is SHARE_MEDIA.WEIXIN. It is reached from share_weixin and
     * from bridge messages containing "single".
     */
    public void shareToWeixin() {
        if (WeChatInstallChecker.getInstance().isNotInstalled(NewsMessageWebView.this)){
            Toast.makeText(NewsMessageWebView.this,"抱歉，该设备未安装微信。请安装微信后再次尝试",Toast.LENGTH_SHORT).show();
        } else {
            // The share URL is chosen by the same rule as in checkBinding.
            String shareUrl = url;
            if (newsId != null && newsId.length()>0 ) {
                shareUrl = AppConfig.getInstance().commonUrl + "NewsWeb/newsweb_test.php?nid=" + newsId;
            }

            UMWeb image = new UMWeb(shareUrl);
            image.setTitle(newsTitle);

            UMShareListener shareListener = new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA platform) {

                }

                @Override
                public void onResult(SHARE_MEDIA platform) {
                    Toast.makeText(NewsMessageWebView.this.activity, "分享成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(SHARE_MEDIA platform, Throwable t) {
                    Toast.makeText(NewsMessageWebView.this.activity, "分享失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                    Toast.makeText(NewsMessageWebView.this.activity, "取消分享", Toast.LENGTH_SHORT).show();
                }
            };

            image.setThumb(new com.umeng.socialize.media.UMImage(NewsMessageWebView.this, R.drawable.share_wechar_appicon));

            ShareAction action
                    = new ShareAction(NewsMessageWebView.this)
                    .withText(newsTitle)
                    .withMedia(image)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .setCallback(shareListener);
            action.share();
        }
    }

    /**
     * Inner (non-static) class, so its handlers can call the activity's share methods, read its
     * fields and start activities.
     */
    class WebChatBridgeClient extends BridgeWebViewClient {

        public WebChatBridgeClient(WebView webView) {
            // The handler given to the superclass answers any message with a fixed reply string.
            super(webView, new MessageHandler() {
                @Override
                public void handle(Object data, ResponseCallback callback) {
                    callback.send("Response for message from ObjC!");
                }
            });


            setDefaultHandler();

            registerHandler("web_wechat", new MessageHandler() {
                @Override
                public void handle(Object data, ResponseCallback responseCallback) {
                    responseCallback.send("Response from testObjcCallback!");
                    // "friends" is tested first, so a message containing both words shares to
                    // Moments; a message containing neither gets the reply and nothing else
                    // happens.
                    if (data.toString().contains("friends")){
                        checkBinding();
                    }  else if (data.toString().contains("single")) {
                        shareToWeixin();
                    }
                }
            });

            registerHandler("originalUrlHandle", new MessageHandler() {
                @Override
                public void handle(Object data, ResponseCallback responseCallback) {
                    String sourceUrl = data.toString().split("\"")[3];
                    String urlUsed = sourceUrl;
                    String originWeb ="go.rss.sina.com.cn";
                    if (sourceUrl.contains(originWeb)){
                        String[] split = sourceUrl.split("=");
                        urlUsed = split[1];
                    }
                    String scheme = Uri.parse(urlUsed).getScheme();
                    // Any scheme other than http or https, including a URL with no scheme, ends
                    // the handler without opening anything.
                    if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(getApplication(), NewsMessageOriginalWebView.class);
                    intent.putExtra("strUrl",urlUsed );
                    // The new screen's title bar shows the fixed label "热点资讯" rather than the
                    // article's source name.
                    intent.putExtra("Sourcename", "热点资讯");
                    intent.putExtra("strTilte",newsTitle);
                    startActivity(intent);
                }
            });
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            // Runs after every page load, including navigations inside the WebView. It falls back
            // to level "1" when nothing has been saved, and it sets fontSizeLevel, which
            // showFontPopup then reads.
            fontSizeLevel = preferences.getString("webFontSize","1");
            NewsMessageWebView.this.webView.loadUrl("javascript:changeTextSizeLevel("+fontSizeLevel+")");
        }

        /**
         * Delegates directly, so URL handling is whatever BridgeWebViewClient does.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            return super.shouldOverrideUrlLoading(webView, s);

        }


    }
}
