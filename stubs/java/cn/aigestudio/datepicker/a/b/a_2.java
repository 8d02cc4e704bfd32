package cn.aigestudio.datepicker.a.b;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Stands in for AigeStudio DatePicker's decor (served by no registry), under the short names its
 * callers use. The app's own Tool.DatePicker.DatePicker calls f(canvas, rect, paint, date) to draw
 * the background decoration of a decorated date's cell; by default that calls the hook without the
 * date, which draws nothing. Subclasses override either hook.
 */
public class a_2 {

    /** Draws the background decoration of the cell in rect for the date given. */
    public void f(Canvas canvas, Rect rect, Paint paint, String data) {
        f(canvas, rect, paint);
    }

    /** Draws the background decoration of the cell in rect. */
    public void f(Canvas canvas, Rect rect, Paint paint) {
    }
}
