/*
 * Exercises the order-submit screens against a test backend: buy-now orders, cart checkout,
 * service orders and the local cart. Static helpers build each test's state in order: newUser or
 * login sets the app's user and city, buyNow opens ActivityOrderSubmit with buy-now extras, choose
 * and pick work the pay, delivery and time screens and hand their results back, and submit
 * confirms the order and reads it back from the server. Tests that point GetData at another server
 * through a system property restore the shared one in a finally block. Local cart tests delete the
 * rows they add, because that database survives between tests.
 */
package com.fenvatro.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvatro.adapter.ShopcarAdapter;
import com.fenvatro.bean.GoodsDetailsBean;
import com.fenvatro.bean.LoginBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.OrderCouponBean;
import com.fenvatro.bean.ShopCar2Bean;
import com.fenvatro.bean.ShopcarBean;
import com.fenvatro.data.DBManager;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.galbelia.mm.App;
import com.galbelia.mm.AppTest;
import com.galbelia.mm.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import server.Backend;
import server.Variants;

@RunWith(RobolectricTestRunner.class)
public class CheckoutScreensTest extends AppTest {

    /**
     * Uses the inherited get and parses the reply envelope as MsgBean. An IOException becomes an
     * AssertionError, so helpers and lambdas need no throws clause and a network failure fails the
     * test.
     */
    static MsgBean call(String url) {
        try {
            return FastJsonUtils.getSingleBean(get(url), MsgBean.class);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in as ActivityLogin does, in the city of Beijing. */
    static LoginBean login(String name, String pwd) {
        // The login reply's data is JSON array text. Its first object is serialized again and
        // parsed into LoginBean, which becomes the app's current user for every screen opened
        // afterwards.
        LoginBean u = FastJsonUtils.getSingleBean(JSON.parseArray(call(GetData.UserLogin(name, pwd)).data)
                .getJSONObject(0).toJSONString(), LoginBean.class);
        App.getInstance().setUser(u);
        chooseBeijing();
        return u;
    }

    /** A newly registered user (100 points, no funds) with one consignee address in Beijing, logged in. */
    static LoginBean newUser() {
        // Builds an 11-digit name from 139 plus the last eight digits of the microsecond clock,
        // zero-padded, so repeated runs register different users. For example, nanoTime
        // 1234567890123456 gives 1234567890123 micros, which mod 100000000 is 67890123, so the
        // name is 13967890123.
        String name = String.format("139%08d", System.nanoTime() / 1000 % 100000000);
        call(GetData.registercode(name));
        // Reads the registration code from the test backend's SMS map. Registering with it has to
        // happen before the login below.
        String code = Backend.SMS.get(name);
        call(GetData.UserRegister(name, "pay123", "", "王五", name, "", "", "", "", "", 1, code));
        LoginBean u = login(name, "pay123");
        // Gives the new user the consignee named 王五 that the order screens show by default.
        call(GetData.SetUserAddress(1, 10, 102, "工体北路1号", u.uid, "王五", "100020", name, name, 0, 1));
        return u;
    }

    /** ActivityOrderSubmit with the extras GoodsDetailsActivity's buy-now sends (goods without specs). */
    static ActivityOrderSubmit buyNow(int goodsid, int num) {
        // Loads the real goods detail so the extras carry the server's prices, points and
        // deduction, as the detail screen's buy-now would.
        GoodsDetailsBean d = FastJsonUtils.getBeanList(call(GetData.goodsDetail(goodsid)).data, GoodsDetailsBean.class).get(0);
        ShopcarBean.GoodsBean g = new ShopcarBean.GoodsBean();
        g.goodsid = goodsid;
        g.goodsname = d.goodsname;
        g.goodsnum = num;
        g.groupprice = d.groupprice;
        g.imgurl = d.imgurl;
        g.returnintegral = d.returnintegral;
        g.buytype = d.buytype;
        // maxintegral arrives as text and is parsed to double for the bean.
        g.maxintegral = Double.parseDouble(d.maxintegral);
        g.price = "0.0";
        // Keeps "0.0" as it is; any other deduction is normalized through Double, so "5" becomes
        // "5.0". buyNow later parses it again to pick the display price form.
        g.dikoufeiyong = d.dikoufeiyong.equals("0.0") ? "0.0" : Double.parseDouble(d.dikoufeiyong) + "";
        g.integrl = d.integral;
        ShopcarBean car = new ShopcarBean();
        car.mshopid = d.mshopid;
        car.goods = new ArrayList<>(List.of(g));
        double price = Double.parseDouble(d.groupprice), dikou = Double.parseDouble(g.dikoufeiyong);
        // score is returnintegral × num rounded to a whole number. fprice is cash only when the
        // deduction is zero; otherwise it is (price − deduction) × num plus integral × num points.
        // For example, 39.90 with a 5.00 deduction and 500 points at num 1 gives ￥34.90+500积分.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityOrderSubmit.class)
                .putExtra("goodsType", Integer.parseInt(d.goodstype)).putExtra("currentTime", d.servertime)
                .putExtra("score", String.format("%.0f", Double.parseDouble(d.returnintegral) * num))
                .putExtra("price", String.format("%.2f", price * num))
                .putExtra("fprice", dikou == 0 ? String.format("￥%.2f", price * num)
                        : String.format("￥%.2f+%d积分", (price - dikou) * num, Integer.parseInt(d.integral) * num))
                .putExtra("buyType", d.buytype).putExtra("goodsjson", new ArrayList<>(List.of(car)))
                .putExtra("goodsid", goodsid);
        // setup runs the activity through create, start and resume, so the screen begins its own
        // account and address loading, which tests then wait for.
        return Robolectric.buildActivity(ActivityOrderSubmit.class, start).setup().get();
    }

    /** Works the screen that `from` started for a result, then hands its result back to `from`. */
    static <T extends Activity> T pick(Activity from, Class<T> type, Consumer<T> use) {
        // next yields the screen that from started. After use runs, that screen must have finished
        // itself, and its result code and intent are handed back to from by hand through
        // receiveResult.
        T screen = next(from, type);
        use.accept(screen);
        assertTrue(screen.isFinishing());
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    /** Picks the pay mode and delivery mode at these list positions and delivery time 1..4 (0: none). */
    static void choose(Activity order, int pay, int send, int time) {
        // A pay mode is always chosen. A negative send stops after it and leaves delivery and time
        // unset, for tests that expect the missing-choice toast.
        order.findViewById(R.id.paymode).performClick();
        pick(order, ActivityPayMode.class, s -> check(s, pay));
        if (send < 0) return;
        TextView freight = order.findViewById(R.id.order_goods_freight);
        order.findViewById(R.id.sendmode).performClick();
        pick(order, ActivitySendMode.class, s -> check(s, send));
        // The freight text loses its ￥ prefix once the chosen mode's freight has come back. The
        // time screen is opened only after that.
        waitFor(() -> !freight.getText().toString().startsWith("￥"));
        order.findViewById(R.id.sendtime).performClick();
        pick(order, ActivitySendTime.class, s -> {
            // time is 1-based, so 3 clicks mode3. With time 0 the index would be −1 and throw, so
            // callers pass 0 only together with a negative send.
            s.findViewById(new int[]{R.id.mode1, R.id.mode2, R.id.mode3, R.id.mode4}[time - 1]).performClick();
            s.findViewById(R.id.submit).performClick();
        });
    }

    /** On ActivityPayMode or ActivitySendMode: waits for the list, checks the item (-1: keeps the preselected one), submits. */
    static void check(Activity s, int item) {
        // Radio buttons appear only after the list loads. item is used as a view id, so it must
        // match the id the screen gives the button at that list position.
        RadioGroup group = s.findViewById(R.id.group);
        waitFor(() -> group.getChildCount() > 0);
        if (item >= 0) ((RadioButton) group.findViewById(item)).performClick();
        s.findViewById(R.id.submit).performClick();
    }

    static String toast() {
        // Runs pending main-looper work so a toast posted by the last click is shown before its
        // text is read. If nothing new was shown, the text returned is that of an earlier toast.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Submits (giving the pay password when one is asked) and waits for ActivityOrderDetails; the order made, as the server tells it. */
    static JSONObject submit(Activity order, String pwd) {
        // A non-null pwd answers the pay-password dialog right after the click. The order is then
        // read back by its orderid extra, so assertions see what the server stored, not what the
        // screen showed.
        order.findViewById(R.id.submit).performClick();
        if (pwd != null) password(pwd);
        // peek waits without consuming; the following get takes the intent so later peeks in the
        // test see only newer starts.
        waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        Intent details = shadowOf(order).getNextStartedActivity();
        assertEquals(ActivityOrderDetails.class.getName(), details.getComponent().getClassName());
        assertTrue(order.isFinishing());
        return JSON.parseArray(call(GetData.OrderDetail(details.getStringExtra("orderid"))).data).getJSONObject(0);
    }

    @Test
    public void buyNowOrdersWithPayModeDeliveryAndTime() {
        newUser();
        ActivityOrderSubmit order = buyNow(2, 1);
        waitFor(() -> text(order, R.id.name).length() > 0 && text(order, R.id.count_integral).length() > 0);
        assertEquals("商品名称：海南金煌芒果", text(order, R.id.good_name));
        assertEquals("王五", text(order, R.id.name));
        assertEquals("可用积分：100", text(order, R.id.count_integral));
        assertEquals("29.80", text(order, R.id.goods_count_pay));
        // With no pay mode chosen, submit is refused with a toast and nothing is sent.
        order.findViewById(R.id.submit).performClick();
        assertEquals("请选择支付方式", toast());

        // Pay position 1, delivery position 1 and time 3: EMS freight 20.00 on 29.80 gives a total
        // of 49.80.
        choose(order, 1, 1, 3);
        assertEquals("货到付款", text(order, R.id.pay_mode));
        assertEquals("EMS", text(order, R.id.send_mode));
        assertEquals("20.00", text(order, R.id.order_goods_freight));
        assertEquals("49.80", text(order, R.id.goods_count_pay));
        assertEquals(order.getString(R.string.send_mode3), text(order, R.id.send_time));
        // Reopening the delivery screen must preselect the mode chosen before; check with −1 keeps
        // it and submits.
        order.findViewById(R.id.sendmode).performClick();
        pick(order, ActivitySendMode.class, s -> {
            waitFor(() -> ((RadioGroup) s.findViewById(R.id.group)).getChildCount() > 0);
            assertEquals(1, ((RadioGroup) s.findViewById(R.id.group)).getCheckedRadioButtonId());
            check(s, -1);
        });

        JSONObject made = submit(order, null);
        assertEquals("cod", made.getString("paycode"));
        assertEquals("20.00", made.getString("freightprice"));
        assertEquals("49.80", made.getString("price"));
        assertEquals("王五", made.getString("receivename"));
    }

    @Test
    public void anotherAddressIsPickedOrAddedThroughTheAddressList() {
        LoginBean u = newUser();
        ActivityOrderSubmit order = buyNow(2, 1);
        waitFor(() -> text(order, R.id.name).length() > 0);
        order.findViewById(R.id.address_item).performClick();
        pick(order, ActivityGoodsAddress.class, list -> {
            // The consignee rows live in the inner ListView of the pull-to-refresh view. Two rows
            // must show before the add button is used.
            ListView rows = ((PullToRefreshListView) list.findViewById(R.id.consignee_list)).getRefreshableView();
            waitFor(() -> rows.getCount() == 2);
            list.findViewById(R.id.add).performClick();
            Intent add = shadowOf(list).getNextStartedActivity();
            assertEquals(ActivityAddAddress.class.getName(), add.getComponent().getClassName());
            assertEquals(1, add.getIntExtra("goodstype", 0));
            // what the add screen sends
            call(GetData.SetUserAddress(2, 20, 202, "世纪大道8号", u.uid, "赵六", "200120", "13900000066", "13900000066", 1, 1));
            // Reporting RESULT_OK from the add screen makes the list reload, so a third row
            // appears. Tapping position 1 must pick the new 赵六 address and close the list.
            shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
            waitFor(() -> rows.getCount() == 3);
            rows.performItemClick(null, 1, 0);
        });
        assertEquals("赵六", text(order, R.id.name));
        assertEquals("电话：13900000066", text(order, R.id.tel));
        assertEquals("地址：上海上海市浦东新区世纪大道8号", text(order, R.id.address2));
    }

    @Test
    public void couponsOfAmountAndRateAreAppliedAndAnUnusableOneIsRefused() {
        login("13800000001", "123456");
        // One item at 29.80 is the base for the coupons below.
        ActivityOrderSubmit small = buyNow(2, 1);
        small.findViewById(R.id.coupon).performClick();
        pick(small, OrderCouponActivity.class, c -> {
            ListView rows = ((PullToRefreshListView) c.findViewById(R.id.pull_refresh_list)).getRefreshableView();
            waitFor(() -> rows.getCount() == 3);
            // Row 2 cannot be used on a 29.80 order: a toast appears and the list stays open. Row
            // 1, the rate coupon, is then taken, giving 29.80 × 0.9 = 26.82.
            rows.performItemClick(null, 2, 0);
            assertEquals("优惠券不可用", toast());
            assertFalse(c.isFinishing());
            rows.performItemClick(null, 1, 0);
        });
        assertEquals("折扣券：×0.9", text(small, R.id.coupon_info));
        assertEquals(26.82, Double.parseDouble(text(small, R.id.goods_count_pay)), 0.001);

        // Four items come to 4 × 29.80 = 119.20, enough for the amount coupon in row 2. Delivery
        // position 0 adds 10.00 freight.
        ActivityOrderSubmit big = buyNow(2, 4);
        waitFor(() -> text(big, R.id.name).length() > 0);
        choose(big, 0, 0, 1);
        big.findViewById(R.id.coupon).performClick();
        pick(big, OrderCouponActivity.class, c -> {
            ListView rows = ((PullToRefreshListView) c.findViewById(R.id.pull_refresh_list)).getRefreshableView();
            waitFor(() -> rows.getCount() == 3);
            rows.performItemClick(null, 2, 0);
        });
        assertEquals("代金券：20元", text(big, R.id.coupon_info));
        assertEquals("-￥20.00", text(big, R.id.order_goods_coupon));
        assertEquals("109.20", text(big, R.id.goods_count_pay)); // 119.20 + freight 10.00 - 20.00
        assertEquals("109.20", submit(big, null).getString("price"));
    }

    @Test
    public void theOrdersCouponsComeAPageAtATime() throws Exception {
        // The shared server URL is saved so the finally block can point later tests back at it.
        String shared = GetData.server();
        System.setProperty(GetData.SERVER_PROPERTY, Variants.moreCoupons());
        try {
            login("13800000090", "900900");
            // Opens the coupon list directly with the extras an order screen passes: goods ids,
            // order price and the submit flag.
            Intent start = new Intent(RuntimeEnvironment.getApplication(), OrderCouponActivity.class)
                    .putExtra("pids", "2").putExtra("orderprices", 1000.0).putExtra("orderSubmit", 1);
            OrderCouponActivity coupons = Robolectric.buildActivity(OrderCouponActivity.class, start).setup().get();
            PullToRefreshListView pull = coupons.findViewById(R.id.pull_refresh_list);
            ListView rows = pull.getRefreshableView();
            // Position 0 of the ListView is not a coupon, so each count is one more than the
            // coupons shown; the first page holds 10.
            waitFor(() -> rows.getCount() == 1 + 10);
            // Pulling from the end loads the next page. Two more coupons arrive, and all 12 ids
            // must differ, so the second page repeats nothing from the first.
            pull.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            pull.setRefreshing();
            waitFor(() -> rows.getCount() == 1 + 12);
            Set<Integer> ids = new HashSet<>();
            for (int i = 1; i <= 12; i++) ids.add(((OrderCouponBean) rows.getItemAtPosition(i)).id);
            assertEquals(12, ids.size());
        } finally {
            System.setProperty(GetData.SERVER_PROPERTY, shared);
        }
    }

    @Test
    public void pointsDeductionTickedBeforeTheDeliveryModeCountsItsCashNotItsPoints() {
        login("13800000001", "123456");
        // Goods 1 is opened through the real detail screen, and its 5斤装 spec is chosen before
        // buy-now.
        GoodsDetailsActivity apple = GoodsScreensTest.open(1);
        GoodsScreensTest.choose(apple, 0, 0); // 5斤装: 39.90, or 34.90 + 500 points
        apple.findViewById(R.id.bugNow).performClick();
        ActivityOrderSubmit order = next(apple, ActivityOrderSubmit.class);
        waitFor(() -> text(order, R.id.name).length() > 0 && text(order, R.id.count_integral).length() > 0);
        // The deduction is ticked while no delivery mode is set. After choose, the total must be
        // 34.90 cash + 10.00 freight = 44.90, with the 500 points not counted as money.
        order.findViewById(R.id.integral_chk).performClick();
        choose(order, 0, 0, 1);
        assertEquals("44.90", text(order, R.id.goods_count_pay));
        // The points deduction brings up the pay-password dialog, answered here with the login
        // password.
        assertEquals("44.90", submit(order, "123456").getString("price"));
    }

    @Test
    public void thePointsFieldTakesInputWithoutTheAccount() throws Exception {
        newUser();
        // Only the intent of a buy-now screen is reused. Its goods gets integrl "60.0", so the
        // screen has to read a decimal per-item points value as 60.
        Intent start = buyNow(9, 1).getIntent();
        ArrayList<ShopcarBean> cars = (ArrayList<ShopcarBean>) start.getSerializableExtra("goodsjson");
        cars.get(0).goods.get(0).integrl = "60.0"; // the per-item points as a decimal
        // Puts goods 9 in the server cart and reads the cart back before the server address is
        // switched to a dead one.
        call(GetData.setcartlist(9, 1, "9", ""));
        Intent cart = new Intent(RuntimeEnvironment.getApplication(), ActivityOrderSubmit2.class)
                .putExtra("maxInter", 0).putExtra("score", 0.0).putExtra("ids", new String[]{"9"}).putExtra("integrals", 0)
                .putExtra("shopcar", new ArrayList<>(FastJsonUtils.getBeanList(call(GetData.getcartlist()).data, ShopCar2Bean.class)))
                .putExtra("dikou", 0.0);
        String shared = GetData.server();
        Backend down = Backend.start(0); // a server that stops answering: no account comes
        int port = down.port();
        // Stopping the server after reading its port leaves an address where nothing answers, so
        // the account request fails and both screens must work without account data.
        down.stop();
        System.setProperty(GetData.SERVER_PROPERTY, "http://127.0.0.1:" + port + "/");
        try {
            ActivityOrderSubmit order = Robolectric.buildActivity(ActivityOrderSubmit.class, start.putExtra("goodsjson", cars)).setup().get();
            ((EditText) order.findViewById(R.id.coinuse)).setText("10");
            waitFor(() -> ShadowToast.showedToast("最少使用积分为60"));
            assertEquals("60", text(order, R.id.coinuse));
            ActivityOrderSubmit2 order2 = Robolectric.buildActivity(ActivityOrderSubmit2.class, cart).setup().get();
            // On the cart screen, plus also steps straight to 60 without any account data.
            order2.findViewById(R.id.plus).performClick();
            assertEquals("60", text(order2, R.id.coinuse));
        } finally {
            System.setProperty(GetData.SERVER_PROPERTY, shared);
        }
    }

    @Test
    public void aCouponStaysInTheTotalWhenThePointsChange() {
        newUser();
        call(GetData.setcartlist(2, 1, "2", ""));
        call(GetData.setcartlist(9, 1, "9", ""));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityOrderSubmit2.class)
                .putExtra("maxInter", 0).putExtra("score", 3.0).putExtra("ids", new String[]{"2", "9"}).putExtra("integrals", 0)
                .putExtra("shopcar", new ArrayList<>(FastJsonUtils.getBeanList(call(GetData.getcartlist()).data, ShopCar2Bean.class)))
                .putExtra("dikou", 0.0);
        ActivityOrderSubmit2 order = Robolectric.buildActivity(ActivityOrderSubmit2.class, start).setup().get();
        waitFor(() -> text(order, R.id.name).length() > 0 && text(order, R.id.count_integral).length() > 0);
        // Delivery position 2 adds no freight, so the items alone give 29.80 + 60.00 = 89.80.
        choose(order, 0, 2, 1);
        order.findViewById(R.id.coupon).performClick();
        OrderCouponBean coupon = new OrderCouponBean(); // what the coupon list hands back for a 满100减20
        coupon.id = 1;
        coupon.type = 1;
        coupon.money = "20";
        // Fakes the coupon screen's answer: result code 600 with the coupon in the bean extra, the
        // form the order screen reads. The total becomes 89.80 − 20 = 69.80.
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivity(), 600, new Intent().putExtra("bean", coupon));
        assertEquals("69.80", text(order, R.id.goods_count_pay)); // 29.80 + 60.00 - 20
        // Adding points must keep the coupon, so the total is 89.80 − points used − 20, and the
        // coupon line still shows −￥20.00.
        order.findViewById(R.id.plus).performClick();
        double used = Double.parseDouble(text(order, R.id.coinuse));
        assertTrue(used > 0);
        assertEquals(89.80 - used - 20, Double.parseDouble(text(order, R.id.goods_count_pay)), 0.001);
        assertEquals("-￥20.00", text(order, R.id.order_goods_coupon));
    }

    /** An amount coupon with cents, picked before the points deduction is ticked, comes off the total. */
    @Test
    public void aCouponWithCentsAndThePointsDeduction() {
        login("13800000001", "123456");
        ActivityOrderSubmit order = buyNow(1, 1); // 39.90, or 34.90 + 500 points
        waitFor(() -> text(order, R.id.name).length() > 0 && text(order, R.id.count_integral).length() > 0);
        order.findViewById(R.id.coupon).performClick();
        OrderCouponBean coupon = new OrderCouponBean();
        coupon.id = 1;
        coupon.type = 1;
        coupon.money = "5.50";
        // The 5.50 coupon comes off first: 39.90 − 5.50 = 34.40.
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivity(), 600, new Intent().putExtra("bean", coupon));
        assertEquals("34.40", text(order, R.id.goods_count_pay));
        // Ticking the deduction afterwards takes 5.00 more off without dropping the coupon.
        order.findViewById(R.id.integral_chk).performClick();
        assertEquals("29.40", text(order, R.id.goods_count_pay)); // 39.90 - 5.00 - 5.50
    }

    /** The pay-password dialog after a submit: types the password and confirms. */
    static void password(String pwd) {
        // Takes the newest AlertDialog, whose custom view is the password field, and presses its
        // positive button. A dialog must already be showing, or the cast and lookups fail.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(pwd);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void pointsAndTheCashAccountNeedThePayPassword() {
        newUser();
        ActivityOrderSubmit points = buyNow(9, 1);
        waitFor(() -> text(points, R.id.count_integral).length() > 0);
        // Goods 9 is paid in points. plus fills its 60 points, and with delivery position 2
        // nothing is left in cash.
        points.findViewById(R.id.plus).performClick();
        assertEquals("60", text(points, R.id.coinuse));
        choose(points, 0, 2, 1);
        assertEquals("0.00", text(points, R.id.goods_count_pay));
        points.findViewById(R.id.submit).performClick();
        // A wrong password is refused with a toast and no details screen starts, so the same
        // screen can be submitted again below.
        password("wrong1");
        waitFor(() -> "支付密码错误".equals(toast()));
        assertEquals(null, shadowOf(points).peekNextStartedActivity());
        JSONObject made = submit(points, "pay123");
        assertEquals("60", made.getString("integral"));
        // A new user starts with 100 points, so spending 60 leaves 40 on the server.
        assertEquals(40, JSON.parseArray(call(GetData.userAccount()).data).getJSONObject(0).getIntValue("integral"));

        // Tops up 50 through the pay endpoint, then confirms it with the backend's payNotify and
        // the trade number, so the cash account holds 50.00.
        String no = JSON.parseArray(call(GetData.PayAddress(2, "", "50")).data).getJSONObject(0).getString("out_trade_no");
        call(GetData.server() + "payNotify?out_trade_no=" + no);
        call(GetData.UserModfiypwd() + "&oldpwd=pay123&newpwd=pay456"); // changed on another device: the server checks the new one
        ActivityOrderSubmit cash = buyNow(2, 1);
        waitFor(() -> text(cash, R.id.order_goods_cash).equals("￥50.00"));
        cash.findViewById(R.id.cash_s).performClick();
        choose(cash, 0, 2, 1);
        made = submit(cash, "pay456");
        // The whole 29.80 is paid from the cash account, leaving 0.00 payable.
        assertEquals("29.80", made.getString("paymentprice"));
        assertEquals("0.00", made.getString("payableprice"));
    }

    @Test
    public void invoiceHeadContentAndRemarkGoWithTheOrder() {
        newUser();
        ActivityOrderSubmit order = buyNow(2, 1);
        waitFor(() -> text(order, R.id.name).length() > 0);
        order.findViewById(R.id.need_bill).performClick();
        assertEquals(View.VISIBLE, order.findViewById(R.id.billview).getVisibility());
        ((EditText) order.findViewById(R.id.billhead)).setText("美美公司");
        // rb2 selects the invoice content the server must store as 办公用品.
        order.findViewById(R.id.rb2).performClick();
        ((EditText) order.findViewById(R.id.mark)).setText("请下午送");
        choose(order, 0, 0, 1);
        JSONObject made = submit(order, null);
        assertEquals(1, made.getIntValue("isinvoice"));
        assertEquals("美美公司", made.getString("invoicehead"));
        assertEquals("办公用品", made.getString("invoicecontent"));
        assertEquals("请下午送", made.getString("remark"));
    }

    @Test
    public void cartCheckoutOrdersTheSelectedLinesWhichLeaveTheCart() {
        newUser();
        // Adds goods 2 twice and goods 12 and 10 once each. Only the lines for 2 and 12 are
        // chosen, 3 pieces in all.
        for (int id : new int[]{2, 12, 10}) call(GetData.setcartlist(id, id == 2 ? 2 : 1, id + "", ""));
        List<ShopCar2Bean> lines = FastJsonUtils.getBeanList(call(GetData.getcartlist()).data, ShopCar2Bean.class);
        ArrayList<ShopCar2Bean> chosen = new ArrayList<>();
        for (ShopCar2Bean line : lines) if (line.pid != 10) chosen.add(line);
        // the extras ActivityShopCar's checkout sends for these rows
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityOrderSubmit2.class)
                .putExtra("maxInter", 0).putExtra("score", 8.0).putExtra("ids", new String[]{"2", "12"})
                .putExtra("shopcar", chosen).putExtra("integrals", 0).putExtra("dikou", 0.0);
        ActivityOrderSubmit2 order = Robolectric.buildActivity(ActivityOrderSubmit2.class, start).setup().get();
        waitFor(() -> text(order, R.id.name).length() > 0);
        assertEquals("3件", text(order, R.id.order_goods_num));
        // 84.60 for the three pieces; delivery position 0 adds 10.00 to make 94.60.
        assertEquals("84.60", text(order, R.id.goods_count_pay));
        choose(order, 0, 0, 2);
        assertEquals("94.60", text(order, R.id.goods_count_pay));
        JSONObject made = submit(order, null);
        assertEquals("94.60", made.getString("price"));
        assertEquals(2, made.getJSONArray("goodsinfo").size());
        // The ordered lines leave the server cart, so only goods 10 is left.
        List<ShopCar2Bean> left = FastJsonUtils.getBeanList(call(GetData.getcartlist()).data, ShopCar2Bean.class);
        assertEquals(1, left.size());
        assertEquals(10, left.get(0).pid);
    }

