/*
 * Shows a ranked list of stocks from institution data for a chosen date, inside a view-pager page
 * with two tabs labelled "by linked count" and "by net buying". Each tab shows its own list from
 * the same reply. A local broadcast carrying a date starts an Rx request. A successful reply is
 * stored in fields that the adapter reads directly, and a message to the refresh handler then
 * redraws the list or shows the empty label. Tapping a row opens a stock detail screen with the
 * stock's code, its name and the date.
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
import com.zalterix.recommendstock.Bean.BillBoardGetInstitutionBean;
import com.zalterix.recommendstock.Bean.BillBoardGetInstitutionRankBean;
import com.zalterix.recommendstock.CustomToolView.NumberTextView;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.network.ApiClient;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.text.DecimalFormat;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@SuppressLint("ValidFragment")
public class BillBoardRankInstitutionFragment extends BaseViewPagerFragment {
    private RelativeLayout tab1Layout;
    private RelativeLayout tab2Layout;
    private RelativeLayout tab3Layout;
    private TextView emptyLabel;
    /**
     * Inflated once and kept, so later onCreateView calls return the same view tree with its
     * state.
     */
    private View rootView;
    /**
     * Set once the view exists; loadData needs it together with the base class's visible flag
     * before it posts a refresh.
     */
    private boolean viewCreated;
    private ListView listView;
    /**
     * Last reply that passed both error-code checks in fetchRankData. The tab listener reads both
     * lists from it, which is why those listeners are attached only after it is set.
     */
    private BillBoardGetInstitutionRankBean rankBean;
    /**
     * The list currently on screen, read directly by the adapter and replaced on each fetch and
     * each tab switch.
     */
    private List<BillBoardGetInstitutionBean> dataList;
    private InstitutionAdapter adapter;
    private Activity activity;

    private ImageView tab1Image;
    private ImageView tab2Image;

    private TextView tab1Text;
    private TextView tab2Text;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver dateReceiver;
    private String currentDate = null;


    private final String requestType = "getInstittution";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConfig.getInstance().billboardAction);
        dateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Expects an extras bundle holding the date under the key currentDate.
                Bundle bundle = intent.getExtras();

                // The date is kept once its data has loaded, so that row clicks can pass it on.
                // It stays null until then.
                fetchRankData(bundle.getString("currentDate"));
            }
        };
        // The receiver is unregistered in onDestroy(). A date broadcast triggers a new fetch for that
        // date.
        broadcastManager.registerReceiver(dateReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        // The view is built only on the first call; a view pager may call onCreateView again, and
        // the cached tree is then returned as it is.
        if(rootView == null) {
            preferences = getActivity().getSharedPreferences(AppConfig.getInstance().prefsName, Context.MODE_PRIVATE);

            rootView = inflater.inflate(R.layout.base_list_fragment, container, false);

            listView = (ListView) rootView.findViewById(R.id.base_list_view);
            activity = getActivity();
            listView.setEnabled(true);

            emptyLabel = (TextView) rootView.findViewById(R.id.nothing_lable);
            emptyLabel.setText("今日暂无数据");

            adapter = new InstitutionAdapter(getActivity());
            listView.setAdapter(adapter);

            // 标签栏
            tab1Layout = (RelativeLayout) rootView.findViewById(R.id.select_tab1);
            tab2Layout = (RelativeLayout) rootView.findViewById(R.id.select_tab2);
            tab3Layout = (RelativeLayout) rootView.findViewById(R.id.select_tab3);

            // Only two tabs are used, so the third slot is hidden.
            tab3Layout.setVisibility(View.GONE);


            tab1Image = (ImageView) rootView.findViewById(R.id.select_tab1_img);
            tab2Image = (ImageView) rootView.findViewById(R.id.select_tab2_img);

            tab1Text = (TextView) rootView.findViewById(R.id.select_tab1_text);
            tab2Text = (TextView) rootView.findViewById(R.id.select_tab2_text);

            tab1Text.setText("按关联数");
            tab2Text.setText("按净买入");


            viewCreated = true;
            // May post a delayed refresh, which does nothing until a fetch has stored a reply.
            loadData();
        }

        // A cached rootView may still be attached to an earlier container, and a view with a
        // parent cannot be added again, so it is detached first.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }

        return rootView;
    }

    /**
     * In this class it is called only from the refresh handler, which makes sure dataList is
     * non-null. A non-empty list shows and enables the ListView and hides the label; an empty list
     * does the reverse. If emptyLabel is null, both branches are skipped and the adapter is only
     * told to redraw.
     */
    public void updateList() {
        if (dataList.size() != 0 && emptyLabel != null) {
            listView.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.GONE);
            listView.setEnabled(true);
        }

        if (dataList.size() == 0 && emptyLabel != null) {
            listView.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.VISIBLE);
            listView.setEnabled(false);
        }

        if (adapter == null) {
            adapter = new InstitutionAdapter(getActivity());

        } else {
            adapter.notifyDataSetChanged();
        }

        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        }

    }
    @Override
    protected void loadData() {
        // Posts the refresh after 300 ms, and only when the view exists and the page is visible.
        if (viewCreated && visible) {
            refreshHandler.sendEmptyMessageDelayed(1, 300);
        }
    }

    /**
     * The message's what value is ignored; every message runs the same check.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This is the single place the list or the empty label is shown, and only when the
            // top-level error code is "0".
            if (rankBean != null && "0".equals(rankBean.getError_code()) && dataList != null) {
                updateList();
            }
        }
    };

    /**
     * Wraps the fragment's dataList field rather than a copy, so replacing dataList and notifying
     * the adapter is enough to show another list.
     */
    public class InstitutionAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public InstitutionAdapter(Context context) {

            inflater = LayoutInflater.from(context);
        }


        // one extra row for the header
        @Override
        public int getCount() {
            // An empty or null list gives zero rows, so the header never appears on its own; for
            // example, 10 items give 11 rows.
            if(dataList != null && dataList.size() != 0) {
                return dataList.size() + 1;
            } else {
                return 0;
            }

        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            if (position == 0) {
                View v = inflater.inflate(R.layout.header_billboard_institution, null);
                return v;
            }

            // Each call inflates a fresh row and tags it with a new holder, which the click
            // listener reads back.
            StockCellHolder holder = new StockCellHolder();

            View v = inflater.inflate(R.layout.fragment_billboard_stock_cell, null);
            holder.nameText = (TextView) v.findViewById(R.id.stock_name);
            holder.codeText = (NumberTextView) v.findViewById(R.id.stock_code);
            holder.volumeText = (NumberTextView) v.findViewById(R.id.stock_volume);
            holder.linkedText = (NumberTextView) v.findViewById(R.id.stock_linked);
            holder.percentText = (NumberTextView) v.findViewById(R.id.stock_percent);
            holder.rowNumText = (NumberTextView) v.findViewById(R.id.row_num);
            holder.topImage = (ImageView) v.findViewById(R.id.top1_img);

            v.setTag(holder);


            // rows after the header map to data index position - 1
            BillBoardGetInstitutionBean institution = dataList.get(position-1);

            // The first data row shows the top image instead of its rank number.
            if (position == 1) {
                holder.topImage.setVisibility(View.VISIBLE);
                holder.rowNumText.setVisibility(View.GONE);
            }else{
                holder.topImage.setVisibility(View.GONE);
                holder.rowNumText.setVisibility(View.VISIBLE);
            }

            holder.nameText.setText(institution.getStock_name());
            holder.codeText.setText(institution.getStock_code());
            holder.linkedText.setText(institution.getCounts());
            // Two decimals with at least one integer digit; for example, chgradio "3.456" shows as
            // "3.46%". Both fields must parse as numbers, since Double.valueOf throws
            // NumberFormatException otherwise.
            DecimalFormat df = new DecimalFormat( "#0.00");
            holder.percentText.setText(df.format(Double.valueOf(institution.getChgradio()))+"%");
            // The purchase amount is divided by 10000 before formatting; for example, "1234567"
            // gives 123.4567, which shows as "123.46".
            holder.volumeText.setText(df.format(Double.valueOf(institution.getPurchase_amount())/10000));

            // Stores the data index, not the list position, so the click handler can index
            // dataList directly.
            holder.position = position-1;

            // Position already counts the header, so it equals the 1-based rank; for example,
            // position 2 is data index 1 and shows "2".
            holder.rowNumText.setText(String.valueOf(position));

            // A positive change is red, a negative one green and zero light black; the volume
            // below uses the same rule.
            if (Double.valueOf(institution.getChgradio()) > 0) {
                holder.percentText.setTextColor(getResources().getColor(R.color.color_red));
            } else if(Double.valueOf(institution.getChgradio()) < 0){
                holder.percentText.setTextColor(getResources().getColor(R.color.color_green));
            }else {
                holder.percentText.setTextColor(getResources().getColor(R.color.color_black_light));
            }

            if (Double.valueOf(institution.getPurchase_amount()) > 0) {
                holder.volumeText.setTextColor(getResources().getColor(R.color.color_red));
            } else if(Double.valueOf(institution.getPurchase_amount()) < 0){
                holder.volumeText.setTextColor(getResources().getColor(R.color.color_green));
            }else {
                holder.volumeText.setTextColor(getResources().getColor(R.color.color_black_light));
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StockCellHolder holder = (StockCellHolder)v.getTag();
                    if (holder != null) {
                        Integer position = holder.position;
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), BillBoardStockDesActivity.class);
                        // Indexes the dataList that is current when the row is tapped, which after
                        // a tab switch and redraw is the list on screen.
                        intent.putExtra("stock_code",dataList.get(position).getStock_code());
                        intent.putExtra("stock_name",dataList.get(position).getStock_name());
                        // Set in the same success branch that fills dataList, so it holds the date
                        // of the rows being shown.
                        intent.putExtra("currentDate", currentDate);
                        getActivity().startActivity(intent);
                    }
                }
            });

            return v;
        }
    }

    /**
     * Requests the ranking for one date on an IO thread and handles the reply on the main thread.
     * The subscription is dropped when the fragment is destroyed, so no callback touches its views
     * after that.
     */
    private void fetchRankData(final String currentDate) {
        ApiClient.getInstance().createApi()
                .getInstitutionRank(currentDate)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BillBoardGetInstitutionRankBean>() {
                    @Override
                    public void call(BillBoardGetInstitutionRankBean rankData) {
                        // Both the top-level code and the linked-count section's code must be "0";
                        // any other reply is ignored and the current list stays.
                        if("0".equals(rankData.getError_code()) && "0".equals(rankData.getCognateData().getError_code())) {
                            rankBean = rankData;
                            // The rows sit in the section's error_msg field; after each fetch the
                            // first tab's list is shown.
                            dataList = rankBean.getCognateData().getError_msg();
                            // Qualified because the parameter hides the field of the same name.
                            BillBoardRankInstitutionFragment.this.currentDate = currentDate;
                            // Sent without delay, unlike loadData's message, so the list redraws
                            // as soon as the reply arrives.
                            refreshHandler.sendEmptyMessage(1);

                            // Attached only here, once rankBean is set, because tabClickListener
                            // reads it; later fetches just set the same listener again.
                            tab1Layout.setOnClickListener(tabClickListener);
                            tab2Layout.setOnClickListener(tabClickListener);

                            // Resets the tab bar to tab 1 to match the list just loaded.
                            ImageLoader.loadImageRes(tab1Image, R.drawable.dt_selected);
                            ImageLoader.loadImageRes(tab2Image, R.drawable.dt_unselect);

                            tab1Text.setTextColor(getResources().getColor(R.color.color_red));
                            tab2Text.setTextColor(getResources().getColor(R.color.color_black_light_a));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * Each tab recolors the bar, points dataList at its own list from the stored reply and asks
     * for a redraw, without making a new request.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.select_tab1:

                    ImageLoader.loadImageRes(tab1Image, R.drawable.dt_selected);
                    ImageLoader.loadImageRes(tab2Image, R.drawable.dt_unselect);

                    tab1Text.setTextColor(getResources().getColor(R.color.color_red));
                    tab2Text.setTextColor(getResources().getColor(R.color.color_black_light_a));

                    dataList = rankBean.getCognateData().getError_msg();
                    refreshHandler.sendEmptyMessage(1);
                    break;
                case R.id.select_tab2:

                    ImageLoader.loadImageRes(tab1Image, R.drawable.dt_unselect);
                    ImageLoader.loadImageRes(tab2Image, R.drawable.dt_selected);

                    tab1Text.setTextColor(getResources().getColor(R.color.color_black_light_a));
                    tab2Text.setTextColor(getResources().getColor(R.color.color_red));

                    dataList = rankBean.getBuyingData().getError_msg();
                    refreshHandler.sendEmptyMessage(1);
                    break;
            }
        }
    };

    public final class StockCellHolder {
        public TextView nameText;
        public NumberTextView codeText;
        public NumberTextView linkedText;
        public NumberTextView volumeText;
        public NumberTextView percentText;
        public NumberTextView rowNumText;
        public ImageView topImage;
        /**
         * Index into dataList, one less than the row's list position.
         */
        public int position;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so that the broadcast manager holds no receiver
        // for this fragment after it is destroyed.
        broadcastManager.unregisterReceiver(dateReceiver);
    }
}
