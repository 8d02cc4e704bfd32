/*
 * Shows one news category in a pull-to-refresh list inside a view pager. The view is built once
 * and kept in rootView. The first time the fragment becomes visible, loadData posts a handler
 * message that runs loadNews. loadNews requests a page using the category id, the last timestamp
 * and a count, appends the items to newsList, and refreshes NewsAdapter. Pulling down clears the
 * list and resets paging; pulling up fetches the next page from the current state. Each reply or
 * error ends in LoadNewsTask, which stops the refresh indicator. Tapping a row reports the click
 * to the server and opens the article in a web view.
 */
package com.zalterix.recommendstock.NewsMessage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalterix.recommendstock.BaseClass.BaseViewPagerFragment;
import com.zalterix.recommendstock.Bean.BaseBean;
import com.zalterix.recommendstock.Bean.NewsArrBean;
import com.zalterix.recommendstock.Bean.NewsBean;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.TabView.News_Message_WebView.NewsMessageWebView;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.network.ApiClient;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/*
*新闻界面对应的Fragment
*/
public class NewsCommonFragment extends BaseViewPagerFragment {


    /**
     * Read from the "id" argument and sent with every news request.
     */
    private String categoryId;
    /**
     * Replaced on every getView call, so it only refers to the most recently built row.
     */
    private ViewHolder holder;
    private Activity activity;
    /**
     * Shared by NewsAdapter, the click listener and the loadNews callback. All of them change or
     * read it on the main thread.
     */
    private List<NewsBean> newsList;
    private PullToRefreshListView listView;
    private NewsArrBean newsResult;
    private NewsAdapter adapter;

    private final String newsDataAction = "getNewsData";
    private final String addCountAction = "addCountOfNewsData";
    private String sinceId = "0";
    /**
     * "-1" asks for the newest page. After each successful page it becomes the timestamp of the
     * last item in the list.
     */
    private String lastTimestamp = "-1";
    /**
     * The number of items at the end of the list that share lastTimestamp. It is sent as the count
     * so the server can continue past them.
     */
    private String newCount = "1";
    /**
     * Cleared after the first load, so later visibility changes do not load again.
     */
    private boolean needLoad = true;//是否需要重新加载
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated only once. When the pager recreates the fragment's view, the same
        // list and its data are returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_newscommon, container, false);

