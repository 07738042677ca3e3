package com.fenvatro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The index bar beside the city list: the index letters drawn top to bottom; touching or dragging
 * over it reports the letter under the finger. Entry 0 ("★") is the section of the located city,
 * which getSection never returns for a city.
 */
public class LetterView extends View {

	public static String[] letters = {"★", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	public interface OnLetterChangeListener {
		void onLetterChange(String letter);
	}

	private OnLetterChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int touched = -1;

	public LetterView(Context context) {
		this(context, null);
	}

	public LetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	/** The section of a city: the upper-case first letter of its pinyin, "#" when it has none. */
	public static String getSection(String abc) {
		return abc == null || abc.length() == 0 ? "#" : abc.substring(0, 1).toUpperCase();
	}

	public void setOnLetterChangeListener(OnLetterChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = (float) getHeight() / letters.length;
		for (int i = 0; i < letters.length; i++) {
			canvas.drawText(letters[i], getWidth() / 2f, h * i + (h + paint.getTextSize()) / 2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touched = -1;
			setBackgroundColor(Color.TRANSPARENT);
			return true;
		}
		setBackgroundColor(0x33000000);
		int index = (int) (event.getY() / getHeight() * letters.length);
		if (index >= 0 && index < letters.length && index != touched) {
			touched = index;
			if (listener != null) listener.onLetterChange(letters[index]);
		}
		return true;
	}
}
