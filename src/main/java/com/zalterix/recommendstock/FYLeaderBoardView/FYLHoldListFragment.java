/*
 * Shows the leaderboard's held-position records on a ViewPager page as a header row plus one cell
 * per record, or an empty-state label when there are none. The first list comes from the arguments
 * bundle. Later lists arrive by local broadcast, and the receiver hands each one to the handler as
 * message 2. updateData then swaps the list, toggles list and label, and posts message 1 so the
 * adapter redraws. The adapter reads the transactions field on every call, so replacing that field
 * and notifying is all an update needs, and tapping a cell opens KLineMainActivity for that
 * record's stock.
 */
package com.zalterix.recommendstock.FYLeaderBoardView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterix.recommendstock.BaseClass.BaseViewPagerFragment;
import com.zalterix.recommendstock.Bean.FYLIndexTransactionsBean;
import com.zalterix.recommendstock.CustomToolView.NumberTextView;
import com.zalterix.recommendstock.KLineView.KLineMainActivity;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares one fragment until it is destroyed. newInstance returns the static instance, and the list travels
 * in the arguments bundle under "fyl_hold".
 */
@SuppressLint("ValidFragment")
public class FYLHoldListFragment extends BaseViewPagerFragment {
    private ListView listView;
    private HoldListAdapter adapter;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver receiver;
    private Activity activity;
    /**
     * Cleared in onDestroy only while it still points at the fragment being destroyed, so the next
     * newInstance call builds a fresh fragment.
     */
    public static FYLHoldListFragment instance;
    /**
     * Shared with the adapter, which reads it in getCount and getView; it must be non-null once
     * onCreate has run, because size() is called on it without a check.
     */
    private List<FYLIndexTransactionsBean.FYLIndexObject> transactions;
    /**
     * Stays null until onCreateView runs, and updateData uses that null to skip view changes
     * before the view exists.
     */
    private TextView emptyLabel;
    /**
     * Only the first call builds the fragment and stores its list. Later calls, until it is
     * destroyed, return the same instance and ignore the list passed in. The list must be an ArrayList, or the cast throws
     * ClassCastException.
     */
    public static final FYLHoldListFragment newInstance(List<FYLIndexTransactionsBean.FYLIndexObject> transactions){
        if(instance == null){
            instance = new FYLHoldListFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("fyl_hold",(ArrayList<FYLIndexTransactionsBean.FYLIndexObject>)transactions);
            instance.setArguments(bundle);
        }
        return instance;
    }
    /**
     * Replaces the list, and only once the view is built (emptyLabel set) shows either the list or
     * the empty label; before that, onCreateView makes the same choice from the stored list. The
     * list must be non-null. The redraw is posted as message 1, so notifyDataSetChanged runs on
     * the handler's thread.
     */
    public void updateData(List<FYLIndexTransactionsBean.FYLIndexObject> transactions){
        this.transactions = transactions;
        if(transactions.size() != 0 && emptyLabel != null){
            listView.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.GONE);
            listView.setEnabled(true);
        }
        if(transactions.size() == 0 && emptyLabel != null){
            listView.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.VISIBLE);
            listView.setEnabled(false);
        }
        handler.sendEmptyMessage(1);
    }
    /**
     * Message 1 redraws the adapter. Message 2 swaps in the list from a broadcast through
     * updateData, which also switches the empty label and posts message 1.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }else if(msg.what == 2){
                transactions = (List<FYLIndexTransactionsBean.FYLIndexObject>) msg.obj;
                updateData(transactions);
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the list that newInstance stored; a fragment made without those arguments
        // gets null from getArguments() here.
        transactions = (List<FYLIndexTransactionsBean.FYLIndexObject>) getArguments().getSerializable("fyl_hold");
        activity = getActivity();
        //获取本地广播管理器
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConfig.getInstance().transactionDataAction);
        // Fires for each broadcast of the transaction data action and forwards the extra under
        // "FYL_HOLD" as message 2; if that key is absent the message carries null and updateData
        // throws on size().
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                handler.obtainMessage(2,bundle.getSerializable("FYL_HOLD")).sendToTarget();
            }
        };
        // Registered here and unregistered in onDestroy, so updates keep arriving while the view
        // is torn down and rebuilt.
        broadcastManager.registerReceiver(receiver,filter);
    }

    /**
     * The root view is inflated once and reused across onCreateView calls; viewCreated tells
     * loadData that the list and adapter exist.
     */
    private View rootView;
    private boolean viewCreated;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // Builds the views only on the first call; later calls return the cached root with its
        // adapter and visibility state unchanged.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.activity_fy_leaderboard, container, false);
            listView = (ListView) rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
            listView.setVisibility(View.VISIBLE);
            emptyLabel = (TextView) rootView.findViewById(R.id.nothing_lable);
            emptyLabel.setText("暂无持仓数据");
            // Same choice as updateData, made from the list as it stands when the view is first
            // built.
            if(transactions.size() == 0){
                listView.setVisibility(View.GONE);
                emptyLabel.setVisibility(View.VISIBLE);
                listView.setEnabled(false);
            }else{
                listView.setVisibility(View.VISIBLE);
                emptyLabel.setVisibility(View.GONE);
                listView.setEnabled(true);
            }
            adapter = new HoldListAdapter(activity);
            listView.setAdapter(adapter);
            viewCreated = true;
            loadData();
        }
        // A view can have only one parent, and adding one that still has a parent throws
        // IllegalStateException, so the cached root is detached from its old container before it
        // is returned.
        ViewGroup holder = (ViewGroup)rootView.getParent();
        if(holder != null){
            holder.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    /**
     * Overrides the base-class hook; it redraws after 300 ms, and only when the view exists and
     * the inherited visible flag is set.
     */
    @Override
    protected void loadData() {
        if (viewCreated && visible){
            handler.sendEmptyMessageDelayed(1, 300);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(receiver);
        // Clears the shared instance only if it is still this fragment, so a newer instance made
        // in the meantime is kept.
        if(instance == this){
            instance = null;
        }
    }
    public class HoldListAdapter extends BaseAdapter{

        private LayoutInflater inflater;
        public HoldListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // One header row plus one row per record, or no rows at all, not even the header, for
            // an empty list; e.g. 3 records give 4 rows, and row 2 shows transactions.get(1).
            return transactions.size()>0?transactions.size()+1:0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row 0 is always the header layout; every later row n shows record n - 1.
            if(position == 0){
                return inflater.inflate(R.layout.header_fyl_hold,null);
            }else{
                HoldViewHolder holder = new HoldViewHolder();
                View view = inflater.inflate(R.layout.fragment_fyl_index_cell,null);
                holder.stockNameView = (TextView) view.findViewById(R.id.trading_stock_name);
                holder.stockNoView = (NumberTextView) view.findViewById(R.id.trading_stock_no);
                holder.typeView = (ImageView) view.findViewById(R.id.trading_type);
                holder.volumeView = (NumberTextView) view.findViewById(R.id.trading_volume);
                holder.dateView = (NumberTextView) view.findViewById(R.id.trading_date);
                holder.timeView = (NumberTextView) view.findViewById(R.id.trading_time);

                view.setTag(holder);
                FYLIndexTransactionsBean.FYLIndexObject transaction = transactions.get(position - 1);
                holder.stockNameView.setText(transaction.getStock_name());
                // Shows only the first six characters of the stock number, so a shorter value
                // throws StringIndexOutOfBoundsException; the click handler passes the full value.
                holder.stockNoView.setText(transaction.getStock_no().substring(0,6));
                // The volume must be a decimal integer string, or Integer.valueOf throws
                // NumberFormatException. Above 10000 it is shown in ten-thousands with integer
                // division, e.g. 25000 gives "2万股", while exactly 10000 stays "10000".
                if(Integer.valueOf(transaction.getTrading_volume()) > 10000){
                    holder.volumeView.setText(Integer.valueOf(transaction.getTrading_volume()) / 10000 + "万股");
                }else{
                    holder.volumeView.setText(String.valueOf(Integer.valueOf(transaction.getTrading_volume())));
                }

                // Index into transactions, read back by the click listener through the view's tag.
                holder.position = position - 1;
                // The date is the first ten characters of dateTime and the time is everything from
                // index 11, skipping the character at index 10; a dateTime shorter than 11
                // characters throws.
                holder.dateView.setText(transaction.getDateTime().substring(0,10));
                holder.timeView.setText(transaction.getDateTime().substring(11,transaction.getDateTime().length()));
                // Type codes "0", "1" and "2" pick the buy, sell and cang images; any other code
                // loads no image.
                if("0".equals(transaction.getTrading_type())){
                    ImageLoader.loadImageRes(holder.typeView,R.drawable.fy_leader_buy);
                }else if("1".equals(transaction.getTrading_type())){
                    ImageLoader.loadImageRes(holder.typeView,R.drawable.fy_leader_sell);
                }else if("2".equals(transaction.getTrading_type())){
                    ImageLoader.loadImageRes(holder.typeView,R.drawable.fy_leader_cang);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The record is looked up in transactions at click time, so it comes from
                        // whichever list is current then.
                        HoldViewHolder vh = (HoldViewHolder)v.getTag();
                        if(vh != null){
                            Integer position = vh.position;
                            Intent intent = new Intent();
                            intent.setClass(activity, KLineMainActivity.class);
                            intent.putExtra("stock_no", transactions.get(position).getStock_no());
                            intent.putExtra("stock_name", transactions.get(position).getStock_name());
                            intent.putExtra("rong", transactions.get(position).getMargin());
                            activity.startActivity(intent);

                        }
                    }
                });
                return view;
            }
        }
    }

    /**
     * Holds a row's child views and its record index; getView creates one per call and attaches it
     * as the row's tag.
     */
    public final class HoldViewHolder{
        private TextView stockNameView;
        private NumberTextView stockNoView;
        private ImageView typeView;
        private NumberTextView volumeView;
        private NumberTextView dateView;
        private NumberTextView timeView;
        public int position;
    }
}
