/*
 * Shows a titled list of ranked stocks fetched from the server, using the "titleStr" extra of the
 * launching intent both as the heading and as the key of the rank request. onCreate binds the
 * views, sets up the title bar, then starts the request. The result lands in rankList on the main
 * thread, and only then is a RankAdapter attached, so the adapter never sees a null list. Tapping
 * a row opens either a plate's stock list or a K-line chart, depending on whether the heading is
 * "板块".
 */
package com.zalterix.recommendstock.TabView.RealTimeViewContent.ALLRankViewContent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.Bean.ALLRankListViewBean;
import com.zalterix.recommendstock.CustomToolView.NumberTextView;
import com.zalterix.recommendstock.KLineView.KLineMainActivity;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.TabView.RealTimeViewContent.StockTagsListViewActivity.StockTagsListViewActivity;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.network.ApiClient;

import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

public class ALLRankListViewActivity extends BaseActivity{

    private RelativeLayout titleBar;
    private TextView titleView;
    private Button leftButton;
    private ListView listView;
    /**
     * Holds the last rank response; its sign decides whether its list is shown.
     */
    private ALLRankListViewBean rankBean;
    /**
     * Rows read by RankAdapter. It is null until the first response or failure, which is why the
     * adapter is attached only after one of those.
     */
    private List<ALLRankListViewBean.ALLRankListViewObject> rankList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_listview);
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        leftButton = (Button) titleBar.findViewById(R.id.title_btn_left);
        titleView = (TextView) titleBar.findViewById(R.id.title_text);
        listView = (ListView) findViewById(R.id.below_title_listView);
        // The title bar is filled before the request starts. loadRankData reads the same
        // "titleStr" extra as the request key.
        checkBinding();
        loadRankData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Turns the left button into a back button and sets the heading from "titleStr". The row click
     * handler later compares this heading text against "板块".
     */
    private void checkBinding(){
        leftButton.setBackgroundResource(R.drawable.public_return);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(backListener);
        titleView.setText(getIntent().getStringExtra("titleStr"));
    }

    /**
     * Called once per response or failure. Each call builds a fresh adapter over the current
     * rankList instead of notifying an existing one.
     */
    private void bindAdapter(){
        RankAdapter adapter = new RankAdapter(this);
        listView.setAdapter(adapter);
    }

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private void loadRankData(){
        String titleStr = getIntent().getStringExtra("titleStr");
        // The request is tied to the activity's DESTROY event, so its callbacks stop once the
        // screen is gone. Work runs on the io scheduler and results arrive on the main thread,
        // where views may be touched.
        ApiClient.getInstance().createApi().getRankDetail(titleStr)
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<ALLRankListViewBean>() {
                    @Override
                    public void call(ALLRankListViewBean allRankListViewBean) {
                        // Starts from an empty list, so a response whose sign is not "1" shows an
                        // empty screen instead of leaving rankList null.
                        rankList = new ArrayList<ALLRankListViewBean.ALLRankListViewObject>();
                        rankBean = allRankListViewBean;
                        if("1".equals(rankBean.getSign()))
                            rankList = rankBean.getArr();
                        bindAdapter();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e("ALLRankListViewActivity", "rank request failed", throwable);
                        Toast.makeText(ALLRankListViewActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                        // An empty list is still bound on failure, so the ListView gets an adapter
                        // with zero rows.
                        rankList = new ArrayList<ALLRankListViewBean.ALLRankListViewObject>();
                        bindAdapter();
                    }
                });
    }

    /**
     * Besides the row's views, holds the per-row data the click handler needs: margin flag, tag id
     * and market type. These are overwritten on every rebind.
     */
    public final class RankViewHolder{
        public TextView nameView;
        public NumberTextView codeView;
        public NumberTextView priceView;
        public NumberTextView percentView;
        public String margin;
        public String tagId;
        public String type;
    }

    public class RankAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public RankAdapter(Context context){
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return rankList.size();
        }

        /**
         * Not used by this screen: rows are read from rankList by position, and clicks go through
         * per-row listeners.
         */
        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final RankViewHolder holder;
            // A recycled row reuses the holder stored as its tag. A new row inflates
            // rank_child_layout and stores a fresh holder as its tag.
            if(convertView == null){
                holder = new RankViewHolder();
                convertView = inflater.inflate(R.layout.rank_child_layout, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.stockName);
                holder.codeView = (NumberTextView) convertView.findViewById(R.id.stockCode);
                holder.priceView = (NumberTextView) convertView.findViewById(R.id.stockPrice);
                holder.percentView = (NumberTextView) convertView.findViewById(R.id.stockPara);
                convertView.setTag(holder);
            }else{
                holder = (RankViewHolder) convertView.getTag();
            }
            ALLRankListViewBean.ALLRankListViewObject allRankListView = rankList.get(position) ;
            holder.nameView.setText(allRankListView.getStock_name().trim().replace("\n", "").replace("\t", ""));
            holder.codeView.setText(allRankListView.getStock_no());
            holder.priceView.setText(allRankListView.getPrice());
            holder.percentView.setText(allRankListView.getPercent());
            holder.margin = allRankListView.getMargin();
            // Tools.getColorByCode returns a colour resource id, which getColor turns into the
            // colour applied to the price and percent text.
            holder.priceView.setTextColor(getResources().getColor(Tools.getColorByCode(allRankListView.getPriceColor())));
            holder.percentView.setTextColor(getResources().getColor(Tools.getColorByCode(allRankListView.getPercentColor())));
            holder.type = allRankListView.getType();
            holder.tagId = allRankListView.getTag_id();
            // A new listener is set on every bind. It reads the holder back from the clicked
            // view's tag, so it always acts on the data bound last.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RankViewHolder holder = (RankViewHolder) v.getTag();
                    Intent intent = new Intent();
                    // The heading decides the target. A "板块" list opens the plate's stock list
                    // with the row's name and tag id; any other list opens the K-line chart.
                    if("板块".equals(titleView.getText())){
                        intent.setClass(getApplicationContext(), StockTagsListViewActivity.class);
                        intent.putExtra("titleStr", holder.nameView.getText());
                        intent.putExtra("tagsNum", holder.tagId);
                    }else{
                        // Type "1" appends ".SS" and type "2" appends ".SZ", so code 600000 with
                        // type "1" is sent as "600000.SS". Any other type sends no stock_no extra
                        // at all. The margin flag goes along under "rong".
                        intent.setClass(getApplicationContext(), KLineMainActivity.class);
                        //按市场类型拼接代码后缀
                        if("1".equals(holder.type))
                            intent.putExtra("stock_no", holder.codeView.getText() + ".SS");
                        else if("2".equals(holder.type))
                            intent.putExtra("stock_no", holder.codeView.getText() + ".SZ");
                        intent.putExtra("stock_name", holder.nameView.getText());
                        intent.putExtra("rong", holder.margin);
                    }
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
