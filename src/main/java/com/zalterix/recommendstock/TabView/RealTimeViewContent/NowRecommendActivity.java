/*
 * Shows a list of real-time stock recommendations in a view-pager tab and keeps it current by
 * polling the server every ten seconds. Message 1 on pollHandler drives each cycle. It calls
 * loadRecommendData when isTradingTime passes and the list is not being dragged, then reposts
 * runnable, which sends message 1 again ten seconds later. Each server reply replaces
 * mRecommendList and goes through refreshAdapter, which adjusts the upgrade header and the prompt
 * footer before notifying RecommendAdapter. Lifecycle callbacks, tab visibility changes and local
 * broadcasts pause or restart the cycle by removing or posting runnable, while row buttons add
 * stocks to the watch list and row taps open the K-line screen.
 */
package com.zalterix.recommendstock.TabView.RealTimeViewContent;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.recommendstock.BaseClass.BaseViewPagerFragment;
import com.zalterix.recommendstock.Bean.BaseBean;
import com.zalterix.recommendstock.Bean.RealRecommendBean;
import com.zalterix.recommendstock.CustomToolView.LoadingDialog2;
import com.zalterix.recommendstock.KLineView.KLineMainActivity;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.UserInfo.PayOrderActivity;
import com.zalterix.recommendstock.network.ApiClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 实时推荐
 */

public class NowRecommendActivity extends BaseViewPagerFragment {


    private ListView listView;
    private RecommendAdapter adapter;
    private Activity activity;
    /**
     * Rows shown by the adapter. A new list replaces it on every successful load, capped at 7
     * entries, or 15 when the stored isbuystate flag is true.
     */
    private List<RealRecommendBean.HotRecommendObject> mRecommendList;
    private View headerView;
    private View footerView;
    /**
     * Latest server reply, whose sign decides whether rows are shown and whether the prompt footer
     * is attached. It is null until the first load succeeds, which is why the off-hours branch of
     * pollHandler checks it.
     */
    private RealRecommendBean recommendBean;
    private final String nowRecommendTag = "nowRecommendStock";
    // 请求添加自选股组号请求
    private final String addStockTag = "addStockListData";
    private View self;
    private Dialog loadingDialog;

    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Cleared while the list is dragged and set again on release. pollHandler skips both refresh
     * branches while it is false but still reschedules itself.
     */
    private boolean isStart = true;
    /**
     * False while the tab is hidden; onStart only restarts polling when it is true.
     */
    private boolean tabChange = true;
    /**
     * Set at the end of onCreateView, so loadData does nothing before the view and adapter exist.
     */
    private boolean isLoadDataFirst = false;


    /**
     * Empty public constructor, which the framework needs to recreate the fragment.
     */
    public NowRecommendActivity()
    {

    }

    //实例化Handler
    private Handler handlerSet = new Handler()
    {
        // Runs 300 ms after loadData: redraws the rows, then sends message 1 so a polling cycle
        // starts at once.
        public void handleMessage(Message message)
        {
            adapter.notifyDataSetChanged();
            pollHandler.obtainMessage(1).sendToTarget();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 注册消息队列广播
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // fragment, not only while its view exists.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConfig.getInstance().multiThreadAction);

        broadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // 在Broadcast当中更新UI
                Bundle bundle = intent.getExtras();
                // A Now extra of onStop cancels the pending poll through onStop. A
                // Now_onHiddenChanged extra of true or false is forwarded as a hidden change, and
                // any other value is ignored.
                if ("onStop".equals(bundle.getString("Now"))) {
                    onStop();
                }

                String hiddenChanged = bundle.getString("Now_onHiddenChanged");
                if (("true").equals(hiddenChanged)) {
                    onHiddenChanged(true);
                } else if (("false").equals(hiddenChanged)) {
                    onHiddenChanged(false);
                }


            }
        };
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        activity = getActivity();
        self = inflater.inflate(R.layout.activity_now_recommend, container, false);
        listView = (ListView) self.findViewById(R.id.listview_now_recommend);
        LayoutInflater headerInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        // This first header stays attached, so updateHeaderFooter reads a header count of 1 as no
        // upgrade header and 2 as the upgrade header present.
        View firstHeader = headerInflater.inflate(R.layout.stockheader1, listView, false);
        listView.addHeaderView(firstHeader);
        // Created but not attached here; refreshAdapter attaches it after the first reply has
        // assigned mRecommendList.
        adapter = new RecommendAdapter(activity);
        loadRecommendData();
        // Must be set before loadData, which returns early while it is false.
        isLoadDataFirst = true;

        loadData();

