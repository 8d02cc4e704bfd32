/*
 * Lists stock recommendations inside a ViewPager fragment. loadTeacherData fetches a TeacherBean
 * off the main thread, stores its array in teacherObjects on the main thread, and then calls
 * updateListView. updateListView switches between the list and an empty label and attaches
 * TeacherAdapter. The adapter puts a header row first. While the "buy_teacher_state" preference is
 * false it adds a second row that opens the payment screen. The remaining rows map onto
 * teacherObjects. The root view is inflated once and reused by later onCreateView calls.
 */
package com.zalterix.recommendstock.DarkHorseView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterix.recommendstock.BaseClass.BaseViewPagerFragment;
import com.zalterix.recommendstock.Bean.TeacherBean;
import com.zalterix.recommendstock.CustomToolView.LoadingDialog2;
import com.zalterix.recommendstock.CustomToolView.NumberTextView;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.UserInfo.PayOrderActivity;
import com.zalterix.recommendstock.network.ApiClient;

@SuppressLint("ValidFragment")
public class TodayAgentFragment extends BaseViewPagerFragment {

	/**
	 * Holds the purchase row's label. It is set as the view tag, but the adapter never reads it
	 * back.
	 */
	public final class HeaderHolder {
		public TextView label;
	}

	/**
	 * Per-row state stored as the view tag, so the click listener can recover the record id and
	 * the index into teacherObjects.
	 */
	public final class ItemHolder {
		public TextView stockNameView;
		public NumberTextView stockCodeView;
		public TextView descriptionView;
		public ImageView cornerImage;
		public ImageView newImage;
		public String rid;
		public String type;
		public int position;
	}

