/*
 * Robolectric tests that drive the member's own pages (points and funds records, coupons, help
 * articles, rules, introduction, site messages, recharge and points transfer) against the test
 * backend, each starting from a fresh login in the @Before step. Small helpers start an activity
 * through its full lifecycle, reach the refreshable ListView inside the pull-to-refresh wrapper,
 * count its data rows and ask for the next page. Tests then wait on list counts, view texts or
 * toasts that the app fills in from asynchronous replies. Tests that point the app at another
 * server through GetData.SERVER_PROPERTY put the shared address back in a finally block, so later
 * tests keep hitting the shared backend.
 */
package com.fenvatro.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.android.volley.Request;
import com.fenvatro.bean.ArticleListBean;
import com.fenvatro.bean.CouponBean;
import com.fenvatro.bean.LoginBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.fenvatro.swipeview.SwipeListView;
import com.galbelia.mm.App;
import com.galbelia.mm.AppTest;
import com.galbelia.mm.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.Variants;

@RunWith(RobolectricTestRunner.class)
public class MemberPagesTest extends AppTest {

    /** Logs in with the app's login call, parsed and stored as the login screen does. */
    static void login(String user, String pwd) throws Exception {
        // The reply's data field is a JSON array text; its first object is parsed as the LoginBean
        // that the pages then read their user from.
        MsgBean msg = FastJsonUtils.getSingleBean(get(GetData.UserLogin(user, pwd)), MsgBean.class);
        App.getInstance().setUser(FastJsonUtils.getSingleBean(
                new JSONArray(msg.data).getJSONObject(0).toString(), LoginBean.class));
    }

    static <T extends Activity> T start(Class<T> type) {
        // setup() runs create, start, post-create, resume and visible, so the page has already
        // sent its first request when this returns.
        return Robolectric.buildActivity(type).setup().get();
    }

    static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** Rows shown by a pull-to-refresh list (its one header row left out). */
    static int rows(Activity a) {
        // getCount includes the wrapper's header, so a list reporting 16 items shows 15 data rows.
        return list(a).getCount() - 1;
    }

    /** Pulls the list up (its mode briefly set to the end side), which asks for the next page. */
    static void pullUp(Activity a) {
        PullToRefreshListView p = a.findViewById(R.id.pull_refresh_list);
        // The mode stays PULL_FROM_END after this, so a later setRefreshing on the same wrapper is
        // made with that mode.
        p.setMode(Mode.PULL_FROM_END);
        p.setRefreshing();
    }

    @Before
    public void user() throws Exception {
        // as on a phone's touch screen: no list row holds a selection that scrolls the list
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        login("13800000090", "900900");
    }

    @Test
    public void pointsFundsAndCouponsPage() {
        IntegralRecordActivity points = start(IntegralRecordActivity.class);
        // A first page here holds 15 rows, and pulling up adds the one remaining row.
        waitFor(() -> rows(points) == 15);
        pullUp(points);
        waitFor(() -> rows(points) == 16);

        UserRecordActivity funds = start(UserRecordActivity.class);
        waitFor(() -> rows(funds) == 15);
        pullUp(funds);
        waitFor(() -> rows(funds) == 16);
        // Child 0 is the header, so child 1 is the first data row while the list is scrolled to
        // the top.
        assertTrue(((TextView) list(funds).getChildAt(1).findViewById(R.id.addtime)).getText().toString().contains("消费"));

        CouponActivity coupons = start(CouponActivity.class);
        waitFor(() -> rows(coupons) == 10);
        // the newest, 满550减55, is unused: the user holds one
        assertEquals("共1张", ((TextView) list(coupons).getChildAt(1).findViewById(R.id.coupon_num)).getText().toString());
        pullUp(coupons);
        waitFor(() -> rows(coupons) == 11);
        // a coupon whose end date does not parse is not judged by the expired one drawn before it
        ListAdapter shown = ((HeaderViewListAdapter) list(coupons).getAdapter()).getWrappedAdapter();
        // Index 10 is the last of the 11 rows in the wrapped adapter, which has no header.
        View row = shown.getView(10, null, list(coupons)); // 满50减5, ended yesterday
        assertFalse(row.findViewById(R.id.left_lay).isEnabled());
        ((CouponBean) shown.getItem(8)).endtime = "";
        // The disabled row from index 10 is passed back as convertView, so this checks that the
        // adapter resets enabled rather than keeping the state of the view it reuses.
        assertTrue(shown.getView(8, row, list(coupons)).findViewById(R.id.left_lay).isEnabled());
    }

