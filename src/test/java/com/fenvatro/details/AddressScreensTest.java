/*
 * Drives the address screens through Robolectric against the test backend: the manager's two lists
 * of delivery and service addresses, adding, editing and deleting both kinds, and the forms'
 * refusals. Before each test a new user is registered and logged in through direct backend calls,
 * and addresses are seeded the same way. The area is picked on three linked wheels for province,
 * city and district, moved by synthetic drags. List rows are checked as the pipe-joined texts of
 * their visible views, and saved data through the backend's replies.
 */
package com.fenvatro.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatro.bean.AddressListBean;
import com.fenvatro.bean.LoginBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.ServiceAddressBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.galbelia.mm.App;
import com.galbelia.mm.AppTest;
import com.galbelia.mm.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import kankan.wheel.widget.WheelView;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class AddressScreensTest extends AppTest {
    /**
     * This holds the logged-in user's id, which the direct backend calls that seed and check
     * addresses need.
     */
    private int uid;

    /** A new user for each test, registered and logged in through the app's own calls. */
    @Before
    public void login() throws Exception {
        // The last eight digits of nanoTime are zero-padded and put after 139, so a remainder of
        // 42 gives 13900000042.
        String mobile = String.format("139%08d", System.nanoTime() % 100000000L);
        get(GetData.registercode(mobile));
        String code = Backend.SMS.get(mobile);
        get(GetData.UserRegister(mobile, "123456", "", "测试", mobile, "", "", "1990-01-01", "", "", 1, code));
        // The user logs in on the backend, and the first object of the reply's data array is put
        // into the app, so no test goes through the login screen.
        LoginBean user = FastJsonUtils.getSingleBean(data(get(GetData.UserLogin(mobile, "123456"))).getJSONObject(0).toString(), LoginBean.class);
        App.getInstance().setUser(user);
        uid = user.uid;
    }

    private static JSONArray data(String reply) throws Exception {
        // The reply's data field holds a JSON array as text.
        return new JSONArray(FastJsonUtils.getSingleBean(reply, MsgBean.class).data);
    }

    private void addConsignee(String name) throws Exception {
        get(GetData.SetUserAddress(1, 10, 102, "建国路8号", uid, name, "100022", "13900000000", "13900000000", 1, 1));
    }

    private void addService(String name) throws Exception {
        get(GetData.addServiceAddress(1, "北京", 10, "北京市", 102, "朝阳区", "三里屯路1号", uid, name,
                "110101199001011234", "13900000000", "13900000000", 2, "悦动健身"));
    }

    /** The texts of a list row as drawn (the row at position, after the list's header). */
    private static String row(ListView list, int position) {
        StringBuilder s = new StringBuilder();
        collect(list.getAdapter().getView(position, null, list), s);
        return s.toString();
    }

    private static void collect(View v, StringBuilder s) {
        // The texts are collected depth first, each visible TextView's text followed by '|', so a
        // row with a name and a phone reads name|phone|. Only the view's own visibility is
        // checked, so a visible text inside a hidden group still counts.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) s.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), s);
    }

    private static ListView list(Activity a, int id) {
        // The pull-to-refresh wrapper holds the real ListView. Its adapter counts a header, so one
        // address gives a count of 2 and sits at position 1.
        return ((com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** Drags the wheel up by the given number of rows, as a finger would. */
    private static void scroll(WheelView wheel, int rows) {
        // The row height is taken from the first child's layout params.
        int h = wheel.getChildAt(0).getLayoutParams().height;
        long t = SystemClock.uptimeMillis();
        // The drag goes down at y 600 and then up by rows times the row height, so 2 rows of 40 px
        // end at 520. All three events share one timestamp.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 600, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 600 - rows * h, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600 - rows * h, 0));
    }

    /** The row a wheel shows in its middle (its current item). */
    private static String shown(WheelView wheel) {
        // The middle child is the current row, so with 5 children it is index 2.
        return ((TextView) wheel.getChildAt(wheel.getChildCount() / 2)).getText().toString();
    }

    private static int count(Activity a, int wheel) {
        WheelView w = a.findViewById(wheel);
        int n = 0;
        // Only TextView children are counted, so 0 means the wheel is still empty.
        for (int i = 0; i < w.getChildCount(); i++) if (w.getChildAt(i) instanceof TextView) n++;
        return n;
    }

    /** Opens the wheels and picks province, city and district by their places in the lists. */
    private static void pickArea(Activity a, int province, int city, int district) {
        a.findViewById(R.id.area).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.choise_area).getVisibility());
        // A wheel's rows arrive asynchronously, so each scroll waits until its wheel has rows.
        waitFor(() -> count(a, R.id.country) > 0);
        scroll(a.findViewById(R.id.country), province);
        waitFor(() -> count(a, R.id.city) > 0);
        scroll(a.findViewById(R.id.city), city);
        waitFor(() -> count(a, R.id.city_area) > 0);
        scroll(a.findViewById(R.id.city_area), district);
        // Confirming writes the picked area into the form's area field.
        a.findViewById(R.id.city_sure).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String toast() {
        // The condition is already true, so this is a single wait pass before the latest toast is
        // read.
        waitFor(() -> true);
        return ShadowToast.getTextOfLatestToast();
    }

    private static ActivityAddressManager manager() {
        return Robolectric.buildActivity(ActivityAddressManager.class).setup().get();
    }

    /** Hands the screen that manager started last back to it, as when that screen closes. */
    private static void returnTo(ActivityAddressManager manager, Activity closed) {
        // The screen must already be closing before its result is handed back.
        assertTrue(closed.isFinishing());
        Intent started = Shadows.shadowOf(manager).getNextStartedActivityForResult().intent;
        // The result is RESULT_CANCELED with no data, and the manager reloads its lists even so.
        Shadows.shadowOf(manager).receiveResult(started, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void managerShowsBothKindsOfAddress() throws Exception {
        addConsignee("王五");
        addService("赵六");
        ActivityAddressManager manager = manager();
        ListView consignee = list(manager, R.id.consignee_list), coach = list(manager, R.id.coach_list);
        // The count of 2 is the header plus the one seeded address.
        waitFor(() -> consignee.getAdapter().getCount() == 2);
        // The row gives the name and the phone, then province, city, district and street run
        // together.
        assertEquals("王五|13900000000|北京北京市朝阳区建国路8号|", row(consignee, 1));

        manager.findViewById(R.id.rb02).performClick();
        // The service tab hides the delivery list.
        assertEquals(View.GONE, manager.findViewById(R.id.consignee_list).getVisibility());
        waitFor(() -> coach.getAdapter().getCount() == 2);
        // Service rows carry the store between the phone and the address.
        assertEquals("赵六|13900000000|悦动健身|北京北京市朝阳区三里屯路1号|", row(coach, 1));
    }

    @Test
    public void addConsigneeAddressOnTheWheels() {
        ActivityAddressManager manager = manager();
        ListView consignee = list(manager, R.id.consignee_list);
        manager.findViewById(R.id.add).performClick();
        ActivityAddAddress add = next(manager, ActivityAddAddress.class);
        // The delivery form hides the store field.
        assertEquals(View.GONE, add.findViewById(R.id.store).getVisibility());

        // Rows are picked by their place from the top, with 0 as the first: the third province,
        // the second city and the second district.
        pickArea(add, 2, 1, 1);
        assertEquals("深圳市", shown(add.findViewById(R.id.city)));
        assertEquals("广东省深圳市福田区", ((EditText) add.findViewById(R.id.area_text)).getText().toString());
        // a province scrolled after the confirmation empties the area wheel; the confirmed area is sent
        add.findViewById(R.id.area).performClick();
        scroll(add.findViewById(R.id.country), 1);
        waitFor(() -> count(add, R.id.city_area) == 0);
        type(add, R.id.name, "孙七");
        type(add, R.id.street, "深南大道1号");
        type(add, R.id.link, "13911112222");
        add.findViewById(R.id.submit).performClick();
        // The postcode is still empty, so the form is refused with the nodata toast and stays
        // open.
        assertEquals(add.getString(R.string.nodata), toast());
        assertFalse(add.isFinishing());

        type(add, R.id.postcode, "518000");
        add.findViewById(R.id.submit).performClick();
        waitFor(add::isFinishing);
        // The manager reloads and shows the new address after the header.
        returnTo(manager, add);
        waitFor(() -> consignee.getAdapter().getCount() == 2);
        assertEquals("孙七|13911112222|广东省深圳市福田区深南大道1号|", row(consignee, 1));
    }

    @Test
    public void editConsigneeAndServiceAddress() throws Exception {
        addConsignee("王五");
        addService("赵六");
        ActivityAddressManager manager = manager();
        ListView consignee = list(manager, R.id.consignee_list), coach = list(manager, R.id.coach_list);
        waitFor(() -> consignee.getAdapter().getCount() == 2);
        // This is the row's bean object, kept to tell when the list has been rebuilt.
        Object before = consignee.getAdapter().getItem(1);
        // Position 1 is the first address, and clicking it opens the edit screen with that
        // address.
        consignee.performItemClick(null, 1, 0);
        ActivityEditAddress2 edit = next(manager, ActivityEditAddress2.class);
        assertEquals("王五", ((EditText) edit.findViewById(R.id.name)).getText().toString());
        pickArea(edit, 1, 0, 1);
        type(edit, R.id.name, "王五五");
        edit.findViewById(R.id.submit).performClick();
        waitFor(edit::isFinishing);
        returnTo(manager, edit);
        // Robolectric hands the edit screen the list's own bean (extras are not parcelled), and the
        // screen sets the new name on it: wait for the reloaded list, not for the name
        waitFor(() -> consignee.getAdapter().getItem(1) != before);
        assertEquals("王五五|13900000000|上海上海市浦东新区建国路8号|", row(consignee, 1));

        manager.findViewById(R.id.rb02).performClick();
        waitFor(() -> coach.getAdapter().getCount() == 2);
        coach.performItemClick(null, 1, 0);
        edit = next(manager, ActivityEditAddress2.class);
        // The service edit screen hides the postcode.
        assertEquals(View.GONE, edit.findViewById(R.id.postcode).getVisibility());
        pickArea(edit, 0, 0, 2);
        edit.findViewById(R.id.store).performClick();
        // The store list appears as an alert dialog once it has been fetched for the picked area.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog shops = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("鲜果优选", shops.getListView().getAdapter().getItem(0));
        Shadows.shadowOf(shops).clickOnItem(0);
        type(edit, R.id.street, "中关村大街1号");
        edit.findViewById(R.id.submit).performClick();
        // edit is reassigned above, so the lambda needs this effectively final copy.
        ActivityEditAddress2 service = edit;
        waitFor(service::isFinishing);
        returnTo(manager, edit);
        // The count stays 2 after an edit, so the wait is on the new street instead.
        waitFor(() -> row(coach, 1).contains("中关村"));
        assertEquals("赵六|13900000000|鲜果优选|北京北京市海淀区中关村大街1号|", row(coach, 1));
    }

    @Test
    public void deleteAddressByLongPress() throws Exception {
        addConsignee("王五");
        addService("赵六");
        ActivityAddressManager manager = manager();
        ListView consignee = list(manager, R.id.consignee_list), coach = list(manager, R.id.coach_list);
        waitFor(() -> consignee.getAdapter().getCount() == 2);
        // This long-presses position 1, the first address, by calling the listener itself.
        consignee.getOnItemLongClickListener().onItemLongClick(consignee, null, 1, 0);
        // Confirming the dialog deletes the address.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> consignee.getAdapter().getCount() == 1);
        assertEquals("删除地址成功", ShadowToast.getTextOfLatestToast());

        // the delete reloaded the service list too; the tab then reloads it again: delete after that
        waitFor(() -> coach.getAdapter().getCount() == 2);
        Object before = coach.getAdapter().getItem(1);
        manager.findViewById(R.id.rb02).performClick();
        // A new bean object at position 1 shows that the tab's reload has finished.
        waitFor(() -> coach.getAdapter().getItem(1) != before);
        coach.getOnItemLongClickListener().onItemLongClick(coach, null, 1, 0);
        // Cancelling keeps the address; only the second long press, which is confirmed, deletes
        // it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        coach.getOnItemLongClickListener().onItemLongClick(coach, null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> coach.getAdapter().getCount() == 1);
    }

    @Test
    public void addServiceAddressWithStore() throws Exception {
        // goodstype 2 opens the form for a service address, with the store field shown.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityAddAddress.class).putExtra("goodstype", 2);
        ActivityAddAddress add = Robolectric.buildActivity(ActivityAddAddress.class, start).setup().get();
        assertEquals(View.VISIBLE, add.findViewById(R.id.store).getVisibility());
        pickArea(add, 2, 0, 1);
        add.findViewById(R.id.store).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // This takes the first store in the list.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        type(add, R.id.name, "周八");
        type(add, R.id.street, "科技园1号");
        type(add, R.id.postcode, "518000");
        type(add, R.id.link, "13933334444");
        type(add, R.id.idcard, "440301199001011234");
        add.findViewById(R.id.submit).performClick();
        waitFor(add::isFinishing);
        // The form hands the saved address back as the bean extra of its result.
        assertEquals("周八", ((ServiceAddressBean) Shadows.shadowOf(add).getResultIntent().getSerializableExtra("bean")).realname);

        // The backend keeps the picked province, city and district names, the city and district
        // ids, and the chosen store.
        JSONObject saved = data(get(GetData.serviceaddress(uid))).getJSONObject(0);
        assertEquals("周八 广东省广州市越秀区 30 302 羊城好物",
                saved.getString("realname") + " " + saved.getString("province") + saved.getString("city") + saved.getString("county")
                        + " " + saved.getInt("cityid") + " " + saved.getInt("countyid") + " " + saved.getString("store"));
    }

    @Test
    public void olderEditScreenSavesBothKindsWithTheirOwnArea() throws Exception {
        addConsignee("王五");
        addService("赵六");
        // This is the seeded user's first delivery address, which the older edit screen takes as
        // its bean extra.
        AddressListBean home = FastJsonUtils.getBeanList(data(get(GetData.GetUserAddress(uid, 0, 0))).toString(), AddressListBean.class).get(0);
        // Type s with the delivery title makes the screen edit a delivery address.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityEditAddress.class).putExtra("type", "s")
                .putExtra("title", R.string.consignee_addr).putExtra("uaid", home.uaid).putExtra("bean", home);
        ActivityEditAddress edit = Robolectric.buildActivity(ActivityEditAddress.class, start).setup().get();
        type(edit, R.id.name, "王五五");
        edit.findViewById(R.id.area).performClick(); // no field holds focus
        edit.findViewById(R.id.submit).performClick();
        waitFor(edit::isFinishing);

        ServiceAddressBean shop = FastJsonUtils.getBeanList(data(get(GetData.serviceaddress(uid))).toString(), ServiceAddressBean.class).get(0);
        // Type j with the service title makes the screen edit a service address, and that
        // address's aid goes in the uaid extra.
        start = new Intent(RuntimeEnvironment.getApplication(), ActivityEditAddress.class).putExtra("type", "j")
                .putExtra("title", R.string.coach_addr).putExtra("uaid", shop.aid).putExtra("bean", shop);
        ActivityEditAddress service = Robolectric.buildActivity(ActivityEditAddress.class, start).setup().get();
        type(service, R.id.street, "中关村大街1号");
        type(service, R.id.idcard, "110101199001011234");
        service.findViewById(R.id.submit).performClick();
        waitFor(service::isFinishing);
        // Both edits reached the backend.
        assertTrue(get(GetData.GetUserAddress(uid, 0, 0)).contains("王五五"));
        assertTrue(get(GetData.serviceaddress(uid)).contains("中关村大街1号"));
    }

    @Test
    public void incompleteFormsAreRefused() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityAddAddress.class).putExtra("goodstype", 2);
        ActivityAddAddress add = Robolectric.buildActivity(ActivityAddAddress.class, start).setup().get();
        // A store cannot be chosen before an area.
        add.findViewById(R.id.store).performClick();
        assertEquals("请先选择区域", toast());
        add.findViewById(R.id.area).performClick();
        waitFor(() -> count(add, R.id.country) > 0);
        // Confirming without moving any wheel is refused as an incomplete area.
        add.findViewById(R.id.city_sure).performClick();
        assertEquals("请选择完整区域", toast());
        // Leaving the wheels this way chooses no area.
        add.findViewById(R.id.city_back).performClick();
        type(add, R.id.name, "周八");
        type(add, R.id.street, "科技园1号");
        type(add, R.id.postcode, "518000");
        type(add, R.id.link, "13933334444");
        add.findViewById(R.id.submit).performClick();
        // With the name, street, postcode and phone filled in, the missing area is refused first.
        assertEquals("请选择区域", toast());
        // This picks the first province, city and district.
        pickArea(add, 0, 0, 0);
        add.findViewById(R.id.submit).performClick();
        // The store is required next, and then the ID card number, each with its own toast.
        assertEquals("请选择店铺", toast());
        add.findViewById(R.id.store).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        add.findViewById(R.id.submit).performClick();
        assertEquals("请输入身份证号", toast());
        assertFalse(add.isFinishing());

        addConsignee("王五");
        ActivityAddressManager manager = manager();
        ListView consignee = list(manager, R.id.consignee_list);
        waitFor(() -> consignee.getAdapter().getCount() == 2);
        consignee.performItemClick(null, 1, 0);
        ActivityEditAddress2 edit = next(manager, ActivityEditAddress2.class);
        // Clearing the name on the newer edit screen gets the nodata toast, and the screen stays
        // open.
        type(edit, R.id.name, "");
        edit.findViewById(R.id.submit).performClick();
        assertEquals(edit.getString(R.string.nodata), toast());
        assertFalse(edit.isFinishing());
    }
}
