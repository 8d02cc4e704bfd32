/*
 * Shows stock information in four tab fragments, of which three can be picked from visible buttons
 * because the news button is hidden. The stock number comes from the stock_no argument, cut at its
 * first dot, and later from setStockNoKlineAction broadcasts. updateStock cuts those numbers the
 * same way and re-broadcasts them as setStockNoNewStockAction. onCreateView builds the tab array
 * and buttons once and selects tab 0. Each button click restyles the buttons and calls selectTab,
 * which adds a tab the first time, hides the previous one and shows the chosen one, using the
 * fragments array and lastTab across calls.
 */
package com.zalterix.recommendstock.KLineView;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.zalterix.recommendstock.BaseClass.BaseViewPagerFragment;
import com.zalterix.recommendstock.KLineView.NewStockInfo.FTenFragment;
import com.zalterix.recommendstock.KLineView.NewStockInfo.NewsFragment;
import com.zalterix.recommendstock.KLineView.NewStockInfo.NoticeFragment;
import com.zalterix.recommendstock.KLineView.NewStockInfo.ResearchReportFragment;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;

import java.util.Map;

/**
 * Hosts four tab fragments in tab_content. It passes stock number changes from
 * setStockNoKlineAction to its tabs by broadcast.
 */
public class NewStockInfoFragment extends BaseViewPagerFragment {

    private Activity activity;
    private View rootView;
    private LinearLayout topButtonLayout;
    private Button newsButton;
    private Button noticeButton;
    private Button ffiveButton;
    private Button tenButton;
    private int oldCount = 0;
    private int newCount = 0;

    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver receiver;
    private boolean loaded;
    private WebView webView;
    private Dialog dialog;
    /**
     * Set from getFragmentManager(), not a child manager; selectTab adds the tab fragments to it
     * inside R.id.tab_content.
     */
    public FragmentManager fragmentManager;
    private RadioGroup tabGroup;
    /**
     * Index into fragments of the tab shown last; -1 until the first selectTab call.
     */
    private int lastTab = -1;

    /**
     * Stock number with everything from its first dot removed; each tab gets it as stock_no when
     * it is first added.
     */
    private String stockNo;

    private int tabIndex = 0;
    private FragmentTransaction transaction;

    private Map<String, String> params;

    private int selectedIndex;
    private boolean refreshPending;
    private FragmentTransaction oldTransaction;

    private Fragment currentFragment;
    /**
     * The tabs by index: 0 FTenFragment, 1 NewsFragment, 2 NoticeFragment, 3
     * ResearchReportFragment. Null until onCreateView first runs.
     */
    private Fragment[] fragments;

    public String getStockNo() {
        return stockNo;
    }


