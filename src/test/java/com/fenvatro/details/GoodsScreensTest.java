/*
 * Robolectric tests that drive the goods detail page and the screens reached from it (cart,
 * favourites, search, share and order submission) against a backend reached through GetData
 * requests, then check views, toasts, dialogs and the intents each screen starts. Goods pages
 * opened through open are kept in the static pages list and torn down after each test, so spec
 * choices held app-wide do not carry into the next test. Tests that need an account first call
 * newUser, which registers a fresh mobile number, logs it in and sets it as the app's user. Tests
 * that need other backend data run their body inside on, which swaps the GetData.SERVER_PROPERTY
 * system property and restores it afterwards.
 */
package com.fenvatro.details;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenvatro.adapter.CollectAdapter;
import com.fenvatro.adapter.RecommendAdapter;
import com.fenvatro.bean.GoodsShareBean;
import com.fenvatro.bean.LoginBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.ShareOrderBean;
import com.fenvatro.bean.ShopCar2Bean;
import com.fenvatro.bean.ShopcarBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.fenvatro.page5.ActivityShare;
import com.fenvatro.page5.ShareDialog;
import com.fenvatro.view.FixRadioGroup;
import com.galbelia.mm.App;
import com.galbelia.mm.AppTest;
import com.galbelia.mm.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.Backend;
import server.Variants;

@RunWith(RobolectricTestRunner.class)
public class GoodsScreensTest extends AppTest {
    /**
     * Controllers of every goods page opened through open, in opening order. It is static because
     * the static helpers add to it; leave empties it after each test, so index 0 is the first page
     * opened by the running test.
     */
    static List<ActivityController<GoodsDetailsActivity>> pages = new ArrayList<>();

    @Before
    public void city() {
        chooseBeijing();
    }

    /** The goods pages are left (their spec choices are kept app-wide until a page is destroyed). */
    @After
    public void leave() {
        // Pause, stop and destroy are called in the order the activity lifecycle requires, so each
        // page runs its teardown, including dropping the spec choices it keeps app-wide.
        for (ActivityController<GoodsDetailsActivity> page : pages) page.pause().stop().destroy();
        pages.clear();
    }

    /** Registers a new user and logs in with the login call and parsing of the login screen. */
    static LoginBean newUser() throws Exception {
        // Builds an 11-digit number from the current time in microseconds modulo 10^8, zero-padded
        // after 139. A reading of 123 gives 13900000123, so tests that run one after another get
        // different accounts.
        String mobile = String.format("139%08d", System.nanoTime() / 1000 % 100000000);
        get(GetData.registercode(mobile));
        get(GetData.UserRegister(mobile, "123456", "", "测试", mobile, "", "", "1990-01-01", "", "", 1,
                Backend.SMS.get(mobile)));
        // The login reply is wrapped in a MsgBean whose data is a JSON array string. Its first
        // object is parsed into a LoginBean and set as the app user, and the value is returned
        // through getLoginBean, so callers get what the app now holds.
        MsgBean login = FastJsonUtils.getSingleBean(get(GetData.UserLogin(mobile, "123456")), MsgBean.class);
        App.getInstance().setUser(FastJsonUtils.getSingleBean(new JSONArray(login.data).getJSONObject(0).toString(), LoginBean.class));
        return App.getInstance().getLoginBean();
    }

    /**
     * Reads the stock string of entry sku in the goodsproperty array of the goods detail reply.
     * The test uses it to compare against the page's stock line without hard-coding backend
     * numbers.
     */
    static String skuStock(int goodsId, int sku) throws Exception {
        return JSON.parseArray(FastJsonUtils.getSingleBean(get(GetData.goodsDetail(goodsId)), MsgBean.class).data).getJSONObject(0)
                .getJSONArray("goodsproperty").getJSONObject(sku).getString("stock");
    }

    static GoodsDetailsActivity open(int goodsId) {
        // The goods id goes in the goodsId extra, which is the extra the page reads when it
        // starts.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class).putExtra("goodsId", goodsId);
        // setup runs the activity through create, start and resume. The controller is recorded
        // first so leave can destroy the page even if the wait below fails.
        pages.add(Robolectric.buildActivity(GoodsDetailsActivity.class, start).setup());
        GoodsDetailsActivity goods = pages.get(pages.size() - 1).get();
        // The name line only starts with its label once the details reply has been bound, so this
        // wait marks the page as loaded.
        waitFor(() -> text(goods, R.id.name).startsWith("商品名称"));
        return goods;
    }

