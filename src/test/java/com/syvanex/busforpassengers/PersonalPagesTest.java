/*
 * Covers the personal pages: needs, evaluations, wallet and recharge, feedback, about, share,
 * messages, collection, the web page and the advert banner. Most tests register a user and get a
 * token with `signIn`. They seed data either through the server's endpoints or by editing the
 * shared `server` model under its lock. Then they log in, open a screen from the drawer, the
 * profile or a menu, and check rows, toasts, dialogs and what the server stored. The banner tests
 * count rotation threads by scanning every live thread's stack, and the web tests drive the
 * WebView through Robolectric's shadow.
 */
package com.syvanex.busforpassengers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.syvanex.busforpassengers.activity.AboutActivity;
import com.syvanex.busforpassengers.advert.BaseViewPager;
import com.syvanex.busforpassengers.advert.GuideViewAdvertPager;
import com.syvanex.busforpassengers.activity.AccountInfoActivity;
import com.syvanex.busforpassengers.activity.BuspasengerShareActivity;
import com.syvanex.busforpassengers.activity.EvaluationDetailActivity;
import com.syvanex.busforpassengers.activity.EvaluationMagmentActivity;
import com.syvanex.busforpassengers.activity.FeedbackAvtivity;
import com.syvanex.busforpassengers.activity.HomeActivity;
import com.syvanex.busforpassengers.activity.MemberRechargeActivity;
import com.syvanex.busforpassengers.activity.MyCollectionActivity;
import com.syvanex.busforpassengers.activity.MyCustomDetailActivity;
import com.syvanex.busforpassengers.activity.MyCustomLineNeedsActivity;
import com.syvanex.busforpassengers.activity.MyCustomRouteActivity;
import com.syvanex.busforpassengers.activity.MyWalletActivity;
import com.syvanex.busforpassengers.activity.PassengersMsgActivity;
import com.syvanex.busforpassengers.activity.SwipeWebViewActivity;
import com.syvanex.busforpassengers.util.AppConstant;
import com.syvanex.busforpassengers.util.AssistantUtil;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import busserver.Model;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Issue 12: needs, evaluations, wallet, recharge, feedback, about, share, messages, collection, web page, adverts. */
public class PersonalPagesTest extends AppTest {
    /**
     * The password for every user this class registers; `signIn` sends its MD5 hash.
     */
    private static final String PW = "abc123";

    /** J27: the drawer's needs list, its custom-line list from the menu, and the detail of each. */
    @Test
    public void needsListsOpenTheirDetails() throws Exception {
        // `newUser` returns the mobile number, which serves as both uid and login name. `signIn`
        // returns the token the direct posts need.
        String m = newUser("15100000001", PW);
        String token = signIn(m);
        // Each pair gives one commute need from first to second place, and one custom-line need in
        // the opposite direction, leaving at 18:00.
        for (String[] n : new String[][]{{"花果园", "贵阳北站"}, {"喷水池", "观山湖公园"}}) {
            post("Constline/User/put_needs/", "uid", m, "token", token, "sname", n[0], "slat", "26.56",
                    "slng", "106.69", "ename", n[1], "elat", "26.62", "elng", "106.67", "stime", "07:30");
            post("Customline/User/put_line_custom_needs/", "uid", m, "token", token, "startpoint_name", n[1],
                    "startpoint_lat", "26.62", "startpoint_lng", "106.67", "endpoint_name", n[0],
                    "endpoint_lat", "26.56", "endpoint_lng", "106.69", "starttime", "18:00");
        }
        HomeActivity home = logIn(m, PW);
        drawer(home, R.id.cutomeLine);
        MyCustomRouteActivity routes = next(MyCustomRouteActivity.class);
        // The assertions expect the later need (喷水池) at row 0, and the first one, still under
        // review, at row 1.
        List<View> rows = rows(routes, 2);
        assertEquals("喷水池", text(rows.get(0), R.id.startingPoint));
        assertEquals("审核中", text(rows.get(1), R.id.orderPayState));
        rows.get(1).performClick();
        MyCustomDetailActivity detail = next(MyCustomDetailActivity.class);
        assertEquals("花果园", text(detail, R.id.myStartpoint));
        assertEquals("上下班定制", text(detail, R.id.myRouteType));
        assertEquals("确定", text(detail, R.id.myApply));

        // The route list's options item opens the custom-line needs, whose row 0 is the reversed
        // second pair, starting at 观山湖公园.
        routes.onOptionsItemSelected(new RoboMenuItem(R.id.my_custom));
        MyCustomLineNeedsActivity custom = next(MyCustomLineNeedsActivity.class);
        rows = rows(custom, 2);
        assertEquals("定制班线", text(rows.get(0), R.id.routeType));
        rows.get(0).performClick();
        detail = next(MyCustomDetailActivity.class);
        assertEquals("观山湖公园", text(detail, R.id.myStartpoint));
        assertEquals("定制班线", text(detail, R.id.myRouteType));
        assertEquals("18:00", text(detail, R.id.myStartTime));
    }

