/*
 * Shows one department's stock entries for the month as a header row plus one row per entry. A
 * local broadcast carries the list in its "bbdd_month" extra, and the receiver passes it to the
 * handler as message 2. The handler stores it through updateStockList, which switches between the
 * list and the empty label and refreshes the adapter. The adapter reads the shared stockList field
 * directly, so the rows always show the list most recently stored. Tapping a data row opens
 * BillBoardStockDesActivity with that entry's code, name and create time.
 */
package com.zalterix.recommendstock.BillBoard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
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
import com.zalterix.recommendstock.Bean.BillBoardGetDepartmentDesBean;
import com.zalterix.recommendstock.CustomToolView.NumberTextView;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.Tool.Tools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class BillBoardDepartmentDetailMonthListFragment extends BaseViewPagerFragment {
    /**
     * Kept for the fragment's lifetime, so the layout is inflated only on the first onCreateView
     * call and reused after that.
     */
    private View rootView;
    /**
     * Set only after the adapter is attached; loadData checks it together with the base class flag
     * visible.
     */
    private boolean viewReady;
    private Activity activity;
    private ListView listView;
    private MonthStockAdapter adapter;
    /**
     * Shared by the handler, updateStockList and the adapter. It is replaced as a whole, never
     * changed in place, and it must never be null because getCount and updateStockList call size()
     * on it.
     */
    private List<BillBoardGetDepartmentDesBean> stockList;
    private TextView emptyLabel;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver receiver;
    private Bitmap sellBitmap;
    private Bitmap buyBitmap;

    /**
     * Replaces the list and switches between the list and the empty label. Before the view exists
     * emptyLabel and the adapter are null, so only the data is stored.
     */
    public void updateStockList(List<BillBoardGetDepartmentDesBean> stockList){
        this.stockList = stockList;
        if (stockList.size() != 0 && emptyLabel != null){
            listView.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.GONE);
            listView.setEnabled(true);
        }
        if (stockList.size() == 0 && emptyLabel != null){
            listView.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.VISIBLE);
            listView.setEnabled(false);
        }
        // The list hears of the change in this call, before a layout pass sees the new size.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    // what 1 refreshes the list, what 2 delivers new data from the broadcast
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler runs these messages on the Looper of the thread that builds
            // the fragment.
            if (msg.what == 1){
                // No null check is needed here, because message 1 is only posted from loadData,
                // and that only runs once the adapter exists.
                adapter.notifyDataSetChanged();
            }else if(msg.what == 2){
                // The broadcast extra must hold a List of beans; a value of any other type fails
                // this cast, and updateStockList then calls size() on it.
                stockList = (List<BillBoardGetDepartmentDesBean>) msg.obj;
                updateStockList(stockList);
            }
        }
    };

    /**
     * The empty list is created here, before the view or the receiver can read it. The receiver
     * stays registered until onDestroy().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        stockList = new ArrayList<>();
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter intentFilter = new IntentFilter();
        // The Today fragment listens for the same action, so one broadcast reaches both pages, and
        // each reads its own extra key.
        intentFilter.addAction(AppConfig.getInstance().billboardDepartmentDetailAction);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                // The broadcast is handed to the handler instead of being handled here, so the
                // data is stored on a later turn of the message loop.
                handler.obtainMessage(2,bundle.getSerializable("bbdd_month")).sendToTarget();
            }
        };
        localBroadcastManager.registerReceiver(receiver,intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Only the first call builds the views; later calls skip straight to detaching and
        // returning the cached rootView.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.activity_fy_leaderboard,container,false);
            listView = (ListView) rootView
                    .findViewById(R.id.id_stickynavlayout_innerscrollview);
            listView.setVisibility(View.VISIBLE);
            emptyLabel = (TextView) rootView.findViewById(R.id.nothing_lable);
            emptyLabel.setText("暂无数据");
            // Data may have arrived by broadcast before the view existed, because updateStockList
            // only stores the list then, so the first visibility is taken from stockList.
            if (stockList.size() == 0){
                listView.setVisibility(View.GONE);
                emptyLabel.setVisibility(View.VISIBLE);
                listView.setEnabled(true);
            }else {
                listView.setVisibility(View.VISIBLE);
                emptyLabel.setVisibility(View.GONE);
                listView.setEnabled(false);
            }
            adapter = new MonthStockAdapter(activity);
            listView.setAdapter(adapter);
            sellBitmap = Tools.decodeRawBitmap(getContext(),R.drawable.dt_sell);
            buyBitmap = Tools.decodeRawBitmap(getContext(),R.drawable.dt_buy);
            // Must be set before loadData so the gate there can pass when the page is already
            // visible.
            viewReady = true;
            loadData();
        }
        // A view can have only one parent, so a cached rootView still attached to its old
        // container is removed before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null){
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void loadData() {
        // Example: a page that is not yet visible posts nothing; a visible page posts message 1,
        // which refreshes the adapter 300 ms later.
        if (!viewReady || !visible) return;
        handler.sendEmptyMessageDelayed(1,300);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate().
        localBroadcastManager.unregisterReceiver(receiver);
    }

    /**
     * Stored as the row view's tag. position is the index into stockList, which is one less than
     * the list row because of the header.
     */
    public final class MonthStockHolder{
        private TextView stockName;
        private NumberTextView stockCode;
        private NumberTextView turnover;
        private ImageView typeImage;
        private NumberTextView increase;
        private NumberTextView transactionDate;
        public int position;
    }

    public class MonthStockAdapter extends BaseAdapter{

        private LayoutInflater inflater;

        public MonthStockAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        // one extra row for the header
        @Override
        public int getCount() {
            // Example: 3 entries give 4 rows (header plus 3), while an empty list gives 0, so the
            // header is hidden as well.
            return stockList.size() > 0 ? stockList.size()+1 : 0;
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
            // Row 0 is the header; it is inflated fresh on each call and no data is bound to it.
            if (position == 0){
                return inflater.inflate(R.layout.header_billboard_department_des,null);
            }
            MonthStockHolder monthStockHolder = new BillBoardDepartmentDetailMonthListFragment.MonthStockHolder();
            DecimalFormat decimalFormat = new DecimalFormat("#0.00");
            // convertView is ignored, and each data row is inflated with its own new holder.
            convertView = inflater.inflate(R.layout.fragment_billboard_department_des_cell,null);
            monthStockHolder.stockName = ((TextView) convertView
                    .findViewById(R.id.stock_name));
            monthStockHolder.stockCode = (NumberTextView) convertView
                    .findViewById(R.id.stock_code);
            monthStockHolder.typeImage = ((ImageView) convertView
                    .findViewById(R.id.transaction_type_img));
            monthStockHolder.turnover = (NumberTextView) convertView
                    .findViewById(R.id.turnover);
            monthStockHolder.increase = (NumberTextView) convertView
                    .findViewById(R.id.stock_increase);
            monthStockHolder.transactionDate = (NumberTextView) convertView
                    .findViewById(R.id.transaction_date);
            convertView.setTag(monthStockHolder);
            // The header shifts the rows by one: list row 1 shows stockList index 0.
            BillBoardGetDepartmentDesBean demo = stockList.get(position-1);
            monthStockHolder.stockName.setText(demo.getStock_name());
            monthStockHolder.stockCode.setText(demo.getStock_code());
            // Only the exact string "0" counts as a sell. For example, buying "0" and selling
            // "1200" shows 1200 in green with the sell icon; any other buying value, even "0.00",
            // shows the buying amount in red with the buy icon.
            if ("0".equals(demo.getBuying_amount())) {
                monthStockHolder.turnover.setText(demo.getSelling_amount());
                ImageLoader.loadImageRes(monthStockHolder.typeImage,R.drawable.dt_sell);
                monthStockHolder.turnover.setTextColor(getResources().getColor(R.color.color_green));
            }else{
                monthStockHolder.turnover.setText(demo.getBuying_amount());
                ImageLoader.loadImageRes(monthStockHolder.typeImage,R.drawable.dt_buy);
                monthStockHolder.turnover.setTextColor(getResources().getColor(R.color.color_red));
            }
            monthStockHolder.position = position-1;
            monthStockHolder.transactionDate.setText(demo.getCreate_time());
            // chgradio must parse as a double. Example: "1.5" shows "1.50%", and "-0.234" shows
            // "-0.23%".
            monthStockHolder.increase.setText(decimalFormat.format(Double.valueOf(demo.getChgradio()))+"%");
            // The sign sets the colour: above zero is red, below zero is green, and exactly zero
            // is the dark grey shade.
            if (Double.valueOf(demo.getChgradio())>0){
                monthStockHolder.increase.setTextColor(getResources().getColor(R.color.color_red));
            }else if(Double.valueOf(demo.getChgradio())<0){
                monthStockHolder.increase.setTextColor(getResources().getColor(R.color.color_green));
            }else{
                monthStockHolder.increase.setTextColor(getResources().getColor(R.color.color_black_light));
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's index is looked up in whatever stockList holds when the row is
                    // tapped, not when the row was built.
                    MonthStockHolder holder = ((MonthStockHolder) v.getTag());
                    if (holder!=null){
                        Integer position = holder.position;
                        Intent intent = new Intent();
                        intent.setClass(activity,BillBoardStockDesActivity.class);
                        intent.putExtra("stock_code",stockList.get(position).getStock_code());
                        intent.putExtra("stock_name",stockList.get(position).getStock_name());
                        intent.putExtra("currentDate",stockList.get(position).getCreate_time());
                        activity.startActivity(intent);
                    }
                }
            });
            return convertView;
        }
    }
}
