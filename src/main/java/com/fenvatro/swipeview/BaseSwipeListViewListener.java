package com.fenvatro.swipeview;

/**
 * Callbacks of a SwipeListView; each does nothing until overridden.
 */
public class BaseSwipeListViewListener {

	/** The front view of the row at this adapter position was tapped while no row was open. */
	public void onClickFrontView(int position) {
	}

	/** The rows at these adapter positions, highest first, were dismissed with SwipeListView.dismiss. */
	public void onDismiss(int[] reverseSortedPositions) {
	}
}
