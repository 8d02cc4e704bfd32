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
 * Stands in for AgentWeb 1.x's AgentWeb (served by no registry). The chain
 * with(activity).setAgentWebParent(parent, params).useDefaultIndicator().setIndicatorColor(color)
 * .createAgentWeb().ready().go(url) puts a WebView (pages open inside it) with a plain progress bar
 * into the parent, replacing the one an earlier chain put there, and loads the URL;
 * getWebCreator().get() returns the WebView.
 */
public class AgentWeb {

    private final WebCreator webCreator;

    private AgentWeb(WebView webView) {
        this.webCreator = new WebCreator(webView);
    }

    /** Starts the chain for the activity. */
    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    /** The creator holding the WebView. */
    public WebCreator getWebCreator() {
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
        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        /** Uses the default (plain) progress indicator. */
        public Builder useDefaultIndicator() {
            this.indicator = true;
            return this;
        }

        /** Sets the indicator colour (a colour resource). */
        public Builder setIndicatorColor(int colorRes) {
            this.indicatorColorRes = colorRes;
            return this;
        }

        /** Creates the web view and puts it into the parent. */
        public Prepared createAgentWeb() {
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
            return new Prepared(new AgentWeb(webView));
        }
    }

    public static class Prepared {

        private final AgentWeb agentWeb;

        Prepared(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        /** Readies the web view for loading. */
        public Prepared ready() {
            return this;
        }

        /** Loads the URL. */
        public AgentWeb go(String url) {
            agentWeb.webCreator.get().loadUrl(url);
            return agentWeb;
        }
    }

    public static class WebCreator {

        private final WebView webView;

        WebCreator(WebView webView) {
            this.webView = webView;
        }

        /** The WebView. */
        public WebView get() {
            return webView;
        }
    }
}
