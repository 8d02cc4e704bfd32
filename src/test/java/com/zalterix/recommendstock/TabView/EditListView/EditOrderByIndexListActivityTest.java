/*
 * Drives the 我的指标 screen, where the K-line chart's sub-chart indicators are switched on or off,
 * through Robolectric. open builds and sets up a fresh activity, hands it to the AppRunner as the
 * current screen and lets it settle; flip scrolls a row into view and clicks its switch. The test
 * saves once with every switch off, which must be refused with a toast. It then saves with two
 * switched on and checks the stored preference, and also the row order of a newly opened screen.
 */
package com.zalterix.recommendstock.TabView.EditListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.support.AppRunner;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The K-line page's type button opens 我的指标: which sub-chart indicators the chart cycles through. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditOrderByIndexListActivityTest {

    /**
     * open sets this runner's current activity, so settle and report act on that screen.
     */
    private final AppRunner runner = new AppRunner();

    private ActivityController<EditOrderByIndexListActivity> open() {
        ActivityController<EditOrderByIndexListActivity> controller = Robolectric.buildActivity(
                EditOrderByIndexListActivity.class, new Intent(AppRunner.app(), EditOrderByIndexListActivity.class)).setup();
        runner.current = controller.get();
        runner.settle(300);
        return controller;
    }

    /**
     * A ListView only has child views for rows on screen, so setSelection scrolls first and the
     * child index is offset by getFirstVisiblePosition; the settle lets layout run before the
     * children are read.
     */
    private void flip(Activity a, int row) {
        ListView list = a.findViewById(R.id.listview_edit);
        list.setSelection(row);
        runner.settle(50);
        list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.switchbtn_signalpush).performClick();
    }

    @Test
    public void atLeastOneIndicatorStaysOnAndTheOnesOnComeFirst() {
        ActivityController<EditOrderByIndexListActivity> controller = open();
        Activity edit = controller.get();
        // Each of the six rows is flipped once, after which the save below is refused with the
        // at-least-one toast.
        for (int row = 0; row < 6; row++) {
            flip(edit, row);
        }
        edit.findViewById(R.id.title_btn_right).performClick();
        assertTrue(ShadowToast.showedToast("请至少开启一个股指指标"));
        // The rows are switched on in the order 4 then 2, yet the stored value below is "2,4".
        flip(edit, 4); // RSI
        flip(edit, 2); // MACD
        edit.findViewById(R.id.title_btn_right).performClick();
        assertTrue(ShadowToast.showedToast("保存成功"));
        assertTrue(edit.isFinishing());
        // The saved screen is taken through the rest of its lifecycle before a second one is
        // opened.
        controller.pause().stop().destroy();
        // myIndex holds the positions of the rows that are on, comma-separated.
        assertEquals("2,4", AppRunner.prefs().getString("myIndex", ""));

        // A new screen must read the saved choice back.
        ListView list = open().get().findViewById(R.id.listview_edit);
        runner.report();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            rows.append(row.get("stock")).append(row.get("select")).append(' ');
        }
        // Each pair is the row's stock value then its select flag: rows 2 and 4 come first with
        // flag 1, then 0, 1, 3 and 5 with flag 0 in their index order.
        assertEquals("21 41 00 10 30 50 ", rows.toString());
    }
}
