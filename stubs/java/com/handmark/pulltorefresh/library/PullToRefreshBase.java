/*
 * Imitates the pull-to-refresh base view with touch tracking alone. onInterceptTouchEvent notices
 * a vertical move past the touch slop from whichever edge the mode allows. onTouchEvent then moves
 * the state between pull, release and refreshing against a fixed 60 dp distance, and calls the
 * refresh listener when the pull is let go. Unlike the library, which slides animated header and
 * footer layouts into view, this stub only shows or hides one line of label text at the start and
 * shows nothing at the end.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stands in for Android-PullToRefresh's base view (served by no registry). It holds the refreshable
 * view, and when that view is pulled past its top or bottom (as the mode allows) by more than a
 * threshold and let go, it enters the refreshing state and calls the refresh listener;
 * onRefreshComplete ends that state. The start loading layout is a plain line of text showing the
 * pull, release and refreshing labels and the last-updated label.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The labels of a loading layout. */
    public static class LoadingLayoutProxy {

        private final PullToRefreshBase<?> owner;
        private CharSequence pullLabel;
        private CharSequence releaseLabel;
        private CharSequence refreshingLabel;
        private CharSequence lastUpdatedLabel;

        LoadingLayoutProxy(PullToRefreshBase<?> owner) {
            this.owner = owner;
        }

        public void setPullLabel(CharSequence label) {
            pullLabel = label;
            update();
        }

        public void setReleaseLabel(CharSequence label) {
            releaseLabel = label;
            update();
        }

        public void setRefreshingLabel(CharSequence label) {
            refreshingLabel = label;
            update();
        }

        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdatedLabel = label;
            update();
        }

        private void update() {
            if (owner != null) {
                owner.updateStartLabel();
            }
        }
    }

    private static final int NONE = 0;
    private static final int FROM_START = 1;
    private static final int FROM_END = 2;

    private static final int STATE_RESET = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private final T refreshableView;
    private final FrameLayout startLoadingView;
    private final TextView startLabelView;
    private final LoadingLayoutProxy startLabels;
    private final int touchSlop;
    private final float refreshDistance;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> refreshListener;
    private int state = STATE_RESET;
    private int pullFrom = NONE;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = 60 * context.getResources().getDisplayMetrics().density;

        startLabels = new LoadingLayoutProxy(this);
        startLoadingView = new FrameLayout(context);
        startLabelView = new TextView(context);
        startLabelView.setGravity(Gravity.CENTER);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        startLabelView.setPadding(0, padding, 0, padding);
        startLabelView.setVisibility(GONE);
        startLoadingView.addView(startLabelView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Creates the view that scrolls and is refreshed. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its very top. */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view shows its very end. */
    protected abstract boolean isReadyForPullEnd();

    /** The plain start loading layout, for the subclass to place at the top of its content. */
    protected final View getStartLoadingView() {
        return startLoadingView;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.refreshListener = listener;
    }

    /** The labels of the start layout when includeStart is set; the end has no layout here. */
    public final LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // Asking for only the end gives a detached proxy whose labels change nothing, unlike the
        // library, whose end loading layout takes those labels.
        return includeStart ? startLabels : new LoadingLayoutProxy(null);
    }

    public final void onRefreshComplete() {
        if (state == STATE_REFRESHING) {
            setState(STATE_RESET, NONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || state == STATE_REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pullFrom = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                return startPull(event.getY() - downY);
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || state == STATE_REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pullFrom = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pullFrom == NONE && !startPull(event.getY() - downY)) {
                    return true;
                }
                setState(pulledDistance(event) >= refreshDistance ? STATE_RELEASE : STATE_PULL, pullFrom);
                return true;
            case MotionEvent.ACTION_UP:
                if (pullFrom != NONE && pulledDistance(event) >= refreshDistance) {
                    int from = pullFrom;
                    setState(STATE_REFRESHING, from);
                    if (refreshListener != null) {
                        if (from == FROM_START) {
                            refreshListener.onPullDownToRefresh(this);
                        } else {
                            refreshListener.onPullUpToRefresh(this);
                        }
                    }
                } else {
                    setState(STATE_RESET, NONE);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setState(STATE_RESET, NONE);
                return true;
            default:
                return true;
        }
    }

    /** Starts a pull when the move goes past the touch slop in a direction the mode and view allow. */
    private boolean startPull(float dy) {
        if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
            pullFrom = FROM_START;
        } else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
            pullFrom = FROM_END;
        } else {
            return false;
        }
        setState(STATE_PULL, pullFrom);
        return true;
    }

    /** How far the current pull has gone in its own direction. */
    private float pulledDistance(MotionEvent event) {
        float dy = event.getY() - downY;
        return pullFrom == FROM_START ? dy : -dy;
    }

    private void setState(int newState, int from) {
        state = newState;
        pullFrom = from;
        updateStartLabel();
    }

    void updateStartLabel() {
        CharSequence label = null;
        if (pullFrom == FROM_START) {
            if (state == STATE_PULL) {
                label = startLabels.pullLabel;
            } else if (state == STATE_RELEASE) {
                label = startLabels.releaseLabel;
            } else if (state == STATE_REFRESHING) {
                label = startLabels.refreshingLabel;
            }
        }
        if (label == null) {
            startLabelView.setVisibility(GONE);
            return;
        }
        if (!TextUtils.isEmpty(startLabels.lastUpdatedLabel)) {
            label = label + "\n" + startLabels.lastUpdatedLabel;
        }
        startLabelView.setText(label);
        startLabelView.setVisibility(VISIBLE);
    }
}
