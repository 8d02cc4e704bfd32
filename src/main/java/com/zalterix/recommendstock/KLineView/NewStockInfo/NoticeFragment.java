/*
 * Shows a paged, pull-to-refresh list of notices for one stock and opens a tapped notice's PDF in
 * PdfActivity. loadNews fetches a page off the main thread and appends it to newsItems, advancing
 * a cursor made of lastTimestamp and sameTimeCount; showList then builds or refreshes the adapter.
 * Pull-down, a stock-change broadcast with a different id, or the fragment becoming hidden clear
 * the list and reset the cursor before reloading, while pull-up and same-id broadcasts fetch the
 * next page with the current cursor. The receiver is registered in onCreate and removed in
 * onDestroy.
 */
package com.zalterix.recommendstock.KLineView.NewStockInfo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalterix.recommendstock.BaseClass.BaseFragment;
import com.zalterix.recommendstock.Bean.NewsArrBean;
import com.zalterix.recommendstock.Bean.NewsBean;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.network.ApiClient;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NoticeFragment extends BaseFragment {
	private Activity activity;
	private String stockNo;
	
	private PullToRefreshListView listView;
	private TextView emptyView;
	
	private View rootView;
	
	private final String requestType = "getNotice";
	
	private String page = "0";
	/**
	 * Paging cursor; "-1" together with an empty list is what every reset writes before the first
	 * page is requested.
	 */
	private String lastTimestamp = "-1";
	private String sameTimeCount = "1";
	
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver receiver;
	
	private String pendingStockId;
	
	/**
	 * Created by the first showList call; while it is null, no click or pull listener is attached
	 * to the list.
	 */
	private NoticeAdapter adapter;
	
	private NewsArrBean newsBean;
	/**
	 * Created in onCreateView; the adapter, the click listener and the paging code all read this
	 * same list.
	 */
	private List<NewsBean> newsItems;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// preferences is inherited from BaseFragment; setUserVisibleHint reads the current stock
		// id from it.
		preferences = getActivity().getSharedPreferences(AppConfig.getInstance().prefsName,
                Context.MODE_PRIVATE);
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConfig.getInstance().setStockNoNewStockAction);
		// The extra is keyed by this class's name, so a broadcast on the shared action only
		// changes this fragment when it carries a "NoticeFragment" value; a missing value leaves
		// the list as it is.
		receiver = new BroadcastReceiver() {			
			@Override
			public void onReceive(Context context, Intent intent) {
				String newStockNo = intent.getExtras().getString("NoticeFragment");
				if(newStockNo != null){
					onStockChanged(newStockNo);
				}
			}
		};
		broadcastManager.registerReceiver(receiver, filter);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		// The stock to query comes from the fragment arguments under "stock_no"; later broadcasts
		// or visibility changes can replace it.
		stockNo = getArguments().getString("stock_no");
		
		rootView = inflater.inflate(R.layout.fragment_notice, container, false);
		newsItems = new ArrayList<NewsBean>();
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.listview_notice);
		emptyView = (TextView)rootView.findViewById(R.id.notice_webview_textview);
		// BOTH enables pull-down (reset and reload) and pull-up (next page); the labels below go
		// to the start-side proxy only, so only the pull-down header shows them.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
		listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		listView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立刻刷新");
		// The first page is requested as soon as the view exists; its result reaches showList
		// through the loadNews callback.
		loadNews();
		return rootView;
	}
	
	/**
	 * On the first call it creates the adapter and attaches the click and pull listeners, so no
	 * refresh handler exists before some data has arrived; on later calls it redraws the rows and
	 * ends any running refresh animation.
	 */
	private void showList(){
		listView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		if(adapter == null){
			adapter = new NoticeAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(onItemClickListener);
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                        @Override
                        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                            // Clearing the list and resetting the cursor makes the request start
                            // from the first page again; the label records when this refresh
                            // began.
                            newsItems.clear();
                            page = "0";
                            lastTimestamp = "-1";
                            sameTimeCount = "1";
                            loadNews();
                            String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_ALL);
                            refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新时间:"+label);
                        }

                        @Override
                        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                            // The list and cursor are kept, so the request continues after the
                            // last loaded item.
                            loadNews();
                        }
                    });
		}
		else{
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();
		}
	}
	
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			Intent intent = new Intent();
			intent.setClass(activity,PdfActivity.class);
			// Row positions are one higher than list indexes because the pull-to-refresh list puts
			// its header row first: position 1 opens newsItems index 0.
			intent.putExtra("pdfurl", newsItems.get(pos-1).getUrl());
			intent.putExtra("strTitle", "个股公告");
			activity.startActivity(intent);
			
		}
	};
	
	private void loadNews(){

		// bindUntilEvent(DESTROY) drops the response once the fragment is destroyed; the request
		// runs on the io scheduler and both callbacks run on the main thread, where they touch
		// views.
		ApiClient.getInstance()

				.createApi()

				.getAnnouncements(stockNo,lastTimestamp, sameTimeCount)

				.compose(bindUntilEvent(FragmentEvent.DESTROY))

				.subscribeOn(Schedulers.io())

				.observeOn(AndroidSchedulers.mainThread())

				.subscribe(new Action1<NewsArrBean>() {
							@Override
							public void call(NewsArrBean t) {
								newsBean = t;
								// A sign other than "1" or an empty array ends loading: with
								// nothing loaded the empty text replaces the list, otherwise
								// showList keeps the current rows and stops the refresh indicator.
								if(!"1".equals(newsBean.getSign()) || newsBean.getArr().size() <= 0){
									if(newsItems.size() == 0){
										listView.setVisibility(View.GONE);
										emptyView.setVisibility(View.VISIBLE);
									}
									else if(newsItems.size() != 0){
										showList();
									}
									return;
								}
								// number of trailing items that share the last timestamp, sent back as the paging cursor
								int sameTimeCountNew = newsItems.size() == 0 ? 0 : Integer.parseInt(sameTimeCount);
								// Example from an empty list with a page A, A, B: the first item
								// is added with count 1, the second A matches and makes 2, B
								// resets it to 1, so the cursor becomes B with count "1".
								for(NewsBean temp:newsBean.getArr()){
									if(newsItems.size() == 0){
										newsItems.add(temp);
										sameTimeCountNew ++;
									}
									else {
										if(temp.getTimestamp().equals(newsItems.get(newsItems.size()-1).getTimestamp())){
											sameTimeCountNew ++;
										}
										else{
											sameTimeCountNew = 1;	
										}
										newsItems.add(temp);
									}
								}
								sameTimeCount = String.valueOf(sameTimeCountNew);
								// The last appended item's timestamp becomes the cursor for the
								// next pull-up.
								lastTimestamp = newsItems.get(newsItems.size()-1).getTimestamp();
								showList();
							}

							},new Action1<Throwable>(){

								@Override
								public void call(Throwable t) {
									// On failure the rows already loaded stay visible; only an
									// empty list switches to the empty text, and the refresh
									// indicator is stopped either way.
									if(newsItems.size() == 0){
										listView.setVisibility(View.GONE);
										emptyView.setVisibility(View.VISIBLE);
									}
									listView.onRefreshComplete();
								}						
					
				});	

	}
	
	
	
	
	
	/**
	 * A different id clears the list and cursor before loading; the same id keeps them, so the
	 * call loads the next page of the current stock.
	 */
	public void onStockChanged(String stockId){
		if(!stockNo.equals(stockId)){
			newsItems.clear();
			page = "0";
			lastTimestamp = "-1";
			sameTimeCount = "0";
		}
		stockNo = stockId;
		loadNews();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Runs when the fragment stops being visible: it rereads the stock id from preferences,
		// cuts it at the first dot (for example "ABC.XY" becomes "ABC"), and reloads from a reset
		// cursor.
		if(!isVisibleToUser){
		
			stockNo = preferences.getString("now_stock_id", "");
			if (stockNo.length() > 0 && stockNo.indexOf(".") != -1)
				stockNo = stockNo.substring(0, stockNo.indexOf("."));
			newsItems.clear();
			page = "0";
			lastTimestamp = "-1";
			sameTimeCount = "0";
			loadNews();
		}
		
	}

	
	 @Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver stops getting broadcasts once
		// the fragment is destroyed.
		broadcastManager.unregisterReceiver(receiver);
	}
	 
	 /**
	  * Stored in each row's tag so recycled rows reuse their text views instead of calling
	  * findViewById again.
	  */
	 public static class NoticeViewHolder{
		 public TextView timeView;
		 
		 public TextView contentView;
	 }
	 
	/**
	 * Binds rows straight from newsItems; getItem and getItemId return fixed values, and the click
	 * listener looks items up by index instead.
	 */
	private class NoticeAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return newsItems.size();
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
			NoticeViewHolder holder = null;
			if(convertView == null){
				holder = new NoticeViewHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.custom_notice_list_item, null);
				holder.timeView = (TextView)convertView.findViewById(R.id.noticeitem_time);
				holder.contentView = (TextView)convertView.findViewById(R.id.noticeitem_content);
				convertView.setTag(holder);
			}
			else{
				holder = (NoticeViewHolder)convertView.getTag();
			}
			// Shows the text from index 5 onward of the part before the timestamp's first space;
			// this needs a space with at least five characters before it.
			String time = newsItems.get(position).getTimestamp();
			String substr = time.substring(0, time.indexOf(" "));
			holder.timeView.setText(substr.substring(5));
			holder.contentView.setText(newsItems.get(position).getTitle());
			return convertView;
		}
	}
	
	 
}
