/*
 * Shows a 180-day leaderboard in a ListView on a view pager page, built from a list of
 * FYLeaderBoardObject entries. The first list comes from the arguments set by newInstance. Later
 * lists come from local broadcasts, which the receiver forwards to the Handler as message 2. The
 * handler stores each list and calls updateList, which toggles between the list and an empty-label
 * message and queues message 1 so ListAdapter2 redraws. ListAdapter2 shows a header at position 0,
 * then one row per entry from index 3 of boards onward, and a tapped row opens
 * FYLeaderBoardDesActivity for that entry.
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

/**
 * 180天排行榜
 */
@SuppressLint("ValidFragment")
public class FYLeaderBoardList_D180Fragment extends BaseViewPagerFragment {

    /**
     * Built on the first onCreateView and kept, so later calls reuse the same views and adapter
     * instead of inflating again.
     */
    private View rootView;
    private ListView listView;
    /**
     * Static handle read by newInstance and cleared by onDestroy; while set, newInstance returns
     * it instead of creating a new fragment.
     */
    public static FYLeaderBoardList_D180Fragment instance;
    private TextView emptyLabel;
    private ListAdapter2 adapter;

    /**
     * Entries read by the adapter, updateList and the handler; in this class it is only swapped by
     * assignment, not changed in place.
     */
    private List<FYLeaderBoardObject> boards;
    private BroadcastReceiver receiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * Becomes true once the view exists; until then loadData returns without queuing anything.
     */
    private boolean viewCreated;

    /**
     * Returns one shared instance until it is destroyed. boards is stored only when a new instance
     * is created; later calls ignore it and return the existing fragment. The list must be an ArrayList (or null), because it is
     * cast before being put in the arguments under "fyl_d180".
     */
    public static final FYLeaderBoardList_D180Fragment newInstance(List<FYLeaderBoardObject> boards) {
        if (instance == null) {
            FYLeaderBoardList_D180Fragment f = new FYLeaderBoardList_D180Fragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("fyl_d180",(ArrayList)boards);
            f.setArguments(bundle);
            instance = f;
        }
        return instance;

    }

    /**
     * Replaces this fragment's data and picks what to show by size: 0 shows the empty
     * label, 1 to 3 show the "not more than 3" text, and 4 or more show the list. newBoards must
     * not be null. Before the view exists emptyLabel is null, so only the data changes. Ends by
     * queuing message 1 so the adapter redraws.
     */
    public void updateList(List<FYLeaderBoardObject> newBoards){
        boards = newBoards;
        if(emptyLabel != null) {
            if (newBoards.size() == 0) {
                emptyLabel.setText("暂无180天排行数据");
                listView.setVisibility(View.GONE);
                emptyLabel.setVisibility(View.VISIBLE);
                listView.setEnabled(true);
            } else if (newBoards.size() < 4) {
                emptyLabel.setText("180天排行榜数据未超过3条");
                listView.setVisibility(View.GONE);
                emptyLabel.setVisibility(View.VISIBLE);
                listView.setEnabled(true);
            } else {
                listView.setVisibility(View.VISIBLE);
                emptyLabel.setVisibility(View.GONE);
                listView.setEnabled(false);
            }
        }

        handler.sendEmptyMessage(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the key written by newInstance; onCreateView calls boards.size(), so a non-null
        // list is needed by then.
        this.boards = (List<FYLeaderBoardObject>)this.getArguments().getSerializable("fyl_d180");
        broadcastManager = LocalBroadcastManager.getInstance(this.getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConfig.getInstance().leaderboardAction);
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                // This fragment and the 30-day one register for the same action, and each takes
                // only its own extra ("FYL_D180" here), so a single broadcast can carry both
                // lists; the list goes to the handler as message 2.
                handler.obtainMessage(2,bundle.getSerializable("FYL_D180")).sendToTarget();
            }
        };

