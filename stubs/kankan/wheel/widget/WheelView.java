/*
 * Stand-in for kankan.wheel (android-wheel): a small working replacement written from this app's
 * callers, not the library. A vertical wheel: it shows its adapter's rows around the current one
 * (the current row in the middle, highlighted), a vertical drag moves the current row by one per
 * row height, reporting onChanged for each change, onScrollingStarted when the drag starts and
 * onScrollingFinished when it ends. It redraws when the adapter calls notifyDataChangedEvent();
 * a shorter list pulls the current row back inside it.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;
import java.util.ArrayList;
import java.util.List;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends LinearLayout {
    private AbstractWheelTextAdapter adapter;
    private int visibleItems = 5, currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final List<View> cache = new ArrayList<View>();
    private float startY;
    private int startItem;
    private boolean scrolling;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            redraw();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        redraw();
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        if (adapter != null) adapter.unregisterDataSetObserver(observer);
        adapter = viewAdapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        cache.clear();
        redraw();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** The height of one row, also the drag distance that moves the wheel by one row. */
    private int rowHeight() {
        return (int) (40 * getResources().getDisplayMetrics().density);
    }

    private void redraw() {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        currentItem = Math.max(0, Math.min(currentItem, count - 1));
        for (int i = 0; i < getChildCount(); i++) if (!(getChildAt(i) instanceof Space)) cache.add(getChildAt(i));
        removeAllViews();
        int half = visibleItems / 2;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            View row = i >= 0 && i < count ? adapter.getItem(i, cache.isEmpty() ? null : cache.remove(0), this) : new Space(getContext());
            row.setSelected(i == currentItem);
            row.setAlpha(i == currentItem ? 1f : 0.4f);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight()));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                startItem = currentItem;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener l : scrollingListeners) l.onScrollingStarted(this);
                }
                int count = adapter == null ? 0 : adapter.getItemsCount();
                int item = Math.max(0, Math.min(count - 1, startItem + Math.round((startY - event.getY()) / rowHeight())));
                if (item != currentItem && count > 0) {
                    int old = currentItem;
                    currentItem = item;
                    redraw();
                    for (OnWheelChangedListener l : changingListeners) l.onChanged(this, old, item);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener l : scrollingListeners) l.onScrollingFinished(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
