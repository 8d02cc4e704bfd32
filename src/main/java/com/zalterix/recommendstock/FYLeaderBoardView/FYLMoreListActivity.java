/*
 * Shows a full-screen list of leaderboard records, taking the list from the "mData" extra and the
 * title from the "titleStr" extra. onCreate inflates the layout and gives the list to an adapter
 * that draws a header row and one cell per record. It then wires the title bar's back button to
 * finish the activity. The list is assigned only in onCreate, so the screen shows what it was
 * opened with, and tapping a cell opens KLineMainActivity for that record's stock.
 */
package com.zalterix.recommendstock.FYLeaderBoardView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.Bean.FYLIndexTransactionsBean;
import com.zalterix.recommendstock.CustomToolView.NumberTextView;
import com.zalterix.recommendstock.KLineView.KLineMainActivity;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class FYLMoreListActivity extends BaseActivity {
    private ListView listView;
    private MoreListAdapter adapter;
    private List<FYLIndexTransactionsBean.FYLIndexObject> transactions;
    private RelativeLayout titleBar;
    private Button leftButton;
    private TextView titleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_index);
        listView = (ListView) findViewById(R.id.id_stickynavlayout_innerscrollview);
        listView.setVisibility(View.VISIBLE);
        // The extra must be an ArrayList or absent, since any other type throws ClassCastException
        // here; if it is absent the adapter's size() call on null throws.
        transactions = (ArrayList<FYLIndexTransactionsBean.FYLIndexObject>) getIntent().getSerializableExtra("mData");
        adapter = new MoreListAdapter(this);
        listView.setAdapter(adapter);
        //find by id
        titleBar = findViewById(R.id.title_bar);
        leftButton = (Button) titleBar.findViewById(R.id.title_btn_left);
        titleText = (TextView) titleBar.findViewById(R.id.title_text);
        // Runs after the views are found, because it writes into leftButton and titleText.
        checkBinding();
    }
    private void checkBinding() {
        //标题
        leftButton.setBackgroundResource(R.drawable.public_return);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(backClickListener);
        titleText.setText(getIntent().getStringExtra("titleStr"));
    }

    /**
     * Set when the instance is built, before onCreate, so it is ready when checkBinding attaches
     * it; it finishes the activity only for the left title button.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.title_btn_left){
                finish();
            }
        }
    };
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class MoreListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        public MoreListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // Header row plus one row per record, or nothing at all, not even the header, for an
            // empty list; e.g. 5 records give 6 rows.
            return transactions.size()>0?transactions.size()+1:0;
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
            // Row 0 is the header, and row n shows transactions.get(n - 1).
            if(position == 0){
                return inflater.inflate(R.layout.header_fyl_hold,null);
            }else{
                MoreViewHolder holder = new MoreViewHolder();
                View view = inflater.inflate(R.layout.fragment_fyl_index_cell,null);
                holder.stockNameView = (TextView) view.findViewById(R.id.trading_stock_name);
                holder.stockNoView = (NumberTextView) view.findViewById(R.id.trading_stock_no);
                holder.typeView = (ImageView) view.findViewById(R.id.trading_type);
                holder.volumeView = (NumberTextView) view.findViewById(R.id.trading_volume);
                holder.dateView = (NumberTextView) view.findViewById(R.id.trading_date);
                holder.timeView = (NumberTextView) view.findViewById(R.id.trading_time);

                view.setTag(holder);
                FYLIndexTransactionsBean.FYLIndexObject transaction = transactions.get(position - 1);
                holder.stockNameView.setText(transaction.getStock_name());
                // Needs a stock number of at least six characters, and only those six are shown;
                // the click passes the full value.
                holder.stockNoView.setText(transaction.getStock_no().substring(0,6));
                // The volume must parse as an int. Above 10000 it is shown in ten-thousands with
                // integer division, e.g. 123456 gives "12万股"; 10000 or less is shown as the plain
                // number.
                if(Integer.valueOf(transaction.getTrading_volume()) > 10000){
                    holder.volumeView.setText(Integer.valueOf(transaction.getTrading_volume()) / 10000 + "万股");
                }else{
                    holder.volumeView.setText(String.valueOf(Integer.valueOf(transaction.getTrading_volume())));
                }
                holder.position = position - 1;
                // The first ten characters of dateTime form the date and everything from index 11
                // forms the time; a string shorter than 11 characters throws.
                holder.dateView.setText(transaction.getDateTime().substring(0,10));
                holder.timeView.setText(transaction.getDateTime().substring(11,transaction.getDateTime().length()));
                // Codes "0", "1" and "2" choose the buy, sell and cang images; other codes set no
                // image.
                if("0".equals(transaction.getTrading_type())){
                    ImageLoader.loadImageRes(holder.typeView,R.drawable.fy_leader_buy);
                }else if("1".equals(transaction.getTrading_type())){
                    ImageLoader.loadImageRes(holder.typeView,R.drawable.fy_leader_sell);
                }else if("2".equals(transaction.getTrading_type())){
                    ImageLoader.loadImageRes(holder.typeView,R.drawable.fy_leader_cang);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the record index from the tag and sends the full stock number, the
                        // name and the margin, the last under "rong", to KLineMainActivity.
                        MoreViewHolder vh = (MoreViewHolder)v.getTag();
                        if(vh != null){
                            Integer position = vh.position;
                            Intent intent = new Intent();
                            intent.setClass(FYLMoreListActivity.this, KLineMainActivity.class);
                            intent.putExtra("stock_no", transactions.get(position).getStock_no());
                            intent.putExtra("stock_name", transactions.get(position).getStock_name());
                            intent.putExtra("rong", transactions.get(position).getMargin());
                            startActivity(intent);

                        }
                    }
                });
                return view;
            }
        }
    }

    /**
     * One is created per row and attached as its tag; position is the index into transactions.
     */
    public final class MoreViewHolder{
        private TextView stockNameView;
        private NumberTextView stockNoView;
        private ImageView typeView;
        private NumberTextView volumeView;
        private NumberTextView dateView;
        private NumberTextView timeView;
        public int position;
    }
}
