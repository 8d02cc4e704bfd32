package cn.aigestudio.datepicker.utils;

import android.content.Context;

/**
 * Stands in for AigeStudio DatePicker's measuring helper MeasureUtil (served by no registry):
 * dp2px(context, dp) converts density-independent pixels to pixels.
 */
public class MeasureUtil {

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
