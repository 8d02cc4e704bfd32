/*
 * The same deferred progress dialog as CustomProgressDialog, laid out from mynewprogressbar, with
 * an animated GIF shown in a GifImageView beside the bar and percent. Max and progress set before
 * onCreate wait and are replayed, and progress reaches the bar only between onStart and onStop.
 * Each change queues an empty Handler message that rereads the bar and redraws the bold
 * percentage. The GIF resource is set in onCreate, released in onStop and set again in onStart, so
 * the animation follows the dialog's visible lifetime.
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

import pl.droidsonroids.gif.GifImageView;

public class NewCustomProgressDialog extends AlertDialog {

    private String tag = "CustomProgressDialog";
    private Context context;
    private int pendingMax;
    private int pendingProgress;

    private Handler progressHandler;

    private ProgressBar progressBar;
    private TextView percentText;
    private NumberFormat percentFormat;
    private boolean started;
    private GifImageView loadingGif;

    public NewCustomProgressDialog(Context context) {

        super(context);
        this.context = context;

        initPercentFormat();
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mynewprogressbar);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        percentText = (TextView) findViewById(R.id.progresspercent);

        loadingGif = (GifImageView) findViewById(R.id.newprogress_gif);
        loadingGif.setImageResource(R.drawable.newprogress_animotion_gif);

        progressHandler = new Handler() {

            public void handleMessage(Message msg) {

                super.handleMessage(msg);

                int progress = progressBar.getProgress();
                int max = progressBar.getMax();
                double dProgress = progress;
                double dMax = max;
                if (percentFormat != null) {

                    // With max 200 and progress 30 this is 30.0 / 200.0 * 100 = 15, shown as "15".
                    // Any fraction is rounded away by the integer format.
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

    /**
     * Before onCreate the value waits in pendingMax, and onCreate replays it only if it is above
     * zero. Afterwards it goes straight to the bar and refreshes the percent.
     */
    public void setMax(int value) {

        if (progressBar != null) {

            progressBar.setMax(value);
            refreshPercent();
        } else {
            pendingMax = value;
        }
    }

    /**
     * Not deferred: a call made before onCreate has no effect and is not remembered.
     */
    public void setIndeterminate(boolean b) {
        if (progressBar != null)
            progressBar.setIndeterminate(b);
    }

    /**
     * Gated on started rather than on progressBar. Calls before onStart or after onStop only keep
     * the latest value, which the next onStart applies if it is above zero.
     */
    public void setProgress(int value) {

        if (started) {
            progressBar.setProgress(value);
            refreshPercent();
        } else
            pendingProgress = value;
    }

    public void setSecondaryProgress(int secondaryProgress) {}

    /**
     * Like ProgressDialog.setProgressStyle, where 1 is the horizontal style. The layout always draws
     * the horizontal bar with its percent, so there is no other style to switch to.
     */
    public void setDisplayStyle(int style) {}

    protected void onStart() {

        super.onStart();
        started = true;
        // onStop sets the image resource to 0, so the GIF must be set again each time the dialog
        // is shown.
        loadingGif.setImageResource(R.drawable.newprogress_animotion_gif);
        if (pendingProgress > 0) {
            setProgress(pendingProgress);
            pendingProgress = 0;
        }
    }

    protected void onStop() {

        super.onStop();

        loadingGif.clearAnimation();
        loadingGif.destroyDrawingCache();
        loadingGif.clearColorFilter();
        loadingGif.setImageResource(0);
        System.gc();
        started = false;
    }
}
