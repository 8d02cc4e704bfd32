/*
 * Shows today's held stocks in a list inside a view pager, using one fragment kept in the static
 * instance field. newInstance puts the first list in the arguments. onCreate reads that list and
 * registers a local broadcast receiver. The receiver passes each broadcast's holdList extra
 * through the handler to updateHoldList, which swaps the list, switches between the list and the
 * empty label, and refreshes HoldAdapter. onCreateView builds the view only once and then calls
 * loadData, which posts a delayed adapter refresh while the page is visible. HoldAdapter shows a
 * header row, then a hint row for users without the exclusive service, then one row per held
 * stock.
 */
package com.zalterix.recommendstock.DarkHorseView;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.BaseClass.BaseViewPagerFragment;
import com.zalterix.recommendstock.Bean.NewDarkHorseBean;
import com.zalterix.recommendstock.CustomToolView.NumberTextView;
import com.zalterix.recommendstock.KLineView.KLineMainActivity;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.UserInfo.PayOrderActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class TodayHoldFragment extends BaseViewPagerFragment {
	/**
	 * Set by newInstance. onDestroy clears it only when it still points to this fragment.
	 */
	public static TodayHoldFragment instance;
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver receiver;
	private List<NewDarkHorseBean.HoldObject> holdList;
	private ListView listView;
	private TodayHoldFragment.HoldAdapter adapter;
	/**
	 * Becomes true once onCreateView has built the list and adapter; before that, loadData does
	 * nothing.
	 */
	private boolean viewReady;
	/**
	 * Inflated once and kept across onCreateView calls, so the list, adapter and empty label
	 * survive when the pager recreates the fragment's view.
	 */
	private View rootView;
	private TextView emptyLabel;

	/**
	 * Only the first call creates the fragment and stores the list. Later calls, until it is
	 * destroyed, return that same instance and drop their list argument.
	 */
	public static final TodayHoldFragment newInstance(List<NewDarkHorseBean.HoldObject> list) {
		if (instance == null) {
			instance = new TodayHoldFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("list", (ArrayList) list);
			instance.setArguments(bundle);
		}
		return instance;
	}

	/**
	 * Replaces the list that the adapter reads from. The emptyLabel check stands for the whole
	 * view, because emptyLabel and listView are assigned together in onCreateView. A call made
	 * before the view exists therefore only changes the field. An empty list hides and disables
	 * the list and shows the label; any other size does the reverse.
	 */
	public void updateHoldList(List<NewDarkHorseBean.HoldObject> holdList){

		this.holdList = holdList;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		if(holdList.size() != 0 && emptyLabel!=null){
			listView.setVisibility(View.VISIBLE);
			emptyLabel.setVisibility(View.GONE);
			listView.setEnabled(true);
		}

		if(holdList.size() == 0 && emptyLabel!=null){
			listView.setVisibility(View.GONE);
			emptyLabel.setVisibility(View.VISIBLE);
			listView.setEnabled(false);
		}
	}

	// Reads the initial list from the arguments and listens for hold list updates
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is the list that onCreateView tests for emptiness and that the adapter indexes,
		// until a broadcast replaces it.
		holdList = (List<NewDarkHorseBean.HoldObject>) getArguments().getSerializable("list");
		this.broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConfig.getInstance().darkBroadcastAction);
		receiver = new BroadcastReceiver() {

			@SuppressWarnings("unchecked")
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				Bundle bundle = arg1.getExtras();
				// The new list is not applied here: the serialized holdList extra is sent to the
				// handler as message 2.
				handler.obtainMessage(2,bundle.getSerializable("holdList")).sendToTarget();
			}
		};
		this.broadcastManager.registerReceiver(receiver, filter);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Only the first call inflates and wires the view; later calls reuse rootView and go
		// straight to detaching it.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_today_hold, container, false);
			listView = (ListView) rootView.findViewById(R.id.listview_now_recommend);
			emptyLabel = (TextView) rootView.findViewById(R.id.nothing_lable);
			emptyLabel.setText("今日暂无持仓数据");
			// The starting visibility follows the same rule as updateHoldList: an empty list shows
			// the label, otherwise the list is shown.
			if(holdList.size() == 0){
				listView.setVisibility(View.GONE);
				emptyLabel.setVisibility(View.VISIBLE);
				listView.setEnabled(false);
			}else{
				listView.setVisibility(View.VISIBLE);
				emptyLabel.setVisibility(View.GONE);
				listView.setEnabled(true);
			}
			adapter = new TodayHoldFragment.HoldAdapter(getActivity());
			listView.setAdapter(adapter);
			// Must be set before loadData, otherwise loadData returns at once and the first
			// delayed refresh is never posted.
			viewReady = true;
			loadData();
		}

		// A cached rootView may still be attached to the container from an earlier call. Removing
		// it first lets it be returned and attached again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	// Lifecycle callback that only defers to the base class
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Message 1 is the delayed refresh posted by loadData. Message 2 carries a new list from the
	 * broadcast receiver and goes through updateHoldList.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				adapter.notifyDataSetChanged();
			}else if(msg.what == 2){
				holdList = (List<NewDarkHorseBean.HoldObject>) msg.obj;
				updateHoldList(holdList);
			}
		}
	};
	@Override
	protected void loadData() {
		// visible comes from the base class. A hidden page posts nothing and waits for a later
		// loadData call.
		if (!viewReady || !visible) {
			return;
		}
		// The refresh arrives as message 1 about 300 ms later rather than running inline.
		handler.sendEmptyMessageDelayed(1, 300L);
	}
	/**
	 * getItem and getItemId are not used to back the rows. getView maps positions to holdList
	 * itself, using the same subscription flag that getCount reads.
	 */
	public class HoldAdapter extends BaseAdapter{
		private LayoutInflater inflater;

		public HoldAdapter(Context c){
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			// one extra row for the header, another for the membership hint when not subscribed
			int count=  holdList.size()+1;
			boolean isBuyAPNS_EXCLUSIVE=preferences.getBoolean("isBuyAPNS_EXCLUSIVE", false);
			if (!isBuyAPNS_EXCLUSIVE) {
				count=count+1;
			}
			return count;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
            boolean isBuyAPNS_EXCLUSIVE=preferences.getBoolean("isBuyAPNS_EXCLUSIVE", false);
			// Number of rows before the first stock: 1 for the header alone, 2 when the hint row
			// is shown. Example: an unsubscribed user with three holds gets a count of 5, and rows
			// 2, 3 and 4 read holdList items 0, 1 and 2.
			int isHiddenHint=1;
			if(!isBuyAPNS_EXCLUSIVE){
				isHiddenHint=2;
			}

			if(arg0 == 0){
				return inflater.inflate(R.layout.header_today_hold, null);
			}if(arg0 == 1&&!isBuyAPNS_EXCLUSIVE) {
				View view = inflater.inflate(R.layout.darkhorse_label, null);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						openPayOrder();
					}
				});
				return view;
			}else{
				TodayHoldFragment.HoldViewHolder holder=new TodayHoldFragment.HoldViewHolder();
				// A fresh row is inflated on every call, replacing any convertView passed in. The
				// holder is stored as the tag so the click listener can read the row back.
				convertView = inflater.inflate(R.layout.fragment_today_hold, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.stock_Name);
				holder.codeView = (NumberTextView) convertView.findViewById(R.id.stock_Code);
				holder.priceView = (NumberTextView) convertView.findViewById(R.id.stock_Price);
				holder.percentView = (NumberTextView)convertView.findViewById(R.id.stock_Percent);
				holder.buyTimeView = (NumberTextView)convertView.findViewById(R.id.stock_Buy_Time);
				holder.dateView = (NumberTextView) convertView.findViewById(R.id.stock_Date);
				holder.cornerView = (ImageView) convertView.findViewById(R.id.cornerImage);
				convertView.setTag(holder);
				NewDarkHorseBean.HoldObject object = holdList.get(arg0-isHiddenHint);
				holder.nameView.setText(object.getStock_name());
				// Only the first six characters of the stock id are shown as the code.
				holder.codeView.setText(object.getStock_id().substring(0, 6));
				holder.priceView.setText(object.getPositionPrice());
				holder.percentView.setText(object.getPercent());
				holder.buyTimeView.setText(object.getTime());
				holder.dateView.setText(object.getDate());
				try{
					holder.position = arg0-isHiddenHint;
				}catch(Exception e){
					e.printStackTrace();
				}
				// Only a margin value of exactly "1" shows the corner badge; any other value, null
				// included, hides it.
				if("1".equals(object.getMargin())){
					holder.cornerView.setVisibility(View.VISIBLE);
					ImageLoader.loadImageRes(holder.cornerView , R.drawable.rong);
				}else{
					holder.cornerView.setVisibility(View.GONE);
				}
				// Tools.getColorByName turns the bean's colour names into colour resource ids,
				// which are then read from resources.
				holder.priceView.setTextColor(getResources().getColor(Tools.getColorByName(object.getColorPrice())));
				holder.percentView.setTextColor(getResources().getColor(Tools.getColorByName(object.getColorPercent())));
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						TodayHoldFragment.HoldViewHolder buy = (TodayHoldFragment.HoldViewHolder)arg0.getTag();
						TextView view_name=buy.nameView;
						CharSequence hehe=view_name.getText();
						// A row whose name text equals this label opens the payment screen instead
						// of the chart.
						if("黑马会专享".equals(hehe)){
							openPayOrder();
						}else {
							// The saved position indexes holdList as it is at click time. If a
							// lookup throws, the trace is printed and the chart activity still
							// starts with whichever extras were already added.
							Integer position = buy.position;
							Intent intent = new Intent();
							intent.setClass(getActivity(), KLineMainActivity.class);
							try {
								intent.putExtra("stock_no", holdList.get(position).getStock_id());
								intent.putExtra("stock_name", holdList.get(position).getStock_name());
								intent.putExtra("rong", holdList.get(position).getMargin());
							} catch (Exception e) {
								e.printStackTrace();
							}

							getActivity().startActivity(intent);
						}
					}
				});
				return convertView;
			}
		}

	}

	public final class HoldViewHolder {
		public TextView nameView;
		public NumberTextView codeView;
		public NumberTextView priceView;
		public NumberTextView percentView;
		public NumberTextView buyTimeView;
		public NumberTextView dateView;
		public ImageView cornerView;
		public int position;
	}

	/**
	 * Starts PayOrderActivity with a fixed pay_order_type extra. The hint row and label-named rows
	 * call it.
	 */
	public void openPayOrder() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), PayOrderActivity.class);
		intent.putExtra("pay_order_type", "黑马会");
		startActivity(intent);
	}

	// Unregisters the hold list receiver
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered in onCreate. Clearing instance afterwards lets the next
		// newInstance call build a new fragment with a new list.
		this.broadcastManager.unregisterReceiver(receiver);
		if (instance == this) {
			instance = null;
		}
	}
}
