/*
 * A progress dialog that shows a bar and a bold whole-number percentage from the myprogressbar
 * layout. Values set before the views exist wait in pendingMax and pendingProgress. onCreate
 * replays the max, and onStart applies the waiting progress, because setProgress only reaches the
 * bar while the dialog is started. Every change to the bar posts an empty message to a Handler
 * built in onCreate, and its handleMessage rereads the bar and redraws the percent text.
 */
package com.zalterix.recommendstock.WelcomeView;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalterix.recommendstock.R;

import java.text.NumberFormat;

public class CustomProgressDialog extends AlertDialog {

    private String tag = "CustomProgressDialog";
    private int pendingMax;
    private int pendingProgress;

    private Handler progressHandler;

    private ProgressBar progressBar;
    private TextView percentText;
    private NumberFormat percentFormat;
    private boolean started;

    public CustomProgressDialog(Context context) {

        super(context);
        initPercentFormat();
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.myprogressbar);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        percentText = (TextView) findViewById(R.id.progresspercent);

        // Messages carry no data. handleMessage reads the bar's current progress and max when it
        // runs, so several queued refreshes all show the latest value.
        progressHandler = new Handler() {

            public void handleMessage(Message msg) {

                super.handleMessage(msg);

                int progress = progressBar.getProgress();
                int max = progressBar.getMax();
                // Both values are widened to double so the division keeps its fraction, and the
                // integer format then rounds it. For example, progress 2 of max 3 gives 66.67 and
                // shows "67".
                double dProgress = progress;
                double dMax = max;
                if (percentFormat != null) {

                    String percent = percentFormat.format(dProgress / dMax * 100);
                    SpannableString tmp = new SpannableString(percent);
                    tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    percentText.setText(tmp);
                }else {
                    percentText.setText("");
                }
            }
        };

        refreshPercent();

        // onCreate runs before onStart, so started is still false here and a waiting progress is
        // only stored again until onStart applies it. Waiting values of zero or less are not
        // replayed.
        if (pendingMax > 0)
            setMax(pendingMax);
        if (pendingProgress > 0)
            setProgress(pendingProgress);
    }

    private void initPercentFormat() {

        percentFormat = NumberFormat.getIntegerInstance();
        percentFormat.setMaximumFractionDigits(0);
    }

    private void refreshPercent() {

        progressHandler.sendEmptyMessage(0);
    }

    public int getMax() {

        if (progressBar != null)
            return progressBar.getMax();

        return pendingMax;
    }

    public void setMax(int value) {

        if (progressBar != null) {

            progressBar.setMax(value);
            refreshPercent();
        } else {
            pendingMax = value;
        }
    }

    public void setIndeterminate(boolean b) {
        if (progressBar != null)
            progressBar.setIndeterminate(b);
    }

    public void setProgress(int value) {

        if (started) {
            progressBar.setProgress(value);
            refreshPercent();
        } else
            pendingProgress = value;
    }

    public void setSecondaryProgress(int secondaryProgress) {}

    protected void onStart() {

        super.onStart();
        started = true;
        if (progressBar != null && pendingProgress > 0) {
            setProgress(pendingProgress);
            pendingProgress = 0;
        }
    }

    protected void onStop() {

        super.onStop();

        started = false;
    }
}