    /** J27, J28: a new user's needs and evaluations lists say that there is nothing yet. */
    @Test
    public void emptyListsSayNoData() throws Exception {
        HomeActivity home = logIn(newUser("15100000011", PW), PW);
        for (int item : new int[]{R.id.cutomeLine, R.id.pingjia}) {
            // The toast count is taken before opening each screen, so the wait needs a new toast
            // and is not satisfied by the previous loop's one.
            int toasts = ShadowToast.shownToastCount();
            drawer(home, item);
            Activity list = item == R.id.pingjia ? next(EvaluationMagmentActivity.class) : next(MyCustomRouteActivity.class);
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("暂无数据，请稍后尝试", ShadowToast.getTextOfLatestToast());
            assertEquals(0, ((RecyclerView) list.findViewById(R.id.swipe_target)).getAdapter().getItemCount());
        }
    }

    /** J28: the drawer's evaluations list shows each rated trip; a row opens its detail. */
    @Test
    public void evaluationsListOpensDetail() throws Exception {
        String m = newUser("15100000002", PW);
        String token = signIn(m);
        addCoin(m, 50);
        for (String[] e : new String[][]{{"10", "5", "车很准时，司机很好"}, {"11", "3", "车里有点挤"}}) {
            String no = paidOrder(m, token, e[0]);
            // Moves the paid trip to yesterday so the server accepts a rating for it.
            synchronized (server) {
                for (Model.Order o : server.orders) if (o.orderno.equals(no)) o.date = LocalDate.now().minusDays(1).toString();
            }
            post("Personal/User/put_appraiseinfo/", "uid", m, "token", token, "orderno", no, "A1", e[1], "A2", e[1],
                    "A3", e[1], "A4", e[1], "A5", e[1], "content", e[2]);
        }
        drawer(logIn(m, PW), R.id.pingjia);
        EvaluationMagmentActivity list = next(EvaluationMagmentActivity.class);
        List<View> rows = rows(list, 2);
        assertEquals("车里有点挤", text(rows.get(0), R.id.ev_content));
        assertEquals(5f, ((RatingBar) rows.get(1).findViewById(R.id.ratingBar)).getRating(), 0.01);
        rows.get(1).performClick();
        EvaluationDetailActivity detail = next(EvaluationDetailActivity.class);
        assertEquals("李师傅", text(detail, R.id.driveName));
        assertEquals("贵A·C3320", text(detail, R.id.licPlateNum));
        assertEquals(5f, ((RatingBar) detail.findViewById(R.id.evaluate3)).getRating(), 0.01);
        assertTrue(text(detail, R.id.content).endsWith("车很准时，司机很好"));
    }

    /** J29: the profile's balance opens the wallet: the balance and the records that coin payments left. */
    @Test
    public void walletShowsBalanceAndRecords() throws Exception {
        String m = newUser("15100000003", PW);
        String token = signIn(m);
        // After two fares from 100, the balance is 100 - 7.50 - 15.00 = 77.50, and each payment
        // leaves one record.
        addCoin(m, 100);
        paidOrder(m, token, "10");
        paidOrder(m, token, "11");
        MyWalletActivity wallet = openWallet(logIn(m, PW));
        assertEquals("77.50", text(wallet, R.id.balance));
        List<View> rows = rows(wallet, 2);
        // The later, 15.00 payment is row 0 and the 7.50 one row 1; with records present, the
        // no-data layout is hidden.
        assertEquals("15.00", text(rows.get(0), R.id.payMoney));
        assertEquals("消费", text(rows.get(1), R.id.type));
        assertEquals("7.50", text(rows.get(1), R.id.payMoney));
        assertEquals(View.GONE, wallet.findViewById(R.id.noDataLayout).getVisibility());
    }