    @Test
    public void helpRulesAndIntroduction() {
        ActivityHelp help = start(ActivityHelp.class);
        waitFor(() -> rows(help) == 3);
        list(help).performItemClick(null, 2, 0);
        ArticleDetailActivity article = next(help, ArticleDetailActivity.class);
        assertEquals("忘记密码怎么办", ((TextView) article.findViewById(R.id.title)).getText().toString());
        WebView web = article.findViewById(R.id.web);
        waitFor(() -> Shadows.shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("找回密码"));

        ActivityIntegralRules rules = start(ActivityIntegralRules.class);
        TextView recharge = rules.findViewById(R.id.rechargeRevert);
        waitFor(() -> recharge.getText().length() > 0);
        assertEquals("充值赠送1积分", recharge.getText().toString());

        ApplicationIntroductionActivity intro = start(ApplicationIntroductionActivity.class);
        TextView name = intro.findViewById(R.id.app_detail);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("关于美美商城", name.getText().toString());
        assertEquals("应用介绍", ((TextView) intro.findViewById(R.id.app_info)).getText().toString());
    }

    @Test
    public void rulesCloseTheirDialogOnAnEmptyList() throws Exception {
        String shared = System.getProperty(GetData.SERVER_PROPERTY);
        // The server variant answers the rules request with an empty list; the page's progress
        // dialog still has to be dismissed.
        System.setProperty(GetData.SERVER_PROPERTY, Variants.noRules());
        try {
            start(ActivityIntegralRules.class);
            // The shadow's latest dialog is the progress dialog the rules page opened while
            // loading.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty(GetData.SERVER_PROPERTY, shared);
        }
    }

    static ArticleListBean message(SwipeListView list, int position) {
        return (ArticleListBean) list.getItemAtPosition(position);
    }

