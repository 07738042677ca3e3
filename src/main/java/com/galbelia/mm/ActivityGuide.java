/*
 * Builds one centred text page for each entry of the guide_pages array and shows them in a pager.
 * The start button's visibility is set on each page change: it shows on the last page and is
 * hidden on the others. Pressing it opens the city picker when the app has no city, and the main
 * screen otherwise, then closes the guide.
 */
package com.galbelia.mm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fenvatro.adapter.AdvAdapter;

import java.util.ArrayList;

/**
 * 引导页: shown by WelcomeActivity once per version. The last page's button goes on as
 * WelcomeActivity would: to the city picker when no city is saved, else to the main screen.
 */
public class ActivityGuide extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		final String[] texts = getResources().getStringArray(R.array.guide_pages);
		ArrayList<View> pages = new ArrayList<View>();
		for (String text : texts) {
			TextView page = new TextView(this);
			page.setGravity(Gravity.CENTER);
			page.setTextSize(24);
			page.setText(text);
			pages.add(page);
		}
		AdvAdapter adapter = new AdvAdapter(this);
		ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
		pager.setAdapter(adapter);
		adapter.notifyDataSetChanged(pages);
		final View start = findViewById(R.id.guide_start);
		start.setOnClickListener(this);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// This only runs on a page change, so until the first swipe the button keeps the
				// visibility the layout gives it.
				start.setVisibility(position == texts.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, App.getInstance().getCity() == null
				? ActivityCity.class : MainActivity.class));
		// Finishing removes the guide, so going back from the next screen does not return to it.
		finish();
	}
}
