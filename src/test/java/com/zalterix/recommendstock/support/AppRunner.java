package com.zalterix.recommendstock.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.TabView.MainFragmentActivity;
import com.zalterix.recommendstock.WelcomeView.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the app as Android would: each activity it starts is started in turn; the main looper is kept turning. */
public class AppRunner {

    public Activity current;
    private int screens;

    public AppRunner() {
        StubServerProcess.ensureRunning();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts an activity of the app with the given intent. */
    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        current = activity;
        return activity;
    }

    /** Starts the launcher activity from the MAIN/LAUNCHER intent of the manifest. */
    public Activity launch() {
        Intent main = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        try {
            return start(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Turns the main looper until the condition holds (answers from the server arrive on other threads). */
    public boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * Drives the start as a user would: from the launcher through Loading and, on a first run, the
     * guide pages, whose last page's "先去看一看" leads into the main tabs. Reports every screen.
     */
    public Activity startToMainTabs() {
        Activity activity = launch();
        while (activity != null) {
            report();
            if (activity instanceof MainFragmentActivity) {
                return activity;
            }
            if (activity instanceof WelcomeActivity) {
                ViewPager pager = activity.findViewById(R.id.welcome_viewpager);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                settle(200);
                report();
                activity.findViewById(R.id.skip_button).performClick();
            }
            activity = followNext(20000);
        }
        return null;
    }

    /** Lets pending work run for a while. */
    public void settle(long millis) {
        waitFor(() -> false, millis);
    }

    /** Starts the next activity the app asked for, if any, and returns it. */
    public Activity followNext(long millis) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null, millis);
        if (next[0] == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            return start(cls, next[0]);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a user sees on the current screen. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        collect(current.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Prints the screen's activity and texts, and writes a PNG of it under target/screens/. */
    public void report() {
        System.out.println("== " + current.getClass().getName());
        System.out.println("   " + String.join(" | ", visibleTexts()));
        View root = current.getWindow().getDecorView();
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d_%s.png", ++screens, current.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- added for the account, purchase and settings tests ----

    /** The app's preferences. */
    public static android.content.SharedPreferences prefs() {
        return app().getSharedPreferences(com.zalterix.recommendstock.Tool.AppConfig.getInstance().prefsName,
                android.content.Context.MODE_PRIVATE);
    }

    /**
     * Makes a new account through the server's WeChat log-in (login.php, type 2) from this device and stores
     * it as the app's log-in does; returns the user number.
     */
    public static String signUp(String nick) {
        String udid = com.zalterix.recommendstock.Tool.Tools.getDeviceUniqueId(app());
        com.zalterix.recommendstock.Bean.LoginBean bean = com.zalterix.recommendstock.network.ApiClient.getInstance()
                .createApi().loginThirdParty("2", "oid-" + udid, nick + udid.substring(0, 6), "", udid)
                .toBlocking().first();
        prefs().edit().putString("userNo", bean.getUserNo()).putString("userName", bean.getUserName())
                .putString("userImageUrl", bean.getUserImageUrl()).commit();
        return bean.getUserNo();
    }

    /** The user allows storage in the system dialog that LoadingActivity's permission request shows. */
    public static void allowStorage() {
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A later run (no guide): from the launcher into the main tabs, then onto the 我的 tab. */
    public Activity startMyInfoTab() {
        allowStorage();
        prefs().edit().putBoolean("firstOpen", false).commit();
        launch();
        Activity main = followNext(20000);
        main.findViewById(R.id.buttom_btn_myinfo).performClick();
        settle(1500);
        return main;
    }

    /** From the 我的 tab, taps the row with this id and returns the screen it opens. */
    public Activity openFromMyInfo(int rowId) {
        startMyInfoTab().findViewById(rowId).performClick();
        return followNext(2000);
    }

    /** The texts a user sees in a view tree (a screen or a dialog's window). */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /** The texts of the dialog shown last, or an empty list. */
    public static List<String> dialogTexts() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new ArrayList<>() : texts(dialog.getWindow().getDecorView());
    }

    /** The button with the given text in the latest dialog the app showed, or null. */
    public static android.widget.Button dialogButton(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View view = dialog == null ? null : findText(dialog.getWindow().getDecorView(), text);
        return view instanceof android.widget.Button ? (android.widget.Button) view : null;
    }

    /** Clicks the shown view with exactly this text in the latest dialog. */
    public static void clickInDialog(String text) {
        View view = findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in the dialog");
        }
        view.performClick();
    }

    /** The first shown view under root whose text equals text, or null. */
    public static View findText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a shown text under root as a user would: the nearest view that takes the click gets it. */
    public static void tapText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("nothing to tap for " + text);
        }
        tap(view);
    }

    /** Like waitFor, but the main looper's clock moves on as it would on a device, so delayed work runs too. */
    public boolean waitForTicking(BooleanSupplier condition, long millis) {
        return waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            return condition.getAsBoolean();
        }, millis);
    }