    @Test
    public void cartCheckoutWithTheCashAccountTakesThePayPasswordTheServerKnows() {
        newUser();
        call(GetData.UserModfiypwd() + "&oldpwd=pay123&newpwd=pay456"); // changed on another device
        String no = JSON.parseArray(call(GetData.PayAddress(2, "", "50")).data).getJSONObject(0).getString("out_trade_no");
        call(GetData.server() + "payNotify?out_trade_no=" + no);
        call(GetData.setcartlist(2, 1, "2", ""));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityOrderSubmit2.class)
                .putExtra("maxInter", 0).putExtra("score", 4.0).putExtra("ids", new String[]{"2"}).putExtra("integrals", 0)
                .putExtra("shopcar", new ArrayList<>(FastJsonUtils.getBeanList(call(GetData.getcartlist()).data, ShopCar2Bean.class)))
                .putExtra("dikou", 0.0);
        ActivityOrderSubmit2 order = Robolectric.buildActivity(ActivityOrderSubmit2.class, start).setup().get();
        waitFor(() -> text(order, R.id.name).length() > 0);
        order.findViewById(R.id.cash_s).performClick();
        choose(order, 0, 2, 1);
        order.findViewById(R.id.submit).performClick();
        // The registration password is refused once the server holds the changed one. The screen
        // stays open, and only pay456 goes through.
        password("pay123");
        waitFor(() -> "支付密码错误".equals(toast()));
        assertEquals(null, shadowOf(order).peekNextStartedActivity());
        assertEquals("29.80", submit(order, "pay456").getString("price"));
    }

    @Test
    public void serviceOrderScreenAsksForTheMissingChoicesAndSendsEachGoodsOnce() {
        newUser();
        // A hand-made cart with one piece each of goods 2 and 12. The order must list each goods
        // exactly once.
        ShopcarBean car = new ShopcarBean();
        car.goods = new ArrayList<>();
        for (int id : new int[]{2, 12}) {
            ShopcarBean.GoodsBean g = new ShopcarBean.GoodsBean();
            g.goodsid = id;
            g.goodsnum = 1;
            g.groupprice = "1.00";
            g.price = "0.0";
            g.returnintegral = "0";
            car.goods.add(g);
        }
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityServerOrderSubmit.class)
                .putExtra("goodsjson", new ArrayList<>(List.of(car)));
        ActivityServerOrderSubmit order = Robolectric.buildActivity(ActivityServerOrderSubmit.class, start).setup().get();
        waitFor(() -> text(order, R.id.name).length() > 0);
        order.findViewById(R.id.submit).performClick();
        assertEquals("请选择支付方式", toast());
        // Only a pay mode is chosen, so the next submit asks for the delivery mode.
        choose(order, 0, -1, 0);
        order.findViewById(R.id.submit).performClick();
        assertEquals("请选择配送方式", toast());
        order.findViewById(R.id.sendmode).performClick();
        pick(order, ActivitySendMode.class, s -> check(s, 0));
        JSONObject made = submit(order, null);
        assertEquals(2, made.getJSONArray("goodsinfo").size());
    }

    @Test
    public void localCartOpensTheShopOrTheGoodsOfTheRowTapped() {
        for (int id : new int[]{2, 12}) {
            // Goods 2 is stored under shop "1" and goods 12 under shop "2", so the cart shows two
            // groups.
            DBManager.addGoods(RuntimeEnvironment.getApplication(), id == 2 ? "1" : "2", id, "", "店" + id, "商品" + id, "29.80", 1,
                    "10", "", "3", "0", "", "", "0", "0", 1, 0, "", "", "", "0", "10");
        }
        ActivityShoppingCar cart = Robolectric.buildActivity(ActivityShoppingCar.class).setup().get();
        ExpandableListView list = cart.findViewById(R.id.list);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        // the second shop, after the first one's goods and total rows, then the second shop's goods
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 0);
        // The group header opens the shop screen with shopid 2; the child row below opens goods
        // 12's detail.
        assertEquals(2, shadowOf(cart).getNextStartedActivity().getIntExtra("shopid", 0));
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        assertEquals(12, shadowOf(cart).getNextStartedActivity().getIntExtra("goodsId", 0));
        DBManager.deleteGoods(2); // the local cart's database outlives the test
        DBManager.deleteGoods(12);
    }

    @Test
    public void serviceGoodsUsesTheServiceAddressOfTheCityWithoutDelivery() {
        LoginBean u = newUser();
        // Adds a service address in Beijing for the new user; service goods 6 must use it instead
        // of the consignee.
        call(GetData.addServiceAddress(1, "北京", 10, "北京市", 102, "朝阳区", "三里屯路19号", u.uid, "王五",
                "110101199001011234", u.username, u.username, 3, "悦动健身三里屯店"));
        ActivityOrderSubmit order = buyNow(6, 1);
        waitFor(() -> text(order, R.id.name).length() > 0);
        assertEquals("地址：北京 北京市朝阳区 三里屯路19号", text(order, R.id.address2));
        // Service goods hide the delivery block. The pay list must have no button with id 1, which
        // is cash on delivery in the first test.
        assertEquals(View.GONE, order.findViewById(R.id.mode).getVisibility());
        order.findViewById(R.id.paymode).performClick();
        pick(order, ActivityPayMode.class, s -> {
            RadioGroup group = s.findViewById(R.id.group);
            waitFor(() -> group.getChildCount() > 0);
            assertEquals(null, group.findViewById(1));
            check(s, 0);
        });
        JSONObject made = submit(order, null);
        // The order is stored as a service order, with the service address joined without spaces.
        assertEquals(2, made.getIntValue("ordertype"));
        assertEquals("北京北京市朝阳区三里屯路19号", made.getString("receiveaddress"));
    }

    @Test
    public void missingChoicesAndPointsOrCashAgainstTheGoodsRulesAreRefused() {
        newUser();
        ActivityOrderSubmit cashOnly = buyNow(2, 1);
        waitFor(() -> text(cashOnly, R.id.name).length() > 0);
        // Goods 2 cannot be paid with points: tapping the points row shows a toast and plus stays
        // disabled.
        cashOnly.findViewById(R.id.layout_coinuse).performClick();
        assertEquals("该商品不能使用积分支付", toast());
        assertFalse(cashOnly.findViewById(R.id.plus).isEnabled());
        choose(cashOnly, 0, -1, 0);
        cashOnly.findViewById(R.id.submit).performClick();
        assertEquals("请选择配送方式", toast());

        // Goods 9 cannot use the cash account, and 500 typed points are capped at 60 with a toast.
        ActivityOrderSubmit pointsOnly = buyNow(9, 1);
        waitFor(() -> text(pointsOnly, R.id.count_integral).length() > 0);
        pointsOnly.findViewById(R.id.layout_cash).performClick();
        assertEquals("该商品不能使用现金帐户支付", toast());
        ((EditText) pointsOnly.findViewById(R.id.coinuse)).setText("500");
        assertEquals("最多可使用积分为60", toast());
        assertEquals("60", text(pointsOnly, R.id.coinuse));

        // Goods 11 shows the deduction box, but the new user's 100 points are not enough, so
        // ticking it shows a toast and leaves it unchecked.
        ActivityOrderSubmit deduction = buyNow(11, 1);
        waitFor(() -> text(deduction, R.id.count_integral).length() > 0);
        CheckBox box = deduction.findViewById(R.id.integral_chk);
        assertEquals(View.VISIBLE, deduction.findViewById(R.id.chack_layout).getVisibility());
        box.performClick();
        assertEquals("你的积分不够了", toast());
        assertFalse(box.isChecked());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void localCartChecksOutTheSelectedGoodsAndKeepsTheOthers() {
        newUser();
        // Both goods go into one local shop, so the cart has a single group.
        for (int goodsid : new int[]{2, 3})
            DBManager.addGoods(RuntimeEnvironment.getApplication(), "1", goodsid, "", "鲜果小铺", "商品" + goodsid, "29.80", 1, "50",
                    "", "3.00", "0", "1", "kg", "0", "1", 1, 0, "", "", "", "0.0", null);
        ActivityShoppingCar car = Robolectric.buildActivity(ActivityShoppingCar.class).setup().get();
        ExpandableListView list = car.findViewById(R.id.list);
        ShopcarAdapter rows = (ShopcarAdapter) list.getExpandableListAdapter();
        waitFor(() -> rows.getGroupCount() == 1);
        // Builds the first goods row through the adapter and clicks its select box, so only that
        // goods goes to checkout.
        rows.getChildView(0, 0, false, null, list).findViewById(R.id.select).performClick();
        car.findViewById(R.id.account).performClick();
        List<ShopcarBean> chosen = (List<ShopcarBean>) shadowOf(car).getNextStartedActivity().getSerializableExtra("goodsjson");
        assertEquals(1, chosen.get(0).goods.size());
        assertEquals(3, rows.getChildrenCount(0)); // both goods and the total row stay in the cart
        DBManager.deleteGoods(2); // the local cart's database outlives the test
        DBManager.deleteGoods(3);
    }
}

