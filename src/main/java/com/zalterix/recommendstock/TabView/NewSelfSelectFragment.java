/*
 * Shows the user's stock watch list as two lists aligned by position: a fixed name column on the
 * left and a horizontally scrollable block of figures on the right. Both are bound to the rows of
 * one SelfSelectBean fetched from the server; loadSelfSelectData stores it in selfSelectBean and
 * refreshAdapters binds it. A Handler loop driven by refreshRunnable ticks every 6 seconds and
 * reloads the list only inside the window isTradingTime accepts, and only while no touch drag is
 * under way. Typing in the search box switches the screen to search mode, where searchStock fills
 * searchResults for SearchAdapter; with an empty box the adapter shows searchHistory instead,
 * which is mirrored as JSON under the "searchArray" preference. Tapping a row in either mode opens
 * KLineMainActivity, and the check icon in a search row adds that stock through addStockToList and
 * then reloads the list.
 */
package com.zalterix.recommendstock.TabView;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.BaseClass.BaseFragment;
import com.zalterix.recommendstock.Bean.BaseBean;
import com.zalterix.recommendstock.Bean.SelfSelectBean;
import com.zalterix.recommendstock.CustomToolView.LoadingDialog2;
import com.zalterix.recommendstock.CustomToolView.NumberTextView;
import com.zalterix.recommendstock.CustomToolView.SyncHorizontalScrollView;
import com.zalterix.recommendstock.KLineView.KLineMainActivity;
import com.zalterix.recommendstock.TabView.EditListView.EditListActivity;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.PayDialog;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.UserInfo.PayOrderActivity;
import com.zalterix.recommendstock.network.ApiClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All state lives in fields that the inner adapters and anonymous listeners read directly:
 * selfSelectBean, searchResults and searchHistory. Assigning a new list to one of these fields
 * changes what the matching adapter draws on its next getView or notifyDataSetChanged, without
 * touching the adapter itself.
 */
public class NewSelfSelectFragment extends BaseFragment {
    /**
     * Left and right lists show the same bean rows in the same order. Item clicks on either list
     * go to stockItemClickListener, so a position means the same bean row in both lists.
     */
    private ListView leftListView;
    private ListView rightListView;
    private LinearLayout selfSelectList;
    private ScrollView leftScroll;
    private RelativeLayout titleBar;
    private Button cancelButton;

    private LinearLayout totalLayout;
    private View rootView;
    /**
     * Assigned only in the success callback of syncStockList, so it is null until the first
     * response arrives. The list adapters are created only in refreshAdapters, which runs right
     * after this assignment. Rows are read by fixed column index. Column 0 is a name string of the
     * form name（code）, column 1 is the value shown as latest price, and column 2 is the base that
     * every change figure is measured against; the other columns up to 15 are read in
     * RightAdapter.
     */
    private SelfSelectBean selfSelectBean;
    private final String syncListKey = "synlistdata";
    private final String addStockKey = "addstock";
    // 搜索关键字key
    private final String searchKeyName = "searchKey";
    private final String searchHistoryKey = "searchHistory";
    private final String addStockSearchKey = "addStockSearch";

    LeftAdapter leftAdapter;
    RightAdapter rightAdapter;
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;
    private Activity activity;

    //收藏操作相关
    private EditText searchBox;
    private SearchAdapter searchAdapter;
    private ListView searchListView;
    /**
     * Rows from the last searchStock response. Each row is read as: 0 the code with its exchange
     * suffix, 1 the name, 2 the value passed as the "rong" extra, and 3 the string "1" when the
     * row is already marked. It is replaced by a new empty list whenever search mode is left.
     */
    private List<List> searchResults;
    /**
     * Rows the user opened from search results. It mirrors the JSON stored under "searchArray" and
     * is replaced as a whole by syncSearchHistory with the server's answer. Leaving search mode
     * empties only this in-memory copy; the stored JSON stays, so the next tap on the search box
     * can rebuild the list.
     */
    private List<List> searchHistory;
    /**
     * A new dialog is created and shown, non-cancelable, for each tap on a search row's check
     * icon. It is dismissed when the add request finishes, or earlier when the stock is found to
     * be in the list already.
     */
    private Dialog loadingDialog;

    private LayoutInflater inflater;
    private LinearLayout searchFocusLayout;
    private SyncHorizontalScrollView titleScroll;
    private SyncHorizontalScrollView contentScroll;
    /**
     * Each use assigns a fresh Gson instance first. The field only carries that instance between
     * the lines of one method or callback.
     */
    private com.google.gson.Gson gson;

    // 标题
    private TextView titleText;
    // 标题栏左按钮
    private Button leftButton;
    private Button rightButton;

    /**
     * Set to false while a drag moves either scroll view, and set back to true on release. Message
     * 1 skips the spinner and the reload while it is false, but the 6 s loop keeps ticking either
     * way.
     */
    private boolean refreshEnabled = true;

    public NewSelfSelectFragment() {
    }

