/*
 * Hosts the five bottom tabs in a FragmentTabHost and manages a draggable floating cart button
 * placed straight into the window. The button is created on resume when App's shared cart has
 * items, or when a local ACTION_FLOAT broadcast carries state 1. It is removed on state 0 or on
 * destroy. Dragging moves the window, and a release with almost no movement opens the cart screen.
 * The lowest allowed position of the button is computed from the screen height and the measured
 * tab-item height.
 */
package com.galbelia.mm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.fenvatro.details.ActivityShopCar;
import com.fenvatro.page1.FragmentHome;
import com.fenvatro.page2.FragmentNearby;
import com.fenvatro.page3.FragmentBusiness;
import com.fenvatro.page4.FragmentVip;
import com.fenvatro.page5.FragmentMoreItem;
import com.fenvatro.tools.DisplayUtil;

public class MainActivity extends FragmentActivity {

    private LayoutInflater layoutInflater;
    private FragmentTabHost mTabHost;
    private TabWidget widget;
    /**
     * Last tab item inflated by getTabItemView; initView measures it to get the bottom tab height.
     */
    private View view;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver broadcastReceiver;

    // 定义数组来存放Fragment界面
    private Class<?> fragmentArray[] = {FragmentHome.class,
            FragmentNearby.class, FragmentBusiness.class, FragmentVip.class,
            FragmentMoreItem.class};

    // 定义数组来存放按钮图片
    private int mImageViewArray[] = {R.drawable.btn_home,
            R.drawable.btn_near, R.drawable.btn_shoppingcart,
            R.drawable.btn_vip, R.drawable.btn_more};

    // Fragment标签
    private int mTextviewArray[] = {R.string.page_home,
            R.string.page_nearby, R.string.page_business,
            R.string.page_vip, R.string.page_more,};

