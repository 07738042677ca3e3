/*
 * Exercises the main screen's five tabs against a backend whose address is read from a system
 * property. The tabs cover home ads and picks, nearby goods with map, paging and filters, merchant
 * paging, member login and account pages, and the more tab's settings, cache, updates and entries.
 * Each test has a city saved and builds MainActivity through start(), which records the controller
 * for teardown. Tests then tap views and wait on the main looper for server replies. A test that
 * points the property at a variant server has the captured address restored afterwards, and
 * opened() pops the last started intent into last for extra checks.
 */
package com.galbelia.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.andreabaccega.widget.FormEditText;
import com.alibaba.fastjson.JSON;
import com.fenvatro.bean.BusinessBean;
import com.fenvatro.bean.GoodsListBean;
import com.fenvatro.bean.GoodsOrServerBean;
import com.fenvatro.bean.NearbyGoodsBean;
import com.fenvatro.details.*;
import com.fenvatro.network.GetData;
import com.fenvatro.page1.FragmentHome;
import com.fenvatro.page1.FragmentHome2;
import com.fenvatro.page2.FragmentNearbyContent;
import com.fenvatro.page3.BusinessDetailsActivity;
import com.fenvatro.page4.FragmentLogin;
import com.fenvatro.page4.FragmentUser;
import com.fenvatro.page5.ActivityQrCode;
import com.fenvatro.page5.ActivityShare;
import com.fenvatro.page5.FragmentIntegralRules;
import com.fenvatro.page5.FragmentMore;
import com.fenvatro.page5.UpdateDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import server.Backend;
import server.BigShop;
import server.Variants;

/** The tabs of the main screen, started as the app does once a city has been chosen. */
@RunWith(RobolectricTestRunner.class)
public class TabPagesTest extends AppTest {
    /**
     * Read when JUnit builds this instance, which it does for each test, so it holds the address
     * in force before the test changes anything.
     */
    private final String shared = System.getProperty(GetData.SERVER_PROPERTY);
    /**
     * The controller of the screen built last, used where a test needs a pause and resume.
     */
    private ActivityController<MainActivity> controller;
    /** Every main screen built, closed after the test (see StartScreensTest.closeMains). */
    private final List<ActivityController<MainActivity>> mains = new ArrayList<>();
    private MainActivity main;

    /** A city saved as the city picker does: the server's 北京市. */
    @Before
    public void cityChosen() {
        chooseBeijing();
    }

    @After
    public void sharedBackend() {
        // Puts the captured backend address back for the next test, then closes every main screen
        // built.
        System.setProperty(GetData.SERVER_PROPERTY, shared);
        for (ActivityController<MainActivity> c : mains) c.pause().stop().destroy();
    }

    /** Starts the main screen in touch mode, as under a finger (a list then keeps no selected row). */
    private MainActivity start() {
        return start(null);
    }

    private MainActivity start(Intent intent) {
        // Set before building, so the new activity's views start out in touch mode.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // Records the controller both for teardown and as the current one.
        mains.add(controller = Robolectric.buildActivity(MainActivity.class, intent).setup());
        return main = controller.get();
    }

