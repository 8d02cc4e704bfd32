package cn.aigestudio.datepicker.d;

import android.content.Context;

/**
 * Stands in for AigeStudio DatePicker's measuring helper (served by no registry), under the short
 * names its callers use: a(context, dp) converts density-independent pixels to pixels.
 */
public class b_2 {

    public static int a(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
