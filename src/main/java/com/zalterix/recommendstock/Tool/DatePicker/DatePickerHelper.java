package com.zalterix.recommendstock.Tool.DatePicker;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the "yyyy-MM-dd" dates that have data; DatePicker draws its decor on their cells.
 */
public class DatePickerHelper {
    private static DatePickerHelper instance;
    private final Set<String> dates = new HashSet<String>();

    public static synchronized DatePickerHelper getInstance() {
        if (instance == null) {
            instance = new DatePickerHelper();
        }
        return instance;
    }

    /**
     * Replaces the set of dates.
     */
    public synchronized void setDates(List<String> dateList) {
        dates.clear();
        if (dateList != null) {
            dates.addAll(dateList);
        }
    }

    synchronized boolean hasDate(String date) {
        return dates.contains(date);
    }
}