        // Unregistered in onDestroy(); keep the two paired so the receiver is not left registered.
        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Only the first call inflates and binds; later calls skip straight to returning the
        // cached rootView.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.activity_fy_leaderboard, container, false);
            listView = (ListView) rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
            listView.setVisibility(View.VISIBLE);
            emptyLabel = (TextView) rootView.findViewById(R.id.nothing_lable);
            emptyLabel.setText("暂无180天排行数据");
            // Mirrors updateList: 0 entries show the empty text, 1 to 3 show the "not more than 3"
            // text, and 4 or more show the list.
            if(boards.size() == 0){
                listView.setVisibility(View.GONE);
                emptyLabel.setVisibility(View.VISIBLE);
                listView.setEnabled(true);
            }else if(boards.size()<4){
                emptyLabel.setText("180天排行榜数据未超过3条");
                listView.setVisibility(View.GONE);
                emptyLabel.setVisibility(View.VISIBLE);
                listView.setEnabled(true);
            }else{
                listView.setVisibility(View.VISIBLE);
                emptyLabel.setVisibility(View.GONE);
                listView.setEnabled(false);
            }
            adapter = new ListAdapter2(getActivity());
            listView.setAdapter(adapter);
            // Set before loadData so that loadData's check passes and the first delayed refresh is
            // queued.
            viewCreated = true;
            loadData();
        }
        // A View can have only one parent, and the cached view may still sit in an earlier
        // container, so it is removed from that parent first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * 列表cell
     *
     */
    public final class ViewHolder{
        public TextView stockName;
        public NumberTextView percent;
        public ImageView ownerImage;
        public TextView indexView;
        public TextView ownerName;
        public int position;
        public String indexId;
    }

    /**
     * 数据源
     *
     */
    public class ListAdapter2 extends BaseAdapter {

        private LayoutInflater inflater;
        public ListAdapter2(Context c) {
            inflater = LayoutInflater.from(c);
        }

        /**
         * The count is the header plus the entries from index 3 on: 5 entries give 5 - 2 = 3 rows,
         * the header and indices 3 and 4. With 3 or fewer entries there are no rows.
         */
        @Override
        public int getCount() {
            if(boards.size()>3) {
                return boards.size() - 2;
            }else {
                return 0;
            }
        }

        /**
         * Items and ids are not served; the click listener gets its index from the ViewHolder tag.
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
        public View getView(int position, View arg1, ViewGroup arg2) {
            // A fresh view is inflated on every call and the recycled view argument is not used,
            // so each row has its own holder.
            final ViewHolder holder;
            // Position 0 is the header layout, returned with nothing bound.
            if(position==0){
                View view = inflater.inflate(R.layout.header_fy_leaderboard, null);
                return view;
            }else{
                holder = new ViewHolder();
                View view = inflater.inflate(R.layout.fragment_fy_leaderboar_cell, null);
                holder.stockName = (TextView)view.findViewById(R.id.fyl_stock_name);
                holder.percent = (NumberTextView)view.findViewById(R.id.stock_Percent);
                holder.ownerImage = (ImageView)view.findViewById(R.id.owner_image);
                holder.indexView = (TextView)view.findViewById(R.id.fyl_index);
                holder.ownerName = (TextView)view.findViewById(R.id.owner_name);
                view.setTag(holder);
                // Position p reads boards index p + 2 and shows rank p + 3; for example, position
                // 2 binds index 4 and displays "5".
                FYLeaderBoardObject object = boards.get(3+position-1);
                holder.ownerName.setText(object.getOwner_name());
                holder.stockName.setText(object.getIndex_name());
                holder.indexId = object.getIndex_id();
                holder.percent.setText(object.getPercent());
                holder.position = 3+position-1;
                holder.indexView.setText(String.valueOf(3+position));

                // The percent text must be a number once "%" is stripped. For example, "10%" gives
                // 10, which meets the threshold and turns red, while "3.2%" stays black.
                float valueF = Float.valueOf(object.getPercent().replace("%",""));
                if(valueF>=10){
                    holder.percent.setTextColor(getResources().getColor(R.color.color_red));
                }else{
                    holder.percent.setTextColor(getResources().getColor(R.color.color_black));
                }
                String owner_image_url = object.getOwner_image_url();
                // An empty owner image URL shows the bundled head_icon drawable instead.
                if(owner_image_url.length() > 0){
                    ImageLoader.loadImageUrl(holder.ownerImage,owner_image_url);
                }else{
                    ImageLoader.loadImageRes(holder.ownerImage,R.drawable.head_icon);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewHolder holder = (ViewHolder) v.getTag();
                        if (holder != null) {
                            // The stored position is a boards index, and boards is looked up when
                            // the tap happens, so the extras reflect the list current at that
                            // moment.
                            Integer position = holder.position;

                            Intent mIntent = new Intent();
                            mIntent.setClass(getActivity(), FYLeaderBoardDesActivity.class);
                            mIntent.putExtra("index_no", boards.get(position).getIndex_id());
                            mIntent.putExtra("index_name", boards.get(position).getIndex_name());
                            getActivity().startActivity(mIntent);

                        }

                    }
                });
                return view;
            }
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Overrides the base pager hook: it queues an adapter refresh 300 ms later, and only when the
     * view is built and the page is visible.
     */
    @Override
    protected void loadData() {
        if (!viewCreated || !visible) {
            return;
        }
        handler.sendEmptyMessageDelayed(1,300);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(receiver);
        // Cleared only if the static handle still points here, so a later newInstance call creates
        // a new fragment with new arguments.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * handler 消息处理对象
     *
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Created without a Looper argument, the Handler runs on the looper of the thread that
            // built the fragment. Message 1 redraws the adapter once it exists; message 2 delivers
            // a broadcast list to updateList.
            if (msg.what == 1) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }else if(msg.what == 2){
                boards = (List<FYLeaderBoardObject>)msg.obj;
                updateList(boards);
            }
        }
    };
}
