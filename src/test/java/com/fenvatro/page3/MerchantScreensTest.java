/*
 * Checks the merchant screens against a separate BigShop backend that each test starts in place of
 * the shared one. Before each test, the server property is saved and repointed, and Beijing is
 * chosen as the city. After each test, the property is restored. The tests page through a
 * merchant's goods and stores with a synthetic pull-up gesture, then follow the intents that taps
 * start: goods details, share, a phone call and the map. A third test checks that an unknown shop
 * id leaves the screens empty and starts nothing.
 */
package com.fenvatro.page3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.fenvatro.bean.GoodsListBean;
import com.fenvatro.details.GoodsDetailsActivity;
import com.fenvatro.network.GetData;
import com.fenvatro.page5.ActivityShare;
import com.galbelia.mm.App;
import com.galbelia.mm.AppTest;
import com.galbelia.mm.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.BigShop;

@RunWith(RobolectricTestRunner.class)
public class MerchantScreensTest extends AppTest {
    /**
     * The server URL in force before this test, restored afterwards. AppTest's static block sets
     * the property when absent, so it is non-null here.
     */
    private String shared;

    /** Shop 1 of its own backend has more goods and stores than a page; the city is Beijing. */
    @Before
    public void bigShop() throws Exception {
        // Saved before being overwritten, because other test classes keep using the shared backend
        // through the same system property.
        shared = System.getProperty(GetData.SERVER_PROPERTY);
        System.setProperty(GetData.SERVER_PROPERTY, BigShop.start());
        chooseBeijing();
    }

    @After
    public void sharedBackend() {
        // Without this, later test classes would talk to this class's BigShop instead of the
        // shared backend.
        System.setProperty(GetData.SERVER_PROPERTY, shared);
    }

