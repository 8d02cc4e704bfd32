/*
 * Lets the user report the news item named by the "strNewsID" extra by picking one of seven
 * reasons and tapping submit. The reason icons and the reasonSelected flags are parallel lists
 * indexed 0–6, and a single shared click listener toggles the flags and then redraws every icon
 * from them. Submitting sends the selected index, together with the user or guest number, through
 * the reportNews API. The screen closes on success or when the item was already reported, and
 * stays open on any other failure.
 */
package com.zalterix.recommendstock.TabView.News_Message_WebView;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.Bean.ReportBean;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.network.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class NewsReportList extends BaseActivity {
    private Activity activity;
    private TextView titleView;
    private Button leftButton;
    private RelativeLayout advertisementLayout,
            timeOutLayout,
            repeatLayout,
            titleExaggeratedLayout,
            viewErrorsLayout,
            withTheFactsLayout,
            formattingErrorsLayout,
            submitLayout;
    private ImageView advertisementIcon,
            timeOutIcon,
            repeatIcon,
            titleExaggeratedIcon,
            viewErrorsIcon,
            withTheFactsIcon,
            formattingErrorsIcon;
    /**
     * The order in reasonIcons fixes each reason's index, which is the reason code sent to the
     * server, from 0 for advertisement to 6 for formatting errors.
     */
    private ImageView[] reasonIcons;
    /**
     * Always holds exactly one flag per icon, and toggleReason keeps at most one of them true.
     */
    private List<Boolean> reasonSelected;
    private String newsId;
    /**
     * Log tag for failed report requests.
     */
    private final String reportTag = "SUBMITREPORTLIST";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_report_list);
        activity = this;
        newsId = getIntent().getStringExtra("strNewsID");
        leftButton = (Button)findViewById(R.id.title_btn_left);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView)findViewById(R.id.title_text);
        titleView.setText("举报");
        advertisementLayout = (RelativeLayout) findViewById(R.id.relativelayout_Advertisement);
        timeOutLayout = (RelativeLayout) findViewById(R.id.relativelayout_TimeOut);
        repeatLayout = (RelativeLayout) findViewById(R.id.relativelayout_Repeat);
        titleExaggeratedLayout = (RelativeLayout) findViewById(R.id.relativelayout_Title_Exaggerated);
        viewErrorsLayout = (RelativeLayout) findViewById(R.id.relativelayout_View_Errors);
        withTheFactsLayout = (RelativeLayout) findViewById(R.id.relativelayout_With_The_Facts);
        formattingErrorsLayout = (RelativeLayout) findViewById(R.id.relativelayout_Content_Formatting_Errors);
        submitLayout = (RelativeLayout) findViewById(R.id.relativelayout_Submit);
        advertisementIcon = (ImageView) findViewById(R.id.image_Advertisement);
        timeOutIcon = (ImageView) findViewById(R.id.image_TimeOut);
        repeatIcon = (ImageView) findViewById(R.id.image_Repeat);
        titleExaggeratedIcon = (ImageView) findViewById(R.id.image_Title_Exaggerated);
        viewErrorsIcon = (ImageView) findViewById(R.id.image_View_Errors);
        withTheFactsIcon = (ImageView) findViewById(R.id.image_With_The_Facts);
        formattingErrorsIcon = (ImageView) findViewById(R.id.image_Content_Formatting_Errors);
        reasonIcons = new ImageView[]{advertisementIcon,
                timeOutIcon,
                repeatIcon,
                titleExaggeratedIcon,
                viewErrorsIcon,
                withTheFactsIcon,
                formattingErrorsIcon};
        // Every reason starts unselected, both in its flag and in its icon.
        reasonSelected = new ArrayList<>();
        for (ImageView icon : reasonIcons) {
            ImageLoader.loadImageRes(icon,R.drawable.news_report_unselect);
            reasonSelected.add(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The row listeners are wired on each resume; setting the same listener again simply
        // replaces it on each row.
        checkBinding();
    }

    /**
     * Points all seven reason rows and the submit row at the one shared reasonClickListener, which
     * tells them apart by view id.
     */
    private void checkBinding(){
        advertisementLayout.setOnClickListener(reasonClickListener);
        timeOutLayout.setOnClickListener(reasonClickListener);
        repeatLayout.setOnClickListener(reasonClickListener);
        titleExaggeratedLayout.setOnClickListener(reasonClickListener);
        viewErrorsLayout.setOnClickListener(reasonClickListener);
        withTheFactsLayout.setOnClickListener(reasonClickListener);
        formattingErrorsLayout.setOnClickListener(reasonClickListener);
        submitLayout.setOnClickListener(reasonClickListener);
    }

    View.OnClickListener reasonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.relativelayout_Advertisement:
                    toggleReason(0);
                    break;
                case R.id.relativelayout_TimeOut:
                    toggleReason(1);
                    break;
                case R.id.relativelayout_Repeat:
                    toggleReason(2);
                    break;
                case R.id.relativelayout_Title_Exaggerated:
                    toggleReason(3);
                    break;
                case R.id.relativelayout_View_Errors:
                    toggleReason(4);
                    break;
                case R.id.relativelayout_With_The_Facts:
                    toggleReason(5);
                    break;
                case R.id.relativelayout_Content_Formatting_Errors:
                    toggleReason(6);
                    break;
                case R.id.relativelayout_Submit:
                    // Submit proceeds only when some flag is true; with none selected it shows a
                    // prompt. Either way it returns before the icon redraw, since no selection
                    // changed.
                    boolean submitEnable = reasonSelected.indexOf(true)>-1;
                    if (submitEnable) {
                        submitReport();
                    } else {
                        Toast.makeText(activity,"请填写举报理由!",Toast.LENGTH_SHORT).show();
                    }
                    return;
            }
            // After any toggle, every icon is redrawn from its flag, so the one just cleared by
            // toggleReason also returns to the unselected image.
            for (int i=0; i < reasonSelected.size(); i++) {
                if (reasonSelected.get(i)) {
                    ImageLoader.loadImageRes(reasonIcons[i],R.drawable.news_report_selected);
                } else {
                    ImageLoader.loadImageRes(reasonIcons[i],R.drawable.news_report_unselect);
                }
            }


        }
    };

    /**
     * Keeps the selection single: the tapped index flips and all others are cleared. For example,
     * with index 1 selected, tapping index 3 leaves only 3 selected, and tapping 3 again leaves
     * none.
     */
    private void toggleReason(int pos){
        for (int i=0; i<reasonSelected.size();i++){
            if (i==pos) {
                reasonSelected.set(i,!reasonSelected.get(i));
            } else {
                reasonSelected.set(i,false);
            }
        }
    }

    private void submitReport(){
        String prefsName = AppConfig.getInstance().prefsName;
        SharedPreferences preferences = activity.getSharedPreferences(prefsName, MODE_PRIVATE);
        String userNo = preferences.getString(AppConfig.getInstance().userNoKey,"");
        // Falls back to the guest number when no user number is stored; if neither exists, an
        // empty string is sent.
        if (userNo.length()<=0) userNo=preferences.getString(AppConfig.getInstance().guestNoKey,"");
        String nid = newsId;
        // Since at most one flag is true and submit requires one, indexOf returns the single
        // chosen index; for example, view errors sends "4".
        String reason = String.valueOf(reasonSelected.indexOf(true));
        // The request runs on the io scheduler, its result is handled on the main thread for the
        // toasts, and bindUntilEvent(DESTROY) stops delivery once the activity is destroyed.
        ApiClient.getInstance().createApi().reportNews(userNo,nid,reason)
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY)).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<ReportBean>() {
            @Override
            public void call(ReportBean reportBean) {
                String sign = reportBean.getSign();
                // Sign "1" means success. Otherwise an error of "reported" is treated as already
                // done and closes the screen too, while any other error leaves the screen open so
                // the user can submit again.
                if ("1".equals(sign)) {
                    Toast.makeText(activity,"举报成功!",Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    if ("reported".equals(reportBean.getError())) {
                        Toast.makeText(activity,"已经举报过,请务重复举报.",Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(activity,"举报失败!",Toast.LENGTH_SHORT).show();
                    }

                }
            }
        },new rx.functions.Action1<Throwable>() {
            // A network error shows a failure message and leaves the screen open.
            @Override
            public void call(Throwable throwable) {
                Log.e(reportTag, "reportNews request failed", throwable);
                Toast.makeText(activity,"举报失败!",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }
}
