package cn.aigestudio.datepicker.bizs.decors;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Stands in for AigeStudio DatePicker's decor DPDecor (served by no registry). The app's own
 * Tool.DatePicker.DatePicker calls drawDecorBG(canvas, rect, paint, date) to draw the background
 * decoration of a decorated date's cell; by default that calls the hook without the date, which
 * draws nothing. Subclasses override either hook.
 */
public class DPDecor {

    /** Draws the background decoration of the cell in rect for the date given. */
    public void drawDecorBG(Canvas canvas, Rect rect, Paint paint, String data) {
        drawDecorBG(canvas, rect, paint);
    }

    /** Draws the background decoration of the cell in rect. */
    public void drawDecorBG(Canvas canvas, Rect rect, Paint paint) {
    }
}
