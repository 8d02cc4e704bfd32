/*
 * Shows today's list of stocks to buy and a collapsible list of risen stocks, and keeps both up to
 * date from local broadcasts. newInstance passes the first buy list in the arguments, and onCreate
 * reads it back. onCreate also registers a receiver that forwards each broadcast's extras to the
 * handler as messages 2 and 3. The handler replaces buyList and riseList and resizes or shows the
 * two lists. Both adapters read those shared fields and the inherited preferences. The
 * "show_rise_list" flag records whether the rise panel is open, and it survives between updates.
 */
package com.zalterix.recommendstock.DarkHorseView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalterix.recommendstock.BaseClass.BaseViewPagerFragment;
import com.zalterix.recommendstock.Bean.NewDarkHorseBean;
import com.zalterix.recommendstock.CustomToolView.LoadingDialog2;
import com.zalterix.recommendstock.CustomToolView.NumberTextView;
import com.zalterix.recommendstock.KLineView.KLineMainActivity;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.UserInfo.PayOrderActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A single shared instance is kept in the static field instance, so the pager always gets the same
 * object until onDestroy clears it.
 */
@SuppressLint("ValidFragment")
public class TodayBuyFragment extends BaseViewPagerFragment {
    private ListView buyListView, riseListView;
    private View rootView;
    private TextView emptyLabel;
    /**
     * This list is shared by the handler, updateBuyList, the buy adapter and its click listeners.
     * Each broadcast replaces it with a new list instead of changing it in place.
     */
    private List<NewDarkHorseBean.BuyObject> buyList;
    private List<NewDarkHorseBean.RiseObject> riseList;
    /**
     * newInstance sets this field, and onDestroy clears it only when it still points to the
     * fragment being destroyed.
     */
    public static TodayBuyFragment instance;
    private RelativeLayout riseListLayout, pushListButton;
    private Dialog loadingDialog;
    private ImageView riseUpDown, riseBg;
    private BuyListAdapter buyAdapter;
    private RiseListAdapter riseAdapter;
    /**
     * Becomes true once onCreateView has built the views, and loadData does nothing until then.
     */
    private boolean created;
    private Activity activity;
    private BroadcastReceiver receiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Message 1 refreshes the buy rows, message 2 replaces the buy list, and message 3 replaces
     * the rise list and lays out both panels.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // loadData posts message 1 with a 300 ms delay.
            if (msg.what == 1) {
                buyAdapter.notifyDataSetChanged();
            } else if (msg.what == 2) {
                // The object is the "buyList" extra of the broadcast, passed on as it is.
                buyList = (List<NewDarkHorseBean.BuyObject>) msg.obj;
                updateBuyList(buyList);
            } else if (3 == msg.what) {
                riseList = (List<NewDarkHorseBean.RiseObject>) msg.obj;
                // A non-empty rise list shows the panel, attaches the rise adapter, and, if the
                // buy side is showing, shrinks it to leave room for the panel header. For example,
                // with a root height of 1200 and Tools.dipToPx(activity, 50.0F) returning 150, the
                // height becomes 1050.
                if (riseList.size() > 0) {
                    // If rootView is null, onCreateView has not run yet and there are no views to
                    // change. riseList is still stored for later.
                    if (rootView == null) {
                        return;
                    }
                    if (View.GONE == riseListLayout.getVisibility()) {
                        TodayBuyFragment.this.riseListLayout.setVisibility(View.VISIBLE);
                    }
                    // Setting the adapter again on every message makes the list rebuild its rows
                    // from the new riseList.
                    TodayBuyFragment.this.riseListView.setAdapter(TodayBuyFragment.this.riseAdapter);
                    if (buyListView.getVisibility() == View.VISIBLE) {
                        ViewGroup.LayoutParams layoutParams = buyListView.getLayoutParams();
                        layoutParams.height = rootView.getHeight() - Tools.dipToPx(activity, 50.0F);
                        // An empty buy list has its list hidden, so the empty label takes the
                        // reduced height instead.
                        if (buyList.size() > 0) {
                            TodayBuyFragment.this.buyListView.setLayoutParams(layoutParams);
                        } else {
                            ViewGroup.LayoutParams layoutParams1 = emptyLabel.getLayoutParams();
                            layoutParams1.height = rootView.getHeight() - Tools.dipToPx(activity, 50.0F);
                            emptyLabel.setLayoutParams(layoutParams1);
                        }
                    }
                } else {
                    // An empty rise list closes the panel if it was open, which shows as a GONE
                    // buy list. It restores the buy list or the empty label at the full root
                    // height, turns the arrow back up and stores the closed state.
                    if (buyListView != null) {
                        if (View.GONE == buyListView.getVisibility()) {
                            ImageLoader.loadImageRes(riseUpDown, R.drawable.darkhorse_rise_up);
                            ViewGroup.LayoutParams layoutParams = buyListView.getLayoutParams();
                            layoutParams.height = rootView.getHeight();
                            if (buyList.size() > 0) {
                                TodayBuyFragment.this.buyListView.setVisibility(View.VISIBLE);
                                TodayBuyFragment.this.buyListView.setLayoutParams(layoutParams);
                            } else {
                                TodayBuyFragment.this.emptyLabel.setVisibility(View.VISIBLE);
                                ViewGroup.LayoutParams layoutParams1 = emptyLabel.getLayoutParams();
                                layoutParams1.height = rootView.getHeight();
                                emptyLabel.setLayoutParams(layoutParams1);
                            }
                            // Storing false here stops updateBuyList from hiding both views again
                            // on the next broadcast.
                            editor.putBoolean("show_rise_list", false);
                            editor.commit();
                        }
                    }
                    if (riseListLayout != null) {
                        if (riseListLayout.getVisibility() == View.VISIBLE) {
                            riseListLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    };

    public static final TodayBuyFragment newInstance(List<NewDarkHorseBean.BuyObject> buyObject) {
        // Only the first call builds the fragment and its arguments. Later calls, until it is
        // destroyed, return the same object and ignore the list they are given.
        if (instance == null) {
            instance = new TodayBuyFragment();
            Bundle bundle = new Bundle();
            // The cast needs an ArrayList. Any other List implementation throws ClassCastException
            // here.
            bundle.putSerializable("list", (ArrayList<NewDarkHorseBean.BuyObject>) buyObject);
            instance.setArguments(bundle);
        }
        return instance;
    }

    /**
     * Replaces buyList and shows either the list or the empty label to match it. The view changes
     * happen only once onCreateView has set emptyLabel. It then refreshes the adapter, and if
     * "show_rise_list" is stored as true it hides both views again so the open rise panel keeps
     * the screen.
     */
    public void updateBuyList(List<NewDarkHorseBean.BuyObject> buyObject) {
        this.buyList = buyObject;
        if (buyObject.size() != 0) {
            if (emptyLabel != null) {
                buyListView.setVisibility(View.VISIBLE);
                emptyLabel.setVisibility(View.GONE);
                buyListView.setEnabled(true);
            }
        }
        if (buyObject.size() == 0) {
            if (emptyLabel != null) {
                buyListView.setVisibility(View.GONE);
                emptyLabel.setVisibility(View.VISIBLE);
                buyListView.setEnabled(false);
            }
        }
        // buyAdapter is still null before onCreateView.
        if (buyAdapter != null) {
            buyAdapter.notifyDataSetChanged();
        }
        // This step comes last so that it overrides the visibility set by the two blocks above.
        if (emptyLabel != null && preferences.getBoolean("show_rise_list", false)) {
            buyListView.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.GONE);
            ImageLoader.loadImageRes(riseUpDown, R.drawable.darkhorse_rise_down);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The fragment must be built by newInstance. Otherwise getArguments() returns null and
        // this line throws.
        buyList = (List<NewDarkHorseBean.BuyObject>) args.getSerializable("list");

        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConfig.getInstance().darkBroadcastAction);
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                // Message 2 is queued before message 3. The handler runs them in that order, so
                // buyList is already updated when message 3 checks buyList.size().
                handler.obtainMessage(2, bundle.getSerializable("buyList")).sendToTarget();
                handler.obtainMessage(3, bundle.getSerializable("riseList")).sendToTarget();
            }
        };
        // This registration must stay paired with the unregister call in onDestroy(). The receiver turns
        // each broadcast into messages 2 and 3.
        localBroadcastManager.registerReceiver(receiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The views are built only on the first call. Later calls reuse rootView so the list state
        // and listeners stay.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_today_buy, container, false);
            buyListView = (ListView) rootView.findViewById(R.id.listview_now_recommend);
            riseListView = (ListView) rootView.findViewById(R.id.listview_rise);
            emptyLabel = (TextView) rootView.findViewById(R.id.nothing_lable);
            emptyLabel.setText("今天暂无买入数据");
            // The starting visibility follows the same rule as updateBuyList: the list for a
            // non-empty buyList, the empty label for an empty one.
            if (buyList.size() == 0) {
                buyListView.setVisibility(View.GONE);
                emptyLabel.setVisibility(View.VISIBLE);
                buyListView.setEnabled(false);
            } else {
                buyListView.setVisibility(View.VISIBLE);
                emptyLabel.setVisibility(View.GONE);
                buyListView.setEnabled(true);
            }
            activity = getActivity();
            loadingDialog = LoadingDialog2.createDialog(activity, "");

            // The rise adapter is created now, but it is attached only when message 3 brings a
            // non-empty rise list.
            riseAdapter = new RiseListAdapter(getActivity());
            buyAdapter = new BuyListAdapter(getActivity());
            buyListView.setAdapter(buyAdapter);
            riseBg = (ImageView) rootView.findViewById(R.id.rise_bg);
            ImageLoader.loadImageRes(riseBg, R.drawable.darkhorse_rise);
            riseUpDown = (ImageView) rootView.findViewById(R.id.rise_up_down);
            // The up arrow marks the rise panel as closed. The click listener and the handler
            // switch it between up and down.
            ImageLoader.loadImageRes(riseUpDown, R.drawable.darkhorse_rise_up);
            riseListLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_rise_list);
            pushListButton = (RelativeLayout) rootView.findViewById(R.id.push_list_btn);
            pushListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A hidden buy list and empty label mean the rise panel is open, so this click
                    // closes it. The other branch opens it. Each branch writes the new state to
                    // "show_rise_list" with commit, which writes synchronously.
                    if (View.GONE == buyListView.getVisibility() && View.GONE == emptyLabel.getVisibility()) {
                        ImageLoader.loadImageRes(riseUpDown, R.drawable.darkhorse_rise_up);
                        if (buyList.size() > 0) {
                            TodayBuyFragment.this.buyListView.setVisibility(View.VISIBLE);
                        } else {
                            TodayBuyFragment.this.emptyLabel.setVisibility(View.VISIBLE);
                        }
                        editor.putBoolean("show_rise_list", false);
                        editor.commit();

                    } else {
                        buyListView.setVisibility(View.GONE);
                        emptyLabel.setVisibility(View.GONE);

                        ImageLoader.loadImageRes(riseUpDown, R.drawable.darkhorse_rise_down);
                        Animation riseUpAnim = AnimationUtils.loadAnimation(activity, R.anim.push_rise_up);
                        riseListLayout.startAnimation(riseUpAnim);
                        editor.putBoolean("show_rise_list", true);
                        editor.commit();

                    }
                }
            });
            // created must be set before loadData, or loadData would return at its guard.
            created = true;
            loadData();
        }

        // A View can have only one parent. A reused rootView still attached to an earlier
        // container must be removed, or adding it again throws IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void loadData() {
        // Both the created flag and the inherited visible flag must be true. When they are,
        // loadData refreshes the buy rows after a short delay instead of at once.
        if (!created || !visible) {
            return;
        }
        handler.sendEmptyMessageDelayed(1, 300);
    }


    /**
     * Row 0 is a header. Row 1 is an upgrade label when "isBuyAPNS_EXCLUSIVE" is false. After that
     * comes one row per buyList entry.
     */
    public class BuyListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public BuyListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            int count = 0;
            // An empty buyList gives zero rows, with no header. For example, three stocks give 5
            // rows for a non-subscriber and 4 for a subscriber.
            if (buyList.size() > 0) {
                count = buyList.size() + 1;
                if (!preferences.getBoolean("isBuyAPNS_EXCLUSIVE", false)) {
                    count = buyList.size() + 2;
                }
            }
            return count;
        }

        /**
         * Rows are read straight from buyList by position, so getItem and getItemId are not used
         * to find data.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * convertView is ignored, so each call inflates a new row and a new holder.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // rows before the data: the header, plus the upgrade label for non-subscribers
            int num = 1;
            if (!preferences.getBoolean("isBuyAPNS_EXCLUSIVE", false)) {
                num = 2;
            }
            if (position == 0) {
                return inflater.inflate(R.layout.header_today_buy, null);
            }
            if (position == 1 && !preferences.getBoolean("isBuyAPNS_EXCLUSIVE", false)) {
                View view = inflater.inflate(R.layout.darkhorse_label, null);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPayOrderActivity();
                    }
                });
                return view;
            }

            ViewHolder holder = new ViewHolder();
            View view = inflater.inflate(R.layout.fragment_today_buy, null);
            holder.stockName = (TextView) view.findViewById(R.id.stock_Name);
            holder.stockCode = (NumberTextView) view.findViewById(R.id.stock_Code);
            holder.stockPrice = (NumberTextView) view.findViewById(R.id.stock_Price);
            holder.stockPercent = (NumberTextView) view.findViewById(R.id.stock_Percent);
            holder.buyTime = (NumberTextView) view.findViewById(R.id.stock_Buy_Time);
            holder.promptLabel = (TextView) view.findViewById(R.id.stock_Prompt);
            holder.cornerImage = (ImageView) view.findViewById(R.id.cornerImage);
            view.setTag(holder);

            // Turns the adapter position into a buyList index. For example, position 4 with num 2
            // reads buyList.get(2).
            int contexPositon = position - num;
            NewDarkHorseBean.BuyObject buyObject = buyList.get(contexPositon);
            holder.stockName.setText(buyObject.getStock_name());
            // The stock id must have at least six characters. A shorter one makes substring throw
            // StringIndexOutOfBoundsException.
            holder.stockCode.setText(buyObject.getStock_id().substring(0, 6));
            holder.stockPrice.setText(buyObject.getPositionPrice());
            holder.stockPercent.setText(buyObject.getPercent());
            holder.buyTime.setText(buyObject.getTime());

            // The click listener reads the list index from here, not the adapter position.
            holder.position = contexPositon;


            if ("1".equals(buyObject.getMargin())) {
                holder.cornerImage.setVisibility(View.VISIBLE);
                if (holder.cornerImage != null) {
                    try {
                        ImageLoader.loadImageRes(holder.cornerImage, R.drawable.rong);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                holder.cornerImage.setVisibility(View.GONE);
            }

            // Tools.getColorByName turns the color name from the bean into a resource id, and
            // getColor resolves that id.
            holder.stockPrice.setTextColor(getResources().getColor(Tools.getColorByName(buyObject.getColorPrice())));
            holder.stockPercent.setTextColor(getResources().getColor(Tools.getColorByName(buyObject.getColorPercent())));

            // For any text other than this fixed string, the characters from index 4 up to the
            // first "分" are painted opaque red (ARGB 0xFFFF0000). The text must contain "分" at
            // index 4 or later. If it does not, indexOf returns -1 and setSpan throws
            // IndexOutOfBoundsException.
            if (!"「突」后5分钟".equals(buyObject.getBuyMinType())) {
                StringBuffer timeSB = new StringBuffer(buyObject.getBuyMinType());
                SpannableString mSpannableString2 = new SpannableString(timeSB);
                mSpannableString2.setSpan(new ForegroundColorSpan(0xFFFF0000), 4, timeSB.indexOf("分"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.promptLabel.setText(mSpannableString2);
            } else {
                holder.promptLabel.setText(buyObject.getBuyMinType());
            }


            // A row whose name equals the fixed exclusive text opens the pay screen. Any other row
            // opens KLineMainActivity with the stock id, name and margin flag.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewHolder tag = (ViewHolder) view.getTag();
                    if ("黑马会专享".equals(tag.stockName.getText())) {
                        openPayOrderActivity();
                    } else {
                        Integer position = tag.position;
                        // A broadcast may replace buyList with a shorter list after this row was
                        // built. A stale index past its end is ignored.
                        if (position >= buyList.size()) {
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setClass(TodayBuyFragment.this.getActivity(), KLineMainActivity.class);
                        intent.putExtra("stock_no", buyList.get(position).getStock_id());
                        intent.putExtra("stock_name", buyList.get(position).getStock_name());
                        intent.putExtra("rong", buyList.get(position).getMargin());
                        TodayBuyFragment.this.getActivity().startActivity(intent);
                    }

                }
            });

            return view;
        }
    }

    /**
     * Row 0 is a header and each riseList entry follows it. For example, two entries give 3 rows,
     * and an empty list gives none.
     */
    public class RiseListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public RiseListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            int count = 0;
            if (riseList.size() > 0) {
                count = riseList.size() + 1;
            }
            return count;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                return inflater.inflate(R.layout.header_today_buy_rise, null);
            }

            ViewHolder holder = new ViewHolder();
            View view = inflater.inflate(R.layout.fragment_today_buy_rise, null);
            holder.stockName = (TextView) view.findViewById(R.id.stock_Name);
            holder.stockCode = (NumberTextView) view.findViewById(R.id.stock_Code);
            holder.stockPrice = (NumberTextView) view.findViewById(R.id.stock_Price);
            holder.buyTime = (NumberTextView) view.findViewById(R.id.stock_Buy_Time);
            holder.stockPercent = (NumberTextView) view.findViewById(R.id.stock_Buy_rose);
            holder.cornerImage = (ImageView) view.findViewById(R.id.cornerImage);

            view.setTag(holder);

            // Subtracting one skips the header. For example, position 1 reads riseList.get(0).
            int contextPosition = position - 1;
            NewDarkHorseBean.RiseObject contextObject = riseList.get(contextPosition);
            holder.stockName.setText(contextObject.getStock_name());
            holder.stockCode.setText(contextObject.getStock_id().substring(0, 6));
            holder.stockPrice.setText(contextObject.getCur_price());
            holder.buyTime.setText(contextObject.getTime());
            holder.stockPercent.setText(contextObject.getPercent());
            holder.position = contextPosition;
            // The percent text color comes from Tools.colorResByPercent, which is given the
            // percent string.
            holder.stockPercent.setTextColor(getResources().getColor(Tools.colorResByPercent(contextObject.getPercent())));
            if ("1".equals(contextObject.getMargin())) {
                holder.cornerImage.setVisibility(View.VISIBLE);
                ImageLoader.loadImageRes(holder.cornerImage, R.drawable.rong);
            } else {
                holder.cornerImage.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewHolder tag = (ViewHolder) view.getTag();
                    if ("黑马会专享".equals(tag.stockName.getText())) {
                        openPayOrderActivity();
                    } else {
                        Integer position = tag.position;
                        // This guards against riseList being replaced by a shorter list after the
                        // row was built.
                        if (position >= riseList.size()) {
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setClass(TodayBuyFragment.this.getActivity(), KLineMainActivity.class);
                        intent.putExtra("stock_no", riseList.get(position).getStock_id());
                        intent.putExtra("stock_name", riseList.get(position).getStock_name());
                        intent.putExtra("rong", riseList.get(position).getMargin());
                        TodayBuyFragment.this.getActivity().startActivity(intent);
                    }

                }
            });

            return view;
        }
    }

    /**
     * Both adapters share this holder. Only the buy rows fill promptLabel, and position holds the
     * list index, not the adapter position.
     */
    public final class ViewHolder {
        public TextView stockName;
        public NumberTextView stockCode, stockPrice, stockPercent, buyTime;
        public TextView promptLabel;
        public ImageView cornerImage;
        public int position;
    }

    /**
     * Starts PayOrderActivity with a "pay_order_type" extra. It is called from the upgrade label
     * row and from rows whose name is the exclusive text.
     */
    public void openPayOrderActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), PayOrderActivity.class);
        intent.putExtra("pay_order_type", "黑马会");
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate(Bundle). Removing either call leaves the receiver
        // registered or unregisters one that was never added.
        localBroadcastManager.unregisterReceiver(receiver);
        // The check stops a late onDestroy of an old fragment from clearing a newer instance.
        // Clearing the field lets the next newInstance call build a fresh fragment with new
        // arguments.
        if (instance == this) {
            instance = null;
        }
    }

}
