/*
 * Draws a month calendar as three stacked rows: a title bar whose arrows step through months with
 * moveMonth, a weekday header, and a MonthView grid. MonthView computes its cells from the outer
 * year and month, and dateOf is the only place date strings are built. Because of that, the
 * selected date, the today check and DatePickerHelper lookups all compare the same zero-padded
 * "yyyy-MM-dd" text. setDate must run after titleView and monthView exist, so the constructor
 * calls it last.
 */
package com.zalterix.recommendstock.Tool.DatePicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Month calendar: a title with the previous/next month arrows, the weekday row and the days.
 * Tapping a day selects it and reports it as "yyyy-MM-dd". Days listed in DatePickerHelper get
 * the decor drawn on their cells, the selected day a circle and the selected image.
 */
public class DatePicker extends LinearLayout {
    /**
     * One label per column, in the same Sunday-first order that firstColumn counts from.
     */
    private static final String[] WEEKDAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private int year;
    private int month; // 1..12
    /**
     * Null until the first tap, so nothing is selected at first. It is kept when the month
     * changes, so the circle reappears when the user returns to that month.
     */
    private String selectedDate;
    private Bitmap selectedImage;
    private boolean todayDisplay = true;
    // This copy holds no festival, holiday or adjusted-workday tables, so these marks stay off
    // whatever is set; the flags are kept for the library's API.
    private boolean festivalDisplay;
    private boolean holidayDisplay;
    private boolean deferredDisplay;
    /**
     * Taps select a day only while this is SINGLE.
     */
    private cn.aigestudio.datepicker.cons.DPMode mode = cn.aigestudio.datepicker.cons.DPMode.SINGLE;
    /**
     * Used only for days that DatePickerHelper lists, and only when the day is not drawn with
     * selectedImage instead.
     */
    private cn.aigestudio.datepicker.bizs.decors.DPDecor decor;
    private OnDatePickedListener onDatePickedListener;

