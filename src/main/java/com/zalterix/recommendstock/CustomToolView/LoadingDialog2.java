package com.zalterix.recommendstock.CustomToolView;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog: a spinner with an optional message below it. Callers keep the returned Dialog
 * and call setCancelable, show and dismiss on it themselves.
 */
public class LoadingDialog2 {

    /**
     * Builds the dialog without showing it. An empty message shows the spinner alone.
     */
    public static Dialog createDialog(Context context, String msg) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));

        TextView messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(msg);
        messageView.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        layout.addView(messageView);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
