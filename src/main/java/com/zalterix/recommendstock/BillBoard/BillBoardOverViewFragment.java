/*
 * Shows a billboard overview page in four sections, all filled from one BillBoardGetOverViewBean:
 * a grid of up to nine stocks from the concern data, up to three T-sales department rows, up to
 * three abnormal-department cards and up to three cooperation cards. A local broadcast that
 * carries a date starts loadOverView, which shows a loading dialog and fetches the bean on an IO
 * thread. On the main thread it stores the bean in overViewData and sends each section, by its own
 * error code and list size, to a show or hide method. Click listeners read overViewData and
 * currentDate only when tapped, so detail screens always open for the latest fetched data. The
 * root view is inflated once and reused on every later onCreateView call.
 */
package com.zalterix.recommendstock.BillBoard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.recommendstock.BaseClass.AppSingleton;
import com.zalterix.recommendstock.BaseClass.BaseViewPagerFragment;
import com.zalterix.recommendstock.Bean.BillBoardGetConcernBean;
import com.zalterix.recommendstock.Bean.BillBoardGetCooperationBean;
import com.zalterix.recommendstock.Bean.BillBoardGetOverViewBean;
import com.zalterix.recommendstock.Bean.BillBoardGetOverViewDepartmentBean;
import com.zalterix.recommendstock.CustomToolView.LoadingDialog2;
import com.zalterix.recommendstock.CustomToolView.NumberTextView;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.model.ValueHolder;
import com.zalterix.recommendstock.network.ApiClient;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.text.DecimalFormat;
import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The mechanism grid and the T rows are fixed view slots bound once in onCreateView. The abnormal
 * and cooperation sections instead inflate new cards into a container on each load. The receiver
 * registered in onCreate is removed in onDestroy, so those two methods work as a pair.
 */
@SuppressLint("ValidFragment")
public class BillBoardOverViewFragment extends BaseViewPagerFragment {

    /**
     * Text shown in place of the mechanism grid when nothing is listed. hideMechanismViews shows
     * it, and case 1 of showMechanismRows or showAllMechanism hides it again.
     */
    private TextView mechanismNoData;

    /**
     * Name slots for the nine grid cells. Cell N shows entry N-1 of the concern list, and the code
     * and count fields below use the same numbering.
     */
    private TextView mechanismStockName1;
    private TextView mechanismStockName2;
    private TextView mechanismStockName3;
    private TextView mechanismStockName4;
    private TextView mechanismStockName5;
    private TextView mechanismStockName6;
    private TextView mechanismStockName7;
    private TextView mechanismStockName8;
    private TextView mechanismStockName9;

    /**
     * Stock code slots for cells 1 to 9, filled from the stock_code of the matching concern entry.
     */
    private NumberTextView mechanismStockCode1;
    private NumberTextView mechanismStockCode2;
    private NumberTextView mechanismStockCode3;
    private NumberTextView mechanismStockCode4;
    private NumberTextView mechanismStockCode5;
    private NumberTextView mechanismStockCode6;
    private NumberTextView mechanismStockCode7;
    private NumberTextView mechanismStockCode8;
    private NumberTextView mechanismStockCode9;

    /**
     * Count slots for cells 1 to 9, filled from getCounts of the matching concern entry.
     */
    private NumberTextView mechanismStockNum1;
    private NumberTextView mechanismStockNum2;
    private NumberTextView mechanismStockNum3;
    private NumberTextView mechanismStockNum4;
    private NumberTextView mechanismStockNum5;
    private NumberTextView mechanismStockNum6;
    private NumberTextView mechanismStockNum7;
    private NumberTextView mechanismStockNum8;
    private NumberTextView mechanismStockNum9;

    /**
     * Dividers under the cells of the first row. They are shown only when more than three items
     * are listed, so the first row gets a separator only when a second row follows it.
     */
    private View mechanismBottomLine1;
    private View mechanismBottomLine2;
    private View mechanismBottomLine3;

    /**
     * Cells 1 to 9 of the grid. hideMechanismViews makes them INVISIBLE rather than GONE, so an
     * unfilled cell still takes up its space and a partly filled row keeps its cells aligned.
     */
    private RelativeLayout mechanismLayout1;
    private RelativeLayout mechanismLayout2;
    private RelativeLayout mechanismLayout3;
    private RelativeLayout mechanismLayout4;
    private RelativeLayout mechanismLayout5;
    private RelativeLayout mechanismLayout6;
    private RelativeLayout mechanismLayout7;
    private RelativeLayout mechanismLayout8;
    private RelativeLayout mechanismLayout9;

    /**
     * Rows of three cells: row 1 holds cells 1 to 3, row 2 holds cells 4 to 6 and row 3 holds
     * cells 7 to 9. A row stays GONE until one of its cells is filled.
     */
    private LinearLayout mechanismRow1;
    private LinearLayout mechanismRow2;
    private LinearLayout mechanismRow3;

    /**
     * Container for the abnormal cards. showAbnormalData empties and refills it on each load.
     */
    private LinearLayout abnormalDataLayout;
    private TextView abnormalNoData;

    /**
     * Container for the cooperation cards. showCooperationData empties and refills it on each
     * load.
     */
    private LinearLayout cityDataLayout;
    private TextView cityNoData;


    /**
     * One "more" link per section. Each is shown only when its list holds more than the page
     * displays: more than 8 entries for the mechanism grid and more than 3 for the other sections.
     */
    private TextView moreMechanism;
    private TextView moreCity;
    private TextView moreTSales;
    private TextView moreAbnormal;


    private Bitmap buyBitmap;
    private Bitmap sellBitmap;

    /**
     * Set once every view is bound in onCreateView. loadData checks it together with the inherited
     * visible flag.
     */
    private boolean viewCreated;

    /**
     * Inflated once and kept. Later onCreateView calls return this same view, so every bound field
     * stays valid for the whole life of the fragment.
     */
    private View rootView;

    /**
     * Latest bean from loadOverView. Every show method and every click listener reads it, so it
     * must be set before any of them runs. Each successful fetch replaces it whole; nothing is
     * merged.
     */
    private BillBoardGetOverViewBean overViewData;

    /**
     * The three fixed T-sales rows. Row N shows entry N-1 of the T data list and opens that
     * entry's stock when tapped.
     */
    private RelativeLayout tSalesRowLayout1;
    private RelativeLayout tSalesRowLayout2;
    private RelativeLayout tSalesRowLayout3;

    /**
     * No-data text for the T section. hideTSales shows it, and showTSalesData or case 1 of
     * showTSalesRows hides it.
     */
    private TextView tSalesNoData;

    /**
     * Department name of T row 1. It is also a separate tap target that opens that department
     * instead of the stock.
     */
    private TextView tSalesDataName1;

    private TextView tSalesBuyStockName1;
    private NumberTextView tSalesBuyStockCode1;
    private ImageView tSalesBuyImg1;
    private NumberTextView tSalesBuyVolume1;

    private TextView tSalesSellStockName1;
    private NumberTextView tSalesSellStockCode1;
    private ImageView tSalesSellImg1;
    private NumberTextView tSalesSellVolume1;

    private TextView tSalesDataName2;

    private TextView tSalesBuyStockName2;
    private NumberTextView tSalesBuyStockCode2;
    private ImageView tSalesBuyImg2;
    private NumberTextView tSalesBuyVolume2;

    private TextView tSalesSellStockName2;
    private NumberTextView tSalesSellStockCode2;
    private ImageView tSalesSellImg2;
    private NumberTextView tSalesSellVolume2;

    private TextView tSalesDataName3;

    private TextView tSalesBuyStockName3;
    private NumberTextView tSalesBuyStockCode3;
    private ImageView tSalesBuyImg3;
    private NumberTextView tSalesBuyVolume3;

    private TextView tSalesSellStockName3;
    private NumberTextView tSalesSellStockCode3;
    private ImageView tSalesSellImg3;
    private NumberTextView tSalesSellVolume3;
    /**
     * Host activity captured in onCreateView. It is the context used to inflate the abnormal and
     * cooperation cards.
     */
    private Activity activity;

    /**
     * Created and shown by the date receiver before each fetch. The fetch's success or error
     * action dismisses it, and so does onInvisible.
     */
    private Dialog loadingDialog;

    /**
     * Date sent with the fetch and with every detail intent. It is null until the first date
     * broadcast arrives.
     */
    private String currentDate = null;
    /**
     * Receives the date broadcasts that start each load. It is registered in onCreate and
     * unregistered in onDestroy through localBroadcastManager.
     */
    private BroadcastReceiver dateReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private final String fetchAction = "getALLData";

