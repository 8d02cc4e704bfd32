/*
 * Shows a stock's F10 page in an AgentWeb-hosted WebView and rebuilds that WebView whenever the
 * shown stock changes. The first page comes from the "stock_no" argument in onCreateView. Later
 * changes arrive in one of two ways: a local broadcast calls switchStock, or showing the fragment
 * again reads "now_stock_id" from shared preferences. Both paths compare the new id with
 * "old_stock_id" in the same preferences. Only on a mismatch do they destroy the old WebView, load
 * the new page and store the new id, so a repeat request for the same stock does not reload.
 */
package com.zalterix.recommendstock.KLineView.NewStockInfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalterix.recommendstock.BaseClass.BaseFragment;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;

import java.util.Random;

public class FTenFragment extends BaseFragment {

    private View rootView;
    private String stockNo;
    private String oldStockId;
    private Random random;
    private int randomId;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver receiver;
    protected com.just.library.AgentWeb agentWeb;
    private LinearLayout webContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited preferences and editor are set here because switchStock and
        // onHiddenChanged both read and write "old_stock_id" through them.
        preferences = getActivity().getSharedPreferences(AppConfig.getInstance().prefsName, Context.MODE_PRIVATE);
        editor = preferences.edit();
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConfig.getInstance().setStockNoNewStockAction);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                // Only a string stored under the "FTenFragment" key switches the page; other
                // fragments receive the same action and read their own keys.
                String stock_no = bundle.getString("FTenFragment");
                if (stock_no != null){
                    switchStock(stock_no);
                }
            }
        };
        // Registered here and unregistered in onDestroy(). Keep the two in step so the receiver does not
        // outlive the fragment.
        localBroadcastManager.registerReceiver(receiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        random = new Random();
        randomId = random.nextInt(999999);

        //获取stockID
        Bundle bundle = this.getArguments();
        stockNo = bundle.getString("stock_no");
        // For example, stock_no "600000" gives commonUrl followed by "F10/F10.html?n=600000".
        final String f10Url = AppConfig.getInstance().commonUrl + "F10/F10.html?n=" + stockNo;

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_ften, container, false);
        webContainer = (LinearLayout) rootView.findViewById(R.id.webview_ften);
        // The -1 layout params are MATCH_PARENT, so the web view fills webContainer; the clear
        // indicator colour makes the progress bar transparent.
        agentWeb = com.just.library.AgentWeb.with(getActivity()).setAgentWebParent(
                webContainer, new LinearLayout.LayoutParams(-1, -1)).useDefaultIndicator()
                .setIndicatorColor(R.color.clear).createAgentWeb().ready().go(f10Url);
        //启用js脚本
        agentWeb.getWebCreator().get().getSettings().setJavaScriptEnabled(true);
        return rootView;
    }

    public void switchStock(String stockId) {
        this.stockNo = stockId;
        oldStockId = preferences.getString("old_stock_id", "-123");
        // With no id stored yet, the stored value reads as "-123", so a first switch reloads.
        if (!preferences.getString("old_stock_id", "-123").equals(stockId)) {
            if ( agentWeb != null) {
                // The old view leaves the container and its WebView is destroyed before a new
                // AgentWeb is attached, so only one web view sits in webContainer.
                webContainer.removeAllViews();
                agentWeb.getWebCreator().get().destroy();
                agentWeb = null;
            }
            agentWeb = com.just.library.AgentWeb.with(getActivity()).setAgentWebParent(
                    webContainer, new LinearLayout.LayoutParams(-1, -1)).useDefaultIndicator()
                    .setIndicatorColor(R.color.clear).createAgentWeb().ready().go(AppConfig.getInstance().commonUrl + "F10/F10.html?n=" + stockId);
            // commit() writes synchronously, so the next comparison, from either path, already
            // sees this id.
            editor.putString("old_stock_id", stockId);
            editor.commit();
        }
    }

    @Override
    public void onHiddenChanged(boolean visible) {
        super.onHiddenChanged(visible);
        // The framework passes true when the fragment becomes hidden, so this branch runs when it
        // is shown again.
        if (!visible) {
            stockNo = preferences.getString("now_stock_id", "");
            // Here a missing id defaults to "", so with neither key stored the two values match
            // and nothing reloads.
            oldStockId = preferences.getString("old_stock_id", "");
            // An id such as "600000.SH" is cut at the first dot to "600000", the form that goes
            // into the page URL.
            if (stockNo.length() > 0 && stockNo.indexOf(".") != -1) {
                stockNo = stockNo.substring(0, stockNo.indexOf("."));
            }
            // This path and switchStock both update "old_stock_id".
            if (!stockNo.equals(oldStockId)){
                if ( agentWeb != null) {
                    webContainer.removeAllViews();
                    agentWeb.getWebCreator().get().destroy();
                    agentWeb = null;
                }
                agentWeb = com.just.library.AgentWeb.with(getActivity()).setAgentWebParent(
                        webContainer, new LinearLayout.LayoutParams(-1, -1)).useDefaultIndicator()
                        .setIndicatorColor(R.color.clear).createAgentWeb().ready().go(AppConfig.getInstance().commonUrl + "F10/F10.html?n=" + stockNo);
                editor.putString("old_stock_id", stockNo);
                editor.commit();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(receiver);
    }

}
