/*
 * Shows a ranking of departments for a date, as a header row plus one row per department, and lets
 * the user switch between two lists taken from the same response. A date broadcast received
 * through LocalBroadcastManager starts the network fetch. A successful response is stored in
 * rankBean and departmentList, and a message to handler then calls refreshList to show either the
 * list or the empty label. The tab listeners are attached only after the first successful
 * response, so any tab click finds rankBean already set. A row click opens the detail screen with
 * that department's code and name and the date of the loaded data.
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
import com.zalterix.recommendstock.Bean.BillBoardGetDepartmentBean;
import com.zalterix.recommendstock.Bean.BillBoardGetDepartmentRankBean;
import com.zalterix.recommendstock.CustomToolView.NumberTextView;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.network.ApiClient;

import java.text.DecimalFormat;
import java.util.List;

@SuppressLint("ValidFragment")
public class BillBoardRankDepartmentFragment extends BaseViewPagerFragment {
	/**
	 * Set once the view is built; loadData() does nothing until then.
	 */
	private boolean viewCreated;
	/**
	 * Date of the data on screen; it is set only together with rankBean on a successful response
	 * and stays null before that.
	 */
	private String currentDate = null;
	private View rootView;
	private ListView listView;
    private TextView emptyLabel;

	private DepartmentAdapter adapter;

	private BroadcastReceiver dateReceiver;
	/**
	 * Rows the adapter shows, either the cognate list or the buying list of rankBean as chosen by
	 * the tabs; while it is null, getCount() returns 0.
	 */
	private List<BillBoardGetDepartmentBean> departmentList;

	/**
	 * Last response whose outer and cognate error codes were both "0"; handler refreshes only once
	 * this is set.
	 */
	private BillBoardGetDepartmentRankBean rankBean;
    private Activity activity;

    private LocalBroadcastManager localBroadcastManager;

    private RelativeLayout tab1Layout;

    private RelativeLayout tab2Layout;

    private RelativeLayout tab3Layout;

    private ImageView tab1Image;

    private ImageView tab2Image;

    private ImageView tab3Image;

    private TextView tab1Text;

    private TextView tab2Text;

    private TextView tab3Text;


    private Bitmap sellIcon;

    private Bitmap buyIcon;

    private final String requestName = "getDeparment";

    /**
     * Registers the date receiver with the local broadcast manager; onDestroy() unregisters it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());

        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConfig.getInstance().billboardAction);

        // reloads the ranking whenever another page broadcasts a new date
        dateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                // The date is kept once its data has loaded, so that a row click can pass it on to
                // the detail screen.
                loadData(bundle.getString("currentDate"));
            }
        };
        localBroadcastManager.registerReceiver(dateReceiver, filter);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The view is built once and cached in rootView, so this setup runs only on the first call
		// and later calls reuse the same views and adapter.
		if (rootView == null) {
            preferences = getActivity().getSharedPreferences(AppConfig.getInstance().prefsName,
                    android.app.Activity.MODE_PRIVATE);
            rootView = inflater.inflate(R.layout.base_list_fragment, container, false);
			listView = (ListView) rootView.findViewById(R.id.base_list_view);
            activity = getActivity();
            listView.setEnabled(true);
            emptyLabel = (TextView) rootView.findViewById(R.id.nothing_lable);
            emptyLabel.setText("今日暂无数据");
            adapter = new DepartmentAdapter(getActivity());
			listView.setAdapter(adapter);


            tab1Layout = (RelativeLayout) rootView.findViewById(R.id.select_tab1);
            tab2Layout = (RelativeLayout) rootView.findViewById(R.id.select_tab2);
            tab3Layout = (RelativeLayout) rootView.findViewById(R.id.select_tab3);
            // Only two sort tabs are used on this page, so the third is hidden.
            tab3Layout.setVisibility(View.GONE);
            tab1Image = (ImageView) rootView.findViewById(R.id.select_tab1_img);
            tab2Image = (ImageView) rootView.findViewById(R.id.select_tab2_img);
            tab1Text = (TextView) rootView.findViewById(R.id.select_tab1_text);
            tab2Text = (TextView) rootView.findViewById(R.id.select_tab2_text);
            tab1Text.setText("按关联数");
            tab2Text.setText("按买入");

            sellIcon = Tools.decodeRawBitmap(getContext(),R.drawable.dt_sell);
            buyIcon = Tools.decodeRawBitmap(getContext(),R.drawable.dt_buy);
            viewCreated = true;
            // This only schedules a refresh; the data itself arrives through the date broadcast.
            loadData();
		}
		// the cached view may still be attached to a previous parent
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}


    /**
     * Chooses between the list and the empty label from the size of departmentList, then redraws
     * the adapter. departmentList must be non-null here; when called from handler this holds
     * because departmentList is assigned in the same step as rankBean.
     */
    public void refreshList() {
        if (departmentList.size() != 0 && emptyLabel != null) {
            listView.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.GONE);
            listView.setEnabled(true);
        }
        if (departmentList.size() == 0 && emptyLabel != null) {
            listView.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.VISIBLE);
            listView.setEnabled(false);

        }
        // The adapter is normally already created in onCreateView; this branch builds one only if
        // it is missing, and the check below then attaches it.
        if (adapter == null) {
            adapter = new DepartmentAdapter(getActivity());
        } else {
            adapter.notifyDataSetChanged();
        }
        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        }

    }

	@Override
	protected void loadData() {
		// visible comes from the base class; if either flag is false, no message is sent.
		if (!viewCreated || !visible) {
			return;
		}
        // Asks handler to refresh after 300 ms; if no response has been stored yet, the message
        // changes nothing.
        handler.sendEmptyMessageDelayed(1, 300);
    }

    /**
     * Every message shows the list or the empty label, whatever its code. It does so only when the
     * last response had error_code "0".
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (rankBean != null
                    && "0".equals(rankBean.getError_code())) {
                refreshList();
            }
        }
    };

	private void loadData(final String date) {
        // The request runs on the io scheduler and its result is handled on the main thread,
        // because the callback touches views; bindUntilEvent ends the subscription when the
        // fragment is destroyed.
        ApiClient.getInstance().createApi().getDepartmentRank(date)
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<BillBoardGetDepartmentRankBean>() {
                    @Override
                    public void call(BillBoardGetDepartmentRankBean s) {

                        // Both the outer and the cognate error codes must be "0"; otherwise the
                        // response is dropped and the previous data stays on screen.
                        if ("0".equals(s.getError_code())) {
                            if ("0".equals(s.getCognateData().getError_code())) {
                                rankBean = s;
                                departmentList = rankBean.getCognateData().getError_msg();
                                currentDate = date;
                                // Each new date shows the cognate list first, so the tab images
                                // and colours below are reset to select tab 1.
                                handler.sendEmptyMessage(1);

                                // Attaching the listeners here, not in onCreateView, means a tab
                                // can react only after rankBean exists.
                                tab1Layout.setOnClickListener(tabClickListener);
                                tab2Layout.setOnClickListener(tabClickListener);

                                ImageLoader.loadImageRes(tab1Image, R.drawable.dt_selected);
                                ImageLoader.loadImageRes(tab2Image, R.drawable.dt_unselect);
                                tab1Text.setTextColor(getResources().getColor(R.color.color_red));
                                tab2Text.setTextColor(getResources().getColor(R.color.color_black_light_a));
                            }
                        }


                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
	}

    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //按关联数
                case R.id.select_tab1: {
                    ImageLoader.loadImageRes(tab1Image, R.drawable.dt_selected);
                    ImageLoader.loadImageRes(tab2Image, R.drawable.dt_unselect);

                    tab1Text.setTextColor(getResources().getColor(R.color.color_red));
                    tab2Text.setTextColor(getResources().getColor(R.color.color_black_light_a));

                    // Switching tabs only changes which list of the stored response is shown; no
                    // new request is made.
                    departmentList = rankBean.getCognateData().getError_msg();
                    handler.sendEmptyMessage(1);
                    break;
                }
                //按买入
                case R.id.select_tab2: {
                    ImageLoader.loadImageRes(tab1Image, R.drawable.dt_unselect);
                    ImageLoader.loadImageRes(tab2Image, R.drawable.dt_selected);

                    tab1Text.setTextColor(getResources().getColor(R.color.color_black_light_a));
                    tab2Text.setTextColor(getResources().getColor(R.color.color_red));
                    departmentList = rankBean.getBuyingData().getError_msg();
                    handler.sendEmptyMessage(1);
                    break;
                }

            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate; without it the receiver would stay registered
        // after the fragment is gone.
        localBroadcastManager.unregisterReceiver(dateReceiver);
    }

    /**
     * Views of one data row plus its index in departmentList; it is stored as the row's tag so the
     * click listener can find the department.
     */
    public final class DepartmentViewHolder {
        public TextView nameText;
        public NumberTextView buyVolumeText;
        public NumberTextView sellVolumeText;
        public NumberTextView linkedNumText;
        public RelativeLayout buyLayout;
        public RelativeLayout sellLayout;
        public ImageView buyImage;
        public ImageView sellImage;

        public int position;
    }

    public class DepartmentAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public DepartmentAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null or empty list gives zero rows, so the header is hidden as well; otherwise,
            // for example, three departments give four rows: the header plus three.
            if (departmentList == null || departmentList.size() == 0) {
                return 0;
            } else {
                // one extra row for the header
                return 1 + departmentList.size();
            }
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
            // Row 0 always gets a freshly inflated header; the convertView passed in is not
            // reused.
            if (position == 0) {
                convertView = inflater.inflate(R.layout.header_billboard_department, null);
                return convertView;
            }

            // Each data row is inflated anew and gets its own holder.
            DepartmentViewHolder holder = new DepartmentViewHolder();
            convertView = inflater.inflate(R.layout.fragment_billboard_department_cell, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.cooperation_name);
            holder.buyVolumeText = (NumberTextView) convertView.findViewById(R.id.cooperation_data_buy_volume);
            holder.sellVolumeText = (NumberTextView) convertView.findViewById(R.id.cooperation_data_sell_volume);
            holder.linkedNumText = (NumberTextView) convertView.findViewById(R.id.linked_num);
            holder.buyLayout = (RelativeLayout) convertView.findViewById(R.id.cooperation_data_buy);
            holder.sellLayout = (RelativeLayout) convertView.findViewById(R.id.cooperation_data_sell);
            holder.buyImage = (ImageView) convertView.findViewById(R.id.cooperation_data_buy_img);
            holder.sellImage = (ImageView) convertView.findViewById(R.id.cooperation_data_sell_img);
            convertView.setTag(holder);

            // row 0 is the header, so data rows are shifted by one
            int index = position - 1;

            BillBoardGetDepartmentBean bean = departmentList.get(index);

            holder.nameText.setText(bean.getDepartment_name());
            holder.linkedNumText.setText(bean.getCounts());

            // Two decimals: an amount of 12.3456 shows as "12.35万" for buying and "- 12.35万" for
            // selling.
            DecimalFormat format = new DecimalFormat("#0.00");
            holder.position = index;

            ImageLoader.loadImageRes(holder.buyImage, R.drawable.dt_buy);
            ImageLoader.loadImageRes(holder.sellImage, R.drawable.dt_sell);

            // A zero amount hides its whole block instead of showing 0.00.
            if (Double.valueOf(bean.getBuying_amount()) != 0) {
                holder.buyLayout.setVisibility(View.VISIBLE);
                holder.buyVolumeText.setText(format.format(Double.valueOf(bean.getBuying_amount())) + "万");
            } else {
                holder.buyLayout.setVisibility(View.GONE);
            }
            if (Double.valueOf(bean.getSelling_amount()) != 0) {
                holder.sellLayout.setVisibility(View.VISIBLE);
                holder.sellVolumeText.setText("- "+format.format(Double.valueOf(bean.getSelling_amount())) + "万");
            } else {
                holder.sellLayout.setVisibility(View.GONE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The index is read back from the row's tag; list position 2 gives index 1,
                    // the second department.
                    DepartmentViewHolder holder = (DepartmentViewHolder) view.getTag();
                    if (holder != null) {
                        Integer position = holder.position;

                        Intent intent = new Intent();
                        intent.setClass(getActivity(), BillBoardDepartmentDesFragment.class);

                        intent.putExtra("department_code", departmentList.get(position).getDepartment_code());
                        intent.putExtra("department_name", departmentList.get(position).getDepartment_name());
                        // currentDate is the date whose data is loaded, so the detail screen opens
                        // for that same day.
                        intent.putExtra("currentDate", currentDate);
                        getActivity().startActivity(intent);

                    }
                }
            });

            return convertView;
        }
    }

}