            categoryId = getArguments().getString("id");
            newsList = new ArrayList<>();
            listView = (PullToRefreshListView) rootView.findViewById(R.id.news_com_listView);
            // BOTH enables pull-down to refresh and pull-up to load more.
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
            listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
            listView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立刻刷新");
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // The list is cleared and the adapter notified before the request, so the
                    // adapter never shows or indexes rows that were removed.
                    newsList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    sinceId = categoryId;
                    // Resetting the timestamp to "-1" and the count to "0" makes loadNews request
                    // the first page again.
                    lastTimestamp = "-1";
                    newCount = "0";
                    loadNews();
                    // The label records when the pull happened, not when the reply arrives.
                    String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新时间:" + label);

                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    loadNews();
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // List positions include the pull-to-refresh header row, so data item i is at
                    // position i + 1.
                    reportNewsClick(newsList.get(position - 1).getUrl());//点击后请求服务器，记录该条新闻的点击数量
                    Intent intent = new Intent();
                    intent.setClass(activity, NewsMessageWebView.class);
                    if (position > 0) {
                        intent.putExtra("strUrl", newsList.get(position - 1).getUrl());
                        intent.putExtra("Sourcename", "热点资讯");
                        intent.putExtra("strTilte", newsList.get(position - 1).getTitle());
                        // A news id is passed only when the item has non-empty article text.
                        if (newsList.get(position - 1).getArticle() != null && newsList.get(position - 1).getArticle().length() > 0) {
                            intent.putExtra("strNewsID", newsList.get(position - 1).getId());
                        }

                    }
                    startActivity(intent);

                }
            });
        }
        return rootView;
    }

    /*
    *添加Fragment可见不可见性的处理
    */
    @Override
    protected void onVisible() {
        loadData();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
    }

    /*
    *加载数据
    */
    @Override
    protected void loadData() {
        // visible comes from the base class. Loading starts only once, and only while the page is
        // shown.
        if (needLoad && visible) {
            // A message with a 1 ms delay makes loadNews run in a later handler pass, not inside
            // the visibility callback.
            handler.sendEmptyMessageDelayed(1, 1);
            needLoad = false;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadNews();
        }
    };

    /*
    * 获取当前时间的下一个15分钟
    *
    */
    private String[] roundTimeToQuarter(String date) {
        // Expects "HH:mm" followed by more optional fields, and rounds the minute up to the next
        // quarter. A minute already on a quarter still moves forward. For example, "09:07" gives
        // 09:15 and "09:30" gives 09:45.
        String[] dates = date.split(":");
        int rv = (Integer.valueOf(dates[1])) % 15;
        int sdfjs = Integer.valueOf(dates[1]) - rv + 15;
        dates[1] = String.valueOf(sdfjs);

        // Reaching minute 60 rolls over to the next hour, wrapping at 24. For example, "23:50"
        // gives 50 - 5 + 15 = 60, so the result is "00","00".
        if (sdfjs == 60) {
            int hours = Integer.valueOf(dates[0]);
            hours = (hours+1) % 24;
            dates[0] = String.format("%02d", hours);
            dates[1] = "00";
        }
        return dates;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void loadImage(String url, ImageView imageView) {
        imageView.setTag("url");
        ImageLoader.loadImageUrl(imageView, url);
    }

    private void loadNews() {

        // The request uses the paging state at call time. A pull-down that runs in the meantime
        // only changes later requests.
        String id = categoryId;
        String timestamp = lastTimestamp;
        String count = newCount;
        // The subscription is dropped when the fragment is destroyed. The network call runs on the
        // io scheduler and the callbacks run on the main thread.
        ApiClient.getInstance().createApi().getNews(id, timestamp, count)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NewsArrBean>() {
                    @Override
                    public void call(NewsArrBean s) {
                        newsResult = s;
                        // When the list already has items, counting continues from the previous
                        // newCount, so a run of equal timestamps can span pages. For example, with
                        // newCount "2" and a page T1, T2, T2 after a T1 tail, counts goes 3, 1, 2,
                        // which leaves newCount "2" and lastTimestamp T2.
                        int counts = newsList.size() == 0 ? 0 : Integer.parseInt(newCount);
                        // Only a sign of "1" changes the list; any other reply just ends the
                        // refresh indicator.
                        if ("1".equals(newsResult.getSign())) {
                            for (NewsBean newsBean : newsResult.getArr()) {
                                if (newsList.size() == 0) {
                                    newsList.add(newsBean);
                                    counts = 1;
                                } else {
                                    if (newsBean.getTimestamp().equals(newsList.get(newsList.size() - 1).getTimestamp())) {
                                        counts++;
                                    } else {
                                        counts = 1;
                                    }
                                    newsList.add(newsBean);
                                }

                            }
                            newCount = String.valueOf(counts);
                            if (newsList.size() > 0) {
                                lastTimestamp = newsList.get(newsList.size() - 1).getTimestamp();
                            }
                            refreshAdapter();
                        } else {
                            // Nothing is added, and the refresh indicator is stopped.
                            new LoadNewsTask().execute();
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On a failed request the list is left unchanged, and only the refresh
                        // indicator is stopped.
                        new LoadNewsTask().execute();
                    }
                });
    }

    /**
     * Fire and forget: both the server's reply and any error are ignored.
     */
    private void reportNewsClick(String url) {
        ApiClient.getInstance().createApi().addNewsCount(url)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseBean>() {
                    @Override
                    public void call(BaseBean baseBean) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /*
    *刷新Adapter
    */
    private void refreshAdapter() {
        // The adapter is created when the first page arrives. After that, new pages only trigger a
        // notify.
        if (adapter == null) {
            adapter = new NewsAdapter(activity);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Stops the refresh indicator once the list has been updated.
        new LoadNewsTask().execute();
    }


    /**
     * Reads newsList directly. Each row's layout depends on how many comma-separated thumbnail
     * URLs the item has: none gives a text-only row, one gives a single-image row, and two or
     * three give the multi-image row.
     */
    private class NewsAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public NewsAdapter(Context context) {
            inflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return newsList.size();
        }

        @Override
        public Object getItem(int i) {
            return newsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            String url = newsList.get(position).getThumbnail();
            String[] urls = {};
            // A new holder and a new view are created on every call.
            holder = new ViewHolder();
            if ("".equals(url)) {
                view = inflater.inflate(R.layout.news_list_cell, null);

            } else {
                urls = url.split(",");
                if (urls.length == 1) {
                    view = inflater.inflate(R.layout.news_onepic_list_cell, null);
                    holder.onePic = (ImageView) view.findViewById(R.id.news_onepic_image);//单图
                } else if (urls.length == 2) {
                    view = inflater.inflate(R.layout.news_morepic_list_cell, null);
                    holder.picOne = (ImageView) view.findViewById(R.id.news_morpic_one);//一串图片：图一
                    holder.picTwo = (ImageView) view.findViewById(R.id.news_morpic_two);//一串图片：图二
                    holder.picThree = (ImageView) view.findViewById(R.id.news_morpic_three);//一串图片：图三
                } else if (urls.length == 3) {
                    view = inflater.inflate(R.layout.news_morepic_list_cell, null);
                    holder.picOne = (ImageView) view.findViewById(R.id.news_morpic_one);//一串图片：图一
                    holder.picTwo = (ImageView) view.findViewById(R.id.news_morpic_two);//一串图片：图二
                    holder.picThree = (ImageView) view.findViewById(R.id.news_morpic_three);//一串图片：图三
                }
            }



            holder.title = (TextView) view.findViewById(R.id.news_title);//标题
            holder.content = (TextView) view.findViewById(R.id.news_content);//简介
            holder.source = (TextView) view.findViewById(R.id.news_yum);//来源
            holder.date = (TextView) view.findViewById(R.id.news_date);//日期
            holder.time = (TextView) view.findViewById(R.id.news_time);//时分
            holder.counts = (TextView) view.findViewById(R.id.news_counts);//浏览次数
            holder.countsIcon = (ImageView) view.findViewById(R.id.news_counts_img);//浏览次数图标
            ImageLoader.loadImageRes(holder.countsIcon, R.drawable.news_counts);

            view.setTag(holder);//绑定ViewHolder对象

            holder.title.setText((newsList.get(position).getTitle()));
            // Single-image rows skip the abstract. Text-only rows (urls empty) and multi-image
            // rows show it only when it is non-empty.
            if (urls.length != 1) {
                if (newsList.get(position).getAbstracts().length() > 0) {
                    holder.content.setVisibility(View.VISIBLE);
                    holder.content.setText((newsList.get(position).getAbstracts()));
                } else {
                    holder.content.setVisibility(View.GONE);
                }
            }

            holder.source.setText((newsList.get(position).getSourcename()));

            // The timestamp is split on a space, and the time part is times[1].
            String[] times = newsList.get(position).getTimestamp().split(" ");
            holder.date.setText(newsList.get(position).getTimestamp());
            //时间处理

            String[] s = roundTimeToQuarter(times[1]);
            // The quarter label is shown only on the first row of each quarter. For example, rows
            // at 09:31 and 09:44 both round to 09:45, so the second row hides its time.
            if (position > 0) {
                String[] preTimes = newsList.get(position - 1).getTimestamp().split(" ");
                String[] preS = roundTimeToQuarter(preTimes[1]);

                if (s[0].equals(preS[0]) && s[1].equals(preS[1])){
                    holder.time.setVisibility(View.GONE);
                }else{

                    holder.time.setText(s[0]+":"+s[1]);
                    holder.time.setVisibility(View.VISIBLE);

                }
            }else{
                holder.time.setText(s[0]+":"+s[1]);
                holder.time.setVisibility(View.VISIBLE);
            }

            // The view count and its icon are hidden when the count is null or empty.
            if (newsList.get(position).getCounts() != null && !"".equals(newsList.get(position).getCounts())) {
                holder.countsIcon.setVisibility(View.VISIBLE);
                holder.counts.setVisibility(View.VISIBLE);
                holder.counts.setText(newsList.get(position).getCounts());
            } else {
                holder.countsIcon.setVisibility(View.GONE);
                holder.counts.setVisibility(View.GONE);
            }


            if (url.length() > 0) {
                if (urls.length == 1) {
                    loadImage(urls[0], holder.onePic);
                }
                if (urls.length == 2) {
                    loadImage(urls[0], holder.picOne);
                    loadImage(urls[1], holder.picTwo);
                    // Two-image rows reuse the three-image layout with the third image hidden.
                    holder.picThree.setVisibility(View.GONE);
                }
                if (urls.length == 3) {

                    loadImage(urls[0], holder.picOne);
                    loadImage(urls[1], holder.picTwo);
                    // The third image is made visible again, because the layout may have been set
                    // up for two images.
                    holder.picThree.setVisibility(View.VISIBLE);
                    loadImage(urls[2], holder.picThree);
                }
            }
            return view;
        }


    }


    /**
     * doInBackground does no work. The task exists only so that onPostExecute ends the
     * pull-to-refresh state on the main thread.
     */
    private class LoadNewsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void result) {

            listView.onRefreshComplete();

        }

        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }
    }


    /*
    *listview格式化
    */

    public final class ViewHolder {
        public TextView title;
        public TextView content;
        public TextView source;
        public TextView date;
        public TextView time;
        public TextView counts;
        public ImageView onePic;
        public ImageView picOne;
        public ImageView picTwo;
        public ImageView picThree;
        public ImageView countsIcon;

    }

    /**
     * Opens the URL and decodes the stream into a Bitmap. The result is null if an IOException
     * occurs or the data cannot be decoded. This is a blocking network call, so on Android it
     * cannot run on the main thread.
     */
    private Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            URL url1 = new URL(url);
            URLConnection connection = url1.openConnection();
            connection.connect();
            in = connection.getInputStream();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(in);
            bitmap = BitmapFactory.decodeStream(bufferedInputStream);
            bufferedInputStream.close();
            in.close();
        } catch (IOException e) {
            // a failed download yields null
        }


        return bitmap;
    }


}
