/*
 * Shows the user's stock watch-list as a horizontally scrollable table, with a search box above
 * it. loadSelfSelectData fetches a SelfSelectBean off the main thread and stores it in
 * selfSelectBean. setupViews then wires the listeners and the table adapter, and schedules
 * refreshTask six seconds later; through handler, refreshTask calls loadSelfSelectData again, so
 * loads repeat in a polling loop. Each change to the search text sends a search request, fills
 * searchResults for SearchResultAdapter, and hides the title bar and tabs while text is present.
 * The edit button stops the loop and opens EditListActivity with the current bean.
 */
package com.zalterix.recommendstock.TabView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalterix.recommendstock.BaseClass.BaseFragment;
import com.zalterix.recommendstock.Bean.SelfSelectBean;
import com.zalterix.recommendstock.CustomToolView.HVListView;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.TabView.EditListView.EditListActivity;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.network.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelfSelectFragment extends BaseFragment {

    /**
     * Posted with a six-second delay by setupViews. It only sends message 1 to handler, so the
     * reload itself runs in handleMessage.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            handler.obtainMessage(1).sendToTarget();
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
     * loadSelfSelectData runs on that thread when refreshTask fires.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the only code handled; refreshTask is the only sender shown. Any other
            // code is passed to the superclass and otherwise ignored.
            if (msg.what == 1) {
                loadSelfSelectData();
            }
        }
    };

    private Activity activity;
    private RelativeLayout titleBar;
    private TextView titleView;
    private Button leftButton;
    private Button rightButton;
    private Button cancelButton;

    private EditText searchBox;
    private ListView searchListView;
    private LinearLayout searchTabHost;
    private LinearLayout searchFocusLayout;
    private HVListView headerListView;

    /**
     * Each inner list is one search hit, and SearchResultAdapter shows element 0 as the name. It
     * starts null and becomes a list only after a search response, a cancel, or the text being
     * cleared.
     */
    private List<List> searchResults;
    private SearchResultAdapter searchAdapter;
    /**
     * Attached to headerListView only on the first successful load. Later loads just notify it,
     * and it always reads the current selfSelectBean.
     */
    public SelfSelectListAdapter contentAdapter;

    private LayoutInflater layoutInflater;
    /**
     * Replaced on each successful load. Both the table adapter and the edit-button intent read
     * this shared field, so it is null until the first response arrives.
     */
    private SelfSelectBean selfSelectBean;
    /**
     * Holds the latest watch-list request so the edit button can cancel it. Each reload overwrites
     * it, so only the newest request can be cancelled here.
     */
    private rx.Subscription loadSubscription;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, final Bundle bundle) {
        activity = getActivity();
        // The request starts before the views are looked up. Its result is delivered through the
        // main thread's queue, so setupViews cannot run before this method returns and the view
        // fields below are assigned.
        loadSelfSelectData();
        View view = inflater.inflate(R.layout.fragment_self_select, viewGroup, false);
        searchTabHost = (LinearLayout) view.findViewById(R.id.linearlayout_search_tabhost);
        searchFocusLayout = (LinearLayout) view.findViewById(R.id.layout_search_focus);

        titleBar = (RelativeLayout) view.findViewById(R.id.title_bar);
        titleView = (TextView) titleBar.findViewById(R.id.title_text);
        leftButton = (Button) titleBar.findViewById(R.id.title_btn_left);
        rightButton = (Button) titleBar.findViewById(R.id.title_btn_right);
        cancelButton = (Button) view.findViewById(R.id.search_btn_cancle);

        headerListView = (HVListView) view.findViewById(android.R.id.list);
        // The header row is handed to the list so that getHeadScrollX, read while binding rows,
        // reports the header's horizontal offset.
        headerListView.headLayout = (LinearLayout) view.findViewById(R.id.head);
        // The string "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE, so this
        // returns the activity's LayoutInflater used by both adapters.
        layoutInflater = (LayoutInflater) activity.getSystemService("layout_inflater");

        searchBox = (EditText) view.findViewById(R.id.searchbox);
        searchListView = (ListView) view.findViewById(R.id.list_search);
        searchAdapter = new SearchResultAdapter();
        contentAdapter = new SelfSelectListAdapter();
        // Left null here on purpose: searchListView receives no adapter until a search returns at
        // least one hit, so getCount is not asked for a size before then.
        searchResults = null;

        return view;
    }

    /**
     * Called once from onCreateView and again by handler every time refreshTask fires. Success
     * leads into setupViews, which schedules the next call. The error callback does nothing, so a
     * failed request schedules no further refresh and the loop stops there.
     */
    private void loadSelfSelectData() {
        // Work runs on the io scheduler and results come back on the main thread, so the callback
        // may touch views. bindUntilEvent ends the stream when the fragment is destroyed.
        loadSubscription = ApiClient.getInstance().createApi().syncStockList("USER_UDID_PLACEHOLDER", "USER_NO_PLACEHOLDER")
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<SelfSelectBean>() {
                    @Override
                    public void call(SelfSelectBean temp) {
                        selfSelectBean = temp;
                        // setupViews runs on every successful reload, not just the first one, so
                        // each step in it has to tolerate being repeated.
                        setupViews();
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * Runs after each successful load. It sets the title and the edit button text, wires the
     * listeners, binds or refreshes the table, and queues the next reload.
     */
    private void setupViews() {
        titleView.setText("自选股");
        leftButton.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("编辑");
        rightButton.setOnClickListener(clickListener);
        // Because this method runs on every reload, the watcher is removed before it is added
        // again. Without the removal, each refresh would add one more watcher and fire one more
        // search per keystroke.
        searchBox.removeTextChangedListener(textWatcher);
        searchBox.addTextChangedListener(textWatcher);
        searchBox.setOnFocusChangeListener(focusListener);
        cancelButton.setOnClickListener(clickListener);

        // The adapter is set only the first time. Later reloads keep the list and its scroll
        // position and only ask the adapter to rebind against the new selfSelectBean.
        if (headerListView.getAdapter() == null) {
            headerListView.setAdapter(contentAdapter);
        } else {
            contentAdapter.notifyDataSetChanged();
        }
        // Reload the list again after six seconds
        this.handler.postDelayed(this.refreshTask, 6000L);
    }

    /**
     * Builds the same two user fields that loadSelfSelectData passes to syncStockList as separate
     * arguments, keyed by their parameter names.
     */
    private Map<String, String> buildSelfSelectParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_udid", "USER_UDID_PLACEHOLDER");
        params.put("user_no", "USER_NO_PLACEHOLDER");
        return params;
    }

    /**
     * Puts the search keyword next to the user fields, with user_no as an empty string. These
     * match the arguments that the text watcher passes to searchStock.
     */
    private Map<String, String> buildSearchParams(String code) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_udid", "SEARCH_UDID_PLACEHOLDER");
        params.put("user_no", "");
        params.put("keyword", code);
        return params;
    }

    /**
     * Attached to the search box in setupViews. It currently reacts to neither gaining nor losing
     * focus.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.search_btn_cancle:
                    // Cancel: this hides the keyboard first, then restores the title bar and tabs,
                    // hides the cancel button and empties the results before the text is cleared.
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                    titleBar.setVisibility(View.VISIBLE);
                    searchTabHost.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    searchResults = new ArrayList<List>();
                    searchAdapter.notifyDataSetChanged();
                    // Clearing the text also fires onTextChanged with length 0. That branch
                    // repeats the same restore and empties searchResults once more.
                    searchBox.setText("");
                    searchBox.clearFocus();
                    // Focus moves to a separate focusable layout, so the search box does not take
                    // focus straight back after clearFocus.
                    searchFocusLayout.setFocusable(true);
                    searchFocusLayout.setFocusableInTouchMode(true);
                    searchFocusLayout.requestFocus();
                    break;
                case R.id.title_btn_right:
                    // Edit: the pending refresh is dropped and any in-flight load is cancelled
                    // before leaving. This keeps setupViews from running, and from queuing another
                    // load, while the edit screen is open.
                    handler.removeCallbacks(refreshTask);
                    if (loadSubscription != null) {
                        loadSubscription.unsubscribe();
                    }
                    Intent intent = new Intent(activity, EditListActivity.class);
                    Bundle bundle = new Bundle();
                    // The bean travels as a Serializable extra under "selfSelectBean". The request
                    // is started from the host activity, so the result arrives in the activity's
                    // onActivityResult, not the fragment's.
                    bundle.putSerializable("selfSelectBean", selfSelectBean);
                    intent.putExtras(bundle);
                    activity.startActivityForResult(intent, AppConfig.getInstance().requestCode);
                    break;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Any non-empty text enters search mode and issues a new request for the full current
            // text. For example, typing "60" then "600" sends two requests, one for "60" and one
            // for "600".
            if (charSequence.length() > 0) {
                titleBar.setVisibility(View.INVISIBLE);
                titleBar.setVisibility(View.GONE);
                searchTabHost.setVisibility(View.INVISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                String keyword = charSequence.toString();
                // Each keystroke starts its own subscription. None are stored, so they are ended
                // only by completing or by the fragment's DESTROY event.
                ApiClient.getInstance().createApi().searchStock("SEARCH_UDID_PLACEHOLDER", "", keyword)
                        .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new rx.functions.Action1<List<List>>() {
                            @Override
                            public void call(List<List> results) {
                                searchResults = results;
                                // The adapter is attached only when a response has hits, so an
                                // empty first response leaves searchListView without an adapter.
                                // Once attached it stays set, and later empty results show zero
                                // rows through notifyDataSetChanged.
                                if (searchResults.size() > 0) {
                                    searchListView.setAdapter(searchAdapter);
                                }
                                searchAdapter.notifyDataSetChanged();
                            }
                        }, new rx.functions.Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {

                            }
                        });
            } else {
                // Text cleared to empty: leave search mode by restoring the title bar and tabs and
                // replacing the results with an empty list, so the attached adapter shows nothing.
                titleBar.setVisibility(View.VISIBLE);
                searchTabHost.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                searchResults = new ArrayList<List>();
                searchAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Lists search hits from searchResults, one row per inner list. getItem and getItemId return
     * null and 0, so rows are identified only by position.
     */
    private class SearchResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the shared field at call time. It is only queried once the adapter has been
            // attached, which happens only after searchResults holds a response list.
            return searchResults.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Standard holder pattern: views are looked up only when a new row is inflated, then
            // cached in the row's tag for later reuse.
            SearchRowHolder holder;
            if (view == null) {
                holder = new SearchRowHolder();
                view = layoutInflater.inflate(R.layout.custom_listsearch_item, null);
                holder.nameView = (TextView) view.findViewById(R.id.searchlist_stock_name);
                holder.codeView = (TextView) view.findViewById(R.id.searchlist_stock_no);
                view.setTag(holder);
            } else {
                holder = (SearchRowHolder) view.getTag();

            }

            // Only the first element of each hit is shown, and only in the name view. codeView is
            // looked up but not filled here.
            holder.nameView.setText(searchResults.get(i).get(0).toString());
            return view;
        }
    }

    public static class SearchRowHolder {
        public TextView nameView;
        public TextView codeView;
        public ImageButton actionButton;
    }

    /**
     * Binds one row per entry of selfSelectBean.getArr(). Each entry is a list read by index,
     * parsed with Float.parseFloat from its toString form, and shown as name, code, seventeen
     * value cells and two icons.
     */
    private class SelfSelectListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the bean on every call, so a reload that replaces selfSelectBean changes the
            // row count once notifyDataSetChanged runs in setupViews.
            return selfSelectBean.getArr().size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            SelfSelectRowHolder holder;
            if (view == null) {
                holder = new SelfSelectRowHolder();
                view = layoutInflater.inflate(R.layout.custom_selfselect_list_content, null);
                holder.stockName = (TextView) view.findViewById(R.id.stock_name);
                holder.stockCode = (TextView) view.findViewById(R.id.stock_no);
                holder.stockItem1 = (TextView) view.findViewById(R.id.stock_item1);
                holder.stockItem2 = (TextView) view.findViewById(R.id.stock_item2);
                holder.stockItem3 = (TextView) view.findViewById(R.id.stock_item3);
                holder.stockItem4 = (TextView) view.findViewById(R.id.stock_item4);
                holder.stockItem5 = (TextView) view.findViewById(R.id.stock_item5);
                holder.stockItem6 = (TextView) view.findViewById(R.id.stock_item6);
                holder.stockItem7 = (TextView) view.findViewById(R.id.stock_item7);
                holder.stockItem8 = (TextView) view.findViewById(R.id.stock_item8);
                holder.stockItem9 = (TextView) view.findViewById(R.id.stock_item9);
                holder.stockItem10 = (TextView) view.findViewById(R.id.stock_item10);
                holder.stockItem11 = (TextView) view.findViewById(R.id.stock_item11);
                holder.stockItem12 = (TextView) view.findViewById(R.id.stock_item12);
                holder.stockItem13 = (TextView) view.findViewById(R.id.stock_item13);
                holder.stockItem14 = (TextView) view.findViewById(R.id.stock_item14);
                holder.stockItem15 = (TextView) view.findViewById(R.id.stock_item15);
                holder.stockItem16 = (TextView) view.findViewById(R.id.stock_item16);
                holder.stockItem17 = (TextView) view.findViewById(R.id.stock_item17);
                holder.stateIcon = (ImageView) view.findViewById(R.id.selfselect_state);
                holder.rongIcon = (ImageView) view.findViewById(R.id.selfselect_Rong);
                view.setTag(holder);
            } else {
                holder = (SelfSelectRowHolder) view.getTag();
            }
            // The image is reset first because rows are recycled. If element 3 is exactly 0, none
            // of the branches below match and the icon stays empty.
            holder.stateIcon.setImageResource(0);

            // Element 3 selects the arrow: green for -20 or less, blue for -20 up to 0, yellow
            // above 0 up to 20, red above 20. For example, -5 gives blue and 20 gives yellow.
            if (Float.parseFloat(selfSelectBean.getArr().get(i).get(3).toString()) <= -20f) {
                holder.stateIcon.setImageResource(R.drawable.green_arrow);
            } else if (Float.parseFloat(selfSelectBean.getArr().get(i).get(3).toString()) > -20f && Float.parseFloat(selfSelectBean.getArr().get(i).get(3).toString()) < 0f) {
                holder.stateIcon.setImageResource(R.drawable.blue_arrow);
            } else if (Float.parseFloat(selfSelectBean.getArr().get(i).get(3).toString()) > 0 && Float.parseFloat(selfSelectBean.getArr().get(i).get(3).toString()) <= 20f) {
                holder.stateIcon.setImageResource(R.drawable.yellow_arrow);
            } else if (Float.parseFloat(selfSelectBean.getArr().get(i).get(3).toString()) > 20f) {
                holder.stateIcon.setImageResource(R.drawable.red_arrow);
            }

            // The icon is shown only when element 2 is positive. Otherwise it is made invisible,
            // which keeps its space in the row.
            if (Float.parseFloat(selfSelectBean.getArr().get(i).get(2).toString()) > 0) {
                holder.stateIcon.setVisibility(View.VISIBLE);
            } else {
                holder.stateIcon.setVisibility(View.INVISIBLE);
            }

            String stockName = selfSelectBean.getArr().get(i).get(0).toString();
            holder.stockName.setText(stockName.substring(0, stockName.indexOf("（")));
            // The name text is split at the full-width "（" and the first ".". For example,
            // "Foo（600000.SH）" gives the name "Foo" and the code "600000".
            holder.stockCode.setText(stockName.substring(stockName.indexOf("（")+1, stockName.indexOf(".")));
            holder.stockItem1.setText(String.format("%.2f", Float.parseFloat(selfSelectBean.getArr().get(i).get(1).toString())));
            // Relative change of element 1 against element 2. For example, 10.5 and 10.0 give
            // 0.05, which stockItem2 shows as "5.00%".
            float a = (Float.parseFloat(selfSelectBean.getArr().get(i).get(1).toString()) - Float.parseFloat(selfSelectBean.getArr().get(i).get(2).toString())) / Float.parseFloat(selfSelectBean.getArr().get(i).get(2).toString());

            holder.stockItem2.setText(String.format("%.2f%%", a * 100));
            // Red when element 1 is above element 2 and green when below. When they are equal the
            // color is not set, so a recycled view keeps the color from its last use.
            if (Float.parseFloat(selfSelectBean.getArr().get(i).get(1).toString()) - Float.parseFloat(selfSelectBean.getArr().get(i).get(2).toString()) > 0) {
                holder.stockItem1.setTextColor(getResources().getColor(R.color.color_red));
                holder.stockItem2.setTextColor(getResources().getColor(R.color.color_red));
            } else if (Float.parseFloat(selfSelectBean.getArr().get(i).get(1).toString()) - Float.parseFloat(selfSelectBean.getArr().get(i).get(2).toString()) < 0) {
                holder.stockItem1.setTextColor(getResources().getColor(R.color.color_green));
                holder.stockItem2.setTextColor(getResources().getColor(R.color.color_green));
            }

            float b = (Float.parseFloat(selfSelectBean.getArr().get(i).get(1).toString()) - Float.parseFloat(selfSelectBean.getArr().get(i).get(2).toString()));
            holder.stockItem3.setText(String.format("%.2f", b));

            if (Float.parseFloat(selfSelectBean.getArr().get(i).get(1).toString()) - Float.parseFloat(selfSelectBean.getArr().get(i).get(2).toString()) > 0) {
                holder.stockItem3.setTextColor(getResources().getColor(R.color.color_red));
            } else if (Float.parseFloat(selfSelectBean.getArr().get(i).get(1).toString()) - Float.parseFloat(selfSelectBean.getArr().get(i).get(2).toString()) < 0) {
                holder.stockItem3.setTextColor(getResources().getColor(R.color.color_green));
            }

            holder.stockItem4.setText(String.format("%.2f%%", Float.parseFloat(selfSelectBean.getArr().get(i).get(9).toString())));
            if (Float.parseFloat(selfSelectBean.getArr().get(i).get(9).toString()) > 0) {
                holder.stockItem4.setTextColor(getResources().getColor(R.color.color_red));
            } else if (Float.parseFloat(selfSelectBean.getArr().get(i).get(9).toString()) < 0) {
                holder.stockItem4.setTextColor(getResources().getColor(R.color.color_green));
            }
            // Element 10 is divided by 100 and then by 10000, and suffixed with 万. For example,
            // 250000000 becomes "250.00万".
            holder.stockItem5.setText(String.format("%.2f万", Float.parseFloat(selfSelectBean.getArr().get(i).get(10).toString()) / 100 / 10000));
            // Element 10 divided by (element 11 × 100000000 ÷ element 2), times 100. For example,
            // with 1000000, 2 and 10, the divisor is 20000000 and the cell shows "5.00%".
            holder.stockItem6.setText(String.format("%.2f%%", Float.parseFloat(selfSelectBean.getArr().get(i).get(10).toString()) / (Float.parseFloat(selfSelectBean.getArr().get(i).get(11).toString()) * 100000000 / Float.parseFloat(selfSelectBean.getArr().get(i).get(2).toString())) * 100));
            holder.stockItem7.setText(String.format("%.2f", Float.parseFloat(selfSelectBean.getArr().get(i).get(8).toString())));
            // Unlike the other cells, this one is compared with 1, not 0. Above 1 shows red, below
            // 1 green, and exactly 1 keeps the recycled color.
            if (Float.parseFloat(selfSelectBean.getArr().get(i).get(8).toString()) > 1) {
                holder.stockItem7.setTextColor(getResources().getColor(R.color.color_red));
            } else if (Float.parseFloat(selfSelectBean.getArr().get(i).get(8).toString()) < 1) {
                holder.stockItem7.setTextColor(getResources().getColor(R.color.color_green));
            }
            holder.stockItem8.setText(String.format("%.2f", Float.parseFloat(selfSelectBean.getArr().get(i).get(14).toString())));
            holder.stockItem9.setText(String.format("%.2f", Float.parseFloat(selfSelectBean.getArr().get(i).get(13).toString())));
            holder.stockItem10.setText(String.format("%.2f", Float.parseFloat(selfSelectBean.getArr().get(i).get(7).toString())));
            // Elements 7, 5 and 6 are each colored by comparing them with element 2, using the
            // same rule: red when above, green when below, unchanged when equal.
            if (Float.parseFloat(selfSelectBean.getArr().get(i).get(7).toString()) - Float.parseFloat(selfSelectBean.getArr().get(i).get(2).toString()) > 0) {
                holder.stockItem10.setTextColor(getResources().getColor(R.color.color_red));
            } else if (Float.parseFloat(selfSelectBean.getArr().get(i).get(7).toString()) - Float.parseFloat(selfSelectBean.getArr().get(i).get(2).toString()) < 0) {
                holder.stockItem10.setTextColor(getResources().getColor(R.color.color_green));
            }

            holder.stockItem11.setText(String.format("%.2f", Float.parseFloat(selfSelectBean.getArr().get(i).get(2).toString())));
            holder.stockItem12.setText(String.format("%.2f", Float.parseFloat(selfSelectBean.getArr().get(i).get(5).toString())));
            if (Float.parseFloat(selfSelectBean.getArr().get(i).get(5).toString()) - Float.parseFloat(selfSelectBean.getArr().get(i).get(2).toString()) > 0) {
                holder.stockItem12.setTextColor(getResources().getColor(R.color.color_red));
            } else if (Float.parseFloat(selfSelectBean.getArr().get(i).get(5).toString()) - Float.parseFloat(selfSelectBean.getArr().get(i).get(2).toString()) < 0) {
                holder.stockItem12.setTextColor(getResources().getColor(R.color.color_green));
            }

            holder.stockItem13.setText(String.format("%.2f", Float.parseFloat(selfSelectBean.getArr().get(i).get(6).toString())));
            if (Float.parseFloat(selfSelectBean.getArr().get(i).get(6).toString()) - Float.parseFloat(selfSelectBean.getArr().get(i).get(2).toString()) > 0) {
                holder.stockItem13.setTextColor(getResources().getColor(R.color.color_red));
            } else if (Float.parseFloat(selfSelectBean.getArr().get(i).get(6).toString()) - Float.parseFloat(selfSelectBean.getArr().get(i).get(2).toString()) < 0) {
                holder.stockItem13.setTextColor(getResources().getColor(R.color.color_green));
            }

            // Element 15 is multiplied by 100 before display and before its sign check. For
            // example, 0.034 shows as "3.40%" in red.
            holder.stockItem14.setText(String.format("%.2f%%", Float.parseFloat(selfSelectBean.getArr().get(i).get(15).toString()) * 100));
            if (Float.parseFloat(selfSelectBean.getArr().get(i).get(15).toString()) * 100 > 0) {
                holder.stockItem14.setTextColor(getResources().getColor(R.color.color_red));
            } else if (Float.parseFloat(selfSelectBean.getArr().get(i).get(15).toString()) * 100 < 0) {
                holder.stockItem14.setTextColor(getResources().getColor(R.color.color_green));
            }

            // Spread between elements 5 and 6 as a share of element 2, ignoring which one is
            // larger. For example, 11, 9.5 and 10 give "15.00%".
            holder.stockItem15.setText(String.format("%.2f%%", Math.abs(Float.parseFloat(selfSelectBean.getArr().get(i).get(5).toString()) - Float.parseFloat(selfSelectBean.getArr().get(i).get(6).toString())) / Float.parseFloat(selfSelectBean.getArr().get(i).get(2).toString()) * 100));

            // Elements 11 and 12 are shown as they are with the 亿 suffix. No scaling is applied to
            // them, unlike element 10 above.
            holder.stockItem16.setText(String.format("%.2f亿", Float.parseFloat(selfSelectBean.getArr().get(i).get(11).toString())));
            holder.stockItem17.setText(String.format("%.2f亿", Float.parseFloat(selfSelectBean.getArr().get(i).get(12).toString())));

            // Keep the row's scrollable part in line with the header
            ViewGroup layout = (ViewGroup) view;
            // The code assumes the row's second child is its horizontally scrollable part. A
            // recycled row can still carry the scroll offset from its previous position, so it is
            // moved only when that offset differs from the header's.
            View child = layout.getChildAt(1);
            int scx = headerListView.getHeadScrollX();
            if (child.getScrollX() != scx) {
                child.scrollTo(headerListView.getHeadScrollX(), 0);
            }

            return view;
        }
    }

    /**
     * Caches the name and code views, seventeen value cells and two icons per table row. rongIcon
     * is looked up but not set in getView.
     */
    public static class SelfSelectRowHolder {
        public ImageView rongIcon;
        public ImageView stateIcon;
        public TextView stockName;
        public TextView stockCode;
        public TextView stockItem1;
        public TextView stockItem2;
        public TextView stockItem3;
        public TextView stockItem4;
        public TextView stockItem5;
        public TextView stockItem6;
        public TextView stockItem7;
        public TextView stockItem8;
        public TextView stockItem9;
        public TextView stockItem10;
        public TextView stockItem11;
        public TextView stockItem12;
        public TextView stockItem13;
        public TextView stockItem14;
        public TextView stockItem15;
        public TextView stockItem16;
        public TextView stockItem17;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the polling loop once the fragment leaves its activity. Without this, a pending
        // refreshTask could still start a load and call setupViews on views that no longer belong
        // to a visible screen.
        this.handler.removeCallbacks(this.refreshTask);
    }
}
