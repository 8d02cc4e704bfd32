/*
 * Shows the leaderboard's transaction records on a ViewPager page as a header row plus one cell
 * per record, or an empty-state label when there are none. The first list comes from the arguments
 * bundle. Later lists arrive by local broadcast, reach the handler as message 2 and pass through
 * updateData, which swaps the list, toggles list and label, and posts message 1 to redraw. The
 * adapter reads the transactions field on each call, so it follows whichever list was set last.
 * Tapping a cell opens KLineMainActivity for that stock.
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
 * in the arguments bundle under "fyl_transaction".
 */
@SuppressLint("ValidFragment")
public class FYLTransactionListFragment extends BaseViewPagerFragment {
    private ListView listView;
    private TransactionListAdapter adapter;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver receiver;
    private Activity activity;
    /**
     * Reset in onDestroy only while it still refers to the fragment being destroyed, which lets
     * newInstance build a new one afterwards.
     */
    public static FYLTransactionListFragment instance;
    /**
     * Read directly by the adapter and never null-checked, so it must be set before the view is
     * built or updated.
     */
    private List<FYLIndexTransactionsBean.FYLIndexObject> transactions;
    /**
     * Null until onCreateView runs; updateData relies on this to leave views alone before they
     * exist.
     */
    private TextView emptyLabel;

    /**
     * Only the first call creates the fragment and stores its list. Later calls, until it is
     * destroyed, return the same instance and ignore the argument. The list must be an ArrayList, or the cast throws
     * ClassCastException.
     */
    public static final FYLTransactionListFragment newInstance(List<FYLIndexTransactionsBean.FYLIndexObject> transactions) {
        if (instance == null) {
            instance = new FYLTransactionListFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("fyl_transaction", (ArrayList<FYLIndexTransactionsBean.FYLIndexObject>) transactions);
            instance.setArguments(bundle);
        }
        return instance;
    }

