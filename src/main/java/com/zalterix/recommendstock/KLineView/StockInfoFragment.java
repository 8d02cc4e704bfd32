/*
 * Shows a stock's info page in a WebView, but fetches the page itself with Jsoup, swaps its
 * stylesheets for one fixed stylesheet and displays the rewritten HTML. loadData needs both the
 * view and visibility; it shows a loading dialog and posts a message, and the handler then builds
 * the page address from stockNo and calls loadUrl. onPageStarted stops that load and hands the
 * address to HtmlLoadTask, whose result returns to the handler and is shown with
 * loadDataWithBaseURL. The skipNextPageLoad flag lets that second page start through, and the
 * dialog is dismissed on success or failure.
 */
package com.zalterix.recommendstock.KLineView;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalterix.recommendstock.BaseClass.BaseViewPagerFragment;
import com.zalterix.recommendstock.CustomToolView.LoadingDialog2;
import com.zalterix.recommendstock.R;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;

public class StockInfoFragment extends BaseViewPagerFragment {
    private View rootView;
    private WebView webView;
    private Dialog loadingDialog;
    private String stockNo;
    /**
     * Set by HtmlLoadTask just before posting rewritten HTML; while it is false, every page start
     * is stopped and re-fetched.
     */
    private boolean skipNextPageLoad;
    /**
     * Becomes true once rootView is built; loadData does nothing before that.
     */
    private boolean viewCreated;
    private Map<String, String> htmlResult;

    public String getStockNo() {
        return stockNo;
    }

    public void setStockNo(String stockNo) {
        this.stockNo = stockNo;
        // Clears the flag so the next page start is intercepted and fetched through HtmlLoadTask.
        skipNextPageLoad = false;
        super.onVisible();
    }
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 111 dismisses the dialog, 222 starts loading the page for stockNo, and 333
            // carries the fetched HTML in a map.
            if (msg.what == 111) {
                loadingDialog.dismiss();
            } else if (msg.what == 222) {
                // An id such as "600000.SH" is cut at the first dot to "600000" before going into
                // the address.
                if (stockNo.length() > 0 && stockNo.indexOf(".") != -1) {
                    stockNo = stockNo.substring(0, stockNo.indexOf("."));
                }
                final String url = String.format("http://sjf10.westsecu.com/stock/%s/", stockNo);
                // loadUrl only begins the load; onPageStarted stops it and starts the Jsoup fetch
                // of the same address.
                webView.loadUrl(url);
            } else if (msg.what == 333) {
                htmlResult = (Map<String, String>) msg.obj;
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The base URL is the fetched address, so relative links and images in the
                        // rewritten HTML resolve against the source site; the dialog is dismissed
                        // right after.
                        webView.loadDataWithBaseURL(htmlResult.get("htmlurl"), htmlResult.get("htmldata"), "text/html", "UTF-8", null);
                        handler.obtainMessage(111).sendToTarget();
                    }
                });
            }
        }
    };

    @Override
    protected void loadData() {
        // visible comes from the base class; without a built view and visibility nothing is
        // loaded.
        if(!viewCreated || !visible) {
            return;
        }
        loadingDialog.show();
        // Goes through the handler, so the page load starts on a later pass of the main loop,
        // after the dialog is shown.
        handler.sendEmptyMessageDelayed(222,1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            stockNo = args.getString("stock_no");
            skipNextPageLoad = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is built once and reused on later calls, so loadData runs here only on first
        // creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tag_stock_list, container, false);
            webView = (WebView) rootView.findViewById(R.id.webView_stockinfo);
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.setWebViewClient(new WebViewClient() {
                // Links open in this WebView, and each new address also passes through
                // onPageStarted and is fetched and rewritten.
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    view.loadUrl(url);
                    return true;
                }
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    if (skipNextPageLoad) {
                        skipNextPageLoad = false;
                    } else {
                        // The raw page is stopped, and HtmlLoadTask fetches the same address off
                        // the main thread.
                        view.stopLoading();
                        new HtmlLoadTask().execute(new String[]{url});
                    }
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // A load error also closes the dialog.
                    loadingDialog.dismiss();
                }
            });
            viewCreated = true;
            loadingDialog = LoadingDialog2.createDialog(getActivity(), "");
            loadData();
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Fetches and rewrites one page off the main thread and reports back only through the handler.
     */
    private class HtmlLoadTask extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] params) {
            return loadHtml((String[])params);
        }

        protected String loadHtml(String... url) {
            StringBuffer sb = new StringBuffer();
            try {
                Document doc = Jsoup.connect(url[0]).get();
                // Base escaping and no pretty printing keep the markup close to the source when
                // written back out.
                doc.outputSettings().escapeMode(Entities.EscapeMode.base);
                doc.outputSettings().prettyPrint(false);
                // All link elements in head and body are removed, and one stylesheet link is then
                // added to the head.
                doc.head().select("link").remove();
                doc.body().select("link").remove();
                Element headNode = doc.head();
                headNode.appendElement("link").attr("rel","stylesheet").attr("type", "text/css").
                        attr("href", "http://stock.example/RecommendStock/common/westsecu_style.css");
                String htmldata = doc.html();
                // Removes U+FEFF byte order mark characters from the HTML.
                htmldata = htmldata.replaceAll("\uFEFF", "");
                final String htmlurl = url[0];
                // Set before posting, so the page start caused by loadDataWithBaseURL is let
                // through instead of being fetched again.
                skipNextPageLoad = true;

                Map resultmap = new HashMap();
                resultmap.put("htmldata", htmldata);
                resultmap.put("htmlurl", htmlurl);
                handler.obtainMessage(333, resultmap).sendToTarget();
            } catch (Throwable ex) {
                ex.printStackTrace();
                // Any failure, including a network error, only closes the dialog; the WebView
                // keeps the stopped load.
                handler.obtainMessage(111).sendToTarget();
            }
            // The buffer is never filled, so this always returns an empty string; the page reaches
            // the WebView only through the handler.
            return sb.toString();
        }
    }
}
