/*
 * Manages the logged-in user's addresses in two pull-to-refresh lists switched by a radio group:
 * consignee addresses under rb01 and service addresses under rb02, each with its own adapter and
 * loader. Calling setRefreshing on a list fires its refresh listener, which sends a Volley GET and
 * ends the spinner in both the success and error callbacks. Tapping an entry opens the edit
 * screen. Long-pressing stores the entry's id and a type code in fields before the delete
 * confirmation, which reads those fields, so they must be set first. Any result for request code
 * 100 reloads both lists.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.adapter.AddressAdapter;
import com.fenvatro.adapter.ServiceAddressAdapter;
import com.fenvatro.bean.AddressListBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.ServiceAddressBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class ActivityAddressManager extends Activity implements View.OnClickListener {

    /**
     * Each pull-to-refresh wrapper owns the plain ListView stored in consignee or coach, taken
     * from getRefreshableView.
     */
    private PullToRefreshListView consignee_list, coach_list;
    private ListView consignee, coach;
    private List<AddressListBean> addressListBeans;
    private List<ServiceAddressBean> serviceAddressBean;
    private AddressAdapter adapter;
    private RadioGroup group;
    private ServiceAddressAdapter serviceAddressAdapter;
    /**
     * Set to 1, and only when adding from the consignee tab, then sent to the add screen.
     */
    private int goodstype;
    /**
     * Carry the long-pressed entry into the delete dialog: type 1 marks a consignee entry, type 2
     * a service entry.
     */
    private int addrid, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manager);
        initView();
        // In a fresh onCreate addressListBeans is always null, so this starts the first consignee
        // load through its refresh listener.
        if (addressListBeans == null) {
            consignee_list.setRefreshing();
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText(R.string.vip_item05);
        TextView back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
        findViewById(R.id.add).setOnClickListener(this);
        group = (RadioGroup) findViewById(R.id.group);
        group.setOnCheckedChangeListener(new groupOnCheckChangeListener());
        consignee_list = (PullToRefreshListView) findViewById(R.id.consignee_list);
        coach_list = (PullToRefreshListView) findViewById(R.id.coach_list);
        consignee = consignee_list.getRefreshableView();
        // The service list starts hidden; only the radio group listener makes it visible.
        coach_list.setVisibility(View.GONE);
        coach = coach_list.getRefreshableView();
        consignee.setOnItemClickListener(new consigneeItemClick());
        consignee.setOnItemLongClickListener(new consigneeItemLongClick());
        coach.setOnItemClickListener(new coachItemClick());
        coach.setOnItemLongClickListener(new coachItemLongClick());
        // BOTH lets a pull from either end start a refresh; both gestures call the same listener,
        // which reloads the whole list with unchanged arguments.
        consignee_list.setMode(PullToRefreshBase.Mode.BOTH);
        coach_list.setMode(PullToRefreshBase.Mode.BOTH);
        consignee_list.setOnRefreshListener(new pullToRefresh());
        coach_list.setOnRefreshListener(new pullToRefresh2());
        // Adapters start empty and later receive data through notifyDataSetChanged(list), so the
        // lists exist before any response arrives.
        adapter = new AddressAdapter(this);
        consignee.setAdapter(adapter);
        serviceAddressAdapter = new ServiceAddressAdapter(this);
        coach.setAdapter(serviceAddressAdapter);
    }

    /**
     * Asks for confirmation before deleting the address described by addrid and type; the negative
     * button only dismisses the dialog.
     */
    public void AlertDialog() {
        new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("确认删除该地址吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // addrid and type were set by the long-press handler just before the
                        // dialog opened.
                        delAddress(GetData.deladdress(addrid, type));


                    }
                }).setNegativeButton("取消", null).show();


    }

    private void getUserAddress(String JSONDataUrl) {
        RequestQueue requestQueue = App.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.GET, JSONDataUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The raw response is logged before parsing.
                App.getInstance().Log.d(response);
                try {
                    MsgBean msg = FastJsonUtils.getSingleBean(response,
                            MsgBean.class);
                    // Only a verified reply replaces the consignee data; otherwise the adapter
                    // keeps its previous items.
                    if (msg.verification) {
                        addressListBeans = FastJsonUtils.getBeanList(msg.data,
                                AddressListBean.class);
                        adapter.notifyDataSetChanged(addressListBeans);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Placed outside the try block so the spinner stops even when parsing throws.
                consignee_list.onRefreshComplete();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The spinner is stopped before the failure is reported, so a failed load does not
                // leave the list stuck refreshing.
                consignee_list.onRefreshComplete();
                VolleyError(error);
            }
        }, true);
        requestQueue.add(request);
    }

    private void getServiceAddress(String JSONDataUrl) {
        RequestQueue requestQueue = App.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.GET, JSONDataUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Same flow as the consignee loader, but fills the service adapter and ends the
                // service list's spinner.
                App.getInstance().Log.d(response);
                try {
                    MsgBean msg = FastJsonUtils.getSingleBean(response,
                            MsgBean.class);
                    if (msg.verification) {
                        serviceAddressBean = FastJsonUtils.getBeanList(msg.data,
                                ServiceAddressBean.class);
                        serviceAddressAdapter.notifyDataSetChanged(serviceAddressBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                coach_list.onRefreshComplete();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                coach_list.onRefreshComplete();
                VolleyError(error);
            }
        }, true);
        requestQueue.add(request);
    }

    private void delAddress(String JSONDataUrl) {
        RequestQueue requestQueue = App.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.GET, JSONDataUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    MsgBean msg = FastJsonUtils.getSingleBean(response,
                            MsgBean.class);
                    if (msg.verification) {
                        Toast.makeText(getApplicationContext(), "删除地址成功",
                                Toast.LENGTH_LONG).show();
                        // The deleted entry may belong to either list, so both are refreshed; each
                        // refresh ends its own spinner in its own callback.
                        consignee_list.setRefreshing();
                        coach_list.setRefreshing();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                coach_list.onRefreshComplete();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                coach_list.onRefreshComplete();
                VolleyError(error);
            }
        }, true);
        requestQueue.add(request);
    }

    /**
     * Turns a Volley failure into a user message: timeout, then server problem, then network
     * problem are tested in that order and the first match wins; anything unclassified is only
     * logged.
     */
    private void VolleyError(VolleyError error) {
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add:
                // Adding only does anything while rb01 is checked; with rb02 selected the button
                // is ignored. Request code 100 makes onActivityResult reload the lists when the
                // add screen returns.
                if (group.getCheckedRadioButtonId() == R.id.rb01) {
                    goodstype = 1;
                    Intent intent = new Intent(this, ActivityAddAddress.class);
                    intent.putExtra("goodstype", goodstype);
                    startActivityForResult(intent, 100);
                }
                break;
            default:
                break;
        }
    }

    private class groupOnCheckChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Switching tabs shows one list, hides the other and starts a refresh of the visible
            // one, so every switch downloads that tab's data again.
            switch (checkedId) {
                case R.id.rb01:
                    consignee_list.setVisibility(View.VISIBLE);
                    coach_list.setVisibility(View.GONE);
                    consignee_list.setRefreshing();
                    break;
                case R.id.rb02:
                    consignee_list.setVisibility(View.GONE);
                    coach_list.setVisibility(View.VISIBLE);
                    coach_list.setRefreshing();
                    break;
                default:
                    break;
            }

        }
    }

    private class pullToRefresh implements PullToRefreshBase.OnRefreshListener<ListView> {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // The second argument is 0 when rb01 is checked and 1 otherwise; the third is always
            // 0.
            getUserAddress(GetData.GetUserAddress(App.getInstance()
                            .getLoginBean().uid,
                    group.getCheckedRadioButtonId() == R.id.rb01 ? 0 : 1, 0));

        }
    }

    private class pullToRefresh2 implements PullToRefreshBase.OnRefreshListener<ListView> {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Loads the service addresses for the same user id as the consignee loader.
            getServiceAddress(GetData.serviceaddress(App.getInstance()
                    .getLoginBean().uid));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return with request code 100 reloads both lists, whatever the resultCode, so even a
        // cancelled add or edit triggers a reload.
        switch (requestCode) {
            case 100:
                consignee_list.setRefreshing();
                coach_list.setRefreshing();
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class consigneeItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent intent = new Intent(ActivityAddressManager.this, ActivityEditAddress2.class);
            // "s" here and "j" in the service handler tell the edit screen which kind of entry it
            // receives.
            intent.putExtra("type", "s");
            intent.putExtra("uaid", ((AddressListBean) parent.getItemAtPosition(position)).uaid);
            // The title is passed as a string resource id, chosen by the currently checked tab,
            // not as text.
            intent.putExtra("title", group.getCheckedRadioButtonId() == R.id.rb01 ? R.string.consignee_addr : R.string.coach_addr);
            // Passing the bean through putExtra requires AddressListBean to be Serializable or
            // Parcelable.
            intent.putExtra("bean", (AddressListBean) parent.getItemAtPosition(position));
            startActivityForResult(intent, 100);
        }

    }

    private class coachItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent intent = new Intent(ActivityAddressManager.this, ActivityEditAddress2.class);
            intent.putExtra("type", "j");
            // Service entries use aid as their id but are still sent under the "uaid" key.
            intent.putExtra("uaid", ((ServiceAddressBean) parent.getItemAtPosition(position)).aid);
            intent.putExtra("title", group.getCheckedRadioButtonId() == R.id.rb01 ? R.string.consignee_addr : R.string.coach_addr);
            intent.putExtra("bean", (ServiceAddressBean) parent.getItemAtPosition(position));
            startActivityForResult(intent, 100);

        }

    }

    private class consigneeItemLongClick implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            // The id and type are stored in fields for the dialog; returning true consumes the
            // long press so no item click follows it.
            addrid = ((AddressListBean) parent
                    .getItemAtPosition(position)).uaid;
            type = 1;
            AlertDialog();
            return true;
        }

    }

    private class coachItemLongClick implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            // Same as the consignee long press, but takes the service entry's aid and marks it
            // with type 2.
            addrid = ((ServiceAddressBean) parent
                    .getItemAtPosition(position)).aid;
            type = 2;
            AlertDialog();
            return true;

        }

    }


}