    /**
     * setup() takes the activity through create, start and resume, so its first request has
     * already been sent when this returns.
     */
    private static BusinessDetailsActivity merchant(int shopid) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BusinessDetailsActivity.class).putExtra("shopid", shopid);
        return Robolectric.buildActivity(BusinessDetailsActivity.class, start).setup().get();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Drags the list up from its last row, as a user asking for more. */
    private static void pullUp(PullToRefreshListView view) {
        ListView list = view.getRefreshableView();
        // Scrolls to the last row and waits until it is actually visible, since the pull-up
        // gesture only counts from the end of the list.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() - 10;
        // Sends down, move, move, up, each 20 ms later and 150 px higher than the last. For
        // example, with a height of 800 the touch goes from y = 790 to 340, a 450 px upward drag.
        for (int i = 0; i < 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, y - i * 150, 0));
        }
    }

    @Test
    public void merchantPageShowsItsGoodsPageByPageOpensOneAndSharesTheMerchant() {
        BusinessDetailsActivity shop = merchant(1);
        waitFor(() -> text(shop, R.id.name).length() > 0);
        assertEquals("鲜果优选", text(shop, R.id.name));
        assertEquals("电话：010-65120001", text(shop, R.id.tel));
        assertEquals("地址：北京市东城区王府井大街88号", text(shop, R.id.address));

        PullToRefreshListView pull = shop.findViewById(R.id.pull_refresh_list);
        ListView list = pull.getRefreshableView();
        // Row 0 is not goods (the loop below starts at 1), so 11 rows means a first page of 10
        // goods. Reaching 16 means a second page of 5.
        waitFor(() -> list.getCount() == 11);
        pullUp(pull);
        waitFor(() -> list.getCount() == 16);
        Set<Integer> ids = new HashSet<>();
        for (int i = 1; i < list.getCount(); i++) ids.add(((GoodsListBean) list.getItemAtPosition(i)).id);
        // Fifteen distinct ids show that the two pages did not overlap or repeat goods.
        assertEquals(15, ids.size());
        // the last page was short: a further pull-up asks for no page again
        pullUp(pull);
        // A fixed 1.5 s pause, because a request that is never made cannot be waited for. The
        // count must stay at 16 afterwards.
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(16, list.getCount());

        // Position 12 lies in the second page, so opening it checks that appended rows are
        // clickable too.
        GoodsListBean goods = (GoodsListBean) list.getItemAtPosition(12);
        list.performItemClick(null, 12, 0);
        Intent open = Shadows.shadowOf(shop).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(goods.id, open.getIntExtra("goodsId", -1));

        // The second tab swaps the goods list for a web view holding the merchant's description.
        shop.findViewById(R.id.rb02).performClick();
        WebView web = shop.findViewById(R.id.web);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, pull.getVisibility());
        assertTrue(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("产地直供"));

        shop.findViewById(R.id.share).performClick();
        Intent share = Shadows.shadowOf(shop).getNextStartedActivity();
        assertEquals(ActivityShare.class.getName(), share.getComponent().getClassName());
        assertEquals("鲜果优选", share.getStringExtra("name"));
        assertEquals("北京市东城区王府井大街88号", share.getStringExtra("more"));
        assertTrue(share.getStringExtra("img").endsWith("/img/shop1.png"));
    }

    @Test
    public void merchantStoresPageByPageThenAStoreIsCalledAndShownOnTheMap() {
        BusinessDetailsActivity shop = merchant(1);
        waitFor(() -> text(shop, R.id.name).length() > 0);
        shop.findViewById(R.id.check).performClick();
        BusinessShopListActivity stores = next(shop, BusinessShopListActivity.class);
        PullToRefreshListView pull = stores.findViewById(R.id.pull_refresh_list);
        ListView list = pull.getRefreshableView();
        // As with goods, row 0 is not a store. 11 then 13 means pages of 10 and 2 stores.
        waitFor(() -> list.getCount() == 11);
        pullUp(pull);
        waitFor(() -> list.getCount() == 13);

        // Position 1 is the first store.
        list.performItemClick(null, 1, 0);
        StoresActivity store = next(stores, StoresActivity.class);
        waitFor(() -> text(store, R.id.name).length() > 0);
        assertEquals("鲜果优选王府井店", text(store, R.id.name));
        assertEquals("北京市东城区王府井大街88号", text(store, R.id.address));
        assertEquals("工作时间：09:00-21:00", text(store, R.id.worktiem));

        store.findViewById(R.id.mobilephone).performClick();
        Intent call = Shadows.shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dial URI is the merchant's phone number with the "电话：" label dropped.
        assertEquals("tel:010-65120001", call.getDataString());

        store.findViewById(R.id.address).performClick();
        StoresMapActivity map = next(store, StoresMapActivity.class);
        MapView mapView = map.findViewById(R.id.map);
        waitFor(() -> !mapView.getMap().getMapScreenMarkers().isEmpty());
        List<Marker> markers = mapView.getMap().getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertEquals("北京市东城区王府井大街88号", markers.get(0).getTitle());
        // The 1e-6 tolerance only allows for floating-point rounding of the coordinates.
        assertEquals(39.9145, markers.get(0).getPosition().latitude, 1e-6);
        assertEquals(116.4105, markers.get(0).getPosition().longitude, 1e-6);
    }

    @Test
    public void unknownMerchantOrStoreShowsNothingAndGoesNowhere() {
        BusinessDetailsActivity shop = merchant(999);
        // Shop 999 does not exist on BigShop. The test idles until the latest dialog is no longer
        // showing before checking that the name stayed empty.
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(shop, R.id.name));
        // With no merchant loaded, the store-list button shows a toast instead of starting an
        // activity.
        shop.findViewById(R.id.check).performClick();
        assertNull(Shadows.shadowOf(shop).getNextStartedActivity());
        assertEquals("数据为空", ShadowToast.getTextOfLatestToast());

        // The store list is opened directly with the unknown id, because the merchant screen would
        // not open it.
        Intent none = new Intent(RuntimeEnvironment.getApplication(), BusinessShopListActivity.class).putExtra("shopid", 999);
        Robolectric.buildActivity(BusinessShopListActivity.class, none).setup();
        waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));

        // Built with no intent extras, so neither the call nor the map button has a store to act
        // on.
        StoresActivity store = Robolectric.buildActivity(StoresActivity.class).setup().get();
        store.findViewById(R.id.mobilephone).performClick();
        store.findViewById(R.id.address).performClick();
        assertNull(Shadows.shadowOf(store).getNextStartedActivity());
        assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
    }
}
