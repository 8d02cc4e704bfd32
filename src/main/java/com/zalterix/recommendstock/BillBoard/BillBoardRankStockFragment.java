/*
 * Shows a ranked list of stocks for a date that arrives by local broadcast, with three tabs that
 * switch between three lists from the same server response. A broadcast calls loadRankData, whose
 * successful response fills rankBean, stockList and currentDate and posts to handler. The handler
 * calls refreshList, and the adapter reads stockList directly to build a header row plus one row
 * per stock. The tab listener only reassigns stockList and posts again, so no tab change makes a
 * new request. A row click opens the detail activity with that stock and the date that produced
 * the list.
 */
package com.zalterix.recommendstock.BillBoard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalterix.recommendstock.BaseClass.BaseViewPagerFragment;
import com.zalterix.recommendstock.Bean.BillBoardGetStockBean;
import com.zalterix.recommendstock.Bean.BillBoardGetStockRankBean;
import com.zalterix.recommendstock.CustomToolView.NumberTextView;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.network.ApiClient;

import java.text.DecimalFormat;
import java.util.List;

@SuppressLint("ValidFragment")
public class BillBoardRankStockFragment extends BaseViewPagerFragment {
    /**
     * Inflated once and kept for the fragment's lifetime, so the list and tab views survive a
     * ViewPager recreating the fragment's view.
     */
    private View            rootView;
    private ListView        listView;
    private StockAdapter adapter;
    private RelativeLayout  tab1Layout, tab2Layout, tab3Layout;
    private ImageView       tab1Image, tab2Image, tab3Image;
    private TextView        tab1Text, tab2Text, tab3Text;
    /**
     * Set only after every view below has been looked up, so code that checks it can touch those
     * views.
     */
    private boolean         inflated;
    /**
     * Shared by the adapter, refreshList and the tab listener. The adapter holds no copy, so
     * reassigning this field and notifying the adapter is enough to change what is shown.
     */
    private List<BillBoardGetStockBean> stockList;
    private TextView        emptyLabel;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver dateReceiver;
    /**
     * Stays null until the first successful load, so a detail screen opened before then would get
     * a null date.
     */
    private String currentDate = null;
    private final String stockMethod = "getStock";
    /**
     * Holds all three ranked lists from the last successful response. The tab listener reads from
     * it, so it must be set before any tab can be clicked.
     */
    private BillBoardGetStockRankBean rankBean;
    /**
     * Shows the list or the empty label from the message queue. It does so only while the last
     * response's top-level error code is "0".
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (rankBean != null && "0".equals(rankBean.getError_code())) {
                refreshList();
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here rather than in onCreateView, so it keeps receiving
        // across view recreation until onDestroy.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConfig.getInstance().billboardAction);
        dateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent dateIntent) {
                // Each broadcast starts a new request. Fields change only when a response with
                // both error codes equal to "0" comes back.
                Bundle bundle = dateIntent.getExtras();
                // The date is kept once its ranking has loaded, so the detail screen opened from a
                // row receives the same date that produced this ranking.
                loadRankData(bundle.getString("currentDate"));
                if (inflated && visible) {
                    return;
                }
            }
        };
        broadcastManager.registerReceiver(dateReceiver, intentFilter);
    }
    private Activity activity ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Views are built only on the first call. Later calls reuse the same views and their
        // current data.
        if (rootView == null) {
            preferences = getActivity().getSharedPreferences(AppConfig.getInstance().prefsName, Context.MODE_PRIVATE);
            rootView = inflater.inflate(R.layout.base_list_fragment, container, false);
            listView = (ListView) rootView.findViewById(R.id.base_list_view);
            activity=getActivity();
            listView.setEnabled(true);
            emptyLabel = (TextView) rootView.findViewById(R.id.nothing_lable);
            emptyLabel.setText("今日暂无数据");
            adapter = new StockAdapter(getActivity());
            listView.setAdapter(adapter);
            tab1Layout = (RelativeLayout) rootView.findViewById(R.id.select_tab1);
            tab2Layout = (RelativeLayout) rootView.findViewById(R.id.select_tab2);
            tab3Layout = (RelativeLayout) rootView.findViewById(R.id.select_tab3);
            tab1Image = (ImageView) rootView.findViewById(R.id.select_tab1_img);
            tab2Image = (ImageView) rootView.findViewById(R.id.select_tab2_img);
            tab3Image = (ImageView) rootView.findViewById(R.id.select_tab3_img);
            tab1Text = (TextView) rootView.findViewById(R.id.select_tab1_text);
            tab2Text = (TextView) rootView.findViewById(R.id.select_tab2_text);
            tab3Text = (TextView) rootView.findViewById(R.id.select_tab3_text);
            // Must come after all view lookups and before loadData, which returns early while this
            // is false.
            inflated = true;
            loadData();
        }

        // A cached view may still be attached to the container from an earlier onCreateView.
        // Detaching it first avoids Android's "child already has a parent" failure when the caller
        // adds it again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    public void refreshList() {
        // A non-empty list shows the ListView and hides the empty label. An empty one does the
        // reverse and disables the list. The emptyLabel check skips both branches if the view was
        // never built.
        if (stockList.size() != 0 && emptyLabel != null) {
            listView.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.GONE);
            listView.setEnabled(true);
        }

        if (stockList.size() == 0 && emptyLabel != null) {
            listView.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.VISIBLE);
            listView.setEnabled(false);
        }
        // The adapter from onCreateView is normally present, so notifying it makes the ListView
        // call getCount and getView again against the new stockList.
        if (adapter == null) {
            adapter = new StockAdapter(getActivity());
        } else {
            adapter.notifyDataSetChanged();
        }
        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void loadData() {
        // Returns early when the view isn't built or the page isn't visible. Requests are only
        // started from the date broadcast.
        if (!inflated || !visible) {
            return;
        }
    }

    private void loadRankData(final String getStockTime) {
        // bindUntilEvent drops the subscription when the fragment is destroyed. The request runs
        // on an io thread, and the callback runs on the main thread so it may touch views.
        ApiClient.getInstance().createApi().getStockRank(getStockTime)
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<BillBoardGetStockRankBean>() {
                    @Override
                    public void call(BillBoardGetStockRankBean getStockRankBean) {
                        // Both the top-level code and the first list's code must be "0". Otherwise
                        // nothing changes, and the previous list and date stay on screen.
                        if ("0".equals(getStockRankBean.getError_code()) && "0".equals(getStockRankBean.getCognateData().getError_code())) {
                            rankBean = getStockRankBean;
                            // Each successful load starts on the first tab's list, which matches
                            // the tab visuals reset below.
                            stockList = rankBean.getCognateData().getError_msg();
                            // Only the date of a successful load is kept, so the date sent to the
                            // detail screen always matches the list shown.
                            currentDate = getStockTime;
                            handler.sendEmptyMessage(1);
                            // Tabs become clickable only after rankBean is set, which lets the tab
                            // listener dereference it without a check.
                            tab1Layout.setOnClickListener(tabClickListener);
                            tab2Layout.setOnClickListener(tabClickListener);
                            tab3Layout.setOnClickListener(tabClickListener);
                            tab3Layout.setVisibility(View.VISIBLE);
                            // Resets the selection to the first tab on every load, even if another
                            // tab was selected before.
                            ImageLoader.loadImageRes(tab1Image, R.drawable.dt_selected);
                            ImageLoader.loadImageRes(tab2Image, R.drawable.dt_unselect);
                            ImageLoader.loadImageRes(tab3Image, R.drawable.dt_unselect);
                            tab1Text.setTextColor(getResources().getColor(R.color.color_red));
                            tab2Text.setTextColor(getResources().getColor(R.color.color_black_light_a));
                            tab3Text.setTextColor(getResources().getColor(R.color.color_black_light_a));
                            tab1Text.setText("按关联数");
                            tab2Text.setText("按净买入");
                            tab3Text.setText("按涨跌幅");

                        }
                    }

                }, new rx.functions.Action1<Throwable>() {
                    // A failed request is swallowed here. As with a non-"0" code, no field or view
                    // changes.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each case highlights its tab, greys the other two and swaps stockList to one of the
            // response's three lists. It then posts to the handler, which re-runs refreshList.
            switch (v.getId()) {
                case R.id.select_tab1:
                    ImageLoader.loadImageRes(tab1Image, R.drawable.dt_selected);
                    ImageLoader.loadImageRes(tab2Image, R.drawable.dt_unselect);
                    ImageLoader.loadImageRes(tab3Image, R.drawable.dt_unselect);
                    tab1Text.setTextColor(getResources().getColor(R.color.color_red));
                    tab2Text.setTextColor(getResources().getColor(R.color.color_black_light_a));
                    tab3Text.setTextColor(getResources().getColor(R.color.color_black_light_a));
                    stockList = rankBean.getCognateData().getError_msg();
                    handler.sendEmptyMessage(1);
                    break;
                case R.id.select_tab2:
                    ImageLoader.loadImageRes(tab1Image, R.drawable.dt_unselect);
                    ImageLoader.loadImageRes(tab2Image, R.drawable.dt_selected);
                    ImageLoader.loadImageRes(tab3Image, R.drawable.dt_unselect);
                    tab1Text.setTextColor(getResources().getColor(R.color.color_black_light_a));
                    tab2Text.setTextColor(getResources().getColor(R.color.color_red));
                    tab3Text.setTextColor(getResources().getColor(R.color.color_black_light_a));
                    stockList = rankBean.getBuyingData().getError_msg();
                    handler.sendEmptyMessage(1);
                    break;
                case R.id.select_tab3:
                    ImageLoader.loadImageRes(tab1Image, R.drawable.dt_unselect);
                    ImageLoader.loadImageRes(tab2Image, R.drawable.dt_unselect);
                    ImageLoader.loadImageRes(tab3Image, R.drawable.dt_selected);
                    tab1Text.setTextColor(getResources().getColor(R.color.color_black_light_a));
                    tab2Text.setTextColor(getResources().getColor(R.color.color_black_light_a));
                    tab3Text.setTextColor(getResources().getColor(R.color.color_red));
                    stockList = rankBean.getChgradioData().getError_msg();
                    handler.sendEmptyMessage(1);
                    break;
            }
        }
    };
    /**
     * Rows are looked up through ViewHolder.position and stockList, not through getItem or
     * getItemId.
     */
    public class StockAdapter extends BaseAdapter {
        private LayoutInflater inflater;


