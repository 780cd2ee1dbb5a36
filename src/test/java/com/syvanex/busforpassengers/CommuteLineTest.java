/*
 * Drives the commute-line screens end to end under Robolectric, checking both what each screen
 * shows and what the in-process server recorded. Each test signs a new user in, then either opens
 * HomeActivity's first tab or builds a screen straight from an Intent, and taps views. Lists are
 * read through row(), which scrolls a position into view and idles the main looper before finding
 * it. lines() waits for a tab's first page to arrive. Dialogs are rey DialogFragments, found by
 * shownDialog() and confirmed by positive(), which waits for the dialog to go, and server fields
 * are read only inside synchronized (server) blocks.
 */
package com.syvanex.busforpassengers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.MarkerOptions;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.TimePickerDialog;
import com.syvanex.busforpassengers.activity.DetermineOrderActivity;
import com.syvanex.busforpassengers.activity.HomeActivity;
import com.syvanex.busforpassengers.activity.LinePayTicketActivity;
import com.syvanex.busforpassengers.activity.OpenRouteApplyActivity;
import com.syvanex.busforpassengers.activity.OrderPayActivity;
import com.syvanex.busforpassengers.activity.PassengersMapActivity;
import com.syvanex.busforpassengers.activity.QueryRouteInfoActivity;
import com.syvanex.busforpassengers.activity.SearchActivity;
import com.syvanex.busforpassengers.activity.SelectSiteActivity;
import com.syvanex.busforpassengers.util.AssistantUtil;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import busserver.Model;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Commute lines from Home's first tab (J7-J13): places, queries, boarding stops, join, apply, buy, pay. */
@Config(qualifiers = "zh-rCN")
public class CommuteLineTest extends AppTest {

    /** J7, J8: the start is the current place until one is picked; start and end picked by place search come back to the tab; start→end finds the lines between. */
    @Test
    public void placesPickedBySearchQueryTheLinesBetween() {
        // A new user with zero coins; before anything is picked, the start field must show the
        // current-place text.
        HomeActivity home = signIn("13800000801", 0);
        assertEquals("当前位置", text(home, R.id.start_point));
        // Querying with no start picked passes the location fix's latitude as startLat; a missing
        // extra reads as 0 and fails the check.
        click(home, R.id.rgt_login);
        assertEquals(ShadowPlaces.HERE_LAT, shadowOf(app).getNextStartedActivity().getDoubleExtra("startLat", 0), 1e-9);

        // A keyword with no match must end in the no-data toast before the same SearchView is
        // reused for a real query.
        SearchActivity search = search(home, R.id.start_point, "不存在的地方");
        waitFor(() -> "对不起，没有搜索到相关数据！".equals(ShadowToast.getTextOfLatestToast()));
        ((SearchView) search.findViewById(R.id.search)).setQuery("贵阳", false);
        RecyclerView places = (RecyclerView) ((ViewGroup) search.findViewById(R.id.content)).getChildAt(0);
        // This keyword yields two places, and the second one, row 1, is the one picked.
        waitFor(() -> places.getAdapter().getItemCount() == 2);
        assertEquals("贵阳火车站", text(row(places, 1), R.id.pointName));
        row(places, 1).performClick();
        // Tapping a place closes SearchActivity, and its last broadcast is limited to the app's
        // own package; the home tab shows the place once the looper has idled below.
        assertTrue(search.isFinishing());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(app.getPackageName(), sent.get(sent.size() - 1).getPackage());
        click(home, R.id.end_point);
        pickFirst(next(SearchActivity.class), "观山湖");
        // Idling delivers the pending results to HomeActivity's main thread before its fields are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("贵阳火车站", text(home, R.id.start_point));
        assertEquals("观山湖公园", text(home, R.id.end_point));

        click(home, R.id.rgt_login);
        RecyclerView lines = lines(next(QueryRouteInfoActivity.class));
        // Only lines from the picked start to the picked end are expected, in this order.
        assertEquals(List.of("贵阳火车站", "龙洞堡机场"), starts(lines));
    }

