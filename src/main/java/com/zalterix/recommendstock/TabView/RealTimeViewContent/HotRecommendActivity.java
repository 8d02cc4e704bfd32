/*
 * Shows a list of recommended stocks fetched from the server and keeps it current on a six-second
 * timer that only fetches inside trading hours. onCreateView builds the list and starts the first
 * fetch. loadHotRecommend stores the response and a capped copy of its items, then updateAdapter
 * adjusts the upsell header and the prompt footer and redraws. A message with what 1 to
 * refreshHandler runs one tick and posts refreshRunnable, which sends the next message 1, so the
 * loop keeps going until pause, hide or destroy removes it. Each row can add its stock to a saved
 * list or open a chart screen.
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
import com.zalterix.recommendstock.CustomToolView.NumberTextView;
import com.zalterix.recommendstock.KLineView.KLineMainActivity;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.UserInfo.PayOrderActivity;
import com.zalterix.recommendstock.network.ApiClient;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HotRecommendActivity extends BaseViewPagerFragment {
    private View rootView;
    private View buyHeaderView;
    private View footerView;
    private Activity activity;
    private HotStockAdapter adapter;
    private ListView listView;
    /**
     * Set true once onCreateView has built the list; loadData and onHiddenChanged only act on the
     * list after that.
     */
    private boolean aBoolean;
    private List<RealRecommendBean.HotRecommendObject> hotList;
    /**
     * Dialog shown while a row's save request is running; each tap replaces it, and saveStock's
     * callbacks dismiss it.
     */
    private Dialog loadingDialog ;
    /**
     * Cleared while the user drags the list, so refresh ticks skip fetching until the finger
     * lifts.
     */
    private boolean autoRefresh = true;
    /**
     * Last server response, null until the first fetch succeeds; its sign decides whether the
     * prompt footer is shown.
     */
    private RealRecommendBean recommendResult;
    /**
     * Set by onPause and cleared by onResume, so only a paused fragment restarts the refresh loop
     * on resume.
     */
    private boolean pendingRefresh = false;
    /**
     * False while the fragment is hidden; onResume will not restart the loop then.
     */
    private boolean visibleFlag = true;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver statusReceiver;

    private final String recommendStockKey = "recommendStock";
    private final String addStockListKey = "addStockListData";
    /**
     * Reads the current wall-clock time in GMT+08 as "date#HH:mm" and returns true only if that
     * date equals the stored "latesDate" value and the time lies in 09:15–11:31 or 13:00–15:01,
     * both inclusive. For example 11:31 passes, 11:32 fails on the hour-11 rule, 12:05 fails on
     * the hour-12 rule, and 15:02 fails on the hour-15 rule.
     */
    private boolean isTradingTime(){
        boolean isValid = true;
        String latestDate  = preferences.getString("latesDate", "");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd#HH:mm");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));

        String[] currentTimes =  simpleDateFormat.format(new Date()).split("#");
        // Any day other than the stored trading date counts as outside trading time, whatever the
        // clock says.
        if(currentTimes.length == 2 && latestDate.equalsIgnoreCase(currentTimes[0])){
            String[] time =  currentTimes[1].split(":");
            if(time.length == 2){
                // The HH and mm fields are always two digits, so these parses see plain numbers.
                int hour = Integer.valueOf(time[0]);
                int minute = Integer.valueOf(time[1]);
                if(hour < 9){
                    isValid = false;
                }else if(hour >= 16){
                    isValid = false;
                }else if(hour == 9 && minute < 15){
                    isValid = false;
                }else if(hour == 15 && minute > 1){
                    isValid = false;
                }
                else if(hour == 11 && minute > 31){
                    isValid = false;
                }else if(hour == 12){
                    isValid = false;
                }

            }else{
                isValid = false;
            }

        }else{
            isValid = false;
        }
        return isValid;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(AppConfig.getInstance().multiThreadAction);
        // Lets other screens drive this fragment through a local broadcast: a "Hot" extra of
        // "onStop" pauses the refresh loop, and "Hot_onHiddenChanged" of "true" or "false" hides
        // or shows it.
        this.statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                if ("onStop".equals(bundle.getString("Hot"))) {
                    onPause();
                }
                if ("true".equals(bundle.getString("Hot_onHiddenChanged"))) {
                    onHiddenChanged(true);
                }
                if ("false".equals(bundle.getString("Hot_onHiddenChanged"))) {
                    onHiddenChanged(false);
                }
            }
        };
        // Paired with the unregister in onDestroy; the receiver holds this fragment until then.
        this.localBroadcastManager.registerReceiver(this.statusReceiver, myIntentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        rootView = inflater.inflate(R.layout.activity_now_recommend, container, false);
        listView = (ListView)rootView.findViewById(R.id.listview_now_recommend);
        LayoutInflater inflater1 = (LayoutInflater)activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        View header = inflater1.inflate(R.layout.hot_stock_header1, listView, false);
        // This fixed header makes the header count 1; updateHeaderFooter uses a count of 2 to know
        // the buy header is also present.
        listView.addHeaderView(header);
        // The adapter is only attached later, by updateAdapter, when it finds the list without
        // one.
        adapter = new HotStockAdapter(activity);
         this.loadHotRecommend();
        aBoolean = true;
        // With aBoolean now true and the page visible, this schedules the first adapter redraw,
        // which also starts the refresh loop.
        loadData();
        // Detaches the view if it already has a parent, because returning a view that is still
        // attached would make the container's add call throw.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        listView.setOnTouchListener(touchListener);
        return rootView;
    }



    /**
     * Needs recommendResult to be non-null. Adds the buy header when the user has not purchased
     * and only the fixed header exists, and removes it once purchased. Adds a disabled prompt
     * footer with the stored "recommendStockText" message when the response sign is not "1", and
     * removes it when the sign returns to "1"; loadHotRecommend re-enables the list in that case.
     */
    private void updateHeaderFooter(){
        String strSign = preferences.getString("recommendStockText", "开盘十分钟后提示首批股票");
        if(!preferences.getBoolean("isbuystate", false) & 1 == listView.getHeaderViewsCount()){
            buyHeaderView = getHeaderView(null, listView);
            listView.addHeaderView(buyHeaderView);
            buyHeaderView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openPayOrder();
                }
            });

        }
        if(preferences.getBoolean("isbuystate", false) & 2 == listView.getHeaderViewsCount()){
            listView.removeHeaderView(buyHeaderView);
            buyHeaderView = null;
        }
        if(!"1".equals(recommendResult.getSign()) && listView.getFooterViewsCount() == 0) {
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
            footerView = inflater.inflate(R.layout.prompt_message_layout, listView, false);
            TextView tip = (TextView)footerView.findViewById(R.id.lable);
            tip.setText(strSign);
            listView.addFooterView(footerView);
            listView.setEnabled(false);
        }
        if("1".equals(recommendResult.getSign()) && 1 == listView.getFooterViewsCount()){
            listView.removeFooterView(footerView);
        }
    }
    /**
     * Header and footer are settled before the redraw so the list is rebuilt with them in place.
     */
    private void updateAdapter(){

        updateHeaderFooter();
        if(adapter == null){
            adapter = new HotStockAdapter(activity);
            listView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
        if(listView.getAdapter() == null){
            listView.setAdapter(adapter);
        }
    }

    /**
     * Redraws the list and then kicks refreshHandler, so the delayed message from loadData both
     * shows current data and starts the timed loop.
     */
    private Handler adapterHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            adapter.notifyDataSetChanged();;
            refreshHandler.obtainMessage(1).sendToTarget();
        }

    };

    @Override
    public void onResume(){
        super.onResume();
        // Restarts the loop only for a fragment that was paused, is the visible page and is not
        // hidden.
        if(visible == true && pendingRefresh == true && this.visibleFlag == true){
            refreshHandler.obtainMessage(1).sendToTarget();
            pendingRefresh = false;
        }

    }

    @Override
    public void onPause(){

        super.onPause();
        // Removes both the posted runnable and any queued message 1 on both handlers so no tick
        // runs while paused.
        refreshHandler.removeCallbacks(refreshRunnable);
        refreshHandler.removeMessages(1);
        adapterHandler.removeMessages(1);
        pendingRefresh = true;

    }
    @Override
    public void onDestroy(){

        super.onDestroy();
        pendingRefresh = false;
        refreshHandler.removeCallbacks(refreshRunnable);
        refreshHandler.removeMessages(1);
        adapterHandler.removeMessages(1);
        // Unregisters the receiver registered in onCreate; without it the receiver would keep
        // calling into a destroyed fragment.
        localBroadcastManager.unregisterReceiver(statusReceiver);
    }
    /**
     * Bridges postDelayed to the message loop by sending message 1 each time it runs.
     */
    Runnable  refreshRunnable = new Runnable(){
        @Override
        public void run() {
            refreshHandler.obtainMessage(1).sendToTarget();;
        }};

    /**
     * One tick per message 1: inside trading time it fetches fresh data, outside it only refreshes
     * header and footer from the last result, and while the user is dragging it does neither.
     */
    Handler refreshHandler = new Handler(){
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if(message.what == 1) {
                if (isTradingTime() && autoRefresh == true) {
                    loadHotRecommend();
                }else if(!isTradingTime() && autoRefresh == true) {
                    if(recommendResult != null) {
                        updateHeaderFooter();

                    }

                }
                // Reschedules unconditionally, 3000 * 2 = 6000 ms later, so the loop runs until
                // its callbacks are removed.
                refreshHandler.postDelayed(refreshRunnable, 3000 * 2L);

            }
        }
    };



    @Override
    protected void onVisible() {
        // Redraws and restarts the loop through the delayed adapter message once the page becomes
        // visible.
        loadData();
        this.visibleFlag = true;

    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // Only the posted runnable is removed here; already queued messages still run their tick.
        this.refreshHandler.removeCallbacks(this.refreshRunnable);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            this.refreshHandler.removeCallbacks(this.refreshRunnable);
            this.visibleFlag = false;
            return;
        }
        this.visibleFlag = true;
        // aBoolean is set once the view exists, so showing the fragment fetches immediately and
        // then resumes ticking six seconds later.
        if (aBoolean || visible) {
            loadHotRecommend();
        }
        this.refreshHandler.postDelayed(this.refreshRunnable, 3000 * 2L);
    }


    /**
     * ACTION_MOVE has no statements and leaves the switch, reaching the line that disables auto
     * refresh. ACTION_UP or ACTION_CANCEL turns it back on, and other actions change nothing. Every path returns
     * false, so the list still receives the touch.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                default:
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    HotRecommendActivity.this.autoRefresh = true;
                    return false;
                case MotionEvent.ACTION_MOVE:
            }
            HotRecommendActivity.this.autoRefresh = false;
            return false;
        }
    };
    @Override
    protected void loadData() {
        // Posts the adapter message 300 ms later, and only after the view is built and while the
        // page is visible.
        if(aBoolean == true && visible)   {
            adapterHandler.sendEmptyMessageDelayed(1, 300);
        }

    }

    /**
     * Reuses a passed view through its HeaderHolder tag, otherwise inflates a new one;
     * updateHeaderFooter always passes null, so each call builds a fresh header with the fixed
     * upsell text.
     */
    public View getHeaderView(View  view, ListView listView){
        HeaderHolder headerHolder = null;

        if(view == null) {
            headerHolder = new HeaderHolder();
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.stockheader2, listView, false);
            headerHolder.label = (TextView)view.findViewById(R.id.lable);
            view.setTag(headerHolder);

        }else {
            headerHolder = (HeaderHolder)view.getTag();

        }
        headerHolder.label.setText("购买专业版查看更多最新股票的信号");
        return view;
    }

    public final class HeaderHolder {
        public TextView label;
    }
    public void openPayOrder(){
        Intent intent = new Intent();
        intent.setClass(getActivity(), PayOrderActivity.class);
        // PayOrderActivity reads the order type from the "pay_order_type" extra.
        intent.putExtra("pay_order_type", "专业版");
        startActivity(intent);
    }


    private void loadHotRecommend() {
        String deviceId = Tools.getDeviceUniqueId(activity);
        String uno = preferences.getString(AppConfig.getInstance().userNoKey,"");
        // Runs the request on the IO scheduler and delivers on the main thread; bindUntilEvent
        // drops the callbacks once the fragment is destroyed.
        ApiClient.getInstance().createApi().getRecommendStock(deviceId, uno)
                .compose(bindUntilEvent(FragmentEvent.DESTROY)) // 绑定生命周期
                .subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(
                new Action1<RealRecommendBean>() {

                    @Override
                    public void call(RealRecommendBean result) {
                        // Caps the shown items at 7, or 15 for users who have purchased.
                        int count = 7;
                        if(preferences.getBoolean("isbuystate", false)){
                            count = 15;
                        }
                        recommendResult = result;
                        // A new list replaces the old one; the adapter reads this field directly,
                        // so the next redraw shows it.
                        hotList = new ArrayList<RealRecommendBean.HotRecommendObject>();

                        // i counts items seen and the loop stops when it reaches count + 1, so at
                        // most count items are kept: with count 7 and 10 items, the first 7 are
                        // added and the 8th triggers the break.
                        int i = 0;
                        if("1".equals(recommendResult.getSign())) {
                            for (RealRecommendBean.HotRecommendObject objrec : recommendResult.getArr()) {
                                i++;
                                if(i == count + 1){
                                    break;
                                }
                                hotList.add(objrec);

                            }
                            // Undoes the disable done when the prompt footer was added.
                            listView.setEnabled(true);
                        }
                        updateAdapter();
                    }
                }, new Action1<Throwable>() {//请求失败

                    // Failures change nothing; the next tick simply tries again.
                    @Override
                    public void call(Throwable throwable) {
                    }


                });
    }

    private void saveStock(String pickStockNo,final View view){
        // The row position stored in the button's tag picks the item before the request starts.
        final RealRecommendBean.HotRecommendObject savedObject = hotList.get((Integer) view.getTag());
        String deviceId = Tools.getDeviceUniqueId(activity);
        String uno = preferences.getString(AppConfig.getInstance().userNoKey, "");
        ApiClient.getInstance().createApi().addStockToList(deviceId, uno, pickStockNo).compose(bindUntilEvent(FragmentEvent.DESTROY)) // 绑定生命周期
                .subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(
                new Action1<BaseBean>() {
                    @Override
                    public void call(BaseBean result) {
                        if("1".equals(result.getSign())){
                            view.setBackgroundResource(R.drawable.right);
                        }
                        // The row's item was taken at tap time. The saved flag stored
                        // is whatever sign came back, but the icon changes only on "1".
                        savedObject.setIssave(result.getSign());
                        loadingDialog.dismiss();
                    }
                }, new Action1<Throwable>() {//请求失败

                    @Override
                    public void call(Throwable throwable) {
                        // Dismissing on failure too keeps the non-cancelable dialog from staying
                        // on screen.
                        loadingDialog.dismiss();
                        Toast.makeText(activity, "网络异常！", Toast.LENGTH_LONG).show();
                    }


                });


    }



    /**
     * Caches one row's child views so recycled rows skip findViewById.
     */
    public final class ItemHolder{

        public TextView nameLabel;
        public NumberTextView stockIdView;
        public NumberTextView timeView;
        public ImageView marginImage;
        public ImageView typeImage1;
        public ImageView typeImage2;
        public Button  actionButton;

    }

    /**
     * Reads the fragment's hotList directly, so notifyDataSetChanged after a fetch shows the newly
     * assigned list; getItem and getItemId are not used by the row logic.
     */
    public class HotStockAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public HotStockAdapter(Context context){
            this.inflater = LayoutInflater.from(context) ;
        }

        @Override
        public int getCount() {
            return hotList.size() ;
        }

        @Override
        public Object getItem(int i) {
            return null ;
        }

        @Override
        public long getItemId(int i) {
            return 0 ;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ItemHolder holder = null;
            // Inflates and caches views only for new rows; recycled rows reuse their ItemHolder.
            if(view == null){
                holder = new ItemHolder();
                view = this.inflater.inflate(R.layout.stocklistview, null);
                holder.nameLabel = (TextView)view.findViewById(R.id.namelabel);
                holder.stockIdView = (NumberTextView)view.findViewById(R.id.strStocId);
                holder.timeView = (NumberTextView)view.findViewById(R.id.strTime);
                holder.marginImage = (ImageView)view.findViewById(R.id.cornerImage);
                holder.typeImage1 = (ImageView)view.findViewById(R.id.tujiImage1);
                holder.typeImage2 = (ImageView)view.findViewById(R.id.tujiImage2);
                holder.actionButton = (Button)view.findViewById(R.id.btnControl);
                view.setTag(holder);
            } else {
                holder = (ItemHolder)view.getTag();
            }

            RealRecommendBean.HotRecommendObject obj = hotList.get(i);
            holder.nameLabel.setText(obj.getStock_name());
            // Shows the first six characters of the id, so each id must have at least six
            // characters or substring throws.
            String stockid = obj.getStock_id().substring(0, 6);
            holder.stockIdView.setText(stockid);
            // Keeps the first five characters of the time, so a value such as 09:45:12 shows as
            // 09:45.
            String timeStr = obj.getTime().substring(0, 5);
            holder.timeView.setText(timeStr);
            if("1".equals(obj.getMargin())){
                ImageLoader.loadImageRes(holder.marginImage, R.drawable.rong);
                holder.marginImage.setVisibility(View.VISIBLE);
            }else{
                holder.marginImage.setVisibility(View.GONE);
            }
            // Types 1 and 2 show one icon; types 3 and 4 show both icons in opposite orders.
            if("1".equals(obj.getType())){
                ImageLoader.loadImageRes(holder.typeImage1, R.drawable.tu);
                holder.typeImage2.setVisibility(View.GONE);

            }else if("2".equals(obj.getType())){
                ImageLoader.loadImageRes(holder.typeImage1, R.drawable.cang);
                holder.typeImage2.setVisibility(View.GONE);

            }else if("3".equals(obj.getType())){
                ImageLoader.loadImageRes(holder.typeImage1, R.drawable.tu);
                holder.typeImage2.setVisibility(View.VISIBLE);
                ImageLoader.loadImageRes(holder.typeImage2, R.drawable.cang);

            }else if("4".equals(obj.getType())){
                ImageLoader.loadImageRes(holder.typeImage1, R.drawable.cang);
                holder.typeImage2.setVisibility(View.VISIBLE);
                ImageLoader.loadImageRes(holder.typeImage2, R.drawable.tu);

            }
            // The icon reflects the saved flag, which saveStock updates on the item after a save.
            if("1".equals(obj.getIssave())){
                holder.actionButton.setBackgroundResource( R.drawable.right);
            }else{
                holder.actionButton.setBackgroundResource( R.drawable.add);
            }
            // The current position lives in the button's tag, so recycled rows always act on the
            // item they now show.
            holder.actionButton.setTag(i);
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    loadingDialog = LoadingDialog2.createDialog(activity, "");
                    // The dialog cannot be cancelled, which blocks other taps until saveStock's
                    // callback dismisses it.
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                    Integer position= (Integer)view.getTag();

                    // Sends the six-character id, the same one shown in the row.
                    saveStock(hotList.get(position).getStock_id().substring(0, 6),view);

                }
            });



            //最外层的整个view添加选中监听事件
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's tag is its ItemHolder, and the holder's button tag holds the row's
                    // current position.
                    int position = (int)(((ItemHolder) v.getTag()).actionButton.getTag());
                    Intent intent = new Intent();
                    intent.setClass(activity, KLineMainActivity.class);
                    // The chart screen receives the full stock id, unlike the save request, plus
                    // the name and the margin flag.
                    intent.putExtra("stock_no", hotList.get(position).getStock_id());
                    intent.putExtra("stock_name", hotList.get(position).getStock_name());
                    intent.putExtra("rong", hotList.get(position).getMargin());
                    activity.startActivity(intent);

                }
            });

            return view;
        }
    }




}
