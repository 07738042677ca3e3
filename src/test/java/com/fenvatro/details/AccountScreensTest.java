/*
 * Drives the account screens through Robolectric against the test backend: login, registration
 * with an SMS code, password recovery by mail and by SMS, the profile, the avatar, password change
 * and feedback. Most tests make their own user with a fresh phone number, type into the real views
 * and click them, then poll with waitFor until the asynchronous replies land. Results are checked
 * on screen, in toasts and through direct get calls. SMS codes are read from Backend.SMS, and some
 * tests record the finished Volley requests to check that passwords stay out of them.
 */
package com.fenvatro.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.andreabaccega.widget.FormEditText;
import com.fenvatro.bean.FeekBackBean;
import com.fenvatro.network.GetData;
import com.fenvatro.page4.ActivityFindPwd;
import com.fenvatro.page4.PictureDialog;
import com.galbelia.mm.App;
import com.galbelia.mm.AppTest;
import com.galbelia.mm.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Backend;
import server.Variants;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends AppTest {
    /**
     * This counter is added to the time so that numbers asked for within the same hundredth of a
     * second still differ. It is static, so it keeps counting across tests.
     */
    private static int seq;

    static String phone() {
        // Hundredths of a second plus the counter are cut to the last eight digits and
        // zero-padded. A sum of 5 gives 13900000005, and a sum of 123456789 gives 13923456789.
        return "139" + String.format("%08d", (System.currentTimeMillis() / 10 + seq++) % 100000000);
    }

    /** A user registered straight on the backend; returns the phone (= username). */
    static String newUser(String pwd) throws Exception {
        // The phone also serves as the username. The code sent with the registration is the one
        // the backend kept under this phone in Backend.SMS, so it must be asked for first.
        String phone = phone();
        get(GetData.registercode(phone));
        get(GetData.UserRegister(phone, pwd, phone + "@mail.example", "测试", phone, "12345", null, "1990-01-01",
                "北京", "IT", 1, Backend.SMS.get(phone)));
        return phone;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * This checks only the latest toast, so a toast shown later would hide the one awaited and the
     * condition would stay false.
     */
    static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Logs in on the login screen given. */
    static void login(ActivityLogin a, String phone, String pwd) {
        type(a, R.id.username, phone);
        type(a, R.id.pwd, pwd);
        click(a, R.id.login);
        // The wait ends as soon as any login bean is present, so a user still logged in would let
        // it return before this login finishes. Tests clear the user first where that matters.
        waitFor(() -> App.getInstance().getLoginBean() != null);
    }

    @Test
    public void logsInRemembersAndFetchesCart_refusesWrongPasswordAndEmptyField() throws Exception {
        String phone = newUser("pass123");
        ActivityLogin a = start(ActivityLogin.class);
        // With only the password typed, the empty username field is marked with an error.
        type(a, R.id.pwd, "pass123");
        click(a, R.id.login);
        assertNotNull(((FormEditText) a.findViewById(R.id.username)).getError());
        type(a, R.id.username, phone);
        // A wrong password is refused with a toast and leaves no login bean.
        type(a, R.id.pwd, "wrong1");
        click(a, R.id.login);
        toast("密码错误");
        assertNull(App.getInstance().getLoginBean());
        login(a, phone, "pass123");
        // The cart arrives apart from the login bean, so it has its own wait.
        waitFor(() -> App.getInstance().shopCar != null);
        assertEquals(phone, App.getInstance().getLoginBean().username);
        // The saved credentials are the username and the password, joined here with a slash.
        assertEquals(phone + "/pass123", String.join("/", App.getInstance().getUserInfo()));
        // The login screen closes itself after a successful login.
        assertTrue(a.isFinishing());
    }

    @Test
    public void registersWithSmsCodeAndProfile_refusesRegisteredPhone() throws Exception {
        ActivityLogin login = start(ActivityLogin.class);
        click(login, R.id.register);
        ActivityRegister r = next(login, ActivityRegister.class);
        String phone = phone();
        type(r, R.id.phone_num, phone);
        click(r, R.id.getCode);
        // The test waits for the code button to turn disabled before the code is read from
        // Backend.SMS below.
        waitFor(() -> !r.findViewById(R.id.getCode).isEnabled());
        click(r, R.id.more_msg);
        ActivityMoreMsg more = next(r, ActivityMoreMsg.class);
        type(more, R.id.realname, "王五");
        type(more, R.id.ID_number, "11010119900101123X");
        // radio1 is the choice that the profile later reports as "sex":2.
        click(more, R.id.radio1);
        click(more, R.id.commit);
        // Robolectric does not pass results between activities, so the extra details screen's
        // result is handed to the register screen by hand.
        shadowOf(r).receiveResult(more.getIntent(), Activity.RESULT_OK, shadowOf(more).getResultIntent());
        type(r, R.id.msg_code, Backend.SMS.get(phone));
        type(r, R.id.email, "wang@mail.example");
        type(r, R.id.pwd, "wangwu1");
        type(r, R.id.pwd_config, "wangwu1");
        List<Request<?>> sent = new ArrayList<>();
        App.getInstance().getRequestQueue().addRequestFinishedListener(q -> sent.add(q));
        click(r, R.id.commit);
        waitFor(r::isFinishing);
        // The registration went out, and the password appears in no recorded request's string
        // form.
        assertTrue(sent.toString(), sent.toString().contains("UserRegister") && !sent.toString().contains("wangwu1"));
        assertTrue(get(GetData.getUserInfo(phone)).contains("wang@mail.example"));
        login(start(ActivityLogin.class), phone, "wangwu1");
        // Logged in as the new user, the profile carries the details typed on the extra details
        // screen.
        String info = get(GetData.UserInfo());
        assertTrue(info, info.contains("\"sex\":2") && info.contains("王五") && info.contains("11010119900101123X"));

        ActivityRegister again = start(ActivityRegister.class);
        type(again, R.id.phone_num, phone);
        // A phone that is already registered is refused when a code is asked for.
        click(again, R.id.getCode);
        toast("该用户已经注册");
    }

    @Test
    public void recoversPasswordByEmailAndBySmsThroughTheChooser() throws Exception {
        String phone = newUser("oldpw1");
        List<Request<?>> sent = new ArrayList<>();
        // The listener is added before either reset, so both resets and both logins are recorded.
        App.getInstance().getRequestQueue().addRequestFinishedListener(r -> sent.add(r));
        ActivityLogin login = start(ActivityLogin.class);
        click(login, R.id.find_pwd);
        // The login screen's find-password link opens a chooser between recovery by mail and
        // recovery by SMS.
        FindPwdFunctionAltDloag chooser = next(login, FindPwdFunctionAltDloag.class);
        click(chooser, R.id.ems_find);
        ActivityFindPwd byMail = next(chooser, ActivityFindPwd.class);
        type(byMail, R.id.username, phone);
        type(byMail, R.id.email, phone + "@mail.example");
        type(byMail, R.id.pwd, "mailpw1");
        type(byMail, R.id.pwd2, "mailpw1");
        click(byMail, R.id.find);
        waitFor(byMail::isFinishing);
        // Logging in with the new password shows that the reset reached the backend.
        login(start(ActivityLogin.class), phone, "mailpw1");
        // Clearing the user lets the next call to the login helper wait for a fresh login bean.
        App.getInstance().setUser(null);

        click(login, R.id.find_pwd);
        chooser = next(login, FindPwdFunctionAltDloag.class);
        click(chooser, R.id.cms_find);
        ActivityFindPwd bySms = next(chooser, ActivityFindPwd.class);
        type(bySms, R.id.phone_num, phone);
        click(bySms, R.id.get_code);
        waitFor(() -> !bySms.findViewById(R.id.get_code).isEnabled());
        type(bySms, R.id.msg_code, Backend.SMS.get(phone));
        click(bySms, R.id.find);
        // Once the code is typed, find reveals the second step: the new password fields and
        // find_2.
        assertEquals(View.VISIBLE, bySms.findViewById(R.id.find_2).getVisibility());
        type(bySms, R.id.pwd, "smspw12");
        type(bySms, R.id.pwd2, "smspw12");
        click(bySms, R.id.find_2);
        waitFor(bySms::isFinishing);
        login(start(ActivityLogin.class), phone, "smspw12");
        // the new passwords and the logins' passwords go in the POSTs' bodies, not in their addresses
        String urls = sent.toString();
        // "pw1" is part of every password used in this test, so this one check covers them all.
        assertTrue(urls, urls.contains("resetpwd") && urls.contains("UserLogin") && !urls.contains("pw1"));
    }

    @Test
    public void editsAndSavesTheProfile() throws Exception {
        login(start(ActivityLogin.class), newUser("pw1234"), "pw1234");
        ActivityUserMsg u = start(ActivityUserMsg.class);
        TextView realname = u.findViewById(R.id.realname);
        // The profile loads asynchronously, and the real name from registration shows that it has
        // arrived.
        waitFor(() -> "测试".equals(realname.getText().toString()));
        assertEquals("1990/01/01", ((TextView) u.findViewById(R.id.birthtime)).getText().toString());
        // The fields stay locked until edit is pressed, and the same button saves on its second
        // press.
        assertFalse(realname.isEnabled());
        click(u, R.id.edit);
        assertTrue(realname.isEnabled());
        type(u, R.id.realname, "赵六");
        click(u, R.id.female);
        click(u, R.id.l_birthtime);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 4 is the fifth month.
        picker.updateDate(1995, 4, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A freshly picked date is shown with dashes and no zero padding.
        waitFor(() -> "1995-5-7".equals(((TextView) u.findViewById(R.id.birthtime)).getText().toString()));
        click(u, R.id.edit);
        waitFor(u::isFinishing);

        ActivityUserMsg again = start(ActivityUserMsg.class);
        waitFor(() -> "赵六".equals(((TextView) again.findViewById(R.id.realname)).getText().toString()));
        assertTrue(((CompoundButton) again.findViewById(R.id.female)).isChecked());
        // After reloading, the date comes back with slashes and a two-digit month and day.
        assertEquals("1995/05/07", ((TextView) again.findViewById(R.id.birthtime)).getText().toString());
    }

    @Test
    public void profileWithoutBirthDateShowsItsOtherFields() throws Exception {
        // This user is registered directly with an empty email and an empty birth date.
        String phone = phone();
        get(GetData.registercode(phone));
        get(GetData.UserRegister(phone, "pw1234", "", "测试", phone, "12345", null, "", "北京", "IT", 1,
                Backend.SMS.get(phone)));
        login(start(ActivityLogin.class), phone, "pw1234");
        ActivityUserMsg u = start(ActivityUserMsg.class);
        waitFor(() -> "测试".equals(((TextView) u.findViewById(R.id.realname)).getText().toString()));
        // The QQ number, contact address and industry still show the registered values when the
        // birth date is empty.
        assertEquals("12345 北京 IT", ((TextView) u.findViewById(R.id.qq)).getText() + " "
                + ((TextView) u.findViewById(R.id.linkaddress)).getText() + " " + ((TextView) u.findViewById(R.id.industry)).getText());
    }

    /** The device's media store, faked: the saved image is the one file, whose path the DATA column gives. */
    public static class Media extends ContentProvider {
        /**
         * Every insert returns this Uri, and it is the only one for which the query answers with a
         * row.
         */
        static final Uri SAVED = Uri.parse("content://media/saved/1");
        /**
         * The test must set this before the provider is used; query throws a NullPointerException
         * if it is still null when SAVED is asked for.
         */
        static File file;

        public boolean onCreate() {
            return true;
        }

        public Uri insert(Uri uri, ContentValues values) {
            // The values are ignored, so every saved image lands at SAVED.
            return SAVED;
        }

        /** Only the saved image has a row; the picked one is not indexed. */
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // Any other Uri, such as the picked gallery image, gets an empty cursor that has only
            // the DATA column.
            if (uri.equals(SAVED)) c.addRow(new Object[]{file.getPath()});
            return c;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            // update reports one row changed, and delete reports none.
            return 1;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    @Test
    public void uploadsACroppedGalleryPictureAsTheAvatar() throws Exception {
        // The temp file backs SAVED: the provider returns its path, and the output stream
        // registered below receives what is written to SAVED.
        Media.file = File.createTempFile("avatar", ".jpg");
        Robolectric.setupContentProvider(Media.class, "media");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerOutputStream(Media.SAVED, new FileOutputStream(Media.file));
        login(start(ActivityLogin.class), newUser("pw1234"), "pw1234");
        ActivityUserMsg u = start(ActivityUserMsg.class);
        click(u, R.id.layout_photo);
        ((PictureDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.gallery).performClick();
        IntentForResult pick = shadowOf(u).getNextStartedActivityForResult();
        // The gallery pick is started for a result with request code 22, so the result must come
        // back with the same code.
        assertEquals(22, pick.requestCode);
        // The fake provider does not index this gallery Uri, so a query on it returns no row.
        shadowOf(u).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The picked image goes on to a crop screen, started with request code 33.
        IntentForResult crop = shadowOf(u).getNextStartedActivityForResult();
        assertEquals(33, crop.requestCode);
        shadowOf(u).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        waitFor(() -> App.getInstance().getLoginBean().icon.contains("/upload/"));
        // The greedy pattern drops everything up to the last /upload/, so x/upload/a.jpg leaves
        // a.jpg, and the profile on the backend must contain that.
        assertTrue(get(GetData.UserInfo()).contains(App.getInstance().getLoginBean().icon.replaceAll(".*/upload/", "")));
    }

    @Test
    public void changesThePasswordAfterRefusingAWrongOldOne() throws Exception {
        String phone = newUser("first1");
        login(start(ActivityLogin.class), phone, "first1");
        ActivityUserMsg u = start(ActivityUserMsg.class);
        click(u, R.id.change_pwd);
        ActivityChangePwd c = next(u, ActivityChangePwd.class);
        // The old password is wrong, while the new one and its repeat match.
        type(c, R.id.old_pwd, "nope12");
        type(c, R.id.new_pwd, "second2");
        type(c, R.id.commit_pwd, "second2");
        click(c, R.id.commit);
        toast("原密码错误");
        assertNotNull(App.getInstance().getLoginBean());
        type(c, R.id.old_pwd, "first1");
        List<Request<?>> sent = new ArrayList<>();
        // The listener is added after the refused try, so only requests from the accepted change
        // onward are recorded.
        App.getInstance().getRequestQueue().addRequestFinishedListener(r -> sent.add(r));
        click(c, R.id.commit);
        waitFor(c::isFinishing);
        // A successful change logs the user out, and the change screen opens the login screen,
        // where the new password is tried.
        assertNull(App.getInstance().getLoginBean());
        // the passwords go in the POST's body, not in its address
        String urls = sent.toString();
        assertTrue(urls, urls.contains("UserModfiypwd") && !urls.contains("first1") && !urls.contains("second2"));
        login(next(c, ActivityLogin.class), phone, "second2");
    }

    @Test
    public void sendsFeedbackAndPagesThroughTheList() throws Exception {
        login(start(ActivityLogin.class), newUser("pw1234"), "pw1234");
        FeedbackListActivity list = start(FeedbackListActivity.class);
        // The rows live in the pull-to-refresh wrapper's inner ListView, whose adapter counts a
        // header before the feedback rows.
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        toast(list.getString(R.string.nodatas));
        click(list, R.id.into_feekback);
        FeedbackActivity f = next(list, FeedbackActivity.class);
        type(f, R.id.feed_title, "建议");
        type(f, R.id.username, "测试");
        type(f, R.id.phone, "13900000000");
        type(f, R.id.email, "t@mail.example");
        type(f, R.id.content, "希望增加夜间配送");
        click(f, R.id.submit);
        assertFalse(f.isFinishing()); // it waits for the reply behind its dialog, closed with it
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(f::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        toast("感谢您的反馈");
        // Result code 100 from the form makes the list reload its first page.
        shadowOf(list).receiveResult(f.getIntent(), 100, null);
        // The count of two is the header plus the one feedback sent.
        waitFor(() -> rows.getAdapter().getCount() == 2);
        assertTrue(((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.message)).getText()
                .toString().endsWith("希望增加夜间配送"));

        int uid = App.getInstance().getLoginBean().uid;
        // Ten more feedbacks are made directly on the backend, for eleven in all.
        for (int i = 0; i < 10; i++) get(GetData.FeedBack(uid, "t", "第" + i + "条", "测试", "13900000000", "t@mail.example"));
        FeedbackListActivity paged = start(FeedbackListActivity.class);
        PullToRefreshListView pull = paged.findViewById(R.id.pull_refresh_list);
        // Eleven entries are the header and ten rows, so the first page holds ten of the eleven
        // feedbacks.
        waitFor(() -> pull.getRefreshableView().getAdapter().getCount() == 11);
        // Refreshing loads the next page, which appends the eleventh feedback for twelve entries.
        pull.setRefreshing();
        waitFor(() -> pull.getRefreshableView().getAdapter().getCount() == 12);
        get(GetData.FeedBack(uid, "t", "最新一条", "测试", "13900000000", "t@mail.example"));
        click(paged, R.id.into_feekback);
        // Coming back from the form with code 100 loads page one again.
        shadowOf(paged).receiveResult(shadowOf(paged).getNextStartedActivity(), 100, null); // back: page one again
        waitFor(() -> ((FeekBackBean) pull.getRefreshableView().getAdapter().getItem(1)).message.equals("最新一条"));
        // Page one replaces the list instead of adding to it, so the count is the header plus ten
        // again.
        assertEquals(11, pull.getRefreshableView().getAdapter().getCount());
    }

    @Test
    public void feedbackFormChecksLoginAndItsFields() throws Exception {
        // Without a login, submitting sends the user to the login screen.
        FeedbackActivity out = start(FeedbackActivity.class);
        click(out, R.id.submit);
        next(out, ActivityLogin.class);
        login(start(ActivityLogin.class), newUser("pw1234"), "pw1234");
        FeedbackActivity f = start(FeedbackActivity.class);
        type(f, R.id.feed_title, "建议");
        type(f, R.id.username, "测试");
        type(f, R.id.content, "内容");
        type(f, R.id.email, "t@mail.example");
        click(f, R.id.submit);
        toast(f.getString(R.string.nodata));
        type(f, R.id.phone, "1390000");
        click(f, R.id.submit);
        toast("电话号码输入不正确");
        type(f, R.id.phone, "13900000000");
        // An email with no dot after the @ is refused on the field itself, and the form stays
        // open.
        type(f, R.id.email, "t@mail");
        click(f, R.id.submit);
        assertNotNull(((FormEditText) f.findViewById(R.id.email)).getError());
        assertFalse(f.isFinishing());
    }

    @Test
    public void recoveryAndRegistrationRefuseWrongDetailsAndCodes() throws Exception {
        String phone = newUser("oldpw1");
        // One intent is reused and its type extra is overwritten: type 1 opens the mail form and
        // type 2 the SMS form.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityFindPwd.class);
        ActivityFindPwd mail = Robolectric.buildActivity(ActivityFindPwd.class, start.putExtra("type", 1)).setup().get();
        type(mail, R.id.username, phone);
        type(mail, R.id.email, "other@mail.example");
        type(mail, R.id.pwd, "abcdef");
        type(mail, R.id.pwd2, "abcdef");
        click(mail, R.id.find);
        toast("邮箱与账号不符");
        assertFalse(mail.isFinishing());

        ActivityFindPwd sms = Robolectric.buildActivity(ActivityFindPwd.class, start.putExtra("type", 2)).setup().get();
        type(sms, R.id.phone_num, phone);
        click(sms, R.id.get_code);
        waitFor(() -> !sms.findViewById(R.id.get_code).isEnabled());
        // The code reply must not reach the log, so no log line may hold a "code" key.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("\"code\"")));
        // Appending a digit makes the stored code wrong.
        type(sms, R.id.msg_code, Backend.SMS.get(phone) + "9");
        click(sms, R.id.find);
        type(sms, R.id.pwd, "abcdef");
        type(sms, R.id.pwd2, "abcdef");
        click(sms, R.id.find_2);
        toast("请输入正确的验证码");
        assertFalse(sms.isFinishing());
        // The old password still works, so neither refused form changed it.
        login(start(ActivityLogin.class), phone, "oldpw1");

        ActivityRegister r = start(ActivityRegister.class);
        type(r, R.id.phone_num, phone());
        type(r, R.id.msg_code, "1");
        type(r, R.id.pwd, "abcdef");
        // Mismatched passwords are caught before the code is checked; once they match, the code 1
        // is refused.
        type(r, R.id.pwd_config, "abcdeg");
        click(r, R.id.commit);
        toast("两次密码输入不一样，请检查");
        type(r, R.id.pwd_config, "abcdef");
        click(r, R.id.commit);
        toast("验证码错误");
        assertFalse(r.isFinishing());

        // The shared server address is kept and then restored in finally, so later tests return to
        // the shared backend even if the toast never comes.
        String shared = System.getProperty(GetData.SERVER_PROPERTY);
        // This points the app at a backend variant that refuses registration, and that refusal
        // produces the failure toast.
        System.setProperty(GetData.SERVER_PROPERTY, Variants.registerRefused());
        try {
            click(r, R.id.commit);
            toast("注册失败");
        } finally {
            System.setProperty(GetData.SERVER_PROPERTY, shared);
        }
    }
}
