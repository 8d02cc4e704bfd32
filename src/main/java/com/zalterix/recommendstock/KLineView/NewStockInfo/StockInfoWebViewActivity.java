/*
 * Shows either a stock news page or a research report in one WebView, depending on whether the
 * starting intent carries a "stockinfourl" extra. For news, setupWebView configures the WebView
 * and starts a background thread that sends a HEAD request through checkUrlStatus. The result
 * reaches the main-thread handler as message 1 (unreachable) or message 2 (reachable). Message 2
 * loads the news page built from commonUrl and the id, while message 1 reports the URL to the
 * server and shows a dialog that closes the activity. For reports, loadResearchReport fetches the
 * detail through the API, and showResearchReport renders its HTML and offers a PDF button.
 */
package com.zalterix.recommendstock.KLineView.NewStockInfo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.Bean.BaseBean;
import com.zalterix.recommendstock.Bean.ResearchReportDetailBean;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.PayDialog;
import com.zalterix.recommendstock.network.ApiClient;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class StockInfoWebViewActivity extends BaseActivity {
    //标题栏
    private RelativeLayout titleBar;
    private TextView titleText;
    private Button titleLeftButton;
    private Button titleRightButton;

    private ProgressBar progressBar;

    private WebView webView;

    /**
     * Page address from the "stockinfourl" extra; it is only probed by checkUrlStatus and reported
     * when unreachable, while the page actually loaded is built from stockInfoId.
     */
    private String stockInfoUrl;
    private String stockInfoId;

    /**
     * Read only when stockInfoUrl is null, and passed as the id to getResearchReportDetail.
     */
    private String stockInfoNewsId;

    /**
     * Set by the loadResearchReport callback just before showResearchReport runs, which reads its
     * PDF link and HTML content.
     */
    private ResearchReportDetailBean researchReport;

    private final String webViewKey = "getWebView";
    private final String urlKey = "getURL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_info_web_view);
        //接受传过来的参数
        stockInfoUrl = getIntent().getStringExtra("stockinfourl");
        stockInfoId = getIntent().getStringExtra("stockinfoid");
        // A missing URL switches to report mode; checkBinding must run first in both branches
        // because titleText, webView and progressBar stay null until it has run.
        if (stockInfoUrl == null) {
            stockInfoNewsId = getIntent().getStringExtra("stockinfonewid");
            checkBinding();
            titleText.setText("研报");
            loadResearchReport();
        } else {
            checkBinding();
            setupWebView();
        }
    }

    /**
     * titleBar is found first because the three title views are looked up inside it rather than in
     * the whole layout.
     */
    private void checkBinding() {
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        titleText = (TextView) titleBar.findViewById(R.id.title_text);
        titleLeftButton = (Button) titleBar.findViewById(R.id.title_btn_left);
        titleRightButton = (Button) titleBar.findViewById(R.id.title_btn_right);
        webView = (WebView) findViewById(R.id.stockinfo_webview);
        progressBar = (ProgressBar) findViewById(R.id.stockinfoProgressBar);
    }

    private void setupWebView() {
        progressBar.setVisibility(View.VISIBLE);
        titleText.setText("个股新闻");
        titleLeftButton.setVisibility(View.VISIBLE);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With LOAD_CACHE_ELSE_NETWORK, a cached copy is used whenever one exists, even if it is
        // stale, and the network is used only when nothing is cached.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Loading the link in this same view and returning true keeps navigation inside the
        // activity instead of handing the URL to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; if a later navigation starts after that, the bar is
                // made visible again before its progress value is set.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        //检查网址的状态
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = checkUrlStatus(stockInfoUrl);
                if (code == -1) {
                    handler.obtainMessage(1).sendToTarget();
                } else {
                    handler.obtainMessage(2).sendToTarget();
                }
            }
        }).start();
    }

    private void showResearchReport() {
        progressBar.setVisibility(View.VISIBLE);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The button is hidden when the PDF link is null or empty; any non-empty value shows it,
        // and a tap opens PdfActivity with that link and the report title.
        if (researchReport.getPdf() == null || "".equals(researchReport.getPdf()) || researchReport.getPdf().length() == 0) {
            titleRightButton.setVisibility(View.GONE);
        } else {
            titleRightButton.setText("查看PDF");
            titleRightButton.setVisibility(View.VISIBLE);
            titleRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(StockInfoWebViewActivity.this, PdfActivity.class);
                    intent.putExtra("pdfurl", researchReport.getPdf());
                    intent.putExtra("strTitle", "研报");
                    startActivity(intent);
                }
            });
        }
        // The content is given as an HTML string with a null base URL, so relative links inside it
        // have nothing to resolve against.
        webView.loadDataWithBaseURL(null, researchReport.getContent(), "text/html", "utf-8", null);
        webView.getSettings().setJavaScriptEnabled(true);
        // This client only hides the bar at 100 and does not update the progress value in between.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // Zoom is chosen by exact density: 240 dpi gets FAR, 160 dpi gets MEDIUM, and every other
        // value, for example 320 or 480, gets CLOSE.
        int density = getResources().getDisplayMetrics().densityDpi;
        if (density == 240) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (density == 160) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        }
    }

    //返回网址的状态码，404、403或请求失败时返回-1
    private int checkUrlStatus(String url) {
        // Starting at -1 means any caught exception, or a 404 or 403 answer, returns -1. Other
        // codes such as 200, 301 or 500 are returned unchanged, and setupWebView treats all of
        // them as reachable.
        int code = -1;
        HttpClient client = new DefaultHttpClient();
        try {
            // A malformed URL makes HttpHead throw IllegalArgumentException, which is caught below
            // and leaves the result at -1.
            HttpHead head = new HttpHead(url);
            int status = client.execute(head).getStatusLine().getStatusCode();
            if (status != 404 && status != 403) {
                code = status;
            }
        } catch (IOException e) {
            // 请求失败视为网址无效
        } catch (IllegalArgumentException e) {
            // 网址格式错误视为网址无效
        } finally {
            // A new client is created on each call, so shutting down its connection manager in
            // finally releases its connections on both success and failure.
            client.getConnectionManager().shutdown();
        }
        return code;
    }

    /**
     * Created on the main thread together with the activity, so handleMessage runs there and can
     * touch views and dialogs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Map<String, String> param = new HashMap<String, String>();
                String url = stockInfoUrl;
                // 这里通过RxJava来异步请求，对应的监听在下面
                // subscribeOn和observerOn，就是被观察者和观察者执行的线程
                // 这里被观察者在子线程执行，观察者在主线程执行
                ApiClient.getInstance().createApi().reportNewsUnavailable(url)
                        .compose(StockInfoWebViewActivity.this.<BaseBean>
                                bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BaseBean>() {
                    @Override
                    public void call(BaseBean baseBean) {
                        new PayDialog.Builder(StockInfoWebViewActivity.this).setTitle("网页失效").setMessage("点击确定返回").setNegativeButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }).create().show();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        new PayDialog.Builder(StockInfoWebViewActivity.this).setTitle("网页失效").setMessage("点击确定返回").setNegativeButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }).create().show();
                    }
                });

            } else if (msg.what == 2) {
                // In the reachable case, the page loaded is built from commonUrl and stockInfoId,
                // not from stockInfoUrl.
                webView.loadUrl(AppConfig.getInstance().commonUrl + "NewsWeb/newsweb_test.php"
                        + "?nid=" + stockInfoId);
            }
        }
    };

    private void loadResearchReport() {
        String nid = stockInfoNewsId;
        // The request runs on the io scheduler and its callbacks run on the main thread. The
        // subscription ends at DESTROY, so a late response does not touch the views.
        ApiClient.getInstance().createApi().getResearchReportDetail(nid).compose(this.<ResearchReportDetailBean> bindUntilEvent(ActivityEvent.DESTROY)).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResearchReportDetailBean>() {
                    @Override
                    public void call(ResearchReportDetailBean researchReportDetailBean) {
                        researchReport = researchReportDetailBean;
                        // Only a sign of "1" leads to showResearchReport; any other value, like a
                        // request error below, leaves the screen with only the title set.
                        if ("1".equals(researchReport.getSign())) {
                            showResearchReport();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // 请求失败时不做处理
                    }
                });
    }
}
