/*
 * Lets the user remove stocks from a watch list passed in through the launching intent and then
 * upload the codes that remain. initViews reads the SelfSelectBean extra, turns the first element
 * of each inner list into a row map whose "select" flag starts at "0", and binds those rows to
 * StockEditAdapter. Tapping a row's image flips its flag, the delete button drops every flagged
 * row, and the save button builds a bracketed list of quoted codes for saveStocks. The row list is
 * a static field that the nested adapter also reads, so both work on the same maps. A response
 * whose sign is "1" sets result code 111 and closes the screen.
 */
package com.zalterix.recommendstock.TabView.EditListView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.Bean.BaseBean;
import com.zalterix.recommendstock.Bean.SelfSelectBean;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.network.ApiClient;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditListActivity extends BaseActivity {
    private StockEditAdapter adapter = null;
    /**
     * Inner lists taken from the bean; only element 0 of each is read, as a display string that
     * holds both the name and the code.
     */
    private static List<List> sourceArr;
    /**
     * Static so the static nested adapter can reach it. Each map has a "select" key holding "0" or
     * "1" and a "stock" key holding the display string.
     */
    private static List<Map<String, String>> stockRows;
    private Dialog loadingDialog;
    private SelfSelectBean selfSelectBean;
    private RelativeLayout titleBar;
    private RelativeLayout deleteButton;
    private ImageView bottomImage;
    private TextView titleText;
    private Button leftButton;
    private Button rightButton;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_list);
        initViews();
        // The title bar views are only looked up when the bean exists, so wiring them without this
        // check would hit null buttons.
        if (selfSelectBean != null) {
            initTitleBar();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        // When the extra is absent, no views are bound and no adapter is set; the user only sees a
        // long toast.
        selfSelectBean = (SelfSelectBean) getIntent().getSerializableExtra("selfSelectBean");
        if (selfSelectBean != null) {
            sourceArr = selfSelectBean.getArr();
            stockRows = new ArrayList<Map<String, String>>();

            bottomImage = findViewById(R.id.image_bottom);
            ImageLoader.loadImageRes(bottomImage, R.drawable.image_del);

            titleBar = findViewById(R.id.title_bar);
            leftButton = titleBar.findViewById(R.id.title_btn_left);
            rightButton = titleBar.findViewById(R.id.title_btn_right);
            titleText = titleBar.findViewById(R.id.title_text);
            listView = findViewById(R.id.listview_edit);
            deleteButton = findViewById(R.id.btn_delete);

            // Every row starts unselected.
            for (int i = 0; i < sourceArr.size(); i++) {
                Map<String, String> row = new HashMap<String, String>();
                row.put("select", "0");
                row.put("stock", sourceArr.get(i).get(0).toString());
                stockRows.add(row);
            }
            // The adapter wraps this same list, so later edits to stockRows change what the list
            // view shows once it is notified.
            adapter = new StockEditAdapter(EditListActivity.this, stockRows);
            listView.setAdapter(adapter);
        } else {
            Toast.makeText(EditListActivity.this, "网络异常，请检查网络并返回！", Toast.LENGTH_LONG).show();
        }

    }


    private void initTitleBar() {
        leftButton.setBackgroundResource(R.drawable.public_return);
        deleteButton.setOnClickListener(clickListener);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        rightButton.setText("保存");
        titleText.setText("自选股编辑");
    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_btn_left:
                    finish();
                    break;
                case R.id.title_btn_right:
                    // Returns early when Tools reports a quick repeated tap, so a second tap does
                    // not start another upload.
                    if (Tools.isFastDoubleClick()) {
                        return;
                    }
                    submitSelection();
                    break;
                case R.id.btn_delete:
                    // Flagged rows are collected first and removed in one call, because removing
                    // them inside the for-each over stockRows would throw
                    // ConcurrentModificationException.
                    List<Map<String, String>> tmps = new ArrayList<Map<String, String>>();
                    for (Map<String, String> row : stockRows) {
                        if (row.get("select").equals("1")) {
                            tmps.add(row);
                        }
                    }
                    stockRows.removeAll(tmps);
                    adapter.notifyDataSetChanged();
            }
        }
    };

    public static class StockItemHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView codeView;
        public ImageView selectView;
    }

    public static class StockEditAdapter extends ArrayAdapter<Map<String, String>> {

        public StockEditAdapter(Context context, List<Map<String, String>> list) {
            super(context, 0, list);
        }

        /**
         * Returns the activity's static list, which is the same object the adapter was built with.
         */
        public List<Map<String, String>> getStockRows() {
            return stockRows;
        }

        @Override
        public boolean isEnabled(int position) {
            return super.isEnabled(position);
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Each call inflates a fresh row, and the holder only groups that row's views locally.
            final StockItemHolder holder = new StockItemHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.custom_listedit_item, null);

            holder.selectView = (ImageView) convertView.findViewById(R.id.editlist_imagebutton);
            holder.iconView = (ImageView) convertView.findViewById(R.id.editlist_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.editlist_stock_name);
            holder.codeView = (TextView) convertView.findViewById(R.id.editlist_stock_no);

            ImageLoader.loadImageRes(holder.iconView, R.drawable.image_edit_pic);

            String stockNoName = getItem(position).get("stock").toString();

            // Expects a string shaped like "Name（600001.XX）", which gives the name "Name" and the
            // code "600001". If the full-width parenthesis or the dot is missing, indexOf returns
            // -1 and substring throws.
            holder.nameView.setText(stockNoName.substring(0, stockNoName.indexOf("（")));
            holder.codeView.setText(stockNoName.substring(stockNoName.indexOf("（") + 1, stockNoName.indexOf(".")));

            // The icon reflects the current flag, so after notifyDataSetChanged each redrawn row
            // shows its selected or unselected image.
            if (getItem(position).get("select").equals("1")) {
                ImageLoader.loadImageRes(holder.selectView, R.drawable.dt_selected);
            } else {
                ImageLoader.loadImageRes(holder.selectView, R.drawable.dt_unselect);
            }
            // Flips the flag of the tapped row between "0" and "1" and redraws the list. position
            // is captured as final, so each listener keeps the index it was created with.
            holder.selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(position).get("select").equals("1")) {
                        stockRows.get(position).put("select", "0");
                        getItem(position).put("select", "0");
                        notifyDataSetChanged();
                    } else {
                        stockRows.get(position).put("select", "1");
                        getItem(position).put("select", "1");
                        notifyDataSetChanged();
                    }

                }
            });
            return convertView;
        }

    }

    private void submitSelection() {
        // An empty stored user number is treated as not logged in. In that case the device id is
        // sent as imei with an empty openid; otherwise the user number is sent as openid with an
        // empty imei.
        if (preferences.getString(AppConfig.getInstance().userNoKey, "").equals("")) {
            // 如果未登录
            Map<String, Object> params = new HashMap<>();
            // With two rows whose codes are 600001 and 000002, the loop gives ["600001","000002",
            // and the trailing comma is cut before the closing bracket is added. With no rows the
            // length stays 1, nothing is trimmed, and the result is [].
            StringBuffer paramsCode = new StringBuffer();
            paramsCode.append("[");
            for (int i = 0; i < stockRows.size(); i++) {
                String codeName = stockRows.get(i).get("stock");
                // Uses the same parenthesis-to-dot slice as getView, so every row must keep that
                // shape or the upload throws here.
                String code = codeName.substring(codeName.indexOf("（") + 1, codeName.indexOf("."));
                paramsCode.append("\"" + code + "\",");
            }
            if (paramsCode.length() > 1) {
                paramsCode = new StringBuffer(paramsCode.substring(0, paramsCode.length() - 1));
            }
            paramsCode.append("]");
            saveStocks(paramsCode.toString(), "", Tools.getDeviceUniqueId(EditListActivity.this));
        } else {
            Map<String, Object> params = new HashMap<>();
            StringBuffer paramsCode = new StringBuffer();
            paramsCode.append("[");
            for (int i = 0; i < stockRows.size(); i++) {
                String codeName = stockRows.get(i).get("stock");
                String code = codeName.substring(codeName.indexOf("（") + 1, codeName.indexOf("."));
                paramsCode.append("\"" + code + "\",");
            }
            if (paramsCode.length() > 1) {
                paramsCode = new StringBuffer(paramsCode.substring(0, paramsCode.length() - 1));
            }
            paramsCode.append("]");
            saveStocks(paramsCode.toString(), preferences.getString(AppConfig.getInstance().userNoKey, ""), "");

        }
    }

    /**
     * tikar carries the bracketed code list. The request runs on the io scheduler and its result
     * is delivered on the main thread. bindUntilEvent ends the subscription when the activity is
     * destroyed.
     */
    private void saveStocks(String tikar, String openid, String imei) {
        ApiClient.getInstance().createApi().uploadLocalStockList(tikar, openid, imei)
                .compose(this.<BaseBean>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseBean>() {
                    @Override
                    public void call(BaseBean baseBean) {
                        // Only a sign of "1" closes the screen. Any other sign leaves it open with
                        // no message.
                        if (baseBean.getSign().equals("1")) {
                            // 更新成功
                            setResult(111);
                            finish();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failed requests keep the screen open and show a long toast.
                        Toast.makeText(EditListActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
                    }
                });
    }
}
