/*
 * Drives the app's first screens under Robolectric: the welcome splash, the guide pager, the city
 * picker, and the main screen with its tabs and floating cart. Each test chains screens by reading
 * the intent an activity started and building the next activity from it. Location fixes go through
 * the shadowed LocationManager, with the geocoder answer set just before. Main screens built here
 * go into one list and are torn down after each test, and several static helpers are also used by
 * TabPagesTest.
 */
package com.galbelia.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatro.bean.CityBean;
import com.fenvatro.bean.ShopCar2Bean;
import com.fenvatro.details.ActivityShopCar;
import com.fenvatro.page1.FragmentHome;
import com.fenvatro.page2.FragmentNearby;
import com.fenvatro.page3.FragmentBusiness;
import com.fenvatro.page4.FragmentVip;
import com.fenvatro.page5.FragmentMoreItem;
import com.fenvatro.view.LetterView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest extends AppTest {
    /** The main screens built here, closed after each test: left open, their float receiver (in the app-wide
     * LocalBroadcastManager) and floating cart window outlive the test and break a later test's looper. */
    private final java.util.List<ActivityController<MainActivity>> mains = new ArrayList<>();

    @After
    public void closeMains() {
        // Runs each recorded controller through pause, stop and destroy, in the order Android ends
        // an activity, including screens that already finished.
        for (ActivityController<MainActivity> main : mains) main.pause().stop().destroy();
    }

    /** The main screen that the activity started, built as next() does and closed after the test. */
    private MainActivity main(android.app.Activity from) {
        // getNextStartedActivity removes the intent it returns, so a later call sees the next
        // started activity or null.
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the started intent keeps its extras, such as city_type, readable through
        // getIntent(); setup() brings the activity up to resumed and visible.
        mains.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
        return mains.get(mains.size() - 1).get();
    }

    /** Feeds a fix through Android's location service, its city and address named by the Geocoder. */
    public static void feedFix(double lat, double lng, String city) {
        Context app = RuntimeEnvironment.getApplication();
        Address address = new Address(Locale.CHINA);
        address.setLocality(city);
        // The address line is the city followed by a fixed street, so 上海市 yields 上海市东城区王府井大街1号, as
        // the push test expects.
        address.setAddressLine(0, city + "东城区王府井大街1号");
        // Set before the fix is delivered, so a lookup that the fix triggers already finds this
        // single address.
        HostShadows.FedGeocoder.fed = Collections.singletonList(address);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Both timestamps are taken at the moment of feeding, so the fix is as new as the call.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation hands the fix to the listeners registered with the shadowed
        // LocationManager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Runs whatever the fix posted to the main looper, so callers can assert on the city and
        // location as soon as this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the welcome screen and lets its one-second delay pass. */
    static WelcomeActivity welcome() {
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // One second of looper time runs the splash's delayed step; the screen must then be
        // finishing, and its started intent is left for the caller to read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(w.isFinishing());
        return w;
    }

    /** The last window of this type the activity added to the window manager (overlays, floating windows). */
    static <T extends View> T window(android.app.Activity a, Class<T> type) {
        // Later matches overwrite earlier ones, so the view added last wins; the result is null
        // when no view matches.
        T found = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (type.isInstance(v)) found = type.cast(v);
        return found;
    }

    static ListView cityList(ActivityCity city) {
        // The refreshable view is the inner ListView whose adapter holds every row, the header
        // included.
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                city.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // More than two rows means the header and the located row plus at least one city from the
        // server, so the list has loaded.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        return list;
    }

    @Test
    public void firstStartShowsTheGuideThenTheCityPickerThenTheMainScreen() {
        ActivityGuide guide = next(welcome(), ActivityGuide.class);
        View start = guide.findViewById(R.id.guide_start);
        assertEquals(View.GONE, start.getVisibility());
        ((android.support.v4.view.ViewPager) guide.findViewById(R.id.guide_pager)).setCurrentItem(2);
        // Moving to index 2, the third guide page, is what reveals the start button.
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        ActivityCity city = next(guide, ActivityCity.class);

        ListView list = cityList(city);
        // header, the located row (not located yet), then 北京市 广州市 上海市 深圳市 by letter
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("广州市", ((CityBean) list.getAdapter().getItem(3)).name);
        LetterView letters = city.findViewById(R.id.letter);
        // Finds the band of S in the letter bar so the touch can be aimed at its middle.
        int s = java.util.Arrays.asList(LetterView.letters).indexOf("S");
        // With n letters over a height h, band s spans s*h/n to (s+1)*h/n, so (s + 0.5)*h/n is its
        // centre; for example, s = 18, n = 27 and h = 540 give y = 370.
        float y = (s + 0.5f) * letters.getHeight() / LetterView.letters.length;
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        // The letter overlay is its own window, so it is found through the window manager rather
        // than in the layout.
        TextView overlay = window(city, TextView.class);
        waitFor(() -> overlay.getVisibility() == View.VISIBLE);
        assertEquals("S", overlay.getText().toString());
        waitFor(() -> list.getSelectedItem() != null);
        // 上海市 is the first city filed under S, ahead of 深圳市, so the jump selects it.
        assertEquals("上海市", ((CityBean) list.getSelectedItem()).name);

        // A fix in 北京市 fills the located row, so the row at position 1 now holds a city.
        feedFix(39.9042, 116.4074, "北京市");
        assertEquals("北京市", ((CityBean) list.getAdapter().getItem(1)).name);
        // Picking the located row saves that city and starts the main screen, which must carry
        // city_type 1.
        list.performItemClick(null, 1, 0);
        MainActivity main = main(city);
        assertEquals(1, main.getIntent().getIntExtra("city_type", -1));
        assertEquals(10, App.getInstance().getCity().cityid);

        // With a city now saved, a second launch skips the guide and picker: main() asserts that
        // the splash went straight to MainActivity and registers that screen for closing.
        main(welcome());
    }

    @Test
    public void cityPickerRefusesAnUnlocatedOrUnservedCityAndKeepsTheSameOne() {
        // The picker is built on its own, without a saved city.
        ActivityCity city = Robolectric.buildActivity(ActivityCity.class).setup().get();
        ListView list = cityList(city);
        assertEquals(View.GONE, city.findViewById(R.id.back).getVisibility());
        // Tapping the located row before any fix has arrived; the idle lets the toast post.
        list.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(city.getString(R.string.locating), ShadowToast.getTextOfLatestToast());
        // A fix in a city the server does not list: the pick is refused with city_none, and no
        // city is saved.
        feedFix(30.27, 120.15, "杭州市");
        list.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(city.getString(R.string.city_none), ShadowToast.getTextOfLatestToast());
        assertNull(App.getInstance().getCity());

        list.performItemClick(null, 4, 0); // 上海市
        assertEquals(20, App.getInstance().getCity().cityid);
        assertEquals(MainActivity.class.getName(), shadowOf(city).getNextStartedActivity().getComponent().getClassName());
        // A second picker, now with a saved city, names it in the title and shows the back button.
        ActivityCity again = Robolectric.buildActivity(ActivityCity.class).setup().get();
        assertEquals("当前城市：上海市", ((TextView) again.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.back).getVisibility());
        // Choosing the city that is already saved only finishes the picker and starts nothing.
        cityList(again).performItemClick(null, 4, 0);
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void mainScreenHasFiveTabsBackGoesHomeThenOutAndTheFloatingCartOpensTheCart() {
        chooseBeijing();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Registered so that closeMains ends this screen and its floating cart window.
        mains.add(controller);
        MainActivity main = controller.get();
        FragmentTabHost host = main.findViewById(android.R.id.tabhost);
        Class<?>[] tabs = {FragmentHome.class, FragmentNearby.class, FragmentBusiness.class, FragmentVip.class,
                FragmentMoreItem.class};
        String[] labels = {"首页", "附近", "商家", "会员", "更多"};
        assertEquals(5, host.getTabWidget().getTabCount());
        // Goes from the last tab to the first, so even the first click moves away from the default
        // home tab; the idle lets the tab's fragment commit before it is looked up by its label
        // tag.
        for (int i = 4; i >= 0; i--) {
            host.getTabWidget().getChildTabViewAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(labels[i], host.getCurrentTabTag());
            assertEquals(labels[i], ((TextView) host.getCurrentTabView().findViewById(R.id.textview)).getText());
            assertTrue(tabs[i].isInstance(main.getSupportFragmentManager().findFragmentByTag(labels[i])));
        }
        host.getTabWidget().getChildTabViewAt(2).performClick();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back from a tab other than home returns to tab 0 and keeps the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(0, host.getCurrentTab());
        assertFalse(main.isFinishing());

        // With an empty cart no floating window exists.
        assertNull(App.getInstance().mFloatLayout);
        App.getInstance().shopCar = new ArrayList<>(Collections.singletonList(new ShopCar2Bean()));
        // A pause and resume with one item in the cart must bring up the floating window, the same
        // instance the window manager holds.
        controller.pause().resume();
        View cartWindow = App.getInstance().mFloatLayout;
        assertTrue(window(main, cartWindow.getClass()) == cartWindow);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) cartWindow.getLayoutParams();
        View cart = cartWindow.findViewById(R.id.cart);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The raw point lies 10 pixels inside the window's position, plus 25 more on y, while
            // setLocation makes the view-local point 10,10; a DOWN then UP at one spot is a tap.
            MotionEvent tap = MotionEvent.obtain(0, 0, action, lp.x + 10, lp.y + 25 + 10, 0);
            tap.setLocation(10, 10);
            cart.dispatchTouchEvent(tap);
        }
        assertEquals(ActivityShopCar.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // On the home tab, back finishes the screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aFedFixSetsTheLocationAndCityAndThePushRegistrationReachesTheBackend() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Waits for the log line the push registration writes on success, proof that its request
        // reached the backend.
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("注册成功")));
        // No fix yet, so the stored location is null and the coordinates keep their defaults.
        assertNull(App.getInstance().aMapLocation);
        assertEquals(39.91667, App.getInstance().geoLat, 1e-6); // 北京 until a fix arrives
        assertEquals(116.41667, App.getInstance().geoLng, 1e-6);
        // The fix replaces the location, the geocoded address line and both coordinates.
        feedFix(31.2304, 121.4737, "上海市");
        assertEquals("上海市", App.getInstance().aMapLocation.getCity());
        assertEquals("上海市东城区王府井大街1号", App.getInstance().location);
        assertEquals(31.2304, App.getInstance().geoLat, 1e-6);
        assertEquals(121.4737, App.getInstance().geoLng, 1e-6);
    }

    @Test
    public void leavingDuringTheSplashOpensNothing() {
        ActivityController<WelcomeActivity> w = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The splash is destroyed before its one-second delay ends, and idling past the delay must
        // then start nothing.
        w.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(w.get()).getNextStartedActivity());
    }
}
