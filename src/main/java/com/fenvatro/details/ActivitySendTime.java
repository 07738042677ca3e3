/*
 * Lets the user pick one of four fixed delivery-time options and returns its number, 1 to 4, under
 * "sendTimeId". The number passed in preselects the matching button. On submit the checked
 * button's resource id is turned back into that number, so both switches must stay in step with
 * the four mode buttons in the layout.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galbelia.mm.R;

/**
 * 配送时间页面
 */
public class ActivitySendTime extends Activity implements View.OnClickListener {

    private RadioButton mode1;
    private RadioButton mode2;
    private RadioButton mode3;
    private RadioButton mode4;
    private int sendTimeId;
    private RadioGroup group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to -1 when the extra is absent; that matches no case below, so no button starts
        // checked.
        sendTimeId = getIntent().getIntExtra("sendTimeId", -1);
        setContentView(R.layout.activity_send_time);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText(R.string.order_send_time);
        TextView back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
        findViewById(R.id.submit).setOnClickListener(this);
        group = (RadioGroup) findViewById(R.id.group);
        mode1 = (RadioButton) findViewById(R.id.mode1);
        mode2 = (RadioButton) findViewById(R.id.mode2);
        mode3 = (RadioButton) findViewById(R.id.mode3);
        mode4 = (RadioButton) findViewById(R.id.mode4);
        switch (sendTimeId) {
            case 1:
                mode1.setChecked(true);
                break;
            case 2:
                mode2.setChecked(true);
                break;
            case 3:
                mode3.setChecked(true);
                break;
            case 4:
                mode4.setChecked(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                // With nothing checked the id is -1 and no case matches, so the incoming value is
                // returned unchanged, for example -1 when none was passed in.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.mode1:
                        sendTimeId = 1;
                        break;
                    case R.id.mode2:
                        sendTimeId = 2;
                        break;
                    case R.id.mode3:
                        sendTimeId = 3;
                        break;
                    case R.id.mode4:
                        sendTimeId = 4;
                        break;
                }
                setResult(Activity.RESULT_OK, new Intent().putExtra("sendTimeId", sendTimeId));
                finish();
                break;
        }
    }

}
