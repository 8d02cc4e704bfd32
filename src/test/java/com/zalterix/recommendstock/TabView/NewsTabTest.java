/*
 * Exercises the news tab of MainFragmentActivity and the ChannelActivity editor against the stub
 * server. It covers paging a channel's list with pull gestures and opening an article. It also
 * covers removing a channel from the shown tabs, and reordering channels by drag. setUp clears the
 * table behind the ChannelManager instance, so each test starts from the default channels. Helpers
 * find the channel page on screen and its PullToRefreshListView, count its rows, build touch drags
 * and read the tab labels. Results are checked in the views, the started intents, the stub
 * server's state file and the rows queried from ChannelManager.
 */
package com.zalterix.recommendstock.TabView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalterix.recommendstock.Bean.NewsBean;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.TabView.News_Message_WebView.NewsMessageWebView;
import com.zalterix.recommendstock.support.AppRunner;
import com.zalterix.recommendstock.support.StubServerProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import android.view.ViewGroup;
import android.widget.GridView;

import com.zalterix.recommendstock.Bean.ChannelItem;
import com.zalterix.recommendstock.NewsMessage.ChannelActivity;
import com.zalterix.recommendstock.NewsMessage.ChannelManager;
import com.zalterix.recommendstock.app.MyApplication;
import com.zalterix.recommendstock.network.ApiClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Hot news by channel (the news tab), managing the news channels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsTabTest {

    /**
     * Replaced with a new runner before every test in setUp.
     */
    private AppRunner runner;

    @Before
    public void setUp() {
        runner = new AppRunner();
        AppRunner.allowStorage();
        // as installed anew: no channels kept (the database outlives a test here)
        ChannelManager.getInstance(MyApplication.getInstance().getSqlHelper()).clearChannels();
    }

    /**
     * Starts the main tabs, taps the news button and waits up to five seconds for the channel
     * strip to exist.
     */
    private Activity openNewsTab() {
        Activity main = runner.startToMainTabs();
        AppRunner.tap(main.findViewById(R.id.buttom_btn_newmessage));
        assertTrue(runner.waitFor(() -> main.findViewById(R.id.lay) != null, 5000));
        return main;
    }

    /** The list of the channel page on screen. */
    private PullToRefreshListView shownList(Activity main) {
        // The fragment in realtabcontent is the fallback; any visible NewMessageFragment in the
        // manager's list replaces it, and the last one found wins.
        Fragment tab = ((MainFragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        for (Fragment f : ((MainFragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof NewMessageFragment && f.isVisible()) {
                tab = f;
            }
        }
        // The shown page is the child fragment whose user-visible hint is set, skipping null
        // entries; null is returned while none is shown yet, so callers poll.
        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
            if (page != null && page.getUserVisibleHint()) {
                return page.getView().findViewById(R.id.news_com_listView);
            }
        }
        return null;
    }

    /**
     * Adapter position 0 is not a news item, since items are read from position 1 on, so one is
     * taken off the count; for example, ten items give a count of 11. A list with no adapter yet
     * counts as zero.
     */
    private static int rows(PullToRefreshListView list) {
        ListView view = list.getRefreshableView();
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount() - 1;
    }

    /** A finger drag on the list: dy > 0 pulls down from the top, dy < 0 pulls up at the end. */
    private static void pull(PullToRefreshListView list, float dy) {
        // Every event shares the down time t, and the moves are stamped 10 ms apart.
        long t = SystemClock.uptimeMillis();
        // A pull down starts 10 px inside the top edge, and a pull up starts 10 px above the
        // bottom edge.
        float y = dy > 0 ? 10 : list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // Ten moves each cover a tenth of dy; for dy of -600 they go to y-60, y-120 and so on to
        // y-600, where ACTION_UP is sent.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y + dy * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, y + dy, 0));
    }

    // The first channel's news, the next page on a pull up, a tap opens the article and counts the click
    @Test
    public void newsTabShowsPagesOfTheChannelAndOpensAnArticle() throws Exception {
        Activity main = openNewsTab();
        // The first page of the first channel holds ten items.
        assertTrue(runner.waitFor(() -> shownList(main) != null && rows(shownList(main)) == 10, 10000));
        runner.report();
        PullToRefreshListView list = shownList(main);
        // to 公司 and back: 要闻 keeps its one page
        AppRunner.tapText(main.findViewById(R.id.lay), "公司");
        // A different list object for 公司 shows that its page took over the screen.
        assertTrue(runner.waitFor(() -> shownList(main) != list && shownList(main) != null && rows(shownList(main)) > 0, 10000));
        AppRunner.tapText(main.findViewById(R.id.lay), "要闻");
        // Getting the very same list object back means the 要闻 page was kept, so its single page of
        // ten is still there after the settle.
        assertTrue(runner.waitFor(() -> shownList(main) == list, 5000));
        runner.settle(1000);
        assertEquals(10, rows(list));
        ListView listView = list.getRefreshableView();
        // scrolled to the end (thumbnails arriving change the rows' heights)
        assertTrue(runner.waitFor(() -> {
            // The selection is repeated on every poll rather than set once, so it is tried again
            // after each change in height.
            listView.setSelection(listView.getCount() - 1);
            return listView.getLastVisiblePosition() == listView.getCount() - 1;
        }, 5000));
        // A 600 px pull up at the end loads the next page, which brings the count to 20.
        pull(list, -600);
        assertTrue(runner.waitFor(() -> rows(list) == 20, 10000));
        Set<String> ids = new HashSet<>();
        // This is the starting bound for a string comparison: each timestamp must compare at or
        // below the one before. Together the two pages therefore run from newest to oldest, and
        // every id must be unique.
        String last = "9999";
        for (int i = 1; i <= 20; i++) {
            NewsBean bean = (NewsBean) listView.getAdapter().getItem(i);
            assertTrue(ids.add(bean.getId()));
            assertTrue(bean.getTimestamp().compareTo(last) <= 0);
            last = bean.getTimestamp();
        }
        listView.setSelection(0);
        runner.settle(300);
        // A pull down from the top refreshes the list back to one page of ten.
        pull(list, 600);
        assertTrue(runner.waitFor(() -> rows(list) == 10, 10000));
        // N1002 has article text: the tap passes its id; N1001 has none
        listView.setSelection(0);
        runner.settle(300);
        // Adapter position 2 holds the second news item.
        NewsBean second = (NewsBean) listView.getAdapter().getItem(2);
        assertEquals("N1002", second.getId());
        // performItemClick goes through the list's click listener with position and id both 2.
        listView.performItemClick(listView.getAdapter().getView(2, null, listView), 2, 2);
        Intent open = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(NewsMessageWebView.class.getName(), open.getComponent().getClassName());
        assertEquals(second.getUrl(), open.getStringExtra("strUrl"));
        assertEquals(second.getTitle(), open.getStringExtra("strTilte"));
        assertEquals("热点资讯", open.getStringExtra("Sourcename"));
        assertEquals("N1002", open.getStringExtra("strNewsID"));
        // Position 1 holds N1001, which has no article text, so the intent carries no strNewsID.
        listView.performItemClick(listView.getAdapter().getView(1, null, listView), 1, 1);
        assertNull(shadowOf(AppRunner.app()).getNextStartedActivity().getStringExtra("strNewsID"));
        File state = new File(StubServerProcess.STATE, "state.json");
        // The click is counted when the article url, in quotes, shows up in the stub server's
        // state.json; read gives "" until then, so the poll keeps trying.
        assertTrue(runner.waitFor(() -> read(state).contains("\"" + second.getUrl() + "\""), 5000));
        // the bar follows the news tab: 自选股 takes a tap again and leads back to the watchlist
        AppRunner.tap(main.findViewById(R.id.buttom_btn_selfselect));
        // The search box only shows on the watchlist, so seeing it proves the bottom bar switched
        // back.
        assertTrue(main.findViewById(R.id.searchbox).isShown());
    }

    /**
     * Adapter position 1 holds the first news item.
     */
    private static String firstId(PullToRefreshListView list) {
        return ((NewsBean) list.getRefreshableView().getAdapter().getItem(1)).getId();
    }

    /**
     * The file is read as UTF-8, and any failure, such as a missing file, reads as an empty
     * string.
     */
    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The tab labels are the TextViews inside the first child of the channel strip, in layout
     * order.
     */
    private static List<String> tabs(Activity main) {
        List<String> names = new ArrayList<>();
        ViewGroup group = (ViewGroup) ((ViewGroup) main.findViewById(R.id.lay)).getChildAt(0);
        for (int i = 0; i < group.getChildCount(); i++) {
            names.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private static List<String> names(List<ChannelItem> items) {
        List<String> names = new ArrayList<>();
        for (ChannelItem item : items) {
            names.add(item.getName());
        }
        return names;
    }

    // "更多" opens the channel editor; a channel taken out of "mine" leaves the tabs, and stays out on the next start
    @Test
    public void channelTakenOutLeavesTheTabsAndStaysOut() {
        Activity main = openNewsTab();
        // With the table empty, the tabs come from the server's default channels.
        assertEquals(Arrays.asList("要闻", "公司", "市场", "宏观"), tabs(main));
        main.findViewById(R.id.newmessage_btn_more).performClick();
        // The more button starts the editor for a result; Robolectric only records that request,
        // so the test starts the editor itself with the same intent.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NewMessageFragment.REQUEST_CHANNEL, request.requestCode);
        ChannelActivity editor = runner.start(ChannelActivity.class, request.intent);
        runner.report();
        GridView mine = editor.findViewById(R.id.userGridView);
        GridView other = editor.findViewById(R.id.otherGridView);
        assertTrue(runner.waitFor(() -> mine.getChildCount() == 4, 5000));
        // Tapping the first of the user's channels moves it to the other grid, leaving three and
        // one.
        mine.performItemClick(mine.getChildAt(0), 0, 0);
        assertTrue(runner.waitForTicking(() -> mine.getAdapter().getCount() == 3 && other.getAdapter().getCount() == 1, 5000));
        runner.report();
        editor.onBackPressed();
        // The back press ends the editor with RESULT_CHANNEL_CHANGED.
        assertEquals(NewMessageFragment.RESULT_CHANNEL_CHANGED, shadowOf(editor).getResultCode());
        // The editor's result is delivered to the main activity by hand, since nothing returns it
        // on its own here.
        shadowOf(main).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        runner.settle(300);
        assertEquals(Arrays.asList("公司", "市场", "宏观"), tabs(main));
        assertTrue(runner.waitForTicking(() -> rows(shownList(main)) > 0, 10000));
        // The first row of the now-first tab must match the first item that getNews returns for
        // 公司, fetched straight from the API.
        assertEquals(ApiClient.getInstance().createApi().getNews("公司", "-1", "0").toBlocking().first().getArr().get(0).getId(),
                firstId(shownList(main)));

        // the next start keeps the choice
        Activity again = runner.startToMainTabs();
        again.findViewById(R.id.buttom_btn_newmessage).performClick();
        assertTrue(runner.waitFor(() -> again.findViewById(R.id.lay) != null, 5000));
        assertEquals(Arrays.asList("公司", "市场", "宏观"), tabs(again));
        assertTrue(runner.waitForTicking(() -> rows(shownList(again)) > 0, 10000));
        // 要闻 is still stored, as an unselected row.
        assertEquals(Arrays.asList("要闻"), names(ChannelManager.getInstance(MyApplication.getInstance().getSqlHelper())
                .queryChannels("selected=?", new String[] {"0"})));
    }

    /**
     * Sends one event to view at the centre of at, taken from at's left, right, top and bottom,
     * with a down time of 0 and the given event time.
     */
    private static void touch(View view, int action, View at, long time) {
        MotionEvent event = MotionEvent.obtain(0, time, action, (at.getLeft() + at.getRight()) / 2f, (at.getTop() + at.getBottom()) / 2f, 0);
        view.dispatchTouchEvent(event);
    }

    // At least two channels stay; a long press and drag reorders "mine", kept in that order
    @Test
    public void twoChannelsStayAndDragReorders() {
        ChannelManager manager = ChannelManager.getInstance(MyApplication.getInstance().getSqlHelper());
        // Seeding exactly two selected and two unselected channels makes the editor open with two
        // cells in the user's grid.
        manager.saveSelected(manager.toChannelItems(Arrays.asList("要闻", "公司")));
        manager.saveUnselected(manager.toChannelItems(Arrays.asList("市场", "宏观")));
        ChannelActivity editor = runner.start(ChannelActivity.class, new Intent(AppRunner.app(), ChannelActivity.class));
        GridView mine = editor.findViewById(R.id.userGridView);
        assertTrue(runner.waitFor(() -> mine.getChildCount() == 2, 5000));
        // With only two left, removing one is refused by a dialog, and the count stays at two.
        mine.performItemClick(mine.getChildAt(0), 0, 0);
        runner.settle(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppRunner.texts(dialog.getWindow().getDecorView()).contains("至少保留两个栏目！"));
        dialog.dismiss();
        assertEquals(2, mine.getAdapter().getCount());

        long t = SystemClock.uptimeMillis();
        // The press starts on the first cell; idling for 200 ms past the long-press timeout starts
        // the drag, then the finger moves to the second cell and lifts there.
        touch(mine, MotionEvent.ACTION_DOWN, mine.getChildAt(0), t);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        touch(mine, MotionEvent.ACTION_MOVE, mine.getChildAt(1), t + 800);
        touch(mine, MotionEvent.ACTION_UP, mine.getChildAt(1), t + 900);
        editor.onBackPressed();
        assertEquals(NewMessageFragment.RESULT_CHANNEL_CHANGED, shadowOf(editor).getResultCode());
        // The back press saved the selected channels in their dragged order, now swapped.
        assertEquals(Arrays.asList("公司", "要闻"), names(manager.queryChannels("selected=?", new String[] {"1"})));
        // The unselected channels keep the order they were seeded in.
        assertEquals(Arrays.asList("市场", "宏观"), names(manager.queryChannels("selected=?", new String[] {"0"})));
    }
}