    /**
     * Registers dateReceiver for the billboard action named in AppConfig. Each broadcast stores
     * its "currentDate" extra, shows a new loading dialog and calls loadOverView, so every date
     * change refreshes all four sections together.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConfig.getInstance().billboardAction);
        dateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                // getExtras returns null for an intent that has no extras, so a sender must always
                // include the date extra.
                currentDate = bundle.getString("currentDate");
                // A new dialog is made for each broadcast and the field is overwritten. The fetch
                // callbacks dismiss whichever dialog the field holds when they run.
                loadingDialog = LoadingDialog2.createDialog(getActivity(), "");
                loadingDialog.show();
                loadOverView();
            }
        };
        localBroadcastManager.registerReceiver(dateReceiver, filter);
    }

    /**
     * Builds the view tree only on the first call: it binds every fixed view, decodes the buy and
     * sell bitmaps and calls loadData. Later calls skip all of that and return the cached
     * rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // preferences is a field of the base class. It is opened here with the app's prefs
            // name in private mode.
            preferences = getActivity().getSharedPreferences(AppConfig.getInstance().prefsName, Activity.MODE_PRIVATE);
            rootView = inflater.inflate(R.layout.fragment_overview, container, false);
            activity = getActivity();
            bindMechanismViews();

            bindTSalesViews();

            moreMechanism = ((TextView) rootView.findViewById(R.id.more_mechanism));
            moreCity = ((TextView) rootView.findViewById(R.id.more_City_Sales_Department));
            moreTSales = ((TextView) rootView.findViewById(R.id.more_T_Sales_Department));
            moreAbnormal = ((TextView) rootView.findViewById(R.id.more_abnormal_Sales_Department));

            abnormalDataLayout = ((LinearLayout) rootView.findViewById(R.id.abnormal_Sales_Department_data_linearlayout));
            abnormalNoData = ((TextView) rootView.findViewById(R.id.abnormal_Sales_Department_none_data));

            cityDataLayout = ((LinearLayout) rootView.findViewById(R.id.City_Sales_Department_data_linearlayout));
            cityNoData = ((TextView) rootView.findViewById(R.id.City_Sales_Department_none_data));

            // Set only after every view is bound, so loadData never runs against unbound fields.
            viewCreated = true;
            sellBitmap = Tools.decodeRawBitmap(getContext(), R.drawable.dt_sell);
            buyBitmap = Tools.decodeRawBitmap(getContext(), R.drawable.dt_buy);
            loadData();
        }
        // A cached rootView may still be attached to the container from an earlier view lifecycle.
        // It must be detached first, because a View can have only one parent and adding it to a
        // second one throws IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Dismisses a loading dialog that is still showing. The fetch itself is not cancelled, so its
     * success action still fills the views when the result arrives.
     */
    @Override
    protected void onInvisible() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Looks up every view of the mechanism grid in rootView. It must run before any show or hide
     * method touches these fields, and onCreateView makes sure it does.
     */
    private void bindMechanismViews() {
        mechanismRow1 = ((LinearLayout) rootView.findViewById(R.id.mechanism_row_1));
        mechanismRow2 = ((LinearLayout) rootView.findViewById(R.id.mechanism_row_2));
        mechanismRow3 = ((LinearLayout) rootView.findViewById(R.id.mechanism_row_3));

        mechanismLayout1 = ((RelativeLayout) rootView.findViewById(R.id.mechanism_data_1));
        mechanismLayout2 = ((RelativeLayout) rootView.findViewById(R.id.mechanism_data_2));
        mechanismLayout3 = ((RelativeLayout) rootView.findViewById(R.id.mechanism_data_3));
        mechanismLayout4 = ((RelativeLayout) rootView.findViewById(R.id.mechanism_data_4));
        mechanismLayout5 = ((RelativeLayout) rootView.findViewById(R.id.mechanism_data_5));
        mechanismLayout6 = ((RelativeLayout) rootView.findViewById(R.id.mechanism_data_6));
        mechanismLayout7 = ((RelativeLayout) rootView.findViewById(R.id.mechanism_data_7));
        mechanismLayout8 = ((RelativeLayout) rootView.findViewById(R.id.mechanism_data_8));
        mechanismLayout9 = ((RelativeLayout) rootView.findViewById(R.id.mechanism_data_9));

        mechanismStockName1 = ((TextView) rootView.findViewById(R.id.mechanism_data_1_stock_name));
        mechanismStockName2 = ((TextView) rootView.findViewById(R.id.mechanism_data_2_stock_name));
        mechanismStockName3 = ((TextView) rootView.findViewById(R.id.mechanism_data_3_stock_name));
        mechanismStockName4 = ((TextView) rootView.findViewById(R.id.mechanism_data_4_stock_name));
        mechanismStockName5 = ((TextView) rootView.findViewById(R.id.mechanism_data_5_stock_name));
        mechanismStockName6 = ((TextView) rootView.findViewById(R.id.mechanism_data_6_stock_name));
        mechanismStockName7 = ((TextView) rootView.findViewById(R.id.mechanism_data_7_stock_name));
        mechanismStockName8 = ((TextView) rootView.findViewById(R.id.mechanism_data_8_stock_name));
        mechanismStockName9 = ((TextView) rootView.findViewById(R.id.mechanism_data_9_stock_name));

        mechanismStockCode1 = ((NumberTextView) rootView.findViewById(R.id.mechanism_data_1_stock_code));
        mechanismStockCode2 = ((NumberTextView) rootView.findViewById(R.id.mechanism_data_2_stock_code));
        mechanismStockCode3 = ((NumberTextView) rootView.findViewById(R.id.mechanism_data_3_stock_code));
        mechanismStockCode4 = ((NumberTextView) rootView.findViewById(R.id.mechanism_data_4_stock_code));
        mechanismStockCode5 = ((NumberTextView) rootView.findViewById(R.id.mechanism_data_5_stock_code));
        mechanismStockCode6 = ((NumberTextView) rootView.findViewById(R.id.mechanism_data_6_stock_code));
        mechanismStockCode7 = ((NumberTextView) rootView.findViewById(R.id.mechanism_data_7_stock_code));
        mechanismStockCode8 = ((NumberTextView) rootView.findViewById(R.id.mechanism_data_8_stock_code));
        mechanismStockCode9 = ((NumberTextView) rootView.findViewById(R.id.mechanism_data_9_stock_code));

        mechanismStockNum1 = ((NumberTextView) rootView.findViewById(R.id.mechanism_data_1_stock_num));
        mechanismStockNum2 = ((NumberTextView) rootView.findViewById(R.id.mechanism_data_2_stock_num));
        mechanismStockNum3 = ((NumberTextView) rootView.findViewById(R.id.mechanism_data_3_stock_num));
        mechanismStockNum4 = ((NumberTextView) rootView.findViewById(R.id.mechanism_data_4_stock_num));
        mechanismStockNum5 = ((NumberTextView) rootView.findViewById(R.id.mechanism_data_5_stock_num));
        mechanismStockNum6 = ((NumberTextView) rootView.findViewById(R.id.mechanism_data_6_stock_num));
        mechanismStockNum7 = ((NumberTextView) rootView.findViewById(R.id.mechanism_data_7_stock_num));
        mechanismStockNum8 = ((NumberTextView) rootView.findViewById(R.id.mechanism_data_8_stock_num));
        mechanismStockNum9 = ((NumberTextView) rootView.findViewById(R.id.mechanism_data_9_stock_num));

        mechanismBottomLine1 = rootView.findViewById(R.id.mechanism_data_1_stock_bottom_line);
        mechanismBottomLine2 = rootView.findViewById(R.id.mechanism_data_2_stock_bottom_line);
        mechanismBottomLine3 = rootView.findViewById(R.id.mechanism_data_3_stock_bottom_line);

        mechanismNoData = ((TextView) rootView.findViewById(R.id.mechanism_none_data));

    }

