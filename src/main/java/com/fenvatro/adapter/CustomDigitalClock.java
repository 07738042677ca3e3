/*
 * Turns a DigitalClock into a per-second countdown for an event window, given begin, end and
 * current times in milliseconds. When the view is attached, a ticker advances its own current time
 * by one second each tick. It then shows the time until the start, the time until the end, or a
 * fixed ended text on a dark background. The setters must be called before attaching, because the
 * first tick runs at once in onAttachedToWindow.
 */
package com.fenvatro.adapter;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.DigitalClock;

import java.util.Calendar;

public class CustomDigitalClock extends DigitalClock {

	Calendar mCalendar;
	private final static String FORMAT_12_HOUR = "h:mm aa";
	private final static String FORMAT_24_HOUR = "k:mm";
	private Handler mHandler;
	private Runnable mTicker;
	/**
	 * All three values are in milliseconds; currentTime is advanced by the ticker rather than read
	 * from the device clock.
	 */
	private long currentTime;
	private long beginTime;
	private long endTime;
	private boolean mTickerStopped = false;
	private String mFormat;
	private ClockListener mClockListener;

	public CustomDigitalClock(Context context) {
		super(context);
		initClock(context);
	}

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		initClock(context);
	}

	private void initClock(Context context) {

		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}

		mFormatChangeObserver = new FormatChangeObserver();

		setFormat();
	}

	@Override
	protected void onAttachedToWindow() {
		mTickerStopped = false;
		super.onAttachedToWindow();
		mHandler = new Handler();

		/**
		 * requests a tick on the next hard-second boundary
		 */
		mTicker = new Runnable() {
			public void run() {
				if (mTickerStopped)
					return;
				// Each tick adds exactly one second, however late the tick actually runs.
				currentTime += 1 * 1000;
				long et = endTime - currentTime;
				long bt = beginTime - currentTime;
				// Division truncates toward zero, so a remaining time of -999 ms becomes 0 and
				// still shows the ending countdown "0天00:00:00结束"; the ended text appears only
				// from -1000 ms on.
				et = et / 1000;
				bt = bt / 1000;
				// A bt of 0 or less falls through to the ending countdown, so the display switches
				// once less than a full second remains before the start.
				if (et < 0) {
					setText("活动已经结束");
					setBackgroundColor(Color.DKGRAY);
				} else if (bt > 0) {
					setText(dealTime(bt));
					setBackgroundColor(Color.RED);
				} else {
					setText(dealTime1(et));
					setBackgroundColor(Color.RED);
				}
				invalidate();
				
				long now = SystemClock.uptimeMillis();
				// Rounds up to the next multiple of 1000 ms of uptime. A now of 12345 gives 13000
				// and a now of 13000 gives 14000, so a tick is never scheduled twice within one
				// second.
				long next = now + (1000 - now % 1000);
				mHandler.postAtTime(mTicker, next);
			}
		};
		// The first tick runs immediately, so the first text shown is already one second past the
		// currentTime that was set.
		mTicker.run();
	}

	public String dealTime(long time) {
		StringBuffer returnString = new StringBuffer();
		long day;
		long hours;
		long minutes;
		long second;
		// Splits seconds into days and an h:mm:ss remainder: 90061 gives 1 day, 1 hour, 1 minute
		// and 1 second, shown as "1天01:01:01开始".
		day = time / (60 * 60 * 24);
		hours = time % (60 * 60 * 24) / (60 * 60);
		minutes = time % (60 * 60 * 24) % (60 * 60) / 60;
		second = time % (60 * 60 * 24) % (60 * 60) % 60;
		String dayStr = String.valueOf(day);
		String hoursStr = timeStrFormat(String.valueOf(hours));
		String minutesStr = timeStrFormat(String.valueOf(minutes));
		String secondStr = timeStrFormat(String.valueOf(second));

		returnString.append(dayStr + "天" + hoursStr).append(":")
				.append(minutesStr).append(":").append(secondStr + "开始").toString();
		return returnString.toString();
	}

	/**
	 * Same breakdown as dealTime, applied to the time left until the end and given a different
	 * suffix.
	 */
	public String dealTime1(long time1) {
		StringBuffer returnString = new StringBuffer();
		long day;
		long hours;
		long minutes;
		long second;
		day = time1 / (60 * 60 * 24);
		hours = time1 % (60 * 60 * 24) / (60 * 60);
		minutes = time1 % (60 * 60 * 24) % (60 * 60) / 60;
		second = time1 % (60 * 60 * 24) % (60 * 60) % 60;
		String dayStr = String.valueOf(day);
		String hoursStr = timeStrFormat(String.valueOf(hours));
		String minutesStr = timeStrFormat(String.valueOf(minutes));
		String secondStr = timeStrFormat(String.valueOf(second));

		returnString.append(dayStr + "天" + hoursStr).append(":")
				.append(minutesStr).append(":")
				.append(secondStr + "结束").toString();
		return returnString.toString();
	}

	private String timeStrFormat(String timeStr) {
		// Only one-digit values get a leading zero; hours, minutes and seconds here never exceed
		// two digits.
		switch (timeStr.length()) {
		case 1:
			timeStr = "0" + timeStr;
			break;
		}

		return timeStr;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The flag stops the next tick from running, and the tick already posted is removed, so a
		// reattach starts the only tick chain.
		mTickerStopped = true;
		mHandler.removeCallbacks(mTicker);
	}

	protected void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	protected void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	protected void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}

	private boolean get24HourMode() {
		return android.text.format.DateFormat
				.is24HourFormat(getContext());
	}

	private void setFormat() {
		if (get24HourMode()) {
			mFormat = FORMAT_24_HOUR;
		} else {
			mFormat = FORMAT_12_HOUR;
		}
	}

	/**
	 * Re-reads the 24-hour setting on each change; its callbacks run on the thread that created
	 * its Handler.
	 */
	private class FormatChangeObserver extends ContentObserver {

		public FormatChangeObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			setFormat();
		}
	}

	private FormatChangeObserver mFormatChangeObserver;

	public interface ClockListener {
		void timeBegin();

		void timeCurrent();

		void timeEnd();
	}

	public void setClockListener(ClockListener clockListener) {
		this.mClockListener = clockListener;
	}

}
