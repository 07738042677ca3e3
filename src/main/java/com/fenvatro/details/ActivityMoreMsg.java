/*
 * Collects extra profile data and returns it to the calling activity as a serialized UserInfoBean
 * under the key user. The data is real name, birth date, ID card, QQ number, address, industry and
 * sex. The birth date is picked in a DatePickerDialog whose listener writes into the shared
 * Calendar and formats it for display. The back control, the commit control and the system back
 * key all run the same check-and-return step. An invalid ID card or QQ number shows a toast and
 * keeps the screen open.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galbelia.mm.R;
import com.fenvatro.bean.UserInfoBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 补充资料
 */
public class ActivityMoreMsg extends Activity implements View.OnClickListener {

	private RadioGroup group;// 性别

	private TextView brith_date;

	private EditText realname;

	private EditText ID_number;

	private EditText QQ_number;

	private EditText address;

	private EditText industry;

	/**
	 * Stays null until a date is picked, and is returned in that state if none is chosen.
	 */
	private String brith;

	/**
	 * Created in showDate, so the date listener relies on showDate having run first.
	 */
	private Calendar cal;

	private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateDate();

		}

	};

	@SuppressWarnings("deprecation")
	public void showDate(View v) {
		// The picker opens at today's date every time, not at a date picked earlier.
		cal = Calendar.getInstance();
		new DatePickerDialog(this, listener, cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void updateDate() {
		// Pattern yyyy-MM-dd, so a pick of year 1990, month index 2 and day 5 becomes 1990-03-05.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		brith = format.format(cal.getTime());
		brith_date.setText(brith);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_msg);
		initView();
		industry.clearFocus();
		realname.requestFocus();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.more_msg_title);
		TextView commit = (TextView) findViewById(R.id.commit);
		commit.setOnClickListener(this);
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		group = (RadioGroup) findViewById(R.id.radioGroup1);
		brith_date = (TextView) findViewById(R.id.brith_date);
		brith_date.setOnClickListener(this);
		realname = (EditText) findViewById(R.id.realname);
		ID_number = (EditText) findViewById(R.id.ID_number);
		QQ_number = (EditText) findViewById(R.id.QQ_number);
		address = (EditText) findViewById(R.id.address);
		industry = (EditText) findViewById(R.id.industry);

	}

	private void returnUesrInfo() {
		Intent intent = new Intent();
		UserInfoBean users = new UserInfoBean();
		users.realname = realname.getText().toString();
		users.birthtime = brith;
		if (!ID_number.getText().toString().equals("")) {
			// Accepts 15 digits, or 17 digits followed by a digit or X or x. The check uses the
			// trimmed text, but the untrimmed text is what gets stored.
			if (!ID_number.getText().toString().trim().matches("\\d{15}|\\d{17}[\\dXx]")) {
				Toast.makeText(this.getApplication(), "身份证输入不正确",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		users.idcard = ID_number.getText().toString();
		if (!QQ_number.getText().toString().equals("")) {
			// The first digit must be 1 to 9, with at least five digits in all, so 10000 passes
			// and 09999 fails. There is no trimming here.
			if (!QQ_number.getText().toString().matches("[1-9][0-9]{4,}")) {
				Toast.makeText(this.getApplication(), "QQ号输入不正确",
						Toast.LENGTH_SHORT).show();
				return;
			} 
		}
		users.qq = QQ_number.getText().toString();
		users.linkaddress = address.getText().toString();
		users.industry = industry.getText().toString();
		// Any state other than radio0 checked, including no button checked, gives 2.
		users.sex = (group.getCheckedRadioButtonId() == R.id.radio0) ? 1 : 2;
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", users);
		intent.putExtras(bundle);
		// Every path that passes validation returns RESULT_OK, including the back control.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			returnUesrInfo();
			break;
		// 保存按钮返回数据
		case R.id.commit:
			returnUesrInfo();

			break;
		case R.id.brith_date:
			showDate(v);
			break;
		}

	}

	@Override
	public void onBackPressed() {
		returnUesrInfo();
	}

}