    /** J29: the wallet shows ten records a page; reaching the bottom adds the next page. */
    @Test
    public void walletLoadsMoreRecordsPageByPage() throws Exception {
        String m = newUser("15100000201", PW);
        // Eleven records give a first page of ten, and one more after a load-more.
        addWater(m, 11);
        MyWalletActivity wallet = openWallet(logIn(m, PW));
        RecyclerView list = (RecyclerView) wallet.findViewById(R.id.swipe_target);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        SwipeToLoadLayout layout = (SwipeToLoadLayout) wallet.findViewById(R.id.swipeToLoadLayout);
        layout.setLoadingMore(true);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
    }

    /** J30: a top-up through Alipay or WeChat goes to the Alipay stand-in, which answers unpaid. */
    @Test
    public void rechargeAnswersUnpaidAndBalanceStays() throws Exception {
        String m = newUser("15100000004", PW);
        addCoin(m, 20);
        MyWalletActivity wallet = openWallet(logIn(m, PW));
        // The same flow runs for both payment choices. Each round checks that an empty amount and
        // a missing method are refused, before a real request is sent.
        for (int box : new int[]{R.id.zfbCheckBox, R.id.wxCheckBox}) {
            click(wallet, R.id.recharge);
            MemberRechargeActivity pay = next(MemberRechargeActivity.class);
            assertEquals("余额：20.0元", text(pay, R.id.balance));
            click(pay, R.id.rechargeBtn);
            assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
            type(pay, R.id.amountOfCharge, "50");
            click(pay, R.id.rechargeBtn);
            assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
            click(pay, box);
            click(pay, R.id.rechargeBtn);
            // Confirms the top-up dialog; the payment reply then comes back as a platform
            // AlertDialog saying the payment failed.
            positive(pay);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("支付失败", shadowOf(result).getMessage().toString());
            result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(pay::isFinishing);
            // After the failure the recharge screen finishes with result code 5.
            assertEquals(5, shadowOf(pay).getResultCode());
            // Clears the recorded AlertDialogs, so the next round's wait does not pick up this
            // one.
            ShadowAlertDialog.reset();
        }
        // The failed top-up must change neither the server's balance nor the "coin" value the app
        // caches locally as "20.00".
        synchronized (server) {
            assertEquals(20, server.users.get(m).coin, 0.001);
        }
        assertEquals("20.00", AssistantUtil.getInstance().queryData(app, "coin"));
    }

    /** J31: feedback of more than ten characters reaches the server; shorter text is asked for again. */
    @Test
    public void feedbackChecksLengthThenSends() throws Exception {
        String m = newUser("15100000006", PW);
        drawer(logIn(m, PW), R.id.feedback);
        FeedbackAvtivity feedback = next(FeedbackAvtivity.class);
        click(feedback, R.id.sugg_submit);
        assertEquals("输入你想说的话", ShadowToast.getTextOfLatestToast());
        // "早班车太少了啊" is seven characters, short of the ten needed, so it gets the length toast.
        type(feedback, R.id.content, "早班车太少了啊");
        click(feedback, R.id.sugg_submit);
        assertEquals("尽可能描述你的想法，多于10个字", ShadowToast.getTextOfLatestToast());
        String text = "希望早上七点前多开几班车，谢谢";
        type(feedback, R.id.content, text);
        click(feedback, R.id.sugg_submit);
        // A dialog fragment appears only after the server has replied, so the proposal must be
        // stored by then. The last one added must carry the text and the user's id.
        waitFor(() -> !feedback.getSupportFragmentManager().getFragments().isEmpty());
        synchronized (server) {
            Map<String, String> p = server.proposals.get(server.proposals.size() - 1);
            assertEquals(text, p.get("content"));
            assertEquals(server.users.get(m).id, p.get("userid"));
        }
        positive(feedback);
        assertTrue(feedback.isFinishing());
    }

