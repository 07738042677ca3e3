package com.fenvatro.view;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

/**
 * A RadioGroup whose option buttons run on in a row and wrap onto more lines when the width is
 * used up. The buttons stay its direct children, so checking works as in any RadioGroup.
 */
public class FixRadioGroup extends RadioGroup {
	private final int gap;

	public FixRadioGroup(Context context) {
		super(context);
		gap = (int) (6 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int max = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec);
		measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int[] size = place(max, false);
		setMeasuredDimension(resolveSize(size[0], widthMeasureSpec), resolveSize(size[1], heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		place(r - l, true);
	}

	/** Puts the children in rows no wider than max; returns the width and height used. */
	private int[] place(int max, boolean layout) {
		int x = 0, y = 0, rowHeight = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (x > 0 && x + w > max) {
				x = 0;
				y += rowHeight + gap;
				rowHeight = 0;
			}
			if (layout) child.layout(x, y, x + w, y + h);
			width = Math.max(width, x + w);
			x += w + gap;
			rowHeight = Math.max(rowHeight, h);
		}
		return new int[] { width, y + rowHeight };
	}
}