        // Detaches the view if it still has a parent before handing it back to the container.
        ViewGroup parent = (ViewGroup) self.getParent();
        if (parent != null) {
            parent.removeView(self);
        }
        listView.setOnTouchListener(touchListener);
        return self;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding cancels the pending poll. Showing again loads at once and restarts the ten-second
        // cycle.
        if (hidden) {
            pollHandler.removeCallbacks(runnable);
            tabChange = false;
        } else {
            tabChange = true;
            loadRecommendData();
            // 重新加载数据
            pollHandler.postDelayed(runnable, 10 * 1000);
        }
    }

    /**
     * Each run sends message 1, and handling that message posts this runnable again, so
     * removeCallbacks(runnable) is how the loop is paused.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            pollHandler.obtainMessage(1).sendToTarget();
        }
    };
    @Override
    protected void loadData() {
        // Acts only after onCreateView and while the base class marks the tab visible.
        if(!isLoadDataFirst || !visible){
            return;
        }

        handlerSet.sendEmptyMessageDelayed(1,300);
    }

    @Override
    protected void onVisible() {
        loadData();
        tabChange = true;

    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // Cancels the next scheduled poll while the tab is off screen; onVisible restarts it
        // through loadData.
        pollHandler.removeCallbacks(runnable);
    }

    private void updateHeaderFooter() {
        // Not purchased and only the first header present: add the upgrade header, which opens the
        // pay order screen when tapped.
        if (!preferences.getBoolean("isbuystate", false)) {
            if (1 == listView.getHeaderViewsCount()) {
                headerView = getHeaderView(null, listView);
                listView.addHeaderView(headerView);
                headerView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openPayOrder();
                    }
                });
            }
        }

        // Purchased while the upgrade header is still attached: remove it.
        if (preferences.getBoolean("isbuystate", false)) {
            if (2 == listView.getHeaderViewsCount()) {
                listView.removeHeaderView(headerView);
                headerView = null;
            }
        }
        // A sign other than 1 means there are no rows. Attach the prompt footer with the stored
        // recommendStockText, or the default text, and disable the list; loadRecommendData enables
        // it again once sign becomes 1.
        if (!"1".equals(recommendBean.getSign())) {
            if (listView.getFooterViewsCount() == 0) {
                LayoutInflater headerInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
                footerView = headerInflater.inflate(R.layout.prompt_message_layout, listView, false);
                final TextView mTextView = (TextView) footerView.findViewById(R.id.lable);
                mTextView.setText(preferences.getString("recommendStockText", "开盘十分钟后提示首批股票"));
                listView.addFooterView(footerView);
                listView.setEnabled(false);
            }
        }
        // Sign 1: drop the prompt footer if it was added.
        if ("1".equals(recommendBean.getSign())) {
            if (1 == listView.getFooterViewsCount()) {
                listView.removeFooterView(footerView);
            }
        }
    }

    private void refreshAdapter() {
        updateHeaderFooter();
        if (adapter == null) {
            adapter = new RecommendAdapter(activity);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // Covers the adapter made in onCreateView, which is not attached until this first refresh.
        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        }
    }

    Handler pollHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {

                // During trading time, fetch fresh data. Outside it, with a reply already held,
                // only header and footer are updated to follow the purchase state and the last
                // sign.
                if (isTradingTime() && isStart) {
                    // 加载数据
                    loadRecommendData();
                } else if(!isTradingTime() && isStart && recommendBean != null) {
                    updateHeaderFooter();
                }
                // Reposted on every message 1 whichever branch ran, so the cycle continues while
                // dragging and outside trading hours.
                pollHandler.postDelayed(runnable, 10 * 1000);
            }
        }

    };
    private boolean isTradingTime() {
        // Trading time requires the stored latesDate to equal today's date in GMT+8 formatted as
        // yyyy-MM-dd; an empty or older stored date gives false.
        String stat = preferences.getString("latesDate", "");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd#HH:mm");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);

        String[] arr = str.split("#");
        if (arr.length == 2 && stat.equalsIgnoreCase(arr[0])) {
            String[] arr2 = arr[1].split(":");
            if (arr2.length == 2) {
                int h = Integer.valueOf(arr2[0]);
                int m = Integer.valueOf(arr2[1]);
                // Open windows are 09:15 to 11:31 and 13:00 to 15:01 inclusive. For example, 11:31
                // passes every check and gives true, 11:32 fails m > 31, 12:40 fails h == 12,
                // 15:02 fails m > 1, and 13:00 falls through to true.
                if (h < 9) {
                    return false;
                } else if (h >= 16) {
                    return false;
                } else if (h == 9 && m < 15) {
                    return false;
                } else if (h == 15 && m > 1) {
                    return false;
                } else if (h == 11 && m > 31) {
                    return false;
                } else if (h == 12) {
                    return false;
                } else {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Binds mRecommendList to rows. getCount reads the list directly, so it must be assigned
     * before the adapter is attached or notified. getItem and getItemId return fixed values, so
     * clicks find their row through the position stored in the button tag.
     */
    public class RecommendAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public RecommendAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mRecommendList.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ItemHolder holder = null;
            View item = null;
            // A new row inflates its layout and caches child views in a holder. A recycled row
            // reuses the holder from its tag.
            if (convertView == null) {
                holder = new ItemHolder();
                item = inflater.inflate(R.layout.stocklistview, null);
                holder.nameLabel = (TextView) item.findViewById(R.id.namelabel);
                holder.codeLabel = (TextView) item.findViewById(R.id.strStocId);
                holder.timeLabel = (TextView) item.findViewById(R.id.strTime);
                holder.cornerImage = (ImageView) item.findViewById(R.id.cornerImage);
                holder.tuImage1 = (ImageView) item.findViewById(R.id.tujiImage1);
                holder.tuImage2 = (ImageView) item.findViewById(R.id.tujiImage2);
                holder.controlButton = (Button) item.findViewById(R.id.btnControl);
                item.setTag(holder);
            } else {
                item = convertView;
                holder = (ItemHolder) item.getTag();
            }
            RealRecommendBean.HotRecommendObject object = mRecommendList.get(position);
            holder.nameLabel.setText(object.getStock_name());
            // Shows the first six characters of stock_id as the code, so stock_id must have at
            // least six characters.
            holder.codeLabel.setText(object.getStock_id().substring(0, 6));

            if ("1".equals(object.getMargin())) {
                ImageLoader.loadImageRes(holder.cornerImage, R.drawable.rong);
                holder.cornerImage.setVisibility(View.VISIBLE);
            } else {
                holder.cornerImage.setVisibility(View.GONE);
            }

            // Types 1 and 2 show one icon, tu or cang. Types 3 and 4 show both icons, in opposite
            // order.
            if ("1".equals(object.getType())) {
                ImageLoader.loadImageRes(holder.tuImage1, R.drawable.tu);
                holder.tuImage2.setVisibility(View.GONE);
            } else if ("2".equals(object.getType())) {
                ImageLoader.loadImageRes(holder.tuImage1, R.drawable.cang);
                holder.tuImage2.setVisibility(View.GONE);
            } else if ("3".equals(object.getType())) {
                ImageLoader.loadImageRes(holder.tuImage1, R.drawable.tu);
                holder.tuImage2.setVisibility(View.VISIBLE);
                ImageLoader.loadImageRes(holder.tuImage2, R.drawable.cang);
            } else if ("4".equals(object.getType())) {
                ImageLoader.loadImageRes(holder.tuImage1, R.drawable.cang);
                holder.tuImage2.setVisibility(View.VISIBLE);
                ImageLoader.loadImageRes(holder.tuImage2, R.drawable.tu);
            }

            // The button shows right when the stock is already saved (issave 1), otherwise add.
            if ("1".equals(object.getIssave())) {
                holder.controlButton.setBackgroundResource(R.drawable.right);
            } else {
                holder.controlButton.setBackgroundResource(R.drawable.add);
            }

            // The tag is refreshed with this row's position on every bind, so clicks on recycled
            // views act on the current row.
            holder.controlButton.setTag(position);
            holder.controlButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A non-cancelable dialog blocks further taps until addToStock's reply or
                    // error dismisses it.
                    loadingDialog = LoadingDialog2.createDialog(activity, "");
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                    Integer tmpPosition = (Integer) v.getTag();
                    // 添加股票
                    RealRecommendBean.HotRecommendObject stockObject = mRecommendList.get(tmpPosition);
                    String stockCode = stockObject.getStock_id();
                    stockCode = stockCode.substring(0, 6);
                    addToStock(stockCode, v);
                }
            });

            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The row tag holds the ItemHolder, and its button tag gives the position.
                    ItemHolder vholder = (ItemHolder) v.getTag();
                    Integer tmpPosition = (Integer) vholder.controlButton.getTag();

                    Intent intent = new Intent();
                    intent.setClass(activity, KLineMainActivity.class);
                    intent.putExtra("stock_no", mRecommendList.get(tmpPosition).getStock_id());
                    intent.putExtra("stock_name", mRecommendList.get(tmpPosition).getStock_name());
                    intent.putExtra("rong", mRecommendList.get(tmpPosition).getMargin());
                    activity.startActivity(intent);// 页面跳转
                }
            });

            return item;
        }

    }

    /**
     * Caches a row's child views in its tag so getView skips findViewById on recycled rows.
     */
    public final class ItemHolder {
        public TextView nameLabel;
        public TextView codeLabel;
        public TextView timeLabel;
        public ImageView cornerImage;
        public ImageView tuImage1;
        public ImageView tuImage2;
        public Button controlButton;
    }

    /**
     * Holds the label of the upgrade header built by getHeaderView.
     */
    public final class HeaderHolder {
        public TextView label;
    }

    ;

    /**
     * With a null convertView, as updateHeaderFooter passes, this inflates stockheader2 and stores
     * a new holder in its tag. Either way the label gets the fixed upgrade prompt.
     */
    public View getHeaderView(View convertView, ListView listView) {
        HeaderHolder holder = null;
        View headerItem = null;
        if (convertView == null) {
            holder = new HeaderHolder();
            LayoutInflater headerInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
            headerItem = headerInflater.inflate(R.layout.stockheader2, listView, false);

            holder.label = (TextView) headerItem.findViewById(R.id.lable);
            headerItem.setTag(holder);
        } else {
            headerItem = convertView;
            holder = (HeaderHolder) headerItem.getTag();
        }

        String testFromResource = "购买专业版查看更多最新股票的信号";
        holder.label.setText(testFromResource);

        return headerItem;
    }

    public void openPayOrder() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), PayOrderActivity.class);
        // Tells the pay screen which plan to order.
        intent.putExtra("pay_order_type", "专业版");
        startActivity(intent);
    }

    // polling only refreshes while the user is not dragging the list
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false lets the ListView still handle the touch and scroll; isStart only
            // gates the next poll.
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    isStart = false;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isStart = true;
                    break;

            }

            return false;
        }
    };

    private void loadRecommendData() {
        // Requests recommendations for this device and the stored user number. bindUntilEvent
        // drops the subscription on destroy, and results arrive on the main thread.
        ApiClient.getInstance().createApi().getRealRecommend(Tools.getDeviceUniqueId(activity), preferences.getString(AppConfig.getInstance().userNoKey, "")).compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY)).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<RealRecommendBean>() {

            @Override
            public void call(RealRecommendBean text) {
                // The check runs before each add, so with maxNum 7 the items at counts 0 to 6 are
                // added, and the eighth item hits count 7 and stops the loop.
                int maxNum = 7;
                if (preferences.getBoolean("isbuystate", false)) {
                    maxNum = 15;
                }
                recommendBean = text;
                mRecommendList = new ArrayList<RealRecommendBean.HotRecommendObject>();
                // Rows are copied only when sign is 1; otherwise the list stays empty and
                // updateHeaderFooter shows the prompt footer.
                if ("1".equals(recommendBean.getSign())) {
                    int count = 0;
                    for (RealRecommendBean.HotRecommendObject object : recommendBean.getArr()) {
                        if (count++ == maxNum) {
                            break;
                        }
                        mRecommendList.add(object);
                    }
                    listView.setEnabled(true);
                }
                refreshAdapter();

            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // request errors are ignored; the next poll tries again
            }
        });
    }

    private Map<String, String> buildRequestParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Fills user_udid and user_no only while the fragment is added; otherwise the map is
        // returned empty.
        if (isAdded()) {
            params.put("user_udid", Tools.getDeviceUniqueId(activity));
            params.put("user_no", preferences.getString(AppConfig.getInstance().userNoKey, ""));
        }

        return params;
    }

    private void addToStock(String stockCode, final View view) {
        // The row object is captured before the request, using the button's position tag, so the
        // reply updates that object.
        final RealRecommendBean.HotRecommendObject savedObject = mRecommendList.get((Integer) view.getTag());
        ApiClient.getInstance().createApi().addStockToList(Tools.getDeviceUniqueId(activity), preferences.getString(AppConfig.getInstance().userNoKey, ""), stockCode).compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY)).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<BaseBean>() {
            @Override
            public void call(BaseBean baseBean) {
                // Only sign 1 switches the button to the saved icon, but issave takes the reply's
                // sign either way, so the next bind shows the matching icon.
                if ("1".equals(baseBean.getSign())) {
                    view.setBackgroundResource(R.drawable.right);
                }
                savedObject.setIssave(baseBean.getSign());
                loadingDialog.dismiss();
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Failure only dismisses the dialog and shows a long toast; issave and the button
                // stay unchanged.
                loadingDialog.dismiss();
                Toast.makeText(activity, "网络异常！", 1).show();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // 重新加载数据
        if (visible && tabChange) {
            // Starts an immediate poll when returning to the foreground while this tab is shown.
            pollHandler.obtainMessage(1).sendToTarget();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Also reached from the broadcast receiver. Either way it cancels the pending poll, and
        // onStart restarts it.
        pollHandler.removeCallbacks(runnable);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //移除广播接收器
        localBroadcastManager.unregisterReceiver(broadcastReceiver);

    }


}