    /** Taps the tab and gives its page. */
    private Fragment tab(int index, int label) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
        // A one-element array lets the lambda store the fragment it finds.
        Fragment[] page = new Fragment[1];
        // The tab switch commits later, so this waits until the fragment is added and its view
        // exists.
        waitFor(() -> (page[0] = main.getSupportFragmentManager().findFragmentByTag(main.getString(label))) != null
                && page[0].getView() != null);
        return page[0];
    }

    /** The page's child fragment of that class (added under its class name). */
    private static Fragment child(Fragment parent, Class<?> type) {
        Fragment[] found = new Fragment[1];
        // Child pages are looked up under their class name and are usable only once their view
        // exists.
        waitFor(() -> (found[0] = parent.getChildFragmentManager().findFragmentByTag(type.getName())) != null
                && found[0].getView() != null);
        return found[0];
    }

    /** The intent of the activity started last (see opened). */
    private Intent last;

    /** The class (or, without one, the action) of the activity started last. */
    private String opened() {
        last = Shadows.shadowOf(main).getNextStartedActivity();
        // An explicit intent gives its class name, an implicit one such as a browser or dial
        // intent gives its action, and no intent gives null.
        return last == null ? null : last.getComponent() == null ? last.getAction() : last.getComponent().getClassName();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static ListView list(View page) {
        return ((PullToRefreshListView) page.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** Every ListView inside the view (the filter panels build theirs in code). */
    private static List<ListView> lists(View v) {
        List<ListView> out = new ArrayList<>();
        if (v instanceof ListView) out.add((ListView) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(lists(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** Drags the list from its top down (dy > 0) or from its last row up (dy < 0), as a user refreshing or asking for more. */
    private static void pull(PullToRefreshListView view, int dy) {
        ListView list = view.getRefreshableView();
        // Selecting the last row scrolls there, so the drag can start from the bottom.
        if (dy < 0) list.setSelection(list.getCount() - 1);
        // Waits for the layout to settle at the top or bottom before touching.
        waitFor(() -> dy > 0 ? list.getFirstVisiblePosition() == 0 : list.getLastVisiblePosition() == list.getCount() - 1);
        long t = SystemClock.uptimeMillis();
        // The drag starts 10 pixels inside the top or bottom edge.
        float x = view.getWidth() / 2f, y = dy > 0 ? 10 : view.getHeight() - 10;
        for (int i = 0; i < 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // DOWN, two MOVEs and UP, 20 ms apart, each moved a further dy; dy = 100 drags 300
            // pixels down in all, and dy = -150 drags 450 up from the bottom.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, y + i * dy, 0));
        }
    }

    private static boolean cheapestFirst(ListView list) {
        // Starting at 2 skips position 0, the header, and compares each goods row's parsed
        // salePirce with the one before it; an empty list or a single goods row counts as sorted.
        for (int i = 2; i < list.getCount(); i++)
            if (Double.parseDouble(((NearbyGoodsBean) list.getItemAtPosition(i - 1)).salePirce) > Double.parseDouble(((NearbyGoodsBean) list.getItemAtPosition(i)).salePirce)) return false;
        return true;
    }

    /** Runs the main looper for a while, so that late replies would show. */
    private static void settle() {
        // The deadline is 1500 ms of wall-clock time, and the condition turns true only after it
        // passes, so waitFor keeps going for the whole span.
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    /** The home picks from the header to the footer: names, the "load more" row as "|". */
    private static String picks(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            // Rows that are not GoodsOrServerBean are skipped; the load-more row adds a bare |
            // while a pick adds its name and a comma.
            if (o instanceof GoodsOrServerBean) out.append("advBeans3".equals(((GoodsOrServerBean) o).name) ? "|" : ((GoodsOrServerBean) o).name + ",");
        }
        return out.toString();
    }

    /**
     * Three picks of the first group, the load-more mark, then five of the second, exactly as
     * picks() renders them.
     */
    private static final String PICKS = "电影兑换券,精致洗车服务,私教健身课程10节,|烟台红富士苹果,水果拼盘团购,海南金煌芒果,每日坚果礼盒,畅销小说套装,";

    @Test
    public void homeShowsAdsAndPicksWithoutALocationFixAndOpensTheirPages() throws Exception {
        start();
        assertNull(App.getInstance().aMapLocation);
        View home = tab(0, R.string.page_home).getView();
        ListView list = list(home);
        // The home fills from the saved city alone, with no fix.
        waitFor(() -> picks(list).equals(PICKS));
        assertEquals("北京市", text(home, R.id.city));

        ViewPager pager = home.findViewById(R.id.ad_pager);
        // Two ads, and the pager has laid out at least one page.
        waitFor(() -> pager.getAdapter().getCount() == 2 && pager.getChildCount() > 0);
        assertEquals(2, ((RadioGroup) home.findViewById(R.id.ad_dot)).getChildCount());
        pager.getChildAt(0).performClick();
        assertEquals(Intent.ACTION_VIEW, opened());
        // Which ad the first pager child shows depends on the current item, so the expected link
        // is chosen by it: item 0 links an article, any other item a goods page.
        assertTrue(last.getDataString().endsWith(pager.getCurrentItem() == 0 ? "/articleDetail?aid=101" : "/goodsDetail?goodsid=4"));

        // The rendered row at position 2 is tapped through its home2_ll1 part, and the goodsId
        // extra must match that row's bean.
        list.getAdapter().getView(2, null, list).findViewById(R.id.home2_ll1).performClick();
        assertEquals(GoodsDetailsActivity.class.getName(), opened());
        assertEquals(((GoodsOrServerBean) list.getItemAtPosition(2)).id, last.getIntExtra("goodsId", -1));
        // Position 5 is the load-more row, whose search gets classId 7.
        list.getAdapter().getView(5, null, list).findViewById(R.id.homeadapter_loadmore).performClick();
        assertEquals(SearchResultActivity.class.getName(), opened());
        assertEquals(7, last.getIntExtra("classId", -1));
        // 精选商品 lists the city's picks, a page of 10 at a time
        int picks = JSON.parseObject(get(GetData.goodsorServerList(10, 0, 10, 1))).getIntValue("total");
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, last).setup().get();
        ListView more = ((PullToRefreshListView) results.findViewById(R.id.historyList)).getRefreshableView();
        // One header plus up to ten goods: a total of 25 gives 11 rows, and a total of 4 gives 5.
        waitFor(() -> more.getCount() == 1 + Math.min(10, picks));
        // The last row, the footer, opens the search with classId 3.
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        assertEquals(SearchResultActivity.class.getName(), opened());
        assertEquals(3, last.getIntExtra("classId", -1));
        home.findViewById(R.id.city).performClick();
        assertEquals(ActivityCity.class.getName(), opened());
        home.findViewById(R.id.search).performClick();
        assertEquals(ActivitySearch.class.getName(), opened());

        pull((PullToRefreshListView) home.findViewById(R.id.pull_refresh_list), 100);
        // The first child of the list's first row, the pulled header, holds the refresh label.
        TextView refreshing = (TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        assertEquals("正在刷新…", refreshing.getText().toString());
        waitFor(() -> refreshing.getVisibility() == View.GONE);
        settle();
        // After a refresh and time for late replies, each pick still shows once, with nothing
        // appended.
        assertEquals(PICKS, picks(list));
    }

    @Test
    public void homePicksShowBothGroupsOnceWhicheverAnswersFirst() throws Exception {
        // One pass for each picks group held back by the variant server, so both orders of arrival
        // are tried.
        for (int late : new int[]{1, 2}) {
            System.setProperty(GetData.SERVER_PROPERTY, Variants.latePicks(late));
            start();
            ListView list = list(tab(0, R.string.page_home).getView());
            waitFor(() -> picks(list).equals(PICKS));
            // Settling after both groups are shown would expose a late reply that added a group a
            // second time.
            settle();
            assertEquals(PICKS, picks(list));
        }
    }

    @Test
    public void homeAsksToChooseTheLocatedCityWhenItDiffers() {
        // A fix in 上海市 while 北京市 is saved makes the located city differ.
        StartScreensTest.feedFix(31.2304, 121.4737, "上海市");

        start();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog opens the city picker.
        waitFor(() -> ActivityCity.class.getName().equals(opened()));

        // Cleared so that the final check sees only dialogs from the next screen.
        ShadowDialog.reset();
        // city_type 1 is the extra the picker sends after a located pick, and with it the home
        // asks nothing.
        Intent chosen = new Intent(App.getInstance(), MainActivity.class).putExtra("city_type", 1);
        start(chosen);
        waitFor(() -> picks(list(tab(0, R.string.page_home).getView())).equals(PICKS));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Whether the timer was cancelled: a cancelled one takes no more tasks. */
    private static boolean cancelled(Timer timer) {
        // java.util.Timer refuses new tasks with IllegalStateException once cancelled; on a live
        // timer the empty task is scheduled with no delay and does nothing.
        try {
            timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 0);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    @Test
    public void homeStopsItsAdTimerWhileItsViewIsGone() {
        start();
        FragmentHome home = (FragmentHome) tab(0, R.string.page_home);
        // Kept because returning to the tab puts a new timer in the field.
        Timer timer = home.mTimer;
        assertFalse(cancelled(timer));
        tab(1, R.string.page_nearby);
        assertTrue(cancelled(timer));
        tab(0, R.string.page_home);
        // Read again from the field: the home's new timer must be live.
        assertFalse(cancelled(home.mTimer));
    }

    /** The second home (FragmentHome2, which no tab shows) added to the main screen, after the home tab cached its goods. */
    @Test
    public void secondHomeShowsItsGoodsOpensCityAndSearchAndStopsItsTimerWithItsView() {
        start();
        tab(0, R.string.page_home);
        // The file advBeans0 in the files directory is written by the home tab, and the second
        // home's list is read from it.
        waitFor(() -> new File(main.getFilesDir(), "advBeans0").exists());
        FragmentHome2 home = new FragmentHome2();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commit();
        // Runs the add now, so the fragment's view exists on the next line.
        main.getSupportFragmentManager().executePendingTransactions();
        View page = home.getView();
        // Row 1 is a cached goods row, shown without waiting for the server.
        assertTrue(((ListView) page.findViewById(R.id.pull_refresh_list3)).getItemAtPosition(1) instanceof GoodsListBean);
        // a touch on the ad pager before the ads have answered
        long t = SystemClock.uptimeMillis();
        page.findViewById(R.id.ad_pager).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        page.findViewById(R.id.city2).performClick();
        assertEquals(ActivityCity.class.getName(), opened());
        page.findViewById(R.id.search).performClick();
        assertEquals(ActivitySearch.class.getName(), opened());
        Timer timer = home.mTimer;
        main.getSupportFragmentManager().beginTransaction().detach(home).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        // Detaching destroys the view, and the timer must be cancelled with it; attaching builds a
        // new view with a live timer.
        assertTrue(cancelled(timer));
        main.getSupportFragmentManager().beginTransaction().attach(home).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        assertFalse(cancelled(home.mTimer));
    }

    @Test
    public void nearbyPagesFiltersAndMapsTheGoodsAround() throws Exception {
        // A backend with enough goods for more than one page.
        System.setProperty(GetData.SERVER_PROPERTY, BigShop.start());
        start();
        Fragment tab = tab(1, R.string.page_nearby);
        View nearby = tab.getView();
        FragmentNearbyContent content = (FragmentNearbyContent) child(tab, FragmentNearbyContent.class);
        PullToRefreshListView pull = content.getView().findViewById(R.id.pull_refresh_list);
        ListView list = pull.getRefreshableView();
        // One header plus a first page of 10 goods.
        waitFor(() -> list.getCount() == 11);

        nearby.findViewById(R.id.map).performClick();
        ViewFlipper flipper = content.getView().findViewById(R.id.viewFlipper);
        // The map button switches the flipper to its map page, and a second press returns to the
        // list.
        assertEquals(1, flipper.getDisplayedChild());
        MapView map = content.getView().findViewById(R.id.map);
        // One marker for each of the 10 goods loaded.
        waitFor(() -> map.getMap().getMapScreenMarkers().size() == 10);
        Marker marker = map.getMap().getMapScreenMarkers().get(0);
        NearbyGoodsBean goods = (NearbyGoodsBean) marker.getObject();
        // The info window is built from the goods object stored on the marker.
        View info = content.getInfoWindow(marker);
        assertEquals(goods.name, text(info, R.id.title));
        assertEquals(goods.mshopname, text(info, R.id.snippet));
        content.onInfoWindowClick(marker);
        assertEquals(GoodsDetailsActivity.class.getName(), opened());
        assertEquals(goods.id, last.getIntExtra("goodsId", -1));
        nearby.findViewById(R.id.map).performClick();
        assertEquals(0, flipper.getDisplayedChild());

        pull(pull, -150);
        // Pulling up from the last row adds the next page: 18 rows are the header, the first 10
        // and 7 more.
        waitFor(() -> list.getCount() == 18);
        // Position 12 lies in the second page.
        list.performItemClick(null, 12, 0);
        assertEquals(GoodsDetailsActivity.class.getName(), opened());
        assertEquals(((NearbyGoodsBean) list.getItemAtPosition(12)).id, last.getIntExtra("goodsId", -1));

        // The server's order is not price order, so the sort that follows must change the list.
        assertFalse(cheapestFirst(list));
        nearby.findViewById(R.id.sort).performClick();
        lists(nearby.findViewById(R.id.view_sort)).get(0).performItemClick(null, 2, 2);
        assertEquals("价格最低", text(nearby, R.id.sort));
        // A new sort starts again from one page of 10 goods, now in rising price.
        waitFor(() -> list.getCount() == 11 && cheapestFirst(list));

        nearby.findViewById(R.id.area).performClick();
        List<ListView> area = lists(nearby.findViewById(R.id.view_nearby));
        // Four areas; picking the third loads its three sub-areas, and picking one of them narrows
        // the goods to two rows plus the header.
        waitFor(() -> area.get(0).getCount() == 4);
        area.get(0).performItemClick(null, 2, 2);
        waitFor(() -> area.get(1).getCount() == 3);
        area.get(1).performItemClick(null, 1, 1);
        assertEquals("三里屯", text(nearby, R.id.area));
        waitFor(() -> list.getCount() == 3);

        nearby.findViewById(R.id.classify).performClick();
        List<ListView> classes = lists(nearby.findViewById(R.id.view_classify));
        // Five classes; the fourth has three subclasses, and the chosen one leaves a single goods
        // row.
        waitFor(() -> classes.get(0).getCount() == 5);
        classes.get(0).performItemClick(null, 3, 3);
        waitFor(() -> classes.get(1).getCount() == 3);
        classes.get(1).performItemClick(null, 2, 2);
        assertEquals("汽车服务", text(nearby, R.id.classify));
        waitFor(() -> list.getCount() == 2 && ((NearbyGoodsBean) list.getItemAtPosition(1)).name.equals("精致洗车服务"));

        nearby.findViewById(R.id.area).performClick();
        nearby.findViewById(R.id.view_nearby).findViewById(0x02).performClick();
        // the distance page sits beside the two area lists: a touch at a fifth of its width picks 100m
        View slider = ((ViewGroup) area.get(0).getParent().getParent()).getChildAt(1);
        long t = SystemClock.uptimeMillis();
        // A press and release 20 ms apart at a fifth of the width.
        float x = slider.getWidth() * 0.2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 10, 0));
        waitFor(() -> list.getCount() == 1);
        // Only the header remains, and the filter panel has closed.
        assertEquals(View.GONE, nearby.findViewById(R.id.filter_view).getVisibility());
    }

    /** The seconds that a goods row's countdown shows, from its days, hours, minutes and seconds. */
    private static long countdown(View clock) {
        // Each run of non-digits becomes a space, so four numbers remain; for parts 1, 2, 3, 4 the
        // result is ((1*24+2)*60+3)*60+4 = 93784 seconds.
        String[] p = ((TextView) clock).getText().toString().replaceAll("[^0-9]+", " ").trim().split(" ");
        return ((Long.parseLong(p[0]) * 24 + Long.parseLong(p[1])) * 60 + Long.parseLong(p[2])) * 60 + Long.parseLong(p[3]);
    }

    @Test
    public void nearbyGoodsRowsShowAWholeReturnAndTickOnceASecondAfterBeingReattached() {
        start();
        Fragment tab = tab(1, R.string.page_nearby);
        ListView list = list(child(tab, FragmentNearbyContent.class).getView());
        waitFor(() -> list.getCount() > 1);
        // The row is built by the adapter and attached to the content view by hand, outside the
        // list.
        View row = list.getAdapter().getView(1, null, list);
        ViewGroup host = main.findViewById(android.R.id.content);
        host.addView(row);
        host.removeView(row); // scrolled out and back in before its next tick
        host.addView(row);
        long left = countdown(row.findViewById(R.id.times));
        // One second of looper time must lower the countdown by exactly one, not two.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(left - 1, countdown(row.findViewById(R.id.times)));

        ((NearbyGoodsBean) list.getItemAtPosition(1)).returnintegral = "4"; // a whole number, without a dot
        // Integer points show without a decimal part.
        assertEquals("返还积分：4", text(list.getAdapter().getView(1, null, list), R.id.integral));
    }

    @Test
    public void nearbyFiltersAskAgainForAListThatFailedToLoad() throws Exception {
        start();
        View nearby = tab(1, R.string.page_nearby).getView();
        nearby.findViewById(R.id.area).performClick();
        List<ListView> area = lists(nearby.findViewById(R.id.view_nearby));
        waitFor(() -> area.get(0).getCount() == 4);
        // A stopped server makes the sub-list request for this area fail.
        System.setProperty(GetData.SERVER_PROPERTY, Variants.stopped());
        area.get(0).performItemClick(null, 2, 2);
        settle();
        System.setProperty(GetData.SERVER_PROPERTY, shared);
        // Picking another area and then the failed one again must ask the server anew and fill the
        // sub-list.
        area.get(0).performItemClick(null, 1, 1);
        area.get(0).performItemClick(null, 2, 2);
        waitFor(() -> area.get(1).getCount() == 3);

        nearby.findViewById(R.id.classify).performClick();
        List<ListView> classes = lists(nearby.findViewById(R.id.view_classify));
        waitFor(() -> classes.get(0).getCount() == 5);
        // The same failure and retry, this time for the class filter.
        System.setProperty(GetData.SERVER_PROPERTY, Variants.stopped());
        classes.get(0).performItemClick(null, 3, 3);
        settle();
        System.setProperty(GetData.SERVER_PROPERTY, shared);
        classes.get(0).performItemClick(null, 1, 1);
        classes.get(0).performItemClick(null, 3, 3);
        waitFor(() -> classes.get(1).getCount() == 3);
    }

    @Test
    public void businessPagesTheCitysMerchantsAndOpensOne() throws Exception {
        // A backend with 14 merchants for the city.
        System.setProperty(GetData.SERVER_PROPERTY, Variants.manyShops());
        start();
        View business = tab(2, R.string.page_business).getView();
        PullToRefreshListView pull = business.findViewById(R.id.pull_refresh_list);
        ListView list = pull.getRefreshableView();
        // One header plus a first page of 10.
        waitFor(() -> list.getCount() == 11);
        pull(pull, -150);
        // 15 rows are the header and all 14 merchants, the last page holding 4.
        waitFor(() -> list.getCount() == 15);
        assertEquals(14, list.getAdapter().getCount() - 1);
        BusinessBean shop = (BusinessBean) list.getItemAtPosition(12);
        list.performItemClick(null, 12, 0);
        assertEquals(BusinessDetailsActivity.class.getName(), opened());
        assertEquals(shop.shopid, last.getIntExtra("shopid", -1));
        // back on the tab, a new view of the kept list: the short last page still ends the paging
        tab(0, R.string.page_home);
        PullToRefreshListView again = tab(2, R.string.page_business).getView().findViewById(R.id.pull_refresh_list);
        ListView shops = again.getRefreshableView();
        waitFor(() -> shops.getCount() == 15);
        pull(again, -150);
        settle();
        // Back on the tab, the list is rebuilt from the kept data: a pull up adds nothing, since a
        // short last page ends the paging.
        assertEquals(15, shops.getCount());
    }

    private static int number(String text) {
        // Drops every non-digit, so a label such as "points: 120" gives 120; a label with no digit
        // makes parseInt throw.
        return Integer.parseInt(text.replaceAll("[^0-9]", ""));
    }

    @Test
    public void memberTabAsksToLogInThenShowsTheAccountAndItsPages() throws Exception {
        // A concurrent list, since the server side appends while the test reads.
        List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        // A backend that records each request it receives into asked.
        String server = Variants.recording(asked);
        System.setProperty(GetData.SERVER_PROPERTY, server);
        // 137 followed by eight digits of nanoTime, zero-padded: 4321 gives 13700004321, a fresh
        // number for each run.
        String mobile = String.format("137%08d", System.nanoTime() % 100000000L);
        get(GetData.registercode(mobile));
        // The registration code is read from the backend's own store of sent codes.
        String code = Backend.SMS.get(mobile);
        get(GetData.UserRegister(mobile, "123456", "", "测试", mobile, "", "", "1990-01-01", "", "", 1, code));
        // The user's uid, so that goods can be put into their cart before the app starts.
        int uid = JSON.parseObject(get(GetData.getUserInfo(mobile))).getJSONArray("data").getJSONObject(0).getIntValue("uid");
        get(GetData.setcartlist(2, 1, "", "") + "&uid=" + uid);
        start();
        Fragment vip = tab(3, R.string.page_vip);
        View user = child(vip, FragmentUser.class).getView();
        // Before login, the logged-out panel shows and logout is hidden.
        assertEquals(View.VISIBLE, user.findViewById(R.id.layout_noLogin).getVisibility());
        assertEquals(View.GONE, user.findViewById(R.id.logout).getVisibility());
        waitFor(() -> text(user, R.id.kefu).equals("客服电话：400-800-1234"));
        user.findViewById(R.id.kefu).performClick();
        assertEquals(Intent.ACTION_CALL, opened());
        assertEquals("tel:400-800-1234", last.getDataString());

        ImageView photo = user.findViewById(R.id.photo);
        // The placeholder is kept, so the loaded photo can be told apart from it later.
        Object placeholder = photo.getDrawable();
        user.findViewById(R.id.my_order).performClick();
        // Logged out, my_order only asks; dismissing with the negative button shows the login
        // page.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNull(opened());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        View login = child(vip, FragmentLogin.class).getView();
        ((FormEditText) login.findViewById(R.id.username)).setText(mobile);
        ((FormEditText) login.findViewById(R.id.pwd)).setText("123456");
        login.findViewById(R.id.login).performClick();
        // Waits until the account page is back on screen with the logged-in panel.
        waitFor(() -> user.isShown() && user.findViewById(R.id.layout_login).getVisibility() == View.VISIBLE);
        assertEquals(mobile, text(user, R.id.realname));
        assertEquals("余额：0.00元", text(user, R.id.funds));
        // The points before signing in, the base for the +5 check.
        int points = number(text(user, R.id.integral));
        waitFor(() -> photo.getDrawable() != placeholder);
        waitFor(() -> App.getInstance().mFloatLayout != null); // the cart holds goods: the floating cart shows

        user.findViewById(R.id.sign).performClick();
        waitFor(() -> number(text(user, R.id.integral)) == points + 5);
        // A second sign-in on the same day is refused with a toast.
        user.findViewById(R.id.sign).performClick();
        waitFor(() -> "今天已签到".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty(GetData.SERVER_PROPERTY, Variants.recording(new ArrayList<>())); // knows no such user
        user.findViewById(R.id.sign).performClick();
        // With a backend that knows no such user, the signing dialog must still close.
        Dialog signing = ShadowDialog.getLatestDialog();
        waitFor(() -> !signing.isShowing());
        System.setProperty(GetData.SERVER_PROPERTY, server);

        int[] entries = {R.id.my_order, R.id.my_collect, R.id.item_01, R.id.item_02, R.id.item_08, R.id.item_03,
                R.id.item_04, R.id.address_manager, R.id.opinion, R.id.layout_login};
        Class<?>[] pages = {ActivityMyOrder.class, MFavoritesActivity.class, UserRecordActivity.class, ActivityRecharge.class,
                ActivityIntegral.class, IntegralRecordActivity.class, CouponActivity.class, ActivityAddressManager.class,
                FeedbackListActivity.class, ActivityUserMsg.class};
        // Each entry of the logged-in page opens the page at the same index.
        for (int i = 0; i < entries.length; i++) {
            user.findViewById(entries[i]).performClick();
            assertEquals(pages[i].getName(), opened());
        }

        user.findViewById(R.id.logout).performClick();
        // Logout clears the login and switches the panels back.
        assertNull(App.getInstance().getLoginBean());
        assertEquals(View.VISIBLE, user.findViewById(R.id.layout_noLogin).getVisibility());
        assertEquals(View.GONE, user.findViewById(R.id.layout_login).getVisibility());

        // a new start logs in again with the username and password saved at the login
        start();
        View again = child(tab(3, R.string.page_vip), FragmentUser.class).getView();
        waitFor(() -> again.findViewById(R.id.layout_login).getVisibility() == View.VISIBLE);
        assertEquals(mobile, text(again, R.id.realname));
        // The exact path /UserLogin was asked, and no recorded /UserLogin request contains
        // password, so the credentials were not sent in the request line.
        assertTrue(asked.contains("/UserLogin"));
        assertFalse(asked.stream().anyMatch(u -> u.startsWith("/UserLogin") && u.contains("password")));
    }

    private View more() {
        return child(tab(4, R.string.page_more), FragmentMore.class).getView();
    }

    @Test
    public void moreTabKeepsTheSoundSwitchShowsAndClearsTheCacheChecksForUpdatesAndOpensItsPages() throws Exception {
        start();
        View more = more();
        assertEquals("当前版本：1.0", text(more, R.id.version_number));
        Switch sound = more.findViewById(R.id.voice);
        // Sound starts on; the new view built after switching tabs reads off, so the choice
        // outlives the view.
        assertTrue(sound.isChecked());
        sound.performClick();
        tab(0, R.string.page_home);
        assertFalse(((Switch) (more = more()).findViewById(R.id.voice)).isChecked());

        TextView cache = more.findViewById(R.id.relativelayout_num_cache);
        // The cache size is shown with a unit, which ends in B for a small cache.
        waitFor(() -> cache.getText().toString().endsWith("B"));
        // 5 << 20 is 5,242,880 bytes, 5 MB, so the label after a resume starts with 5. and ends in
        // M.
        java.nio.file.Files.write(new File(main.getCacheDir(), "big").toPath(), new byte[5 << 20]);
        controller.pause().resume();
        waitFor(() -> cache.getText().toString().startsWith("5."));
        assertTrue(cache.getText().toString().endsWith("M"));
        more.findViewById(R.id.relativelayout_clear_cache).performClick();
        // Clearing deletes the file and brings the size below a megabyte.
        waitFor(() -> !cache.getText().toString().endsWith("M"));
        assertFalse(new File(main.getCacheDir(), "big").exists());
        // Waits until no cache-size thread is left, so none runs on into the next test.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getSimpleName().equals("CalculateCacheThread")));

        more.findViewById(R.id.relativelayout_online_upgrade).performClick();
        waitFor(() -> "暂无更新！".equals(ShadowToast.getTextOfLatestToast()));
        // A variant backend offering a new version that the user may decline.
        System.setProperty(GetData.SERVER_PROPERTY, Variants.newVersion(false));
        more.findViewById(R.id.relativelayout_online_upgrade).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("升级到车厘子v2", ((TextView) update.findViewById(R.id.update_title)).getText().toString());
        update.findViewById(R.id.update_ok).performClick();
        assertEquals(Intent.ACTION_VIEW, opened());
        assertTrue(last.getDataString().endsWith("/mm.apk"));
        // Accepting opens the download link and closes the dialog.
        assertFalse(update.isShowing());

        more.findViewById(R.id.relativelayout_shop_fav).performClick();
        ActivityQrCode qr = next(main, ActivityQrCode.class);
        // The QR image is read back pixel by pixel and decoded with ZXing, so the test checks what
        // the code actually holds.
        Bitmap code = ((android.graphics.drawable.BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        assertEquals("www.sample-shop.example", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());

        more.findViewById(R.id.relativelayout_share).performClick();
        assertEquals(ActivityShare.class.getName(), opened());
        assertEquals(main.getString(R.string.app_name), last.getStringExtra("name"));
        assertEquals(main.getString(R.string.app_info), last.getStringExtra("more"));
        more.findViewById(R.id.relativelayout_item_learncar).performClick();
        assertEquals(ActivityActicleClass.class.getName(), opened());
        assertEquals("文章资讯", last.getStringExtra("article"));
        // Each remaining entry of the more tab opens the page at the same index.
        int[] entries = {R.id.relativelayout_cherry_help, R.id.relativelayout_item_feedback, R.id.relativelayout_integral_rules,
                R.id.choice_city, R.id.relativelayout_site_news, R.id.relativelayout_app_introduct};
        Class<?>[] pages = {ActivityHelp.class, FeedbackActivity.class, ActivityIntegralRules.class, ActivityCity.class,
                ActivityLogin.class, ApplicationIntroductionActivity.class};
        for (int i = 0; i < entries.length; i++) {
            more.findViewById(entries[i]).performClick();
            assertEquals(pages[i].getName(), opened());
        }
    }

    @Test
    public void aForcedUpdateCannotBeDismissed() throws Exception {
        System.setProperty(GetData.SERVER_PROPERTY, Variants.newVersion(true));
        start();
        more().findViewById(R.id.relativelayout_online_upgrade).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog update = ShadowDialog.getLatestDialog();
        // A forced update hides the cancel button, and the back key does not close it.
        assertEquals(View.GONE, update.findViewById(R.id.update_cancel).getVisibility());
        update.onBackPressed();
        update.findViewById(R.id.update_ok).performClick();
        assertEquals(Intent.ACTION_VIEW, opened());
        // Even after the download opens, the dialog stays up.
        assertTrue(update.isShowing());
    }

    @Test
    public void pointsRulesCloseTheirLoadingDialogWhenTheAnswerCannotBeRead() throws Exception {
        // A backend whose rules reply cannot be parsed.
        System.setProperty(GetData.SERVER_PROPERTY, Variants.unreadableRules());
        android.support.v4.app.FragmentManager pages = start().getSupportFragmentManager();
        pages.beginTransaction().add(new FragmentIntegralRules(), null).commit();
        pages.executePendingTransactions();
        // The loading dialog is up once the fragment is added and must close after the unreadable
        // reply.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing());
    }
}