    static String text(Activity a, int id) {
        // Assumes the view is a TextView. EditText and Button are TextViews too, so the same
        // helper reads the quantity field and buttons.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Chooses option j of spec group i on the goods page. */
    static void choose(GoodsDetailsActivity goods, int i, int j) {
        // Each child of the goodsproperty layout is one spec group row. Child 1 of that row is its
        // FixRadioGroup, and clicking option j there is what the page reacts to when it recomputes
        // price and stock.
        LinearLayout row = (LinearLayout) ((LinearLayout) goods.findViewById(R.id.goodsproperty)).getChildAt(i);
        ((FixRadioGroup) row.getChildAt(1)).getChildAt(j).performClick();
    }

    /** Taps add-to-cart and then the dialog's button (positive: stay, negative: to the cart). */
    static void addToCart(GoodsDetailsActivity goods, int button) {
        // Clears the last recorded dialog so a dialog left from an earlier step cannot satisfy the
        // wait below.
        ShadowAlertDialog.reset();
        click(goods, R.id.add_shoppingCar);
        // ProgressDialog extends AlertDialog, so without the instanceof check the loading dialog
        // shown during the request would be taken for the confirmation dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        // The condition already holds, so this call is used only for what waitFor does before it
        // returns, letting the button's effects run before the caller checks them.
        waitFor(() -> true);
    }

    static ListView list(Activity a, int id) {
        // PullToRefreshListView wraps the ListView that actually holds the rows and header.
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    static ListAdapter rows(ListView list) {
        // The list has a header, so its adapter is a HeaderViewListAdapter. Unwrapping it gives
        // counts and items without the header: a list with a header and 3 items reports 3 here.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Row i of a pull-to-refresh list (child 0 is its header). */
    static View row(ListView list, int i) {
        // Child views are counted on screen with the header first, so data row 0 is child 1. This
        // only holds while the list is scrolled to the top.
        return list.getChildAt(i + 1);
    }

    static void toast(String text) {
        // Waits for the exact text rather than asserting at once, because toasts after network
        // replies appear only once the reply is handled.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Intent started(Activity a, Class<?> type) {
        // getNextStartedActivity removes the intent from the recorded queue, so each call checks a
        // different start. If nothing was started it returns null and the getComponent call
        // throws.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void goodsShowsItsDetailsAndThePriceAndStockFollowTheChosenSkuAndQuantity() throws Exception {
        GoodsDetailsActivity goods = open(5);
        assertEquals("商品名称：智能手机X1", text(goods, R.id.name));
        assertEquals("商品介绍：全面屏，超长待机", text(goods, R.id.intro));
        assertEquals("商品价格：￥1999.00", text(goods, R.id.price));
        assertEquals(2, ((at.technikum.mti.fancycoverflow.FancyCoverFlow) goods.findViewById(R.id.fancyCoverFlow)).getAdapter().getCount());
        // The description is loaded into the WebView as data with a base URL, so its last loaded
        // data must contain text from the goods introduction.
        assertTrue(shadowOf((android.webkit.WebView) goods.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data.contains("超长待机"));
        assertEquals("剩余库存：" + skuStock(5, 0), text(goods, R.id.stock)); // the first option of each group: 银色 64G
        // Moves the quantity up before a SKU is chosen; the later assertions show what the page
        // holds after the SKU change.
        click(goods, R.id.plus);
        choose(goods, 1, 1); // 128G
        assertEquals("剩余库存：" + skuStock(5, 1), text(goods, R.id.stock));
        // Choosing the 128G option doubles the shown price, from 1999.00 to 3998.00.
        assertEquals("商品价格：￥3998.00", text(goods, R.id.price));
        click(goods, R.id.plus);
        assertEquals("2", text(goods, R.id.num));
        // The second plus runs into the purchase limit of 2: the field shows 2 and the page
        // reports the maximum in a toast.
        assertEquals("商品最大购买数量为2", ShadowToast.getTextOfLatestToast());
        click(goods, R.id.minus);
        // The first minus takes 2 to 1 and the second is refused at the minimum of 1, which again
        // shows as a toast.
        click(goods, R.id.minus);
        assertEquals("1", text(goods, R.id.num));
        assertEquals("商品最小购买数量为1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentsAndSharesShowInTheirTabsAndAShareOpensWithRepliesAndFullScreenImages() {
        GoodsDetailsActivity goods = open(1);
        ListView comments = list(goods, R.id.comment), shares = list(goods, R.id.show);
        // Both tabs load from separate requests, so the test waits until each list has rows before
        // comparing the tab titles with the counts.
        waitFor(() -> rows(comments).getCount() > 0 && rows(shares).getCount() > 0);
        assertEquals("商品评价(" + rows(comments).getCount() + ")", text(goods, R.id.rb2));
        assertEquals("晒单(" + rows(shares).getCount() + ")", text(goods, R.id.rb3));
        click(goods, R.id.rb3);
        assertEquals(View.VISIBLE, goods.findViewById(R.id.show).getVisibility());
        int last = rows(shares).getCount(); // the seeded share is the oldest
        // Positions on the ListView include the header, so position last, equal to the item count,
        // is the final data row; with 4 shares it is position 4, the fourth share.
        assertEquals("红富士苹果晒单", ((GoodsShareBean) shares.getItemAtPosition(last)).title);
        // The view argument is null because the click is dispatched by position; the page's item
        // listener reads the share from that position.
        shares.performItemClick(null, last, 0);

        OrderShareDetailActivity detail = next(goods, OrderShareDetailActivity.class);
        ListView replies = list(detail, R.id.pull_refresh_list);
        waitFor(() -> rows(replies).getCount() > 0);
        assertEquals("看起来很不错！", ((ShareOrderBean) rows(replies).getItem(0)).content);
        assertEquals("收到啦，非常新鲜，家人都爱吃。", text(detail, R.id.content));
        click(detail, R.id.threeImgView);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's showImage container holds the ViewPager as its first child.
        ViewPager images = (ViewPager) ((ViewGroup) popup.getContentView().findViewById(R.id.showImage)).getChildAt(0);
        assertEquals(3, images.getAdapter().getCount());
        // Tapping the third thumbnail opens the viewer on index 2 of its 3 images.
        assertEquals(2, images.getCurrentItem());

        // a share of two pictures bound to a recycled row of three shows no third picture
        View row = rows(shares).getView(last - 1, null, shares);
        ImageView third = row.findViewById(R.id.threeImg);
        waitFor(() -> third.getDrawable() != null);
        // Goods 4 has its own share list, and the last row of that list holds two pictures.
        ListView two = list(open(4), R.id.show);
        waitFor(() -> rows(two).getCount() > 0);
        // Passing the earlier row as convertView makes the adapter rebind that same view, so the
        // assertion checks that the old third picture is cleared rather than left showing.
        rows(two).getView(rows(two).getCount() - 1, row, two);
        assertNull(third.getDrawable());
    }

    @Test
    public void favouringNeedsALoginAndThenAddsAndRemovesTheFavourite() throws Exception {
        GoodsDetailsActivity goods = open(3);
        CheckBox collect = goods.findViewById(R.id.collect);
        collect.performClick();
        // Without a user the favourite box leads to the login screen instead of calling the
        // backend.
        started(goods, ActivityLogin.class);
        assertNull(shadowOf(goods).getNextStartedActivity()); // one login screen, not two
        // The box must not stay checked when the tap was turned into a login request.
        assertFalse(collect.isChecked());

        LoginBean user = newUser();
        collect.performClick();
        toast("收藏成功");
        // The backend's favourites list is read directly to confirm the add reached the server,
        // not just the checkbox.
        assertTrue(get(GetData.CollectList(user.uid, 10, 1)).contains("\"goodsid\":3"));
        GoodsDetailsActivity again = open(3);
        CheckBox box = again.findViewById(R.id.collect);
        // A second page for the same goods shows the favourite as already set.
        assertTrue(box.isChecked());
        // Unfavouring needs the favourite's id, which the reopened page fetches after showing the
        // box checked, so the test waits half a second before tapping.
        long settled = System.currentTimeMillis() + 500; // the page has learnt the favourite's id
        waitFor(() -> System.currentTimeMillis() > settled);
        box.performClick();
        toast("取消收藏成功");
        assertFalse(get(GetData.CollectList(user.uid, 10, 1)).contains("\"goodsid\":3"));
    }

    @Test
    public void cartListsTotalsEditsDeletesAndOpensItsRows() throws Exception {
        newUser();
        // One-element array so the receiver can write into it from the anonymous class. -1 means
        // no broadcast has arrived yet.
        int[] floatState = {-1};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The com.fenvatro.float broadcast carries the cart state in its state extra; the
                // test records the latest value.
                floatState[0] = intent.getIntExtra("state", -1);
            }
        }, new IntentFilter("com.fenvatro.float"));
        GoodsDetailsActivity apple = open(1);
        // Group 0, option 1 is the larger pack; with the quantity raised to 2 the row later shows
        // X2 at 39.90.
        choose(apple, 0, 1); // 10斤装, at the page's price 39.90
        click(apple, R.id.plus);
        // Positive button keeps the user on the goods page; the broadcast sent by the add should
        // then report state 1.
        addToCart(apple, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, floatState[0]);
        GoodsDetailsActivity mango = open(2);
        // Negative button goes to the cart, which next then picks up as the started
        // ActivityShopCar.
        addToCart(mango, DialogInterface.BUTTON_NEGATIVE);

        ActivityShopCar car = next(mango, ActivityShopCar.class);
        ListView list = list(car, R.id.pull_refresh_list);
        waitFor(() -> rows(list).getCount() == 2);
        assertEquals("￥39.90", ((TextView) row(list, 0).findViewById(R.id.price)).getText().toString());
        assertEquals("X2", ((TextView) row(list, 0).findViewById(R.id.num_text)).getText().toString());
        assertEquals("海南金煌芒果", ((TextView) row(list, 1).findViewById(R.id.title)).getText().toString());
        row(list, 0).findViewById(R.id.select).performClick();
        // Selecting the apple row alone gives 2 × 39.90 = 79.80 and two items to check out.
        assertEquals("合计：79.80元", text(car, R.id.count));
        assertEquals("去结算(2)", text(car, R.id.account));
        row(list, 0).findViewById(R.id.check_dikou).performClick();
        // Using the points deduction takes 10.00 off for 1000 points: 79.80 − 10.00 = 69.80 plus
        // 1000 points.
        assertEquals("合计：69.80元+1000积分", text(car, R.id.count));
        // Rows have their own select view, so the select-all button is looked up inside the parent
        // of the account view to avoid matching a row's.
        Button all = ((View) car.findViewById(R.id.account).getParent()).findViewById(R.id.select); // rows have a "select" too
        all.performClick();
        assertEquals("取消", all.getText().toString());
        // Selecting all adds the mango: 99.60 − 69.80 shows its price is 29.80, while the apple
        // keeps its deduction.
        assertEquals("合计：99.60元+1000积分", text(car, R.id.count));

        click(car, R.id.btnEdit);
        // Edit mode swaps each row's display for an edit view, and the wait lets the rebound rows
        // show it.
        waitFor(() -> row(list, 1).findViewById(R.id.edit_view).getVisibility() == View.VISIBLE);
        row(list, 1).findViewById(R.id.plus).performClick();
        // Raising the mango by one adds another 29.80: 99.60 + 29.80 = 129.40. The total follows a
        // server update, hence the wait.
        waitFor(() -> "合计：129.40元+1000积分".equals(text(car, R.id.count)));
        row(list, 0).findViewById(R.id.select).performClick(); // only the mango stays selected
        click(car, R.id.delete);
        toast("删除成功");
        waitFor(() -> rows(list).getCount() == 1);
        // After deleting one of two rows the cart is not empty, so the state broadcast still
        // reports 1.
        assertEquals(1, floatState[0]);

        row(list, 0).findViewById(R.id.layout_content).performClick();
        // Tapping a cart row opens the goods page for that row's product; the apple row left is
        // goods 1.
        assertEquals(1, started(car, GoodsDetailsActivity.class).getIntExtra("goodsId", 0));
        all.performClick();
        click(car, R.id.delete);
        waitFor(() -> rows(list).getCount() == 0);
        // Emptying the cart is reported as state 0.
        assertEquals(0, floatState[0]);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void buyNowOpensTheOrderScreenWithTheChosenItem() throws Exception {
        LoginBean user = newUser();
        get(GetData.SetUserAddress(1, 10, 102, "建国路1号", user.uid, "测试", "100022", "13900000000", "13900000000", 1, 0));
        GoodsDetailsActivity goods = open(5);
        // Group 1, option 1 is the 128G SKU, which costs 3998.00 per item.
        choose(goods, 1, 1);
        click(goods, R.id.plus);
        click(goods, R.id.bugNow);
        Intent order = started(goods, ActivityOrderSubmit.class);
        // The extras pass the goods type, buy type, goods id and the chosen SKU's price, display
        // price and score; the cart line inside goodsjson carries quantity 2 and the spec ids of
        // the chosen options.
        assertEquals(1, order.getIntExtra("goodsType", 0));
        assertEquals(1, order.getIntExtra("buyType", 0));
        assertEquals(5, order.getIntExtra("goodsid", 0));
        assertEquals("3998.00", order.getStringExtra("price"));
        assertEquals("￥3998.00", order.getStringExtra("fprice"));
        assertEquals("400", order.getStringExtra("score"));
        ShopcarBean.GoodsBean item = ((List<ShopcarBean>) order.getSerializableExtra("goodsjson")).get(0).goods.get(0);
        assertEquals(2, item.goodsnum);
        assertEquals("5-8", item.sgaids);
        // the chosen SKU costs what the page shows, on the order screen and in the order made
        ActivityOrderSubmit screen = Robolectric.buildActivity(ActivityOrderSubmit.class, order).setup().get();
        assertEquals("￥3998.00", text(screen, R.id.goods_price));
        waitFor(() -> text(screen, R.id.name).length() > 0);
        CheckoutScreensTest.choose(screen, 0, 0, 1);
        assertEquals("3998.00", CheckoutScreensTest.submit(screen, null).getString("price"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cartCheckoutOpensTheOrderScreenWithTheSelectedRowsAndReloadsAfterTheOrder() throws Exception {
        LoginBean user = newUser();
        get(GetData.SetUserAddress(1, 10, 102, "建国路1号", user.uid, "测试", "100022", "13900000000", "13900000000", 1, 0));
        // Goods 1 is added with the positive button so the test stays on its page; goods 2 is
        // added with the negative one, which opens the cart.
        addToCart(open(1), DialogInterface.BUTTON_POSITIVE);
        GoodsDetailsActivity mango = open(2);
        addToCart(mango, DialogInterface.BUTTON_NEGATIVE);
        ActivityShopCar car = next(mango, ActivityShopCar.class);
        ListView list = list(car, R.id.pull_refresh_list);
        waitFor(() -> rows(list).getCount() == 2);
        // Only the first row is selected, so checkout must send just that row.
        row(list, 0).findViewById(R.id.select).performClick();
        click(car, R.id.account);

        // The cart starts checkout for a result, so its reply can make the cart reload afterwards.
        ShadowActivity.IntentForResult checkout = shadowOf(car).getNextStartedActivityForResult();
        assertEquals(ActivityOrderSubmit2.class.getName(), checkout.intent.getComponent().getClassName());
        List<ShopCar2Bean> chosen = (List<ShopCar2Bean>) checkout.intent.getSerializableExtra("shopcar");
        assertEquals(1, chosen.size());
        assertEquals(1, chosen.get(0).pid);
        // ids holds the cart ids of the selected rows, here the single id 1.
        assertEquals("1", ((String[]) checkout.intent.getSerializableExtra("ids"))[0]);
        assertEquals(500, checkout.intent.getIntExtra("maxInter", 0));
        // the order, as the order screen places it
        int uaid = JSON.parseArray(FastJsonUtils.getSingleBean(get(GetData.GetUserAddress(user.uid, 0, 0)), MsgBean.class).data)
                .getJSONObject(0).getIntValue("uaid");
        String products = "[{\"productid\":1,\"skuid\":\"" + chosen.get(0).pvids + "\",\"quetity\":1}]";
        assertTrue(get(GetData.OrdersSubmit(user.uid, 10, uaid, "express", 1, "alipay", "", 0, null, "39.90", 0, "", "",
                "13900000000", 1, 0, 0, 0, products, "", "", "0", "b", "m", "Android", "1.0")).contains("\"total\":1"));
        // Delivering RESULT_OK to the cart makes it reload; only the unordered mango row, pid 2,
        // remains.
        shadowOf(car).receiveResult(checkout.intent, Activity.RESULT_OK, null);
        waitFor(() -> rows(list).getCount() == 1);
        assertEquals(2, ((ShopCar2Bean) rows(list).getItem(0)).pid);
    }

    static String[] checkoutIds(ActivityShopCar car) {
        // Starts checkout and returns the ids extra of the intent started for a result.
        click(car, R.id.account);
        return (String[]) shadowOf(car).getNextStartedActivityForResult().intent.getSerializableExtra("ids");
    }

    @Test
    public void cartChecksOutTheIdsOfEverySelectedRowAndDeductionsStayWithTheirRows() throws Exception {
        newUser();
        int[] goods = {7, 11, 2, 3, 9, 10, 12};
        // Seven goods are put in the cart directly through the backend, enough that the list does
        // not fit on one screen.
        for (int goodsId : goods) get(GetData.setcartlist(goodsId, 1, "", ""));
        ActivityShopCar car = Robolectric.buildActivity(ActivityShopCar.class).setup().get();
        ListView list = list(car, R.id.pull_refresh_list);
        waitFor(() -> rows(list).getCount() == goods.length);
        // Checks that some rows are off screen, so select-all must mark the row data and not only
        // the views that are drawn.
        assertTrue(list.getLastVisiblePosition() < goods.length); // the last rows are off the screen
        Button all = ((View) car.findViewById(R.id.account).getParent()).findViewById(R.id.select);
        all.performClick();
        waitFor(() -> true); // the rows on the screen are drawn checked
        // All seven ids must be sent even though some rows were never drawn.
        assertEquals(goods.length, checkoutIds(car).length);
        all.performClick();

        // getView with a null convertView builds a fresh view for row 0; clicking in it changes
        // the state of row 0's data, which the cart uses.
        rows(list).getView(0, null, list).findViewById(R.id.check_dikou).performClick();
        rows(list).getView(0, null, list).findViewById(R.id.select).performClick();
        click(car, R.id.delete);
        // The first row, with its deduction chosen, is deleted; the row that moves up must not
        // inherit that deduction.
        waitFor(() -> rows(list).getCount() == goods.length - 1);
        rows(list).getView(0, null, list).findViewById(R.id.select).performClick(); // the 广式腊味礼盒, now first, without a deduction chosen
        // With no deduction, the new first row totals 128.00 with no points part.
        assertEquals("合计：128.00元", text(car, R.id.count));
        // Checkout sends only that row's id, 11.
        assertArrayEquals(new String[]{"11"}, checkoutIds(car));
    }

    @Test
    public void favouritesListOpensAndDeletesSeveralInEditMode() throws Exception {
        LoginBean user = newUser();
        // Three favourites are added in the order 1, 2, 3 and the list shows the newest first, so
        // goods 3 is at the top.
        for (int goodsId = 1; goodsId <= 3; goodsId++) get(GetData.addCollect(user.uid, goodsId));
        MFavoritesActivity favourites = Robolectric.buildActivity(MFavoritesActivity.class).setup().get();
        ListView list = list(favourites, R.id.pull_refresh_list);
        CollectAdapter adapter = (CollectAdapter) rows(list);
        waitFor(() -> adapter.getCount() == 3);
        assertEquals(3, adapter.getItem(0).goodsid); // newest first
        // List position 1 is the first data row, behind the header, so this opens goods 3.
        list.performItemClick(null, 1, 0);
        assertEquals(3, started(favourites, GoodsDetailsActivity.class).getIntExtra("goodsId", 0));

        click(favourites, R.id.editor);
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.cooect).getVisibility());
        // In edit mode item clicks toggle selection instead of opening goods: positions 1 and 3
        // select goods 3 and goods 1, leaving goods 2.
        list.performItemClick(null, 1, 0);
        list.performItemClick(null, 3, 0);
        click(favourites, R.id.delte);
        waitFor(() -> adapter.getCount() == 1);
        assertEquals(2, adapter.getItem(0).goodsid);
        // A row rebuilt after the delete must not show the selection of the rows that were
        // removed.
        assertFalse(((CheckBox) adapter.getView(0, null, list).findViewById(R.id.select)).isChecked());
        assertEquals(1, JSON.parseArray(FastJsonUtils.getSingleBean(get(GetData.CollectList(user.uid, 10, 1)), MsgBean.class).data).size());
    }

    @Test
    public void searchShowsPopularWordsKeepsAFilteredHistoryAndOpensResults() {
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        GridView popular = search.findViewById(R.id.populaar_search);
        // Waits until at least eight popular words have loaded before tapping the first.
        waitFor(() -> popular.getAdapter().getCount() >= 8);
        popular.performItemClick(null, 0, 0);
        assertEquals(((com.fenvatro.bean.KeyWordBean) popular.getAdapter().getItem(0)).keyword,
                started(search, SearchResultActivity.class).getStringExtra("serachStr"));

        EditText input = search.findViewById(R.id.searchEt);
        // Tapping the search field hides the popular words so the history list shows.
        input.performClick();
        assertEquals(View.GONE, search.findViewById(R.id.popular_lay).getVisibility());
        ListView history = search.findViewById(R.id.historyList);
        // The last history row is a footer that clears the history when clicked, leaving only the
        // footer, a count of 1.
        history.performItemClick(null, history.getCount() - 1, 0); // the footer clears the history
        assertEquals(1, history.getCount());
        input.setText("苹果");
        click(search, R.id.searchBtn);
        // The result page started for 苹果 is taken off the queue so the next check sees the start
        // for 芒果.
        shadowOf(search).getNextStartedActivity();
        input.setText("芒果");
        click(search, R.id.searchBtn);
        SearchResultActivity results = next(search, SearchResultActivity.class);
        // Typing 芒 filters the history to entries containing it, so only 芒果 and the footer remain.
        input.setText("芒");
        assertEquals(2, history.getCount()); // 芒果 and the footer
        assertEquals("芒果", history.getItemAtPosition(0));
        input.setText("");
        click(search, R.id.searchBtn);
        // An empty query is refused with a toast instead of starting a search.
        assertEquals("请填写查询条件", ShadowToast.getTextOfLatestToast());

        ListView found = list(results, R.id.historyList);
        waitFor(() -> rows(found).getCount() == 1);
        // Position 1 is the only result, behind the header, which is goods 2.
        found.performItemClick(null, 1, 0);
        assertEquals(2, started(results, GoodsDetailsActivity.class).getIntExtra("goodsId", 0));
        // Opened with classId instead of a search string, the result page shows the class title,
        // hides its search bar and lists that class's goods.
        Intent byClass = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra("classId", 3).putExtra("title", "精选服务");
        SearchResultActivity services = Robolectric.buildActivity(SearchResultActivity.class, byClass).setup().get();
        assertEquals("精选服务", text(services, R.id.title));
        assertEquals(View.GONE, services.findViewById(R.id.search_lay).getVisibility());
        ListView serviceRows = list(services, R.id.historyList);
        waitFor(() -> rows(serviceRows).getCount() == 2);
    }

    @Test
    public void goodsIsSharedThroughAndroidsShareWithTheTypedMessage() {
        GoodsDetailsActivity goods = open(3);
        click(goods, R.id.share);
        ActivityShare share = next(goods, ActivityShare.class);
        click(share, R.id.wechat);
        // Choosing a share target opens a ShareDialog whose title is the goods name.
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertEquals("每日坚果礼盒", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.message)).setText(" 送给朋友 ");
        java.io.File picture = new java.io.File(share.getExternalCacheDir(), "galbelia.png"); // the loaded goods picture
        // The goods picture is written to the external cache before sharing; the test waits until
        // the file has content and then half a second more before sending.
        waitFor(() -> picture.length() > 0);
        long written = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() > written + 500);
        dialog.findViewById(R.id.btn).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text has the typed message trimmed of its surrounding spaces, placed after
        // the fixed prefix shown here.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("88.00400-000-0000送给朋友"));
        // The path of the cached picture is added to the end of the text on its own line.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + picture.getAbsolutePath()));
        toast("分享成功");
        // The dialog closes once the chooser has been started.
        assertFalse(dialog.isShowing());

        Intent shop = new Intent(RuntimeEnvironment.getApplication(), ActivityShare.class) // as the merchant page sends it
                .putExtra("type", 2).putExtra("name", "鲜果优选").putExtra("more", "王府井大街88号");
        ActivityShare shopShare = Robolectric.buildActivity(ActivityShare.class, shop).setup().get();
        click(shopShare, R.id.sina);
        assertEquals("王府井大街88号", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.share_text)).getText().toString());
    }

