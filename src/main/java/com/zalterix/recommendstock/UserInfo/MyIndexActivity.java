/*
 * Shows the current user's list of indexes, with a header row and an empty-state view when there
 * are none. onCreate reads the intent extras, binds the title bar so its back button closes the
 * screen, then requests the data with the stored user key, or the guest key when the user key is
 * empty. A reply whose sign is "1" and whose array is non-empty fills indexList and attaches
 * IndexAdapter. Any other reply, and any request error, inflates the empty-state layout into the
 * list container instead. The adapter maps each row after the header to entry position minus one,
 * and taps on a row open either an order screen or a detail screen.
 */
package com.zalterix.recommendstock.UserInfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.Bean.MyIndexBean;
import com.zalterix.recommendstock.CustomToolView.NumberTextView;
import com.zalterix.recommendstock.FYLeaderBoardView.FYLeaderBoardDesActivity;
import com.zalterix.recommendstock.FYLeaderBoardView.FYLeaderBoardIndexOrderActivity;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.intros.IntrosBuyIndexNothingFragment;
import com.zalterix.recommendstock.network.ApiClient;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 我的指数
 */
public class MyIndexActivity extends BaseActivity {
    private final String requestMethodName = "getMyIndexData";

    private RelativeLayout titleBar;
    private Button titleBackButton;
    private TextView titleText;

    private RelativeLayout myIndexListLayout;
    private ListView indexListView;


    /**
     * Holds the "FY_LeaderBorad" extra, which is null when the launching intent does not carry it.
     */
    private String leaderBoardFlag;