    /**
     * Resets the grid to its empty state: every row GONE, every cell INVISIBLE and the no-data
     * text shown. showMechanismRows calls it first, so a shorter list that follows a longer one
     * leaves no stale cells on screen. The dividers are not changed here.
     */
    private void hideMechanismViews() {
        mechanismRow1.setVisibility(View.GONE);
        mechanismRow2.setVisibility(View.GONE);
        mechanismRow3.setVisibility(View.GONE);

        mechanismLayout1.setVisibility(View.INVISIBLE);
        mechanismLayout2.setVisibility(View.INVISIBLE);
        mechanismLayout3.setVisibility(View.INVISIBLE);
        mechanismLayout4.setVisibility(View.INVISIBLE);
        mechanismLayout5.setVisibility(View.INVISIBLE);
        mechanismLayout6.setVisibility(View.INVISIBLE);
        mechanismLayout7.setVisibility(View.INVISIBLE);
        mechanismLayout8.setVisibility(View.INVISIBLE);
        mechanismLayout9.setVisibility(View.INVISIBLE);

        mechanismNoData.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the first rowIndex grid cells, where rowIndex is the concern list size. loadOverView
     * passes at most 8 and uses showAllMechanism for larger lists. For example, a size of 5 enters
     * at case 5 and falls through cases 4, 3, 2 and 1. That fills cells 5 down to 1 from list
     * indices 4 to 0 and shows rows 1 and 2, while row 3 stays GONE and cell 6 stays INVISIBLE. A
     * size of 0 returns right after the reset and leaves the no-data text showing.
     */
    private void showMechanismRows(int rowIndex) {
        hideMechanismViews();
        if (rowIndex == 0) {
            return;
        }
        // Dividers appear only when a second row exists. For example, 3 items hide them and 4
        // items show them.
        if (rowIndex > 3) {
            mechanismBottomLine1.setVisibility(View.VISIBLE);
            mechanismBottomLine2.setVisibility(View.VISIBLE);
            mechanismBottomLine3.setVisibility(View.VISIBLE);
        } else {
            mechanismBottomLine1.setVisibility(View.GONE);
            mechanismBottomLine2.setVisibility(View.GONE);
            mechanismBottomLine3.setVisibility(View.GONE);
        }
        // Cases fall through so every item up to the given count is filled
        switch (rowIndex) {
            // Cell 8 sits in row 3. There is no case 9, because a list of 9 or more entries goes
            // to showAllMechanism instead.
            case 8:
                mechanismRow3.setVisibility(View.VISIBLE);
                mechanismLayout8.setVisibility(View.VISIBLE);
                mechanismStockName8.setText(overViewData.getConcernData().getError_msg().get(7).getStock_name());
                mechanismStockCode8.setText(overViewData.getConcernData().getError_msg().get(7).getStock_code());
                mechanismStockNum8.setText(overViewData.getConcernData().getError_msg().get(7).getCounts());
                mechanismLayout8.setOnClickListener(itemClickListener);
            case 7:
                mechanismRow3.setVisibility(View.VISIBLE);
                mechanismLayout7.setVisibility(View.VISIBLE);
                mechanismStockName7.setText(overViewData.getConcernData().getError_msg().get(6).getStock_name());
                mechanismStockCode7.setText(overViewData.getConcernData().getError_msg().get(6).getStock_code());
                mechanismStockNum7.setText(overViewData.getConcernData().getError_msg().get(6).getCounts());
                mechanismLayout7.setOnClickListener(itemClickListener);
            case 6:
                mechanismRow2.setVisibility(View.VISIBLE);
                mechanismLayout6.setVisibility(View.VISIBLE);
                mechanismStockName6.setText(overViewData.getConcernData().getError_msg().get(5).getStock_name());
                mechanismStockCode6.setText(overViewData.getConcernData().getError_msg().get(5).getStock_code());
                mechanismStockNum6.setText(overViewData.getConcernData().getError_msg().get(5).getCounts());
                mechanismLayout6.setOnClickListener(itemClickListener);
            case 5:
                mechanismRow2.setVisibility(View.VISIBLE);
                mechanismLayout5.setVisibility(View.VISIBLE);
                mechanismStockName5.setText(overViewData.getConcernData().getError_msg().get(4).getStock_name());
                mechanismStockCode5.setText(overViewData.getConcernData().getError_msg().get(4).getStock_code());
                mechanismStockNum5.setText(overViewData.getConcernData().getError_msg().get(4).getCounts());
                mechanismLayout5.setOnClickListener(itemClickListener);
            case 4:
                mechanismRow2.setVisibility(View.VISIBLE);
                mechanismLayout4.setVisibility(View.VISIBLE);
                mechanismStockName4.setText(overViewData.getConcernData().getError_msg().get(3).getStock_name());
                mechanismStockCode4.setText(overViewData.getConcernData().getError_msg().get(3).getStock_code());
                mechanismStockNum4.setText(overViewData.getConcernData().getError_msg().get(3).getCounts());
                mechanismLayout4.setOnClickListener(itemClickListener);
            case 3:
                mechanismRow1.setVisibility(View.VISIBLE);
                mechanismLayout3.setVisibility(View.VISIBLE);
                mechanismStockName3.setText(overViewData.getConcernData().getError_msg().get(2).getStock_name());
                mechanismStockCode3.setText(overViewData.getConcernData().getError_msg().get(2).getStock_code());
                mechanismStockNum3.setText(overViewData.getConcernData().getError_msg().get(2).getCounts());
                mechanismLayout3.setOnClickListener(itemClickListener);
            case 2:
                mechanismRow1.setVisibility(View.VISIBLE);
                mechanismLayout2.setVisibility(View.VISIBLE);
                mechanismStockName2.setText(overViewData.getConcernData().getError_msg().get(1).getStock_name());
                mechanismStockCode2.setText(overViewData.getConcernData().getError_msg().get(1).getStock_code());
                mechanismStockNum2.setText(overViewData.getConcernData().getError_msg().get(1).getCounts());
                mechanismLayout2.setOnClickListener(itemClickListener);
            case 1:
                mechanismRow1.setVisibility(View.VISIBLE);
                mechanismLayout1.setVisibility(View.VISIBLE);
                // Only case 1 hides the no-data text. Every nonzero count falls through to this
                // case, so any filled grid hides it.
                mechanismNoData.setVisibility(View.GONE);
                mechanismStockName1.setText(overViewData.getConcernData().getError_msg().get(0).getStock_name());
                mechanismStockCode1.setText(overViewData.getConcernData().getError_msg().get(0).getStock_code());
                mechanismStockNum1.setText(overViewData.getConcernData().getError_msg().get(0).getCounts());
                mechanismLayout1.setOnClickListener(itemClickListener);
                break;
        }
    }


    /**
     * Fills all nine cells from list indices 0 to 8 and shows every row, divider and cell.
     * loadOverView calls it only when the list has more than 8 entries, so every get from 0 to 8
     * has an item. Entries after the ninth are not shown here; the "more" link leads to them.
     */
    private void showAllMechanism() {
        mechanismNoData.setVisibility(View.GONE);

        mechanismBottomLine1.setVisibility(View.VISIBLE);
        mechanismBottomLine2.setVisibility(View.VISIBLE);
        mechanismBottomLine3.setVisibility(View.VISIBLE);

        mechanismRow1.setVisibility(View.VISIBLE);
        mechanismRow2.setVisibility(View.VISIBLE);
        mechanismRow3.setVisibility(View.VISIBLE);

        mechanismLayout1.setVisibility(View.VISIBLE);
        mechanismLayout2.setVisibility(View.VISIBLE);
        mechanismLayout3.setVisibility(View.VISIBLE);
        mechanismLayout4.setVisibility(View.VISIBLE);
        mechanismLayout5.setVisibility(View.VISIBLE);
        mechanismLayout6.setVisibility(View.VISIBLE);
        mechanismLayout7.setVisibility(View.VISIBLE);
        mechanismLayout8.setVisibility(View.VISIBLE);
        mechanismLayout9.setVisibility(View.VISIBLE);

        mechanismStockName1.setText(overViewData.getConcernData().getError_msg().get(0).getStock_name());
        mechanismStockCode1.setText(overViewData.getConcernData().getError_msg().get(0).getStock_code());
        mechanismStockNum1.setText(overViewData.getConcernData().getError_msg().get(0).getCounts());

        mechanismStockName2.setText(overViewData.getConcernData().getError_msg().get(1).getStock_name());
        mechanismStockCode2.setText(overViewData.getConcernData().getError_msg().get(1).getStock_code());
        mechanismStockNum2.setText(overViewData.getConcernData().getError_msg().get(1).getCounts());

        mechanismStockName3.setText(overViewData.getConcernData().getError_msg().get(2).getStock_name());
        mechanismStockCode3.setText(overViewData.getConcernData().getError_msg().get(2).getStock_code());
        mechanismStockNum3.setText(overViewData.getConcernData().getError_msg().get(2).getCounts());

        mechanismStockName4.setText(overViewData.getConcernData().getError_msg().get(3).getStock_name());
        mechanismStockCode4.setText(overViewData.getConcernData().getError_msg().get(3).getStock_code());
        mechanismStockNum4.setText(overViewData.getConcernData().getError_msg().get(3).getCounts());

        mechanismStockName5.setText(overViewData.getConcernData().getError_msg().get(4).getStock_name());
        mechanismStockCode5.setText(overViewData.getConcernData().getError_msg().get(4).getStock_code());
        mechanismStockNum5.setText(overViewData.getConcernData().getError_msg().get(4).getCounts());

        mechanismStockName6.setText(overViewData.getConcernData().getError_msg().get(5).getStock_name());
        mechanismStockCode6.setText(overViewData.getConcernData().getError_msg().get(5).getStock_code());
        mechanismStockNum6.setText(overViewData.getConcernData().getError_msg().get(5).getCounts());

        mechanismStockName7.setText(overViewData.getConcernData().getError_msg().get(6).getStock_name());
        mechanismStockCode7.setText(overViewData.getConcernData().getError_msg().get(6).getStock_code());
        mechanismStockNum7.setText(overViewData.getConcernData().getError_msg().get(6).getCounts());

        mechanismStockName8.setText(overViewData.getConcernData().getError_msg().get(7).getStock_name());
        mechanismStockCode8.setText(overViewData.getConcernData().getError_msg().get(7).getStock_code());
        mechanismStockNum8.setText(overViewData.getConcernData().getError_msg().get(7).getCounts());

        mechanismStockName9.setText(overViewData.getConcernData().getError_msg().get(8).getStock_name());
        mechanismStockCode9.setText(overViewData.getConcernData().getError_msg().get(8).getStock_code());
        mechanismStockNum9.setText(overViewData.getConcernData().getError_msg().get(8).getCounts());

        mechanismLayout1.setOnClickListener(itemClickListener);
        mechanismLayout2.setOnClickListener(itemClickListener);
        mechanismLayout3.setOnClickListener(itemClickListener);
        mechanismLayout4.setOnClickListener(itemClickListener);
        mechanismLayout5.setOnClickListener(itemClickListener);
        mechanismLayout6.setOnClickListener(itemClickListener);
        mechanismLayout7.setOnClickListener(itemClickListener);
        mechanismLayout8.setOnClickListener(itemClickListener);
        mechanismLayout9.setOnClickListener(itemClickListener);
    }

    /**
     * One listener shared by the nine grid cells and the three T rows. It picks the list entry
     * from the clicked view's id: cell N maps to concern index N-1 and T row N maps to T data
     * index N-1. It then opens BillBoardStockDesActivity with that entry's stock code, stock name
     * and currentDate. The entry is read at click time, so it always follows the latest
     * overViewData.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An id that matches no case leaves this intent unused and starts nothing.
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.mechanism_data_1:
                    intent.setClass(getActivity(), BillBoardStockDesActivity.class);
                    intent.putExtra("stock_code", overViewData.getConcernData().getError_msg().get(0).getStock_code());
                    intent.putExtra("stock_name", overViewData.getConcernData().getError_msg().get(0).getStock_name());
                    intent.putExtra("currentDate", currentDate);
                    getActivity().startActivity(intent);
                    break;
                case R.id.mechanism_data_2:
                    intent.setClass(getActivity(), BillBoardStockDesActivity.class);
                    intent.putExtra("stock_code", overViewData.getConcernData().getError_msg().get(1).getStock_code());
                    intent.putExtra("stock_name", overViewData.getConcernData().getError_msg().get(1).getStock_name());
                    intent.putExtra("currentDate", currentDate);
                    getActivity().startActivity(intent);
                    break;
                case R.id.mechanism_data_3:
                    intent.setClass(getActivity(), BillBoardStockDesActivity.class);
                    intent.putExtra("stock_code", overViewData.getConcernData().getError_msg().get(2).getStock_code());
                    intent.putExtra("stock_name", overViewData.getConcernData().getError_msg().get(2).getStock_name());
                    intent.putExtra("currentDate", currentDate);
                    getActivity().startActivity(intent);
                    break;
                case R.id.mechanism_data_4:
                    intent.setClass(getActivity(), BillBoardStockDesActivity.class);
                    intent.putExtra("stock_code", overViewData.getConcernData().getError_msg().get(3).getStock_code());
                    intent.putExtra("stock_name", overViewData.getConcernData().getError_msg().get(3).getStock_name());
                    intent.putExtra("currentDate", currentDate);
                    getActivity().startActivity(intent);
                    break;
                case R.id.mechanism_data_5:
                    intent.setClass(getActivity(), BillBoardStockDesActivity.class);
                    intent.putExtra("stock_code", overViewData.getConcernData().getError_msg().get(4).getStock_code());
                    intent.putExtra("stock_name", overViewData.getConcernData().getError_msg().get(4).getStock_name());
                    intent.putExtra("currentDate", currentDate);
                    getActivity().startActivity(intent);
                    break;
                case R.id.mechanism_data_6:
                    intent.setClass(getActivity(), BillBoardStockDesActivity.class);
                    intent.putExtra("stock_code", overViewData.getConcernData().getError_msg().get(5).getStock_code());
                    intent.putExtra("stock_name", overViewData.getConcernData().getError_msg().get(5).getStock_name());
                    intent.putExtra("currentDate", currentDate);
                    getActivity().startActivity(intent);
                    break;
                case R.id.mechanism_data_7:
                    intent.setClass(getActivity(), BillBoardStockDesActivity.class);
                    intent.putExtra("stock_code", overViewData.getConcernData().getError_msg().get(6).getStock_code());
                    intent.putExtra("stock_name", overViewData.getConcernData().getError_msg().get(6).getStock_name());
                    intent.putExtra("currentDate", currentDate);
                    getActivity().startActivity(intent);
                    break;
                case R.id.mechanism_data_8:
                    intent.setClass(getActivity(), BillBoardStockDesActivity.class);
                    intent.putExtra("stock_code", overViewData.getConcernData().getError_msg().get(7).getStock_code());
                    intent.putExtra("stock_name", overViewData.getConcernData().getError_msg().get(7).getStock_name());
                    intent.putExtra("currentDate", currentDate);
                    getActivity().startActivity(intent);
                    break;
                case R.id.mechanism_data_9:
                    intent.setClass(getActivity(), BillBoardStockDesActivity.class);
                    intent.putExtra("stock_code", overViewData.getConcernData().getError_msg().get(8).getStock_code());
                    intent.putExtra("stock_name", overViewData.getConcernData().getError_msg().get(8).getStock_name());
                    intent.putExtra("currentDate", currentDate);
                    getActivity().startActivity(intent);
                    break;
                // T rows send the stock fields of their T data entry. The department fields of the
                // same entry are opened from the row's name view instead.
                case R.id.T_Sales_Department_row_1:
                    intent.setClass(getActivity(), BillBoardStockDesActivity.class);
                    intent.putExtra("stock_code", overViewData.getTData().getError_msg().get(0).getStock_code());
                    intent.putExtra("stock_name", overViewData.getTData().getError_msg().get(0).getStock_name());
                    intent.putExtra("currentDate", currentDate);
                    getActivity().startActivity(intent);
                    break;
                case R.id.T_Sales_Department_row_2:
                    intent.setClass(getActivity(), BillBoardStockDesActivity.class);
                    intent.putExtra("stock_code", overViewData.getTData().getError_msg().get(1).getStock_code());
                    intent.putExtra("stock_name", overViewData.getTData().getError_msg().get(1).getStock_name());
                    intent.putExtra("currentDate", currentDate);
                    getActivity().startActivity(intent);
                    break;
                case R.id.T_Sales_Department_row_3:
                    intent.setClass(getActivity(), BillBoardStockDesActivity.class);
                    intent.putExtra("stock_code", overViewData.getTData().getError_msg().get(2).getStock_code());
                    intent.putExtra("stock_name", overViewData.getTData().getError_msg().get(2).getStock_name());
                    intent.putExtra("currentDate", currentDate);
                    getActivity().startActivity(intent);
                    break;
            }
        }
    };


    /**
     * Binds the fixed T rows and gives each row's name view a listener that opens
     * BillBoardDepartmentDesFragment with that entry's department code and name. showTSalesRows
     * sets the same kind of listener again on rows 1 and 2. A view keeps only its latest click
     * listener, so those calls replace the ones set here.
     */
    private void bindTSalesViews() {
        tSalesRowLayout1 = ((RelativeLayout) rootView.findViewById(R.id.T_Sales_Department_row_1));
        tSalesRowLayout2 = ((RelativeLayout) rootView.findViewById(R.id.T_Sales_Department_row_2));
        tSalesRowLayout3 = ((RelativeLayout) rootView.findViewById(R.id.T_Sales_Department_row_3));

        tSalesDataName1 = ((TextView) rootView.findViewById(R.id.T_Sales_Department_data_1_name));
        tSalesDataName2 = ((TextView) rootView.findViewById(R.id.T_Sales_Department_data_2_name));
        tSalesDataName3 = ((TextView) rootView.findViewById(R.id.T_Sales_Department_data_3_name));

        tSalesDataName1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), BillBoardDepartmentDesFragment.class);
                intent.putExtra("department_code", overViewData.getTData().getError_msg().get(0).getDepartment_code());
                intent.putExtra("department_name", overViewData.getTData().getError_msg().get(0).getDepartment_name());
                intent.putExtra("currentDate", currentDate);
                getActivity().startActivity(intent);
            }
        });
        tSalesDataName2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), BillBoardDepartmentDesFragment.class);
                intent.putExtra("department_code", overViewData.getTData().getError_msg().get(1).getDepartment_code());
                intent.putExtra("department_name", overViewData.getTData().getError_msg().get(1).getDepartment_name());
                intent.putExtra("currentDate", currentDate);
                getActivity().startActivity(intent);
            }
        });
        tSalesDataName3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), BillBoardDepartmentDesFragment.class);
                intent.putExtra("department_code", overViewData.getTData().getError_msg().get(2).getDepartment_code());
                intent.putExtra("department_name", overViewData.getTData().getError_msg().get(2).getDepartment_name());
                intent.putExtra("currentDate", currentDate);
                getActivity().startActivity(intent);
            }
        });

        // Each T row shows one entry twice, as a buy line and a sell line, both with the same
        // stock name and code.
        tSalesBuyStockName1 = ((TextView) rootView.findViewById(R.id.T_Sales_Department_data_1_buy_stock_name));
        tSalesBuyStockCode1 = ((NumberTextView) rootView.findViewById(R.id.T_Sales_Department_data_1_buy_stock_code));
        tSalesBuyImg1 = ((ImageView) rootView.findViewById(R.id.T_Sales_Department_data_1_buy_img));
        tSalesBuyVolume1 = ((NumberTextView) rootView.findViewById(R.id.T_Sales_Department_data_1_buy_stock_volume));

        tSalesSellStockName1 = ((TextView) rootView.findViewById(R.id.T_Sales_Department_data_1_sell_stock_name));
        tSalesSellStockCode1 = ((NumberTextView) rootView.findViewById(R.id.T_Sales_Department_data_1_sell_stock_code));
        tSalesSellImg1 = ((ImageView) rootView.findViewById(R.id.T_Sales_Department_data_1_sell_img));
        tSalesSellVolume1 = ((NumberTextView) rootView.findViewById(R.id.T_Sales_Department_data_1_sell_stock_volume));

        tSalesBuyStockName2 = ((TextView) rootView.findViewById(R.id.T_Sales_Department_data_2_buy_stock_name));
        tSalesBuyStockCode2 = ((NumberTextView) rootView.findViewById(R.id.T_Sales_Department_data_2_buy_stock_code));
        tSalesBuyImg2 = ((ImageView) rootView.findViewById(R.id.T_Sales_Department_data_2_buy_img));
        tSalesBuyVolume2 = ((NumberTextView) rootView.findViewById(R.id.T_Sales_Department_data_2_buy_stock_volume));

        tSalesSellStockName2 = ((TextView) rootView.findViewById(R.id.T_Sales_Department_data_2_sell_stock_name));
        tSalesSellStockCode2 = ((NumberTextView) rootView.findViewById(R.id.T_Sales_Department_data_2_sell_stock_code));
        tSalesSellImg2 = ((ImageView) rootView.findViewById(R.id.T_Sales_Department_data_2_sell_img));
        tSalesSellVolume2 = ((NumberTextView) rootView.findViewById(R.id.T_Sales_Department_data_2_sell_stock_volume));

        tSalesBuyStockName3 = ((TextView) rootView.findViewById(R.id.T_Sales_Department_data_3_buy_stock_name));
        tSalesBuyStockCode3 = ((NumberTextView) rootView.findViewById(R.id.T_Sales_Department_data_3_buy_stock_code));
        tSalesBuyImg3 = ((ImageView) rootView.findViewById(R.id.T_Sales_Department_data_3_buy_img));
        tSalesBuyVolume3 = ((NumberTextView) rootView.findViewById(R.id.T_Sales_Department_data_3_buy_stock_volume));

        tSalesSellStockName3 = ((TextView) rootView.findViewById(R.id.T_Sales_Department_data_3_sell_stock_name));
        tSalesSellStockCode3 = ((NumberTextView) rootView.findViewById(R.id.T_Sales_Department_data_3_sell_stock_code));
        tSalesSellImg3 = ((ImageView) rootView.findViewById(R.id.T_Sales_Department_data_3_sell_img));
        tSalesSellVolume3 = ((NumberTextView) rootView.findViewById(R.id.T_Sales_Department_data_3_sell_stock_volume));

        tSalesNoData = ((TextView) rootView.findViewById(R.id.T_Sales_Department_none_data));
    }

    /**
     * Fills all three T rows from indices 0 to 2. loadOverView calls it only for lists longer than
     * 2, so each of those indices exists. The "more" link appears only for more than three
     * entries. It passes both the T list and the unusual list with type_data "1", while the
     * abnormal link sends "0".
     */
    private void showTSalesData() {
        if (overViewData.getTData().getError_msg().size() > 3) {
            moreTSales.setVisibility(View.VISIBLE);
            moreTSales.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), BillBoardDepartmentMoreActivity.class);
                    Bundle bundle = new Bundle();
                    // The raw ArrayList casts need the bean's lists to be ArrayList instances; any
                    // other List type throws ClassCastException before the bundle is filled. The
                    // lists are read at tap time, so they reflect the latest fetch.
                    bundle.putSerializable("unusualData", (ArrayList) overViewData.getUnusualData().getError_msg());
                    bundle.putSerializable("TData", (ArrayList) overViewData.getTData().getError_msg());
                    bundle.putString("currentDate", currentDate);
                    bundle.putString("type_data", "1");
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
            });
        } else {
            moreTSales.setVisibility(View.GONE);
        }
        // Undoes hideTSales, because an earlier empty or failed load may have left the no-data
        // text showing and the rows GONE.
        tSalesNoData.setVisibility(View.GONE);

        tSalesRowLayout1.setVisibility(View.VISIBLE);
        tSalesRowLayout2.setVisibility(View.VISIBLE);
        tSalesRowLayout3.setVisibility(View.VISIBLE);

        tSalesRowLayout1.setOnClickListener(itemClickListener);
        tSalesRowLayout2.setOnClickListener(itemClickListener);
        tSalesRowLayout3.setOnClickListener(itemClickListener);

        tSalesDataName1.setText(overViewData.getTData().getError_msg().get(0).getDepartment_name());
        tSalesBuyStockName1.setText(overViewData.getTData().getError_msg().get(0).getStock_name());
        tSalesBuyStockCode1.setText(overViewData.getTData().getError_msg().get(0).getStock_code());
        // Amounts are shown as received, followed by the 万 (ten-thousand) unit, and the sell side
        // gets a leading "- ". For example, buying "120.5" and selling "30" show as "120.5万" and
        // "- 30万".
        tSalesBuyVolume1.setText(overViewData.getTData().getError_msg().get(0).getBuying_amount() + "万");
        ImageLoader.loadImageRes(tSalesBuyImg1, R.drawable.dt_buy);
        tSalesSellStockName1.setText(overViewData.getTData().getError_msg().get(0).getStock_name());
        tSalesSellStockCode1.setText(overViewData.getTData().getError_msg().get(0).getStock_code());
        tSalesSellVolume1.setText("- " + overViewData.getTData().getError_msg().get(0).getSelling_amount() + "万");
        ImageLoader.loadImageRes(tSalesSellImg1, R.drawable.dt_sell);

        tSalesDataName2.setText(overViewData.getTData().getError_msg().get(1).getDepartment_name());
        tSalesBuyStockName2.setText(overViewData.getTData().getError_msg().get(1).getStock_name());
        tSalesBuyStockCode2.setText(overViewData.getTData().getError_msg().get(1).getStock_code());
        tSalesBuyVolume2.setText(overViewData.getTData().getError_msg().get(1).getBuying_amount() + "万");
        ImageLoader.loadImageRes(tSalesBuyImg2, R.drawable.dt_buy);
        tSalesSellStockName2.setText(overViewData.getTData().getError_msg().get(1).getStock_name());
        tSalesSellStockCode2.setText(overViewData.getTData().getError_msg().get(1).getStock_code());
        tSalesSellVolume2.setText("- " + overViewData.getTData().getError_msg().get(1).getSelling_amount() + "万");
        ImageLoader.loadImageRes(tSalesSellImg2, R.drawable.dt_sell);

        tSalesDataName3.setText(overViewData.getTData().getError_msg().get(2).getDepartment_name());
        tSalesBuyStockName3.setText(overViewData.getTData().getError_msg().get(2).getStock_name());
        tSalesBuyStockCode3.setText(overViewData.getTData().getError_msg().get(2).getStock_code());
        tSalesBuyVolume3.setText(overViewData.getTData().getError_msg().get(2).getBuying_amount() + "万");
        ImageLoader.loadImageRes(tSalesBuyImg3, R.drawable.dt_buy);
        tSalesSellStockName3.setText(overViewData.getTData().getError_msg().get(2).getStock_name());
        tSalesSellStockCode3.setText(overViewData.getTData().getError_msg().get(2).getStock_code());
        tSalesSellVolume3.setText("- " + overViewData.getTData().getError_msg().get(2).getSelling_amount() + "万");
        ImageLoader.loadImageRes(tSalesSellImg3, R.drawable.dt_sell);
    }

    /**
     * Fills the first rowIndex T rows, where rowIndex is the list size, 0 to 2; the caller uses
     * showTSalesData for larger lists. All rows are hidden first, so a count of 0 leaves the
     * no-data text.
     */
    private void showTSalesRows(int rowIndex) {
        hideTSales();
        if (rowIndex == 0) {
            return;
        }
        switch (rowIndex) {
            // Case 2 falls through into case 1, so a count of 2 fills rows 2 and 1. Row 3 stays
            // GONE from hideTSales.
            case 2:
                tSalesRowLayout2.setVisibility(View.VISIBLE);
                tSalesDataName2.setText(overViewData.getTData().getError_msg().get(1).getDepartment_name());
                // Replaces the listener that bindTSalesViews set on this name view with an
                // identical one.
                tSalesDataName2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), BillBoardDepartmentDesFragment.class);
                        intent.putExtra("department_code", overViewData.getTData().getError_msg().get(1).getDepartment_code());
                        intent.putExtra("department_name", overViewData.getTData().getError_msg().get(1).getDepartment_name());
                        intent.putExtra("currentDate", currentDate);
                        getActivity().startActivity(intent);
                    }
                });
                tSalesBuyStockName2.setText(overViewData.getTData().getError_msg().get(1).getStock_name());
                tSalesBuyStockCode2.setText(overViewData.getTData().getError_msg().get(1).getStock_code());
                tSalesBuyVolume2.setText(overViewData.getTData().getError_msg().get(1).getBuying_amount() + "万");
                ImageLoader.loadImageRes(tSalesBuyImg2, R.drawable.dt_buy);
                tSalesSellStockName2.setText(overViewData.getTData().getError_msg().get(1).getStock_name());
                tSalesSellStockCode2.setText(overViewData.getTData().getError_msg().get(1).getStock_code());
                tSalesSellVolume2.setText("- " + overViewData.getTData().getError_msg().get(1).getSelling_amount() + "万");
                ImageLoader.loadImageRes(tSalesSellImg2, R.drawable.dt_sell);
                tSalesRowLayout2.setOnClickListener(itemClickListener);
            case 1:
                tSalesRowLayout1.setVisibility(View.VISIBLE);
                // Only case 1 hides the no-data text, and both nonzero counts reach it.
                tSalesNoData.setVisibility(View.GONE);
                tSalesDataName1.setText(overViewData.getTData().getError_msg().get(0).getDepartment_name());
                tSalesDataName1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), BillBoardDepartmentDesFragment.class);
                        intent.putExtra("department_code", overViewData.getTData().getError_msg().get(0).getDepartment_code());
                        intent.putExtra("department_name", overViewData.getTData().getError_msg().get(0).getDepartment_name());
                        intent.putExtra("currentDate", currentDate);
                        getActivity().startActivity(intent);
                    }
                });
                tSalesBuyStockName1.setText(overViewData.getTData().getError_msg().get(0).getStock_name());
                tSalesBuyStockCode1.setText(overViewData.getTData().getError_msg().get(0).getStock_code());
                tSalesBuyVolume1.setText(overViewData.getTData().getError_msg().get(0).getBuying_amount() + "万");
                ImageLoader.loadImageRes(tSalesBuyImg1, R.drawable.dt_buy);
                tSalesSellStockName1.setText(overViewData.getTData().getError_msg().get(0).getStock_name());
                tSalesSellStockCode1.setText(overViewData.getTData().getError_msg().get(0).getStock_code());
                tSalesSellVolume1.setText("- " + overViewData.getTData().getError_msg().get(0).getSelling_amount() + "万");
                ImageLoader.loadImageRes(tSalesSellImg1, R.drawable.dt_sell);
                tSalesRowLayout1.setOnClickListener(itemClickListener);
                break;
        }
    }

    /**
     * Shows the no-data text in place of all three T rows and their "more" link.
     */
    private void hideTSales() {
        moreTSales.setVisibility(View.GONE);
        tSalesNoData.setVisibility(View.VISIBLE);
        tSalesRowLayout1.setVisibility(View.GONE);
        tSalesRowLayout2.setVisibility(View.GONE);
        tSalesRowLayout3.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the abnormal container from the first three unusual entries. For each entry it
     * picks one of three card layouts from the comma-joined fields the entry carries. loadOverView
     * calls it only for a non-empty list. The "more" link appears for more than three entries and
     * sends both lists with type_data "0".
     */
    private void showAbnormalData() {

        if (overViewData.getUnusualData().getError_msg().size() > 3) {
            moreAbnormal.setVisibility(View.VISIBLE);
            moreAbnormal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), BillBoardDepartmentMoreActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("unusualData", (ArrayList) overViewData.getUnusualData().getError_msg());
                    bundle.putSerializable("TData", (ArrayList) overViewData.getTData().getError_msg());
                    bundle.putString("currentDate", currentDate);
                    bundle.putString("type_data", "0");
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
            });
        } else {
            moreAbnormal.setVisibility(View.GONE);
        }
        abnormalDataLayout.setVisibility(View.VISIBLE);
        abnormalNoData.setVisibility(View.GONE);
        // Cards from the previous load are removed before new ones are added, so repeated loads do
        // not stack duplicate cards.
        abnormalDataLayout.removeAllViews();
        for (int itemIndex = 0; itemIndex < overViewData.getUnusualData().getError_msg().size(); itemIndex++) {
            // Returns from the whole method after index 2. An entry whose fields produce no style
            // still uses up one of the three places.
            if (itemIndex > 2) {
                return;
            }
            View itemView;
            BillBoardGetOverViewDepartmentBean data = overViewData.getUnusualData().getError_msg().get(itemIndex);
            // Each field holds one value per stock, joined by commas, and value i of every field
            // belongs to stock i. String.split drops trailing empty strings, so a field that ends
            // in commas yields fewer values than it appears to have.
            String[] stockNames = data.getStock_name().split(",");
            String[] stockCodes = data.getStock_code().split(",");
            String[] buyAmounts = data.getBuying_amount().split(",");
            String[] sellAmounts = data.getSelling_amount().split(",");
            String[] sellTypes = data.getSale_type().split(",");
            // 0: three-stock list, 1: buy/sell rows, 2: single stock card
            int style = -1;
            // A style is chosen only when all five fields split into the same count. Otherwise
            // style stays -1, the switch matches no case and the entry adds no card.
            if (stockNames.length == stockCodes.length && sellAmounts.length == buyAmounts.length
                    && buyAmounts.length == stockNames.length && sellTypes.length == stockNames.length) {
                // More than two stocks always get the three-line card, even when some amounts are
                // "0". Only the first three stocks are shown.
                if (stockNames.length > 2) {
                    style = 0;
                } else if (stockNames.length == 2) {
                    // Two stocks default to the two-line card. They switch to the single-stock
                    // card when both sell amounts are "0" or both buy amounts are "0". For
                    // example, sells "0,0" with buys "12,30" give style 2, which shows only the
                    // first stock, as a buy of 12万.
                    style = 1;
                    if (sellAmounts[0].equals(sellAmounts[1]) && "0".equals(sellAmounts[0])) {
                        style = 2;
                    }
                    if (buyAmounts[0].equals(buyAmounts[1]) && "0".equals(buyAmounts[0])) {
                        style = 2;
                    }
                } else if (stockCodes.length == 1) {
                    style = 1;
                    if ("0".equals(sellAmounts[0]) || "0".equals(buyAmounts[0])) {
                        style = 2;
                    }
                }
                switch (style) {
                    case 0:
                        // Cards are inflated with a null parent and added to abnormalDataLayout
                        // afterwards, so the card root's layout parameters are not resolved
                        // against the container.
                        itemView = LayoutInflater.from(activity).inflate(R.layout.fragment_department_style_more, null);

                        RelativeLayout bodyLayout1 = ((RelativeLayout) itemView.findViewById(R.id.department_more_data_1));
                        RelativeLayout bodyLayout2 = ((RelativeLayout) itemView.findViewById(R.id.department_more_data_2));
                        RelativeLayout bodyLayout3 = ((RelativeLayout) itemView.findViewById(R.id.department_more_data_3));

                        TextView titleName = ((TextView) itemView.findViewById(R.id.department_more_title));

                        TextView stockName1 = ((TextView) itemView.findViewById(R.id.department_more_data_1_stock_name));
                        NumberTextView stockCode1 = ((NumberTextView) itemView.findViewById(R.id.department_more_data_1_stock_code));
                        ImageView stockImg1 = (ImageView) itemView.findViewById(R.id.department_more_data_1_img);
                        NumberTextView stockVolume1 = ((NumberTextView) itemView.findViewById(R.id.department_more_data_1_stock_volume));

                        TextView stockName2 = ((TextView) itemView.findViewById(R.id.department_more_data_2_stock_name));
                        NumberTextView stockCode2 = ((NumberTextView) itemView.findViewById(R.id.department_more_data_2_stock_code));
                        ImageView stockImg2 = (ImageView) itemView.findViewById(R.id.department_more_data_2_img);
                        NumberTextView stockVolume2 = ((NumberTextView) itemView.findViewById(R.id.department_more_data_2_stock_volume));

                        TextView stockName3 = ((TextView) itemView.findViewById(R.id.department_more_data_3_stock_name));
                        NumberTextView stockCode3 = ((NumberTextView) itemView.findViewById(R.id.department_more_data_3_stock_code));
                        ImageView stockImg3 = (ImageView) itemView.findViewById(R.id.department_more_data_3_img);
                        NumberTextView stockVolume3 = ((NumberTextView) itemView.findViewById(R.id.department_more_data_3_stock_volume));

                        titleName.setText(data.getDepartment_name());
                        // The title opens this entry's department detail. data and the split
                        // arrays are locals captured by the listeners, so each card keeps its own
                        // entry even after the loop moves on.
                        titleName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BillBoardDepartmentDesFragment.class);
                                intent.putExtra("department_code", data.getDepartment_code());
                                intent.putExtra("department_name", data.getDepartment_name());
                                intent.putExtra("currentDate", currentDate);
                                getActivity().startActivity(intent);
                            }
                        });
                        stockName1.setText(stockNames[0]);
                        stockCode1.setText(stockCodes[0]);
                        bodyLayout1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BillBoardStockDesActivity.class);
                                intent.putExtra("stock_code", stockCodes[0]);
                                intent.putExtra("stock_name", stockNames[0]);
                                intent.putExtra("currentDate", currentDate);
                                getActivity().startActivity(intent);
                            }
                        });
                        // Sale type "0" shows the first stock as a buy: red text, the buy icon and
                        // the buy amount. Any other value shows it as a sell. Stocks 2 and 3 test
                        // the other way round, treating "1" as a sell and anything else as a buy.
                        // For example, types "0,1,1" give buy, sell, sell.
                        if ("0".equals(sellTypes[0])) {
                            stockName1.setTextColor(getResources().getColor(R.color.color_red));
                            stockCode1.setTextColor(getResources().getColor(R.color.color_red));
                            stockVolume1.setTextColor(getResources().getColor(R.color.color_red));
                            stockVolume1.setText(buyAmounts[0] + "万");
                            ImageLoader.loadImageRes(stockImg1, R.drawable.dt_buy);
                        } else {
                            stockName1.setTextColor(getResources().getColor(R.color.color_green));
                            stockCode1.setTextColor(getResources().getColor(R.color.color_green));
                            stockVolume1.setTextColor(getResources().getColor(R.color.color_green));
                            stockVolume1.setText("- " + sellAmounts[0] + "万");
                            ImageLoader.loadImageRes(stockImg1, R.drawable.dt_sell);
                        }


                        stockName2.setText(stockNames[1]);
                        stockCode2.setText(stockCodes[1]);
                        bodyLayout2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BillBoardStockDesActivity.class);
                                intent.putExtra("stock_code", stockCodes[1]);
                                intent.putExtra("stock_name", stockNames[1]);
                                intent.putExtra("currentDate", currentDate);
                                getActivity().startActivity(intent);
                            }
                        });
                        if ("1".equals(sellTypes[1])) {
                            stockName2.setTextColor(getResources().getColor(R.color.color_green));
                            stockCode2.setTextColor(getResources().getColor(R.color.color_green));
                            stockVolume2.setTextColor(getResources().getColor(R.color.color_green));
                            stockVolume2.setText("- " + sellAmounts[1] + "万");
                            ImageLoader.loadImageRes(stockImg2, R.drawable.dt_sell);
                        } else {
                            stockName2.setTextColor(getResources().getColor(R.color.color_red));
                            stockCode2.setTextColor(getResources().getColor(R.color.color_red));
                            stockVolume2.setTextColor(getResources().getColor(R.color.color_red));
                            stockVolume2.setText(buyAmounts[1] + "万");
                            ImageLoader.loadImageRes(stockImg2, R.drawable.dt_buy);
                        }

                        // The third line is set VISIBLE here, because style 1 hides it in the same
                        // layout.
                        bodyLayout3.setVisibility(View.VISIBLE);
                        stockName3.setText(stockNames[2]);
                        stockCode3.setText(stockCodes[2]);
                        bodyLayout3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BillBoardStockDesActivity.class);
                                intent.putExtra("stock_code", stockCodes[2]);
                                intent.putExtra("stock_name", stockNames[2]);
                                intent.putExtra("currentDate", currentDate);
                                getActivity().startActivity(intent);
                            }
                        });
                        if ("1".equals(sellTypes[2])) {
                            stockName3.setTextColor(getResources().getColor(R.color.color_green));
                            stockCode3.setTextColor(getResources().getColor(R.color.color_green));
                            stockVolume3.setTextColor(getResources().getColor(R.color.color_green));
                            stockVolume3.setText("- " + sellAmounts[2] + "万");
                            ImageLoader.loadImageRes(stockImg3, R.drawable.dt_sell);
                        } else {
                            stockName3.setTextColor(getResources().getColor(R.color.color_red));
                            stockCode3.setTextColor(getResources().getColor(R.color.color_red));
                            stockVolume3.setTextColor(getResources().getColor(R.color.color_red));
                            stockVolume3.setText(buyAmounts[2] + "万");
                            ImageLoader.loadImageRes(stockImg3, R.drawable.dt_buy);
                        }
                        abnormalDataLayout.addView(itemView);
                        break;
                    case 1:
                        // Style 1 reuses the three-line layout with its third line GONE.
                        itemView = LayoutInflater.from(activity).inflate(R.layout.fragment_department_style_more, null);

                        bodyLayout1 = ((RelativeLayout) itemView.findViewById(R.id.department_more_data_1));
                        bodyLayout2 = ((RelativeLayout) itemView.findViewById(R.id.department_more_data_2));
                        RelativeLayout bodyLayout = ((RelativeLayout) itemView.findViewById(R.id.department_more_data_3));
                        bodyLayout.setVisibility(View.GONE);

                        bodyLayout1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BillBoardStockDesActivity.class);
                                intent.putExtra("stock_code", stockCodes[0]);
                                intent.putExtra("stock_name", stockNames[0]);
                                intent.putExtra("currentDate", currentDate);
                                getActivity().startActivity(intent);
                            }
                        });
                        bodyLayout2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BillBoardStockDesActivity.class);
                                // A single-stock entry shows that stock on both lines, so a tap on
                                // the second line falls back to index 0.
                                if (stockCodes.length > 1) {
                                    intent.putExtra("stock_code", stockCodes[1]);
                                    intent.putExtra("stock_name", stockNames[1]);
                                } else {
                                    intent.putExtra("stock_code", stockCodes[0]);
                                    intent.putExtra("stock_name", stockNames[0]);
                                }
                                intent.putExtra("currentDate", currentDate);
                                getActivity().startActivity(intent);
                            }
                        });

                        titleName = ((TextView) itemView.findViewById(R.id.department_more_title));
                        titleName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BillBoardDepartmentDesFragment.class);
                                intent.putExtra("department_code", data.getDepartment_code());
                                intent.putExtra("department_name", data.getDepartment_name());
                                intent.putExtra("currentDate", currentDate);
                                getActivity().startActivity(intent);
                            }
                        });

                        stockName1 = ((TextView) itemView.findViewById(R.id.department_more_data_1_stock_name));
                        stockCode1 = ((NumberTextView) itemView.findViewById(R.id.department_more_data_1_stock_code));
                        stockImg1 = (ImageView) itemView.findViewById(R.id.department_more_data_1_img);
                        stockVolume1 = ((NumberTextView) itemView.findViewById(R.id.department_more_data_1_stock_volume));

                        stockName2 = ((TextView) itemView.findViewById(R.id.department_more_data_2_stock_name));
                        stockCode2 = ((NumberTextView) itemView.findViewById(R.id.department_more_data_2_stock_code));
                        stockImg2 = (ImageView) itemView.findViewById(R.id.department_more_data_2_img);
                        stockVolume2 = ((NumberTextView) itemView.findViewById(R.id.department_more_data_2_stock_volume));

                        titleName.setText(data.getDepartment_name());
                        stockName1.setText(stockNames[0]);
                        stockCode1.setText(stockCodes[0]);
                        // The first line is always drawn as a buy of stock 0, in red with its buy
                        // amount.
                        stockName1.setTextColor(getResources().getColor(R.color.color_red));
                        stockCode1.setTextColor(getResources().getColor(R.color.color_red));
                        stockVolume1.setTextColor(getResources().getColor(R.color.color_red));
                        stockVolume1.setText(buyAmounts[0] + "万");
                        ImageLoader.loadImageRes(stockImg1, R.drawable.dt_buy);
                        if (stockNames.length > 1) {
                            stockName2.setText(stockNames[1]);
                            stockCode2.setText(stockCodes[1]);
                            // The second stock shows its sell amount. When that amount is "0", the
                            // line is coloured as a buy and gets the buy icon, though its text
                            // still shows the sell amount.
                            stockVolume2.setText("- " + sellAmounts[1] + "万");

                            if ("0".equals(sellAmounts[1])) {
                                stockName2.setTextColor(getResources().getColor(R.color.color_red));
                                stockCode2.setTextColor(getResources().getColor(R.color.color_red));
                                stockVolume2.setTextColor(getResources().getColor(R.color.color_red));
                                ImageLoader.loadImageRes(stockImg2, R.drawable.dt_buy);
                            } else {
                                stockName2.setTextColor(getResources().getColor(R.color.color_green));
                                stockCode2.setTextColor(getResources().getColor(R.color.color_green));
                                stockVolume2.setTextColor(getResources().getColor(R.color.color_green));
                                ImageLoader.loadImageRes(stockImg2, R.drawable.dt_sell);
                            }
                        } else {
                            // With only one stock, the second line repeats that stock as a sell,
                            // so its buy and its sell each get their own line.
                            stockName2.setText(stockNames[0]);
                            stockCode2.setText(stockCodes[0]);
                            stockName2.setTextColor(getResources().getColor(R.color.color_green));
                            stockCode2.setTextColor(getResources().getColor(R.color.color_green));
                            stockVolume2.setTextColor(getResources().getColor(R.color.color_green));
                            stockVolume2.setText("- " + sellAmounts[0] + "万");
                            ImageLoader.loadImageRes(stockImg2, R.drawable.dt_sell);
                        }

                        abnormalDataLayout.addView(itemView);
                        break;
                    case 2:
                        // Style 2 uses the single-stock layout and always shows stock 0. A tap on
                        // the card opens that stock's detail, and a tap on the title opens the
                        // department.
                        itemView = LayoutInflater.from(activity).inflate(R.layout.fragment_department_style_only, null);

                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BillBoardStockDesActivity.class);
                                intent.putExtra("stock_code", stockCodes[0]);
                                intent.putExtra("stock_name", stockNames[0]);
                                intent.putExtra("currentDate", currentDate);
                                getActivity().startActivity(intent);
                            }
                        });

                        TextView departmentTitle = ((TextView) itemView.findViewById(R.id.department_only_title));
                        TextView departmentStockName = ((TextView) itemView.findViewById(R.id.department_only_stock_name));
                        NumberTextView departmentStockCode = ((NumberTextView) itemView.findViewById(R.id.department_only_stock_code));
                        ImageView departmentStockImg = ((ImageView) itemView.findViewById(R.id.department_only_img));
                        NumberTextView departmentStockVolume = ((NumberTextView) itemView.findViewById(R.id.department_only_stock_volume));
                        NumberTextView departmentStockChange = ((NumberTextView) itemView.findViewById(R.id.department_only_stock_change));
                        NumberTextView departmentOpen = ((NumberTextView) itemView.findViewById(R.id.department_only_open));
                        NumberTextView departmentClose = ((NumberTextView) itemView.findViewById(R.id.department_only_close));
                        NumberTextView departmentHigh = ((NumberTextView) itemView.findViewById(R.id.department_only_high));
                        NumberTextView departmentLow = ((NumberTextView) itemView.findViewById(R.id.department_only_low));

                        departmentTitle.setText(data.getDepartment_name());
                        departmentTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BillBoardDepartmentDesFragment.class);
                                intent.putExtra("department_code", data.getDepartment_code());
                                intent.putExtra("department_name", data.getDepartment_name());
                                intent.putExtra("currentDate", currentDate);
                                getActivity().startActivity(intent);
                            }
                        });

                        // The price fields are split the same way but their lengths are not
                        // checked. Only value 0 of each is read.
                        String[] stockOpens = data.getOpen().split(",");
                        String[] stockCloses = data.getClose().split(",");
                        String[] stockHighs = data.getHigh().split(",");
                        String[] stockLows = data.getLow().split(",");
                        String[] stockChanges = data.getChgradio().split(",");
                        departmentStockName.setText(stockNames[0]);
                        departmentStockCode.setText(stockCodes[0]);
                        // The change ratio is parsed and printed with two decimals, so "3.456"
                        // becomes "3.46%". A non-numeric value makes Double.valueOf throw
                        // NumberFormatException.
                        departmentStockChange.setText(new DecimalFormat("#0.00").format(Double.valueOf(stockChanges[0])) + "%");
                        departmentOpen.setText(stockOpens[0]);
                        departmentClose.setText(stockCloses[0]);
                        departmentHigh.setText(stockHighs[0]);
                        departmentLow.setText(stockLows[0]);

                        // Style 2 ensures that at least one of stock 0's two amounts is "0", so at
                        // least one of these two branches runs. If both are "0", the sell styling
                        // below runs last and wins.
                        if ("0".equals(sellAmounts[0])) {
                            ImageLoader.loadImageRes(departmentStockImg, R.drawable.dt_buy);
                            departmentStockName.setTextColor(getResources().getColor(R.color.color_red));
                            departmentStockCode.setTextColor(getResources().getColor(R.color.color_red));
                            departmentStockVolume.setTextColor(getResources().getColor(R.color.color_red));
                            departmentStockChange.setTextColor(getResources().getColor(R.color.color_red));
                            departmentStockVolume.setText(buyAmounts[0] + "万");
                        }
                        if ("0".equals(buyAmounts[0])) {
                            ImageLoader.loadImageRes(departmentStockImg, R.drawable.dt_sell);
                            departmentStockName.setTextColor(getResources().getColor(R.color.color_green));
                            departmentStockCode.setTextColor(getResources().getColor(R.color.color_green));
                            departmentStockVolume.setTextColor(getResources().getColor(R.color.color_green));
                            departmentStockChange.setTextColor(getResources().getColor(R.color.color_green));
                            departmentStockVolume.setText("- " + sellAmounts[0] + "万");
                        }
                        // Open, high and low are each compared with the close: a value above it is
                        // red, a value below it is green, and an equal value keeps the layout's
                        // colour. For example, an open of 10.2 against a close of 10.0 is coloured
                        // red.
                        if (Float.valueOf(stockOpens[0]) > Float.valueOf(stockCloses[0])) {
                            departmentOpen.setTextColor(getResources().getColor(R.color.color_red));
                        } else if (Float.valueOf(stockOpens[0]) < Float.valueOf(stockCloses[0])) {
                            departmentOpen.setTextColor(getResources().getColor(R.color.color_green));
                        }

                        if (Float.valueOf(stockHighs[0]) > Float.valueOf(stockCloses[0])) {
                            departmentHigh.setTextColor(getResources().getColor(R.color.color_red));

                        } else if (Float.valueOf(stockHighs[0]) < Float.valueOf(stockCloses[0])) {
                            departmentHigh.setTextColor(getResources().getColor(R.color.color_green));
                        }

                        if (Float.valueOf(stockLows[0]) > Float.valueOf(stockCloses[0])) {
                            departmentLow.setTextColor(getResources().getColor(R.color.color_red));

                        } else if (Float.valueOf(stockLows[0]) < Float.valueOf(stockCloses[0])) {
                            departmentLow.setTextColor(getResources().getColor(R.color.color_green));
                        }
                        abnormalDataLayout.addView(itemView);
                        break;
                }
            }
        }
    }

    /**
     * Hides the card container and its "more" link and shows the no-data text. The old cards are
     * not removed here; the next showAbnormalData clears them.
     */
    private void hideAbnormal() {
        moreAbnormal.setVisibility(View.GONE);
        abnormalDataLayout.setVisibility(View.GONE);
        abnormalNoData.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the cooperation container from the first three entries. Each entry is one stock
     * with a comma-joined list of departments, and its card lists one row per department plus the
     * stock's net amount and change ratio. loadOverView calls it only for a non-empty list. The
     * "more" link appears for more than three entries and opens BillBoardCooperationMoreActivity
     * with the whole list and currentDate.
     */
    private void showCooperationData() {
        if (overViewData.getCooperationData().getError_msg().size() > 3) {
            moreCity.setVisibility(View.VISIBLE);
            moreCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), BillBoardCooperationMoreActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("cooperationData", (ArrayList) overViewData.getCooperationData().getError_msg());
                    bundle.putString("currentDate", currentDate);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
            });
        } else {
            moreCity.setVisibility(View.GONE);
        }
        // Cards from the previous load are removed first so repeated loads do not duplicate them.
        cityDataLayout.removeAllViews();
        cityDataLayout.setVisibility(View.VISIBLE);
        cityNoData.setVisibility(View.GONE);
        for (int itemIndex = 0; itemIndex < overViewData.getCooperationData().getError_msg().size(); itemIndex++) {
            // Returns from the whole method once three entries have been examined, whether or not
            // each of them produced a card.
            if (itemIndex > 2) {
                return;
            }
            BillBoardGetCooperationBean data = overViewData.getCooperationData().getError_msg().get(itemIndex);
            String[] departmentsNames = data.getDepartment_names().split(",");
            String[] departmentsCodes = data.getDepartment_codes().split(",");
            String[] clueBuyVolumes = data.getBuying_amounts().split(",");
            String[] clueSellVolumes = data.getSelling_amounts().split(",");
            View itemView;
            // An entry whose name, code, buy and sell counts differ gets no card but still counts
            // toward the three.
            if (departmentsNames.length == departmentsCodes.length
                    && clueSellVolumes.length == clueBuyVolumes.length
                    && clueBuyVolumes.length == departmentsNames.length) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                itemView = inflater.inflate(R.layout.fragment_cooperation_title, null);
                // A tap on the card opens this entry's stock detail. Each department row added
                // below has its own listener, which opens that department instead.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), BillBoardStockDesActivity.class);
                        intent.putExtra("stock_code", data.getStock_code());
                        intent.putExtra("stock_name", data.getStock_name());
                        intent.putExtra("currentDate", currentDate);
                        getActivity().startActivity(intent);
                    }
                });
                TextView title = ((TextView) itemView.findViewById(R.id.cooperation_stock_name));
                NumberTextView stockCode = ((NumberTextView) itemView.findViewById(R.id.cooperation_stock_code));
                NumberTextView stockVolume = ((NumberTextView) itemView.findViewById(R.id.cooperation_stock_volume));
                NumberTextView stockChange = ((NumberTextView) itemView.findViewById(R.id.cooperation_stock_change));
                TextView stockCity = ((TextView) itemView.findViewById(R.id.cooperation_stock_city));
                LinearLayout dataLayout = ((LinearLayout) itemView.findViewById(R.id.cooperation_department_data));
                // Net amount across all departments, the sum of buy minus sell. For example, buys
                // "100,50" and sells "0,30" give 100 + 20 = 120, shown as "120.00万" in red. A
                // negative total is green and exactly 0 keeps the layout's colour. A non-numeric
                // amount makes Float.valueOf throw NumberFormatException.
                float totalVolume = 0;
                for (int departmentIndex = 0; departmentIndex < clueBuyVolumes.length; departmentIndex++) {
                    totalVolume += Float.valueOf(clueBuyVolumes[departmentIndex]) - Float.valueOf(clueSellVolumes[departmentIndex]);
                    View departmentView = inflater.inflate(R.layout.fragment_cooperation_data, null);
                    // A copy of the loop index, because the anonymous listener can capture only
                    // final or effectively final locals and departmentIndex changes on every pass.
                    final int finalDepartmentIndex = departmentIndex;
                    departmentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), BillBoardDepartmentDesFragment.class);
                            intent.putExtra("department_code", departmentsCodes[finalDepartmentIndex]);
                            intent.putExtra("department_name", departmentsNames[finalDepartmentIndex]);
                            intent.putExtra("currentDate", currentDate);
                            getActivity().startActivity(intent);
                        }
                    });
                    TextView departmentName = ((TextView) departmentView.findViewById(R.id.cooperation_name));
                    RelativeLayout clueBuyLayout = (RelativeLayout) departmentView.findViewById(R.id.cooperation_data_buy);
                    NumberTextView clueBuyVolume = ((NumberTextView) departmentView.findViewById(R.id.cooperation_data_buy_volume));
                    ImageView clueBuyImg = ((ImageView) departmentView.findViewById(R.id.cooperation_data_buy_img));
                    RelativeLayout clueSellLayout = (RelativeLayout) departmentView.findViewById(R.id.cooperation_data_sell);
                    NumberTextView clueSellVolume = (NumberTextView) departmentView.findViewById(R.id.cooperation_data_sell_volume);
                    ImageView clueSellImg = ((ImageView) departmentView.findViewById(R.id.cooperation_data_sell_img));
                    ImageLoader.loadImageRes(clueBuyImg, R.drawable.dt_buy);
                    ImageLoader.loadImageRes(clueSellImg, R.drawable.dt_sell);
                    // A buy of "0" hides the buy part; otherwise a sell of "0" hides the sell
                    // part. If both are "0", only the buy part is hidden.
                    if ("0".equals(clueBuyVolumes[departmentIndex])) {
                        clueBuyLayout.setVisibility(View.GONE);
                    } else if ("0".equals(clueSellVolumes[departmentIndex])) {
                        clueSellLayout.setVisibility(View.GONE);
                    }
                    // Sell amounts here get "-" with no following space, unlike the "- " used in
                    // the other sections.
                    clueSellVolume.setText("-" + clueSellVolumes[departmentIndex] + "万");
                    clueBuyVolume.setText(clueBuyVolumes[departmentIndex] + "万");
                    departmentName.setText(departmentsNames[departmentIndex]);
                    dataLayout.addView(departmentView);
                }
                title.setText(data.getStock_name());
                stockCode.setText(data.getStock_code());
                // "#0.00" keeps at least one integer digit and exactly two decimals, so 0.5 prints
                // as "0.50" and -12.345 rounds to two places.
                DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                stockChange.setText(decimalFormat.format(Double.valueOf(data.getChgradio())) + "%");
                stockVolume.setText(decimalFormat.format(totalVolume) + "万");
                stockCity.setText(data.getCity());
                if (totalVolume > 0) {
                    stockVolume.setTextColor(getResources().getColor(R.color.color_red));
                } else if (totalVolume < 0) {
                    stockVolume.setTextColor(getResources().getColor(R.color.color_green));
                }
                // The change ratio is red when positive and green when negative. Exactly 0 keeps
                // the layout's colour.
                if (Double.valueOf(data.getChgradio()) > 0) {
                    stockChange.setTextColor(getResources().getColor(R.color.color_red));
                } else if (Double.valueOf(data.getChgradio()) < 0) {
                    stockChange.setTextColor(getResources().getColor(R.color.color_green));
                }
                cityDataLayout.addView(itemView);
            }
        }
    }

    /**
     * Shows the no-data text in place of the cooperation container. The old cards stay in the
     * hidden container until the next showCooperationData clears them.
     */
    private void hideCooperation() {
        cityDataLayout.setVisibility(View.GONE);
        cityNoData.setVisibility(View.VISIBLE);
    }

    @Override
    protected void loadData() {
        if (!viewCreated || !visible) {
            return;
        }
    }

    /**
     * Fetches the overview for currentDate and applies it section by section.
     * bindUntilEvent(DESTROY) ties the request to the fragment's lifecycle, so a result that
     * arrives after destruction is dropped. The call runs on the IO scheduler, and both callbacks
     * run on the main thread, where they can touch views. The success action needs loadingDialog
     * to be set, which the date receiver does before it calls this method.
     */
    public  void loadOverView(){
        ApiClient.getInstance().createApi()
                .getOverviewData(currentDate)
                .compose(this.<BillBoardGetOverViewBean>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BillBoardGetOverViewBean>() {
                    @Override
                    public void call(BillBoardGetOverViewBean calendar) {
                        // Stored before anything else, because every show method and click
                        // listener reads the field rather than this parameter.
                        overViewData = calendar;
                        loadingDialog.dismiss();
                        // A top-level code other than "0" changes nothing, so the page keeps the
                        // previous date's content. Inside, each section has its own code, and a
                        // non-"0" section code shows that section's empty state.
                        if ("0".equals(overViewData.getError_code())) {
                            if ("0".equals(overViewData.getConcernData().getError_code())) {
                                // More than 8 entries fill all nine cells and show the "more"
                                // link, which posts a ValueHolder tagged "more_mechanism" on
                                // AppSingleton rather than starting an activity. 0 to 8 entries go
                                // to showMechanismRows with the size. For example, 12 entries show
                                // items 1 to 9 plus the link.
                                if (overViewData.getConcernData().getError_msg().size() > 8) {
                                    moreMechanism.setVisibility(View.VISIBLE);
                                    moreMechanism.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AppSingleton.getInstance().post(new ValueHolder("more_mechanism"));
                                        }
                                    });
                                    showAllMechanism();
                                } else {
                                    moreMechanism.setVisibility(View.GONE);
                                    showMechanismRows(overViewData.getConcernData().getError_msg().size());
                                }
                            } else {
                                hideMechanismViews();
                            }
                            if ("0".equals(overViewData.getTData().getError_code())) {
                                // Three or more T entries go to showTSalesData and 0 to 2 go to
                                // showTSalesRows, so each path reads only indices that exist.
                                if (overViewData.getTData().getError_msg().size() > 2) {
                                    showTSalesData();
                                } else {
                                    showTSalesRows(overViewData.getTData().getError_msg().size());
                                }
                            } else {
                                hideTSales();
                            }
                            // The abnormal and cooperation sections show their empty state both
                            // for an error code and for an empty list.
                            if ("0".equals(overViewData.getUnusualData().getError_code())) {
                                if (overViewData.getUnusualData().getError_msg().size() > 0) {
                                    showAbnormalData();
                                } else {
                                    hideAbnormal();
                                }
                            } else {
                                hideAbnormal();
                            }
                            if ("0".equals(overViewData.getCooperationData().getError_code())) {
                                if (overViewData.getCooperationData().getError_msg().size() > 0) {
                                    showCooperationData();
                                } else {
                                    hideCooperation();
                                }
                            } else {
                                hideCooperation();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    // Supplying an error action stops RxJava 1 from raising
                    // OnErrorNotImplementedException on a failed request. A failure closes the
                    // dialog and says so; the page keeps the previous date's content.
                    @Override
                    public void call(Throwable throwable) {
                        loadingDialog.dismiss();
                        Toast.makeText(getActivity(), "网络异常！", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver added in onCreate, so no later date broadcast reaches this fragment
        // and calls loadOverView after its views are gone.
        localBroadcastManager.unregisterReceiver(dateReceiver);
    }
}
