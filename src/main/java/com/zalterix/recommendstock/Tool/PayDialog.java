/*
 * Builds the dialog in code: the Builder collects a title, a message, choice buttons and up to two
 * row buttons, and create() lays them out top to bottom in that order inside a white vertical
 * LinearLayout. All five choice setters go through addChoice, so choices appear in the order the
 * setters are called, and calling one setter twice adds a second button instead of replacing the
 * first. Every button passes the dialog and a which value to its listener.
 */
package com.zalterix.recommendstock.Tool;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's dialog: a title, a message, optional stacked choice buttons (first, second, third,
 * Alipay, WeChat) and a row with the negative and positive buttons. Each button dismisses the
 * dialog after its listener has run.
 */
public class PayDialog extends Dialog {

    public PayDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        /**
         * Parallel lists that addChoice keeps the same length; create() pairs entry i of each, so
         * adding to only one would misalign texts and listeners.
         */
        private final List<String> choiceTexts = new ArrayList<String>();
        private final List<DialogInterface.OnClickListener> choiceListeners = new ArrayList<DialogInterface.OnClickListener>();
        /**
         * A null text, the default, leaves that button out of the bottom row; setting only a
         * listener never makes a button appear.
         */
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private String negativeText;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setFirstButton(String text, DialogInterface.OnClickListener listener) {
            return addChoice(text, listener);
        }

        public Builder setSecondButton(String text, DialogInterface.OnClickListener listener) {
            return addChoice(text, listener);
        }

        public Builder setThirdButton(String text, DialogInterface.OnClickListener listener) {
            return addChoice(text, listener);
        }

        public Builder setAlipayButton(String text, DialogInterface.OnClickListener listener) {
            return addChoice(text, listener);
        }

        public Builder setWeChatButton(String text, DialogInterface.OnClickListener listener) {
            return addChoice(text, listener);
        }

        /**
         * Null text or a null listener is accepted: the button then shows no text, or only
         * dismisses.
         */
        private Builder addChoice(String text, DialogInterface.OnClickListener listener) {
            choiceTexts.add(text);
            choiceListeners.add(listener);
            return this;
        }

        /**
         * Each call builds a fresh dialog and fresh views from the builder's current state, so one
         * builder can yield several separate dialogs.
         */
        public PayDialog create() {
            final PayDialog dialog = new PayDialog(context);
            // Must run before setContentView; requesting a window feature after content is set
            // throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 16dp in pixels, e.g. 32 at density 2.0; the bottom edge uses 8dp instead.
            int padding = dp(16);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            root.setPadding(padding, padding, padding, dp(8));
            root.setMinimumWidth(dp(280));

            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextColor(Color.BLACK);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                titleView.setGravity(Gravity.CENTER);
                root.addView(titleView, matchWrap());
            }
            if (message != null) {
                TextView messageView = new TextView(context);
                messageView.setText(message);
                messageView.setTextColor(Color.DKGRAY);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                // Half the outer padding above and below the message, e.g. 8dp each.
                messageView.setPadding(0, padding / 2, 0, padding / 2);
                root.addView(messageView, matchWrap());
            }
            for (int i = 0; i < choiceTexts.size(); i++) {
                // The list index is passed as which, so choice listeners see 0, 1, 2 in call order
                // whichever setter added them.
                root.addView(button(dialog, choiceTexts.get(i), choiceListeners.get(i), i), matchWrap());
            }
            // The row exists only if one of the two texts was set; zero width with weight 1 lets a
            // single button fill it or two split it evenly.
            if (negativeText != null || positiveText != null) {
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                if (negativeText != null) {
                    // BUTTON_NEGATIVE and BUTTON_POSITIVE are negative constants, so a listener
                    // shared with choices can tell them from choice indices, which start at 0.
                    row.addView(button(dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE),
                            new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                }
                if (positiveText != null) {
                    row.addView(button(dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE),
                            new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                }
                root.addView(row, matchWrap());
            }
            dialog.setContentView(root);
            if (dialog.getWindow() != null) {
                // The transparent background drops the platform frame so only the white root
                // layout shows.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            return dialog;
        }

        /**
         * The listener runs before dismiss, so it receives a dialog that is still showing; if it
         * throws, dismiss is not reached.
         */
        private Button button(final PayDialog dialog, String text, final DialogInterface.OnClickListener listener, final int which) {
            Button button = new Button(context);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    dialog.dismiss();
                }
            });
            return button;
        }

        private LinearLayout.LayoutParams matchWrap() {
            return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        /**
         * applyDimension gives a float and the cast truncates, e.g. 8dp at density 1.33 is 10.64
         * and becomes 10.
         */
        private int dp(float value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
        }
    }
}
