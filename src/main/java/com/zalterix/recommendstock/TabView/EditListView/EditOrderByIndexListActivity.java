/*
 * Lets the user choose which of six chart indicators, identified as "0" through "5", are switched
 * on. The choice is saved as a comma-separated string under "myIndex" in preferences. initViews
 * lists the saved ids first, switched on, and then appends the remaining ids switched off.
 * IndexEditAdapter shows each row's indicator name with a SwitchButton that writes "1" or "0" back
 * into the shared static row list. Saving joins the ids of the rows that are on, in list order,
 * and refuses to save when none are on. onResume and onPause report this page to MobclickAgent
 * under "Setting_Index".
 */
package com.zalterix.recommendstock.TabView.EditListView;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kyleduo.switchbutton.SwitchButton;
import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.Bean.SelfSelectBean;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditOrderByIndexListActivity extends BaseActivity {
    private IndexEditAdapter adapter = null;
    /**
     * Starts with all six ids; after the removeAll in initViews it holds only the ids that are not
     * saved.
     */
    private static List<String> allIndexes;
    private static List<String> selectedIndexes;
    /**
     * Static so the static adapter and its switch listeners can write into it. Row order is the
     * order that gets saved.
     */
    private static List<Map<String, String>> indexRows;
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
        initTitleBar();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Counts each visit as an event. onPageStart here pairs with onPageEnd in onPause to time
        // the page.
        MobclickAgent.onEvent(this, "Setting_Index");
        MobclickAgent.onPageStart("Setting_Index");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Setting_Index");
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @TargetApi(Build.VERSION_CODES.M)
    private void initViews() {
        allIndexes = new ArrayList<>();
        allIndexes.addAll(Arrays.asList("0,1,2,3,4,5".split(",")));

        selectedIndexes = new ArrayList<>();
        // The saved order is kept, and the default turns all six on in numeric order.
        selectedIndexes.addAll(Arrays.asList(preferences.getString("myIndex", "0,1,2,3,4,5").split(",")));

        indexRows = new ArrayList<Map<String, String>>();

        bottomImage = findViewById(R.id.image_bottom);
        ImageLoader.loadImageRes(bottomImage, R.drawable.image_del);

        titleBar = findViewById(R.id.title_bar);
        leftButton = titleBar.findViewById(R.id.title_btn_left);
        rightButton = titleBar.findViewById(R.id.title_btn_right);
        titleText = titleBar.findViewById(R.id.title_text);
        listView = findViewById(R.id.listview_edit);
        deleteButton = findViewById(R.id.btn_delete);

        // Rows are only switched on or off here, never removed, so the delete button is hidden.
        deleteButton.setVisibility(View.GONE);


        for (int i = 0; i < selectedIndexes.size(); i++) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("select", "1");
            row.put("stock", selectedIndexes.get(i));
            indexRows.add(row);
        }

        // Example: a saved value of "2,0" gives the rows 2 and 0 switched on, then 1, 3, 4 and 5
        // switched off. If none of the saved values match an id, removeAll returns false and no
        // off rows are added.
        if (selectedIndexes.size() < allIndexes.size()) {
            if (allIndexes.removeAll(selectedIndexes)) {
                for (int i = 0; i < allIndexes.size(); i++) {
                    Map<String, String> row = new HashMap<String, String>();
                    row.put("select", "0");
                    row.put("stock", allIndexes.get(i));
                    indexRows.add(row);
                }
            }
        }

        adapter = new IndexEditAdapter(EditOrderByIndexListActivity.this, indexRows);
        listView.setAdapter(adapter);

    }


    private void initTitleBar() {
        leftButton.setBackgroundResource(R.drawable.public_return);
        deleteButton.setOnClickListener(clickListener);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        rightButton.setText("保存");
        titleText.setText("我的指标");
    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_btn_left:
                    finish();
                    break;
                case R.id.title_btn_right:
                    // With rows 2, 0 and 3 switched on, the buffer becomes "2,0,3," and the last
                    // comma is cut to give "2,0,3".
                    StringBuffer sBuffer = new StringBuffer();
                    for (Map<String, String> row : indexRows) {
                        if ("1".equals(row.get("select"))) {
                            sBuffer.append(row.get("stock"));
                            sBuffer.append(",");
                        }
                    }
                    if (sBuffer.length() > 0) {
                        preferencesEditor.putString("myIndex", sBuffer.substring(0, sBuffer.length() - 1).toString());
                        Toast.makeText(EditOrderByIndexListActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // With every switch off nothing is stored, and the screen stays open.
                        Toast.makeText(EditOrderByIndexListActivity.this, "请至少开启一个股指指标", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btn_delete:
                    break;
            }
        }
    };

    public static class IndexItemHolder {
        public ImageView iconView;
        public TextView nameView;
        public SwitchButton switchView;
    }

    public static class IndexEditAdapter extends ArrayAdapter<Map<String, String>> {

        public IndexEditAdapter(Context context, List<Map<String, String>> list) {
            super(context, 0, list);
        }

        public List<Map<String, String>> getIndexRows() {
            return indexRows;
        }

        @Override
        public boolean isEnabled(int position) {
            return super.isEnabled(position);
        }

        /**
         * Maps an id from "0" to "5" to its label, such as "1" to KDJ. Any other value gives an
         * empty string.
         */
        private String indexName(String index) {
            String result = "";
            switch (index) {
                case "0":
                    result = "成交量";
                    break;
                case "1":
                    result = "KDJ";
                    break;
                case "2":
                    result = "MACD";
                    break;
                case "3":
                    result = "BOLL";
                    break;
                case "4":
                    result = "RSI";
                    break;
                case "5":
                    result = "CCI";
                    break;

            }
            return result;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final IndexItemHolder holder = new IndexItemHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.custom_editorderindex_item, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.editlist_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.editlist_stock_name);
            holder.switchView = (SwitchButton) convertView.findViewById(R.id.switchbtn_signalpush);

            ImageLoader.loadImageRes(holder.iconView, R.drawable.image_edit_pic);

            // The "stock" key holds an indicator id here, not a stock string.
            String indexNo = getItem(position).get("stock").toString();

            holder.nameView.setText(indexName(indexNo));

            if (getItem(position).get("select").equals("1")) {
                holder.switchView.setChecked(true);
            } else {
                holder.switchView.setChecked(false);
            }

            // The row position is kept as the switch's tag and read back in the listener to find
            // the row to update.
            holder.switchView.setTag(Integer.valueOf(position));
            // The listener is attached after setChecked, so setting the initial state does not
            // write back into the row.
            holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isChecked()) {
                        indexRows.get((Integer) buttonView.getTag()).put("select", "1");
                    } else {
                        indexRows.get((Integer) buttonView.getTag()).put("select", "0");
                    }
                }
            });

            return convertView;
        }

    }

}
