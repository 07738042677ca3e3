/*
 * Shows a share preview for one platform, picked by the view id passed as choice, and sends it
 * through ShareSDK when the button is pressed. The preview image loads into the icon. When loading
 * ends, ImgTask writes that bitmap, or the launcher icon, as a PNG into the external cache and
 * stores its path in img for the share params. The shared text is the preview text plus the user's
 * trimmed message. Share results come back through actionListener and are shown as toasts via
 * handler.
 */
package com.fenvatro.page5;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import junit.runner.Version;

public class ShareDialog extends Dialog implements View.OnClickListener {
	private Version version;
	private int choice;
	private ImgTask imgTask;
	private String img;
	private String url;
	private int type;
	private Handler handler = new Handler();

	private TextView title;
	private ImageView icon;
	private TextView share_text;
	private EditText message;
	private String name, more, mobile;

	/**
	 * Results are posted to handler instead of touching the UI here, so the toasts run on the
	 * thread that built the dialog; a user cancel shows nothing.
	 */
	private PlatformActionListener actionListener = new PlatformActionListener() {
		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			// 分享失败
			handler.post(new ActionHandler(1));
			cancel();
		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			handler.post(new ActionHandler(2));
			cancel();
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
		}
	};

	public ShareDialog(Context ctx, int choice, int type, String url, String img,
			String name, String more, String mobile) {
		super(ctx, R.style.popupDialog);
		this.choice = choice;
		this.type = type;
		this.url = url;
		this.img = img;
		this.name = name;
		this.more = more;
		this.mobile = mobile == null ? "" : mobile; // the merchant page sends none
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_dialog);
		findViewById(R.id.close).setOnClickListener(this);
		findViewById(R.id.btn).setOnClickListener(this);

		title = (TextView) findViewById(R.id.title);
		icon = (ImageView) findViewById(R.id.icon);
		share_text = (TextView) findViewById(R.id.share_text);
		message = (EditText) findViewById(R.id.message);
		App.imageloader.displayImage(
				TextUtils.isEmpty(img) ? Uri.parse("android.resource://"
						+ getContext().getResources().getResourcePackageName(
								R.drawable.ic_launcher)
						+ "/"
						+ getContext().getResources().getResourceTypeName(
								R.drawable.ic_launcher)
						+ "/"
						+ getContext().getResources().getResourceEntryName(
								R.drawable.ic_launcher)).toString() : img, icon,
				App.options, new ImageLoadingListener());

		// Every listed platform gets the same title and text, name and more + mobile; an id
		// outside these leaves the layout's own text.
		switch (choice) {
		case R.id.sina:
			title.setText(name);
			share_text.setText(more + mobile);
			break;
		case R.id.friend:
			title.setText(name);
			share_text.setText(more + mobile);
		case R.id.wechat:
			title.setText(name);
			share_text.setText(more + mobile);
		case R.id.qq:
			title.setText(name);
			share_text.setText(more + mobile);
			break;
		case R.id.tengxun:
			title.setText(name);
			share_text.setText(more + mobile);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			cancel();
			break;
		case R.id.btn:
			share();
			break;
		}
	}

	/**
	 * The text is the preview text followed by the trimmed message: with more "Shop", mobile "400"
	 * and message " hi ", it is "Shop400hi". The dialog is cancelled as soon as the share starts,
	 * before any result arrives; an unknown choice does nothing and leaves it open.
	 */
	private void share() {
		switch (choice) {
		case R.id.sina:
			// Sina and Tencent Weibo get text, image and link only, while the QQ and WeChat cases
			// also send the title. If ImgTask has not finished, img still holds the value passed
			// to the constructor.
			SinaWeibo.ShareParams sinaSp = new SinaWeibo.ShareParams();
			sinaSp.setText(share_text.getText().toString()
					+ message.getText().toString().trim());
			// ImgTask, started by the image's loading listener, replaces img with a local file path.
			sinaSp.setImagePath(img);
			sinaSp.setUrl(url);
			Platform sinaWeibo = ShareSDK.getPlatform(getContext(),
					SinaWeibo.NAME);
			sinaWeibo.setPlatformActionListener(actionListener);
			sinaWeibo.share(sinaSp);
			cancel();
			break;
		case R.id.tengxun:
			TencentWeibo.ShareParams txSp = new TencentWeibo.ShareParams();
			txSp.setText(share_text.getText().toString()
					+ message.getText().toString().trim());
			txSp.setImagePath(img);
			txSp.setUrl(url);
			Platform txWeibo = ShareSDK.getPlatform(getContext(),
					TencentWeibo.NAME);
			txWeibo.setPlatformActionListener(actionListener);
			txWeibo.share(txSp);
			cancel();
			break;
		case R.id.qq:
			QQ.ShareParams qqSp = new QQ.ShareParams();
			qqSp.setShareType(4);
			qqSp.setTitle(title.getText().toString());
			qqSp.setText(share_text.getText().toString()
					+ message.getText().toString().trim());
			qqSp.setImagePath(img);
			qqSp.setUrl(url);
			Platform qq = ShareSDK.getPlatform(getContext(), QQ.NAME);
			qq.setPlatformActionListener(actionListener);
			qq.share(qqSp);
			cancel();
			break;
		case R.id.wechat:
			Wechat.ShareParams weSp = new Wechat.ShareParams();
			weSp.setShareType(4);
			weSp.setTitle(title.getText().toString());
			weSp.setText(share_text.getText().toString()
					+ message.getText().toString().trim());
			weSp.setImagePath(img);
			weSp.setUrl(url);			
			Platform we = ShareSDK.getPlatform(getContext(), Wechat.NAME);
			we.setPlatformActionListener(actionListener);
			we.share(weSp);
			cancel();
			break;
		case R.id.friend:
			WechatMoments.ShareParams wmSp = new WechatMoments.ShareParams();
			wmSp.setShareType(4);
			wmSp.setTitle(title.getText().toString());
			wmSp.setText(share_text.getText().toString()
					+ message.getText().toString().trim());
			wmSp.setImagePath(img);
			wmSp.setUrl(url);
			Platform wm = ShareSDK.getPlatform(getContext(), WechatMoments.NAME);
			wm.setPlatformActionListener(actionListener);
			wm.share(wmSp);
			cancel();
			break;
		default:
			break;
		}
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	/**
	 * Toast step posted by actionListener: 1 reports failure and 2 reports success.
	 */
	private class ActionHandler implements Runnable {
		private int what;

		private ActionHandler(int what) {
			this.what = what;
		}

		@Override
		public void run() {
			switch (what) {
			case 1:
				Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getContext(), "分享成功", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/**
	 * Writes the bitmap as a PNG to one fixed file in the external cache and returns its path;
	 * each run deletes and recreates that same file.
	 */
	private class ImgTask extends AsyncTask<Bitmap, Integer, String> {

		@Override
		protected String doInBackground(Bitmap... params) {
			// Failed or cancelled loads execute with no argument, so the launcher icon is decoded
			// instead.
			if (params.length == 0 || params[0] == null) {
				params = new Bitmap[] { BitmapFactory.decodeResource(
						getContext().getResources(), R.drawable.ic_launcher) };
			}
			FileOutputStream fos = null;
			File file = new File(getContext().getExternalCacheDir(),
					"galbelia.png");
			try {
				file.delete();
				file.createNewFile();
				fos = new FileOutputStream(file);
				// PNG is lossless, so quality 100 changes nothing; any write error is swallowed
				// and the path is returned anyway.
				params[0].compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (Exception e) {
			} finally {
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
					}
				}
			}
			return file.getAbsolutePath();
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread after success; from here on, shares use the local file, and
			// clearing imgTask records that no task is running.
			img = result;
			imgTask = null;
		}

		@Override
		protected void onCancelled() {
			// A cancelled task removes the shared file.
			new File(getContext().getExternalCacheDir(), "galbelia.png").delete();
		}

		@Override
		protected void onCancelled(String result) {
			new File(getContext().getExternalCacheDir(), "galbelia.png").delete();
		}
	}

	/**
	 * Each load outcome cancels any running ImgTask before starting a new one, so only the latest
	 * task's result reaches img. A completed load passes its bitmap, while a failed or cancelled
	 * load passes none.
	 */
	private class ImageLoadingListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			if (imgTask != null)
				imgTask.cancel(true);
			imgTask = new ImgTask();
			imgTask.execute();
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			if (imgTask != null)
				imgTask.cancel(true);
			imgTask = new ImgTask();
			imgTask.execute(loadedImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			super.onLoadingCancelled(imageUri, view);
			if (imgTask != null)
				imgTask.cancel(true);
			imgTask = new ImgTask();
			imgTask.execute();
		}
	}
}
