/*
 * Lets the user submit an after-sales request for an order. The kind of request comes in as the
 * "applyId" extra and picks the screen title; the typed text and the "orderId" extra are sent with
 * it. Pressing submit builds the URL and starts the Volley GET behind a progress dialog. The
 * response callbacks show the server's message and cancel the dialog; on success the screen
 * finishes with "data" = true, which makes the caller reload the order.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;

public class ActivityApply extends Activity implements View.OnClickListener {

    /**
     * -1 when the "applyId" extra is missing; it is also the kind code sent to the server with the
     * request.
     */
    private int ApplyId;
    private EditText editText;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView runs, because initView picks the title from it.
        ApplyId = getIntent().getIntExtra("applyId", -1);
        setContentView(R.layout.activity_apply);
        initView();
    }

    private void initView() {
        // Values 1 to 4 each select a title resource; -1 or any other value leaves the layout's
        // default title.
        if (ApplyId != -1) {
            switch (ApplyId) {
                case 1:
                    ((TextView) findViewById(R.id.title)).setText(R.string.apply_return);
                    break;
                case 2:
                    ((TextView) findViewById(R.id.title)).setText(R.string.apply_change);
                    break;
                case 3:
                    ((TextView) findViewById(R.id.title)).setText(R.string.apply_weixiu);
                    break;
                case 4:
                    ((TextView) findViewById(R.id.title)).setText(R.string.apply_returnm);
                    break;
                default:
                    break;
            }
        }
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        editText = (EditText) findViewById(R.id.content);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.submit:
                // The order id is read from the intent at submit time, and the text is sent
                // exactly as typed, including when empty.
                setOrderReturn(GetData.OrdetReturn(getIntent().getStringExtra("orderId"), ApplyId, editText.getText().toString()));
                break;
            default:
                break;
        }
    }


    /**
     * 提交订单售后申请
     *
     * @param JSONDataUrl 请求地址
     */

    private void setOrderReturn(String JSONDataUrl) {
        // Kept in a field so both the success and error callbacks can cancel the same dialog.
        dialog = ProgressDialog.show(this, null, getResources().getString(R.string.loading));
        RequestQueue requestQueue = App.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.GET, JSONDataUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    MsgBean msg = FastJsonUtils.getSingleBean(response, MsgBean.class);
                    if (msg.verification) {
                        if (msg.total == 1) {
                            Intent intent = new Intent();
                            intent.putExtra("data", true);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                    // The server's error text is shown whether or not verification passed, so it
                    // serves as both the success and the failure message.
                    App.getInstance().Toast(msg.error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try block so the dialog closes even when parsing throws; the
                // isShowing check skips a dialog that is already gone.
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is closed first, then the failure is classified in the same order as
                // the other screens: timeout, server, network, else logged.
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
                if (error instanceof TimeoutError) {
                    App.getInstance().Toast(R.string.linkTimeOut);
                } else if (App.getInstance().isServerProblem(error)) {
                    App.getInstance().Toast(R.string.linkServerDown);
                } else if (App.getInstance().isNetworkProblem(error)) {
                    App.getInstance().Toast(R.string.linkNoNetWork);
                } else if (App.getInstance().isServerProblem(error)) {
                    App.getInstance().Toast(
                            App.getInstance().handleServerError(error));
                } else {
                    App.getInstance().Log.e(error);
                }
            }
        }, true);
        requestQueue.add(request);
    }

}
