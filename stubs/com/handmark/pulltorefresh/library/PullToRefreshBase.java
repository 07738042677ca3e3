/*
 * Small working replacement of the library com.handmark.pulltorefresh.library (PullToRefresh),
 * written only from the way this app's callers use it. It is a stand-in, named in README, not the
 * original library.
 *
 * What the callers rely on:
 *  - Mode {DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH} chooses the sides the user may pull.
 *  - A downward drag at the top of the content beyond a threshold calls onPullDownToRefresh
 *    (or onRefresh); an upward drag at the bottom calls onPullUpToRefresh (or onRefresh). Only the
 *    sides the current Mode allows can be pulled, and not while a refresh is running.
 *  - setRefreshing() calls the listener straight away (also from onCreate, before any layout):
 *    the up side when the Mode is PULL_FROM_END, otherwise the pull-down side. It does nothing
 *    while a refresh is already running. onRefreshComplete() ends the refreshing state.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /** The sides from which the user may pull. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    /** One callback for a refresh from either side. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Separate callbacks for the pull-down (start) and the pull-up (end) side. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final String TEXT_PULL_DOWN = "下拉刷新";
    private static final String TEXT_RELEASE_DOWN = "松开刷新";
    private static final String TEXT_REFRESHING = "正在刷新…";
    private static final String TEXT_PULL_UP = "上拉加载更多";
    private static final String TEXT_RELEASE_UP = "松开加载更多";
    private static final String TEXT_LOADING = "正在加载…";

    /** Drag distance, in dp, past which releasing the finger starts a refresh. */
    private static final float PULL_THRESHOLD_DP = 48f;

    private static final int PULL_NONE = 0;
    private static final int PULL_START = 1;
    private static final int PULL_END = 2;

    private final T refreshableView;
    private final TextView startLabel;
    private final TextView endLabel;
    private final int touchSlop;
    private final float threshold;
    private final int labelPadding;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private boolean refreshing;

    private int pulling = PULL_NONE;
    private float downX;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = PULL_THRESHOLD_DP * density;
        labelPadding = Math.round(10 * density);

        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        startLabel = newLabel(context);
        addStartLabel(refreshableView, startLabel);

        endLabel = newLabel(context);
        endLabel.setBackgroundColor(0xEEF5F5F5);
        addView(endLabel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** Creates the wrapped content view; attrs are the ones given to this view (may be null). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Puts the pull-down status label at the top of the content (e.g. as a list header row). */
    protected abstract void addStartLabel(T view, View label);

    /** True when the content is scrolled to its top, so a downward drag pulls. */
    protected abstract boolean isReadyForPullStart();

    /** True when the content is scrolled to its bottom, so an upward drag pulls. */
    protected abstract boolean isReadyForPullEnd();

    /** The wrapped content view (a ListView for PullToRefreshListView). */
    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /**
     * Enters the refreshing state and calls the listener at once: the up side for PULL_FROM_END,
     * the pull-down side for every other Mode. Ignored while a refresh is running.
     */
    public final void setRefreshing() {
        if (refreshing) {
            return;
        }
        startRefresh(mode == Mode.PULL_FROM_END);
    }

    /** Ends the refreshing state, so the user can pull again. */
    public final void onRefreshComplete() {
        refreshing = false;
        pulling = PULL_NONE;
        hideLabels();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pulling = PULL_NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                return pulling != PULL_NONE || tryStartPull(ev);
            default:
                return pulling != PULL_NONE;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch: keep the gesture if a pull is possible.
                downX = ev.getX();
                downY = ev.getY();
                pulling = PULL_NONE;
                return !refreshing && (allowsStart(mode) || allowsEnd(mode));
            case MotionEvent.ACTION_MOVE:
                if (pulling == PULL_NONE && !tryStartPull(ev)) {
                    return true;
                }
                showPull(ev.getY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
                if (pulling != PULL_NONE) {
                    boolean fromEnd = pulling == PULL_END;
                    boolean farEnough = pullDistance(ev.getY() - downY) >= threshold;
                    pulling = PULL_NONE;
                    if (farEnough && !refreshing) {
                        startRefresh(fromEnd);
                    } else if (!refreshing) {
                        hideLabels();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (pulling != PULL_NONE && !refreshing) {
                    hideLabels();
                }
                pulling = PULL_NONE;
                return true;
            default:
                return true;
        }
    }

    /** Starts a pull when the drag is vertical, past the slop, at an edge the Mode allows. */
    private boolean tryStartPull(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        float dy = ev.getY() - downY;
        float dx = ev.getX() - downX;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        if (dy > 0 && allowsStart(mode) && isReadyForPullStart()) {
            pulling = PULL_START;
        } else if (dy < 0 && allowsEnd(mode) && isReadyForPullEnd()) {
            pulling = PULL_END;
        } else {
            return false;
        }
        showPull(dy);
        return true;
    }

    private void startRefresh(boolean fromEnd) {
        refreshing = true;
        if (fromEnd) {
            hideStartLabel();
            showLabel(endLabel, TEXT_LOADING, 0);
        } else {
            endLabel.setVisibility(View.GONE);
            showLabel(startLabel, TEXT_REFRESHING, 0);
        }
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (fromEnd) {
                onRefreshListener2.onPullUpToRefresh(this);
            } else {
                onRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    private void showPull(float dy) {
        boolean past = pullDistance(dy) >= threshold;
        if (pulling == PULL_START) {
            // the header row grows with half the drag, as a simple elastic cue
            showLabel(startLabel, past ? TEXT_RELEASE_DOWN : TEXT_PULL_DOWN,
                    Math.round(Math.max(0f, dy) / 2f));
        } else if (pulling == PULL_END) {
            showLabel(endLabel, past ? TEXT_RELEASE_UP : TEXT_PULL_UP, 0);
        }
    }

    /** How far the drag has gone in the direction of the current pull (negative if back past the start). */
    private float pullDistance(float dy) {
        return pulling == PULL_END ? -dy : dy;
    }

    private void showLabel(TextView label, String text, int extraTop) {
        label.setText(text);
        label.setPadding(labelPadding, labelPadding + extraTop, labelPadding, labelPadding);
        label.setVisibility(View.VISIBLE);
    }

    private void hideStartLabel() {
        startLabel.setPadding(labelPadding, labelPadding, labelPadding, labelPadding);
        startLabel.setVisibility(View.GONE);
    }

    private void hideLabels() {
        hideStartLabel();
        endLabel.setVisibility(View.GONE);
    }

    private TextView newLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setTextColor(Color.GRAY);
        label.setPadding(labelPadding, labelPadding, labelPadding, labelPadding);
        label.setVisibility(View.GONE);
        return label;
    }

    private static boolean allowsStart(Mode mode) {
        return mode == Mode.PULL_FROM_START || mode == Mode.BOTH;
    }

    private static boolean allowsEnd(Mode mode) {
        return mode == Mode.PULL_FROM_END || mode == Mode.BOTH;
    }
}