        public StockAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One extra row for the header
            if (stockList == null || stockList.size() == 0) {
                // An empty list yields no header either, and refreshList then shows the empty
                // label instead.
                return 0;
            }
            // For example, 5 stocks give 6 rows: position 0 is the header and positions 1 to 5 map
            // to stockList indices 0 to 4.
            return stockList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Nothing calls this for row data. Click handling reads the index stored in the row's
            // ViewHolder instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder stockHolder;
            // The header is inflated fresh each time and gets no data or click listener.
            if (position == 0) {
                return inflater.inflate(R.layout.header_billboard_stock, null);
            } else {
                stockHolder = new ViewHolder();
                // convertView is never reused: every call inflates a new cell and a new
                // ViewHolder, so the tag always matches the row being bound.
                convertView = inflater.inflate(R.layout.fragment_billboard_stock_cell, null);
                stockHolder.nameText = (TextView) convertView.findViewById(R.id.stock_name);
                stockHolder.codeText = (NumberTextView) convertView.findViewById(R.id.stock_code);
                stockHolder.volumeText = (NumberTextView) convertView.findViewById(R.id.stock_volume);
                stockHolder.linkedText = (NumberTextView) convertView.findViewById(R.id.stock_linked);
                stockHolder.percentText = (NumberTextView) convertView.findViewById(R.id.stock_percent);
                stockHolder.rowNumText = (NumberTextView) convertView.findViewById(R.id.row_num);
                stockHolder.topImage = (ImageView) convertView.findViewById(R.id.top1_img);
                convertView.setTag(stockHolder);
                // Position is offset by one for the header, so position 1 reads stockList.get(0).
                BillBoardGetStockBean stockBean = stockList.get(position - 1);
                // The first data row shows the top image in place of its rank. Position 3, for
                // example, shows "3" in rowNumText.
                if (position == 1) {
                    stockHolder.topImage.setVisibility(View.VISIBLE);
                    stockHolder.rowNumText.setVisibility(View.GONE);
                } else {
                    stockHolder.topImage.setVisibility(View.GONE);
                    stockHolder.rowNumText.setVisibility(View.VISIBLE);
                }
                stockHolder.nameText.setText(stockBean.getStock_name());
                stockHolder.codeText.setText(stockBean.getStock_code());
                stockHolder.linkedText.setText(stockBean.getCounts());
                // Two fixed decimals with at least one integer digit: a change of "3.1" becomes
                // "3.10%", and "-0.5" becomes "-0.50%".
                DecimalFormat df = new DecimalFormat("#0.00");
                stockHolder.percentText.setText(df.format(Double.valueOf(stockBean.getChgradio())) + "%");
                // The purchase amount is divided by 10000 before formatting. For example, "123456"
                // becomes 12.3456 and is shown as "12.35". A string that isn't a number makes
                // Double.valueOf throw.
                double volume = Double.valueOf(stockBean.getPurchase_amount()) / 10000;
                stockHolder.volumeText.setText(df.format(volume));
                stockHolder.position = position - 1;
                stockHolder.rowNumText.setText(String.valueOf(position));
                // Positive values are red, negative ones green and zero neutral. The same rule is
                // applied to the purchase amount just below.
                if (Double.valueOf(stockBean.getChgradio()) > 0) {
                    stockHolder.percentText.setTextColor(getResources().getColor(R.color.color_red));
                } else if (Double.valueOf(stockBean.getChgradio()) < 0) {
                    stockHolder.percentText.setTextColor(getResources().getColor(R.color.color_green));
                } else {
                    stockHolder.percentText.setTextColor(getResources().getColor(R.color.color_black_light));
                }
                if (Double.valueOf(stockBean.getPurchase_amount()) > 0) {
                    stockHolder.volumeText.setTextColor(getResources().getColor(R.color.color_red));
                } else if (Double.valueOf(stockBean.getPurchase_amount()) < 0) {
                    stockHolder.volumeText.setTextColor(getResources().getColor(R.color.color_green));
                } else {
                    stockHolder.volumeText.setTextColor(getResources().getColor(R.color.color_black_light));
                }
                // The listener reads the holder from the clicked view's tag rather than capturing
                // the loop values, so the index always comes from the row that was bound.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewHolder holder = (ViewHolder) v.getTag();
                        if (holder != null) {
                            // Indexes stockList as it is at click time, which is the list of the
                            // currently selected tab.
                            Integer num = holder.position;
                            Intent detailIntent = new Intent();
                            detailIntent.setClass(getActivity(), BillBoardStockDesActivity.class);
                            detailIntent.putExtra("stock_code", stockList.get(num).getStock_code());
                            detailIntent.putExtra("stock_name", stockList.get(num).getStock_name());
                            // Passes the date of the last successful load, not the date of the
                            // most recent broadcast.
                            detailIntent.putExtra("currentDate", currentDate);
                            getActivity().startActivity(detailIntent);
                        }
                    }
                });
                return convertView;
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate(Bundle), so the receiver stops getting
        // broadcasts from here on.
        broadcastManager.unregisterReceiver(dateReceiver);
    }

    /**
     * Holds the cell's views and the row's index into stockList. It is stored as the cell's tag so
     * the click listener can recover which stock was tapped.
     */
    public final class ViewHolder {
        public TextView nameText;
        public NumberTextView codeText;
        public NumberTextView volumeText;
        public NumberTextView percentText;
        public NumberTextView linkedText;
        public NumberTextView rowNumText;
        public ImageView topImage;
        /**
         * Zero-based index into stockList, one less than the ListView position because of the
         * header row.
         */
        public int position;
    }
}
