/*
 * End-to-end Robolectric tests for the order screens: the order list with its state, time and
 * return filters, order details, status and flow pages, pay and receipt confirmation, refund and
 * after-sale requests, rating, sharing, booking appointments and customer service. Orders are put
 * in the needed state through direct backend calls (submit, then a payment notify, then receipt
 * confirmation) before the screen is opened on them. Lookups go through the list's full adapter,
 * headers and footers included, and rows() keeps only OrderListBean items, so a screen's header
 * fields and data rows can both be checked. Tests that need other server data swap
 * GetData.SERVER_PROPERTY to a variant, a local HttpServer or a fresh Backend and restore the
 * shared address in finally.
 */
package com.fenvatro.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvatro.bean.LoginBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.OrderListBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.galbelia.mm.App;
import com.galbelia.mm.AppTest;
import com.galbelia.mm.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import server.Backend;
import server.Variants;

@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest extends AppTest {

    static JSONObject call(String url) {
        // Checked IOException becomes an AssertionError so that helpers and lambdas can call the
        // backend without declaring throws.
        try {
            return JSON.parseObject(get(url));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The seeded customer logs in as the login screen does it. */
    @Before
    public void login() throws Exception {
        // The reply goes through FastJson and then org.json, parsed the way the login screen does
        // it, with the first object of data becoming the current user.
        MsgBean msg = FastJsonUtils.getSingleBean(call(GetData.UserLogin("13800000001", "123456")).toJSONString(), MsgBean.class);
        App.getInstance().setUser(FastJsonUtils.getSingleBean(
                new org.json.JSONArray(msg.data).getJSONObject(0).toString(), LoginBean.class));
    }

    /** A new order of one goods, made through the backend's OrdersSubmit; its id. */
    static String submit(int goodsid) {
        // A single product line with quantity 1 and an empty sku.
        String products = "[{\"productid\":" + goodsid + ",\"skuid\":\"\",\"quetity\":1}]";
        JSONObject r = call(GetData.OrdersSubmit(1, 1, 1, "express", 1, "alipay", "", 0, 0, "", 0, "", "", "", 1, 0, 0, 0,
                products, "", "", "", "", "", "", ""));
        // The new order id is the part after the first '|' in the error field; for example "x|123"
        // gives "123".
        return r.getString("error").split("\\|")[1];
    }

    static String paid(int goodsid) {
        String id = submit(goodsid);
        // Calling the payment notify directly stands in for the payment platform, which moves the
        // order to paid.
        call(GetData.server() + "payNotify?out_trade_no=" + id);
        return id;
    }

    static String delivered(int goodsid) {
        String id = paid(goodsid);
        // Only a paid order is confirmed here, so a delivered order has passed through every
        // earlier state.
        call(GetData.orderConfirm(id));
        return id;
    }

    static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** A view of a list's headers, rows or footers. */
    static View find(ListView list, int id) {
        // HeaderViewListAdapter returns the header or footer View itself at those positions, so
        // matches there are the live views on screen; data positions inflate a fresh, detached row
        // on each call. The result is null when no position holds the id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list).findViewById(id);
            if (v != null) return v;
        }
        return null;
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static ActivityOrderDetails details(String id) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityOrderDetails.class).putExtra("orderid", id);
        ActivityOrderDetails d = Robolectric.buildActivity(ActivityOrderDetails.class, start).setup().get();
        // The header must show this order's id and the loading dialog must be closed before the
        // page counts as loaded.
        waitFor(() -> text(find(list(d), R.id.order_id)).contains(id) && !ShadowDialog.getLatestDialog().isShowing());
        return d;
    }

    static View row(Activity a) {
        // The wrapped adapter skips the headers, so position 0 is the first goods row.
        ListAdapter rows = ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
        return rows.getView(0, null, list(a));
    }

    static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static List<OrderListBean> rows(ListView list) {
        List<OrderListBean> out = new ArrayList<>();
        // Headers and footers give items that are not OrderListBean, and they are left out.
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) instanceof OrderListBean) out.add((OrderListBean) list.getItemAtPosition(i));
        return out;
    }

    static boolean hasOld(ListView list) {
        // A yyyy-MM-dd date compares as text in day order, so any order time whose day falls
        // before the cutoff sorts lower; an order time on the cutoff day itself is longer text and
        // is not counted as old.
        String monthAgo = LocalDate.now().minusDays(30).toString();
        return rows(list).stream().anyMatch(r -> r.orderstime.compareTo(monthAgo) < 0);
    }

    static boolean all(ListView list, int state) {
        // An empty list counts as false, so a wait on this cannot pass before any rows load.
        return !rows(list).isEmpty() && rows(list).stream().allMatch(r -> r.statusid == state);
    }

    @Test
    public void myOrdersFilterByStateAndTimeAndOpenOne() {
        String unpaid = submit(2);
        ActivityMyOrder a = Robolectric.buildActivity(ActivityMyOrder.class).setup().get();
        ListView list = list(a);
        // Both an order older than 30 days from the seed and the newly submitted one must be
        // listed before filtering.
        waitFor(() -> hasOld(list) && rows(list).stream().anyMatch(r -> r.orderid.equals(unpaid)));

        a.findViewById(R.id.group03).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.filter_view).getVisibility());
        a.findViewById(R.id.order_check01).performClick();
        // The time filter must leave rows but none of them older than 30 days.
        waitFor(() -> !rows(list).isEmpty() && !hasOld(list));
        assertEquals("近一个月", text(a.findViewById(R.id.group03)));
        assertEquals(View.GONE, a.findViewById(R.id.filter_view).getVisibility());

        // a later filter no longer keeps the time filter: the old completed order is back
        a.findViewById(R.id.group01).performClick();
        a.findViewById(R.id.order_state03).performClick();
        // Status 5 is the state this state filter lists; the old order showing again proves that
        // the time filter was dropped.
        waitFor(() -> all(list, 5) && hasOld(list));

        a.findViewById(R.id.group01).performClick();
        a.findViewById(R.id.order_state01).performClick();
        waitFor(() -> all(list, 0) && rows(list).stream().anyMatch(r -> r.orderid.equals(unpaid)));
        // The row is found by its orderid, since its position depends on the seeded orders.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof OrderListBean
                    && ((OrderListBean) list.getItemAtPosition(i)).orderid.equals(unpaid)) list.performItemClick(null, i, i);
        }
        // next is given the list's activity and the class of the activity expected to start.
        assertEquals(unpaid, next(a, ActivityOrderDetails.class).getIntent().getStringExtra("orderid"));
    }

    @Test
    public void detailsShowHeaderGoodsAndLatestLogisticsAndOpenTheFullList() {
        String id = paid(2);
        ActivityOrderDetails d = details(id);
        ListView list = list(d);
        // A paid order's header status ends with the awaiting-shipment text, and its goods row
        // keeps the lay section hidden.
        assertTrue(text(find(list, R.id.order_status)).endsWith("等待发货"));
        assertEquals("海南金煌芒果", text(row(d).findViewById(R.id.name)));
        assertEquals(View.GONE, row(d).findViewById(R.id.lay).getVisibility());
        assertEquals("订单已付款，等待商家发货", text(find(list, R.id.order_infos)));

        find(list, R.id.order_status_lay).performClick();
        OrderStatusActivity status = next(d, OrderStatusActivity.class);
        ListView lines = status.findViewById(R.id.status_list);
        // The full status list for a paid order holds two entries, and the second one matches the
        // latest line shown in the details.
        assertEquals(2, lines.getCount());
        assertEquals("订单已付款，等待商家发货", text(lines.getAdapter().getView(1, null, lines).findViewById(R.id.order_infos)));
    }

    @Test
    public void detailsDialogClosesWhenTheServerSendsNoOrder() throws Exception {
        // Port 0 lets the OS choose a free port, read back through getAddress for the server
        // property.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", ex -> {
            // Every path gets the same reply: verification true and an empty data array.
            byte[] body = "{\"verification\":true,\"total\":0,\"error\":\"\",\"data\":[]}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        empty.start();
        String real = GetData.server();
        System.setProperty(GetData.SERVER_PROPERTY, "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
        try {
            Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityOrderDetails.class).putExtra("orderid", "1");
            ActivityOrderDetails d = Robolectric.buildActivity(ActivityOrderDetails.class, start).setup().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            waitFor(() -> !dialog.isShowing());
            // With no order loaded, the confirm button must start no activity.
            find(list(d), R.id.confirm).performClick(); // no order to pay or confirm: nothing happens
            assertEquals(null, Shadows.shadowOf(d).getNextStartedActivity());
        } finally {
            System.setProperty(GetData.SERVER_PROPERTY, real);
            // Zero delay stops the server at once.
            empty.stop(0);
        }
    }

    @Test
    public void detailsShowAnOrderWhoseRewardPointsComeAsDecimalsOrThatHasNoGoods() throws Exception {
        String shared = GetData.server();
        System.setProperty(GetData.SERVER_PROPERTY, Variants.decimalRebates());
        try {
            // The first order in the variant's state-5 list is used, so the test follows whatever
            // id the variant seeds.
            String id = call(GetData.OrderList(5, "", "", 0, 0, 1)).getJSONArray("data").getJSONObject(0).getString("orderid");
            JSONArray goods = call(GetData.OrderDetail(id)).getJSONArray("data").getJSONObject(0).getJSONArray("goodsinfo");
            int points = 0;
            for (int i = 0; i < goods.size(); i++)
                points += (int) goods.getJSONObject(i).getDoubleValue("returnIntegral") * goods.getJSONObject(i).getIntValue("goodsNum");
            ActivityOrderDetails d = details(id);
            assertEquals(goods.getJSONObject(0).getString("title"), text(row(d).findViewById(R.id.name)));
            assertEquals(points + "", text(find(list(d), R.id.all_integration)));

            System.setProperty(GetData.SERVER_PROPERTY, Variants.orderWithoutGoods());
            // This variant answers any id with an order that has no goods, so "1" serves.
            ActivityOrderDetails none = details("1");
            // An order with no goods must show a zero count and zero points instead of failing.
            assertEquals("0件", text(find(list(none), R.id.num)));
            assertEquals("0", text(find(list(none), R.id.all_integration)));
        } finally {
            System.setProperty(GetData.SERVER_PROPERTY, shared);
        }
    }

    @Test
    public void payingAnUnpaidOrderSaysTheBillingAnsweredUnpaid() {
        ActivityOrderDetails d = details(submit(2));
        View confirm = find(list(d), R.id.confirm);
        assertEquals("确认支付", text(confirm));
        confirm.performClick();
        waitToast("支付未完成，订单未付款");
    }

    @Test
    public void confirmingReceiptOfAShippedOrderReloadsItAsCompleted() {
        // State 3 picks an already shipped order from the seed.
        JSONArray shipped = call(GetData.OrderList(3, "", "", 0, 0, 1)).getJSONArray("data");
        ActivityOrderDetails d = details(shipped.getJSONObject(0).getString("orderid"));
        View confirm = find(list(d), R.id.confirm);
        assertEquals("确认收货", text(confirm));
        confirm.performClick();
        waitFor(() -> text(find(list(d), R.id.order_status)).endsWith("已完成"));
        // The confirm view lives in a header, so the same instance that was clicked is the one
        // hidden after the reload.
        assertEquals(View.GONE, confirm.getVisibility());
    }

    /** Opens ActivityApply from the details' refund button, sends the text; the apply screen. */
    static ActivityApply apply(ActivityOrderDetails d, String text) {
        View refund = find(list(d), R.id.btn_drive03);
        assertEquals(View.VISIBLE, refund.getVisibility());
        refund.performClick();
        ActivityApply apply = next(d, ActivityApply.class);
        // The refund button opens the apply screen with applyId 4.
        assertEquals(4, apply.getIntent().getIntExtra("applyId", 0));
        assertEquals("申请退款", text(apply.findViewById(R.id.title)));
        ((EditText) apply.findViewById(R.id.content)).setText(text);
        apply.findViewById(R.id.submit).performClick();
        return apply;
    }

    @Test
    public void askingForARefundReloadsTheDetailsAndAnUnpaidOrderIsRefused() {
        // The apply screen is opened on an unpaid order, and the backend refuses it.
        ActivityApply refused = apply(details(submit(2)), "不想要了");
        waitToast("订单未付款，不能申请");
        assertFalse(refused.isFinishing());

        ActivityOrderDetails d = details(paid(2));
        ActivityApply apply = apply(d, "不想要了");
        waitFor(apply::isFinishing);
        waitToast("申请已提交，请等待商家处理");
        Intent result = Shadows.shadowOf(apply).getResultIntent();
        // Robolectric does not hand a finished activity's result back by itself, so it is passed
        // to the details page here to trigger its reload.
        Shadows.shadowOf(d).receiveResult(apply.getIntent(), Shadows.shadowOf(apply).getResultCode(), result);
        waitFor(() -> text(find(list(d), R.id.order_status)).endsWith("申请退款"));
    }

    /** The seeded received order (state 4), on a backend of its own for each of return, exchange and repair. */
    @Test
    public void aReceivedOrderTakesAReturnAnExchangeOrARepairAndTheReturnFiltersListIt() throws Exception {
        // The buttons and states match by index: return gives -5, exchange -8, repair -10.
        int[] buttons = {R.id.btn_drive04, R.id.btn_drive05, R.id.btn_drive06}, states = {-5, -8, -10};
        String shared = GetData.server();
        try {
            for (int i = 0; i < 3; i++) {
                // A fresh Backend on a free port for each pass gives a received order of its own,
                // since the previous pass changed the state of that backend's order.
                System.setProperty(GetData.SERVER_PROPERTY, "http://127.0.0.1:" + Backend.start(0).port() + "/");
                String id = call(GetData.OrderList(4, "", "", 0, 0, 1)).getJSONArray("data").getJSONObject(0).getString("orderid");
                ActivityOrderDetails d = details(id);
                assertTrue(text(find(list(d), R.id.order_status)).endsWith("已确认收货"));
                // btn2 is checked visible before one of its after-sale buttons is clicked.
                assertEquals(View.VISIBLE, find(list(d), R.id.btn2).getVisibility());
                find(list(d), buttons[i]).performClick();
                ActivityApply apply = next(d, ActivityApply.class);
                ((EditText) apply.findViewById(R.id.content)).setText("尺寸不合适");
                apply.findViewById(R.id.submit).performClick();
                waitFor(apply::isFinishing);
                // The backend's own detail reply is checked for the new status, independent of
                // what the screen shows.
                assertEquals(states[i], call(GetData.OrderDetail(id)).getJSONArray("data").getJSONObject(0).getIntValue("statusid"));
                if (i == 1) assertTrue(text(find(list(details(id)), R.id.order_status)).endsWith("申请换货中"));
                // Only the return and exchange passes go on to the My Orders filter; repair stops
                // after its status check.
                if (i == 2) break;
                ActivityMyOrder mine = Robolectric.buildActivity(ActivityMyOrder.class).setup().get();
                waitFor(() -> !rows(list(mine)).isEmpty());
                mine.findViewById(R.id.group02).performClick();
                mine.findViewById(i == 0 ? R.id.order_return01 : R.id.order_return02).performClick();
                // Copied to a local so the lambda below can capture it.
                int state = states[i];
                waitFor(() -> all(list(mine), state) && rows(list(mine)).get(0).orderid.equals(id));
            }
        } finally {
            System.setProperty(GetData.SERVER_PROPERTY, shared);
        }
    }

    @Test
    public void ratingAGoodsOfADeliveredOrderShowsInItsComments() {
        ActivityOrderDetails d = details(delivered(2));
        assertEquals(View.VISIBLE, row(d).findViewById(R.id.lay).getVisibility());
        // The lay section with its comment button shows only once the order is delivered.
        row(d).findViewById(R.id.commentOrder).performClick();
        ActivityEvaluate rate = next(d, ActivityEvaluate.class);
        ((RatingBar) rate.findViewById(R.id.ratingBar1)).setRating(3.5f);
        rate.findViewById(R.id.submit).performClick();
        // A rating without text is refused, and the screen stays open.
        waitToast("请填写评价内容");
        assertFalse(rate.isFinishing());

        // nanoTime makes the text unique, so the first comment returned can be told apart from
        // seeded ones.
        String words = "评价" + System.nanoTime();
        ((EditText) rate.findViewById(R.id.content)).setText(words);
        rate.findViewById(R.id.submit).performClick();
        waitFor(rate::isFinishing);
        JSONObject mine = call(GetData.commentList(2, 0, 1)).getJSONArray("data").getJSONObject(0);
        assertEquals(words, mine.getString("content"));
        // The 3.5 rating should come back unchanged as the score.
        assertEquals("3.5", mine.getString("fen"));
    }

    @Test
    public void sharingAGoodsOfADeliveredOrderShowsInItsShares() {
        String id = delivered(2);
        ActivityOrderDetails d = details(id);
        row(d).findViewById(R.id.shareOrder).performClick();
        ActivityShowOrder share = next(d, ActivityShowOrder.class);
        assertEquals(id, share.getIntent().getStringExtra("shareId"));
        String title = "晒单" + System.nanoTime();
        ((EditText) share.findViewById(R.id.share_title)).setText(title);
        ((EditText) share.findViewById(R.id.content)).setText("芒果很甜");
        ((RatingBar) share.findViewById(R.id.ratingBar1)).setRating(4);
        share.findViewById(R.id.submit).performClick();
        waitFor(share::isFinishing);
        waitToast("晒单成功");
        JSONObject mine = call(GetData.orderShare(2, 0, 1)).getJSONArray("data").getJSONObject(0);
        assertEquals(title, mine.getString("title"));
        // The whole-number rating 4 comes back written as "4.0".
        assertEquals("4.0", mine.getString("fen"));
    }

    @Test
    public void serviceOrderFlowShowsStepsHelpAndTrainers() {
        // Goods 6 gives an order with service steps, whose first step name appears in the details.
        String id = paid(6);
        ActivityOrderDetails d = details(id);
        assertEquals("预约体验", text(find(list(d), R.id.stepname)));
        find(list(d), R.id.flow_info).performClick();
        OrderFlowActivity flow = next(d, OrderFlowActivity.class);
        ListView steps = list(flow);
        // The count includes the list's header.
        waitFor(() -> steps.getCount() == 6);
        ListAdapter rows = ((HeaderViewListAdapter) steps.getAdapter()).getWrappedAdapter();
        // In the wrapped adapter, step 4 shows a help link and step 3 does not; the link opens
        // articles of class 23.
        View help = rows.getView(4, null, steps).findViewById(R.id.order_help);
        assertEquals(View.VISIBLE, help.getVisibility());
        assertEquals(View.GONE, rows.getView(3, null, steps).findViewById(R.id.order_help).getVisibility());
        help.performClick();
        Intent article = Shadows.shadowOf(flow).getNextStartedActivity();
        assertEquals(23, article.getIntExtra("classid", 0));

        // Step 1 offers booking, which passes the step title and the order id on to the
        // appointment screen.
        View book = rows.getView(1, null, steps).findViewById(R.id.order);
        assertEquals(View.VISIBLE, book.getVisibility());
        book.performClick();
        Intent appoint = Shadows.shadowOf(flow).getNextStartedActivity();
        assertEquals("预约体验", appoint.getStringExtra("title"));
        assertEquals(id, appoint.getStringExtra("ordersid"));

        flow.findViewById(R.id.learn).performClick();
        ActivityLearnShow learn = next(flow, ActivityLearnShow.class);
        ListView trainers = learn.findViewById(R.id.learn_list);
        waitFor(() -> trainers.getAdapter() != null);
        assertEquals(2, trainers.getCount());
        assertEquals("王教练", text(trainers.getAdapter().getView(0, null, trainers).findViewById(R.id.name)));
    }

    static ActivityAppointment appointment(String id, String step) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityAppointment.class)
                .putExtra("title", step).putExtra("ordersid", id);
        return Robolectric.buildActivity(ActivityAppointment.class, start).setup().get();
    }

    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN at the view's origin is sent; it is enough for these fields to open
        // their pickers.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    static void pickDate(Activity a, int field, int year, int month, int day) {
        touch(a.findViewById(field));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so July is passed as 6.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper's queued work lets the field show the picked date.
        ShadowLooper.idleMainLooper();
    }

    /** Drags the wheel up by one row, as a user picks the next entry. */
    static void drag(WheelView wheel) {
        // A wheel row is taken as 40 dp; at density 1.0 the drag goes from y 80 to 40 px.
        float row = 40 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 2 * row, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, row, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, row, 0));
    }

    @Test
    public void bookingAppointmentsInBothForms() {
        String id = paid(6);
        ActivityAppointment a = appointment(id, "预约体验");
        pickDate(a, R.id.appoint_edit_datas, 2026, 7, 1);
        assertEquals("2026-07-01", text(a.findViewById(R.id.appoint_edit_datas)));
        touch(a.findViewById(R.id.appoint_edit_time));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hour 9 and minute 5 must show as zero-padded text.
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("09:05", text(a.findViewById(R.id.appoint_edit_time)));
        ((EditText) a.findViewById(R.id.appoint_edit_person)).setText("张三");
        ((EditText) a.findViewById(R.id.appoint_edit_phone)).setText("13800000001");
        ((EditText) a.findViewById(R.id.appoint_edit_address)).setText("建国路1号");

        touch(a.findViewById(R.id.appoint_edit_area));
        assertEquals(View.VISIBLE, a.findViewById(R.id.choise_area).getVisibility());
        WheelView country = a.findViewById(R.id.country), city = a.findViewById(R.id.city), area = a.findViewById(R.id.city_area);
        // The wheel has laid out its items once the middle child is a TextView.
        waitFor(() -> country.getChildCount() > 0 && country.getChildAt(country.getChildCount() / 2) instanceof TextView);
        drag(country);
        // Each drag on a wheel is followed by a wait for the next wheel to fill again.
        waitFor(() -> city.getChildAt(city.getChildCount() / 2) instanceof TextView);
        drag(city);
        waitFor(() -> area.getChildAt(area.getChildCount() / 2) instanceof TextView);
        // The text of child 3 of each wheel, taken after the drags, is what the confirm button
        // should write into the area field.
        String picked = text(country.getChildAt(3)) + text(city.getChildAt(3)) + text(area.getChildAt(3));
        a.findViewById(R.id.city_sure).performClick();
        assertEquals(picked, text(a.findViewById(R.id.appoint_edit_area)));
        assertEquals(View.GONE, a.findViewById(R.id.choise_area).getVisibility());
        a.findViewById(R.id.appointment_ok).performClick();
        waitFor(a::isFinishing);
        waitToast("预约成功");

        ActivityAppointment range = appointment(id, "课程学习");
        // The course-learning form hides the person field and uses the date and time fields as a
        // start and end date.
        assertEquals(View.GONE, range.findViewById(R.id.appoint_edit_person).getVisibility());
        pickDate(range, R.id.appoint_edit_datas, 2026, 7, 10);
        pickDate(range, R.id.appoint_edit_time, 2026, 7, 1);
        range.findViewById(R.id.appointment_ok).performClick();
        // An end date earlier than the start date is refused on the device.
        waitToast("结束日期不能早于开始日期");
        pickDate(range, R.id.appoint_edit_time, 2026, 8, 1);
        range.findViewById(R.id.appointment_ok).performClick();
        waitFor(range::isFinishing);
    }

    @Test
    public void detailsCallCustomerServiceAndOpenFeedback() {
        ActivityOrderDetails d = details(paid(2));
        // the number comes with serviceInfo, asked for beside the order
        waitFor(() -> {
            find(list(d), R.id.btn_drive01).performClick();
            // peek leaves the intent queued, so getNextStartedActivity below still gets it.
            return Shadows.shadowOf(d).peekNextStartedActivity() != null;
        });
        Intent call = Shadows.shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-800-1234", call.getDataString());
        find(list(d), R.id.btn_drive02).performClick();
        assertEquals(FeedbackActivity.class.getName(),
                Shadows.shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myOrdersRowsShowTheirOwnStateInARecycledRow() {
        String unpaid = submit(2), exchange = paid(2);
        // Asking for after-sale type 2 on the paid order puts it in the exchange state that the
        // row shows later.
        call(GetData.OrdetReturn(exchange, 2, ""));
        ActivityMyOrder a = Robolectric.buildActivity(ActivityMyOrder.class).setup().get();
        ListView list = list(a);
        waitFor(() -> rows(list).stream().anyMatch(r -> r.orderid.equals(exchange)));
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The index variables stay 0 when no row matches.
        int u = 0, e = 0;
        for (int i = 0; i < rows.getCount(); i++) {
            if (((OrderListBean) rows.getItem(i)).orderid.equals(unpaid)) u = i;
            if (((OrderListBean) rows.getItem(i)).orderid.equals(exchange)) e = i;
        }
        View row = rows.getView(u, null, list);
        assertEquals("未付款", text(row.findViewById(R.id.state)));
        // The unpaid row's view is passed back as convertView, so the state text must be rewritten
        // for the exchange order.
        assertEquals("申请换货中", text(rows.getView(e, row, list).findViewById(R.id.state)));
        ((OrderListBean) rows.getItem(e)).ordertype = 3; // a bill-payment order shows no state
        assertEquals("", text(rows.getView(e, row, list).findViewById(R.id.state)));
    }
}