    @Test
    public void recommendedGoodsPageAndOpen() {
        GoodsDetailsActivity goods = open(1);
        ViewPager pager = goods.findViewById(R.id.ad_pager);
        waitFor(() -> pager.getAdapter() != null);
        // The recommended goods are split into two pages.
        assertEquals(2, pager.getAdapter().getCount()); // goods 2, 3 | 12
        assertEquals(2, ((RadioGroup) goods.findViewById(R.id.ad_dot)).getChildCount());
        pager.setCurrentItem(1);
        waitFor(() -> true);
        // The dot radio buttons have ids equal to their page index, so checking id 1 shows the
        // dots follow the pager.
        assertEquals(1, ((RadioGroup) goods.findViewById(R.id.ad_dot)).getCheckedRadioButtonId());
        GridView second = null;
        // The children of a ViewPager are not kept in page order, so the page is found by the item
        // id its adapter reports for item 0.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (((RecommendAdapter) ((GridView) pager.getChildAt(i)).getAdapter()).getItemId(0) == 2) second = (GridView) pager.getChildAt(i);
        // Clicking the first cell of that page opens goods 12.
        second.getAdapter().getView(0, null, second).performClick();
        assertEquals(12, started(goods, GoodsDetailsActivity.class).getIntExtra("goodsId", 0));
    }