    private final TextView titleView;
    private final MonthView monthView;

    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }

    public DatePicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView previous = titleText("<");
        titleView = titleText("");
        TextView next = titleText(">");
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(-1);
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(1);
            }
        });
        titleBar.addView(previous, new LayoutParams(dp(48), dp(40)));
        // The arrows keep a fixed 48dp width and the title takes the remaining width through
        // weight 1.
        titleBar.addView(titleView, new LayoutParams(0, dp(40), 1));
        titleBar.addView(next, new LayoutParams(dp(48), dp(40)));
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout weekBar = new LinearLayout(context);
        weekBar.setOrientation(HORIZONTAL);
        for (String day : WEEKDAYS) {
            TextView dayView = new TextView(context);
            dayView.setText(day);
            dayView.setGravity(Gravity.CENTER);
            dayView.setTextColor(Color.GRAY);
            // Equal weights give each label one seventh of the width, which matches MonthView's
            // getWidth() / 7 columns.
            weekBar.addView(dayView, new LayoutParams(0, dp(28), 1));
        }
        addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        monthView = new MonthView(context);
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from 0, while this class counts months from 1.
        setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
    }

    /**
     * Shows the given month; month runs from 1 to 12.
     */
    public void setDate(int year, int month) {
        this.year = year;
        this.month = month;
        titleView.setText(String.format(Locale.CHINA, "%d年%02d月", year, month));
        // The number of rows depends on the month, so the grid's height must be measured again,
        // not just redrawn.
        monthView.requestLayout();
        monthView.invalidate();
    }

    public void setMode(cn.aigestudio.datepicker.cons.DPMode mode) {
        this.mode = mode;
    }

    public void setDPDecor(cn.aigestudio.datepicker.bizs.decors.DPDecor decor) {
        this.decor = decor;
        monthView.invalidate();
    }

    public void setSelectedImage(Bitmap bitmap) {
        this.selectedImage = bitmap;
        monthView.invalidate();
    }

    public void setTodayDisplay(boolean display) {
        this.todayDisplay = display;
        monthView.invalidate();
    }

    public void setFestivalDisplay(boolean display) {
        this.festivalDisplay = display;
    }

    public void setHolidayDisplay(boolean display) {
        this.holidayDisplay = display;
    }

    public void setDeferredDisplay(boolean display) {
        this.deferredDisplay = display;
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        this.onDatePickedListener = listener;
    }

    private void moveMonth(int delta) {
        // Counts months from year 0 so that year boundaries roll over. For month 12 of year Y with
        // delta 1, index is Y*12+12, which gives year Y+1, month 1. For month 1 with delta -1,
        // index is Y*12-1, which gives year Y-1, month 12.
        int index = year * 12 + (month - 1) + delta;
        setDate(index / 12, index % 12 + 1);
    }

    private TextView titleText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return view;
    }

    private int dp(float value) {
        // Rounds toward zero, so fractional pixels are dropped.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private String dateOf(int day) {
        // Locale.US keeps the digits ASCII so that string equality with stored dates works.
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    /**
     * The day grid of the shown month, six rows of seven cells starting on Sunday.
     */
    private class MonthView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect cell = new Rect();

        MonthView(Context context) {
            super(context);
        }

        private int firstColumn() {
            Calendar calendar = Calendar.getInstance();
            // clear() zeroes the time fields, so only the year, month and day set next decide the
            // weekday.
            calendar.clear();
            calendar.set(year, month - 1, 1);
            // Gives 0 when the month starts on Sunday and 6 when it starts on Saturday, which is
            // the number of blank cells before day 1.
            return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        }

        private int daysInMonth() {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(year, month - 1, 1);
            // Takes leap years into account, giving 28 or 29 for February.
            return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        private int rows() {
            // Ceiling of the used cells divided by 7. For example, first=6 and 31 days gives 43/7
            // = 6 rows, while first=0 and 28 days gives 34/7 = 4 rows.
            return (firstColumn() + daysInMonth() + 6) / 7;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The width is taken as offered. The height is the row count times 44dp.
            setMeasuredDimension(width, rows() * dp(44));
        }

        private void cellRect(int index) {
            // Integer division leaves any remaining pixels as an empty strip at the right edge.
            int cellWidth = getWidth() / 7;
            int cellHeight = dp(44);
            int left = (index % 7) * cellWidth;
            int top = (index / 7) * cellHeight;
            // Writes into the shared cell field, which onDraw reads right after each call.
            cell.set(left, top, left + cellWidth, top + cellHeight);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Today is computed on each draw, so the highlight follows the clock whenever the grid
            // is redrawn.
            Calendar now = Calendar.getInstance();
            String today = String.format(Locale.US, "%04d-%02d-%02d", now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
            int first = firstColumn();
            int days = daysInMonth();
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
            for (int day = 1; day <= days; day++) {
                cellRect(first + day - 1);
                String date = dateOf(day);
                boolean selected = date.equals(selectedDate);
                boolean decorated = DatePickerHelper.getInstance().hasDate(date);
                int textColor = Color.BLACK;
                // The selection circle takes precedence: a selected today shows white text, not
                // the today color.
                if (selected) {
                    paint.setColor(Color.rgb(0xE8, 0x3A, 0x3A));
                    canvas.drawCircle(cell.exactCenterX(), cell.exactCenterY(), Math.min(cell.width(), cell.height()) * 0.42f, paint);
                    textColor = Color.WHITE;
                } else if (todayDisplay && date.equals(today)) {
                    textColor = Color.rgb(0xE8, 0x3A, 0x3A);
                }
                if (decorated) {
                    if (selected && selectedImage != null) {
                        canvas.drawBitmap(selectedImage, cell.right - dp(18), cell.bottom - dp(18), paint);
                    } else if (decor != null) {
                        // A copy is passed so that the decor cannot change the shared cell.
                        decor.drawDecorBG(canvas, new Rect(cell), paint, date);
                    }
                }
                paint.setColor(textColor);
                Paint.FontMetrics metrics = paint.getFontMetrics();
                // Subtracting half of (ascent + descent) moves the baseline so the digits are
                // centered vertically, since ascent is negative.
                canvas.drawText(String.valueOf(day), cell.exactCenterX(),
                        cell.exactCenterY() - (metrics.ascent + metrics.descent) / 2, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Claiming the down event is what makes the matching up event arrive here.
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
                int column = (int) (event.getX() / (getWidth() / 7));
                int row = (int) (event.getY() / dp(44));
                // Math.min keeps taps in the leftover right strip in column 6. For example, with
                // first=3, a tap at row 0, column 5 gives day 3, while row 0, column 1 gives -1, a
                // blank leading cell that the range check rejects.
                int day = row * 7 + Math.min(column, 6) - firstColumn() + 1;
                if (day >= 1 && day <= daysInMonth() && mode == cn.aigestudio.datepicker.cons.DPMode.SINGLE) {
                    selectedDate = dateOf(day);
                    invalidate();
                    if (onDatePickedListener != null) {
                        onDatePickedListener.onDatePicked(selectedDate);
                    }
                }
                return true;
            }
            return super.onTouchEvent(event);
        }
    }
}
