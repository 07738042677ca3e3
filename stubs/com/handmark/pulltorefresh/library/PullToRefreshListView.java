/*
 * Small working replacement of the library com.handmark.pulltorefresh.library (PullToRefresh),
 * written only from the way this app's callers use it. It is a stand-in, named in README, not the
 * original library.
 *
 * PullToRefreshListView wraps a ListView (getRefreshableView()). The ListView always carries
 * exactly one header row, the pull-down status label, added before any caller code runs; callers
 * such as ActivityCity and MFavoritesActivity subtract 1 from the clicked position for it. The
 * header row is not selectable, so tapping it does not reach the item click listener. The status
 * label is hidden (zero height) while idle and shows "下拉刷新" / "松开刷新" / "正在刷新…".
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The XML attributes are handed on so list attributes (divider, dividerHeight,
        // cacheColorHint, listSelector, scrollbars ...) reach the ListView. The plain View
        // attributes already apply to this container, so the list's copies are undone: a second
        // view with the same id would break saved-state restore, and a copied visibility would
        // keep the list hidden after the container is shown.
        ListView list = new ListView(context, attrs);
        list.setId(View.NO_ID);
        list.setVisibility(View.VISIBLE);
        list.setPadding(0, 0, 0, 0);
        list.setBackground(null);
        list.setAlpha(1f);
        return list;
    }

    @Override
    protected void addStartLabel(ListView list, View label) {
        // The label sits in a holder so that, when the label is GONE, the header row measures to
        // zero height but still counts as the one header position.
        FrameLayout holder = new FrameLayout(list.getContext());
        holder.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        list.addHeaderView(holder, null, false);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        if (list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0
                && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int childCount = list.getChildCount();
        if (childCount == 0) {
            return true;
        }
        if (list.getLastVisiblePosition() < list.getCount() - 1) {
            return false;
        }
        View last = list.getChildAt(childCount - 1);
        return last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