	public class TeacherAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public TeacherAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// Row count is the data plus one header, plus one purchase row when not bought. For
			// example, 5 recommendations for an unpaid user gives 7 rows.
			int length = teacherObjects.length + 1;
			if (!preferences.getBoolean("buy_teacher_state", false)) {
				length = teacherObjects.length + 2;
			}
			return length;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// isBuyTeacher is the number of rows that come before the data, used as the index
			// offset. For an unpaid user, position 2 maps to teacherObjects[0].
			int isBuyTeacher = 1;
			if (!preferences.getBoolean("buy_teacher_state", false)) {
				isBuyTeacher = 2;
			}
			if (position == 0) {
				// A fresh view is inflated on every call; convertView is never reused.
				convertView = inflater.inflate(R.layout.header_today_agent,
						null);
				return convertView;
			} else if ((position == 1) && !preferences.getBoolean("buy_teacher_state", false)) {
				HeaderHolder headerholder;
				convertView = inflater.inflate(R.layout.stockheader2,
						null);
				headerholder = new HeaderHolder();
				headerholder.label = (TextView) convertView
						.findViewById(R.id.lable);
				// The label text comes from the "teachButton" preference, or is empty if that is
				// absent.
				headerholder.label.setText(preferences.getString("teachButton", ""));
				convertView.setTag(headerholder);
				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openPayOrder();
					}
				});
				return convertView;
			}
			ItemHolder itemHolder = new ItemHolder();
			convertView = inflater.inflate(R.layout.fragment_today_agent,
					null);
			itemHolder.stockNameView = (TextView) convertView.findViewById(R.id.stock_Name);
			itemHolder.stockCodeView = (NumberTextView) convertView.findViewById(R.id.stock_Code);
			itemHolder.descriptionView = (TextView) convertView.findViewById(R.id.stock_Des);
			itemHolder.cornerImage = (ImageView) convertView.findViewById(R.id.cornerImage);
			itemHolder.newImage = (ImageView) convertView.findViewById(R.id.isNews);
			convertView.setTag(itemHolder);

			TeacherBean.TeacherObject[] teacherObject = teacherObjects;
			// position minus the offset gives the index into teacherObjects.
			TeacherBean.TeacherObject object = teacherObject[position -isBuyTeacher];
			itemHolder.stockNameView.setText(object.getStock_name());
			// Only the first six characters of the code are shown, so the code must be at least
			// six long. For example, "600000.SS" becomes "600000".
			itemHolder.stockCodeView.setText(object.getStock_no().substring(0, 6));
			itemHolder.descriptionView.setText(object.getDescription());
			itemHolder.position = position -isBuyTeacher;
			itemHolder.rid = object.getRid();
			// A margin value of "1" shows the corner badge. The new badge below appears only when
			// the record's datetime falls on today.
			if ("1".equals(object.getMargin())) {
				ImageLoader.loadImageRes(itemHolder.cornerImage, R.drawable.rong);
				itemHolder.cornerImage.setVisibility(View.VISIBLE);
			} else {
				itemHolder.cornerImage.setVisibility(View.GONE);
			}
			if(Tools.isToday(object.getDatetime())){
				ImageLoader.loadImageRes(itemHolder.newImage, R.drawable.agent_new);
				itemHolder.newImage.setVisibility(View.VISIBLE);
			}else{
				itemHolder.newImage.setVisibility(View.GONE);
			}
			itemHolder.type = object.getType();
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					ItemHolder holder = (ItemHolder) arg0.getTag();
					// The purchase flag is read at tap time, so a purchase made after the rows
					// were drawn takes effect without rebuilding the list.
					if (preferences.getBoolean("buy_teacher_state", false)) {
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								TodayAgentDesActivity.class);
						intent.putExtra("strId", holder.rid);
						// The code passed on is the six-character text shown in the row, not the
						// full stock_no.
						intent.putExtra("stock_no", holder.stockCodeView.getText());
						intent.putExtra("stockName", holder.stockNameView.getText());
						intent.putExtra("isRong", teacherObjects[holder.position].getMargin());
						intent.putExtra("type", teacherObjects[holder.position].getType());
						startActivity(intent);
					} else {
						openPayOrder();
					}
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Refreshes the adapter only when the last response carried sign "1". It is triggered by
	 * loadData's delayed message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (teacherBean != null && "1".equals(teacherBean.getSign())) {
				adapter.notifyDataSetChanged();
			}
		};
	};

	private ListView listView;
	private TextView emptyLabel;
	private Activity activity;
	private View rootView;

	private Dialog loadingDialog;

	private TeacherBean teacherBean;
	private TeacherBean.TeacherObject[] teacherObjects;
	private TeacherAdapter adapter;
	
	private final String requestTag = "getTeacherData";
	/**
	 * Becomes true once the first fetch has been started in onCreateView. loadData and onVisible2
	 * do nothing until then.
	 */
	private boolean dataLoaded;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The one-time setup runs only on the first onCreateView, because later calls reuse
		// rootView.
		if (rootView == null) {
			preferences = getActivity().getSharedPreferences(
					AppConfig.getInstance().prefsName, Context.MODE_PRIVATE);
			rootView = inflater.inflate(
					R.layout.activity_today_agent, container, false);
			listView = (ListView) rootView.findViewById(R.id.listview_now_recommend);
			activity = getActivity();
			loadingDialog = LoadingDialog2.createDialog(activity, "");
			listView.setEnabled(true);
			emptyLabel = (TextView) rootView.findViewById(R.id.nothing_lable);
			emptyLabel.setText("今日暂无数据");
			loadTeacherData();
			// The flag is set before loadData because loadData returns early while it is false.
			dataLoaded = true;
			loadData();
		}
		//缓存的rootView需要判断是否已经被加过parent
		//如果有parent需要从parent删除，要不然会发生这个元素的parent有两个
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	// Refresh the ListView
	public void updateListView() {
		// teacherObjects must be non-null here; the fetch callback assigns it before calling this
		// method.
		if (teacherObjects.length != 0 && emptyLabel != null) {
			listView.setVisibility(View.VISIBLE);
			emptyLabel.setVisibility(View.GONE);
			listView.setEnabled(true);
		}
		if (teacherObjects.length == 0 && emptyLabel != null) {
			listView.setVisibility(View.GONE);
			emptyLabel.setVisibility(View.VISIBLE);
			listView.setEnabled(false);
		}
		// The adapter is created on the first result and attached once; later results only notify
		// it of changes.
		if (adapter == null) {
			adapter = new TeacherAdapter(getActivity());
		} else {
			adapter.notifyDataSetChanged();
		}
		if (listView.getAdapter() == null) {
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onVisible2() {
		super.onVisible2();
		// Refetches each time the page becomes visible after the initial load. The dialog shown
		// here is dismissed by either fetch callback.
		if (visible && dataLoaded) {
			loadingDialog.show();
			loadTeacherData();
		}
	}

	@Override
	protected void loadData() {
		if (!dataLoaded || !visible) {
			return;
		}
		// Message 1 is posted after 300 ms; the handler ignores the message's what value.
		handler.sendEmptyMessageDelayed(1, 300);
	}

	public void openPayOrder() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), PayOrderActivity.class);
		intent.putExtra("pay_order_type", "圈子");
		startActivity(intent);
	}
		
	//查询推荐股票，显示ListView。
	public void loadTeacherData() {
		// The request carries the device id and the user number, falling back to the guest number
		// when no user number is stored.
		String phoneNo = Tools.getDeviceUniqueId(activity);
		String userNo = preferences.getString(AppConfig.getInstance().userNoKey, "");
		if (userNo.length()<=0) {
			userNo = preferences.getString(AppConfig.getInstance().guestNoKey, "");
		}
		ApiClient.getInstance()
				.createApi()
				.getTeacherData(phoneNo, userNo)
				.compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
				.subscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new rx.functions.Action1<TeacherBean>() {
					@Override
					public void call(TeacherBean teacherBean2) {
						teacherBean = teacherBean2;
						loadingDialog.dismiss();
						// When sign is not "1", the previous array is kept, or an empty array is
						// used if there was none, so updateListView always has data to size.
						if ("1".equals(teacherBean.getSign())) {
							teacherObjects = teacherBean.getArr();
						} else if (teacherObjects == null) {
							teacherObjects = new TeacherBean.TeacherObject[0];
						}
						updateListView();
					}
				}, new rx.functions.Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						// On failure only the dialog is dismissed; the list keeps its current
						// contents.
						loadingDialog.dismiss();
					}
				});
	}
}
