/*
 * Sets up process-wide services when the app process starts: push, crash handling, AMap location,
 * ShareSDK, the push registration request and the image loader. It also holds state shared by
 * every screen through the static getInstance: the cart list, the floating cart view, the login
 * bean and the last location. onCreate must assign instance before setPush, because setPush
 * reaches the request queue through getInstance. Location updates start at launch, and run() stops
 * them 12 seconds later if no fix has arrived. Other helpers cover a lazily created Volley queue
 * and SQLite database, toasts, cache size and cleanup, saved preferences and Volley error
 * classification.
 */
package com.galbelia.mm;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenvatro.bean.CityBean;
import com.fenvatro.bean.LoginBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.ShopCar2Bean;
import com.fenvatro.data.HomeDataHelper;
import com.fenvatro.log.CrashHandler;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.fenvatro.tools.DisplayUtil;
import com.fenvatro.tools.LogCommon;
import com.fenvatro.tools.LogFactory;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class App extends Application implements AMapLocationListener, Runnable {
    /**
     * Assigned once in onCreate after its configuration is built, so any use before that finds it
     * null.
     */
    static public ImageLoader imageloader;
    /**
     * Shared display options: a failed load shows pic2, and decoded bitmaps are kept in the memory
     * cache.
     */
    static public DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.pic2)
            .cacheInMemory(true)
            .build();
    /**
     * Cart contents shared across screens; MainActivity shows its floating cart button on resume
     * only when this list is non-null and non-empty.
     */
    public List<ShopCar2Bean> shopCar;
    /**
     * Set by MainActivity when it adds the floating cart view, so viewVisibility can show or hide
     * it from anywhere.
     */
    public FrameLayout mFloatLayout;
    public LogCommon Log = LogFactory.createLog();
    /**
     * Last fix from the AMap callback; it stays null until the first fix, and run() checks it to
     * decide whether to stop locating.
     */
    public AMapLocation aMapLocation;
    private static App instance;

    /**
     * Static, so one database connection and one helper serve the whole process; getDb and
     * getDbHelper create them lazily.
     */
    private static SQLiteDatabase db = null;
    private static HomeDataHelper dbHelper = null;
    private LoginBean loginBean;
    private LocationManagerProxy aMapLocManager = null;
    private Handler handler = new Handler();
    /**
     * Fallback coordinates, used until onLocationChanged replaces them with a real fix.
     */
    public Double geoLat = 39.91667;
    public Double geoLng = 116.41667;
    public String location = "";
    /**
     * A single listener slot; registering a new listener replaces the previous one.
     */
    private onLocationFinishListener listene;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, because setPush below reaches the request queue through getInstance and
        // would otherwise get null.
        instance = App.this;
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        getLocation();
        ShareSDK.initSDK(this);
        setPush();
        // Caches are capped at 480x800 in memory and on disk, two lower-priority threads fetch
        // images, and the newest request is served first (LIFO).
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                App.this).memoryCacheExtraOptions(480, 800)
                // maxwidth, max height，即保存的每个缓存文件的最大长宽
                .diskCacheExtraOptions(480, 800, null)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(2)
                // 将保存的时候的URI名称用MD5加密
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDecoder(new BaseImageDecoder(false))
                .build();
        imageloader = ImageLoader.getInstance();
        imageloader.init(config);
    }

    /**
     * Returns the Application assigned in onCreate; it is null only before onCreate has run.
     */
    public static App getInstance() {
        return instance;
    }

    /** The app's one Volley queue, which every screen's requests go through. */
    public RequestQueue getRequestQueue() {
        // Created on the first call and reused afterwards, so every caller shares one queue.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        return requestQueue;
    }


    /**
     * Asks AMap for updates at most every 120000 ms or every 10 m of movement, with this App as
     * listener, then schedules run() 12 seconds later as a timeout.
     */
    private void getLocation() {
        aMapLocManager = LocationManagerProxy.getInstance(this);
        aMapLocManager.requestLocationUpdates("lbs", 120000, 10, this);
        // 若一段时间后仍未定位成功则停止定位
        handler.postDelayed(this, 12000);
    }

    public interface onLocationFinishListener {
        void onLocationFinish(boolean isFinsih);
    }

    public void onLocationFinishListener(onLocationFinishListener listener) {
        listene = listener;
    }

    /**
     * The plain Location callbacks are required by the interface but do nothing here; all work
     * happens in the AMapLocation overload.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // A null fix is ignored. On a real fix, the coordinates and the desc extra are stored and
        // the listener is told. Because aMapLocation is now non-null, the 12-second timeout in
        // run() no longer stops updates.
        if (location != null) {
            aMapLocation = location;
            geoLat = location.getLatitude();
            geoLng = location.getLongitude();
            this.location = location.getExtras().getString("desc");
            if (listene != null) {
                listene.onLocationFinish(true);
            }
            App.getInstance().Log.d(location.getCity());
        }

    }


    /**
     * Returns versionCode from the package manager, or 0 if the lookup throws.
     */
    public int getVersion() {
        int oldVersion = 0;
        try {
            oldVersion = getApplicationContext().getPackageManager().getPackageInfo(
                    getApplicationContext().getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.d("获取应用版本失败");
        }
        return oldVersion;
    }

    /**
     * Same lookup for versionName, returning an empty string on failure.
     */
    public String getVersionName() {
        String oldVersion = "";
        try {
            oldVersion = getApplicationContext().getPackageManager().getPackageInfo(
                    getApplicationContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.d("获取应用版本失败");
        }
        return oldVersion;
    }

    /**
     * Removes the app cache directory, the image loader's cache directory and the two WebView
     * database files.
     */
    public void clearCache(Context context) {
        deleteFile(context.getCacheDir());
        deleteFile(StorageUtils.getCacheDirectory(context));
        context.deleteDatabase("WebView.db");
        context.deleteDatabase("WebViewCache.db");
    }

    /**
     * 循环遍历目录下的文件
     */
    private void deleteFile(File files) {
        // Only directories are removed. Each plain file inside is deleted, subdirectories are
        // handled recursively, and then the directory itself is deleted. A null, missing or
        // plain-file argument is left alone.
        if (files == null) {
            // 直接返回，不做处理
            return;
        } else {
            if (!files.exists()) {
                // 直接返回，不做处理
                return;
            } else {
                if (files.isDirectory()) {

                    File[] fs = files.listFiles();
                    for (File f : fs) {
                        if (f.isDirectory()) {
                            this.deleteFile(f);
                        } else {
                            f.delete();
                        }
                    }
                    files.delete();
                }
            }

        }
    }

    /**
     * Recursively sums the byte lengths of every file under f; a missing path gives 0 and a plain
     * file gives its own length.
     */
    public long getAllFileSizes(File f) throws Exception {
        long size = 0;

        if (!f.exists()) { // 这个路径不存在
            return size;
        }

        if (f.isDirectory()) { // 不是文件，是文件夹
            File[] fileList = f.listFiles();
            for (File fe : fileList) {
                if (fe.isFile()) { // 文件 是文件就加
                    size = size + getFileSizes(fe);
                } else { // 文件夹，就继续递归
                    size = size + getAllFileSizes(fe);
                }
            }

        } else { // 不是文件夹，就加这个文件的长度，单位：byte
            size = size + getFileSizes(f);
        }
        return size;
    }

    public String getCacheFileSize(Context context) {
        long cacheSize = 0;
        try {

            // When the image loader's cache directory is the same as the app cache directory, it
            // is skipped here so its bytes are not counted twice.
            if (!context.getCacheDir().equals(StorageUtils.getCacheDirectory(context))) {

                cacheSize = getAllFileSizes(StorageUtils.getCacheDirectory(context));
            }
            cacheSize += getAllFileSizes(context.getCacheDir());
        } catch (Exception e) {
            // Any failure while walking the directories reports 0, which is shown as 0.00KB.
            cacheSize = 0;
        }
        return FormetFileSize(cacheSize);
    }

    /**
     * Length of f in bytes, or 0 when f does not exist.
     */
    public long getFileSizes(File f) throws Exception {
        long size = 0;
        if (f.exists()) {
            size = f.length();
        } else {
            System.out.println("文件不存在");
        }
        return size;
    }


    /**
     * Unlike getAllFileSizes, this makes no existence check, so f must be an existing directory.
     */
    public long getFileSize(File f) throws Exception {
        long size = 0;
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSize(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }
        return size;

    }

    /**
     * Uses 1024-based steps with two decimals. For example, 0 gives 0.00KB, 500 gives 500.00B,
     * 1536 gives 1536/1024 = 1.5 and is formatted as 1.50KB, and 3221225472 gives 3.00G.
     */
    public String FormetFileSize(long fileS) {// 转换文件大小
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS == 0) {
            fileSizeString = "0.00KB";
        } else {

            if (fileS < 1024) {
                fileSizeString = df.format((double) fileS) + "B";
            } else if (fileS < 1048576) {
                fileSizeString = df.format((double) fileS / 1024) + "KB";
            } else if (fileS < 1073741824) {
                fileSizeString = df.format((double) fileS / 1048576) + "M";
            } else {
                fileSizeString = df.format((double) fileS / 1073741824) + "G";
            }
        }
        return fileSizeString;
    }

    /**
     * Runs from the handler 12 seconds after getLocation; updates are stopped only if no fix has
     * arrived by then.
     */
    @Override
    public void run() {
        if (aMapLocation == null) {
            stopLocation();
        }

    }

    /**
     * Unregisters this listener and destroys the proxy; clearing the field makes a second call do
     * nothing.
     */
    private void stopLocation() {
        // 停止定位
        if (aMapLocManager != null) {
            aMapLocManager.removeUpdates(this);
            aMapLocManager.destory();
        }
        aMapLocManager = null;
    }

    /**
     * 生成小圆点指示器
     */
    public void adDots(final RadioGroup tabDot, int length, int position) {
        // Clearing the check before removing the views keeps the group from holding the checked id
        // of a dot that no longer exists.
        tabDot.clearCheck();
        tabDot.removeAllViews();
        // Each dot is a square as wide as the gallery_radio_on drawable, with 2 dp of margin on
        // both sides.
        int w = tabDot.getContext().getResources()
                .getDrawable(R.drawable.gallery_radio_on)
                .getIntrinsicWidth();
        int spacing = DisplayUtil.dp2px(tabDot.getContext(), 2);
        for (int i = 0; i < length; i++) {
            RadioButton rb = new RadioButton(tabDot.getContext());
            // Each id equals the page index, so check(position) below selects that page's dot;
            // with length 0 no dot matches.
            rb.setId(i);
            rb.setButtonDrawable(R.drawable.ad_dot);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(w, w);
            params.rightMargin = spacing;
            params.leftMargin = spacing;
            rb.setLayoutParams(params);
            tabDot.addView(rb);
        }
        tabDot.check(position);
    }

    /**
     * One Toast is kept and reused, so rapid calls replace its text instead of queuing several
     * toasts.
     */
    private Toast toast = null;

    /**
     * Posts the text to ToastHandler, so a caller on any thread has it shown on the thread that
     * created App.
     */
    public void Toast(String msg) {
        Message message = new Message();
        message.what = 1;
        message.obj = msg;
        ToastHandler.sendMessage(message);
    }

    /**
     * Resource-id variant; the string is resolved here before posting.
     */
    public void Toast(int msg) {
        Message message = new Message();
        message.what = 1;
        message.obj = getString(msg);
        ToastHandler.sendMessage(message);
    }

    /**
     * Built with the no-argument constructor while App is constructed, so it is bound to that
     * thread's looper; only what == 1 is handled.
     */
    private Handler ToastHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (toast == null) {
                        toast = Toast
                                .makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(msg.obj.toString());
                    }
                    toast.show();
                    break;
            }
        }

    };

    // 判断服务器错误
    public boolean isServerProblem(Object error) {
        // Takes Object, so any error value can be passed; true for server and authentication
        // failures.
        return (error instanceof ServerError
                || error instanceof AuthFailureError);
    }

    // 判断网络连接错误
    public boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError
                || error instanceof NoConnectionError);
    }

    // 得到服务识别错误提示信息
    public String handleServerError(VolleyError error) {
        // For 404, 422 and 401 the Volley message is returned as it is, which may be null. Any
        // other status gets a fixed server-down text, and an error with no response returns the
        // literal generic_error.
        String result = null;
        NetworkResponse response = error.networkResponse;

        if (response != null) {
            switch (response.statusCode) {
                case 404:
                case 422:
                case 401:
                    result = error.getMessage();
                    break;
                default:
                    result = "服务器宕机";
                    break;
            }
        } else
            result = "generic_error";

        return result;
    }


    /**
     * Opened writable once and kept in a static field for all later callers.
     */
    public SQLiteDatabase getDb() {
        if (db == null) {
            db = getDbHelper().getWritableDatabase();
        }
        return db;
    }

    private HomeDataHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = new HomeDataHelper(getApplicationContext());
        }
        return dbHelper;
    }

    /**
     * Does nothing until MainActivity has created the floating view; false uses GONE, so the
     * hidden view also takes no space.
     */
    public void viewVisibility(boolean visibility) {
        if (mFloatLayout != null) {
            mFloatLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Held in memory only; it is null until setUser is called.
     */
    public LoginBean getLoginBean() {
        return loginBean;
    }

    public void setUser(LoginBean loginBean) {
        this.loginBean = loginBean;
    }

    /**
     * Stored under user_info, with each key committed in its own synchronous edit.
     */
    public void saveUser(String username, String password) {
        SharedPreferences preferences = getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        preferences.edit().putString("username", username).commit();
        preferences.edit().putString("password", password).commit();
    }

    /**
     * Returns the username, then the password, with empty strings for missing keys.
     */
    public String[] getUserInfo() {
        SharedPreferences preferences = getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        return new String[]{preferences.getString("username", ""),
                preferences.getString("password", "")};
    }

    /**
     * Writes the id, abc and name to selected_city, with one synchronous commit per key.
     */
    public void setCity(CityBean city) {
        SharedPreferences preferences = getSharedPreferences("selected_city",
                Context.MODE_PRIVATE);
        preferences.edit().putInt("cityid", city.cityid).commit();
        preferences.edit().putString("abc", city.abc).commit();
        preferences.edit().putString("cityname", city.name).commit();
    }

    public CityBean getCity() {
        SharedPreferences preferences = getSharedPreferences("selected_city",
                Context.MODE_PRIVATE);
        // Returns null unless all three keys exist, the id is not -1, and abc and name are
        // non-blank; for example, a stored name of only spaces also yields null.
        if (!preferences.contains("cityid") || !preferences.contains("abc")
                || !preferences.contains("cityname"))
            return null;
        CityBean city = new CityBean();
        city.cityid = preferences.getInt("cityid", -1);
        city.abc = preferences.getString("abc", null);
        city.name = preferences.getString("cityname", null);
        if (city.cityid == -1 || city.abc == null || city.name == null
                || city.abc.trim().equals("") || city.name.trim().equals(""))
            city = null;
        return city;
    }

    private void setPush() {
        // Sends the JPush registration id to the URL built by GetData.push. The reply is logged
        // and parsed into a MsgBean, and a parse failure only prints its stack trace.
        RequestQueue requestQueue = App.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                GetData.push(JPushInterface.getRegistrationID(App.this)),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        App.getInstance().Log.d(response);
                        try {
                            MsgBean msgBean = FastJsonUtils.getSingleBean(
                                    response, MsgBean.class);
                            boolean verification = msgBean.verification;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, null, true
        );
        requestQueue.add(stringRequest);
    }
}
