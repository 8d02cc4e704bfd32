/*
 * Shows a market screen with a header of three index quotes and an expandable list of ranking
 * groups, both filled from server responses. Each response is fetched through ApiClient on an IO
 * thread and delivered on the main thread; the rank response is copied into the parallel
 * groupNames and groupChildren lists that RankAdapter reads, and the index response into
 * exponentTexts rows that the header views show. A Handler loop ticks every 10 seconds and reloads
 * both only inside trading hours and while no finger is dragging the list. Lifecycle callbacks,
 * hidden-state changes and local broadcasts start and stop that loop. At most one group is open at
 * a time, tracked by expandedGroup.
 */
package com.zalterix.recommendstock.TabView.RealTimeViewContent;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalterix.recommendstock.BaseClass.BaseViewPagerFragment;
import com.zalterix.recommendstock.Bean.ExponentBean;
import com.zalterix.recommendstock.Bean.RankDate;
import com.zalterix.recommendstock.Bean.RankRecommendBean;
import com.zalterix.recommendstock.CustomToolView.NumberTextView;
import com.zalterix.recommendstock.KLineView.KLineMainActivity;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.TabView.RealTimeViewContent.ALLRankViewContent.ALLRankListViewActivity;
import com.zalterix.recommendstock.TabView.RealTimeViewContent.StockTagsListViewActivity.StockTagsListViewActivity;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.network.ApiClient;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * @Description 推荐排行页面
 */
public class RankRecommendActivity extends BaseViewPagerFragment {

    /** 网络相关 */
    private RankRecommendBean rankBean;

    /** 顶部大盘数据相关 */
    private ExponentBean exponentBean;
    /**
     * Three rows of four strings each, in the order exponent, increase, percent and color name;
     * fillExponentTexts builds them and setExponentTexts reads rows 0, 1 and 2 by index.
     */
    private List<List<String>> exponentTexts;


    /** 控件相关 */
    private Activity activity;
    private View rootView;
    private View headerView;
    private View szView, ssView, cyView;
    private TextView szExponentText, ssExponentText, cyExponentText;
    private NumberTextView szIncreaseText, szPercentText;
    private NumberTextView ssIncreaseText, ssPercentText;
    private NumberTextView cyIncreaseText, cyPercentText;
    private ExpandableListView expandableListView;
    private RankAdapter adapter;

    /**
     * One entry per group, 1 for open and 0 for closed, read by getGroupView to pick the up or
     * down arrow; it is rebuilt on every rank reload, so its length always matches groupNames
     * after updateRankList.
     */
    private Integer[] groupExpandStates;
    /**
     * groupNames and groupChildren are parallel: index i in both, and in rankBean.getArr(),
     * describes the same group, which the adapter and click listeners rely on.
     */
    private List<String> groupNames = new ArrayList<>();
    private List<List<RankDate>> groupChildren = new ArrayList<>();

    /** 字段相关 */
    private final String rankListMethod = "getRankListData";
    private final String exponentMethod = "getExponentData";
    /**
     * Holds the index of the open group, or -1 when all groups are closed; starting at 0 makes the
     * first group open after the first load.
     */
    private int expandedGroup = 0;     //展开字段列表项
    private boolean refreshEnabled = true;//刷新开关 屏幕滑动时不刷新
    /**
     * Set at the end of onCreateView; loadData does nothing until it is true, so no refresh tick
     * runs before the list view exists.
     */
    private boolean viewCreated;
    private boolean notHidden = true;   //fragment监听是否隐藏
    /**
     * Set when the cycle is stopped by onStop(), and consumed by onStart().
     */
    private boolean pendingRefresh = false;   // 是否等待刷新
    /**
     * Receiver and manager are kept as fields so onDestroy can unregister the exact receiver that
     * onCreate registered.
     */
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver broadcastReceiver;

    /********************************************************************************************/