    /** J8: all lines page by ten with load more and refresh; the not-open tab; nearby lines. */
    @Test
    public void allLinesPageAndRefreshNearbyLinesAreNear() {
        HomeActivity home = signIn("13800000802", 0);
        click(home, R.id.queryAllRoute);
        QueryRouteInfoActivity query = next(QueryRouteInfoActivity.class);
        RecyclerView open = lines(query);
        // The first page holds ten rows. One load more adds the remaining two; a second load more
        // finds nothing new and keeps 12; a refresh goes back to the first ten.
        assertEquals(10, open.getAdapter().getItemCount());
        assertEquals("限乘30座", text(row(open, 0), R.id.passengersNum));
        assertEquals("票价￥8.00元", text(row(open, 0), R.id.ticketPrice));
        load(query, true);
        assertEquals(12, open.getAdapter().getItemCount());
        load(query, true);
        assertEquals(12, open.getAdapter().getItemCount());
        load(query, false);
        assertEquals(10, open.getAdapter().getItemCount());

        ((FragmentTabHost) query.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // lines() looks up swipe_target again after the tab switch, so it reads the list of the
        // newly shown not-open tab.
        RecyclerView notOpen = lines(query);
        assertEquals(List.of("经开区", "新添寨", "高新区"), starts(notOpen));
        query.finish();

        click(home, R.id.queryNearlyRoute);
        List<String> near = starts(lines(next(QueryRouteInfoActivity.class)));
        // Nearby lines must include starts close to the location fix and leave out a farther one.
        assertTrue(near.contains("花果园") && near.contains("河滨公园"));
        assertFalse(near.contains("小河区政府"));
    }

    /** J9: a line's three stops, the third picked (its own position broadcast) shows on its row alone; its map shows the stops. */
    @Test
    public void boardingStopPickedShowsOnItsRowAndMapShowsStops() throws Exception {
        HomeActivity home = signIn("13800000803", 0);
        click(home, R.id.queryAllRoute);
        RecyclerView lines = lines(next(QueryRouteInfoActivity.class));
        // Opens the stop picker of row 0 and waits for its three stops; the picker activity is
        // reached as the stop list's own Context.
        RecyclerView stops = stops(lines, 0, 3);
        SelectSiteActivity site = (SelectSiteActivity) stops.getContext();
        assertEquals("终点：贵阳北站", text(site, R.id.selendPoint));

        click(site, R.id.siteMap);
        PassengersMapActivity map = next(PassengersMapActivity.class);
        // AMap keeps its markers in a private field, so they are read by reflection; four markers
        // are expected, the second a named stop at a fixed longitude.
        Field f = AMap.class.getDeclaredField("markers");
        f.setAccessible(true);
        List<?> markers = (List<?>) f.get(((MapView) map.findViewById(R.id.map)).getMap());
        waitFor(() -> markers.size() == 4);
        MarkerOptions second = (MarkerOptions) markers.get(1);
        assertEquals("市南路", second.getTitle());
        assertEquals(106.7070, second.getPosition().longitude, 1e-6);

        List<Intent> sent = new ArrayList<>();
        // Registered before the stop is tapped, so the position broadcast it sends lands at index
        // 0 of sent.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("com.syvanex.busforpassengers.updateSite"));
        row(stops, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast carries the third stop's latitude and longitude as start_lat and
        // start_lng.
        assertEquals(26.5830, sent.get(0).getDoubleExtra("start_lat", 0), 1e-6);
        assertEquals(106.7130, sent.get(0).getDoubleExtra("start_lng", 0), 1e-6);
        assertEquals("喷水池", text(row(lines, 0), R.id.selectSite));

        // a stop picked on a second line: only that row shows a stop, also after scrolling
        row(stops(lines, 1, 2), 1).performClick();
        // Walking from the last row back to row 0 scrolls every row through row(), so reused row
        // views are checked too. Row 1 must show its stop, and every other row, row 0 included,
        // must show the placeholder.
        for (int i = lines.getAdapter().getItemCount() - 1; i >= 0; i--) {
            assertEquals(i == 1 ? "经开区" : "选择上车站点", text(row(lines, i), R.id.selectSite));
        }
        // Buying from a row passes that row's stop as pos: row 0, which no longer has a picked
        // stop, passes 花果园, and row 1 passes the stop just picked.
        row(lines, 0).findViewById(R.id.payTicket).performClick();
        assertEquals("花果园", shadowOf(app).getNextStartedActivity().getStringExtra("pos"));
        row(lines, 1).findViewById(R.id.payTicket).performClick();
        assertEquals("经开区", shadowOf(app).getNextStartedActivity().getStringExtra("pos"));
    }

    /** J8: the query screen, closed, leaves no stop receiver of its not-open tab behind. */
    @Test
    public void closedQueryScreenLeavesNoStopReceiver() throws Exception {
        HomeActivity home = signIn("13800000823", 0);
        click(home, R.id.queryAllRoute);
        // Built through a controller from the Intent HomeActivity started, so the test can drive
        // the screen's lifecycle all the way to destroy.
        ActivityController<QueryRouteInfoActivity> query = Robolectric.buildActivity(QueryRouteInfoActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        // Counted after setup. Showing the not-open tab must add exactly one receiver, and
        // destroying the screen must bring the count back.
        int before = stopReceivers();
        ((FragmentTabHost) query.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        lines(query.get());
        assertEquals(before + 1, stopReceivers());
        query.pause().stop().destroy();
        assertEquals(before, stopReceivers());
    }

    /** Receivers of the not-open tab's stop broadcast now registered. */
    private int stopReceivers() throws Exception {
        // LocalBroadcastManager keeps receivers per action in its private mActions map, read here
        // by reflection; an action with no list counts as zero.
        Field f = LocalBroadcastManager.class.getDeclaredField("mActions");
        f.setAccessible(true);
        List<?> r = (List<?>) ((Map<?, ?>) f.get(LocalBroadcastManager.getInstance(app)))
                .get("com.syvanex.busforpassengers.upnodateSite");
        return r == null ? 0 : r.size();
    }

    /** J10: joining a line that is not open; joining it twice is refused. */
    @Test
    public void joinNotOpenLineOnce() {
        HomeActivity home = signIn("13800000804", 0);
        click(home, R.id.queryAllRoute);
        QueryRouteInfoActivity query = next(QueryRouteInfoActivity.class);
        lines(query);
        ((FragmentTabHost) query.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        RecyclerView notOpen = lines(query);
        // Joins row 1 of the not-open tab. The dialog that follows means the reply has come, so
        // the server's joined set can be checked before confirming.
        row(notOpen, 1).findViewById(R.id.payTicket).performClick();
        waitFor(() -> shownDialog(query) != null);
        synchronized (server) {
            assertTrue(server.lines.get("14").joined.contains("13800000804"));
        }
        positive(query);
        // After confirming, the row's count text must reflect the one join.
        waitFor(() -> text(row(notOpen, 1), R.id.passengersNum).equals("已有1加入"));

        // A second join by the same user must be refused with a toast.
        row(notOpen, 1).findViewById(R.id.payTicket).performClick();
        waitFor(() -> "您已报名该线路".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** J11: applying for a new line from the query screen's menu; no time chosen is refused. */
    @Test
    public void applyForNewLine() {
        HomeActivity home = signIn("13800000805", 0);
        click(home, R.id.queryAllRoute);
        QueryRouteInfoActivity query = next(QueryRouteInfoActivity.class);
        // The menu item is delivered directly with a RoboMenuItem, as if chosen from the action
        // bar.
        query.onOptionsItemSelected(new RoboMenuItem(R.id.openUp_item));
        OpenRouteApplyActivity apply = next(OpenRouteApplyActivity.class);
        // Applying before any time is chosen is refused with a toast.
        click(apply, R.id.apply);
        assertEquals("请选择出发时间", ShadowToast.getTextOfLatestToast());

        // Each time picker is set and then confirmed with positive(), which waits for the dialog
        // to close before the next click.
        click(apply, R.id.startTime);
        ((TimePickerDialog) shownDialog(apply)).hour(7).minute(45);
        positive(apply);
        click(apply, R.id.endTime);
        ((TimePickerDialog) shownDialog(apply)).hour(18).minute(5);
        positive(apply);
        click(apply, R.id.ic_startpoint);
        pickFirst(next(SearchActivity.class), "花果园");
        click(apply, R.id.ic_endpoint);
        pickFirst(next(SearchActivity.class), "贵阳北站");
        shadowOf(Looper.getMainLooper()).idle();
        click(apply, R.id.apply);
        // The success dialog means the reply has arrived, so the first stored need is read under
        // the lock.
        waitFor(() -> shownDialog(apply) != null);
        synchronized (server) {
            Map<String, String> need = server.needs.get(0);
            assertEquals(server.users.get("13800000805").id, need.get("userid"));
            assertEquals("花果园", need.get("startpoint_name"));
            // Coordinates reach the server as strings, e.g. 106.693 for the picked start.
            assertEquals("106.693", need.get("startpoint_lng"));
            assertEquals("贵阳北站", need.get("endpoint_name"));
            // Hours are sent without zero padding: 7:45 becomes 7:45:00.
            assertEquals("7:45:00", need.get("starttime"));
        }
        positive(apply);
        // Confirming the success dialog closes the apply screen.
        assertTrue(apply.isFinishing());
    }

    /** J12, J13: a ticket bought for a weekday with a stop picked, paid with coins; the balance drops. */
    @Test
    public void buyTicketAndPayWithCoins() {
        // Starts the user with 100 coins, so the 8.00 fare leaves 92.
        HomeActivity home = signIn("13800000806", 100);
        click(home, R.id.queryAllRoute);
        RecyclerView lines = lines(next(QueryRouteInfoActivity.class));
        row(lines, 0).findViewById(R.id.payTicket).performClick();
        LinePayTicketActivity ticket = next(LinePayTicketActivity.class);
        // With no date picked yet, buying is refused with a toast.
        click(ticket, R.id.apply);
        assertEquals("请选择乘车日期", ShadowToast.getTextOfLatestToast());
        // Uses a weekday, since commute lines refuse weekend dates.
        Calendar day = nextDay(false);
        pickDate(ticket, day);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        // Once the date is accepted, the field shows it as yyyy-MM-dd.
        waitFor(() -> date.equals(text(ticket, R.id.rideDate)));

        click(ticket, R.id.apply);
        DetermineOrderActivity determine = next(DetermineOrderActivity.class);
        assertEquals("支付金额：￥8.00", text(determine, R.id.conPrice));
        click(determine, R.id.deApply);
        OrderPayActivity pay = await(OrderPayActivity.class);
        Model.Order order = lastOrder("13800000806");
        assertEquals("1", order.lineid);
        assertEquals(date, order.date);
        assertEquals("花果园", order.pos);

        // Coins are chosen as the payment method. The first positive() confirms the pay prompt,
        // and the dialog that follows reports the result.
        click(pay, R.id.smChageCheckBox);
        click(pay, R.id.paying);
        positive(pay);
        waitFor(() -> shownDialog(pay) != null);
        synchronized (server) {
            // The order's flag becomes 2 after the coin payment, and the balance goes from 100 − 8
            // to 92.
            assertEquals("2", order.flag);
            assertEquals(92, server.users.get("13800000806").coin, 1e-9);
        }
        positive(pay);
        // The app's local store must hold the new balance with two decimals.
        assertEquals("92.00", AssistantUtil.getInstance().queryData(app, "coin"));
        assertTrue(pay.isFinishing());
    }

    /** LinePayTicketActivity's ride date: commute lines sell no tickets for a weekend; no date, no order. */
    @Test
    public void weekendRideDateIsRefused() {
        logInNew("13800000807", 0);
        LinePayTicketActivity ticket = commuteTicket("07:20:00");
        // Picks the next Saturday; the date is refused with a toast, and the field keeps its
        // placeholder.
        pickDate(ticket, nextDay(true));
        assertEquals("很抱歉，星期六没有票", ShadowToast.getTextOfLatestToast());
        assertEquals("请选择乘车日期", text(ticket, R.id.rideDate));
        // With no date kept, buying is still refused.
        click(ticket, R.id.apply);
        assertEquals("请选择乘车日期", ShadowToast.getTextOfLatestToast());
    }

    /** LinePayTicketActivity's ride date is taken whatever the device's language. */
    @Test
    @Config(qualifiers = "en-rUS")
    public void rideDatePickedInEnglishIsTaken() {
        logInNew("13800000809", 0);
        LinePayTicketActivity ticket = commuteTicket("07:20:00");
        Calendar day = nextDay(false);
        // Under en-US the picked date must still appear as yyyy-MM-dd.
        pickDate(ticket, day);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        waitFor(() -> date.equals(text(ticket, R.id.rideDate)));
    }

    /** LinePayTicketActivity's ride date today: refused at the departure time and at 30 minutes before it. */
    @Test
    public void todayAtCutoffOrDepartureIsRefused() {
        logInNew("13800002101", 0);
        // A line departing right now counts as already gone.
        assertEquals("很抱歉，该班车已经发车", todayToast(Calendar.getInstance()));
        Calendar cutoff = Calendar.getInstance();
        // Departing 30 minutes from now hits the sale cutoff. If that crosses midnight, e.g. 23:45
        // becomes 00:15 with a different day of year, the departure is no longer today, so the
        // check is skipped.
        cutoff.add(Calendar.MINUTE, 30);
        if (cutoff.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
            assertEquals("很抱歉，出发30分钟之前停止购票服务", todayToast(cutoff));
        }
    }

    /** The toast that picking today shows for a line leaving at the given time. */
    private String todayToast(Calendar departure) {
        // Formats the departure as HH:mm:ss and uses it as both stime and onBusTime of a fresh
        // ticket screen.
        LinePayTicketActivity ticket = commuteTicket(new SimpleDateFormat("HH:mm:ss").format(departure.getTime()));
        // Cleared so a toast from setting up the screen can't pass for the date's answer; if no
        // toast follows, the result is null.
        ShadowToast.reset();
        pickDate(ticket, Calendar.getInstance());
        return ShadowToast.getTextOfLatestToast();
    }

    /** LinePayTicketActivity for commute line 2, leaving at stime. */
    private LinePayTicketActivity commuteTicket(String stime) {
        // These are the extras a ticket screen is built from: line rid 2, price 9.00 and the order
        // method path. target and startperiod are passed as given.
        Intent i = new Intent(app, LinePayTicketActivity.class).putExtra("rid", "2").putExtra("stime", stime)
                .putExtra("target", 0).putExtra("startperiod", 7).putExtra("price", "9.00")
                .putExtra("onBusTime", stime).putExtra("method", "Constline/User/put_order");
        return Robolectric.buildActivity(LinePayTicketActivity.class, i).setup().get();
    }

    /** J13: Alipay and "WeChat" leave the order unpaid; no method chosen, or too few coins, are refused. */
    @Test
    public void alipayAndWeChatLeaveOrderUnpaid() throws Exception {
        logInNew("13800000808", 5);
        // Places the order straight through the server endpoint with the user's token, for the
        // next weekday, so the pay screen opens without the buying screens.
        post("Constline/User/put_order", "uid", "13800000808", "token", token("13800000808"), "rid", "3",
                "date", new SimpleDateFormat("yyyy-MM-dd").format(nextDay(false).getTime()), "pos", "贵阳火车站");
        Model.Order order = lastOrder("13800000808");
        // A price of 10.00 against a balance of 5 makes a coin payment fail.
        Intent i = new Intent(app, OrderPayActivity.class).putExtra("type", 0).putExtra("price", "10.00")
                .putExtra("oid", order.orderno);
        OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, i).setup().get();
        // Paying with no method checked is refused.
        click(pay, R.id.paying);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        click(pay, R.id.smChageCheckBox);
        click(pay, R.id.paying);
        positive(pay);
        assertEquals("对不起，余额不足，请充值", ShadowToast.getTextOfLatestToast());

        click(pay, R.id.wxCheckBox);
        // Checking WeChat unchecks the coin box, so only one method box stays checked.
        assertFalse(((android.widget.CheckBox) pay.findViewById(R.id.smChageCheckBox)).isChecked());
        click(pay, R.id.paying);
        positive(pay);
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());

        click(pay, R.id.zfbCheckBox);
        click(pay, R.id.paying);
        positive(pay);
        // Alipay's failure comes as a platform AlertDialog, not a rey dialog, so it is read
        // through ShadowAlertDialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("支付失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        synchronized (server) {
            // After all three attempts the order stays at flag 1 and the balance at 5.
            assertEquals("1", order.flag);
            assertEquals(5, server.users.get("13800000808").coin, 1e-9);
        }
    }

    /** A new user with coins, signed in, the app started from its launcher. */
    private HomeActivity signIn(String mobile, double coins) {
        logInNew(mobile, coins);
        return startApp();
    }

    /**
     * Creates the user with a fixed password, sets their balance on the server, then logs in.
     * newUser's IOException is rethrown as an AssertionError, so tests need not declare it.
     */
    private void logInNew(String mobile, double coins) {
        try {
            newUser(mobile, "pw123456");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        synchronized (server) {
            server.users.get(mobile).coin = coins;
        }
        logIn(mobile, "pw123456");
    }

    /**
     * Scans every order and keeps the last one whose uid matches, so the newest order wins;
     * returns null when the user has none.
     */
    private static Model.Order lastOrder(String mobile) {
        synchronized (server) {
            Model.Order last = null;
            for (Model.Order o : server.orders) {
                if (o.uid.equals(mobile)) {
                    last = o;
                }
            }
            return last;
        }
    }

    /**
     * Opens SearchActivity from the given home field and types keyword without submitting.
     */
    private SearchActivity search(HomeActivity home, int id, String keyword) {
        click(home, id);
        SearchActivity search = next(SearchActivity.class);
        ((SearchView) search.findViewById(R.id.search)).setQuery(keyword, false);
        return search;
    }

    /** Picks the one place the search finds for keyword. */
    private static void pickFirst(SearchActivity search, String keyword) {
        ((SearchView) search.findViewById(R.id.search)).setQuery(keyword, false);
        // The place list is the first child of the content view.
        RecyclerView places = (RecyclerView) ((ViewGroup) search.findViewById(R.id.content)).getChildAt(0);
        // Waits for exactly one result whose name starts with keyword, e.g. 观山湖 finding 观山湖公园, so
        // a stale list from an earlier query isn't tapped.
        waitFor(() -> places.getAdapter().getItemCount() == 1
                && text(row(places, 0), R.id.pointName).startsWith(keyword));
        row(places, 0).performClick();
    }

    /** The list of the query screen's current tab, once its first page has come. */
    private static RecyclerView lines(QueryRouteInfoActivity query) {
        // Idles first, so a pending launch or tab switch has laid out its list before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) query.findViewById(R.id.swipe_target);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /**
     * Triggers load more or refresh on the swipe layout, then waits until neither is running any
     * more.
     */
    private static void load(QueryRouteInfoActivity query, boolean more) {
        com.aspsine.swipetoloadlayout.SwipeToLoadLayout swipe =
                (com.aspsine.swipetoloadlayout.SwipeToLoadLayout) query.findViewById(R.id.swipeToLoadLayout);
        if (more) {
            swipe.setLoadingMore(true);
        } else {
            swipe.setRefreshing(true);
        }
        waitFor(() -> !swipe.isLoadingMore() && !swipe.isRefreshing());
    }

    /**
     * Collects the start-point text of every row, in order; each row is scrolled into view through
     * row().
     */
    private static List<String> starts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(text(row(list, i), R.id.startingPoint));
        }
        return out;
    }

    /** Row i, scrolled into view on the host's screen. */
    private static View row(RecyclerView list, int i) {
        // Scrolling alone doesn't lay out the row; idling does. findViewWithTag compares against
        // the boxed i, so it returns null unless a laid-out row carries that Integer tag.
        list.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewWithTag(i);
    }

    /** The stop list of the line on row i, once its n stops have come. */
    private RecyclerView stops(RecyclerView lines, int i, int n) {
        // Tapping the row's stop field opens SelectSiteActivity. Its list is the first child of
        // mCardView and is ready once it holds n stops.
        row(lines, i).findViewById(R.id.selectSite).performClick();
        RecyclerView stops = (RecyclerView) ((ViewGroup) next(SelectSiteActivity.class).findViewById(R.id.mCardView)).getChildAt(0);
        waitFor(() -> stops.getAdapter().getItemCount() == n);
        return stops;
    }

    /** The next weekday after today, or the next Saturday. */
    private static Calendar nextDay(boolean weekend) {
        // Adds a day before each check, so today is never returned. From a Friday, the next
        // weekday is Monday and the next Saturday is the following day; from a Saturday, it is the
        // Saturday after.
        Calendar c = Calendar.getInstance();
        int dow;
        do {
            c.add(Calendar.DATE, 1);
            dow = c.get(Calendar.DAY_OF_WEEK);
        } while (weekend ? dow != Calendar.SATURDAY : dow == Calendar.SATURDAY || dow == Calendar.SUNDAY);
        return c;
    }

    /**
     * The rey picker takes day, month and year in that order; Calendar.MONTH is zero-based and
     * passed unchanged.
     */
    private static void pickDate(LinePayTicketActivity ticket, Calendar day) {
        ticket.findViewById(R.id.rideDate).performClick();
        ((DatePickerDialog) shownDialog(ticket)).date(day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH),
                day.get(Calendar.YEAR));
        positive(ticket);
    }

    /** The rey dialog the screen shows last, or null. */
    private static Dialog shownDialog(FragmentActivity a) {
        // Idles first so a dialog just requested is attached, then walks the fragments from the
        // newest so the dialog shown last wins.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = a.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof DialogFragment) {
                return (Dialog) ((DialogFragment) fragments.get(i)).getDialog();
            }
        }
        return null;
    }

    /** Confirms the dialog shown last and waits until it has gone. */
    private static void positive(FragmentActivity a) {
        // Needs a dialog on screen. It waits until shownDialog returns anything other than this
        // dialog, either null or a newer one.
        Dialog d = shownDialog(a);
        d.findViewById(Dialog.ACTION_POSITIVE).performClick();
        waitFor(() -> shownDialog(a) != d);
    }
}
