/*
 * Checks that ChannelManager stores news channel lists in SQLite and reads them back: a plain
 * save, a split into selected and unselected rows, and a merge with a changed server list. The
 * manager is the shared instance from getInstance, so its table is cleared first. Rows are read
 * through queryChannels with a where clause on the selected column, "1" for shown and "0" for
 * hidden.
 */
package com.zalterix.recommendstock.NewsMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalterix.recommendstock.Bean.ChannelItem;
import com.zalterix.recommendstock.app.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** News channels kept in SQLite through ChannelManager and SQLHelper. */
@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {

    /**
     * Maps the items to their names in list order, so the assertions compare plain string lists.
     */
    private static List<String> names(List<ChannelItem> items) {
        List<String> names = new ArrayList<>();
        for (ChannelItem item : items) {
            names.add(item.getName());
        }
        return names;
    }

    @Test
    public void savesChannelsAndReadsThemBackInOrder() {
        ChannelManager manager = ChannelManager.getInstance(MyApplication.getInstance().getSqlHelper());
        // The table may still hold rows from other tests, so it is emptied before hasChannels is
        // expected to be false.
        manager.clearChannels();
        assertFalse(manager.hasChannels());
        assertTrue(manager.saveChannels(manager.toChannelItems(Arrays.asList("要闻", "股票", "基金"))));
        assertTrue(manager.hasChannels());

        // the user hides 股票 and moves 基金 first, as ChannelActivity saves it
        List<ChannelItem> shown = manager.toChannelItems(Arrays.asList("基金", "要闻"));
        // Emptying the table before saving both halves means the queries below see only these
        // three rows.
        manager.clearChannels();
        manager.saveSelected(shown);
        manager.saveUnselected(manager.toChannelItems(Arrays.asList("股票")));
        // Selected rows come back in the order given to saveSelected, so 基金 comes before 要闻 even
        // though the first save had them the other way round.
        assertEquals(Arrays.asList("基金", "要闻"), names(manager.queryChannels("selected=?", new String[] {"1"})));
        assertEquals(Arrays.asList("股票"), names(manager.queryChannels("selected=?", new String[] {"0"})));

        // the server's list changes: a gone name is dropped, a new one is added, choices stay
        assertTrue(manager.saveNames(Arrays.asList("要闻", "股票", "期货")));
        // The hidden flag on 股票 survives saveNames, so the merge keeps each surviving name's
        // earlier choice.
        assertEquals(Arrays.asList("股票"), names(manager.queryChannels("selected=?", new String[] {"0"})));
        // containsAll rather than equals, because the test does not fix where the new 期货 lands
        // among the selected rows.
        assertTrue(names(manager.queryChannels("selected=?", new String[] {"1"})).containsAll(Arrays.asList("要闻", "期货")));
        // A null selection with null args reads every row; 基金 is not in the new server list, so it
        // must be gone from both halves.
        assertFalse(names(manager.queryChannels(null, null)).contains("基金"));
    }
}
