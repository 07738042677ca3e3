/*
 * Shows the signed-in user's profile and lets them edit it and replace their photo. On creation it
 * fetches the profile by GET and fills the fields, which stay disabled until the edit checkbox is
 * checked. Unchecking the box disables them again and sends every field value in a GET request; on
 * success the screen closes. A new photo comes back through onActivityResult, is cropped (code
 * 33), saved to the media store, resolved to a file path and uploaded as multipart. All three
 * requests share the `dialog` progress field, and `imgstring` holds the last resolved image path.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.MultipartRequest;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.UserInfoBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.fenvatro.page4.PictureDialog;
import com.fenvatro.view.CircularImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;

public class ActivityUserMsg extends Activity implements View.OnClickListener {

	private EditText realname, mobile, qq, idcard, linkaddress, industry;
	private CheckBox edit;
	private CircularImage head;
	/**
	 * Holds the cropped bitmap from case 33; it is only put into `head` once the upload response
	 * reports success.
	 */
	private Drawable drawable;
	/**
	 * Last file path resolved by uirtoString; it is also what that method returns when its query
	 * yields no cursor.
	 */
	private String imgstring;
	/**
	 * Id passed to showDialog and matched in onCreateDialog to build the date picker.
	 */
	private static final int DATE_ID = 1;
	private LinearLayout l_birthtime;
	private TextView birthtime;
	private RadioButton male, female;
	/**
	 * Filled only by a successful profile response; it is an instance field, so it is always null
	 * when onCreate runs on a new instance.
	 */
	private UserInfoBean infoBean;
	/**
	 * Shared by every request in this class; each new request replaces it, and each callback
	 * cancels whatever dialog it holds at that time.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_msg);
		initView();
		if (infoBean == null) {
			getUserMsg(GetData.UserInfo());
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText(R.string.mymsg);
		findViewById(R.id.back).setOnClickListener(this);
		realname = (EditText) findViewById(R.id.realname);
		idcard = (EditText) findViewById(R.id.idcard);
		mobile = (EditText) findViewById(R.id.mobile);
		qq = (EditText) findViewById(R.id.qq);
		linkaddress = (EditText) findViewById(R.id.linkaddress);
		industry = (EditText) findViewById(R.id.industry);
		birthtime = (TextView) findViewById(R.id.birthtime);
		findViewById(R.id.change_pwd).setOnClickListener(this);
		findViewById(R.id.layout_photo).setOnClickListener(this);
		head = (CircularImage) findViewById(R.id.photo);
		edit = (CheckBox) findViewById(R.id.edit);
		l_birthtime = (LinearLayout) findViewById(R.id.l_birthtime);
		l_birthtime.setOnClickListener(this);
		male = (RadioButton) findViewById(R.id.male);
		female = (RadioButton) findViewById(R.id.female);

		// Fields start read-only; only checking `edit` enables them, and unchecking triggers the
		// save in editOnCheckedChange.
		setEditOff();
		edit.setOnCheckedChangeListener(new editOnCheckedChange());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.layout_photo:
			Dialog dialog = new PictureDialog(this, R.style.pictureDialog);
			dialog.show();
			break;
		case R.id.l_birthtime:
			// The Activity creates this dialog through onCreateDialog on first use and reuses it
			// afterwards, so its starting date is fixed at first creation.
			showDialog(DATE_ID);
			break;
		case R.id.change_pwd:
			startActivity(new Intent(ActivityUserMsg.this, ActivityChangePwd.class));
			// Finishing here means going back from the password screen does not return to this
			// profile screen.
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 11 reads PictureDialog.mCurrentPhotoFile, 22 takes the picked URI, and 33 is the
		// crop result from startPhotoZoom; resultCode is not checked.
		switch (requestCode) {
		case 11:
			Uri fileUri = Uri.fromFile(PictureDialog.mCurrentPhotoFile);
			startPhotoZoom(fileUri);
			break;
		case 22:
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case 33:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The bitmap is under "data" because startPhotoZoom asks the crop activity for
					// return-data.
					Bitmap photo = extras.getParcelable("data");
					drawable = new BitmapDrawable(photo);
					// insertImage saves the bitmap to the media store and returns a content URI
					// string; uirtoString turns it into a file path the multipart upload can open.
					Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
							getContentResolver(), photo, null, null));
					imgstring = uirtoString(uri);
					// For a path ending "/Pictures/123.jpg" this gives the index after the last
					// slash, so file_name is "123.jpg"; with no slash, -1 + 1 = 0 keeps the whole
					// string.
					int l = imgstring.lastIndexOf("/") + 1;
					String file_name = imgstring.substring(l,
							imgstring.length());
					setUserPhoto(GetData.UserPhoto(file_name), imgstring);
				}
			}
			break;
		}
	}

	/**
	 * Requests a square 1:1 crop scaled to 200x200, returned inline as a bitmap; the result
	 * arrives as request code 33.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪切的大小
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 33);
		// Records and logs the source path; case 33 later overwrites imgstring with the saved
		// crop's path.
		imgstring = uirtoString(uri);
		App.getInstance().Log.d("===>" + imgstring);
	}
	

	/**
	 * Maps a content URI to a filesystem path by reading the DATA column of the first row, if
	 * there is one; managedQuery ties the cursor to the activity lifecycle. It also writes the
	 * result into imgstring as a side effect.
	 */
	public String uirtoString(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			int colunm_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			imgstring = cursor.getString(colunm_index);
		}
		return imgstring;
	}

	/**
	 * Uploads the file at pathToOurFile to url as
	 * multipart.
	 */
	private void setUserPhoto(String url, String pathToOurFile) {
		dialog = ProgressDialog.show(this, null, "正在上传图片");
		RequestQueue queue = App.getInstance().getRequestQueue();
		File file = new File(pathToOurFile);
		MultipartRequest multipartRequest = new MultipartRequest(url,
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (dialog.isShowing()&&dialog != null) {
							dialog.cancel();
						}
						// Errors are checked in order: timeout, then server, then network;
						// anything else is only logged.
						if (error instanceof TimeoutError) {
							App.getInstance().Toast(R.string.linkTimeOut);
						} else if (App.getInstance().isServerProblem(error)) {
							App.getInstance().Toast(R.string.linkServerDown);
						} else if (App.getInstance().isNetworkProblem(error)) {
							App.getInstance().Toast(R.string.linkNoNetWork);
						}else if (App.getInstance().isServerProblem(error)) {
							App.getInstance().Toast(App.getInstance().handleServerError(error));
						} else {
							App.getInstance().Log.e(error);
						}
					}
				}, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						App.getInstance().Log.d(response);
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							// verification marks an accepted response and total 1 a successful
							// upload; otherwise the `error` text is shown. On success the same
							// `error` field carries the new icon value stored on getLoginBean().
							if (msgBean.verification) {
								if (msgBean.total == 1) {
									head.setImageDrawable(drawable);
									Intent intent = new Intent(
											"com.fenvatro.vip.receive");
									// Local receivers registered for "com.fenvatro.vip.receive" get
									// state 2.
									intent.putExtra("state", 2);
									App.getInstance().getLoginBean().icon = msgBean.error;
									LocalBroadcastManager
											.getInstance(ActivityUserMsg.this)
											.sendBroadcast(intent);
								} else {
									App.getInstance().Toast(msgBean.error);
								}
							}
						} catch (Exception e) {
						}
						// Parse failures above are swallowed, so the dialog is closed on every
						// response.
						if (dialog.isShowing()&&dialog != null) {
							dialog.cancel();
						}
					}

				}, file, "");
		queue.add(multipartRequest);
	}

	/**
	 * The response's `data` is a JSON array string; its first element is parsed into UserInfoBean
	 * and copied into the views.
	 */
	private void getUserMsg(String url) {
		dialog = ProgressDialog.show(this, null,
				getResources().getString(R.string.loading));
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						App.getInstance().Log.d(response);
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							if (msgBean.verification) {
								JSONArray array = new JSONArray(msgBean.data);
								infoBean = FastJsonUtils.getSingleBean(array
										.getString(0),
										UserInfoBean.class);
								CircularImage cover_user_photo = (CircularImage) findViewById(R.id.photo);
								App.imageloader.displayImage(infoBean.icon,
										cover_user_photo);
								realname.setText(infoBean.realname);
								// Sex 1 checks male; any other value checks female, matching the
								// 1/2 encoding used when saving.
								if (infoBean.sex == 1) {
									male.setChecked(true);
									female.setChecked(false);
								} else {
									female.setChecked(true);
									male.setChecked(false);
								}
								idcard.setText(infoBean.idcard);
								mobile.setText(infoBean.mobile);
								// A birthtime in "yyyy/MM/dd HH:mm:ss" is shown date-only, e.g.
								// "1990/05/20 00:00:00" becomes "1990/05/20"; one that is empty or
								// in another form is shown as it came, and qq, linkaddress and
								// industry below are filled either way.
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy/MM/dd HH:mm:ss");
								SimpleDateFormat dd = new SimpleDateFormat(
										"yyyy/MM/dd");
								String ddString = infoBean.birthtime;
								try {
									ddString = dd.format(sdf.parse(infoBean.birthtime));
								} catch (Exception e) {
								}
								birthtime.setText(ddString);
								qq.setText(infoBean.qq);
								linkaddress.setText(infoBean.linkaddress);
								industry.setText(infoBean.industry);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (dialog.isShowing() && dialog != null) {
							dialog.cancel();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (dialog.isShowing() && dialog != null) {
							dialog.cancel();
						}
						if (error instanceof TimeoutError) {
							App.getInstance().Toast(R.string.linkTimeOut);
						} else if (App.getInstance().isServerProblem(error)) {
							App.getInstance().Toast(R.string.linkServerDown);
						} else if (App.getInstance().isNetworkProblem(error)) {
							App.getInstance().Toast(R.string.linkNoNetWork);
						}else if (App.getInstance().isServerProblem(error)) {
							App.getInstance().Toast(App.getInstance().handleServerError(error));
						} else {
							App.getInstance().Log.e(error);
						}
					}
				}, true);
		queue.add(request);
	}

	/**
	 * Disabling l_birthtime also stops its clicks, so the date picker only opens in edit mode.
	 */
	private void setEditOn() {
		realname.setEnabled(true);
		male.setEnabled(true);
		female.setEnabled(true);
		idcard.setEnabled(true);
		mobile.setEnabled(true);
		qq.setEnabled(true);
		l_birthtime.setEnabled(true);
		linkaddress.setEnabled(true);
		industry.setEnabled(true);
	}

	/**
	 * Mirror of setEditOn; a new editable field must be added to both.
	 */
	private void setEditOff() {
		realname.setEnabled(false);
		male.setEnabled(false);
		female.setEnabled(false);
		idcard.setEnabled(false);
		mobile.setEnabled(false);
		qq.setEnabled(false);
		l_birthtime.setEnabled(false);
		linkaddress.setEnabled(false);
		industry.setEnabled(false);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_ID:
			// The picker opens on today's date.
			final Calendar ca = Calendar.getInstance();
			int year = ca.get(Calendar.YEAR);
			int month = ca.get(Calendar.MONTH);
			int day = ca.get(Calendar.DAY_OF_MONTH);
			dialog = new DatePickerDialog(this, onDateSetListener, year, month,
					day);
		}

		return dialog;
	}

	/**
	 * Rejects future dates by comparing year, then month, then day; a future pick shows a toast
	 * and puts today's date in the field instead. The text is "year-month-day" without zero
	 * padding, and monthOfYear is 0-based, so month index 4 with day 7 shows as "5-7" after the
	 * year.
	 */
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			final Calendar ca = Calendar.getInstance();
			int years = ca.get(Calendar.YEAR);
			int months = ca.get(Calendar.MONTH);
			int days = ca.get(Calendar.DAY_OF_MONTH);
			if (years < year) {
				App.getInstance().Toast("出生日期不能是未来日期");
				birthtime.setText(years + "-" + (months + 1) + "-" + days);
			} else if (years > year) {
				birthtime.setText(year + "-" + (monthOfYear + 1) + "-"
						+ dayOfMonth);
			} else if (months < monthOfYear) {
				App.getInstance().Toast("出生日期不能是未来日期");
				birthtime.setText(years + "-" + (months + 1) + "-" + days);
			} else if (months > monthOfYear) {
				birthtime.setText(year + "-" + (monthOfYear + 1) + "-"
						+ dayOfMonth);
			} else if (days < dayOfMonth) {
				App.getInstance().Toast("出生日期不能是未来日期");
				birthtime.setText(years + "-" + (months + 1) + "-" + days);
			} else {
				birthtime.setText(year + "-" + (monthOfYear + 1) + "-"
						+ dayOfMonth);
			}
		}
	};

	/**
	 * Sends the edited profile as a GET to a URL built by GetData.setUserInfo; a total of 1 shows
	 * a success toast and closes the screen.
	 */
	private void UserInfo(String url) {
		dialog = ProgressDialog.show(this, null,
				getResources().getString(R.string.loading));
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						App.getInstance().Log.d(response);
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							if (msgBean.verification) {
								if (msgBean.total == 1) {
									App.getInstance().Toast("修改成功");
									finish();
								} else {
									App.getInstance().Toast(msgBean.error);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (dialog.isShowing() && dialog != null) {
							dialog.cancel();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if ((dialog != null) && dialog.isShowing()) {
							dialog.cancel();
						}
						if (error instanceof TimeoutError) {
							App.getInstance().Toast(R.string.linkTimeOut);
						} else if (App.getInstance().isServerProblem(error)) {
							App.getInstance().Toast(R.string.linkServerDown);
						} else if (App.getInstance().isNetworkProblem(error)) {
							App.getInstance().Toast(R.string.linkNoNetWork);
						}else if (App.getInstance().isServerProblem(error)) {
							App.getInstance().Toast(App.getInstance().handleServerError(error));
						} else {
							App.getInstance().Log.e(error);
						}
					}
				}, true);
		queue.add(request);
	}

	/**
	 * Checking enables editing; every uncheck disables the fields and submits them, even if
	 * nothing changed.
	 */
	private class editOnCheckedChange implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				setEditOn();
			} else {
				setEditOff();
				// Male is sent as 1 and anything else as 2.
				int sex = 1;
				if (male.isChecked()) {
					sex = 1;
				} else {
					sex = 2;
				}
				// birthtime is sent exactly as displayed: "yyyy/MM/dd" from the loaded profile or
				// "year-month-day" from the date picker.
				UserInfo(GetData.setUserInfo(realname.getText().toString(),
						sex, mobile.getText().toString(), qq.getText()
								.toString(), idcard.getText().toString(),
						birthtime.getText().toString(), linkaddress.getText()
								.toString(), industry.getText().toString()));
			}
		}

	}
}
