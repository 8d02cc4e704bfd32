/*
 * Shows the stocks of one plate, identified by the "tagsNum" extra, with their price, their change
 * against the close and a button that adds each stock to the user's list. onCreate saves the plate
 * number and title to preferences, starts the tag request and builds the list with a header.
 * onResume repeats the request each time the screen returns. Each response replaces tagList and
 * attaches a new TagAdapter. Every row keeps its position on the add button's tag, which both the
 * add call and the row click use to find its entry in tagList, and the add response's sign is
 * written back into that entry.
 */
package com.zalterix.recommendstock.TabView.RealTimeViewContent.StockTagsListViewActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.widget.Toast;

import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.Bean.BaseBean;
import com.zalterix.recommendstock.Bean.StockTagsListViewBean;
import com.zalterix.recommendstock.CustomToolView.LoadingDialog2;
import com.zalterix.recommendstock.CustomToolView.NumberTextView;
import com.zalterix.recommendstock.KLineView.KLineMainActivity;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.network.ApiClient;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StockTagsListViewActivity extends BaseActivity {

    private RelativeLayout titleBar;
    private TextView titleView;
    private Button leftButton;
    private View headerView;
    private ListView listView;
    /**
     * A new dialog is created on each add-button click, and either addStock callback dismisses it.
     */
    private Dialog loadingDialog;
    private StockTagsListViewBean tagsBean;
    /**
     * Plate number taken from the intent; loadTags sends it as the plate parameter.
     */
    private String tagsNum;
    /**
     * Null until the first successful tag response. The adapter is attached only after it is set,
     * and a failed request leaves it unchanged.
     */
    private List<StockTagsListViewBean.StockTagsListViewObject> tagList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //保存板块编号
        tagsNum = getIntent().getStringExtra("tagsNum");
        // Persisted under shared keys, so the plate opened last overwrites earlier ones.
        preferencesEditor.putString("stockTag_tagsNum", tagsNum);
        preferencesEditor.commit();
        // The request starts before setContentView, but observeOn delivers its result by
        // scheduling on the main thread. So the result is handled only after onCreate has finished
        // building the views.
        loadTags();                                                 //数据

        //视图加载
        setContentView(R.layout.activity_title_listview);
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        leftButton = (Button) titleBar.findViewById(R.id.title_btn_left);
        titleView = (TextView) titleBar.findViewById(R.id.title_text);
        listView = (ListView) findViewById(R.id.below_title_listView);
        // The header is inflated against listView for its layout params but not attached (false).
        // It is then added as a header before any adapter is set.
        headerView = ((LayoutInflater)this.getSystemService("layout_inflater")).inflate(R.layout.stock_tags_header_layout, listView, false);
        listView.addHeaderView(headerView);
        initTitleBar();                                             //标题栏
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);    //设置为纵向

    }

    /**
     * Attaches a fresh TagAdapter over the current tagList after each tag response, which rebuilds
     * every visible row.
     */
    private void checkBinding() {
        TagAdapter adapter = new TagAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * The title comes from "titleStr". It is also saved under "stockTag_titleStr", next to the
     * plate number saved in onCreate.
     */
    private void initTitleBar() {
        leftButton.setBackgroundResource(R.drawable.public_return);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(backListener);
        titleView.setText(getIntent().getStringExtra("titleStr"));

        //保存标题
        preferencesEditor.putString("stockTag_titleStr", titleView.getText().toString());
        preferencesEditor.commit();
    }

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }

    };

    /**
     * Requests the plate's stocks with the device id, the stored user number (an empty string if
     * none is saved) and tagsNum. A sign of "1" supplies the list, and any other sign yields an
     * empty list. A failure only shows a toast and leaves tagList and the adapter as they were.
     */
    private void loadTags() {
        String deviceId = Tools.getDeviceUniqueId(StockTagsListViewActivity.this);
        String userNo = preferences.getString(AppConfig.getInstance().userNoKey, "");
        String plateNum = tagsNum;
        ApiClient.getInstance().createApi().getTagStocks(deviceId, userNo, plateNum)
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<StockTagsListViewBean>() {
                    @Override
                    public void call(StockTagsListViewBean stockTagsListViewBean) {
                        tagsBean = stockTagsListViewBean;
                        tagList = new ArrayList<StockTagsListViewBean.StockTagsListViewObject>();
                        if ("1".equals(tagsBean.getSign())){
                            tagList = tagsBean.getArr();

                        }
                        checkBinding();
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Toast.makeText(StockTagsListViewActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
                    }
                });
    }


    /**
     * Asks the server to add the six-character stock code to the user's list. v is the clicked add
     * button, and its tag holds the row position. The button's background switches to the right
     * drawable only when the sign is "1". Both callbacks dismiss the dialog shown by the click
     * handler.
     */
    private void addStock(String stockNo, final View v){
        String deviceId = Tools.getDeviceUniqueId(StockTagsListViewActivity.this);
        String userNo = preferences.getString(AppConfig.getInstance().userNoKey, "");
        ApiClient.getInstance().createApi().addStockToList(deviceId, userNo, stockNo)
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<BaseBean>() {
                    @Override
                    public void call(BaseBean baseBean) {
                        if("1".equals(baseBean.getSign())){
                            v.setBackgroundResource(R.drawable.right);
                        }
                        // Storing the sign in issave keeps the icon correct after the row is
                        // recycled, because getView picks the drawable from issave.
                        tagList.get((Integer)v.getTag()).setIssave(baseBean.getSign());
                        loadingDialog.dismiss();

                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        loadingDialog.dismiss();
                        Toast.makeText(StockTagsListViewActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Runs after onCreate and on every return to the screen, so the list is requested each time.
     * tagsNum and the title are reread from the intent before the request.
     */
    @Override
    public void onResume(){
        super.onResume();

        //从Intent恢复板块编号和标题
        tagsNum = getIntent().getStringExtra("tagsNum");
        titleView.setText(getIntent().getStringExtra("titleStr"));
        loadTags();
    }



    /**
     * Cached views of one stock_tags_cell_layout row, stored as the row view's tag.
     */
    public final class TagViewHolder{
        public TextView nameView;
        public NumberTextView codeView;
        public NumberTextView priceView;
        public NumberTextView increaseView;
        public ImageView cornerImage;
        public Button addButton;
    }

    public class TagAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public TagAdapter(Context context){
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return tagList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {

            final TagViewHolder holder;
            //判断是否已经加载过控件
            if(convertView == null){
                holder = new TagViewHolder();
                convertView = inflater.inflate(R.layout.stock_tags_cell_layout, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.stock_Tags_Name);        //股票名
                holder.codeView = (NumberTextView) convertView.findViewById(R.id.stock_Tags_Code);        //股票代码
                holder.priceView = (NumberTextView) convertView.findViewById(R.id.stock_Tags_Price);       //股票价格
                holder.increaseView = (NumberTextView) convertView.findViewById(R.id.stock_Tags_Increase);    //股票涨幅
                holder.cornerImage = (ImageView) convertView.findViewById(R.id.stock_Tags_CornerImage);
                holder.addButton = (Button) convertView.findViewById(R.id.stock_Tags_btnControl);
                convertView.setTag(holder);
            }else{
                holder = (TagViewHolder) convertView.getTag();
            }
            StockTagsListViewBean.StockTagsListViewObject entity = tagList.get(position);
            holder.nameView.setText(entity.getStock_name());
            // The code shown is the first six characters of stock_id, so a shorter id throws here.
            // The add button sends the same cut.
            holder.codeView.setText(entity.getStock_id().substring(0,6));

            float increase = 0;
            // A price of exactly "0.00" shows "--" in both columns and leaves increase at 0.
            // Otherwise the change is (price - close) / close, formatted as a percentage: price
            // 10.50 and close 10.00 give 0.05, shown as "5.00%"; price 9.80 gives "-2.00%".
            if("0.00".equals(entity.getPrice())){
                holder.priceView.setText("--");
                holder.increaseView.setText("--");
            }else{
                holder.priceView.setText(entity.getPrice());
                increase = (Float.valueOf(entity.getPrice()) - Float.valueOf(entity.getClose()))/Float.valueOf(entity.getClose());
                DecimalFormat df = new DecimalFormat("##0.00%");
                holder.increaseView.setText(df.format(increase));
            }

            // The colour follows the sign of the change: red when up, green when down. With no
            // change, light gray marks the "0.00" placeholder price and black marks a real
            // unchanged price.
            if(increase > 0){
                holder.increaseView.setTextColor(getResources().getColor(R.color.color_red));
                holder.priceView.setTextColor(getResources().getColor(R.color.color_red));
            }else if(increase < 0){
                holder.increaseView.setTextColor(getResources().getColor(R.color.color_green));
                holder.priceView.setTextColor(getResources().getColor(R.color.color_green));
            }else{
                if("0.00".equals(entity.getPrice())){
                    holder.increaseView.setTextColor(getResources().getColor(R.color.color_gray_light));
                    holder.priceView.setTextColor(getResources().getColor(R.color.color_gray_light));
                }else{
                    holder.increaseView.setTextColor(getResources().getColor(R.color.color_black));
                    holder.priceView.setTextColor(getResources().getColor(R.color.color_black));
                }

            }


            // A margin of "1" shows the rong badge in the corner. Other values set it to GONE, so
            // it takes no space.
            if("1".equals(entity.getMargin())){
                holder.cornerImage.setVisibility(View.VISIBLE);
                ImageLoader.loadImageRes(holder.cornerImage, R.drawable.rong);
            }else{
                holder.cornerImage.setVisibility(View.GONE);
            }

            // Only an issave of "0" shows the add icon. Any other value, including a sign stored
            // by addStock, shows the right icon.
            if("0".equals(entity.getIssave())){
                holder.addButton.setBackgroundResource(R.drawable.add);
            }else{
                holder.addButton.setBackgroundResource(R.drawable.right);
            }

            // The position is re-tagged on every bind because recycled rows move to new positions.
            // ListView passes getView a position that already excludes the header row, so it
            // indexes tagList directly.
            holder.addButton.setTag(position);
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog cannot be cancelled, so it stays until an addStock callback
                    // dismisses it.
                    loadingDialog = LoadingDialog2.createDialog(StockTagsListViewActivity.this, "");
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                    final Integer P = (Integer) v.getTag();
                    addStock(tagList.get(P).getStock_id().substring(0,6), v);
                }
            });
            //实现itemView点击事件，转跳到KLine界面
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's tag is its holder, and the position is read from that holder's add
                    // button tag. Unlike the rank list, the full stock_id is passed as stock_no
                    // here.
                    TagViewHolder tagViewHolder = (TagViewHolder)v.getTag();
                    Integer P = (Integer) tagViewHolder.addButton.getTag();
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), KLineMainActivity.class);
                    intent.putExtra("stock_no", tagList.get(P).getStock_id());
                    intent.putExtra("stock_name", tagList.get(P).getStock_name());
                    intent.putExtra("rong", tagList.get(P).getMargin());
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

}
