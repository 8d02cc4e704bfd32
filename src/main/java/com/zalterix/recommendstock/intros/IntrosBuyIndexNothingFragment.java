package com.zalterix.recommendstock.intros;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalterix.recommendstock.R;

/**
 * Placeholder shown in 我的指数 when the user holds no index, styled like the band of
 * fragment_intros_buy_index_max. MyIndexActivity calls onCreateView directly and adds the view
 * itself, so the fragment is never attached and the view is built from the inflater's context.
 */
public class IntrosBuyIndexNothingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(context.getResources().getColor(R.color.color_gray_bg));

        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(context.getResources().getColor(R.color.color_black_light));
        textView.setText("您还没有订购指数");
        layout.addView(textView);
        return layout;
    }
}
