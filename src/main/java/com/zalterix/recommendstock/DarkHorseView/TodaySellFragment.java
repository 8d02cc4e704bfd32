/*
 * Shows today's sold stocks in a list inside a view pager, with one fragment kept in the static
 * instance field. newInstance stores the first list in the arguments. onCreate reads that list and
 * registers a local broadcast receiver, whose sellList extra goes through the handler into
 * updateSellList. updateSellList swaps the list, switches between the list and the empty label,
 * then refreshes SellAdapter. onCreateView builds the view once and calls loadData, which posts a
 * delayed refresh only while the page is visible. SellAdapter shows a header row, then a hint row
 * for users who have not bought the exclusive service, then one row per sold stock; each row opens
 * the chart or the payment screen.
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
public class TodaySellFragment extends BaseViewPagerFragment {
	/**
	 * Assigned by newInstance. onDestroy resets it only if it still refers to this fragment.
	 */
	public static TodaySellFragment instance;
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver receiver;
	private List<NewDarkHorseBean.SellObject> sellList;
	private ListView listView;
	private TodaySellFragment.SellAdapter adapter;
	/**
	 * Set at the end of the first onCreateView, so loadData can tell whether the adapter exists
	 * yet.
	 */
	private boolean viewReady;
	/**
	 * Kept after the first inflation, so a recreated page reuses the same list, adapter and label.
	 */
	private View rootView;
	private TextView emptyLabel;

	/**
	 * Only the first call creates the fragment and stores the list. Later calls, until it is
	 * destroyed, return that same instance and ignore their argument.
	 */
	public static final TodaySellFragment newInstance(List<NewDarkHorseBean.SellObject> list) {
		if (instance == null) {
			instance = new TodaySellFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("list", (ArrayList) list);
			instance.setArguments(bundle);
		}
		return instance;
	}

	/**
	 * Visibility is switched before the adapter is notified, so the refresh runs with the list
	 * already shown or hidden. emptyLabel and listView are assigned together in onCreateView, so a
	 * call made before the view exists only stores the list for the adapter to use later.
	 */
	public void updateSellList(List<NewDarkHorseBean.SellObject> sellList){
		this.sellList = sellList;
		if(sellList.size() != 0 && emptyLabel!=null){
			listView.setVisibility(View.VISIBLE);
			emptyLabel.setVisibility(View.GONE);
			listView.setEnabled(true);
		}

		if(sellList.size() == 0 && emptyLabel!=null){
			listView.setVisibility(View.GONE);
			emptyLabel.setVisibility(View.VISIBLE);
			listView.setEnabled(false);
		}
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	// Reads the initial list from the arguments and listens for sell list updates
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter indexes this list and onCreateView tests it for emptiness, until the first
		// broadcast replaces it.
		sellList = (List<NewDarkHorseBean.SellObject>) getArguments().getSerializable("list");
		this.broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter filter = new IntentFilter();
		// This is the same action the hold page listens for; this receiver reads only the sellList
		// extra.
		filter.addAction(AppConfig.getInstance().darkBroadcastAction);
		receiver = new BroadcastReceiver() {

			@SuppressWarnings("unchecked")
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				Bundle bundle = arg1.getExtras();
				// The extra is passed unchanged as message 2, and the handler casts it to the sell
				// list.
				handler.obtainMessage(2,bundle.getSerializable("sellList")).sendToTarget();
			}
		};
		this.broadcastManager.registerReceiver(receiver, filter);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Only the first call inflates and wires the view; later calls return the cached rootView.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_today_sell, container, false);
			listView = (ListView) rootView.findViewById(R.id.listview_now_recommend);
			emptyLabel = (TextView) rootView.findViewById(R.id.nothing_lable);
			emptyLabel.setText("今日暂无卖出数据");
			if(sellList.size() == 0){
				listView.setVisibility(View.GONE);
				emptyLabel.setVisibility(View.VISIBLE);
				listView.setEnabled(false);
			}else{
				listView.setVisibility(View.VISIBLE);
				emptyLabel.setVisibility(View.GONE);
				listView.setEnabled(true);
			}
			adapter = new TodaySellFragment.SellAdapter(getActivity());
			listView.setAdapter(adapter);
			// Must come before loadData, which returns early while viewReady is false.
			viewReady = true;
			loadData();
		}

		// Detaches the cached view from any earlier container so it can be returned and attached
		// again.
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
	 * Message 1 refreshes the adapter after loadData's delay. Message 2 replaces sellList with the
	 * broadcast's list and reapplies visibility through updateSellList.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				adapter.notifyDataSetChanged();
			}else if(msg.what == 2){
				sellList = (List<NewDarkHorseBean.SellObject>) msg.obj;
				updateSellList(sellList);
			}
		}
	};
	@Override
	protected void loadData() {
		// visible is the base class flag. Nothing is posted until the view exists and the page is
		// shown.
		if (!viewReady || !visible) {
			return;
		}
		// Posts the adapter refresh as message 1 roughly 300 ms later.
		handler.sendEmptyMessageDelayed(1, 300L);
	}

	/**
	 * Builds or reuses a header row from stockheader2. A null convertView gets a newly inflated
	 * view with a SellHeaderHolder tag; otherwise the tag is read back. In both cases the label
	 * text is set again.
	 */
	public View getHeaderView(View convertView, ListView listView) {
		TodaySellFragment.SellHeaderHolder holder;
		if (convertView == null) {
			holder = new TodaySellFragment.SellHeaderHolder();
			convertView = ((LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.stockheader2, listView, false);
			holder.labelView = (TextView) convertView.findViewById(R.id.lable);
			convertView.setTag(holder);
		} else {
			holder = (TodaySellFragment.SellHeaderHolder) convertView.getTag();
		}
		holder.labelView.setText("加入黑马会获得实时推送及解锁标星股票");
		return convertView;
	}

	public final class SellHeaderHolder {
		public TextView labelView;
	}
	/**
	 * Rows are not backed by getItem or getItemId. getView works out list indexes from the same
	 * subscription flag that getCount uses.
	 */
	public class SellAdapter extends BaseAdapter{
		private LayoutInflater inflater;

		public SellAdapter(Context c){
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			// one extra row for the header, another for the membership hint when not subscribed
			int count=  sellList.size()+1;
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
			// Offset from row position to sellList index. Example: a subscribed user with two
			// sells gets a count of 3; row 0 is the header, and rows 1 and 2 read sellList items 0
			// and 1.
			int isHiddenHint=1;
			if(!isBuyAPNS_EXCLUSIVE){
				isHiddenHint=2;
			}

			if(arg0 == 0){
				return inflater.inflate(R.layout.header_today_sell, null);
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
				TodaySellFragment.SellViewHolder holder = new TodaySellFragment.SellViewHolder();
				// Each stock row is inflated anew, ignoring convertView. The holder goes into the
				// tag for the click listener.
				convertView = inflater.inflate(R.layout.fragment_today_sell, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.stock_Name);
				holder.codeView = (NumberTextView) convertView.findViewById(R.id.stock_Code);
				holder.buyPriceView = (NumberTextView) convertView.findViewById(R.id.stock_Buy_Price);
				holder.percentView = (NumberTextView) convertView.findViewById(R.id.stock_Percent);
				holder.buyTimeView = (NumberTextView) convertView.findViewById(R.id.stock_Buy_Time);
				holder.sellPriceView = (NumberTextView) convertView.findViewById(R.id.stock_Sell_Price);
				holder.cornerView = (ImageView)convertView.findViewById(R.id.cornerImage);
				convertView.setTag(holder);
				NewDarkHorseBean.SellObject object = sellList.get(arg0-isHiddenHint);
				holder.nameView.setText(object.getStock_name());
				// Only the first six characters of the stock id are displayed as the code.
				holder.codeView.setText(object.getStock_id().substring(0, 6));
				holder.buyPriceView.setText(object.getPositionPrice());
				holder.percentView.setText(object.getPercent());
				holder.buyTimeView.setText(object.getCloseTime());
				holder.sellPriceView.setText(object.getClosePrice());
				holder.position = arg0-isHiddenHint;
				// Only a margin of exactly "1" shows the badge; null or any other value hides it.
				if("1".equals(object.getMargin())){
					holder.cornerView.setVisibility(View.VISIBLE);
					ImageLoader.loadImageRes(holder.cornerView , R.drawable.rong);
				}else{
					holder.cornerView.setVisibility(View.GONE);
				}
				// The buy and sell prices both take their colour from getColorPrice, while the
				// percentage uses getColorPercent.
				holder.buyPriceView.setTextColor(getResources().getColor(Tools.getColorByName(object.getColorPrice())));
				holder.percentView.setTextColor(getResources().getColor(Tools.getColorByName(object.getColorPercent())));
				holder.sellPriceView.setTextColor(getResources().getColor(Tools.getColorByName(object.getColorPrice())));
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						TodaySellFragment.SellViewHolder buy = (TodaySellFragment.SellViewHolder)arg0.getTag();
						TextView view_name=buy.nameView;
						CharSequence hehe=view_name.getText();
						// A row whose name text matches this label sends the user to payment
						// instead of the chart.
						if("黑马会专享".equals(hehe)){
							openPayOrder();
						}else {
							Integer position = buy.position;
							// Example: a row saved at position 4 is clicked after a broadcast
							// shrank sellList to 3 items, so the click returns without opening the
							// chart.
							if (position >= sellList.size()) {
								return;
							}
							Intent intent = new Intent();
							intent.setClass(getActivity(), KLineMainActivity.class);
							// A stored position that no longer indexes sellList is ignored.
							intent.putExtra("stock_no", sellList.get(position).getStock_id());
							intent.putExtra("stock_name", sellList.get(position).getStock_name());
							intent.putExtra("rong", sellList.get(position).getMargin());
							getActivity().startActivity(intent);
						}
					}
				});
				return convertView;
			}
		}

	}


	public final class SellViewHolder {
		public TextView nameView;
		public NumberTextView codeView;
		public NumberTextView buyPriceView;
		public NumberTextView percentView;
		public NumberTextView buyTimeView;
		public NumberTextView sellPriceView;
		public ImageView cornerView;
		public int position;
	}

	/**
	 * Opens PayOrderActivity with a fixed pay_order_type extra, for the hint row and label-named
	 * rows.
	 */
	public void openPayOrder() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), PayOrderActivity.class);
		intent.putExtra("pay_order_type", "黑马会");
		startActivity(intent);
	}

	// Unregisters the sell list receiver
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops listening for broadcasts. Resetting instance afterwards makes the next newInstance
		// create a fresh fragment.
		this.broadcastManager.unregisterReceiver(receiver);
		if (instance == this) {
			instance = null;
		}
	}
}