    /**
     * 判断现在是否是在交易时间
     */
    private boolean isTradingTime() {
        // The stored date must equal today's date in the same yyyy-MM-dd form, so with no stored
        // value the empty default never matches and the method returns false.
        String date = preferences.getString("latesDate", "");
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd#HH:mm");
        // The clock is read in GMT+08 no matter what time zone the device uses.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String[] arrString = timeFormat.format(new Date()).split("#");
        // The "#" separator splits the formatted text into a date part and a time part, e.g.
        // "2024-01-05#10:20" becomes {"2024-01-05", "10:20"}.
        if (arrString.length == 2 && date.equalsIgnoreCase(arrString[0])) {
            String[] time = arrString[1].split(":");
            if (time.length == 2) {
                int hour = Integer.valueOf(time[0]);
                int minute = Integer.valueOf(time[1]);
                // Taken together, the checks accept 9:15 to 11:31 and 13:00 to 15:01 inclusive.
                // For example, 9:10 fails the minute < 15 check, 11:45 fails the hour 11 check,
                // 12:30 fails the hour 12 check, 14:30 passes every check, and 15:05 fails the
                // hour 15 check.
                if (hour < 9 )
                    return false;
                if (hour >= 16)
                    return false;
                if (hour == 9 && minute < 15)
                    return false;
                if (hour == 15 && minute > 1)
                    return false;
                if (hour == 11 && minute > 31)
                    return false;
                if (hour == 12)
                    return false;
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConfig.getInstance().multiThreadAction);
        // The receiver lets other screens drive this fragment through the multiThreadAction
        // broadcast. Extra "Rank"="onStop" runs onStop(). Extra "Rank_onHiddenChanged"="true"/"false"
        // runs onHiddenChanged(true)/onHiddenChanged(false). Any other value is ignored.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                // The two extras are checked one after the other, so a single broadcast can both
                // stop the refresh loop and change the hidden state.
                if ("onStop".equals(bundle.getString("Rank"))) {
                    RankRecommendActivity.this.onStop();
                }
                String isHiddenChanged = bundle.getString("Rank_onHiddenChanged");
                if ("true".equals(isHiddenChanged)) {
                    RankRecommendActivity.this.onHiddenChanged(true);
                } else if ("false".equals(isHiddenChanged)) {
                    RankRecommendActivity.this.onHiddenChanged(false);
                }
            }
        };
        // The receiver registered here is unregistered in onDestroy(). Both must stay paired on the same
        // localBroadcastManager.
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();

        // Both requests are started before the layout is inflated. Their results are delivered on
        // the main thread, so they run only after this method returns and headerView and the list
        // exist.
        loadExponentData();
        loadRankData();

        rootView = inflater.inflate(R.layout.rank_expandablelist_layout, container, false);
        headerView = rootView.findViewById(R.id.rankHeader);

        szView = rootView.findViewById(R.id.sz);
        ssView = rootView.findViewById(R.id.ss);
        cyView = rootView.findViewById(R.id.cy);

        szExponentText = (TextView) rootView.findViewById(R.id.szExponent);
        szIncreaseText = (NumberTextView) rootView.findViewById(R.id.szIncrease);
        szPercentText = (NumberTextView) rootView.findViewById(R.id.szPercent);
        ssExponentText = (TextView) rootView.findViewById(R.id.ssExponent);
        ssIncreaseText = (NumberTextView) rootView.findViewById(R.id.ssIncrease);
        ssPercentText = (NumberTextView) rootView.findViewById(R.id.ssPercent);
        cyExponentText = (TextView) rootView.findViewById(R.id.cyExponent);
        cyIncreaseText = (NumberTextView) rootView.findViewById(R.id.cyIncrease);
        cyPercentText = (NumberTextView) rootView.findViewById(R.id.cyPercent);

        // The index code is stored in each view's tag, so one shared listener can tell which
        // header block was tapped.
        szView.setTag("1A0001.SS");
        ssView.setTag("399001.SZ");
        cyView.setTag("399006.SZ");
        View.OnClickListener exponentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goKline = new Intent();
                goKline.setClass(activity
                        , KLineMainActivity.class);
                // The tag string is passed as stock_no unchanged; the display name is chosen by
                // matching the same tag below, and a tag outside the three cases adds no
                // stock_name extra.
                goKline.putExtra("stock_no", String.valueOf(view.getTag()));

