/*
 * Drives the custom-line screens and their ticket, order and pay steps through HomeActivity's
 * second tab, checking what each screen shows and what the in-process server stored. Its
 * package-level static helpers wrap the rey dialog flow. shown() takes the newest fragment as the
 * dialog, positive() clicks its confirm button and idles, and pick() types a place into
 * SearchActivity and taps the match. Unlike CommuteLineTest's helpers, these don't wait for a
 * dialog to close; each step is followed by idle() instead.
 */
package com.syvanex.busforpassengers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.TimePickerDialog;
import com.syvanex.busforpassengers.activity.CustomRouteApplyActivity;
import com.syvanex.busforpassengers.activity.CustomRouteInfoActivity;
import com.syvanex.busforpassengers.activity.DetermineOrderActivity;
import com.syvanex.busforpassengers.activity.HomeActivity;
import com.syvanex.busforpassengers.activity.LinePayTicketActivity;
import com.syvanex.busforpassengers.activity.OrderPayActivity;
import com.syvanex.busforpassengers.activity.SearchActivity;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.fragment.CustomRouteOpenUpFragment;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import busserver.Model;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * J14–J17: custom lines from Home's second tab (the ticket screen reads dates in the phone's Chinese format).
 * Its static helpers serve CharterTest too.
 */
@Config(qualifiers = "zh-rCN")
public class CustomLineTest extends AppTest {

    /**
     * Runs what is queued on the main looper, so a click's follow-up work has happened before the
     * next read.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the list of the tab shown now; it is looked up again after each tab switch, since
     * the same id serves each tab.
     */
    private static RecyclerView list(Activity a) {
        return (RecyclerView) a.findViewById(R.id.swipe_target);
    }

    /**
     * True only when the newest fragment is a dialog; an empty manager gives false, and an older
     * dialog under a newer fragment is missed.
     */
    static boolean dialogShown(FragmentActivity a) {
        List<Fragment> fs = a.getSupportFragmentManager().getFragments();
        return !fs.isEmpty() && fs.get(fs.size() - 1) instanceof DialogFragment;
    }

    /** The rey dialog the screen shows last. */
    static Dialog shown(FragmentActivity a) {
        // The newest fragment must be a rey DialogFragment; with no fragments the index fails, and
        // with another kind the cast fails.
        idle();
        List<Fragment> fs = a.getSupportFragmentManager().getFragments();
        return (Dialog) ((DialogFragment) fs.get(fs.size() - 1)).getDialog();
    }

    /**
     * Confirms and idles once, without waiting for the dialog to close.
     */
    static void positive(FragmentActivity a) {
        shown(a).findViewById(Dialog.ACTION_POSITIVE).performClick();
        idle();
    }

    /** Picks a place in the SearchActivity the app opened, as a user types and taps its name. */
    static void pick(AppTest t, String place) {
        // The place list is the content view's last child. The wait holds until the first visible
        // row's name equals place exactly, and then that row is tapped.
        SearchActivity s = t.next(SearchActivity.class);
        idle();
        ((SearchView) s.findViewById(R.id.search)).setQuery(place, false);
        ViewGroup content = (ViewGroup) s.findViewById(R.id.content);
        RecyclerView rv = (RecyclerView) content.getChildAt(content.getChildCount() - 1);
        waitFor(() -> rv.getChildCount() > 0 && text(rv.getChildAt(0), R.id.pointName).equals(place));
        rv.getChildAt(0).performClick();
        idle();
    }

