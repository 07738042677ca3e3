/*
 * Shows the points rules. It makes one GET request when the view is created and fills seven labels
 * from the first rule record in the reply. A progress dialog opens before the request, and both
 * the success and error callbacks cancel it. There is no paging, retry or refresh; the back button
 * pops the fragment back stack.
 */
package com.fenvatro.page5;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.IntegralRulesBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;

import java.util.List;

public class FragmentIntegralRules extends Fragment implements View.OnClickListener {
    /**
     * Opened in onCreateView and cancelled by whichever callback runs.
     */
    private ProgressDialog dialog;

    private View view;

    /**
     * The record whose values fill the labels: element 0 of the last parsed list.
     */
    private IntegralRulesBean integralRules;
    /**
     * The full parsed list from the latest successful response. Only its first element is read.
     */
    private List<IntegralRulesBean> listBeans;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.integral_rules, container, false);
        // Views are wired before the request, so the back button works while the rules load.
        initView();
        dialog = ProgressDialog
                .show(getActivity(), null, getResources().getString(
                        R.string.loading));
        // Runs on every onCreateView, so returning to this fragment from the back stack rebuilds
        // its view and fetches the rules again.
        getIntegralRules(GetData.integralRules());
        return view;
    }

    private void initView() {
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(R.string.cherry_integral_rules);
        TextView btnBackView = (TextView) view.findViewById(R.id.back);
        btnBackView.setOnClickListener(this);
        btnBackView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Back pops the fragment back stack. If the stack is empty, nothing happens.
                getFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }


    private void getIntegralRules(String url) {
        RequestQueue queue = App.getInstance().getRequestQueue();

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The raw reply is logged before parsing, so a body that fails to parse
                        // can still be seen.
                        App.getInstance().Log.d(response);
                        try {
                            MsgBean msgBean = FastJsonUtils.getSingleBean(
                                    response, MsgBean.class);

                            // When verification is false, the labels keep whatever text the layout
                            // gives them.
                            if (msgBean.verification) {

                                listBeans = FastJsonUtils.getBeanList(msgBean.data, IntegralRulesBean.class);
                                // A null or empty list leaves all labels untouched. Any elements
                                // after the first are ignored.
                                if (listBeans != null && listBeans.size() != 0) {
                                    // Each label is set to a fixed prefix, then the field value,
                                    // then a fixed points suffix. If a field is a null reference,
                                    // Java string concatenation prints it as the text null.
                                    integralRules = listBeans.get(0);
                                    ((TextView) view
                                            .findViewById(R.id.commentrevert))
                                            .setText("评论赠送"
                                                    + integralRules.commentrevert
                                                    + "积分");

                                    ((TextView) view
                                            .findViewById(R.id.registerrevert))
                                            .setText("注册赠送"
                                                    + integralRules.registerrevert
                                                    + "积分");

                                    ((TextView) view
                                            .findViewById(R.id.rechargeRevert))
                                            .setText("充值赠送"
                                                    + integralRules.rechargeRevert
                                                    + "积分");

                                    ((TextView) view
                                            .findViewById(R.id.recommendRevert))
                                            .setText("推荐人赠送"
                                                    + integralRules.recommendRevert
                                                    + "积分");

                                    ((TextView) view
                                            .findViewById(R.id.shareorderRevert))
                                            .setText("晒单赠送"
                                                    + integralRules.shareorderRevert
                                                    + "积分");

                                    ((TextView) view
                                            .findViewById(R.id.fristloginRevert))
                                            .setText("每日首次登录赠送"
                                                    + integralRules.fristloginRevert
                                                    + "积分");

                                    ((TextView) view
                                            .findViewById(R.id.surveyRevert))
                                            .setText("参与用户调查赠送"
                                                    + integralRules.surveyRevert
                                                    + "积分");
                                }
                            }
                        } catch (Exception e) {
                            // Any parse or lookup failure is only printed. A missing label id
                            // makes findViewById return null, and the resulting exception stops
                            // the remaining labels from being filled.
                            e.printStackTrace();
                        }
                        // As in the help list, the dialog is cancelled after the try block, so an
                        // exception while parsing or filling labels does not leave it showing.
                        if (dialog != null && dialog.isShowing())
                            dialog.cancel();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is closed before the error is classified, so a toast never appears
                // behind it.
                if (dialog != null && dialog.isShowing())
                    dialog.cancel();
                // Checks run in order: timeout first, then server problem, then network problem.
                // Any other error is only logged, with nothing shown.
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
        // The request runs asynchronously. Volley delivers its callbacks on the main thread, so
        // they can set label text directly.
        queue.add(request);

    }

}
