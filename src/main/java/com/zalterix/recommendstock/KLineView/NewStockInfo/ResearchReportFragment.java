/*
 * Shows a paged, pull-to-refresh list of research reports for one stock, each row with source,
 * date and title; tapping a row opens StockInfoWebViewActivity with the item's id. loadNews
 * requests a page off the main thread using a cursor of lastTimestamp and sameTimeCount, appends
 * the results to newsItems and hands off to showList, which creates or refreshes the adapter.
 * Pull-down, a broadcast with a different stock id and the fragment becoming hidden reset the list
 * and cursor first; pull-up and a same-id broadcast continue from the current cursor. A local
 * broadcast receiver lives from onCreate to onDestroy.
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

public class ResearchReportFragment extends BaseFragment {
	private Activity activity;
	private String stockNo;
	
	private PullToRefreshListView listView;
	private TextView emptyView;
	
	private View rootView;
	
	private final String requestType = "getResearchReport";
	
	private String page = "0";
	private String lastTimestamp = "-1";
	/**
	 * Count of loaded items at the end of the list that share lastTimestamp; kept as a string and
	 * passed as is to getResearchReports.
	 */
	private String sameTimeCount = "0";
	
	private NewsArrBean newsBean;
	/**
	 * Adapter source list, created in onCreateView; paging, clicks and row binding all index into
	 * it.
	 */
	private List<NewsBean> newsItems;
	
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver receiver;
	private ResearchReportAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// preferences comes from BaseFragment and supplies the stock id in setUserVisibleHint.
		preferences = getActivity().getSharedPreferences(AppConfig.getInstance().prefsName,
                Context.MODE_PRIVATE);
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConfig.getInstance().setStockNoNewStockAction);
		// Reads the extra keyed "ResearchReportFragment", so the shared action only changes this
		// fragment when the sender includes that key; a null value is ignored.
		receiver = new BroadcastReceiver() {			
			@Override
			public void onReceive(Context context, Intent intent) {
				String newStockNo = intent.getExtras().getString("ResearchReportFragment");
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
		super.onCreateView(inflater, container, savedInstanceState);
		activity = getActivity();
		// Initial stock id from the fragment arguments; broadcasts and visibility changes may
		// replace it later.
		stockNo = getArguments().getString("stock_no");
		
		rootView = inflater.inflate(R.layout.fragment_news, container, false);
		
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.listview_news);
		emptyView = (TextView)rootView.findViewById(R.id.news_webview_textview);
		// Pull works both ways: down reloads from scratch, up asks for the next page. The label
		// proxy is taken for the start side only, so only the pull-down header gets these texts.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
		listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		listView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立刻刷新");
		// The list must exist before loadNews, whose callbacks read its size.
		newsItems = new ArrayList<NewsBean>();
		loadNews();
		return rootView;
	}
	
	private void showList(){
		listView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		// The first call wires the adapter, item clicks and pull listeners, so pull gestures have
		// no handler until a page has been shown; later calls redraw the rows and finish the
		// refresh animation.
		if(adapter == null){
			adapter = new ResearchReportAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(onItemClickListener);
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
	                        @Override
	                        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	                            // Clears the rows and resets the cursor so the next request
	                            // fetches the first page again, then stamps the current date and
	                            // time as the last-update label.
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
	                            // Keeps the cursor, so the request continues after the last item
	                            // loaded.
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
			intent.setClass(activity,StockInfoWebViewActivity.class);
			// The tapped position is one past the list index because the pull-to-refresh header
			// takes the first row; the report's id, not a URL, is passed on.
			intent.putExtra("stockinfonewid", newsItems.get(pos-1).getId());
			activity.startActivity(intent);
			
		}
	};
	
	private void loadNews(){

		// The response is dropped once the fragment is destroyed; the call runs on the io
		// scheduler and results come back on the main thread, where views are updated.
		ApiClient.getInstance()

				.createApi()

				.getResearchReports(stockNo,lastTimestamp, sameTimeCount)

				.compose(bindUntilEvent(FragmentEvent.DESTROY))

				.subscribeOn(Schedulers.io())

				.observeOn(AndroidSchedulers.mainThread())

				.subscribe(new Action1<NewsArrBean>() {
							@Override
							public void call(NewsArrBean t) {
								newsBean = t;
								// A failure sign or an empty page: with no rows yet the empty text
								// is shown, otherwise showList keeps the rows and ends the
								// refresh.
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
								listView.setVisibility(View.VISIBLE);
								emptyView.setVisibility(View.GONE);
								// number of trailing items that share the last timestamp, sent back as the paging cursor
								int sameTimeCountNew = newsItems.size() == 0 ? 0 : Integer.parseInt(sameTimeCount);
								// When the list starts empty, only the first item takes the first
								// branch and sets the count to 1; the rest of the page goes
								// through the comparison below.
								for(NewsBean temp:newsBean.getArr()){
									if(newsItems.size() == 0){
										newsItems.add(temp);
										sameTimeCountNew ++;
									}
									else{
										// Compares each item with the last one in the list.
										// Example: with existing last timestamp A counted n times, a
										// page A, C, C gives counts n+1, 1, 2, so sameTimeCount becomes
										// "2" and lastTimestamp becomes C.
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
								// The last appended item's timestamp is the cursor for the next
								// pull-up.
								lastTimestamp = newsItems.get(newsItems.size()-1).getTimestamp();
								showList();
							}

							},new Action1<Throwable>(){

								@Override
								public void call(Throwable t) {
									// Ends the refresh animation on failure; loaded rows stay, and
									// only an empty list falls back to the empty text.
									listView.onRefreshComplete();
									if(newsItems.size() == 0){
										listView.setVisibility(View.GONE);
										emptyView.setVisibility(View.VISIBLE);
									}
								}						
					
				});	

	}
	
	
	
	public void onStockChanged(String stockId){
		// Only a different stock clears the rows and cursor; for the same stock the call fetches
		// the next page.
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
		// When the fragment is hidden it rereads the stock id from preferences, drops everything
		// from the first dot on (for example "ABC.XY" becomes "ABC"; an id without a dot is used
		// whole), and refetches from a reset cursor.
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
		// Removes the receiver registered in onCreate so broadcasts stop reaching a destroyed
		// fragment.
		broadcastManager.unregisterReceiver(receiver);
	}

	 /**
	  * Stored in each row's tag so recycled rows reuse their three text views without new lookups.
	  */
	 public static class ResearchReportViewHolder{
		 public TextView sourceView;
		 
		 public TextView timeView;
		 
		 public TextView contentView;
	 }
	 
	/**
	 * Binds rows straight from newsItems; getItem and getItemId return fixed values, and clicks
	 * look items up in newsItems by index instead.
	 */
	private class ResearchReportAdapter extends BaseAdapter{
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
			ResearchReportViewHolder holder = null;
			if(convertView == null){
				holder = new ResearchReportViewHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.custom_news_list_item, null);
				holder.sourceView = (TextView)convertView.findViewById(R.id.newsitem_resource);
				holder.timeView = (TextView)convertView.findViewById(R.id.newsitem_time);
				holder.contentView = (TextView)convertView.findViewById(R.id.newsitem_content);
				
				convertView.setTag(holder);
			}
			else{
				holder = (ResearchReportViewHolder)convertView.getTag();
			}
			String tempString = newsItems.get(position).getTimestamp();
			try {
				// Shows the part of the timestamp before the first space. If there is no space,
				// the exception is caught and the whole timestamp is shown.
				String substr = tempString.substring(0, tempString.indexOf(" "));
				holder.timeView.setText(substr);
			} catch (Exception e) {
				e.printStackTrace();
				holder.timeView.setText(tempString);
			}
			// Source name and title are shown as given, with no formatting.
			holder.sourceView.setText(newsItems.get(position).getSourcename());
			holder.contentView.setText(newsItems.get(position).getTitle());
			return convertView;
		}
	}
	
	 
}