    @Test
    public void siteMessagesPageOpenAndDelete() throws Exception {
        ArticleListsFragment news = start(ArticleListsFragment.class);
        SwipeListView list = news.findViewById(R.id.swipeView);
        waitFor(() -> list.getCount() == 11);
        // The total is read straight from the backend, so the assertion after the second page
        // follows the seeded message count rather than a fixed number.
        int total = new JSONArray(FastJsonUtils.getSingleBean(get(GetData.getArticleList(90, 100, 1)), MsgBean.class).data).length();
        // Selecting the last of the first 11 rows scrolls to the list's end, which is what makes
        // it ask for the rest.
        list.setSelection(10);
        waitFor(() -> list.getCount() == total);

        list.setSelection(0);
        // Waiting for more than one laid-out child makes sure child 0 is really the top row before
        // it is touched.
        waitFor(() -> list.getFirstVisiblePosition() == 0 && list.getChildCount() > 1);
        View row = list.getChildAt(0);
        // The mid is taken before the delete so the test can later tell that a different message
        // has moved to the top.
        int mid = message(list, 0).mid;
        row.findViewById(R.id.front).performClick();
        MessageDetailActivity detail = next(news, MessageDetailActivity.class);
        TextView title = detail.findViewById(R.id.message_titles);
        waitFor(() -> title.getText().length() > 0);
        assertEquals(message(list, 0).title, title.getText().toString());

        // Touch points sit 10 px inside the row's right edge, halfway down it, so the swipe starts
        // on the row itself.
        float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a leftward offset: down at x, moves to x - 100 and x - 200,
        // then up at x - 200, so a 200 px swipe to the left that should slide the front layer
        // open.
        for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 100 },
                { MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_UP, 200 } })
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], x - e[1], y, 0));
        // Advancing the main looper by 100 ms lets the slide animation run before its translation
        // is read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(row.findViewById(R.id.front).getTranslationX() < 0);
        row.findViewById(R.id.example_row_b_action_2).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> list.getCount() == total - 1 && message(list, 0).mid != mid);
        // The detail call for the deleted mid should now carry an empty data array.
        assertTrue(get(GetData.messageDetail(90, mid)).contains("[]"));
    }

    @Test
    public void pullDownReloadsFirstPageAndRetryAsksForTheNextPage() {
        // The same steps run for both record pages, since each keeps its own paging state.
        for (Activity funds : new Activity[]{start(UserRecordActivity.class), start(IntegralRecordActivity.class)}) {
            waitFor(() -> rows(funds) == 15);
            pullUp(funds);
            waitFor(() -> rows(funds) == 16);
            ((PullToRefreshListView) funds.findViewById(R.id.pull_refresh_list)).setRefreshing();
            // The second refresh should replace the two pages with the first page, so the count
            // drops back to 15 instead of growing.
            waitFor(() -> rows(funds) != 16);
            assertEquals(15, rows(funds));
        }
        // the loads went through the app's one queue: its four network threads, no more
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count() == 4);

        ArticleListsFragment news = start(ArticleListsFragment.class);
        SwipeListView list = news.findViewById(R.id.swipeView);
        waitFor(() -> list.getCount() == 11);
        // Position 10 is the footer's error view; clicking its retry has to load the next page
        // instead of repeating the first.
        list.getAdapter().getView(10, null, list).findViewById(R.id.error).performClick();
        // The footer goes away when nothing is left to load, or new rows are added after the first
        // 11.
        waitFor(() -> list.getFooterViewsCount() == 0 || list.getCount() > 11);
        Set<Integer> mids = new HashSet<>();
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++)
            assertTrue(mids.add(message(list, i).mid));
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void toast(String text) {
        // ShadowToast keeps only the latest toast's text, so this waits until that text matches
        // exactly.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rechargeIsSentToPaymentWhichAnswersUnpaid() {
        ActivityRecharge recharge = start(ActivityRecharge.class);
        // The second preset button fills in 100, and the typed 25 then replaces it before commit.
        recharge.findViewById(R.id.radio2).performClick();
        assertEquals("100", ((EditText) recharge.findViewById(R.id.recharge)).getText().toString());
        type(recharge, R.id.recharge, "25");
        recharge.findViewById(R.id.commit).performClick();
        toast("支付失败");
        // The page closes itself once the payment answer arrives, even though the payment was
        // refused.
        assertTrue(recharge.isFinishing());
    }

    @Test
    public void pointsGoToAnotherUser() throws Exception {
        login("13800000091", "910910");
        ActivityIntegral transfer = start(ActivityIntegral.class);
        type(transfer, R.id.giveuser, "13800000092");
        type(transfer, R.id.beannum, "30");
        type(transfer, R.id.userpaypwd, "910910");
        List<Request<?>> sent = new ArrayList<>();
        // Every request that finishes from here on is recorded, so the transfer's own request can
        // be checked after the reply.
        App.getInstance().getRequestQueue().addRequestFinishedListener(r -> sent.add(r));
        transfer.findViewById(R.id.commit_to).performClick();
        // a modal progress dialog holds off a second commit until the reply
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        toast("积分转赠成功");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the payment password goes in the POST's body, not in its address
        String urls = sent.toString();
        assertTrue(urls, urls.contains("PaySend") && !urls.contains("910910"));
        assertTrue(transfer.isFinishing());
        // The receiving user's points list should now show the +30 entry from this transfer.
        assertTrue(get(GetData.IntegrationList(92, 1, 1)).contains("+30"));
    }

    @Test
    public void emptyAmountMissingFieldAndWrongPayPasswordAreRefused() throws Exception {
        ActivityRecharge recharge = start(ActivityRecharge.class);
        // Committing with an empty amount must be refused on the device, and the page must stay
        // open.
        recharge.findViewById(R.id.commit).performClick();
        toast("请输入充值金额");
        assertFalse(recharge.isFinishing());

        login("13800000091", "910910");
        ActivityIntegral transfer = start(ActivityIntegral.class);
        type(transfer, R.id.giveuser, "13800000092");
        type(transfer, R.id.userpaypwd, "910910");
        // The points amount is left empty here, so the form counts as incomplete.
        transfer.findViewById(R.id.commit_to).performClick();
        toast("请输入完整信息");
        type(transfer, R.id.beannum, "30");
        // A wrong payment password is refused by the backend; the page stays open so that the user
        // can retry.
        type(transfer, R.id.userpaypwd, "123");
        transfer.findViewById(R.id.commit_to).performClick();
        toast("支付密码错误");
        assertFalse(transfer.isFinishing());
    }
}
