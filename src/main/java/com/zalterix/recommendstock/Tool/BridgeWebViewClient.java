package com.zalterix.recommendstock.Tool;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * WebViewClient that gives the page a window.WebViewJavascriptBridge. The page calls
 * callHandler(name, data, callback) or send(data, callback); the data arrives as its JSON text at
 * the handler registered under that name (or at the default handler), on the main thread, and
 * what the handler sends back reaches the page's callback.
 */
public class BridgeWebViewClient extends WebViewClient {
    private static final String INTERFACE_NAME = "WebViewJavascriptBridgeAndroid";
    private static final String BRIDGE_SCRIPT = "javascript:(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var callbacks={};var uid=0;"
            + "function send(name,data,cb){var id='';if(cb){id='cb_'+(++uid);callbacks[id]=cb;}"
            + INTERFACE_NAME + ".send(name||'',data===undefined?'null':JSON.stringify(data),id);}"
            + "window.WebViewJavascriptBridge={"
            + "send:function(data,cb){send('',data,cb);},"
            + "callHandler:function(name,data,cb){send(name,data,cb);},"
            + "_handleResponse:function(id,data){var cb=callbacks[id];delete callbacks[id];if(cb){cb(data);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady',false,false);"
            + "document.dispatchEvent(e);})()";

    private final WebView webView;
    private final MessageHandler messageHandler;
    private MessageHandler defaultHandler;
    private final Map<String, MessageHandler> handlers = new HashMap<String, MessageHandler>();

    public interface MessageHandler {
        void handle(Object data, ResponseCallback callback);
    }

    public interface ResponseCallback {
        void send(String data);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public BridgeWebViewClient(WebView webView, MessageHandler messageHandler) {
        this.webView = webView;
        this.messageHandler = messageHandler;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsReceiver(), INTERFACE_NAME);
    }

    /**
     * Makes the handler given to the constructor answer messages sent without a registered name.
     */
    public void setDefaultHandler() {
        defaultHandler = messageHandler;
    }

    public void registerHandler(String handlerName, MessageHandler handler) {
        handlers.put(handlerName, handler);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.loadUrl(BRIDGE_SCRIPT);
    }

    private void dispatch(String handlerName, final String data, final String callbackId) {
        MessageHandler handler = handlers.get(handlerName);
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler == null) {
            return;
        }
        handler.handle(data, new ResponseCallback() {
            @Override
            public void send(String responseData) {
                if (callbackId.length() > 0) {
                    webView.loadUrl("javascript:WebViewJavascriptBridge._handleResponse("
                            + JSONObject.quote(callbackId) + "," + JSONObject.quote(responseData) + ")");
                }
            }
        });
    }

    private class JsReceiver {
        // Called on the WebView's JavaBridge thread; handlers run on the main thread.
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(handlerName, data, callbackId == null ? "" : callbackId);
                }
            });
        }
    }
}
