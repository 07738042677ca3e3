/*
 * Dialog offering an update. Both buttons go through onClick. When the update is forced, the
 * dialog stays open after the download link opens.
 */
package com.fenvatro.page5;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galbelia.mm.R;

/**
 * Offers an app update: "立即更新" opens the download url. A forced update has no "以后再说" and
 * cannot be dismissed.
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {
	private final boolean force;
	private final String url;

	public UpdateDialog(Context context, boolean force, String title, String url) {
		super(context);
		this.force = force;
		this.url = url;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_dialog);
		((TextView) findViewById(R.id.update_title)).setText(title);
		findViewById(R.id.update_ok).setOnClickListener(this);
		View later = findViewById(R.id.update_cancel);
		later.setOnClickListener(this);
		// Hiding the button leaves the download button as the only way out of a forced dialog.
		later.setVisibility(force ? View.GONE : View.VISIBLE);
		// This also stops back and outside touches from closing a forced dialog.
		setCancelable(!force);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.update_ok) {
			// The url is opened by whichever app handles ACTION_VIEW for it.
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		// A forced dialog stays showing, so it is still there when the user comes back.
		if (!force) {
			dismiss();
		}
	}
}
