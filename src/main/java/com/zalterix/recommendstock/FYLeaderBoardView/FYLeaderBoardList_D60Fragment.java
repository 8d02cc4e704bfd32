/*
 * Shows a 60-day leaderboard list whose first three entries are left out of the rows, with a text
 * message in place of the list when there are fewer than four entries. The list comes first from
 * the arguments set by newInstance and then from local broadcasts. The receiver passes each new
 * list to the handler as message 2, and handleMessage stores it and calls showData. showData
 * switches the visibility of the list and the message, then posts message 1 so the adapter is
 * notified. The inner adapter reads dataList directly, puts a header row first, and opens
 * FYLeaderBoardDesActivity for a tapped entry; a static sInstance is shared through newInstance
 * and cleared in onDestroy.
 */
package com.zalterix.recommendstock.FYLeaderBoardView;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterix.recommendstock.BaseClass.BaseViewPagerFragment;
import com.zalterix.recommendstock.Bean.FYLeaderBoardObject;
import com.zalterix.recommendstock.CustomToolView.NumberTextView;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class FYLeaderBoardList_D60Fragment extends BaseViewPagerFragment {
    /**
     * Entries behind the adapter, read on every getCount, getView and row click. Set from the
     * newInstance arguments in onCreate and replaced by each broadcast in handleMessage; entries
     * at indexes 0 to 2 never become rows.
     */
    private List<FYLeaderBoardObject> dataList;
    private ListView listView;

    /**
     * Shared instance handed out by newInstance; it stays set until that same instance's onDestroy
     * resets it to null.
     */
    public static FYLeaderBoardList_D60Fragment sInstance;
    private TextView emptyText;
    private View rootView;
    private FYLeaderBoardAdapter adapter;
    /**
     * Set once the list view and adapter exist; loadData does nothing before then.
     */
    private boolean viewCreated;

    private BroadcastReceiver receiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * Returns one shared instance. The list is stored only when a new instance is created, and
     * later calls ignore their argument until that instance is destroyed. result must be an
     * ArrayList because it is cast to one before being
     * stored under "fyl_d60".
     */
    public final static FYLeaderBoardList_D60Fragment newInstance(List<FYLeaderBoardObject> result){
        if (sInstance == null) {
            sInstance = new FYLeaderBoardList_D60Fragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("fyl_d60", (ArrayList<FYLeaderBoardObject>)result);
            sInstance.setArguments(bundle);
        }
        return sInstance;
    }

    public void showData(List<FYLeaderBoardObject> fyLeaderBoardObject) {
        // Stores the list on this instance.
        this.dataList = fyLeaderBoardObject;
        // Before onCreateView has run the views are null, so only dataList changes here; message 1
        // is still sent, and the handler skips it while adapter is null. Once the views exist the
        // list must not be null, because size() is called on it.
        if (emptyText != null) {
            // Visibility 8 is View.GONE and 0 is View.VISIBLE. With no entries the list is hidden
            // behind the no-data text. With one to three entries, e.g. 3, it is hidden behind the
            // second message, since those entries would give no rows. From four entries up the
            // list is shown.
            if (fyLeaderBoardObject.size() == 0) {
                emptyText.setText("暂无60天排行数据");
                listView.setVisibility(8);
                emptyText.setVisibility(0);
                listView.setEnabled(true);
            } else if (fyLeaderBoardObject.size() < 4)  {
                emptyText.setText("60天排行榜数据未超过3条");
                listView.setVisibility(8);
                emptyText.setVisibility(0);
                listView.setEnabled(true);
            } else {
                listView.setVisibility(0);
                emptyText.setVisibility(8);
                listView.setEnabled(false);
            }

        }
        // Message 1 makes handleMessage call notifyDataSetChanged, so the rows are rebuilt from
        // the new dataList.
        handler.sendEmptyMessage(1);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the list stored by newInstance; a fragment built without those arguments gets null
        // from getArguments() here.
        dataList = (List<FYLeaderBoardObject>) getArguments().getSerializable("fyl_d60");
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConfig.getInstance().leaderboardAction);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                // The broadcast carries its list under "FYL_D60", not the argument key. Handing it
                // to the handler as message 2 makes handleMessage store it and call showData.
                handler.obtainMessage(2, extras.getSerializable("FYL_D60")).sendToTarget();
            }
        };
        // Registered once per onCreate() call; onDestroy() below unregisters it.
        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The view is built once and reused on later onCreateView calls, so the list, the empty
        // text and the adapter survive detaching and re-attaching.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.activity_fy_leaderboard, container, false);
           listView = (ListView) rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);

            listView.setVisibility(0);

            emptyText = (TextView) rootView.findViewById(R.id.nothing_lable);
            emptyText.setText("暂无60天排行数据");
            // Same three cases as in showData, applied to the list from the arguments.
            if (dataList.size() == 0) {
                listView.setVisibility(8);
                emptyText.setVisibility(0);
                listView.setEnabled(true);
            } else if (dataList.size() < 4)  {
                emptyText.setText("60天排行榜数据未超过3条");
                listView.setVisibility(8);
                emptyText.setVisibility(0);
                listView.setEnabled(true);
            } else {
                listView.setVisibility(0);
                emptyText.setVisibility(8);
                listView.setEnabled(false);
            }
            adapter = new FYLeaderBoardAdapter(getActivity());
            listView.setAdapter(adapter);

            // viewCreated must be set before loadData, which returns early without it.
            viewCreated = true;
            loadData();
        }
        // A reused rootView may still be attached to the container it was last returned to. It is
        // removed first because a View can have only one parent.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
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
        // visible is inherited from BaseViewPagerFragment. Only when both flags hold is a refresh
        // posted, 300 ms later, as message 1.
        if (!viewCreated || !visible) {
            return;
        }
        handler.sendEmptyMessageDelayed(1, 300);
    }


    /**
     * Built without a Looper argument, so it handles messages on the thread that creates the
     * fragment. Message 1 refreshes the rows; message 2 carries a new list from the broadcast
     * receiver.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if (msg.what == 2) {
                // msg.obj is the serializable extra from the broadcast, cast to a list; showData
                // assigns it again and posts message 1.
                dataList = (List<FYLeaderBoardObject>) msg.obj;

                showData(dataList);
            }
        };
    };


    public class FYLeaderBoardAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        public FYLeaderBoardAdapter(Context context) {
            super();
            inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // one header row plus every entry after the first three
            int retInt = 0;
            // Example: 10 entries give 8 rows, the header plus entries at indexes 3 to 9. Three or
            // fewer entries give 0 rows, so not even the header is drawn.
            if (dataList.size()>3) {
                retInt = dataList.size()-2;
            }
            return retInt;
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
            // Row 0 always gets a freshly inflated header with no holder and no click listener.
            if (position == 0) {
                convertView = inflater.inflate(R.layout.header_fy_leaderboard, null);
                return convertView;
            }

            // convertView is not reused: every call inflates a new cell and holder. The holder is
            // stored as the tag so the click listener can read the entry index back.
            ViewHolder viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.fragment_fy_leaderboar_cell, null);
            viewHolder.stockName = (TextView)convertView.findViewById(R.id.fyl_stock_name);
            viewHolder.percentText = (NumberTextView)convertView.findViewById(R.id.stock_Percent);
            viewHolder.ownerImage = (ImageView)convertView.findViewById(R.id.owner_image);
            viewHolder.indexText = (TextView)convertView.findViewById(R.id.fyl_index);
            viewHolder.ownerName = (TextView)convertView.findViewById(R.id.owner_name);
            convertView.setTag(viewHolder);

            // rows after the header start at the fourth entry
            int realPosition = position -1+3;
            FYLeaderBoardObject leaderBoardObject = dataList.get(realPosition);
            viewHolder.ownerName.setText(leaderBoardObject.getOwner_name());
            viewHolder.stockName.setText(leaderBoardObject.getIndex_name());
            viewHolder.indexId = leaderBoardObject.getIndex_id();
            viewHolder.percentText.setText(leaderBoardObject.getPercent());
            viewHolder.position = realPosition;
            // Example: list row 1 reads dataList index 3 and shows rank 4, so the rank is always
            // realPosition + 1.
            viewHolder.indexText.setText(String.valueOf(position + 3));

            // The percent text without its % sign is parsed as a float. For example, "12.5%" gives
            // 12.5, which is at least 10 and turns red, while "9.8%" stays black. Text that is
            // still not a number after removing % makes Float.valueOf throw NumberFormatException.
            if (Float.valueOf(leaderBoardObject.getPercent().replace("%","")) >= 10) {
                viewHolder.percentText.setTextColor(getResources().getColor(R.color.color_red));
            }
            else {
                viewHolder.percentText.setTextColor(getResources().getColor(R.color.color_black));
            }

            String urlString = leaderBoardObject.getOwner_image_url();
            // An empty URL falls back to the bundled head_icon drawable.
            if (urlString.length() > 0 ) {
                ImageLoader.loadImageUrl(viewHolder.ownerImage,urlString);
            }
            else {
                ImageLoader.loadImageRes(viewHolder.ownerImage,R.drawable.head_icon);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // holder.position is the dataList index bound in getView. The id and name are
                    // looked up in the current dataList when the row is tapped, then passed to
                    // FYLeaderBoardDesActivity as index_no and index_name.
                    ViewHolder holder = (ViewHolder)view.getTag();
                    if (holder == null) {
                        return;
                    }
                    Integer pos = holder.position;
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), FYLeaderBoardDesActivity.class);
                    intent.putExtra("index_no",dataList.get(pos).getIndex_id());
                    intent.putExtra("index_name",dataList.get(pos).getIndex_name());
                    getActivity().startActivity(intent);
                }
            });
            return convertView;
        }
    }


    /**
     * Holds one cell's views plus the dataList index the cell was bound to; the click listener
     * reads position.
     */
    public final class ViewHolder {
        public TextView stockName;
        public NumberTextView percentText;
        public TextView indexText;
        public ImageView ownerImage;
        public TextView ownerName;

        public String indexId;
        public int position;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate().
        broadcastManager.unregisterReceiver(receiver);
        // A fragment that is not the shared instance leaves sInstance untouched. Once it is reset,
        // the next newInstance call builds a new fragment and stores its argument list.
        if (sInstance == this) {
            sInstance = null;
        }
    }
}