    /** Waits until the list under root whose adapter is of this class shows the row's text; null if it does not. */
    public ListView waitForList(View root, Class<?> adapter, String row, long millis) {
        ListView[] found = new ListView[1];
        boolean shown = waitFor(() -> (found[0] = listOf(root, adapter)) != null && findText(found[0], row) != null, millis);
        return shown ? found[0] : null;
    }

    private static ListView listOf(View view, Class<?> adapter) {
        if (view instanceof ListView && adapter.isInstance(((ListView) view).getAdapter())) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listOf(((ViewGroup) view).getChildAt(i), adapter);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps a view as a user's finger would: the view must be shown, have room inside the window and not lie
     * under another view that takes the tap; the touch goes to the window at the view's centre.
     */
    public static void tap(View view) {
        tap(view, 0.5f);
    }

    /** Like tap(view), at this fraction of the view's shown width (e.g. 0.95f for its right end). */
    public static void tap(View view, float across) {
        int[] at = reachablePoint(view, across);
        View root = view.getRootView();
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, at[0], at[1], 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, at[0], at[1], 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    }

    /** Scrolls the view's scrolling parents until the whole view is on the screen, as a user would. */
    public static View scrollIntoView(View view) {
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        return view;
    }

    /** Taps the shown row of a list at this position (scrolled into view first, as a user would). */
    public static void tapRow(ListView list, int position) {
        tap(shownRow(list, position));
    }

    /** The list's laid-out row view at this position, scrolled into view first. */
    public static View shownRow(ListView list, int position) {
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            throw new AssertionError("row " + position + " of " + name(list) + " is not laid out");
        }
        return row;
    }

    /** The window point at the centre of the view's shown part; fails when a user could not tap the view. */
    public static int[] reachablePoint(View view) {
        return reachablePoint(view, 0.5f);
    }

    private static int[] reachablePoint(View view, float across) {
        if (view == null || !view.isShown()) {
            throw new AssertionError("not shown: " + name(view));
        }
        android.graphics.Rect shown = new android.graphics.Rect();
        if (!view.getGlobalVisibleRect(shown) || shown.width() <= 0 || shown.height() <= 0) {
            throw new AssertionError("no room on the screen: " + name(view) + " " + view.getWidth() + "x" + view.getHeight());
        }
        View root = view.getRootView();
        int[] origin = new int[2];
        root.getLocationOnScreen(origin);
        int x = shown.left + (int) (shown.width() * across) - origin[0];
        int y = shown.centerY() - origin[1];
        View target = touchTarget(root, x, y);
        if (target != null && !related(view, target)) {
            throw new AssertionError(name(view) + " is covered by " + name(target));
        }
        return new int[] {x, y};
    }

    private static boolean related(View a, View b) {
        return isAncestor(a, b) || isAncestor(b, a);
    }

    private static boolean isAncestor(View ancestor, View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == ancestor) {
                return true;
            }
        }
        return false;
    }

    /** The view that would take a touch at (x, y) of this view's coordinates: the topmost one that is clickable. */
    private static View touchTarget(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float cy = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (child.getVisibility() == View.VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()) {
                    View found = touchTarget(child, cx, cy);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static String name(View view) {
        if (view == null) {
            return "null";
        }
        String id = "";
        try {
            id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            id = Integer.toHexString(view.getId());
        }
        return view.getClass().getSimpleName() + (id.isEmpty() ? "" : " " + id);
    }
}
