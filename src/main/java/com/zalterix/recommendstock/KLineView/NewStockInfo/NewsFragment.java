/*
 * Lists news for one stock in a pull-to-refresh list, fetched page by page from the API, and opens
 * an item in NewsMessageWebView when tapped. The stock comes from the "stock_no" argument, then
 * from switchStock through a local broadcast, or from "now_stock_id" in shared preferences when
 * the fragment is shown again. loadNews is the one fetch path: it sends the cursor pair
 * lastTimestamp and lastCount, appends the returned items to newsList, advances the cursor and
 * calls showNews. Pull-down and a stock change clear the list and reset the cursor; pull-up keeps
 * the cursor to fetch the following page.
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
import android.util.Log;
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
import com.zalterix.recommendstock.Bean.BaseBean;
import com.zalterix.recommendstock.Bean.NewsArrBean;
import com.zalterix.recommendstock.Bean.NewsBean;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.TabView.News_Message_WebView.NewsMessageWebView;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.network.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends BaseFragment {

    private final String requestName = "getNews";
    private View rootView;
    private Activity activity;
    private String stockNo;
    private PullToRefreshListView listView;
    private NewsArrBean newsResult;
    private List<NewsBean> newsList;
    private NewsAdapter adapter;
    private String pageStart = "0";
    /**
     * Timestamp of the last item in newsList, sent as the paging cursor; "-1" marks a fresh start.
     */
    private String lastTimestamp = "-1";
    /**
     * How many items at the end of newsList share lastTimestamp, sent with it; it is "1" at start
     * and after pull-down, and "0" after a stock change or reshow.
     */
    private String lastCount = "1";
    private TextView emptyView;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver receiver;
    private final String addRequestName = "addstocknews";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getActivity().getSharedPreferences(AppConfig.getInstance().prefsName, Context.MODE_PRIVATE);
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConfig.getInstance().setStockNoNewStockAction);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                // Only a string under the "NewsFragment" key switches the stock; other fragments
                // receive the same action and read their own keys.
                String stock_no = bundle.getString("NewsFragment");
                if (stock_no != null){
                    switchStock(stock_no);
                }
            }
        };
        localBroadcastManager.registerReceiver(receiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        Bundle bundle = this.getArguments();
        stockNo = bundle.getString("stock_no");
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_news, container, false);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.listview_news);
        emptyView = (TextView) rootView.findViewById(R.id.news_webview_textview);
        // BOTH enables pull-down and pull-up, which the listener set in showNews maps to a full
        // reload and to the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        //刷新时窗体上的显示文字
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        //下拉时显示
        listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        //松开时显示
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立刻刷新");
        newsList = new ArrayList<>();
        // Until a response with items arrives, showNews is not called, so no adapter, click
        // listener or refresh listener is set.
        loadNews();
        return rootView;
    }

    private void showNews() {
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // The first call creates the adapter and listeners; later calls only refresh the rows and
        // end the pull animation.
        if (adapter == null) {
            adapter = new NewsAdapter();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // The list and cursor are reset before fetching, so the reply replaces the
                    // list instead of extending it.
                    newsList.clear();
                    pageStart = "0";
                    lastTimestamp = "-1";
                    lastCount = "1";
                    Log.e("Pull","Down");
                    loadNews();
                    // The label shows the time the pull started, not when the reply arrives.
                    String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |
                                    DateUtils.FORMAT_ABBREV_ALL);

                    refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新时间:"+label);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    Log.e("lsatcount", lastCount);
                    Log.e("lasttime", lastTimestamp);
                    // Uses the cursor left by the last reply, so the new items are appended after
                    // the current ones.
                    loadNews();
                }
            });
        } else {
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // The pull-to-refresh list puts a header row before the data, so tapping the first news
        // row gives position 1, which is newsList index 0.
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            //去除头
            addToStock(newsList.get(position - 1).getUrl());
            Intent intent = new Intent();
            intent.setClass(activity, NewsMessageWebView.class);
            intent.putExtra("strUrl", newsList.get(position - 1).getUrl());
            intent.putExtra("strTilte", newsList.get(position - 1).getTitle());
            intent.putExtra("Sourcename", "个股新闻");
            // The news id is passed only for items whose article text is non-empty.
            if (newsList.get(position - 1).getArticle() != null && newsList.get(position - 1).getArticle().length() > 0) {
                intent.putExtra("strNewsID", newsList.get(position - 1).getId());
            }
            activity.startActivity(intent);
        }
    };

    /**
     * Reads newsList directly, so every change must be followed by notifyDataSetChanged; getItem
     * and getItemId return fixed values, and the click listener reads newsList itself.
     */
    private class NewsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return newsList.size();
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
            NewsViewHolder resultHolder;
            // Rows are recycled: a new row gets its three text views cached in a holder tag, and a
            // reused row takes them from that tag.
            if (convertView == null) {
                resultHolder = new NewsViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.custom_news_list_item, null);
                resultHolder.sourceView = (TextView) convertView.findViewById(R.id.newsitem_resource);
                resultHolder.timeView = (TextView) convertView.findViewById(R.id.newsitem_time);
                resultHolder.contentView = (TextView) convertView.findViewById(R.id.newsitem_content);
                convertView.setTag(resultHolder);
            } else {
                resultHolder = (NewsViewHolder) convertView.getTag();
            }
            String timeHolder = newsList.get(position).getTimestamp();
            // Only the text before the first space is shown; for example, a timestamp "A B" is
            // shown as "A".
            timeHolder = timeHolder.substring(0, timeHolder.indexOf(" "));
            resultHolder.sourceView.setText(newsList.get(position).getSourcename());
            resultHolder.timeView.setText(timeHolder);
            resultHolder.contentView.setText(newsList.get(position).getTitle());
            return convertView;

        }
    }

    public static class NewsViewHolder {
        public TextView sourceView;
        public TextView timeView;
        public TextView contentView;
    }


    /**
     * Reports a view of the tapped news URL; both handlers are empty, so neither success nor
     * failure changes the screen.
     */
    private void addToStock(String newsUrl) {
        ApiClient.getInstance().createApi().addNewsCount(newsUrl)
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        new rx.functions.Action1<BaseBean>() {
                            @Override
                            public void call(BaseBean s) {

                            }
                        }
                        , new rx.functions.Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {

                            }
                        }
                );
    }


    private void loadNews() {
        // The request runs on the io scheduler, and results are delivered on the main thread so
        // they can touch views. The subscription ends at fragment DESTROY, so no callback runs
        // after that.
        ApiClient.getInstance().createApi().getStockNews(stockNo, lastTimestamp, lastCount)
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        new rx.functions.Action1<NewsArrBean>() {
                            @Override
                            public void call(NewsArrBean newsArrBean) {
                                newsResult = newsArrBean;
                                // Items are added only when sign is "1" and the array is
                                // non-empty.
                                if ("1".equals(newsResult.getSign()) && newsResult.getArr().size() > 0) {
                                    // An empty list starts the count fresh. Otherwise it continues
                                    // from lastCount, because the first new items may share the
                                    // timestamp of the list's last item.
                                    int count = newsList.size() == 0 ? 0 : Integer.parseInt(lastCount);
                                    for (NewsBean bean : newsResult.getArr()) {
                                        if (newsList.size() == 0) {
                                            newsList.add(bean);
                                            count = 1;
                                        } else {
                                            // Example: on an empty list, items with timestamps A,
                                            // B, B give counts 1, 1, 2, so the cursor becomes B
                                            // with count "2". If the next page starts with B, the
                                            // count goes on to 3.
                                            if (bean.getTimestamp().equals(newsList.get(newsList.size() - 1).getTimestamp())) {
                                                count++;
                                            } else {
                                                count = 1;
                                            }
                                            newsList.add(bean);
                                        }
                                    }
                                    // Both cursor fields are taken from the tail of the list after
                                    // appending, ready for the next pull-up.
                                    lastCount = String.valueOf(count);
                                    lastTimestamp = newsList.get(newsList.size() - 1).getTimestamp();
                                    showNews();
                                } else if (newsList.size() == 0) {
                                    listView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                } else if (newsList.size() != 0) {
                                    showNews();
                                }
                            }
                        }
                        , new rx.functions.Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // The pull animation ends on failure too; the empty text appears
                                // only if nothing is listed.
                                listView.onRefreshComplete();
                                if (newsList.size() == 0) {
                                    listView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                );
    }

    public void switchStock(String stockId) {

        // A new stock clears the list and cursor. With the same stock the cursor is kept, so
        // loadNews fetches the next page and appends it.
        if (!this.stockNo.equals(stockId)) {
            newsList.clear();
            pageStart = "0";
            lastTimestamp = "-1";
            lastCount = "0";
        }
        this.stockNo = stockId;
        loadNews();
    }

    @Override
    public void onHiddenChanged(boolean visible) {
        super.onHiddenChanged(visible);
        // The framework passes true when the fragment becomes hidden, so this branch runs when it
        // is shown again.
        if (!visible) {
            // When called with false, reloads from "now_stock_id" cut at the first dot. It always
            // clears the list and cursor first, and relies on preferences set in onCreate().
            stockNo = preferences.getString("now_stock_id", "");
            if (stockNo.length() > 0 && stockNo.indexOf(".") != -1) {
                stockNo = stockNo.substring(0, stockNo.indexOf("."));
            }
            newsList.clear();
            pageStart = "0";
            lastTimestamp = "-1";
            lastCount = "0";
            loadNews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate(), so no broadcasts reach this fragment afterwards.
        localBroadcastManager.unregisterReceiver(receiver);
    }
}
