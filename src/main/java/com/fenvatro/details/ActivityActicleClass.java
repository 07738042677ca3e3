/*
 * Shows a list of article categories fetched from the server and opens that category's article
 * list when one is tapped. onCreate binds the views and sets the title from the "article" intent
 * extra. onResume then sends a Volley GET, reads the reply envelope and, if it passes
 * verification, builds a new adapter over the parsed list. The item click reads the category back
 * from that adapter, so taps only work once a successful response has installed it.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.adapter.ActicleAdapter;
import com.fenvatro.bean.ActicleBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;

import java.util.List;

public class ActivityActicleClass extends Activity implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView back, title;
    private ListView articleClass;
    private ActicleAdapter adapter;
    /**
     * Holds the last parsed category list; it is replaced, never appended to, on each verified
     * response.
     */
    private List<ActicleBean> ac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_class_list);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from ArticleTitle downloads the categories again and
        // swaps in a new adapter; the three integers are passed as they stand into the URL.
        articleClass(GetData.articleClass(0, 0, 16));
    }

    private void init() {
        back = (TextView) findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        // If the launching intent carries no "article" extra, getStringExtra returns null and the
        // title shows no text.
        title.setText(getIntent().getStringExtra("article"));
        articleClass = (ListView) findViewById(R.id.article_list);
        articleClass.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }

    private void articleClass(String JSONDataUrl) {
        RequestQueue requestQueue = App.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.GET, JSONDataUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    MsgBean msg = FastJsonUtils.getSingleBean(response,
                            MsgBean.class);
                    // Only a verified envelope replaces the list; otherwise, or if parsing throws
                    // and the exception is printed, the previous adapter stays in place.
                    if (msg.verification) {
                        ac = FastJsonUtils.getBeanList(msg.data,
                                ActicleBean.class);
                        adapter = new ActicleAdapter(
                                ActivityActicleClass.this, ac);
                        articleClass.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are classified in order, timeout first, then server, then network, and
                // the first match picks the toast; anything unmatched is only logged.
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

    @Override
    public void onItemClick(AdapterView<?> adaptView, View view, int position,
                            long arg3) {
        // The position indexes the adapter installed by the last successful response, not the ac
        // field directly.
        ActicleBean ad = adapter
                .getItem(position);
        Intent intent = new Intent(this, ArticleTitle.class);
        // The category's classid and name are forwarded so the next screen can load and title that
        // category's articles.
        intent.putExtra("classid", ad.classid);
        intent.putExtra("title", ad.name);
        startActivity(intent);
    }

}