    /**
     * Stays null until a successful, non-empty reply arrives, and the adapter reads it only after
     * that assignment.
     */
    private List<MyIndexBean.MyIndexObject> indexList;
    private MyIndexBean myIndexBean;
    private IndexAdapter indexAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById call there searches
        // this content view.
        setContentView(R.layout.activity_my_index);
        getParma();
        initView();
    }


    private void getParma() {
        leaderBoardFlag = getIntent().getStringExtra("FY_LeaderBorad");
        if (leaderBoardFlag != null) {
            int length = leaderBoardFlag.length();
        }
    }

    private void initView() {
        myIndexListLayout = (RelativeLayout) findViewById(R.id.my_index_list_layout);
        indexListView = (ListView) findViewById(R.id.id_stickynavlayout_innerscrollview);
        indexAdapter = new IndexAdapter(this);
        // initTitleBar must run before checkBinding, which dereferences the title button and text
        // fields that initTitleBar assigns.
        initTitleBar();
        checkBinding();
        loadIndexData();
    }


    private void checkBinding() {

        titleBackButton.setBackgroundResource(R.drawable.public_return);
        titleBackButton.setVisibility(View.VISIBLE);
        titleBackButton.setOnClickListener(backClickListener);
        // The title comes from the "titleStr" extra supplied by whichever screen opened this one.
        titleText.setText(getIntent().getStringExtra("titleStr"));

    }

    private void initTitleBar() {
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        titleBackButton = (Button) titleBar.findViewById(R.id.title_btn_left);
        titleText = (TextView) titleBar.findViewById(R.id.title_text);
    }

    /**
     * 点击退出
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The id check means only the left title button closes the activity, even if this
            // listener is attached elsewhere.
            if (v.getId() == R.id.title_btn_left) {
                finish();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }


    private void loadIndexData() {
        // getString defaults to an empty string, so a missing user key gives length 0 and switches
        // the request to the guest key.
        String userKey = preferences.getString(AppConfig.getInstance().userNoKey, "");
        if (userKey.length() <= 0) {
            userKey = preferences.getString(AppConfig.getInstance().guestNoKey, "");
        }
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // where the views are updated; bindUntilEvent drops delivery once the activity reaches
        // DESTROY.
        ApiClient.getInstance().createApi().getMyIndex(userKey)
                .compose(this.<MyIndexBean>bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<MyIndexBean>() {
            @Override
            public void call(MyIndexBean myIndexBean) {
                MyIndexActivity.this.myIndexBean = myIndexBean;
                // A sign of "1" marks success; any other sign is shown the same way as an empty
                // list.
                if ("1".equals(MyIndexActivity.this.myIndexBean.getSign())) {
                    //请求成功
                    if (MyIndexActivity.this.myIndexBean.getArray() != null && MyIndexActivity.this.myIndexBean.getArray().size() > 0) {
                        indexList = MyIndexActivity.this.myIndexBean.getArray();
                        // The adapter is attached only after indexList is set, because getCount
                        // calls indexList.size().
                        indexListView.setAdapter(indexAdapter);
                        indexAdapter.notifyDataSetChanged();

                    } else {
                        //显示没有指数的内容
                        IntrosBuyIndexNothingFragment fragment = new IntrosBuyIndexNothingFragment();
                        // The fragment is never added through a fragment manager; its onCreateView
                        // is called directly to obtain the empty-state view, which is then
                        // appended to the list container.
                        myIndexListLayout.addView(fragment.onCreateView(LayoutInflater.from(MyIndexActivity.this), myIndexListLayout, null));
                    }
                } else {
                    //显示没有指数的内容
                    IntrosBuyIndexNothingFragment fragment = new IntrosBuyIndexNothingFragment();
                    myIndexListLayout.addView(fragment.onCreateView(LayoutInflater.from(MyIndexActivity.this), myIndexListLayout, null));
                }
            }

        }, new rx.functions.Action1<Throwable>() {
            // A network or parsing failure shows the same empty-state view as an empty or
            // unsuccessful reply.
            @Override
            public void call(Throwable throwable) {
                //显示没有指数的内容
                IntrosBuyIndexNothingFragment fragment = new IntrosBuyIndexNothingFragment();
                myIndexListLayout.addView(fragment.onCreateView(LayoutInflater.from(MyIndexActivity.this), myIndexListLayout, null));
            }
        });
    }


    /**
     * Renders one header row followed by one row per entry in indexList; clicks are handled by
     * listeners on each row view rather than through the ListView.
     */
    public class IndexAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public IndexAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One extra row is added for the header, so three entries give four rows, while an
            // empty list gives zero rows and no header.
            return indexList.size() > 0 ? (indexList.size() + 1) : 0;
        }

        @Override
        public Object getItem(int pos) {
            // Rows are not looked up by item or id; each row's click handlers read their position
            // from view tags instead.
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                // convertView is ignored, so every call inflates a fresh view, and the header is
                // never reused as a data row.
                convertView = inflater.inflate(R.layout.header_my_index, null);
            } else {
                IndexViewHolder holder = new IndexViewHolder();
                convertView = inflater.inflate(R.layout.fragment_my_index_cell, null);

                holder.indexName = (TextView) convertView.findViewById(R.id.index_name);
                holder.percentView = (NumberTextView) convertView.findViewById(R.id.index_percent);
                holder.overDateView = (NumberTextView) convertView.findViewById(R.id.index_over_date);
                holder.keepBuyView = (TextView) convertView.findViewById(R.id.index_keep_buy);
                holder.ownerImage = (CircleImageView) convertView.findViewById(R.id.owner_image);
                holder.ownerName = (TextView) convertView.findViewById(R.id.owner_name);

                convertView.setTag(holder);

                // Position 0 is the header, so position 1 maps to entry 0 and position 4 maps to
                // entry 3.
                MyIndexBean.MyIndexObject indexObject = indexList.get(position - 1);
                holder.ownerName.setText(indexObject.getOwner_name());
                holder.indexName.setText(indexObject.getIndex_name());
                holder.indexCode = indexObject.getIndex_code();
                holder.percentView.setText(indexObject.getPercent());
                holder.position = position - 1;
                //图片

                String imageUrl = indexObject.getOwner_image_url();
                // An empty image URL falls back to the bundled default head icon.
                if (imageUrl.length() > 0) {
                    ImageLoader.loadImageUrl(holder.ownerImage, imageUrl);
                } else {
                    ImageLoader.loadImageRes(holder.ownerImage, R.drawable.head_icon);
                }


                // The percent text is colored by its numeric value: "12.5%" becomes 12.5, which is
                // at least 10 and turns red, while "9.8%" becomes 9.8 and uses the light black
                // color.
                String perString = indexObject.getPercent().replace("%", "");
                Float perFloat = Float.valueOf(perString);
                if (perFloat >= 10.0f) {
                    holder.percentView.setTextColor(getResources().getColor(R.color.color_red));
                } else {
                    holder.percentView.setTextColor(getResources().getColor(R.color.color_black_light));
                }

                holder.overDateView.setText(indexObject.getIndex_over_date());
                //选择按钮事件
                holder.keepBuyView.setTag(position - 1);//第0行是头部，所以数据下标为position - 1
                // The button reads back the entry index stored in its tag and opens the order
                // screen with that entry's code and name.
                holder.keepBuyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Integer pos = (Integer) view.getTag();
                        if (pos != null) {
                            Intent intent = new Intent();
                            intent.setClass(MyIndexActivity.this, FYLeaderBoardIndexOrderActivity.class);
                            intent.putExtra("index_no", indexList.get(pos).getIndex_code());
                            intent.putExtra("index_name", indexList.get(pos).getIndex_name());
                            startActivity(intent);
                        }
                    }
                });

                // The row reads back the holder set as its tag and opens the detail screen for
                // holder.position, while the button opens the order screen.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IndexViewHolder holder = (IndexViewHolder) v.getTag();
                        if (holder != null) {
                            Integer position = holder.position;
                            Intent intent = new Intent();

                            intent.setClass(MyIndexActivity.this, FYLeaderBoardDesActivity.class);
                            intent.putExtra("index_no", indexList.get(position).getIndex_code());
                            intent.putExtra("index_name", indexList.get(position).getIndex_name());
                            startActivity(intent);
                        }
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Each holder holds the views of a single data row; position is the entry index already
     * shifted past the header, and the row click handler uses it to look up its entry.
     */
    public final class IndexViewHolder {
        public CircleImageView ownerImage;
        public TextView ownerName;
        public TextView indexName;
        public String indexCode;//辅助信息
        public NumberTextView percentView;
        public int position;//辅助信息
        public NumberTextView overDateView;
        public TextView keepBuyView;
    }

}