    @Test
    public void reloadingAListReplacesItsFirstPageInsteadOfAppendingIt() throws Exception {
        LoginBean user = newUser();
        // Eleven comments on goods 10 are one more than a page of 10.
        for (int i = 0; i < 11; i++) get(GetData.setComment("10", 4f, "第" + i + "条评价"));
        GoodsDetailsActivity goods = open(10);
        ListView comments = list(goods, R.id.comment);
        waitFor(() -> rows(comments).getCount() == 10);
        ((PullToRefreshListView) goods.findViewById(R.id.comment)).setRefreshing(); // pull up
        waitFor(() -> rows(comments).getCount() == 11);
        // Pausing and resuming the page reloads its comments; the list must hold just the first
        // page of 10, not 11 or 21.
        pages.get(0).pause().resume();
        waitFor(() -> rows(comments).getCount() != 11);
        assertEquals(10, rows(comments).getCount());

        for (int goodsId = 1; goodsId <= 11; goodsId++) get(GetData.addCollect(user.uid, goodsId));
        MFavoritesActivity favourites = Robolectric.buildActivity(MFavoritesActivity.class).setup().get();
        ListView list = list(favourites, R.id.pull_refresh_list);
        waitFor(() -> rows(list).getCount() == 10);
        // The favourite is opened for a result; delivering RESULT_OK below makes the list reload.
        list.performItemClick(null, 1, 0);
        ShadowActivity.IntentForResult detail = shadowOf(favourites).getNextStartedActivityForResult();
        Object first = rows(list).getItem(0);
        shadowOf(favourites).receiveResult(detail.intent, Activity.RESULT_OK, null); // back from the goods: reload
        // A new first item object shows the reload happened, and the count of 10 shows it replaced
        // the page rather than appending it.
        waitFor(() -> rows(list).getItem(0) != first);
        assertEquals(10, rows(list).getCount());

        // A blank query lists goods from the shared backend, enough to fill a page of 10.
        Intent blank = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("serachStr", " ");
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, blank).setup().get();
        ListView found = list(results, R.id.historyList);
        waitFor(() -> rows(found).getCount() == 10);
        Object top = rows(found).getItem(0);
        ((PullToRefreshListView) results.findViewById(R.id.historyList)).setRefreshing(); // pull down
        waitFor(() -> rows(found).getItem(0) != top);
        assertEquals(10, rows(found).getCount());
    }

    @Test
    public void cartNeedsALoginAndEnoughStock() throws Exception {
        GoodsDetailsActivity goods = open(4);
        click(goods, R.id.add_shoppingCar);
        // Both buttons lead to login without a user; started also consumes each intent in turn.
        started(goods, ActivityLogin.class);
        click(goods, R.id.bugNow);
        started(goods, ActivityLogin.class);
        newUser();
        ((EditText) goods.findViewById(R.id.num)).setText("25"); // 20 white ones in stock
        click(goods, R.id.add_shoppingCar);
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
    }

    /** Runs the test on a backend of its own, then back on the shared one. */
    static void on(String server, Runnable test) {
        // The current server is read before the property changes so finally can restore it even
        // when the test throws.
        String shared = GetData.server();
        try {
            System.setProperty(GetData.SERVER_PROPERTY, server);
            test.run();
        } finally {
            System.setProperty(GetData.SERVER_PROPERTY, shared);
        }
    }

    @Test
    public void activityCountdownOpensAndClosesBuyingAndStopsWithThePage() throws Exception {
        GoodsDetailsActivity running = open(12); // a running group buy
        waitFor(() -> text(running, R.id.time).endsWith("结束"));
        // The page is taken out of pages so leave does not destroy it a second time.
        pages.remove(0).pause().stop().destroy();
        String left = text(running, R.id.time);
        long later = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > later);
        // The countdown text must not change for 1.5 seconds after the page is destroyed.
        assertEquals(left, text(running, R.id.time)); // no tick once the page is gone

        // On this backend goods 3's sale starts soon and ends soon after, so the buy button goes
        // from not started to buy now to ended.
        on(Variants.saleSoon(), () -> {
            GoodsDetailsActivity goods = open(3);
            assertEquals("未开始", text(goods, R.id.bugNow));
            waitFor(() -> text(goods, R.id.bugNow).equals("立即购买"));
            assertTrue(goods.findViewById(R.id.bugNow).isClickable());
            assertEquals(View.VISIBLE, goods.findViewById(R.id.add_shoppingCar).getVisibility());
            waitFor(() -> text(goods, R.id.bugNow).equals("已结束"));
            assertEquals("活动已结束", text(goods, R.id.time));
        });
    }

    @Test
    public void theThirdRecommendationPageIsBuiltWhenTheSecondIsReached() throws Exception {
        on(Variants.moreGoods(), () -> {
            ViewPager pager = open(1).findViewById(R.id.ad_pager);
            waitFor(() -> pager.getAdapter() != null);
            assertEquals(2, pager.getAdapter().getCount());
            pager.setCurrentItem(1);
            waitFor(() -> true);
            // Reaching the second page adds a third, so the adapter count grows from 2 to 3.
            assertEquals(3, pager.getAdapter().getCount());
        });
    }

    @Test
    public void aFailedCommentListLeavesNoLoadingDialogOnItsTab() throws Exception {
        on(Variants.noComments(), () -> {
            GoodsDetailsActivity goods = open(1);
            // With comments failing, the page reports the connection error string as a toast.
            toast(goods.getString(R.string.linkServerDown));
            // Earlier dialogs are cleared so the assertion only sees a dialog opened by the tab
            // click.
            ShadowDialog.reset();
            click(goods, R.id.rb2);
            assertNull(ShadowDialog.getLatestDialog());
        });
    }
}