    /** Whether a view below root shows this text. */
    static boolean shows(View root, String text) {
        // Searches depth-first: an exactly matching TextView ends the search; otherwise each child
        // of a ViewGroup is searched in order.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the text of the newest toast, or null when none was shown.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** J14: all custom lines, open ones paged 10 at a time (load more adds the rest), and the recruiting tab. */
    @Test
    public void queryAllShowsOpenLinesPagedAndRecruitingLines() throws Exception {
        HomeActivity home = onTab("13900000001", 1);
        click(home, R.id.custom_queryAllRoute);
        CustomRouteInfoActivity info = next(CustomRouteInfoActivity.class);
        waitFor(() -> list(info).getAdapter().getItemCount() > 0);
        // Ten lines per page; load more adds the one remaining line, 11 in all.
        assertEquals(10, list(info).getAdapter().getItemCount());
        assertEquals("碧海花园", text(list(info).getChildAt(0), R.id.startingPoint));
        assertEquals("发车时间:08:00:00", text(list(info).getChildAt(1), R.id.departureTime));
        ((SwipeToLoadLayout) info.findViewById(R.id.swipeToLoadLayout)).setLoadingMore(true);
        waitFor(() -> list(info).getAdapter().getItemCount() > 10);
        assertEquals(11, list(info).getAdapter().getItemCount());

        ((FragmentTabHost) info.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        waitFor(() -> list(info).getAdapter().getItemCount() > 0);
        // The recruiting tab holds two lines, and its rows offer joining instead of buying.
        assertEquals(2, list(info).getAdapter().getItemCount());
        View row = list(info).getChildAt(0);
        assertEquals("中天未来方舟", text(row, R.id.startingPoint));
        assertEquals("加入", text(row, R.id.payTicket));
    }

    /** Nearby and start→end queries use the places picked through SearchActivity; without a start they are refused. */
    @Test
    public void nearbyAndStartToEndQueriesFollowThePickedPlaces() throws Exception {
        HomeActivity home = onTab("13900000002", 1);
        click(home, R.id.custom_queryNearlyRoute);
        // With no start picked, the nearby query is refused with a toast, and start→end starts no
        // screen.
        assertEquals("请选择出发地点", toast());
        click(home, R.id.custom_rgt_login);
        assertNull(shadowOf(app).getNextStartedActivity());

        click(home, R.id.custom_start_point);
        pick(this, "喷水池");
        // Read inside the tab host, where the second tab's start field lives.
        assertEquals("喷水池", text(home.findViewById(android.R.id.tabhost), R.id.custom_start_point));
        click(home, R.id.custom_queryNearlyRoute);
        CustomRouteInfoActivity nearby = next(CustomRouteInfoActivity.class);
        waitFor(() -> list(nearby).getAdapter().getItemCount() > 0);
        assertEquals(2, list(nearby).getAdapter().getItemCount());   // 102 from 喷水池, 106 from 河滨公园
        assertEquals("河滨公园", text(list(nearby).getChildAt(1), R.id.startingPoint));

        click(home, R.id.custom_end_point);
        pick(this, "贵阳北站");
        click(home, R.id.custom_rgt_login);
        CustomRouteInfoActivity query = next(CustomRouteInfoActivity.class);
        waitFor(() -> list(query).getAdapter().getItemCount() > 0);
        // Only the line ending at the picked end remains.
        assertEquals(1, list(query).getAdapter().getItemCount());
        assertEquals("贵阳北站", text(list(query).getChildAt(0), R.id.endPoint));
    }

    /** With a location fix and no start picked, the start is the current place and the nearby query runs from it. */
    @Test
    public void currentPlaceIsTheStartUntilOneIsPicked() throws Exception {
        // newUser's result is passed to logIn as the user, and no coins are set.
        logIn(newUser("13900000017", "pw1234"), "pw1234");
        HomeActivity home = startApp();
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        idle();
        // Tab 1 shows the current-place text until a start is picked, and the nearby query carries
        // the fix's latitude as startLat.
        assertEquals("当前位置", text(home.findViewById(android.R.id.tabhost), R.id.custom_start_point));
        click(home, R.id.custom_queryNearlyRoute);
        assertEquals(ShadowPlaces.HERE_LAT, shadowOf(app).getNextStartedActivity().getDoubleExtra("startLat", 0), 1e-9);
    }

    /** J14: a refused refresh whose reply has no errorMsg still closes the refresh spinner. */
    @Test
    public void refusalWithoutMessageClosesTheSpinner() throws Exception {
        HomeActivity home = onTab("13900000018", 1);
        click(home, R.id.custom_queryAllRoute);
        CustomRouteInfoActivity info = next(CustomRouteInfoActivity.class);
        waitFor(() -> list(info).getAdapter().getItemCount() > 0);
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) info.findViewById(R.id.swipeToLoadLayout);
        // The open tab's fragment, tagged tab1, keeps its AccountsFactory in a private field read
        // by reflection. A refusal reply is then posted straight to the factory's handler as
        // message 1.
        Field f = CustomRouteOpenUpFragment.class.getDeclaredField("mFactory");
        f.setAccessible(true);
        AccountsFactory factory = (AccountsFactory) f.get(info.getSupportFragmentManager().findFragmentByTag("tab1"));
        synchronized (server) {   // the server's own reply waits
            swipe.setRefreshing(true);
            // The reply has success false and no errorMsg; idling runs the handler, which must
            // still clear the refresh state.
            factory.mHandler.obtainMessage(1, "{\"success\":false,\"errorCode\":99,\"data\":\"\"}").sendToTarget();
            idle();
            assertFalse(swipe.isRefreshing());
        }
    }

    /** J15: joining a recruiting line is kept by the server; joining it again is refused with its message. */
    @Test
    public void joinRecruitingLineOnce() throws Exception {
        HomeActivity home = onTab("13900000003", 1);
        click(home, R.id.custom_queryAllRoute);
        CustomRouteInfoActivity info = next(CustomRouteInfoActivity.class);
        ((FragmentTabHost) info.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        waitFor(() -> list(info).getChildCount() > 0);
        list(info).getChildAt(0).findViewById(R.id.payTicket).performClick();
        // Waits for the join dialog, whose text gives the recruit count of one.
        waitFor(() -> dialogShown(info));
        assertTrue(shows(shown(info).getWindow().getDecorView(), "加入成功，已招募1人"));
        synchronized (server) {
            // The joined set of the line keyed 104 must hold the user.
            assertTrue(server.customLines.get("104").joined.contains("13900000003"));
        }
        positive(info);   // 确认 refreshes the list

        // After the refresh, joining the same row again is refused with a toast.
        list(info).getChildAt(0).findViewById(R.id.payTicket).performClick();
        waitFor(() -> "您已加入该线路".equals(toast()));
    }

    /**
     * Opens the time picker behind the view id, sets hour and minute, and confirms.
     */
    private static void time(CustomRouteApplyActivity a, int id, int hour, int minute) {
        a.findViewById(id).performClick();
        ((TimePickerDialog) shown(a)).hour(hour).minute(minute);
        positive(a);
    }

    /** J16: an application with its trip, times, places, weekdays, price and remark reaches the server as given. */
    @Test
    public void applyForCustomLine() throws Exception {
        HomeActivity home = onTab("13900000004", 1);
        click(home, R.id.custom_queryAllRoute);
        CustomRouteInfoActivity info = next(CustomRouteInfoActivity.class);
        info.onOptionsItemSelected(new RoboMenuItem(R.id.openUp_item));
        CustomRouteApplyActivity apply = next(CustomRouteApplyActivity.class);

        // The checks run in this order: price, start time, end point. Each refusal is a toast, and
        // the screen stays open.
        click(apply, R.id.apply);
        assertEquals("请输入预估价格", toast());
        type(apply, R.id.estimatedPrice, "15");
        click(apply, R.id.apply);
        assertEquals("请选择出发时间", toast());
        time(apply, R.id.startTime, 7, 30);
        time(apply, R.id.endTime, 18, 0);
        click(apply, R.id.ic_startpoint);
        pick(this, "花果园");
        click(apply, R.id.apply);
        assertEquals("请选择终点", toast());
        click(apply, R.id.ic_endpoint);
        pick(this, "贵阳北站");
        click(apply, R.id.selDuplicateDate);
        // The weekday list is found inside the dialog's view tree. Rows 0, 2 and 4 are Monday,
        // Wednesday and Friday, and they are shown back as the summary text.
        ListView days = (ListView) find(shown(apply).getWindow().getDecorView(), ListView.class);
        for (int i : new int[]{0, 2, 4}) {
            days.getAdapter().getView(i, null, days).performClick();
        }
        positive(apply);
        assertEquals("每周一, 每周三, 每周五.", text(apply.getWindow().getDecorView(), R.id.selDuplicateDate));
        // A price above 200 is refused, and then 15 is put back.
        type(apply, R.id.estimatedPrice, "300");
        click(apply, R.id.apply);
        assertEquals("预估价格不能超过200元", toast());
        type(apply, R.id.estimatedPrice, "15");
        type(apply, R.id.remarksEdt, "早上七点半");
        click(apply, R.id.apply);
        waitFor(() -> dialogShown(apply));
        assertTrue(shows(shown(apply).getWindow().getDecorView(), "恭喜你，申请成功！"));

        Map<String, String> need;
        synchronized (server) {
            need = server.customNeeds.get(0);
        }
        assertEquals("花果园", need.get("startpoint_name"));
        assertEquals("26.626", need.get("endpoint_lat"));
        assertEquals("7:30:00", need.get("starttime"));
        // Times are sent unpadded, so 18:00 becomes 18:0:00.
        assertEquals("18:0:00", need.get("backtime"));
        // The seven weekday flags w1 to w7 joined together: Monday, Wednesday and Friday give
        // 1010100.
        assertEquals("1010100", need.get("w1") + need.get("w2") + need.get("w3") + need.get("w4")
                + need.get("w5") + need.get("w6") + need.get("w7"));
        assertEquals("15", need.get("price"));
        assertEquals("早上七点半", need.get("remark"));
        positive(apply);
        assertTrue(apply.isFinishing());
    }

    /** The ticket screen of the second open line (102: Monday, Wednesday and Friday), from the open tab's row. */
    private LinePayTicketActivity ticketOf102(String mobile) throws Exception {
        click(onTab(mobile, 1), R.id.custom_queryAllRoute);
        CustomRouteInfoActivity info = next(CustomRouteInfoActivity.class);
        waitFor(() -> list(info).getChildCount() > 1);
        list(info).getChildAt(1).findViewById(R.id.payTicket).performClick();
        return next(LinePayTicketActivity.class);
    }

    /** The first day after today on which 102 runs (or, with runs false, doesn't run). */
    private static Calendar day(boolean runs) {
        // Adds a day before each check, so today is never returned. Calendar numbers Sunday 1
        // through Saturday 7, so the even non-Sunday days are Monday 2, Wednesday 4 and Friday 6.
        // From a Tuesday, runs true gives Wednesday and runs false gives Thursday.
        Calendar c = Calendar.getInstance();
        do {
            c.add(Calendar.DATE, 1);
        } while (runs != (c.get(Calendar.DAY_OF_WEEK) % 2 == 0 && c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY));
        return c;
    }

    /**
     * Same flow as CommuteLineTest's pickDate, but with this class's shown() and positive().
     */
    private static void pickDate(LinePayTicketActivity a, Calendar c) {
        a.findViewById(R.id.rideDate).performClick();
        ((DatePickerDialog) shown(a)).date(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR));
        positive(a);
    }

    /** J17: a day the line runs, seats checked → the order placed → the pay screen with its number and price. */
    @Test
    public void buyCustomLineTicket() throws Exception {
        LinePayTicketActivity ticket = ticketOf102("13900000005");
        // The ticket screen starts with the line's own start stop.
        assertEquals("喷水池", text(ticket.getWindow().getDecorView(), R.id.ic_startpoint));
        Calendar c = day(true);
        // %tF formats the date as yyyy-MM-dd, the form the date field and the order both use.
        String date = String.format("%tF", c);
        pickDate(ticket, c);
        waitFor(() -> date.equals(text(ticket.getWindow().getDecorView(), R.id.rideDate)));
        click(ticket, R.id.apply);
        DetermineOrderActivity confirm = next(DetermineOrderActivity.class);
        // 12.00 is the line's fare; the confirm and pay screens both show it.
        assertEquals("支付金额：￥12.00", text(confirm.getWindow().getDecorView(), R.id.conPrice));
        click(confirm, R.id.deApply);
        OrderPayActivity pay = await(OrderPayActivity.class);

        Model.Order order;
        // The newest order on the server is the one just placed.
        synchronized (server) {
            order = server.orders.get(server.orders.size() - 1);
        }
        assertEquals("13900000005", order.uid);
        // A custom-line order is stored as type 2 with flag 1, and the pay screen receives its
        // number as oid and type 1.
        assertEquals("2", order.type);
        assertEquals("102", order.lineid);
        assertEquals(date, order.date);
        assertEquals("喷水池", order.pos);
        assertEquals("1", order.flag);
        assertEquals(order.orderno, pay.getIntent().getStringExtra("oid"));
        assertEquals(1, pay.getIntent().getIntExtra("type", -1));
        assertEquals("支付金额：￥12.00", text(pay.getWindow().getDecorView(), R.id.conPrice));
    }

    /** The ticket check takes only the line's weekdays: another day is refused before an order can be placed. */
    @Test
    public void ticketCheckRefusesDaysTheLineDoesNotRun() throws Exception {
        LinePayTicketActivity ticket = ticketOf102("13900000006");
        click(ticket, R.id.apply);
        assertEquals("请选择乘车日期", toast());
        Calendar c = day(false);
        pickDate(ticket, c);
        // The weekday name in Chinese, which the refusal toast names.
        String weekday = String.format(java.util.Locale.CHINESE, "%tA", c);
        waitFor(() -> ("很抱歉，" + weekday + "没有票").equals(toast()));
        click(ticket, R.id.apply);
        assertEquals("请选择乘车日期", toast());
        // No order screen was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Searches depth-first for the first view of the class, root included; returns null when there
     * is none.
     */
    private static View find(View root, Class<?> cls) {
        if (cls.isInstance(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), cls);
            if (v != null) {
                return v;
            }
        }
        return null;
    }
}
