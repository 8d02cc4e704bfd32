package com.just.library;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Stands in for AgentWeb 1.x (served by no registry), under the short names its callers use. The
 * chain a(activity).a(parent, params).a().a(color).c().a().a(url) puts a WebView (pages open
 * inside it) with a plain progress bar into the parent, replacing the one an earlier chain put
 * there, and loads the URL; g().e() returns the WebView.
 */
public class b_2 {

    private final WebCreator webCreator;

    private b_2(WebView webView) {
        this.webCreator = new WebCreator(webView);
    }

    /** Starts the chain for the activity. */
    public static Builder a(Activity activity) {
        return new Builder(activity);
    }

    /** The creator holding the WebView. */
    public WebCreator g() {
        return webCreator;
    }

    public static class Builder {

        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private boolean indicator;
        private int indicatorColorRes;

        Builder(Activity activity) {
            this.activity = activity;
        }

        /** Sets the parent the web view goes into. */
        public Builder a(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        /** Uses the default (plain) progress indicator. */
        public Builder a() {
            this.indicator = true;
            return this;
        }

        /** Sets the indicator colour (a colour resource). */
        public Builder a(int colorRes) {
            this.indicatorColorRes = colorRes;
            return this;
        }

        /** Creates the web view and puts it into the parent. */
        public Prepared c() {
            FrameLayout holder = new FrameLayout(activity);
            holder.setTag(Builder.class);
            WebView webView = new WebView(activity);
            holder.addView(webView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            webView.setWebViewClient(new WebViewClient());
            if (indicator) {
                final ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                progressBar.setMax(100);
                if (indicatorColorRes != 0) {
                    progressBar.getProgressDrawable().setColorFilter(
                            activity.getResources().getColor(indicatorColorRes), android.graphics.PorterDuff.Mode.SRC_IN);
                }
                int height = (int) (3 * activity.getResources().getDisplayMetrics().density);
                holder.addView(progressBar, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        progressBar.setProgress(newProgress);
                        progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                    }
                });
            }
            if (parent != null) {
                for (int k = parent.getChildCount() - 1; k >= 0; k--) {
                    if (parent.getChildAt(k).getTag() == Builder.class) {
                        parent.removeViewAt(k);
                    }
                }
                if (layoutParams != null) {
                    parent.addView(holder, layoutParams);
                } else {
                    parent.addView(holder);
                }
            }
            return new Prepared(new b_2(webView));
        }
    }

    public static class Prepared {

        private final b_2 agentWeb;

        Prepared(b_2 agentWeb) {
            this.agentWeb = agentWeb;
        }

        /** Readies the web view for loading. */
        public Prepared a() {
            return this;
        }

        /** Loads the URL. */
        public b_2 a(String url) {
            agentWeb.webCreator.e().loadUrl(url);
            return agentWeb;
        }
    }

    public static class WebCreator {

        private final WebView webView;

        WebCreator(WebView webView) {
            this.webView = webView;
        }

        /** The WebView. */
        public WebView e() {
            return webView;
        }
    }
}
