/*
 * Lets the user take a new photo or pick one from the gallery. Each button, Cancel included, first
 * dismisses the dialog. The result goes back to the hosting activity through
 * startActivityForResult.
 */
package com.fenvatro.page4;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.galbelia.mm.R;

import java.io.File;

/**
 * 选择头像：拍照（请求码11，照片存到mCurrentPhotoFile）或从相册选择（请求码22）
 */
public class PictureDialog extends Dialog implements View.OnClickListener {
	/**
	 * Static so the activity can read the photo's path once the camera returns. Each camera tap
	 * replaces it.
	 */
	public static File mCurrentPhotoFile;
	private Activity activity;

	public PictureDialog(Context context, int theme) {
		super(context, theme);
		// The context must be an Activity, or this cast throws.
		activity = (Activity) context;
		setContentView(R.layout.picture_dialog);
		findViewById(R.id.camera).setOnClickListener(this);
		findViewById(R.id.gallery).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		switch (v.getId()) {
		case R.id.camera:
			mCurrentPhotoFile = new File(activity.getExternalCacheDir(),
					System.currentTimeMillis() + ".jpg");
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			activity.startActivityForResult(camera, 11);
			break;
		case R.id.gallery:
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			activity.startActivityForResult(pick, 22);
			break;
		}
	}
}