    /** J32: About from the drawer; its back closes it. */
    @Test
    public void aboutOpensFromDrawer() throws Exception {
        drawer(logIn(newUser("15100000007", PW), PW), R.id.aboutUs);
        AboutActivity about = next(AboutActivity.class);
        assertEquals("我们", text(about, R.id.toolbar_title));
        click(about, R.id.toolbar_back);
        assertTrue(about.isFinishing());
    }

    /** J33: the drawer's share opens the share screen; it shows its QR code and shares the server's text. */
    @Test
    public void shareOpensChooserWithServerText() throws Exception {
        drawer(logIn(newUser("15100000008", PW), PW), R.id.shareApp);
        BuspasengerShareActivity share = next(BuspasengerShareActivity.class);
        // The share QR code is a 400-pixel-wide bitmap, made on the screen itself.
        assertEquals(400, ((BitmapDrawable) ((ImageView) share.findViewById(R.id.scan)).getDrawable()).getBitmap().getWidth());
        // Waits until the screen's progress dialog closes, which happens once the share text has
        // arrived from the server.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(share, R.id.shareBtn);
        // The shared text begins with the server's share string.
        assertTrue(chooser().getStringExtra(Intent.EXTRA_TEXT).startsWith(server.share));
    }

    /** J34: Home's options menu opens the messages that the server left; loading more adds no copies. */
    @Test
    public void messagesFromHomeMenu() throws Exception {
        String m = newUser("15100000009", PW);
        String token = signIn(m);
        post("Constline/User/join", "uid", m, "token", token, "rid", "14");
        post("Constline/User/join", "uid", m, "token", token, "rid", "15");
        HomeActivity home = logIn(m, PW);
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        waitFor(() -> menu.findItem(R.id.message) != null);
        menu.performIdentifierAction(R.id.message, 0);
        PassengersMsgActivity msgs = next(PassengersMsgActivity.class);
        List<View> rows = rows(msgs, 2);
        assertEquals("您已报名线路：高新区 至 花溪公园，开通后即可购票", text(rows.get(0), R.id.route));
        assertTrue(text(rows.get(1), R.id.route).contains("新添寨 至 观山湖公园"));
        ((SwipeToLoadLayout) msgs.findViewById(R.id.swipeToLoadLayout)).setLoadingMore(true);
        waitFor(() -> !((SwipeToLoadLayout) msgs.findViewById(R.id.swipeToLoadLayout)).isLoadingMore());
        assertEquals(2, ((RecyclerView) msgs.findViewById(R.id.swipe_target)).getAdapter().getItemCount());
    }