    /**
     * Stores the new list and, once the views exist, shows the list when it has records or the
     * empty label when it has none. The list must be non-null. The redraw always goes through
     * message 1 on the handler.
     */
    public void updateData(List<FYLIndexTransactionsBean.FYLIndexObject> transactions) {
        this.transactions = transactions;
        if (transactions.size() != 0 && emptyLabel != null) {
            listView.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.GONE);
            listView.setEnabled(true);
        }
        if (transactions.size() == 0 && emptyLabel != null) {
            listView.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.VISIBLE);
            listView.setEnabled(false);
        }
        handler.sendEmptyMessage(1);
    }

    /**
     * Message 1 redraws the adapter if one exists. Message 2 takes the list carried in msg.obj and
     * applies it through updateData, which in turn posts message 1. Other message codes are
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (msg.what == 2) {
                transactions = (List<FYLIndexTransactionsBean.FYLIndexObject>) msg.obj;
                updateData(transactions);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the list stored by newInstance; without those arguments getArguments() is
        // null.
        transactions = (List<FYLIndexTransactionsBean.FYLIndexObject>) getArguments().getSerializable("fyl_transaction");
        activity = getActivity();
        //获取本地广播管理器
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConfig.getInstance().transactionDataAction);
        // On each broadcast of the transaction data action it forwards the extra under
        // "FYL_TRANSACTION" as message 2; if that key is missing the message carries null and
        // updateData throws on size().
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                handler.obtainMessage(2, bundle.getSerializable("FYL_TRANSACTION")).sendToTarget();
            }
        };
        // Kept registered until onDestroy, so lists still arrive while the view is destroyed and
        // recreated.
        broadcastManager.registerReceiver(receiver, filter);
    }

    /**
     * Inflated once and reused; viewCreated lets loadData know the adapter is in place.
     */
    private View rootView;
    private boolean viewCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Only the first call inflates and binds; later calls reuse the cached root and its
        // adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_fy_leaderboard, container, false);
            listView = (ListView) rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
            listView.setVisibility(View.VISIBLE);
            emptyLabel = (TextView) rootView.findViewById(R.id.nothing_lable);
            emptyLabel.setText("暂无交易数据");
            // Makes the same list-or-label choice as updateData, from the list held when the view
            // is first built.
            if (transactions.size() == 0) {
                listView.setVisibility(View.GONE);
                emptyLabel.setVisibility(View.VISIBLE);
                listView.setEnabled(false);
            } else {
                listView.setVisibility(View.VISIBLE);
                emptyLabel.setVisibility(View.GONE);
                listView.setEnabled(true);
            }
            adapter = new TransactionListAdapter(activity);
            listView.setAdapter(adapter);
            viewCreated = true;
            loadData();
        }
        // The cached root may still be attached to a previous container, and a view with a parent
        // cannot be added again without IllegalStateException, so it is removed first.
        ViewGroup holder = (ViewGroup) rootView.getParent();
        if (holder != null) {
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
     * Overrides the base-class hook and posts a redraw 300 ms later, only when the view is built
     * and the inherited visible flag is set.
     */
    @Override
    protected void loadData() {
        if (viewCreated && visible) {
            handler.sendEmptyMessageDelayed(1, 300);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(receiver);
        // Leaves the static field alone if a newer instance has already replaced this one.
        if (instance == this) {
            instance = null;
        }
    }

    public class TransactionListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public TransactionListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Header row plus one row per record, or zero rows, not even the header, when the list
            // is empty; e.g. 4 records give 5 rows, and row 4 shows transactions.get(3).
            return transactions.size() > 0 ? transactions.size() + 1 : 0;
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
            // Row 0 uses the transaction header layout; row n shows record n - 1.
            if (position == 0) {
                return inflater.inflate(R.layout.header_fyl_transaction, null);
            } else {
                TransactionViewHolder holder = new TransactionViewHolder();
                View view = inflater.inflate(R.layout.fragment_fyl_index_cell, null);
                holder.stockNameView = (TextView) view.findViewById(R.id.trading_stock_name);
                holder.stockNoView = (NumberTextView) view.findViewById(R.id.trading_stock_no);
                holder.typeView = (ImageView) view.findViewById(R.id.trading_type);
                holder.volumeView = (NumberTextView) view.findViewById(R.id.trading_volume);
                holder.dateView = (NumberTextView) view.findViewById(R.id.trading_date);
                holder.timeView = (NumberTextView) view.findViewById(R.id.trading_time);
                view.setTag(holder);
                FYLIndexTransactionsBean.FYLIndexObject transaction = transactions.get(position - 1);
                holder.stockNameView.setText(transaction.getStock_name());
                // Displays the first six characters of the stock number and throws if it is
                // shorter; the click still passes the whole value.
                holder.stockNoView.setText(transaction.getStock_no().substring(0, 6));
                // The volume must be an integer string, or NumberFormatException is thrown. Over
                // 10000 it becomes whole ten-thousands, e.g. 40500 gives "4万股"; 10000 and below
                // show the plain number.
                if (Integer.valueOf(transaction.getTrading_volume()) > 10000) {
                    holder.volumeView.setText(Integer.valueOf(transaction.getTrading_volume()) / 10000 + "万股");
                } else {
                    holder.volumeView.setText(String.valueOf(Integer.valueOf(transaction.getTrading_volume())));
                }
                // Saved so the click listener can find this row's record through the tag.
                holder.position = position - 1;
                // Date is characters 0 to 9 of dateTime and time is from index 11 to the end;
                // fewer than 11 characters throws.
                holder.dateView.setText(transaction.getDateTime().substring(0, 10));
                holder.timeView.setText(transaction.getDateTime().substring(11, transaction.getDateTime().length()));
                // "0", "1" and "2" map to the buy, sell and cang images; other codes leave the
                // image unset.
                if ("0".equals(transaction.getTrading_type())) {
                    ImageLoader.loadImageRes(holder.typeView, R.drawable.fy_leader_buy);
                } else if ("1".equals(transaction.getTrading_type())) {
                    ImageLoader.loadImageRes(holder.typeView, R.drawable.fy_leader_sell);
                } else if ("2".equals(transaction.getTrading_type())) {
                    ImageLoader.loadImageRes(holder.typeView, R.drawable.fy_leader_cang);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks up the record when clicked and passes its full stock number, name
                        // and margin (as "rong") to KLineMainActivity.
                        TransactionViewHolder vh = (TransactionViewHolder) v.getTag();
                        if (vh != null) {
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
     * Per-row bundle of child views plus the row's record index, made fresh in each getView call
     * and stored as the row's tag.
     */
    public final class TransactionViewHolder {
        private TextView stockNameView;
        private NumberTextView stockNoView;
        private ImageView typeView;
        private NumberTextView volumeView;
        private NumberTextView dateView;
        private NumberTextView timeView;
        public int position;
    }

}