                if ("1A0001.SS".equals(view.getTag())) {
                    goKline.putExtra("stock_name", "上证指数");
                } else if ("399001.SZ".equals(view.getTag())) {
                    goKline.putExtra("stock_name", "深证指数");
                } else if ("399006.SZ".equals(view.getTag())) {
                    goKline.putExtra("stock_name", "创业板指数");
                }
                activity.startActivity(goKline);
            }
        };
        szView.setOnClickListener(exponentClickListener);
        ssView.setOnClickListener(exponentClickListener);
        cyView.setOnClickListener(exponentClickListener);

        expandableListView = (ExpandableListView) rootView.findViewById(R.id.rankExpandableListView);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                // Indexes i and i1 are the group and child positions. They are looked up in
                // groupChildren and rankBean.getArr(), which share the same group order.
                RankDate date = groupChildren.get(i).get(i1);
                if ("板块".equals(rankBean.getArr().get(i).getName())) {
                    Intent intent = new Intent(activity, StockTagsListViewActivity.class);
                    // The name is trimmed first, and then every newline and tab is removed,
                    // including those in the middle of the text.
                    intent.putExtra("titleStr", date.getStock_name().trim().replace("\n", "").replace("\t", ""));
                    intent.putExtra("tagsNum", date.getStock_no());
                    activity.startActivity(intent);
                } else {
                    Intent goKline = new Intent();
                    goKline.setClass(activity
                            , KLineMainActivity.class);
                    // The market suffix comes from the row's type: "1" adds ".SS" and "2" adds
                    // ".SZ", so stock_no "123456" with type "1" becomes "123456.SS". Any other
                    // type adds no stock_no extra.
                    if ("1".equals(date.getType())) {
                        goKline.putExtra("stock_no", date.getStock_no() + ".SS");
                    } else if ("2".equals(date.getType())) {
                        goKline.putExtra("stock_no", date.getStock_no() + ".SZ");
                    }

                    goKline.putExtra("stock_name", date.getStock_name());
                    goKline.putExtra("rong", date.getMargin());
                    activity.startActivity(goKline);
                }

                // Returning true marks the click as handled, so the list does not also run its
                // default child-click handling.
                return true;
            }
        });
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                GroupViewHolder holder = (GroupViewHolder) view.getTag();
                // Because this listener returns true, the list's own toggle never runs, and this
                // code alone keeps at most one group open. Example: with group 0 open, tapping
                // group 2 closes 0 and opens 2; tapping 2 again closes it and sets -1; tapping 1
                // then opens 1.
                if (expandedGroup == -1) {  //所有分组都是闭合的，则展开用户点击的分组
                    expandableListView.expandGroup(i);
                    // setSelectedGroup moves the list so the newly opened group is at the top.
                    expandableListView.setSelectedGroup(i);
                    expandedGroup = i;
                    groupExpandStates[i] = 1;
                } else if (i == expandedGroup) { //当前展开的分组是用户点击的分组，则闭合用户点击的分组
                    expandableListView.collapseGroup(i);
                    expandedGroup = -1;
                    groupExpandStates[i] = 0;
                } else {   //当前展开的分组不是用户点击的分组，则闭合当前展开的分组,并展开用户点击的分组
                    expandableListView.collapseGroup(expandedGroup);
                    groupExpandStates[expandedGroup] = 0;
                    expandableListView.expandGroup(i);
                    expandableListView.setSelectedGroup(i);
                    expandedGroup = i;
                    groupExpandStates[i] = 1;
                }
                return true;
            }
        });
        viewCreated = true;
        // This is the first call of loadData that can pass its guard, because viewCreated has just
        // been set; it starts the 10-second refresh loop if the fragment is visible.
        loadData();

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // The touch listener only sets refreshEnabled and lets the list scroll normally.
        expandableListView.setOnTouchListener(touchListener);
        return rootView;
    }

    /**
     * 设置大盘数据
     */
    public void setExponentTexts() {
        // Element 0 of each row (exponent) goes into the increase view, and elements 1 and 2 are
        // joined with a space in the percent view. For example, {"3000.12", "+12.30", "0.41%", c}
        // shows "3000.12" and "+12.30 0.41%". Element 3 is a color name that Tools.getColorByName
        // turns into a color resource id, and that id is passed to getColor.
        szIncreaseText.setText(exponentTexts.get(0).get(0));
        szPercentText.setText(exponentTexts.get(0).get(1) + " " + exponentTexts.get(0).get(2));
        szIncreaseText.setTextColor(getResources().getColor(Tools.getColorByName(exponentTexts.get(0).get(3))));
        szPercentText.setTextColor(getResources().getColor(Tools.getColorByName(exponentTexts.get(0).get(3))));

        ssIncreaseText.setText(exponentTexts.get(1).get(0));
        ssPercentText.setText(exponentTexts.get(1).get(1) + " " + exponentTexts.get(1).get(2));
        ssIncreaseText.setTextColor(getResources().getColor(Tools.getColorByName(exponentTexts.get(1).get(3))));
        ssPercentText.setTextColor(getResources().getColor(Tools.getColorByName(exponentTexts.get(1).get(3))));

        cyIncreaseText.setText(exponentTexts.get(2).get(0));
        cyPercentText.setText(exponentTexts.get(2).get(1) + " " + exponentTexts.get(2).get(2));
        cyIncreaseText.setTextColor(getResources().getColor(Tools.getColorByName(exponentTexts.get(2).get(3))));
        cyPercentText.setTextColor(getResources().getColor(Tools.getColorByName(exponentTexts.get(2).get(3))));
    }

    private void updateRankList() {
        // Both lists are cleared and refilled in the order of rankBean.getArr(), so stale groups
        // from an earlier response never remain.
        groupNames.clear();
        groupChildren.clear();
        for (RankRecommendBean.RankRecommendArr rankRecommendArr : rankBean.getArr()) {
            addGroup(rankRecommendArr.getName(), rankRecommendArr.getList());
        }

        // expandedGroup is kept from before the reload, so the group the user had open stays open
        // and its arrow stays up after each 10-second refresh.
        groupExpandStates = new Integer[groupNames.size()];
        for (int i = 0; i < groupNames.size(); i++) {
            if (i == expandedGroup) {
                groupExpandStates[i] = 1;
            } else {
                groupExpandStates[i] = 0;
            }
        }
        if (expandableListView == null) {
            expandableListView = (ExpandableListView) rootView.findViewById(R.id.rankExpandableListView);
        }
        // The adapter is created once and bound to the list; later reloads only notify it, because
        // it reads the shared lists directly.
        if (adapter == null) {
            adapter = new RankAdapter(activity);
            expandableListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        if (expandableListView.getAdapter() == null) {
            expandableListView.setAdapter(adapter);
        }

        // Calling expandGroup again is needed after the data changes so that the list shows the
        // open group expanded.
        if (-1 != expandedGroup) {
            expandableListView.expandGroup(expandedGroup);
        }
    }

    private void refreshRankAdapter() {
        for (int i = 0; i < groupNames.size(); i++) {
            if (i == expandedGroup) {
                groupExpandStates[i] = 1;
            } else {
                groupExpandStates[i] = 0;
            }
        }
        if (adapter == null) {
            adapter = new RankAdapter(activity);
            expandableListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (-1 != expandedGroup) {
            expandableListView.expandGroup(expandedGroup);
        }
    }

    private void fillExponentTexts() {
        exponentTexts = new ArrayList<>();

        // The rows are added in ss, sz, cy object order; setExponentTexts writes row 0 to the sz
        // views, row 1 to the ss views and row 2 to the cy views.
        ExponentBean.ExponentObject ssObject = exponentBean.getSsArr();
        addExponentRow(new String[]{
                ssObject.getExponent(),
                ssObject.getIncrease(),
                ssObject.getPercent(),
                ssObject.getColor()});

        ExponentBean.ExponentObject szObject = exponentBean.getSzArr();
        addExponentRow(new String[]{
                szObject.getExponent(),
                szObject.getIncrease(),
                szObject.getPercent(),
                szObject.getColor()});

        ExponentBean.ExponentObject cyObject = exponentBean.getCyArr();
        addExponentRow(new String[]{
                cyObject.getExponent(),
                cyObject.getIncrease(),
                cyObject.getPercent(),
                cyObject.getColor()});

        // The header is redrawn as soon as the three rows are built.
        setExponentTexts();
    }

    private void addGroup(String string, RankDate[] rankDates) {
        groupNames.add(string);
        List<RankDate> rankDateList = new ArrayList<>();
        // The array is copied element by element into a new list, so the adapter holds its own
        // list per group; a null array would throw NullPointerException at length.
        for (int i = 0; i < rankDates.length; i++) {
            rankDateList.add(rankDates[i]);
        }
        groupChildren.add(rankDateList);
    }

    /**
     * Each call adds exactly one row, so three calls give the three rows that setExponentTexts
     * indexes.
     */
    private void addExponentRow(String[] strings) {
        List<String> exponentList = new ArrayList<>();
        for (int i = 0; i < strings.length; i++) {
            exponentList.add(strings[i]);
        }
        exponentTexts.add(exponentList);
    }

    /**
     * Reads groupNames, groupChildren, groupExpandStates and rankBean from the enclosing fragment
     * instead of keeping its own copy, so updateRankList must refill those fields before it calls
     * notifyDataSetChanged.
     */
    public class RankAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;

        public RankAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupChildren.get(groupPosition).get(childPosition);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            RankDate date = groupChildren.get(groupPosition).get(childPosition);
            ChildViewHolder holder = null;
            if (convertView == null) {
                holder = new ChildViewHolder();
                // A new row view is inflated only when there is no recycled one. The holder stored
                // in its tag saves the findViewById lookups when the row is reused.
                convertView = inflater.inflate(R.layout.rank_child_layout, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.stockName);
                holder.codeText = (NumberTextView) convertView.findViewById(R.id.stockCode);
                holder.priceText = (NumberTextView) convertView.findViewById(R.id.stockPrice);
                holder.paraText = (NumberTextView) convertView.findViewById(R.id.stockPara);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            holder.nameText.setText(date.getStock_name().trim().replace("\n", "").replace("\t", ""));
            // Rows in the 板块 group show the head field in the code column, and all other groups
            // show stock_no.
            if ("板块".equals(rankBean.getArr().get(groupPosition).getName())) {
                holder.codeText.setText(date.getHead());
            } else {
                holder.codeText.setText(date.getStock_no());
            }
            holder.priceText.setText(date.getPrice());
            holder.paraText.setText(date.getPercent());
            // The two color code fields are mapped by Tools.getColorByCode to color resource ids
            // for the percent and price text.
            holder.paraText.setTextColor(getResources().getColor(Tools.getColorByCode(date.getPercentColor())));
            holder.priceText.setTextColor(getResources().getColor(Tools.getColorByCode(date.getPriceColor())));

            return convertView;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Positions are used as ids; this matches hasStableIds returning false, because the
            // rows change on every reload.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groupChildren.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupNames.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupNames.size();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder = null;
            Log.v("Group", String.valueOf(groupPosition));
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = inflater.inflate(R.layout.rank_group_layout, null);
                holder.groupImage = (ImageView) convertView.findViewById(R.id.groupImage);
                holder.groupName = (TextView) convertView.findViewById(R.id.groupName);
                holder.groupButton = (TextView) convertView.findViewById(R.id.groupBtn);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            // The arrow comes from groupExpandStates rather than from isExpanded, so it follows
            // the state kept by onGroupClick and updateRankList.
            if (1 == groupExpandStates[groupPosition]) {
                ImageLoader.loadImageRes(holder.groupImage, R.drawable.up);
            } else {
                ImageLoader.loadImageRes(holder.groupImage, R.drawable.down);
            }

            holder.groupName.setText(groupNames.get(groupPosition));
            // The full-list button appears only when the group's ismore value is "1"; it is hidden
            // for any other value.
            if ("1".equals(rankBean.getArr().get(groupPosition).getIsmore())) {
                holder.groupButton.setVisibility(View.VISIBLE);
            } else {
                holder.groupButton.setVisibility(View.GONE);
            }
            holder.groupButton.setText("全榜单");
            // The group position is stored in the button's tag, and the listener reads it at click
            // time. This gives the right group even after the view is reused, because the tag is
            // reset on every bind.
            holder.groupButton.setTag(groupPosition);
            holder.groupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, ALLRankListViewActivity.class);
                    // The title extra is set only for the six group names listed below; any other
                    // name opens ALLRankListViewActivity without a titleStr extra.
                    String rankDateName = rankBean.getArr().get((Integer) view.getTag()).getName();
                    if ("板块".equals(rankDateName)) {
                        intent.putExtra("titleStr", "板块");
                        Log.v("OnClilk", String.valueOf(view.getTag()));
                    } else if ("涨幅榜".equals(rankDateName)) {
                        intent.putExtra("titleStr", "涨幅榜");
                        Log.v("OnClilk", String.valueOf(view.getTag()));
                    } else if ("跌幅榜".equals(rankDateName)) {
                        intent.putExtra("titleStr", "跌幅榜");
                        Log.v("OnClilk", String.valueOf(view.getTag()));
                    } else if ("5分钟快速涨幅".equals(rankDateName)) {
                        intent.putExtra("titleStr", "5分钟快速涨幅");
                        Log.v("OnClilk", String.valueOf(view.getTag()));
                    } else if ("量比榜".equals(rankDateName)) {
                        intent.putExtra("titleStr", "量比榜");
                        Log.v("OnClilk", String.valueOf(view.getTag()));
                    } else if ("换手率榜".equals(rankDateName)) {
                        intent.putExtra("titleStr", "换手率榜");
                        Log.v("OnClilk", String.valueOf(view.getTag()));
                    }
                    activity.startActivity(intent);
                }
            });

            return convertView;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Stored as the tag of each group row view; onGroupClick reads it back from the tapped view.
     */
    public final class GroupViewHolder {
        public ImageView groupImage;
        public TextView groupName;
        public TextView groupButton;
    }

    public final class ExponentViewHolder {
        public View szView, ssView, cyView;

        public TextView szExponentText, ssExponentText, cyExponentText;
        public NumberTextView szIncreaseText, szPercentText;
        public NumberTextView ssIncreaseText, ssPercentText;
        public NumberTextView cyIncreaseText, cyPercentText;
    }

    /**
     * Stored as the tag of each child row view so that a reused row skips the view lookups.
     */
    public final class ChildViewHolder {
        public TextView nameText;
        public NumberTextView codeText;
        public NumberTextView priceText;
        public NumberTextView paraText;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A restart happens only if onStop() ran before. The flag is cleared so that a second onStart() call
        // does not start a second cycle.
        if (visible && notHidden && pendingRefresh) {
            refreshHandler.obtainMessage(1).sendToTarget();
            pendingRefresh = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        refreshHandler.removeCallbacks(refreshRunnable);
        // The flag makes onStart() restart the cycle later, but only once visible and notHidden are both
        // true.
        pendingRefresh = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pendingRefresh = false;
        refreshHandler.removeCallbacks(refreshRunnable);
        // This undoes the registration made in onCreate(). The cycle is stopped first so no further tick
        // runs after this point.
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onVisible() {
        // loadData sends a tick at once if the view exists, and that tick schedules the next one
        // 10 seconds later.
        loadData();
        notHidden = true;
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // Only the pending delayed tick is removed, which ends the 10-second loop while the page
        // is not visible.
        refreshHandler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            refreshHandler.removeCallbacks(refreshRunnable);
            notHidden = false;
        } else {
            notHidden = true;
            // When the fragment is shown again, both loads run at once without the trading-time
            // check, and the loop resumes with a tick 10 seconds later.
            loadExponentData();
            loadRankData();
            refreshHandler.postDelayed(refreshRunnable, 10 * 1000);
        }
    }

    @Override
    protected void loadData() {
        // visible comes from the base class. The guard keeps ticks from starting before
        // onCreateView has set viewCreated.
        if (!viewCreated || !visible) {
            return;
        }
        refreshHandler.obtainMessage(1).sendToTarget();
    }

    // 刷新数据的线程
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run sends message 1, which reloads the data and posts this runnable again, so
            // the pair forms a 10-second loop until removeCallbacks removes the pending runnable.
            refreshHandler.obtainMessage(1).sendToTarget();
        }
    };

    // 刷新界面的handler
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 如果没有在交易时间，则不刷新
                    if (isTradingTime() && refreshEnabled) {
                        loadExponentData();
                        loadRankData();
                    }
                    // The next tick is scheduled even when this one skipped loading, so the loop
                    // keeps running outside trading hours and after a drag ends.
                    refreshHandler.postDelayed(refreshRunnable, 10 * 1000);
                    break;

            }
        }
    };


    private void loadRankData() {
        // The request is sent with the device id and the stored user number; the user number is an
        // empty string when none is saved.
        String numberString = Tools.getDeviceUniqueId(activity);
        String userNoString = preferences.getString(AppConfig.getInstance().userNoKey, "");

        ApiClient.getInstance().createApi().getRankRecommend(numberString, userNoString)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RankRecommendBean>() {
                    @Override
                    public void call(RankRecommendBean bean) {
                        // The bean replaces the current data only when sign is "1" and it has at
                        // least one group; otherwise the list keeps its previous contents.
                        if ("1".equals(bean.getSign()) && bean.getArr().size() > 0) {
                            rankBean = bean;
                            updateRankList();
                        } else {
                            headerView.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    private void loadExponentData() {
        ApiClient.getInstance().createApi().getExponent()
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ExponentBean>() {
                    @Override
                    public void call(ExponentBean bean) {
                        // The bean is stored before the check, but fillExponentTexts reads it only
                        // when sign is "1"; any other sign hides the whole index header.
                        exponentBean = bean;
                        if ("1".equals(exponentBean.getSign())) {
                            fillExponentTexts();
                        } else {
                            headerView.setVisibility(View.GONE);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // Refresh is paused while a finger moves and turned back on at ACTION_UP or ACTION_CANCEL.
                // Returning false leaves the touch for the views underneath to handle.
                case MotionEvent.ACTION_MOVE:
                    // ACTION_MOVE turns refreshEnabled off, so a tick that arrives during a drag
                    // skips loading and the list does not change under the finger.
                    refreshEnabled = false;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    refreshEnabled = true;
                    break;
                default:
                    break;
            }
            return false;
        }
    };
}