    /** J34: signed out, the messages item asks to log in instead of opening the list. */
    @Test
    public void messagesAskSignedOutUserToLogIn() {
        HomeActivity home = startApp();
        // Without a login the message item shows a dialog, and no activity is started.
        shadowOf(home).clickMenuItem(R.id.message);
        waitFor(() -> dialog(home) != null);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** J35: the drawer's My collection lists the lines the user joined. */
    @Test
    public void collectionListsJoinedLines() throws Exception {
        String m = newUser("15100000010", PW);
        String token = signIn(m);
        for (String rid : new String[]{"14", "15"}) post("Constline/User/join", "uid", m, "token", token, "rid", rid);
        drawer(logIn(m, PW), R.id.myCollection);
        MyCollectionActivity mine = next(MyCollectionActivity.class);
        List<View> rows = rows(mine, 2);
        assertEquals("新添寨", text(rows.get(0), R.id.startingPoint));
        assertEquals("花溪公园", text(rows.get(1), R.id.endPoint));
        assertEquals("18:00:00", text(rows.get(1), R.id.myctm_time));
    }

    /** J36: the page loads, a link is followed, back and forward move through them, refresh reloads. */
    @Test
    public void webPageFollowsLinksBackAndForward() {
        String page = AppConstant.SERVICE_MAGE_IP + "/Public/files/protocol/userprotocol.html";
        // Target 1 loads the url extra as a page, with the service-line button hidden.
        SwipeWebViewActivity web = web(1, page, null);
        WebView view = (WebView) web.findViewById(R.id.swipe_target);
        ShadowWebView shadow = shadowOf(view);
        assertEquals(page, shadow.getLastLoadedUrl());
        assertEquals(View.GONE, web.findViewById(R.id.swipe_tel).getVisibility());
        shadow.pushEntryToHistory(page);   // what the WebView does with each page it shows
        // Calling the client's `onPageFinished` and `shouldOverrideUrlLoading` by hand stands in
        // for the page load. The override must load the link in the same view.
        shadow.getWebViewClient().onPageFinished(view, page);
        shadow.getWebViewClient().shouldOverrideUrlLoading(view, page + "#2");
        assertEquals(page + "#2", shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(page + "#2");
        // Previous and next move back and forward through the two history entries pushed above;
        // refresh reloads once.
        click(web, R.id.previous);
        assertEquals(page, view.getUrl());
        click(web, R.id.next);
        assertEquals(page + "#2", view.getUrl());
        click(web, R.id.refresh);
        assertEquals(1, shadowOf(view).getReloadInvocations());
    }

    /** J36: with target 0 the page offers the service line, whose dialog opens the dialer. */
    @Test
    public void webPageCallsServiceLine() {
        // Target 0 treats the url extra as HTML and loads it with `loadDataWithBaseURL`; the phone
        // extra feeds the service-line dialog.
        SwipeWebViewActivity web = web(0, "<p>客服</p>", "0851-12345678");
        assertEquals("<p>客服</p>", shadowOf((WebView) web.findViewById(R.id.swipe_target)).getLastLoadDataWithBaseURL().data);
        click(web, R.id.swipe_tel);
        positive(web);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel://0851-12345678", dial.getDataString());
        // The TelephonyManager shadow keeps the listener the screen registered, so the second call
        // can check that it is the same object.
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        PhoneStateListener first = shadowOf(phone).getListener();
        click(web, R.id.swipe_tel);
        positive(web);
        assertSame(first, shadowOf(phone).getListener());   // a second call adds no second listener
    }

    /** J37: the banner on the first tab shows the three adverts of the start, fetched from the server. */
    @Test
    public void advertBannerShowsServerImages() {
        HomeActivity home = startApp();
        ViewPager pager = (ViewPager) home.findViewById(R.id.adv_pager);
        // The adapter and the indicator group each hold three entries, one per advert.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.viewGroup)).getChildCount());
        // Only the first two pages are created at once, so those two are the ones waited on until
        // Picasso has loaded their images.
        waitFor(() -> pager.getChildCount() >= 2 && loaded((ImageView) pager.getChildAt(0)) && loaded((ImageView) pager.getChildAt(1)));
    }

    /** J37: one rotation for the banner however often it starts; held, it stays; gone from the screen, it ends. */
    @Test
    public void advertBannerPausesWhileHeldAndEndsWithItsScreen() throws Exception {
        // Rotation threads left over from other tests are counted first, so only this banner's
        // thread is compared.
        int before = bannerThreads();
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        View banner = screen.get().getLayoutInflater().inflate(R.layout.advert, null);
        // Three "-1" image addresses build pages that show the default image. The default, layout
        // params and scale type must be set before `viewPagerDataFactory` builds them.
        GuideViewAdvertPager adverts = new GuideViewAdvertPager(screen.get(), Arrays.asList("-1", "-1", "-1"), banner);
        adverts._defImg = R.mipmap.logo;
        adverts.imgParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adverts.mScaleType = ImageView.ScaleType.FIT_XY;
        adverts.viewPagerDataFactory();
        screen.get().setContentView(banner);
        // Two starts of the rotation must still leave just one extra thread, which is checked
        // again after 200 ms.
        adverts.advertLooper();
        adverts.advertLooper();
        waitFor(() -> bannerThreads() >= before + 1);
        Thread.sleep(200);
        assertEquals(before + 1, bannerThreads());

        ViewPager pager = (ViewPager) banner.findViewById(R.id.adv_pager);
        // A touch-down with no following up leaves the banner held.
        shadowOf(pager).getOnTouchListener().onTouch(pager, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // the first turn, 5 s after the start, shows page 0 again: the pager's first layout sets it back
        for (long end = System.currentTimeMillis() + 11000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, pager.getCurrentItem());

        // Destroying the screen ends the rotation, and the thread count drops back to its starting
        // value.
        screen.pause().stop().destroy();
        waitFor(() -> bannerThreads() == before);
    }

    /** Live threads running a banner's rotation. */
    private static int bannerThreads() {
        // Counts each thread once, if any frame of its stack belongs to `BaseViewPager` or a class
        // whose name extends it, such as an inner class.
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().startsWith(BaseViewPager.class.getName())) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    // ---------------------------------------------------------------- helpers

    private static String signIn(String m) throws Exception {
        // The password is sent as an MD5 hash; the reply's "data" field is the token.
        return new JSONObject(post("Extra/User/passwordsignin/", "uid", m, "device", "test",
                "psw", AssistantUtil.getInstance().getMD5(PW))).getString("data");
    }

    private static void addCoin(String m, double coin) {
        synchronized (server) {
            // Adds to the existing balance, whereas `paidOrder` in the orders tests overwrites it.
            server.users.get(m).coin += coin;
        }
    }

    /** n top-ups in the user's wallet records. */
    private static void addWater(String m, int n) {
        // Appends n fixed-date records of type "3", worth 1.00 up to n.00.
        synchronized (server) {
            for (int i = 0; i < n; i++) {
                server.users.get(m).water.add(Map.of("time", "2024-01-01 08:00:00", "money", i + 1 + ".00", "type", "3"));
            }
        }
    }

    /** A ticket on the line's next working day, paid from the balance. */
    private static String paidOrder(String m, String token, String rid) throws Exception {
        // Starts with tomorrow and skips days whose ISO value is above 5, meaning Saturday and
        // Sunday.
        LocalDate d = LocalDate.now().plusDays(1);
        while (d.getDayOfWeek().getValue() > 5) d = d.plusDays(1);
        String no = new JSONObject(post("Constline/User/put_order", "uid", m, "token", token, "rid", rid,
                "pos", "起点", "date", d.toString())).getString("data");
        post("Userpay/Coin/pay", "uid", m, "token", token, "oid", no);
        return no;
    }

    private void drawer(HomeActivity home, int item) {
        // Uses the drawer's real menu item from the NavigationView, rather than a RoboMenuItem.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(item));
    }

    private MyWalletActivity openWallet(HomeActivity home) {
        // The wallet is reached through the profile header, then the account info's balance entry.
        click(home, R.id.perUsersInfoLayout);
        click(next(AccountInfoActivity.class), R.id.balanceLayout);
        return next(MyWalletActivity.class);
    }

    private SwipeWebViewActivity web(int target, String url, String phone) {
        Intent i = new Intent(app, SwipeWebViewActivity.class).putExtra("name", "服务协议")
                .putExtra("target", target).putExtra("url", url).putExtra("phone", phone);
        // `setup` drives the screen through create, start and resume, so it has loaded its content
        // by the time it returns.
        return Robolectric.buildActivity(SwipeWebViewActivity.class, i).setup().get();
    }

    /** The rows of the screen's list once n have come back from the server. */
    private static List<View> rows(Activity a, int n) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.swipe_target);
        waitFor(() -> list.getChildCount() == n);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < n; i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** Clicks the positive button of the rey dialog that the screen shows. */
    private static void positive(FragmentActivity a) {
        waitFor(() -> dialog(a) != null);
        dialog(a).getDialog().findViewById(Dialog.ACTION_POSITIVE).performClick();
    }

    /**
     * Returns the first DialogFragment, whether or not its dialog is showing, or null when there
     * is none.
     */
    private static DialogFragment dialog(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) return (DialogFragment) f;
        }
        return null;
    }

    /** The ACTION_SEND inside the share chooser that the app started. */
    private Intent chooser() {
        // Takes the next activity the app started, which must be a chooser wrapping an
        // ACTION_SEND.
        Intent c = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        Intent send = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private static boolean loaded(ImageView img) {
        // A drawable counts as loaded only when Picasso has set it; no image or a plain drawable
        // does not count.
        return img.getDrawable() != null && img.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }
}
