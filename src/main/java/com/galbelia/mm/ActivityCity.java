/*
 * Shows a pull-to-refresh list of cities for the user to pick from. The first row is the city
 * found by location, and the remaining rows are fetched from a server and sorted by their abc key.
 * A refresh calls getCityList, whose response rebuilds cities and the section map from letter to
 * first row. The letter bar uses that map to jump the list and briefly show the letter in a
 * floating overlay. Picking a row stores the city in App, reopens MainActivity only when the city
 * id changed, and closes this screen.
 */
package com.galbelia.mm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenvatro.adapter.CityAdapter;
import com.fenvatro.bean.CityBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.fenvatro.view.LetterView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ActivityCity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, LetterView.OnLetterChangeListener, Runnable {
    private TextView title;
    private ListView listView;
    private PullToRefreshListView pullToRefreshView;
    private PullToRefreshListView pullToRefreshView1;
    private CityAdapter adapter;
    private List<CityBean> cities;

    private WindowManager manager;
    private TextView overlay;
    private LetterView letter;
    /**
     * Maps each section key to the index in cities of its first entry; stays null until a
     * successful load, so onLetterChange ignores letters until then.
     */
    private HashMap<String, Integer> section;
    /**
     * Milliseconds the letter overlay stays visible after the last letter change.
     */
    private static final long DELAY = 1500;
    private Handler handler;
    /**
     * Id and name of the city saved in App when the screen opened; current_id stays 0 if none was
     * saved, and Go compares each pick against it.
     */
    private int current_id;
    private String current_city;
    /**
     * Message code han handles to jump to a section.
     */
    private final int let = 1;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        initView();
        // Opening in the refreshing state is what starts the first city load, through the
        // pull-down callback of the refresh listener.
        pullToRefreshView.setRefreshing();
        pullToRefreshView1.setRefreshing();

    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        title = (android.widget.TextView) findViewById(R.id.title);
        title.setText(getString(R.string.city));

        android.widget.TextView back = (android.widget.TextView) findViewById(R.id.back);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);

        CityBean bean = App.getInstance().getCity();
        if (bean != null) {
            current_id = bean.cityid;
            current_city = bean.name;
        }

        // Only a saved city with a positive id counts as chosen: then the title names it and back
        // is shown; otherwise back is hidden.
        if(current_id > 0 && current_city != null) {
            title.setText(String.format(
                    getString(R.string.city_title), current_city));
            back.setVisibility(View.VISIBLE);
        } else {
            title.setText(getString(R.string.city));
            back.setVisibility(View.GONE);
        }

        pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        pullToRefreshView
                .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshView.setOnRefreshListener(new pullToRefresh());
        listView = pullToRefreshView.getRefreshableView();

        pullToRefreshView1 = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        pullToRefreshView1
                .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshView1.setOnRefreshListener(new pullToRefresh());
        listView = pullToRefreshView1.getRefreshableView();


        cities = new ArrayList<CityBean>();

        // Index 0 is reserved for the located city, with cityid 0 marking it as not from the
        // server list; it is null while no location exists yet, which onItemClick reports as still
        // locating.
        CityBean currentCity = null;
        if (App.getInstance().aMapLocation != null) {
            currentCity = new CityBean();
            currentCity.cityid = 0;
            currentCity.name = App.getInstance().aMapLocation.getCity();
        }
        cities.add(currentCity);

        adapter = new CityAdapter(this, cities);
        listView.setAdapter(adapter);

        App.getInstance().onLocationFinishListener(
                new App.onLocationFinishListener() {
                    public void onLocationFinish(boolean issuccess) {
                        // When location finishes, index 0 is replaced by a fresh entry built from
                        // the location, whatever issuccess is.
                        CityBean currentCity = new CityBean();
                        currentCity.cityid = 0;
                        currentCity.name = App.getInstance().aMapLocation.getCity();
                        cities.set(0, currentCity);
                        adapter.notifyDataSetChanged(cities);
                    }
                });

        listView.setOnItemClickListener(this);

        manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        overlay = (TextView) LayoutInflater.from(this).inflate(
                R.layout.overlay, null);
        overlay.setVisibility(View.GONE);
        // The overlay sits in its own window that takes no touches or focus, so the list below
        // keeps responding while a letter shows; onDestroy must remove it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        manager.addView(overlay, lp);
        letter = (LetterView) findViewById(R.id.letter);
        letter.setOnLetterChangeListener(this);
        handler = new Handler();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the window added in initView so the overlay does not outlive the activity.
        manager.removeView(overlay);
    }

    /**
     * Returns a row's section key: "-1" for the row before the first, the first letter for the
     * located-city row 0, and otherwise the section LetterView derives from the city's abc.
     */
    private String getSection(int position) {
        if (position < 0) {
            return "-1";
        }
        return position == 0 ? LetterView.letters[0] : LetterView
                .getSection(cities.get(position).abc);
    }

    private void getCityList(String url) {
        RequestQueue mQueue = App.getInstance().getRequestQueue();
        StringRequest mSRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    public void onResponse(String reponse) {
                        App.getInstance().Log.d(reponse);
                        // Parse failures are caught and printed so the spinner below is still
                        // stopped; when verification is false the list is left as it was.
                        try {
                            MsgBean msgBean = FastJsonUtils.getSingleBean(
                                    reponse, MsgBean.class);
                            if (msgBean.verification) {
                                List<CityBean> tuan_cities = new ArrayList<CityBean>();
                                tuan_cities = FastJsonUtils.getBeanList(
                                        msgBean.data, CityBean.class);
                                // Server cities are sorted by abc and the current index-0 entry is
                                // put back in front, so the located city survives every reload.
                                Collections
                                        .sort(tuan_cities, new SortByAbc());
                                tuan_cities.add(0, cities.get(0));
                                cities.clear();
                                cities.addAll(tuan_cities);

                                section = new HashMap<String, Integer>();
                                // A row starts a section when its key differs from the previous
                                // row's; row 0 always does, since row -1 gives "-1". Example: keys
                                // P, X, X, Y at rows 0 to 3 store P at 0, X at 1 and Y at 3.
                                for (int i = 0; i < cities.size(); i++) {
                                    String pre_section = getSection(i - 1);
                                    String cur_section = getSection(i);
                                    if (!pre_section.equals(cur_section)) {
                                        section.put(cur_section, i);
                                    }
                                }

                                adapter.notifyDataSetChanged(cities);
                                if (cities.size() == 0) {
                                    App.getInstance().Toast(R.string.nodata);

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        pullToRefreshView.onRefreshComplete();
                    }
                }, new Response.ErrorListener() {
            // Every error stops the spinner first, then the first matching check picks the
            // message; errors matching none are only logged.
            public void onErrorResponse(VolleyError error) {
                pullToRefreshView.onRefreshComplete();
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
        },true);
        mQueue.add(mSRequest);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            default:
                break;
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The list position is shifted down by one before indexing the adapter, so 0 here is the
        // located-city row.
        position = position - 1;
        CityBean currentCity = (CityBean) adapter.getItem(position);
        if (position == 0) {
            if (currentCity != null) {
                // The located entry has cityid 0, so it is swapped for the server city with the
                // same name, searching from row 1; with no match its id stays 0 and the city_none
                // message shows instead of navigating.
                for (int i = 1; i < adapter.getCount(); i++) {
                    CityBean tuan_city = (CityBean) adapter.getItem(i);
                    if (currentCity.name.equals(tuan_city.name)) {
                        currentCity = tuan_city;
                        break;
                    }
                }
                if (currentCity.cityid != 0) {
                    Go(currentCity);
                } else {
                    App.getInstance().Toast(R.string.city_none);
                }

            } else {
                App.getInstance().Toast(R.string.locating);
            }
        } else {
            Go(currentCity);
        }
    }

    /**
     * Does nothing for a letter with no rows or before the first load; otherwise hands the jump to
     * han and restarts the hide timer.
     */
    public void onLetterChange(final String s) {

        if (section == null || section.get(s) == null) {
            return;
        }

        new Thread() {
            public void run() {
                Message msg = new Message();
                msg.what = let;
                msg.obj = s;
                // han was created with the activity on the main thread, so handleMessage runs
                // there and may touch the list and overlay.
                han.sendMessage(msg);
            }
        }.start();

        // Removing any pending hide before posting again makes the overlay hide DELAY ms after the
        // last letter, not the first.
        handler.removeCallbacks(this);
        handler.postDelayed(this, DELAY);

    }

    private Handler han = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case let:
                    String s = (String) msg.obj;
                    // Header rows come before the first city in the ListView, so their count is
                    // added to the section's index in cities.
                    listView.setSelection(section.get(s) + listView.getHeaderViewsCount());
                    overlay.setText(s);
                    overlay.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Runnable body posted by onLetterChange to hide the overlay.
     */
    public void run() {
        overlay.setVisibility(View.GONE);
    }

    /**
     * Saves the pick in App, then restarts MainActivity, clearing activities above it, only if the
     * id differs from the one this screen opened with; either way this screen closes.
     */
    private void Go(CityBean currentCity) {
        App.getInstance().setCity(currentCity);
        if (current_id != currentCity.cityid) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("city_type", 1);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        this.finish();
    }

    private class SortByAbc implements Comparator<CityBean> {

        /**
         * Ascending order by each city's abc string.
         */
        public int compare(CityBean city1, CityBean city2) {
            return city1.abc.compareTo(city2.abc);
        }

    }

    private class pullToRefresh implements

            PullToRefreshBase.OnRefreshListener2<ListView> {
        public void onPullDownToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            getCityList(GetData.CityList("", ""));

        }

        /**
         * Left empty because the mode only allows pulling from the start.
         */
        public void onPullUpToRefresh(
                PullToRefreshBase<ListView> refreshView) {

        }

    }

}