    @Override @TargetApi(16) public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view tree and all listeners are built once. If the view is requested again, the
        // cached rootView is returned unchanged, so any setup added in this block runs only on the
        // first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_new_self_select, container, false);
            // Must be non-null before any listener runs: the text watcher and SearchAdapter call
            // size() on it without a null check.
            searchHistory = new ArrayList<List>();
            // The activity is cached here for the adapters, dialogs, system services and network
            // callbacks. All of them use this field rather than calling getActivity() again.
            activity = getActivity();
            leftListView = (ListView) rootView.findViewById(R.id.left_container_listview);
            rightListView = (ListView) rootView.findViewById(R.id.right_container_listview);
            titleScroll = (SyncHorizontalScrollView) rootView.findViewById(R.id.title_horsv);
            contentScroll = (SyncHorizontalScrollView) rootView.findViewById(R.id.content_horsv);
            titleBar = (RelativeLayout) rootView.findViewById(R.id.title_bar);
            titleText = (TextView) titleBar.findViewById(R.id.title_text);
            leftButton = (Button) titleBar.findViewById(R.id.title_btn_left);
            rightButton = (Button) titleBar.findViewById(R.id.title_btn_right);
            cancelButton = (Button) rootView.findViewById(R.id.search_btn_cancle);
            selfSelectList = (LinearLayout) rootView.findViewById(R.id.linearLayout_selfselect_list);
            searchFocusLayout = (LinearLayout) rootView.findViewById(R.id.layout_search_focus);
            leftScroll = (ScrollView) rootView.findViewById(R.id.scrollLeft_list);
            // Each horizontal scroller is handed the other, so the header row of column titles and
            // the data block are wired to each other in both directions.
            titleScroll.setScrollView(contentScroll);
            contentScroll.setScrollView(titleScroll);
            // The system inflater is kept for SearchAdapter, which inflates a new row view on
            // every getView call.
            this.inflater =
                    (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 搜索框
            searchBox = (EditText) rootView.findViewById(R.id.searchbox);
            // setCompoundDrawables, unlike setCompoundDrawablesWithIntrinsicBounds, draws the
            // drawable at whatever bounds it already has. The 20 dp square set on the next lines
            // therefore decides the icon's size in the search box.
            int drawableSize = cn.aigestudio.datepicker.utils.MeasureUtil.dp2px(getContext(), 20.0f);
            Drawable img = getResources().getDrawable(R.drawable.image_search_left);
            img.setBounds(0, 0, drawableSize, drawableSize);
            searchBox.setCompoundDrawables(img, null, null, null);
            searchListView = (ListView) rootView.findViewById(R.id.list_search);
            searchResults = new ArrayList<List>();
            // Created here but attached to searchListView only when a search or a history sync
            // returns rows. Until then the search list has no adapter.
            searchAdapter = new SearchAdapter();
            totalLayout = (LinearLayout) rootView.findViewById(R.id.linearlayout_selfselect_total);
            titleText.setText("自选股");
            // Resized to 50 x 50 dp through Tools.dipToPx so the button keeps the same physical
            // size on any screen density. Its background is then removed, leaving only the text
            // visible.
            ViewGroup.LayoutParams dobttons = leftButton.getLayoutParams();
            dobttons.width = Tools.dipToPx(activity, 50.0f);
            dobttons.height = Tools.dipToPx(activity, 50.0f);
            leftButton.setText("专业版");
            leftButton.setLayoutParams(dobttons);
            leftButton.setBackgroundDrawable(null);
            leftButton.setOnClickListener(clickListener);
            // The left button is hidden once "isbuystate" is true. onHiddenChanged() repeats this check each
            // time the fragment is shown again.
            if (this.preferences.getBoolean("isbuystate", false)) {
                leftButton.setVisibility(View.GONE);
            } else {
                leftButton.setVisibility(View.VISIBLE);
            }
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText("编辑");
            rightButton.setOnClickListener(clickListener);
            searchBox.addTextChangedListener(searchWatcher);
            searchBox.setOnClickListener(clickListener);
            cancelButton.setOnClickListener(clickListener);
            // Both lists share one listener, which reads the bean row at the clicked position.
            // This works because the two lists are bound to the same rows.
            leftListView.setOnItemClickListener(stockItemClickListener);
            rightListView.setOnItemClickListener(stockItemClickListener);
            searchListView.setOnItemClickListener(searchResultClickListener);
            // The listener goes on the vertical ScrollView around the left list and on the
            // horizontal content scroller. A drag in either one pauses the refresh loop through
            // refreshEnabled.
            leftScroll.setOnTouchListener(touchListener);
            contentScroll.setOnTouchListener(touchListener);
            loadingImage = (ImageView) rootView.findViewById(R.id.img);
            // The image's drawable in the layout must be an AnimationDrawable; any other type
            // makes this cast throw ClassCastException on the first creation of the view.
            loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        }
        return rootView;
    }

    /**
     * When isHidden() is false, this loads once and starts the 6 s loop. Otherwise it does nothing beyond
     * super.onResume().
     */
    @Override public void onResume() {
        super.onResume();
        // A fragment that is already hidden when resumed does not start here. It waits for
        // onHiddenChanged(false), which runs the same load and post.
        if (!isHidden()) {
            loadSelfSelectData();
            handler.postDelayed(refreshRunnable, 6000);
        }
    }

    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // removeCallbacks removes only refreshRunnable. A hideLoadingRunnable already posted by
        // message 3 still fires once and starts one more load after the fragment is hidden.
        if (hidden) {
            handler.removeCallbacks(refreshRunnable);
        } else {
            // The purchase flag is read again on each show, so the button follows the preference's
            // current value rather than the value seen when the view was built.
            if (preferences.getBoolean("isbuystate", false)) {
                leftButton.setVisibility(View.GONE);
            } else {
                leftButton.setVisibility(View.VISIBLE);
            }
            loadSelfSelectData();
            handler.postDelayed(refreshRunnable, 6000);
        }
    }

    /**
     * Returns true only when the date stored under "latesDate" equals today's date in GMT+08 and
     * the clock is between 09:15 and 11:31, or between 13:00 and 15:01, both ends included.
     * Examples: 09:14 gives false, 09:15 true, 11:31 true, 11:32 false, 12:40 false, 13:00 true,
     * 15:01 true, 15:02 false, 16:00 false. When the stored date differs from today's date, the
     * result is false whatever the time.
     */
    private boolean isTradingTime() {
        String latestDate = getActivity().getSharedPreferences(AppConfig.getInstance().prefsName,
                Context.MODE_PRIVATE).getString("latesDate", "");
        // The pattern puts date and time into one string, and splitting on "#" yields exactly two
        // parts, for example "2020-01-02" and "10:05". The date part is compared
        // case-insensitively with the stored date, and the time part is split again into hour and
        // minute.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd#HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String[] ds = sdf.format(new Date()).split("#");
        if (ds.length == 2 && (latestDate.equalsIgnoreCase(ds[0]))) {
            String[] times = ds[1].split(":");
            if (times.length == 2) {
                int h = Integer.valueOf(times[0]);
                int m = Integer.valueOf(times[1]);
                // Hours before 9 and from 16 on fail at once. Inside that range, each of the four
                // checks below cuts one gap: before 09:15, after 15:01, after 11:31, and the whole
                // 12 o'clock hour. Any time that passes all four checks returns true.
                if (h < 9) {
                    return false;
                } else if (h >= 16) {
                    return false;
                } else {
                    if (h == 9 && m < 15) {
                        return false;
                    } else if (h == 15 && m > 1) {
                        return false;
                    } else if (h == 11 && m > 31) {
                        return false;
                    } else if (h == 12) {
                        // 中午不刷新
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Posting this only sends message 1. Case 1 posts this runnable again after 6000 ms, so once
     * started the loop keeps itself going. It ends only through removeCallbacks(refreshRunnable),
     * called in onHiddenChanged(true), onPause(), onDetach() and before EditListActivity is opened.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override public void run() {
            handler.obtainMessage(1).sendToTarget();
        }
    };

    /**
     * Runs 1008 ms after message 3. It hides the spinner, starts the actual reload, and then stops
     * the animation. The request is sent from here, not from message 1, so the spinner is shown
     * for about a second before each reload request goes out.
     */
    Runnable hideLoadingRunnable = new Runnable() {
        @Override public void run() {
            loadingImage.setVisibility(View.GONE);
            loadSelfSelectData();
            if (loadingAnimation.isRunning()) {
                loadingAnimation.stop();
            }
        }
    };
    /**
     * Message codes: 1 is the periodic tick posted by refreshRunnable, 2 reloads the list at once
     * (sent after a stock is added), and 3 schedules hideLoadingRunnable. Case 3 has no break, but
     * it is the last case, so control simply leaves the switch.
     */
    Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 刷新自选股
                case 1:
                    // AnimationDrawable.start() does nothing while a run is active. Stopping first
                    // lets the start() below begin a fresh run on every tick inside the trading
                    // window.
                    if (loadingAnimation.isRunning()) {
                        loadingAnimation.stop();
                    }
                    // Both conditions are needed. Outside trading time, or while refreshEnabled is
                    // false during a drag, the tick only stops the animation and reposts itself,
                    // so nothing is fetched.
                    if (isTradingTime() && refreshEnabled) {
                        loadingImage.setVisibility(View.VISIBLE);
                        loadingAnimation.clearColorFilter();
                        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
                        loadingAnimation.start();
                        handler.obtainMessage(3).sendToTarget();
                    }
                    // Reposted on every tick, whatever the condition above returned, so the loop
                    // also runs outside trading hours. For example, at 12:30 each tick does
                    // nothing but repost until 13:00, when the reloads start again without any
                    // other trigger.
                    handler.postDelayed(refreshRunnable, 6000);
                    break;
                // 加载自选股数据
                case 2:
                    loadSelfSelectData();
                    break;
                // 隐藏刷新小图标
                case 3:
                    // With 6000 ms ticks and this 1008 ms delay, each reload request during
                    // trading time goes out about one second into its six-second cycle.
                    handler.postDelayed(hideLoadingRunnable, 1008);
            }
        }
    };

    /**
     * The user is identified by the device id and the stored user number. bindUntilEvent(DESTROY)
     * drops the subscription when the fragment is destroyed, so neither callback runs against
     * destroyed views. The request runs on the io scheduler and the callbacks run on the main
     * thread. On success the bean is replaced and both lists are rebound. A failure is ignored,
     * and the rows from the last successful load stay on screen.
     */
    private void loadSelfSelectData() {
        String deviceId = Tools.getDeviceUniqueId(activity);
        String userNo = preferences.getString(AppConfig.getInstance().userNoKey, "");
        ApiClient.getInstance().createApi().syncStockList(deviceId, userNo)
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<SelfSelectBean>() {
                    @Override public void call(SelfSelectBean bean) {
                        selfSelectBean = bean;
                        refreshAdapters();
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                    }
                });
    }

    OnItemClickListener stockItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), KLineMainActivity.class);
            // The code is the text between the full-width "（" and the last character. Example:
            // "Name（600000.SS）" gives "600000.SS", because the trailing "）" is dropped. The whole
            // bean goes along as "stock_value", and "position" marks which of its rows was tapped.
            String stock = selfSelectBean.getArr().get(position).get(0).toString();
            String stockNo = stock.substring(stock.indexOf("（") + 1, stock.length() - 1);
            intent.putExtra("stock_no", stockNo);
            intent.putExtra("stock_value", selfSelectBean);
            intent.putExtra("rong", selfSelectBean.getArr().get(position).get(4).toString());
            intent.putExtra("position", position);
            getActivity().startActivity(intent);
        }
    };

    OnItemClickListener searchResultClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), KLineMainActivity.class);
            // The mode is picked from the search box text, using the same rule SearchAdapter uses
            // to choose its rows. That keeps position pointing into the same list the adapter
            // drew.
            if (!searchBox.getText().toString().equals("")) {
                String stockNo = null;
                if (searchResults.size() > 0) {
                    stockNo = searchResults.get(position).get(0).toString();
                    intent.putExtra("stock_no", stockNo);
                    intent.putExtra("stock_name", searchResults.get(position).get(1).toString());
                    intent.putExtra("rong", searchResults.get(position).get(2).toString());
                    intent.putExtra("position", position);

                    // A row is skipped when any history row contains an element equal to the code.
                    // List.contains checks every element, not only element 0. Example: a history
                    // row holding "600000.SS" keeps a second tap on that result from adding a
                    // duplicate. When a row is added, the whole history is written back as one
                    // JSON array.
                    boolean existRecord = false;
                    if (searchHistory.size() > 0) {
                        for (List myList : searchHistory) {
                            if (myList.contains(stockNo)) {
                                existRecord = true;
                                break;
                            }
                        }
                    }

                    if (!existRecord) {
                        searchHistory.add(searchResults.get(position));
                        gson = new com.google.gson.Gson();
                        String backupData = gson.toJson(searchHistory);
                        editor.putString("searchArray", backupData);
                        editor.commit();
                    }
                }
            } else {
                if (searchHistory.size() > 0) {
                    intent.putExtra("stock_no", searchHistory.get(position).get(0).toString());
                    intent.putExtra("stock_name", searchHistory.get(position).get(1).toString());
                    intent.putExtra("rong", searchHistory.get(position).get(2).toString());
                    intent.putExtra("position", position);
                }
            }
            // These steps leave search mode. The two lists are reset before setText(""), so the
            // watcher's empty-text branch sees an empty history and brings back the title bar and
            // the list. Only after that does the detail page open.
            InputMethodManager imm =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
            titleBar.setVisibility(View.VISIBLE);
            totalLayout.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            searchResults = new ArrayList<List>();
            searchHistory = new ArrayList<List>();
            searchBox.setText("");
            getActivity().startActivity(intent);
        }
    };

    /**
     * The list adapters are created once and afterwards only notified.
     * Tools.fixListViewHeight(leftListView) runs on both paths. searchAdapter is created in
     * onCreateView; here it is created only if it is still missing.
     */
    @TargetApi(16) private void refreshAdapters() {
        if (searchAdapter == null) {
            searchAdapter = new SearchAdapter();
        }
        // Both adapters are built as a pair: if either is missing, both are created again and
        // attached again, and otherwise both are only notified.
        if (leftAdapter == null || rightAdapter == null) {
            leftAdapter = new LeftAdapter();
            rightAdapter = new RightAdapter();
            leftListView.setAdapter(leftAdapter);
            rightListView.setAdapter(rightAdapter);
            Tools.fixListViewHeight(leftListView);
        } else {
            leftAdapter.notifyDataSetChanged();
            rightAdapter.notifyDataSetChanged();
            Tools.fixListViewHeight(leftListView);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            switch (v.getId()) {
                // Leaves search mode with the same steps used after a result is opened, but opens
                // nothing. The stored history JSON is kept.
                case R.id.search_btn_cancle:
                    InputMethodManager imm =
                            (InputMethodManager) activity.getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                    titleBar.setVisibility(View.VISIBLE);
                    totalLayout.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    searchResults = new ArrayList<List>();
                    searchHistory = new ArrayList<List>();
                    searchBox.setText("");
                    break;
                case R.id.searchbox:
                    // Each tap on the box asks the server again for the stored history codes.
                    // There is no cached copy in between.
                    syncSearchHistory();
                    break;
                case R.id.title_btn_left:
                    // When Tools.isFastDoubleClick() reports a repeated tap, the click is dropped,
                    // so a quick second tap opens no second page.
                    if (Tools.isFastDoubleClick()) {
                        return;
                    }
                    openProPayPage();
                    break;
                case R.id.title_btn_right:
                    if (Tools.isFastDoubleClick()) {
                        return;
                    }
                    // The refresh loop is stopped before EditListActivity opens with the current
                    // bean and request code 111. It starts again only through onResume() or onHiddenChanged(false).
                    handler.removeCallbacks(refreshRunnable);
                    Intent intent = new Intent(activity, EditListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("selfSelectBean", selfSelectBean);
                    intent.putExtras(bundle);
                    // Started through the activity rather than the fragment, so the result with
                    // request code 111 is delivered to the host activity's onActivityResult, not
                    // to this fragment's.
                    activity.startActivityForResult(intent, 111);
                    break;
            }
        }
    };

    // 从服务器取出搜索历史
    private void syncSearchHistory() {
        // Rebuilds the history from the codes stored locally. Each stored row's element 0 is cut
        // to its first six characters, for example "600000.SS" becomes "600000". The codes are
        // sent as one JSON array, and the server's rows become the new history. When the parsed
        // list is null or empty, nothing happens: no request is sent and the layout does not
        // change.
        gson = new com.google.gson.Gson();
        // Parsed with List.class, so Gson builds plain lists of lists. Element 0 of each row must
        // be a String for the cast in the loop below.
        List<List> myList = gson.fromJson(preferences.getString("searchArray", ""), List.class);

        if (myList != null && myList.size() > 0) {
            List<String> myCodes = new ArrayList<String>();
            for (List myItem : myList) {
                myCodes.add(((String) myItem.get(0)).substring(0, 6));
            }
            String gsonInfo = gson.toJson(myCodes);

            Map<String, String> nativeParams = new HashMap<String, String>();
            String deviceId = Tools.getDeviceUniqueId(activity);
            String userNo = preferences.getString(AppConfig.getInstance().userNoKey, "");
            ApiClient.getInstance().createApi().searchStockList(deviceId, userNo, gsonInfo)
                    .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.functions.Action1<List<List>>() {
                        @Override public void call(List<List> listItems) {
                            // The server's rows replace the history both in the preference and in
                            // memory. The adapter is attached only when there are rows. The layout
                            // switches to search mode only if the box is still empty, so a sync
                            // that returns after the user has started typing leaves the
                            // search-result layout as it is.
                            if (listItems.toString().length() > 0) {
                                gson = new com.google.gson.Gson();
                                editor.putString("searchArray", gson.toJson(listItems));
                                editor.commit();
                                searchHistory = listItems;
                                if (searchHistory.size() > 0) {
                                    searchListView.setAdapter(searchAdapter);
                                    searchAdapter.notifyDataSetChanged();
                                }
                                if (searchBox.getText().toString().equals("")) {
                                    // The title bar passes through INVISIBLE and ends GONE, so it
                                    // takes no space. The list block is only made INVISIBLE, so it
                                    // keeps its space under the search list.
                                    titleBar.setVisibility(View.INVISIBLE);
                                    titleBar.setVisibility(View.GONE);
                                    totalLayout.setVisibility(View.INVISIBLE);
                                    cancelButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // The failure dialog has one button, and that button only
                                // dismisses the dialog. The stored history is not touched on this
                                // path.
                                new PayDialog.Builder(activity).setTitle("同步失败")
                                        .setMessage("请检查您的网络")
                                        .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override public void onClick(DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .create()
                                        .show();
                            }
                        }
                    }, new rx.functions.Action1<Throwable>() {
                        @Override public void call(Throwable throwable) {
                            new PayDialog.Builder(activity).setTitle("同步失败")
                                    .setMessage("请检查您的网络")
                                    .setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .create()
                                    .show();
                        }
                    });

        }
    }

    // 依据关键字从服务器请求返回结果
    private void searchStock(CharSequence s) {
        String deviceId = Tools.getDeviceUniqueId(activity);
        String userNo = preferences.getString(AppConfig.getInstance().userNoKey, "");
        // Every caller passes the current text of the search box: the watcher on each change, and
        // the add callback after a stock is added. The auto-open check below therefore reads the
        // same text that was searched.
        String key = s.toString();
        ApiClient.getInstance().createApi().searchStock(deviceId, userNo, key)
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<List<List>>() {
                    @Override public void call(List<List> listItems) {
                        searchResults = listItems;

                        // Non-empty results are drawn at once. In addition, when the box holds
                        // exactly six digits and the server returned exactly one row, that row is
                        // opened directly, just as if it had been tapped.
                        if (searchResults != null && searchResults.size() != 0) {
                            searchListView.setAdapter(searchAdapter);
                            searchAdapter.notifyDataSetChanged();
                            String searchCode = searchBox.getText().toString();
                            Pattern pattern = Pattern.compile("[0-9]*"); //正则表达式
                            Matcher isNum = pattern.matcher(searchCode);  //匹配是否为数字
                            // matches() needs the whole text to be digits. Examples: "600000" with
                            // one hit opens the detail page; "60000" only lists its results;
                            // "60000a" only lists its results; "600000" with two hits lists both.
                            if (isNum.matches() && searchCode.length() == 6) {
                                if (searchResults.size() == 1) {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), KLineMainActivity.class);
                                    String stockNo = null;
                                    stockNo = searchResults.get(0).get(0).toString();
                                    intent.putExtra("stock_no", stockNo);
                                    intent.putExtra("stock_name",
                                            searchResults.get(0).get(1).toString());
                                    intent.putExtra("rong", searchResults.get(0).get(2).toString());
                                    intent.putExtra("position", 0);

                                    // Uses the same duplicate check and the same JSON write-back
                                    // as a tapped result, so an auto-opened stock is also recorded
                                    // in the history.
                                    boolean existRecord = false;
                                    if (searchHistory.size() > 0) {
                                        for (List myList : searchHistory) {
                                            if (myList.contains(stockNo)) {
                                                existRecord = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (!existRecord) {
                                        searchHistory.add(searchResults.get(0));
                                        gson = new com.google.gson.Gson();
                                        String backupData = gson.toJson(searchHistory);
                                        editor.putString("searchArray", backupData);
                                        editor.commit();
                                    }
                                    InputMethodManager imm = (InputMethodManager) activity
                                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                                    titleBar.setVisibility(View.VISIBLE);
                                    totalLayout.setVisibility(View.VISIBLE);
                                    cancelButton.setVisibility(View.GONE);
                                    // The lists are reset before setText(""), so the text watcher
                                    // restores the normal layout before the detail page starts.
                                    searchResults = new ArrayList<List>();
                                    searchHistory = new ArrayList<List>();
                                    searchBox.setText("");
                                    getActivity().startActivity(intent);
                                }
                            }
                        } else {
                            // A null or empty response shows a toast. The list is then made
                            // non-null and cleared, so getCount returns 0 and the search list is
                            // drawn empty.
                            Toast.makeText(getContext(), "未能查询到数据！", Toast.LENGTH_LONG).show();
                            if (searchResults == null) {
                                searchResults = new ArrayList<List>();
                            }
                            searchResults.clear();
                            searchListView.setAdapter(searchAdapter);
                            searchAdapter.notifyDataSetChanged();
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    // On a network failure only a toast is shown, and the previous results stay in
                    // the list.
                    @Override public void call(Throwable throwable) {
                        Toast.makeText(activity, "请检查网络！", Toast.LENGTH_LONG).show();
                    }
                });
    }

    // 搜索框文字变化监听器
    private TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // One request is sent per text change, with no debounce. Typing "600000" one key at a
            // time sends six requests, one for each prefix, and each response replaces
            // searchResults.
            if (s.length() > 0) {

                titleBar.setVisibility(View.INVISIBLE);
                titleBar.setVisibility(View.GONE);
                totalLayout.setVisibility(View.INVISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                searchStock(s);
            } else {
                // With an empty box, the results are dropped. If history exists, notifying the
                // adapter makes it draw the history plus the delete row; otherwise the screen goes
                // back to the title bar and the list.
                searchResults = new ArrayList<List>();
                if (searchHistory.size() > 0) {
                    searchAdapter.notifyDataSetChanged();
                } else {
                    titleBar.setVisibility(View.VISIBLE);
                    totalLayout.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    // 左边股票列表
    public class LeftAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // getArr() may be null, in which case the list shows no rows. getView does not check
            // for null, because it is called only for positions below this count.
            if (selfSelectBean.getArr() != null) {
                return selfSelectBean.getArr().size();
            } else {
                return 0;
            }

        }

        @Override
        public Object getItem(int position) {
            if (selfSelectBean.getArr() != null) {
                return selfSelectBean.getArr().get(position);
            }
            return null;

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows keep their holder in the view tag, so findViewById runs only once per
         * inflated row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ContentItemHolder holder = null;
            if (convertView != null) {
                view = convertView;
                holder = (ContentItemHolder) view.getTag();
            } else {
                holder = new ContentItemHolder();
                view = LayoutInflater.from(activity)
                        .inflate(R.layout.custom_newselfselect_list_content, leftListView, false);
                holder.nameText = (TextView) view.findViewById(R.id.newself_stock_name);
                holder.codeText = (NumberTextView) view.findViewById(R.id.newself_stock_no);
                holder.stateIcon = (ImageView) view.findViewById(R.id.newself_selfselect_state);
                holder.rongIcon = (ImageView) view.findViewById(R.id.newself_selfselect_Rong);
                view.setTag(holder);
            }
            //set icons
            holder.stateIcon.setImageResource(0);
            if (selfSelectBean.getArr().get(position).get(3) != null) {
                if (Float.parseFloat(selfSelectBean.getArr().get(position).get(3).toString())
                        <= -20.0f) {
                    holder.stateIcon.setImageDrawable(
                            Tools.loadBitmapDrawable(activity, R.drawable.green_arrow));
                } else if (Float.parseFloat(selfSelectBean.getArr().get(position).get(3).toString())
                        > -20.0f && Float.parseFloat(
                        selfSelectBean.getArr().get(position).get(3).toString()) < 0) {
                    holder.stateIcon.setImageDrawable(
                            Tools.loadBitmapDrawable(activity, R.drawable.blue_arrow));
                } else if (Float.parseFloat(selfSelectBean.getArr().get(position).get(3).toString())
                        > 0 && Float.parseFloat(
                        selfSelectBean.getArr().get(position).get(3).toString()) <= 20.0f) {
                    holder.stateIcon.setImageDrawable(
                            Tools.loadBitmapDrawable(activity, R.drawable.yellow_arrow));
                } else if (Float.parseFloat(selfSelectBean.getArr().get(position).get(3).toString())
                        > 20.0f) {
                    holder.stateIcon.setImageDrawable(
                            Tools.loadBitmapDrawable(activity, R.drawable.red_arrow));
                }
            }
            // The rong icon appears only when column 4's string is exactly "1". In every other
            // case it is set to GONE, which also hides the icon left behind by a recycled row.
            if (selfSelectBean.getArr().get(position).get(4) != null && selfSelectBean.getArr()
                    .get(position)
                    .get(4)
                    .toString()
                    .equals("1")) {
                ImageLoader.loadImageRes(holder.rongIcon, R.drawable.rong);
                holder.rongIcon.setVisibility(View.VISIBLE);
            } else {
                holder.rongIcon.setVisibility(View.GONE);
            }
            // The arrow is shown only when column 2 is above 0. Otherwise it is INVISIBLE, which
            // keeps its space in the row, so the rows stay aligned.
            if (selfSelectBean.getArr().get(position).get(2) != null && Float.parseFloat(
                    selfSelectBean.getArr().get(position).get(2).toString()) > 0) {
                holder.stateIcon.setVisibility(View.VISIBLE);
            } else {
                holder.stateIcon.setVisibility(View.INVISIBLE);
            }
            //set text
            String tempString = selfSelectBean.getArr().get(position).get(0).toString();
            holder.nameText.setText(tempString.substring(0, tempString.indexOf("（")));
            holder.codeText.setText(
                    tempString.substring(tempString.indexOf("（") + 1, tempString.indexOf(".")));
            return view;
        }
    }

    // 右边数据列表
    public class RightAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (selfSelectBean.getArr() != null) {
                return selfSelectBean.getArr().size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (selfSelectBean.getArr() != null) {
                return selfSelectBean.getArr().get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            final RightRowHolder holder;
            if (convertView != null) {
                view = convertView;
                holder = (RightRowHolder) view.getTag();
          } else {
                holder = new RightRowHolder();
                view = LayoutInflater.from(activity)
                        .inflate(R.layout.custom_newselfselect_list_right, null);
                holder.latestPrice = (NumberTextView) view.findViewById(R.id.new_stock_item1);
                holder.changePercent = (NumberTextView) view.findViewById(R.id.new_stock_item2);
                holder.changeAmount = (NumberTextView) view.findViewById(R.id.new_stock_item3);
                holder.turnoverPercent = (NumberTextView) view.findViewById(R.id.new_stock_item4);
                holder.turnoverValue = (NumberTextView) view.findViewById(R.id.new_stock_item5);
                holder.turnoverRate = (NumberTextView) view.findViewById(R.id.new_stock_item6);
                holder.volumeRatio = (NumberTextView) view.findViewById(R.id.new_stock_item7);
                holder.peRatio = (NumberTextView) view.findViewById(R.id.new_stock_item8);
                holder.pbRatio = (NumberTextView) view.findViewById(R.id.new_stock_item9);
                holder.openPrice = (NumberTextView) view.findViewById(R.id.new_stock_item10);
                holder.prevClose = (NumberTextView) view.findViewById(R.id.new_stock_item11);
                holder.highPrice = (NumberTextView) view.findViewById(R.id.new_stock_item12);
                    holder.lowPrice = (NumberTextView) view.findViewById(R.id.new_stock_item13);
                    holder.changeRatio = (NumberTextView) view.findViewById(R.id.new_stock_item14);
                    holder.amplitude = (NumberTextView) view.findViewById(R.id.new_stock_item15);
                holder.marketCap = (NumberTextView) view.findViewById(R.id.new_stock_item16);
                holder.floatCap = (NumberTextView) view.findViewById(R.id.new_stock_item17);
                view.setTag(holder);
          }
          // Each branch below colors only some cells, and only under some conditions. Setting
          // every cell back to black first means a recycled row never keeps a color from the row
          // it showed before.
          holder.latestPrice.setTextColor(Color.BLACK);
          holder.changePercent.setTextColor(Color.BLACK);
          holder.changeAmount.setTextColor(Color.BLACK);
          holder.turnoverPercent.setTextColor(Color.BLACK);
          holder.turnoverValue.setTextColor(Color.BLACK);
          holder.turnoverRate.setTextColor(Color.BLACK);
          holder.volumeRatio.setTextColor(Color.BLACK);
          holder.peRatio.setTextColor(Color.BLACK);
          holder.pbRatio.setTextColor(Color.BLACK);
          holder.openPrice.setTextColor(Color.BLACK);
          holder.prevClose.setTextColor(Color.BLACK);
          holder.highPrice.setTextColor(Color.BLACK);
          holder.lowPrice.setTextColor(Color.BLACK);
          holder.changeRatio.setTextColor(Color.BLACK);
          holder.amplitude.setTextColor(Color.BLACK);
          holder.marketCap.setTextColor(Color.BLACK);
          holder.floatCap.setTextColor(Color.BLACK);
            // Rows whose column 0 equals one of these five name strings take the shorter branch
            // further down, which shows only price, change, open, close, high and low and fills
            // the other cells with "---".
            if (!(selfSelectBean.getArr()
                    .get(position)
                    .get(0)
                    .toString()
                    .equals("沪深300（1B0300.SS）")) && !(selfSelectBean.getArr()
                    .get(position)
                    .get(0)
                    .toString()
                    .equals("中小板指（399005.SZ）")) && !(selfSelectBean.getArr()
                    .get(position)
                    .get(0)
                    .toString()
                    .equals("创业板指（399006.SZ）")) && !(selfSelectBean.getArr()
                    .get(position)
                    .get(0)
                    .toString()
                    .equals("深证成指（399001.SZ）")) && !(selfSelectBean.getArr()
                    .get(position)
                    .get(0)
                    .toString()
                    .equals("上证指数（1A0001.SS）"))) {

                    // Change example: column 1 = 10.50 and column 2 = 10.00 gives a difference of
                    // 0.50. Dividing by 10.00 gives 0.05, so the cell shows "5.00%" and the change
                    // amount shows "0.50".
                    holder.latestPrice.setText(String.format("%.2f", Float.parseFloat(
                            selfSelectBean.getArr().get(position).get(1).toString())));
                    float temp1 =
                            Float.parseFloat(selfSelectBean.getArr().get(position).get(1).toString())
                                    - Float.parseFloat(
                                    selfSelectBean.getArr().get(position).get(2).toString());
                    float temp2 = temp1 / Float.parseFloat(
                            selfSelectBean.getArr().get(position).get(2).toString());
                    holder.changePercent.setText(String.format("%.2f%%", temp2 * 100));
                    // The color follows the sign of the difference: positive is red, text exactly
                    // "0.00%" is black, and negative is green. The zero case compares the
                    // formatted text, so a difference that rounds to zero and is not positive
                    // shows black.
                    if ((Float.parseFloat(selfSelectBean.getArr().get(position).get(1).toString())
                            - Float.parseFloat(
                            selfSelectBean.getArr().get(position).get(2).toString())) > 0) {
                        holder.latestPrice.setTextColor(getResources().getColor(R.color.color_red));
                        holder.changePercent.setTextColor(getResources().getColor(R.color.color_red));
                    } else if ("0.00%".equals(holder.changePercent.getText().toString())) {
                        holder.latestPrice.setTextColor(getResources().getColor(R.color.color_black));
                        holder.changePercent.setTextColor(getResources().getColor(R.color.color_black));
                    } else if ((Float.parseFloat(selfSelectBean.getArr().get(position).get(1).toString())
                            - Float.parseFloat(
                            selfSelectBean.getArr().get(position).get(2).toString())) < 0) {
                        holder.latestPrice.setTextColor(getResources().getColor(R.color.color_green));
                        holder.changePercent.setTextColor(getResources().getColor(R.color.color_green));
                    }
                    float temp3 =
                            Float.parseFloat(selfSelectBean.getArr().get(position).get(1).toString())
                                    - Float.parseFloat(
                                    selfSelectBean.getArr().get(position).get(2).toString());
                    holder.changeAmount.setText(String.format("%.2f", temp3));
                    if ((Float.parseFloat(selfSelectBean.getArr().get(position).get(1).toString())
                            - Float.parseFloat(
                            selfSelectBean.getArr().get(position).get(2).toString())) > 0) {
                        holder.changeAmount.setTextColor(getResources().getColor(R.color.color_red));
                    } else if ("0.00".equals(holder.changeAmount.getText().toString())) {
                        holder.changeAmount.setTextColor(getResources().getColor(R.color.color_black));
                    } else if ((Float.parseFloat(selfSelectBean.getArr().get(position).get(1).toString())
                            - Float.parseFloat(
                            selfSelectBean.getArr().get(position).get(2).toString())) < 0) {
                        holder.changeAmount.setTextColor(getResources().getColor(R.color.color_green));
                    }
                    // Column 9 is shown as a percent without multiplying by 100. For example, 2.5
                    // shows "2.50%".
                    holder.turnoverPercent.setText(String.format("%.2f%%",
                            Float.parseFloat(selfSelectBean.getArr().get(position).get(9).toString())));
                    if (Float.parseFloat(selfSelectBean.getArr().get(position).get(9).toString())
                            > 0) {
                        holder.turnoverPercent.setTextColor(getResources().getColor(R.color.color_red));
                    } else if ("0.00".equals(holder.turnoverPercent.getText().toString())) {
                        holder.turnoverPercent.setTextColor(getResources().getColor(R.color.color_black));
                    } else if (Float.parseFloat(selfSelectBean.getArr().get(position).get(9).toString())
                            < 0) {
                        holder.turnoverPercent.setTextColor(getResources().getColor(R.color.color_green));
                    }
                    // Column 10 is divided by 100 and then by 10000 and shown with the 万 suffix.
                    // For example, 123456789 becomes 123.456789 and shows "123.46万".
                    holder.turnoverValue.setText(String.format("%.2f万", Float.parseFloat(
                            selfSelectBean.getArr().get(position).get(10).toString()) / 100 / 10000));
                // The rate is column 10 divided by (column 11 × 1e8 ÷ column 2), times 100.
                // Example: 5e7 / (20 × 1e8 / 10) = 5e7 / 2e8, which gives 25.00%. A zero in any of
                // the three columns shows "---" and avoids the division. A value that cannot be
                // parsed also shows "---", through the catch.
                try {
                    if (Float.parseFloat(selfSelectBean.getArr().get(position).get(11).toString())
                            != 0 && Float.parseFloat(
                            selfSelectBean.getArr().get(position).get(2).toString()) != 0 &&
                            Float.parseFloat(selfSelectBean.getArr().get(position).get(10).toString())
                                    != 0) {
                        holder.turnoverRate.setText(String.format("%.2f%%",
                                Float.parseFloat(
                                        selfSelectBean.getArr().get(position).get(10).toString())
                                        / (Float.parseFloat(
                                        selfSelectBean.getArr().get(position).get(11).toString())
                                        * 1e8f
                                        / Float.parseFloat(selfSelectBean.getArr()
                                        .get(position)
                                        .get(2)
                                        .toString())) * 100f
                        ));
                    } else {
                        holder.turnoverRate.setText("---");
                    }
                } catch (NumberFormatException e) {
                    holder.turnoverRate.setText("---");
                }
                // Colored around 1 rather than 0: above 1 is red, text "1.00" is black, and below
                // 1 is green. The red check comes first, so 1.004, which shows "1.00", is drawn in
                // red.
                holder.volumeRatio.setText(String.format("%.2f",
                        Float.parseFloat(selfSelectBean.getArr().get(position).get(8).toString())));
                if (Float.parseFloat(selfSelectBean.getArr().get(position).get(8).toString()) > 1) {
                    holder.volumeRatio.setTextColor(getResources().getColor(R.color.color_red));
                } else if ("1.00".equals(holder.volumeRatio.getText().toString())) {
                    holder.volumeRatio.setTextColor(getResources().getColor(R.color.color_black));
                } else if (Float.parseFloat(selfSelectBean.getArr().get(position).get(8).toString())
                        < 1) {
                    holder.volumeRatio.setTextColor(getResources().getColor(R.color.color_green));
                }
                // The P/E cell reads column 14 and the P/B cell reads column 13, so the holder
                // order does not follow the column order here.
                holder.peRatio.setText(String.format("%.2f",
                        Float.parseFloat(selfSelectBean.getArr().get(position).get(14).toString())));
                holder.pbRatio.setText(String.format("%.2f",
                        Float.parseFloat(selfSelectBean.getArr().get(position).get(13).toString())));
                // Open, high and low are each colored against the base in column 2, using the same
                // rule: above is red, text "0.00" is black, below is green.
                holder.openPrice.setText(String.format("%.2f",
                        Float.parseFloat(selfSelectBean.getArr().get(position).get(7).toString())));
                if ((Float.parseFloat(selfSelectBean.getArr().get(position).get(7).toString())
                        - Float.parseFloat(
                        selfSelectBean.getArr().get(position).get(2).toString())) > 0) {
                    holder.openPrice.setTextColor(getResources().getColor(R.color.color_red));
                } else if ("0.00".equals(holder.openPrice.getText().toString())) {
                    holder.openPrice.setTextColor(getResources().getColor(R.color.color_black));
                } else if ((Float.parseFloat(selfSelectBean.getArr().get(position).get(7).toString())
                        - Float.parseFloat(
                        selfSelectBean.getArr().get(position).get(2).toString())) < 0) {
                    holder.openPrice.setTextColor(getResources().getColor(R.color.color_green));
                }
                holder.prevClose.setText(String.format("%.2f",
                        Float.parseFloat(selfSelectBean.getArr().get(position).get(2).toString())));
                holder.highPrice.setText(String.format("%.2f",
                        Float.parseFloat(selfSelectBean.getArr().get(position).get(5).toString())));
                if ((Float.parseFloat(selfSelectBean.getArr().get(position).get(5).toString())
                        - Float.parseFloat(
                        selfSelectBean.getArr().get(position).get(2).toString())) > 0) {
                    holder.highPrice.setTextColor(getResources().getColor(R.color.color_red));
                } else if ("0.00".equals(holder.highPrice.getText().toString())) {
                    holder.highPrice.setTextColor(getResources().getColor(R.color.color_black));
                } else if ((Float.parseFloat(selfSelectBean.getArr().get(position).get(5).toString())
                        - Float.parseFloat(
                        selfSelectBean.getArr().get(position).get(2).toString())) < 0) {
                    holder.highPrice.setTextColor(getResources().getColor(R.color.color_green));
                }
                holder.lowPrice.setText(String.format("%.2f",
                        Float.parseFloat(selfSelectBean.getArr().get(position).get(6).toString())));
                if ((Float.parseFloat(selfSelectBean.getArr().get(position).get(6).toString())
                        - Float.parseFloat(
                        selfSelectBean.getArr().get(position).get(2).toString())) > 0) {
                    holder.lowPrice.setTextColor(getResources().getColor(R.color.color_red));
                } else if ("0.00".equals(holder.lowPrice.getText().toString())) {
                    holder.lowPrice.setTextColor(getResources().getColor(R.color.color_black));
                } else if ((Float.parseFloat(selfSelectBean.getArr().get(position).get(6).toString())
                        - Float.parseFloat(
                        selfSelectBean.getArr().get(position).get(2).toString())) < 0) {
                    holder.lowPrice.setTextColor(getResources().getColor(R.color.color_green));
                }
                // Column 15 is multiplied by 100 for display. For example, 0.0123 shows "1.23%",
                // in red because the value is positive.
                holder.changeRatio.setText(String.format("%.2f%%",
                        Float.parseFloat(selfSelectBean.getArr().get(position).get(15).toString())
                                * 100));
                if (Float.parseFloat(selfSelectBean.getArr().get(position).get(15).toString()) * 100
                        > 0) {
                    holder.changeRatio.setTextColor(getResources().getColor(R.color.color_red));
                } else if ("0.00%".equals(holder.changeRatio.getText().toString())) {
                    holder.changeRatio.setTextColor(getResources().getColor(R.color.color_black));
                } else if (Float.parseFloat(
                        selfSelectBean.getArr().get(position).get(15).toString()) * 100 < 0) {
                    holder.changeRatio.setTextColor(getResources().getColor(R.color.color_green));
                }
                // Amplitude is |high − low| divided by the base, times 100. For example, high
                // 10.8, low 9.9 and base 10 give 0.9 / 10 × 100, which shows "9.00%".
                float tempA =
                        Float.parseFloat(selfSelectBean.getArr().get(position).get(5).toString())
                                - Float.parseFloat(
                                selfSelectBean.getArr().get(position).get(6).toString());
                holder.amplitude.setText(String.format("%.2f%%", Math.abs(tempA) /
                        Float.parseFloat(
                                selfSelectBean.getArr().get(position).get(2).toString()) * 100));
                // Columns 11 and 12 are shown unscaled with the 亿 suffix. The turnover rate above
                // multiplies column 11 by 1e8, matching 亿 as 10^8.
                holder.marketCap.setText(String.format("%.2f亿",
                        Float.parseFloat(selfSelectBean.getArr().get(position).get(11).toString())));
                holder.floatCap.setText(String.format("%.2f亿",
                        Float.parseFloat(selfSelectBean.getArr().get(position).get(12).toString())));
            } else {
                // This branch colors by exact float comparison with zero, instead of comparing the
                // formatted text as the other branch does.
                holder.latestPrice.setText(String.format("%.2f",
                        Float.parseFloat(selfSelectBean.getArr().get(position).get(1).toString())));
                float temp1 =
                        Float.parseFloat(selfSelectBean.getArr().get(position).get(1).toString())
                                - Float.parseFloat(
                                selfSelectBean.getArr().get(position).get(2).toString());
                float temp2 = temp1 / Float.parseFloat(
                        selfSelectBean.getArr().get(position).get(2).toString());
                holder.changePercent.setText(String.format("%.2f%%", temp2 * 100));
                if ((Float.parseFloat(selfSelectBean.getArr().get(position).get(1).toString())
                        - Float.parseFloat(
                        selfSelectBean.getArr().get(position).get(2).toString())) > 0) {
                    holder.latestPrice.setTextColor(getResources().getColor(R.color.color_red));
                    holder.changePercent.setTextColor(getResources().getColor(R.color.color_red));
                } else if ((Float.parseFloat(selfSelectBean.getArr().get(position).get(1).toString())
                        - Float.parseFloat(
                        selfSelectBean.getArr().get(position).get(2).toString())) == 0) {
                    holder.latestPrice.setTextColor(getResources().getColor(R.color.color_black));
                    holder.changePercent.setTextColor(getResources().getColor(R.color.color_black));
                } else if ((Float.parseFloat(selfSelectBean.getArr().get(position).get(1).toString())
                        - Float.parseFloat(
                        selfSelectBean.getArr().get(position).get(2).toString())) < 0) {
                    holder.latestPrice.setTextColor(getResources().getColor(R.color.color_green));
                    holder.changePercent.setTextColor(getResources().getColor(R.color.color_green));
                }
                float temp3 =
                        Float.parseFloat(selfSelectBean.getArr().get(position).get(1).toString())
                                - Float.parseFloat(
                                selfSelectBean.getArr().get(position).get(2).toString());
                holder.changeAmount.setText(String.format("%.2f", temp3));
                if ((Float.parseFloat(selfSelectBean.getArr().get(position).get(1).toString())
                        - Float.parseFloat(
                        selfSelectBean.getArr().get(position).get(2).toString())) > 0) {
                    holder.changeAmount.setTextColor(getResources().getColor(R.color.color_red));
                } else if ((Float.parseFloat(selfSelectBean.getArr().get(position).get(1).toString())
                        - Float.parseFloat(
                        selfSelectBean.getArr().get(position).get(2).toString())) == 0) {
                    holder.changeAmount.setTextColor(getResources().getColor(R.color.color_black));
                } else if ((Float.parseFloat(selfSelectBean.getArr().get(position).get(1).toString())
                        - Float.parseFloat(
                        selfSelectBean.getArr().get(position).get(2).toString())) < 0) {
                    holder.changeAmount.setTextColor(getResources().getColor(R.color.color_green));
                }
                // These six cells, and the four set at the end of the branch, have no value for
                // the five listed names.
                holder.turnoverPercent.setText("---");
                holder.turnoverValue.setText("---");
                holder.turnoverRate.setText("---");
                holder.volumeRatio.setText("---");
                holder.peRatio.setText("---");
                holder.pbRatio.setText("---");
                holder.openPrice.setText(String.format("%.2f",
                        Float.parseFloat(selfSelectBean.getArr().get(position).get(7).toString())));
                if ((Float.parseFloat(selfSelectBean.getArr().get(position).get(7).toString())
                        - Float.parseFloat(
                        selfSelectBean.getArr().get(position).get(2).toString())) > 0) {
                    holder.openPrice.setTextColor(getResources().getColor(R.color.color_red));
                } else if ((Float.parseFloat(selfSelectBean.getArr().get(position).get(7).toString())
                        - Float.parseFloat(
                        selfSelectBean.getArr().get(position).get(2).toString())) == 0) {
                    holder.openPrice.setTextColor(getResources().getColor(R.color.color_black));
                } else if ((Float.parseFloat(selfSelectBean.getArr().get(position).get(7).toString())
                        - Float.parseFloat(
                        selfSelectBean.getArr().get(position).get(2).toString())) < 0) {
                    holder.openPrice.setTextColor(getResources().getColor(R.color.color_green));
                }
                holder.prevClose.setText(String.format("%.2f",
                        Float.parseFloat(selfSelectBean.getArr().get(position).get(2).toString())));
                holder.highPrice.setText(String.format("%.2f",
                        Float.parseFloat(selfSelectBean.getArr().get(position).get(5).toString())));
                if ((Float.parseFloat(selfSelectBean.getArr().get(position).get(5).toString())
                        - Float.parseFloat(
                        selfSelectBean.getArr().get(position).get(2).toString())) > 0) {
                    holder.highPrice.setTextColor(getResources().getColor(R.color.color_red));
                } else if ((Float.parseFloat(selfSelectBean.getArr().get(position).get(5).toString())
                        - Float.parseFloat(
                        selfSelectBean.getArr().get(position).get(2).toString())) == 0) {
                    holder.highPrice.setTextColor(getResources().getColor(R.color.color_black));
                } else if ((Float.parseFloat(selfSelectBean.getArr().get(position).get(5).toString())
                        - Float.parseFloat(
                        selfSelectBean.getArr().get(position).get(2).toString())) < 0) {
                    holder.highPrice.setTextColor(getResources().getColor(R.color.color_green));
                }
                holder.lowPrice.setText(String.format("%.2f",
                        Float.parseFloat(selfSelectBean.getArr().get(position).get(6).toString())));
                if ((Float.parseFloat(selfSelectBean.getArr().get(position).get(6).toString())
                        - Float.parseFloat(
                        selfSelectBean.getArr().get(position).get(2).toString())) > 0) {
                    holder.lowPrice.setTextColor(getResources().getColor(R.color.color_red));
                } else if ((Float.parseFloat(selfSelectBean.getArr().get(position).get(6).toString())
                        - Float.parseFloat(
                        selfSelectBean.getArr().get(position).get(2).toString())) == 0) {
                    holder.lowPrice.setTextColor(getResources().getColor(R.color.color_black));
                } else if ((Float.parseFloat(selfSelectBean.getArr().get(position).get(6).toString())
                        - Float.parseFloat(
                        selfSelectBean.getArr().get(position).get(2).toString())) < 0) {
                    holder.lowPrice.setTextColor(getResources().getColor(R.color.color_green));
                }
                holder.changeRatio.setText("---");
                holder.amplitude.setText("---");
                holder.marketCap.setText("---");
                holder.floatCap.setText("---");
            }
            // Float division by a zero base yields Infinity or NaN and throws nothing, so the
            // steps above finish. This block then overwrites all seventeen cells with "--" in
            // light gray. Because column 2 is parsed here again, a value that cannot be parsed
            // throws on this line as well.
            if (Float.parseFloat(
                    selfSelectBean.getArr().get(position).get(2).toString()) == 0) {
                holder.latestPrice.setText("--");
                holder.changePercent.setText("--");
                holder.changeAmount.setText("--");
                holder.turnoverPercent.setText("--");
                holder.turnoverValue.setText("--");
                holder.turnoverRate.setText("--");
                holder.volumeRatio.setText("--");
                holder.peRatio.setText("--");
                holder.pbRatio.setText("--");
                holder.openPrice.setText("--");
                holder.prevClose.setText("--");
                holder.highPrice.setText("--");
                holder.lowPrice.setText("--");
                holder.changeRatio.setText("--");
                holder.amplitude.setText("--");
                holder.marketCap.setText("--");
                holder.floatCap.setText("--");
                holder.latestPrice.setTextColor(getResources().getColor(R.color.color_gray_light));
                holder.changePercent.setTextColor(getResources().getColor(R.color.color_gray_light));
                holder.changeAmount.setTextColor(getResources().getColor(R.color.color_gray_light));
                holder.turnoverPercent.setTextColor(getResources().getColor(R.color.color_gray_light));
                holder.turnoverValue.setTextColor(getResources().getColor(R.color.color_gray_light));
                holder.turnoverRate.setTextColor(getResources().getColor(R.color.color_gray_light));
                holder.volumeRatio.setTextColor(getResources().getColor(R.color.color_gray_light));
                holder.peRatio.setTextColor(getResources().getColor(R.color.color_gray_light));
                holder.pbRatio.setTextColor(getResources().getColor(R.color.color_gray_light));
                holder.openPrice.setTextColor(getResources().getColor(R.color.color_gray_light));
                holder.prevClose.setTextColor(getResources().getColor(R.color.color_gray_light));
                holder.highPrice.setTextColor(getResources().getColor(R.color.color_gray_light));
                holder.lowPrice.setTextColor(getResources().getColor(R.color.color_gray_light));
                holder.changeRatio.setTextColor(getResources().getColor(R.color.color_gray_light));
                holder.amplitude.setTextColor(getResources().getColor(R.color.color_gray_light));
                holder.marketCap.setTextColor(getResources().getColor(R.color.color_gray_light));
                holder.floatCap.setTextColor(getResources().getColor(R.color.color_gray_light));
            }
            return view;
        }
    }

    /**
     * ACTION_MOVE clears refreshEnabled and ACTION_UP or ACTION_CANCEL sets it again. Returning false lets the
     * scroll views still handle the events.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    refreshEnabled = false;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    refreshEnabled = true;
                    break;
            }
            return false;
        }
    };

    /**
     * Cached in the tag of each left-list row so that LeftAdapter can reuse the row's views when
     * the row is recycled.
     */
    static public class ContentItemHolder {
        public NumberTextView codeText;
        public TextView nameText;
        public ImageView stateIcon;
        public ImageView rongIcon;
    }

    /**
     * The seventeen fields match new_stock_item1 to new_stock_item17 in the layout, in declaration
     * order. RightAdapter caches them in the row's tag.
     */
    static public class RightRowHolder {
        // 右面每行数后值
        NumberTextView latestPrice;
        NumberTextView changePercent;
        NumberTextView changeAmount;
        NumberTextView turnoverPercent;
        NumberTextView turnoverValue;
        NumberTextView turnoverRate;
        NumberTextView volumeRatio;
        NumberTextView peRatio;
        NumberTextView pbRatio;
        NumberTextView openPrice;
        NumberTextView prevClose;
        NumberTextView highPrice;
        NumberTextView lowPrice;
        NumberTextView changeRatio;
        NumberTextView amplitude;
        NumberTextView marketCap;
        NumberTextView floatCap;
    }

    /**
     * Built fresh for every search row. SearchAdapter never stores it in a tag or reuses it.
     */
    static public class SearchItemHolder {
        public TextView nameText;
        public TextView codeText;
        public ImageView checkImage;
    }

    /**
     * Holds the delete area of the extra last row that is shown under the history list.
     */
    static public class BottomHolder {
        public RelativeLayout deleteLayout;
    }

    /**
     * Has two modes, chosen from the search box text each time. With text present it draws
     * searchResults. With an empty box it draws searchHistory followed by one delete row. getItem
     * and getItemId return placeholders; clicks are handled by searchResultClickListener and by
     * the listeners set on each row.
     */
    private class SearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Examples: text present with 5 results gives 5 rows. An empty box with 3 history rows
            // gives 4 rows, the last being the delete row. Text present with no results gives 0
            // rows, and so does an empty box with no history.
            if (searchResults.size() > 0 && searchBox.getText().toString().length() > 0) {
                return searchResults.size();
            } else if (searchHistory.size() > 0 && searchBox.getText().toString().length() <= 0) {
                return searchHistory.size() + 1;
            }
            return 0;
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
        public View getView(final int position, View arg1, ViewGroup arg2) {
            // convertView is ignored and a new row is inflated on every call, so no state can leak
            // between rows. The cost is one inflation per visible row on every redraw.
            if (searchResults.size() > 0 && searchBox.getText().toString().length() > 0) {
                final SearchItemHolder holder = new SearchItemHolder();
                arg1 = inflater.inflate(R.layout.custom_listsearch_item, null);
                holder.nameText = (TextView) arg1.findViewById(R.id.searchlist_stock_name);
                holder.codeText = (TextView) arg1.findViewById(R.id.searchlist_stock_no);
                holder.checkImage = (ImageView) arg1.findViewById(R.id.searchlist_check);
                // The check drawable is set only when column 3 equals "1". Rows are never
                // recycled, so no reset is needed for other rows.
                if ((searchResults.get(position)).get(3).equals("1")) {
                    holder.checkImage.setImageResource(R.drawable.right);
                }
                String myString = (searchResults.get(position)).get(0).toString();
                // The code sent to addStockToList is the part before ".". For example, "600000.SS"
                // gives "600000", which is also the code shown in the row.
                final String code = myString.substring(0, myString.indexOf("."));
                holder.codeText.setText(code);
                holder.nameText.setText((searchResults.get(position)).get(1).toString());
                holder.checkImage.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The loading dialog goes up before the duplicate check, and a match
                        // dismisses it again without any request.
                        loadingDialog = LoadingDialog2.createDialog(activity, "");
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                        // The label is built in the same form as the bean's column 0, so it can be
                        // compared directly. Example: name "Name" and code "600000.SS" give
                        // "Name（600000.SS）".
                        String stockNamex =
                                searchResults.get(position).get(1).toString() + "（" + searchResults.get(
                                        position).get(0).toString() + "）";
                        // When selfSelectBean is still null, the loop is skipped and the add
                        // request is sent straight away. When any bean row's column 0 equals the
                        // built label, the stock is treated as already listed and nothing is sent.
                        for (int j = 0; selfSelectBean != null && j < selfSelectBean.getArr().size(); j++) {
                            if (selfSelectBean.getArr().size() != 0) {
                                if (selfSelectBean.getArr().size() - 1 >= j) {
                                    if (selfSelectBean.getArr().get(j).size() != 0) {
                                        if (selfSelectBean.getArr().get(j).get(0).equals(stockNamex)) {
                                            loadingDialog.dismiss();
                                            return;
                                        }
                                    } else {
                                        return;
                                    }
                                } else {
                                    return;
                                }
                            } else {
                                return;
                            }
                        }
                        String deviceId = Tools.getDeviceUniqueId(activity);
                        String stockCode = code;
                        String userNo =
                                preferences.getString(AppConfig.getInstance().userNoKey, "");
                        ApiClient.getInstance().createApi().addStockToList(deviceId, userNo, stockCode)
                                .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                                .subscribeOn(rx.schedulers.Schedulers.io())
                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new rx.functions.Action1<BaseBean>() {
                                    @Override public void call(BaseBean bean) {
                                        loadingDialog.dismiss();
                                        // After an add, the search is run again with the current
                                        // text so that the check marks come back from the server,
                                        // and message 2 reloads the watch list.
                                        searchStock(searchBox.getText().toString());
                                        handler.obtainMessage(2).sendToTarget();
                                    }
                                }, new rx.functions.Action1<Throwable>() {
                                    @Override public void call(Throwable throwable) {
                                        loadingDialog.dismiss();
                                    }
                                });
                    }
                });
            } else if (searchHistory.size() > 0 && searchBox.getText().toString().length() <= 0) {
                // The extra position just past the last history row is the delete row. For
                // example, with 3 history rows, position 3 draws it.
                if (position == searchHistory.size()) {
                    BottomHolder mybottomHolder = new BottomHolder();
                    arg1 = inflater.inflate(R.layout.custom_listsearch_bottom_item, null);
                    mybottomHolder.deleteLayout =
                            (RelativeLayout) arg1.findViewById(R.id.relativelayout_searchlist_del);
                    mybottomHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            // Clears both the stored JSON and the in-memory history. The adapter
                            // then counts 0 rows, but the screen stays in search mode until cancel
                            // is pressed or text is typed.
                            editor.putString("searchArray", "");
                            editor.commit();
                            searchHistory = new ArrayList<List>();
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    final SearchItemHolder holder = new SearchItemHolder();
                    arg1 = inflater.inflate(R.layout.custom_listsearch_item, null);
                    holder.nameText = (TextView) arg1.findViewById(R.id.searchlist_stock_name);
                    holder.codeText = (TextView) arg1.findViewById(R.id.searchlist_stock_no);
                    holder.checkImage = (ImageView) arg1.findViewById(R.id.searchlist_check);
                    if ((searchHistory.get(position)).get(3).equals("1")) {
                        holder.checkImage.setImageResource(R.drawable.right);
                    }
                    String myString = (searchHistory.get(position)).get(0).toString();
                    final String code = myString.substring(0, myString.indexOf("."));
                    holder.codeText.setText(code);
                    holder.nameText.setText((searchHistory.get(position)).get(1).toString());
                    holder.checkImage.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            loadingDialog = LoadingDialog2.createDialog(activity, "");
                            loadingDialog.setCancelable(false);
                            loadingDialog.show();
                            String stockNamex =
                                    searchHistory.get(position).get(1).toString() + "（" + searchHistory.get(
                                            position).get(0).toString() + "）";
                            for (int j = 0; selfSelectBean != null && j < selfSelectBean.getArr().size(); j++) {
                                if (selfSelectBean.getArr().size() != 0) {

                                    if (selfSelectBean.getArr().get(j).size() != 0) {
                                        if (selfSelectBean.getArr()
                                                .get(j)
                                                .get(0)
                                                .equals(stockNamex)) {
                                            loadingDialog.dismiss();
                                            return;
                                        }
                                    } else {
                                        return;
                                    }
                                } else {
                                    return;
                                }
                            }
                            String deviceId = Tools.getDeviceUniqueId(activity);
                            String stockCode = code;
                            String userNo = preferences.getString(
                                    AppConfig.getInstance().userNoKey, "");
                            ApiClient.getInstance()
                                    .createApi()
                                    .addStockToList(deviceId, userNo, stockCode)
                                    .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                                    .subscribeOn(rx.schedulers.Schedulers.io())
                                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(new rx.functions.Action1<BaseBean>() {
                                        @Override public void call(BaseBean bean) {
                                            loadingDialog.dismiss();
                                            // In history mode the box is empty, so the check marks
                                            // are refreshed by syncing the history again instead
                                            // of repeating a search.
                                            syncSearchHistory();

                                            handler.obtainMessage(2).sendToTarget();
                                        }
                                    }, new rx.functions.Action1<Throwable>() {
                                        @Override public void call(Throwable throwable) {
                                            loadingDialog.dismiss();
                                        }
                                    });
                        }
                    });
                }
            }
            return arg1;
        }
    }

    /**
     * Stops the refresh loop while paused. onResume runs the load and posts the runnable again,
     * unless the fragment is hidden.
     */
    @Override public void onPause() {
        super.onPause();
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Removes refreshRunnable once more when the fragment is detached, so no further tick is
     * queued from this fragment.
     */
    @Override public void onDetach() {
        super.onDetach();
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Opens PayOrderActivity with pay_order_type "专业版" through startActivity(intent).
     */
    public void openProPayPage() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), PayOrderActivity.class);
        intent.putExtra("pay_order_type", "专业版");
        startActivity(intent);
    }
}