    //floatView..
    public static final String ACTION_FLOAT = "com.fenvatro.float";
    public static final String ACTION_ITEMVIEW_LISTCLICK = "com.fenvatro.vip.receive";
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams wmParams;
    private FrameLayout mFloatLayout;
    /**
     * Touch point inside the button at ACTION_DOWN, subtracted from the raw coordinates so the
     * button keeps its offset under the finger while dragging.
     */
    private float mStartX;
    private float mStartY;
    private float mRawX;
    private float mRawY;
    private ImageButton mFloatIb;
    /**
     * Window position at ACTION_DOWN, compared on release to tell a tap from a drag.
     */
    int oldOffsetX;
    int oldOffsetY;
    //底部Tab的高度
    private int bottomHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        initBroadcastListener();
    }

    /**
     * Left empty without calling super, so no fragment or view state is put in the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    private void initView() {
        layoutInflater = LayoutInflater.from(this);

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // 得到fragment的个数
        int count = fragmentArray.length;
        // fragmentArray, mImageViewArray and mTextviewArray are parallel: index i gives the
        // fragment, icon and label of tab i, so they must keep the same length and order.
        for (int i = 0; i < count; i++) {
            // 为每一个Tab按钮设置图标、文字和内容
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(getString(mTextviewArray[i]))
                    .setIndicator(getTabItemView(i));
            // 将Tab按钮添加进Tab选项卡中
            mTabHost.addTab(tabSpec, fragmentArray[i], null);

        }
        // Every tab item uses the same layout, so the height of the last one stands in for the
        // bottom tab bar.
        bottomHeight = getHeigh(view);
    }

    private View getTabItemView(int index) {
        view = layoutInflater.inflate(R.layout.tab_item, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageResource(mImageViewArray[index]);

        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(mTextviewArray[index]);

        return view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on any tab other than the first returns to tab 0, and back on the first finishes;
        // the key is consumed either way.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            if (mTabHost.getCurrentTab() != 0) {
                mTabHost.setCurrentTab(0);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Screen height in pixels, set by createView and reused by updateWindowPosition for the lower
     * bound.
     */
    int height;

    private void createView() {
        //判断FloatView是否已存在.
        if (mFloatLayout != null && mWindowManager != null) {
            mWindowManager.removeView(mFloatLayout);
            mFloatLayout = null;
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        height = dm.heightPixels;

        wmParams = new WindowManager.LayoutParams();
        mWindowManager = getWindowManager();
        // A TYPE_PHONE window that is not focusable, so key events such as back keep reaching this
        // activity.
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 设置window type  
        wmParams.format = PixelFormat.RGBA_8888; 
        //设置悬浮窗不能获取焦点.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // 设置悬浮窗口长宽数据    
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        LayoutInflater inflater = getLayoutInflater();
        //获取浮动窗口视图所在布局.
        mFloatLayout = (FrameLayout) inflater.inflate(R.layout.layout_float, null);
        // Shared through App so other screens can hide or show the button with viewVisibility.
        App.getInstance().mFloatLayout = mFloatLayout;
        // x starts at the screen width to reach the right edge. y is the lowest allowed position:
        // screen height minus the 25 dp value, the tab bar, the button's own height and 10 px. For
        // example, 1920 - 75 - 150 - 120 - 10 = 1565.
        wmParams.x = width;
        wmParams.y = height - DisplayUtil.dp2px(getApplicationContext(), 25) - bottomHeight - getHeigh(mFloatLayout) - 10;
        mWindowManager.addView(mFloatLayout, wmParams);

        //浮动窗口按钮.
        mFloatIb = (ImageButton) mFloatLayout.findViewById(R.id.cart);

        mFloatIb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mRawX = event.getRawX();  // 获取相对屏幕的坐标，即以屏幕左上角为原点  
                // The same 25 dp value is taken off raw y, so finger y and window y share one
                // origin.
                mRawY = event.getRawY() - DisplayUtil.dp2px(getApplicationContext(), 25);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mStartX = event.getX();
                        mStartY = event.getY();
                        oldOffsetX = wmParams.x;
                        oldOffsetY = wmParams.y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        updateWindowPosition();
                        break;
                    case MotionEvent.ACTION_UP:
                        updateWindowPosition();
                        // A release within 5 px of the start on both axes counts as a tap and
                        // opens the cart; larger moves are only drags.
                        if (Math.abs(wmParams.x - oldOffsetX) < 6 && Math.abs(wmParams.y - oldOffsetY) < 6) {
                            Intent intent = new Intent();
                            intent.setClass(MainActivity.this, ActivityShopCar.class);
                            startActivity(intent);
                        }
                        break;
                }
                // Always consumes the event, so the button's own click handling never runs.
                return true;
            }
        });

    }

    private void updateWindowPosition() {

        //更新浮动窗口位置参数 
        wmParams.x = (int) (mRawX - mStartX);
        // x follows the finger freely. y follows only while it is above the lower bound and is
        // otherwise pinned there; for example, a requested 1700 with a bound of 1565 becomes 1565.
        if ((height - DisplayUtil.dp2px(getApplicationContext(), 25) - bottomHeight - getHeigh(mFloatLayout) - 10) > (int) (mRawY - mStartY)) {
            wmParams.y = (int) (mRawY - mStartY);
        } else {
            wmParams.y = height - DisplayUtil.dp2px(getApplicationContext(), 25) - bottomHeight - getHeigh(mFloatLayout) - 10;
        }
        mWindowManager.updateViewLayout(mFloatLayout, wmParams);  //刷新显示

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //Activity销毁时，销毁FloatView.
        if (mFloatLayout != null) {
            mWindowManager.removeView(mFloatLayout);
            mFloatLayout = null;

        }
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onResume() {
        // createView runs on each resume while the cart has items, replacing any earlier button;
        // with an empty cart, an existing button is left as it is.
        if (App.getInstance().shopCar != null && App.getInstance().shopCar.size() > 0) {
            App.getInstance().Log.d("==>" + App.getInstance().shopCar.size());
            createView();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Works before the view is attached, because measure is called directly with no parent
     * constraints.
     */
    public static int getHeigh(View view) {
        //传入的参数能确保view的width,height在未测量的情况下,返回0；
        // 如果view宽或者高为match_parent,为了可以获取到正确的宽高，这里默认设置了0
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        //通知view本身根据上层传递下来的期望、去适应的去测量自身的大小
        view.measure(w, h);
        return view.getMeasuredHeight();
    }

    /**
     * id is ignored; tab 3 is FragmentVip in fragmentArray.
     */
    public void Login(int id) {
        mTabHost.setCurrentTab(3);
    }

    private void initBroadcastListener() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_FLOAT);
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(ACTION_FLOAT)) {
                    // State 0 removes the floating button and state 1 (re)creates it; a missing
                    // extra reads as -1 and is ignored.
                    switch (intent.getIntExtra("state", -1)) {
                        case 0:
                            if (mFloatLayout != null) {
                                mWindowManager.removeView(mFloatLayout);
                                mFloatLayout = null;

                            }
                            break;
                        case 1:
                            createView();
                            break;

                        default:
                            break;
                    }
                }

            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }
}