    public void updateStock(String no) {
        stockNo = no;
        // Keeps only the part before the first dot, e.g. "123456.AB" becomes "123456". An empty
        // number or one without a dot is kept as is. A null number would throw here, which is why
        // the receiver checks for null first.
        if (stockNo.length() > 0 && stockNo.indexOf(".") != -1) {
            stockNo = stockNo.substring(0, stockNo.indexOf("."));
        }

        refreshPending = false;
        // Before onCreateView has built the tabs nothing is broadcast: the new number is only
        // stored, and selectTab later puts it into each new tab's arguments.
        if (fragments != null) {
            Intent intent = new Intent(AppConfig.getInstance().setStockNoNewStockAction);
            Bundle bundle = new Bundle();
            // Every tab's key is filled, so a tab added earlier and hidden now also shows the new
            // stock when it is chosen again. Each key is that tab fragment's class name.
            bundle.putString("FTenFragment",stockNo);
            bundle.putString("NewsFragment",stockNo);
            bundle.putString("NoticeFragment",stockNo);
            bundle.putString("ResearchReportFragment",stockNo);
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }


    @Override
    protected void loadData() {

        if (!loaded ) {
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // Without arguments stockNo stays null; with them, stock_no must be present, because
        // length() is called on it.
        if (bundle != null) {
            stockNo = bundle.getString("stock_no");
            if (stockNo.length() > 0 && stockNo.indexOf(".") != -1) {
                stockNo = stockNo.substring(0, stockNo.indexOf("."));
            }
        }

        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConfig.getInstance().setStockNoKlineAction);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                // The number arrives under "NewStock"; broadcasts without it are ignored.
                String stockNo = extras.getString("NewStock");
                if (stockNo != null) {
                    updateStock(stockNo);
                }

            }
        };
        // Registered once per onCreate() call; onDestroy() unregisters it.
        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Built once; later calls return the cached view, so the tab array and its fragment
        // instances are kept.
        if (rootView == null) {
            activity = getActivity();
            fragments = new Fragment[]{
                    new FTenFragment(),
                    new NewsFragment(),
                    new NoticeFragment(),
                    new ResearchReportFragment()
            };

            rootView = inflater.inflate(R.layout.fragment_tag_new_stock_list, container, false);
            topButtonLayout = (LinearLayout)rootView.findViewById(R.id.top_btn);
            newsButton = (Button)topButtonLayout.findViewById(R.id.top_btn_news);
            // NewsFragment at index 1 stays in the array, but no visible button selects it.
            newsButton.setVisibility(View.GONE);
            noticeButton = (Button)topButtonLayout.findViewById(R.id.top_btn_notice);
            ffiveButton = (Button)topButtonLayout.findViewById(R.id.top_btn_ffive);
            tenButton = (Button)topButtonLayout.findViewById(R.id.top_btn_ften);
            newsButton.setOnClickListener(tabClickListener);
            noticeButton.setOnClickListener(tabClickListener);
            ffiveButton.setOnClickListener(tabClickListener);
            tenButton.setOnClickListener(tabClickListener);

            fragmentManager = getFragmentManager();

            // tenButton is styled as the active tab up front because selectTab(0) below shows
            // index 0, and the click handler restyles only on clicks.
            tenButton.setBackgroundResource(R.drawable.shape_btn_stockinfo_top_height);
            tenButton.setTextColor(getResources().getColor(R.color.color_red));
            tenButton.setClickable(false);


            selectTab(0);//默认选择第I页.
        }
        return rootView;
    }

    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = 0;
            // Each case gives its button the highlighted background and red text and makes it
            // unclickable, so the shown tab cannot be picked again, and it resets the other three
            // buttons. The mapping is top_btn_ften 0, top_btn_news 1, top_btn_notice 2 and
            // top_btn_ffive 3; any other id leaves index 0.
            switch (v.getId()) {
                case R.id.top_btn_news: {
                    newsButton.setBackgroundResource(R.drawable.shape_btn_stockinfo_top_height);
                    noticeButton.setBackgroundResource(R.drawable.shape_btn_stockinfo_top_normal);
                    ffiveButton.setBackgroundResource(R.drawable.shape_btn_stockinfo_top_normal);
                    tenButton.setBackgroundResource(R.drawable.shape_btn_stockinfo_top_normal);

                    newsButton.setTextColor(getResources().getColor(R.color.color_red));
                    noticeButton.setTextColor(getResources().getColor(R.color.color_black));
                    ffiveButton.setTextColor(getResources().getColor(R.color.color_black));
                    tenButton.setTextColor(getResources().getColor(R.color.color_black));

                    newsButton.setClickable(false);
                    noticeButton.setClickable(true);
                    ffiveButton.setClickable(true);
                    tenButton.setClickable(true);

                    index = 1;
                }
                break;
                case R.id.top_btn_notice: {
                    newsButton.setBackgroundResource(R.drawable.shape_btn_stockinfo_top_normal);
                    noticeButton.setBackgroundResource(R.drawable.shape_btn_stockinfo_top_height);
                    ffiveButton.setBackgroundResource(R.drawable.shape_btn_stockinfo_top_normal);
                    tenButton.setBackgroundResource(R.drawable.shape_btn_stockinfo_top_normal);

                    newsButton.setTextColor(getResources().getColor(R.color.color_black));
                    noticeButton.setTextColor(getResources().getColor(R.color.color_red));
                    ffiveButton.setTextColor(getResources().getColor(R.color.color_black));
                    tenButton.setTextColor(getResources().getColor(R.color.color_black));

                    newsButton.setClickable(true);
                    noticeButton.setClickable(false);
                    ffiveButton.setClickable(true);
                    tenButton.setClickable(true);
                    index = 2;
                }
                break;
                case R.id.top_btn_ffive: {
                    newsButton.setBackgroundResource(R.drawable.shape_btn_stockinfo_top_normal);
                    noticeButton.setBackgroundResource(R.drawable.shape_btn_stockinfo_top_normal);
                    ffiveButton.setBackgroundResource(R.drawable.shape_btn_stockinfo_top_height);
                    tenButton.setBackgroundResource(R.drawable.shape_btn_stockinfo_top_normal);

                    newsButton.setTextColor(getResources().getColor(R.color.color_black));
                    noticeButton.setTextColor(getResources().getColor(R.color.color_black));
                    ffiveButton.setTextColor(getResources().getColor(R.color.color_red));
                    tenButton.setTextColor(getResources().getColor(R.color.color_black));

                    newsButton.setClickable(true);
                    noticeButton.setClickable(true);
                    ffiveButton.setClickable(false);
                    tenButton.setClickable(true);
                    index = 3;
                }
                break;

                case R.id.top_btn_ften: {
                    newsButton.setBackgroundResource(R.drawable.shape_btn_stockinfo_top_normal);
                    noticeButton.setBackgroundResource(R.drawable.shape_btn_stockinfo_top_normal);
                    ffiveButton.setBackgroundResource(R.drawable.shape_btn_stockinfo_top_normal);
                    tenButton.setBackgroundResource(R.drawable.shape_btn_stockinfo_top_height);

                    newsButton.setTextColor(getResources().getColor(R.color.color_black));
                    noticeButton.setTextColor(getResources().getColor(R.color.color_black));
                    ffiveButton.setTextColor(getResources().getColor(R.color.color_black));
                    tenButton.setTextColor(getResources().getColor(R.color.color_red));

                    newsButton.setClickable(true);
                    noticeButton.setClickable(true);
                    ffiveButton.setClickable(true);
                    tenButton.setClickable(false);
                    index = 0;
                }
                break;

                default:
                    break;
            }
            selectTab(index);
        }
    };


    public void selectTab(int idx) {
        tabIndex = idx;
        // idx must be 0 to 3, and onCreateView must have run, because fragments and
        // fragmentManager are read here.
        currentFragment = fragments[tabIndex];
        transaction = fragmentManager.beginTransaction();
        boolean justExistInBack = false;
        // A tab the manager already holds is only shown: it is never added again or given new
        // arguments.
        if (fragmentManager.getFragments() != null) {
            if (fragmentManager.getFragments().contains(currentFragment)) {
                justExistInBack = true;
            }
        }
        // Trace: the first call, selectTab(0), adds FTenFragment with stock_no and shows it.
        // Choosing notice then adds NoticeFragment, hides index 0 and shows index 2. Going back to
        // index 0 finds FTenFragment in the manager, so it is only shown again while index 2 is
        // hidden.
        if (!justExistInBack && lastTab != tabIndex) {
            Bundle bundle = new Bundle();
            bundle.putString("stock_no", stockNo);
            currentFragment.setArguments(bundle);
            transaction.add(R.id.tab_content, currentFragment);
        }

        // Each switch goes on the back stack, so popping the stack reverses it and shows the
        // previous tab again.
        transaction.addToBackStack((String) null);

        // -1 means no tab was shown before, so there is no earlier fragment to pass to hide().
        if (lastTab != -1) {
            transaction.hide(fragments[lastTab]);
        }
        transaction.show(currentFragment);
        // commitAllowingStateLoss lets a switch commit even after the activity state has been
        // saved, though that switch may then not be restored.
        transaction.commitAllowingStateLoss();

        // Recorded after the commit so the next call hides this tab.
        lastTab = tabIndex;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate().
        broadcastManager.unregisterReceiver(receiver);
    }
}
