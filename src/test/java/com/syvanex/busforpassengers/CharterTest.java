/*
 * Drives the charter flow through real screens against the server that AppTest starts. Charters
 * are asked for from Home's third tab and then handled from the drawer's charter list and its
 * detail screen. A charter enters either through the form, with times set by when and places by
 * pick, or is posted straight to the server by charter. Results are read back from server.rents
 * through rentsOf, under the server's lock. The at method builds the exact date-time text the
 * server is expected to store for a time set through when.
 */
package com.syvanex.busforpassengers;

import static com.syvanex.busforpassengers.CustomLineTest.dialogShown;
import static com.syvanex.busforpassengers.CustomLineTest.idle;
import static com.syvanex.busforpassengers.CustomLineTest.pick;
import static com.syvanex.busforpassengers.CustomLineTest.positive;
import static com.syvanex.busforpassengers.CustomLineTest.shown;
import static com.syvanex.busforpassengers.CustomLineTest.shows;
import static com.syvanex.busforpassengers.CustomLineTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TabHost;
import android.widget.TimePicker;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.syvanex.busforpassengers.activity.CharteredOrderActivity;
import com.syvanex.busforpassengers.activity.CharteredOrderDetailActivity;
import com.syvanex.busforpassengers.activity.HomeActivity;
import com.syvanex.busforpassengers.activity.OrderPayActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J18–J20: asking for a charter from Home's third tab, the charter orders of the drawer and their detail. */
@Config(qualifiers = "zh-rCN")
public class CharterTest extends AppTest {

    /** Sets a time in the date-and-time sheet that the field opens, days from today at hour:00. */
    private static void when(HomeActivity home, int field, int days, int hour) {
        // Clicking the field opens the sheet, and the newest dialog is taken to be that sheet.
        home.findViewById(field).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The date counts days from the moment of the call, so at must be called with the same
        // days and hour to produce the matching text.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        ((DatePicker) sheet.findViewById(R.id.datePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        TimePicker t = (TimePicker) sheet.findViewById(R.id.timePicker);
        // Minutes are set to 0 so the stored time ends in :00:00, as at formats it.
        t.setHour(hour);
        t.setMinute(0);
        // sheetSure applies the picked date and time to the field.
        sheet.findViewById(R.id.sheetSure).performClick();
        idle();
    }

    private static String at(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        // %tF prints the date as year-month-day. For example, at(2, 8) gives the date two days
        // from now followed by 08:00:00.
        return String.format("%tF %02d:00:00", c, hour);
    }

    private List<Map<String, String>> rentsOf(String mobile) {
        List<Map<String, String>> out = new ArrayList<>();
        // Server state is read under the same lock that AppTest uses in token and newUser.
        synchronized (server) {
            // Records name their user by the server's id, not by mobile, so the id is looked up
            // first.
            String id = server.users.get(mobile).id;
            for (Map<String, String> m : server.rents) {
                // Calling equals on id rather than on the map value means records without a userid
                // are simply skipped.
                if (id.equals(m.get("userid"))) {
                    out.add(m);
                }
            }
        }
        return out;
    }

    /** J18: a return charter with its times, places and passengers reaches the server with its distance. */
    @Test
    public void askForReturnCharter() throws Exception {
        // Tab index 2 is the third tab, which holds the charter form.
        HomeActivity home = onTab("13900000021", 2);
        when(home, R.id.charteredTime, 2, 8);
        // The return at 18:00 three days on comes after the 08:00 start two days on, so the
        // time-order check passes.
        when(home, R.id.roundTripTime, 3, 18);
        click(home, R.id.startPoint);
        pick(this, "喷水池");
        click(home, R.id.endPoint);
        pick(this, "观山湖公园");
        type(home, R.id.passengersNum, "20");
        click(home, R.id.applyChartered);
        // The request completes asynchronously, so the test waits for the result dialog before
        // reading its text.
        waitFor(() -> dialogShown(home));
        assertTrue(shows(shown(home).getWindow().getDecorView(), "恭喜你，包车订单提交成功，请耐心等等审核！"));

        Map<String, String> rent = rentsOf("13900000021").get(0);
        assertEquals("喷水池", rent.get("startpoint_name"));
        assertEquals("观山湖公园", rent.get("endpoint_name"));
        // A return charter is stored with type 2; the one-way charter in the next test is stored
        // with 1.
        assertEquals("2", rent.get("type"));
        // taskdate and backdate must equal the exact texts that at builds for the times set above.
        assertEquals(at(2, 8), rent.get("taskdate"));
        assertEquals(at(3, 18), rent.get("backdate"));
        assertEquals("20", rent.get("maxseat"));
        // miles is sent by the app, not computed by the test; this pair of places is expected to
        // give 9.1.
        assertEquals("9.1", rent.get("miles"));
        // A new charter is stored with orderflag 7, the flag the adapter test expects to read 已报价.
        assertEquals("7", rent.get("orderflag"));
        positive(home);   // 确认: back to the first tab (and the drawer opens)
        assertEquals(0, ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    /** The checks before a request: times in order, both places picked, a passenger count up to 99; one way sends no return date. */
    @Test
    public void charterChecksThenOneWay() throws Exception {
        HomeActivity home = onTab("13900000022", 2);
        click(home, R.id.applyChartered);
        // With nothing filled in, the missing time is reported first.
        assertEquals("请选择包车时间", toast());
        when(home, R.id.charteredTime, 2, 8);
        // A return one day on, before the two-day start, is refused, and the return field goes
        // back to its prompt text.
        when(home, R.id.roundTripTime, 1, 8);
        assertEquals("返程日期必须大于出行日期", toast());
        assertEquals("请选择返回时间（如果往返）", text(home, R.id.roundTripTime));

        // Choosing one way hides the return time row, so the refused return time no longer takes
        // part.
        click(home, R.id.chOneWay);
        assertEquals(View.GONE, home.findViewById(R.id.backTimeLayout).getVisibility());
        type(home, R.id.passengersNum, "30");
        click(home, R.id.applyChartered);
        // The remaining checks come in order: start place, end place, an empty count, then a count
        // above 99 (120 here).
        assertEquals("请选择起始位置", toast());
        click(home, R.id.startPoint);
        pick(this, "贵阳北站");
        click(home, R.id.applyChartered);
        assertEquals("请选择终点位置", toast());
        click(home, R.id.endPoint);
        pick(this, "贵阳火车站");
        type(home, R.id.passengersNum, "");
        click(home, R.id.applyChartered);
        assertEquals("请输入乘车人数", toast());
        type(home, R.id.passengersNum, "120");
        click(home, R.id.applyChartered);
        assertEquals("包车人数不能超过99人", toast());
        // None of the refused attempts created a record on the server.
        assertTrue(rentsOf("13900000022").isEmpty());

        type(home, R.id.passengersNum, "30");
        click(home, R.id.applyChartered);
        // Only a valid request creates a record, so its appearance marks the end of the round
        // trip.
        waitFor(() -> !rentsOf("13900000022").isEmpty());
        Map<String, String> rent = rentsOf("13900000022").get(0);
        assertEquals("1", rent.get("type"));
        // A one-way charter's record has no backdate value at all.
        assertNull(rent.get("backdate"));
        assertEquals(at(2, 8), rent.get("taskdate"));
        assertEquals("8.2", rent.get("miles"));
        // Price is compared as the exact two-decimal text the server stored.
        assertEquals("53.30", rent.get("price"));
    }

    /** A quoted one-way charter of this user, asked through the server's own path; its record id. */
    private String charter(String mobile, String to, int seats) throws Exception {
        // Posts a one-way request straight to the server's charter path with the user's current
        // token, skipping the form. The start and end coordinates are fixed whatever to is; miles
        // is always 9.1 and the date is five days on at 09:00.
        post("Rent/User/put_line_rent_needs/", "uid", mobile, "token", token(mobile), "startpoint_name", "喷水池",
                "startpoint_lat", "26.583", "startpoint_lng", "106.713", "endpoint_name", to, "endpoint_lat", "26.615",
                "endpoint_lng", "106.629", "type", "1", "taskdate", at(5, 9), "maxseat", "" + seats, "miles", "9.1");
        // The id is read back from the first of the user's records, in the order rentsOf returns
        // them.
        return rentsOf(mobile).get(0).get("id");
    }

    private static RecyclerView list(Activity a) {
        // swipe_target is the list inside the charter order screen's swipe-to-load layout.
        return (RecyclerView) a.findViewById(R.id.swipe_target);
    }

    /** CharteredOrderActivity from the drawer's item, its first page loaded. */
    private CharteredOrderActivity orders(HomeActivity home) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.user_collection, 0);
        // The drawer item must start CharteredOrderActivity directly; next fails otherwise.
        CharteredOrderActivity orders = next(CharteredOrderActivity.class);
        // The first page arrives from the server after the screen opens, so the helper waits for
        // at least one bound row.
        waitFor(() -> list(orders).getChildCount() > 0);
        return orders;
    }

    private CharteredOrderDetailActivity detail(CharteredOrderActivity orders, int row) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the list
        // is scrolled there and idled first.
        list(orders).scrollToPosition(row);
        idle();
        list(orders).findViewHolderForAdapterPosition(row).itemView.performClick();
        // The row click must start the detail screen, which is then built with that intent.
        return next(CharteredOrderDetailActivity.class);
    }

    /** J19: the drawer's charter orders, 10 a page and the rest on load more; a row opens its detail. */
    @Test
    public void charterOrdersPageAndOpenTheirDetail() throws Exception {
        // Login comes before the charters are posted because charter needs the token from the last
        // sign-in.
        HomeActivity home = logIn(newUser("13900000023", "pw1234"), "pw1234");
        // Eleven charters with 1 to 11 seats make one more than a page, and each seat count tells
        // the rows apart.
        for (int i = 1; i <= 11; i++) {
            charter("13900000023", "观山湖公园", i);
        }
        CharteredOrderActivity orders = orders(home);
        // Only 10 of the 11 arrive on the first page.
        assertEquals(10, list(orders).getAdapter().getItemCount());
        View row = list(orders).getChildAt(0);
        assertEquals("已报价", text(row, R.id.orderPayState));
        assertEquals(at(5, 9), text(row, R.id.order_time));
        assertEquals("观山湖公园", text(row, R.id.endPoint));
        ((SwipeToLoadLayout) orders.findViewById(R.id.swipeToLoadLayout)).setLoadingMore(true);
        waitFor(() -> list(orders).getAdapter().getItemCount() > 10);
        // The second page brings just the one charter left over.
        assertEquals(11, list(orders).getAdapter().getItemCount());

        CharteredOrderDetailActivity detail = detail(orders, 0);
        // Row 0 shows 11 passengers, so the list puts the charter posted last at the top.
        assertEquals("11", text(detail, R.id.passengersNum));
        assertEquals("喷水池", text(detail, R.id.chStartpoint));
        assertEquals("单程", text(detail, R.id.chRouteType));
        // The 9.1-mile charters show 59.15 here with 11 seats and in the next test with 12, so the
        // expected price does not follow the seat count.
        assertEquals("59.15", text(detail, R.id.priceNum));
        // A quoted charter offers accept on chBtn and reject on chApply.
        assertEquals("同意", text(detail, R.id.chBtn));
        assertEquals("拒绝", text(detail, R.id.chApply));
    }

    /** J20: accepting the quote is kept by the server and leads to the pay screen with the charter's id and price. */
    @Test
    public void acceptQuoteThenPay() throws Exception {
        HomeActivity home = logIn(newUser("13900000024", "pw1234"), "pw1234");
        String id = charter("13900000024", "观山湖公园", 12);
        CharteredOrderDetailActivity detail = detail(orders(home), 0);
        // chBtn is the accept button here, and positive answers the question it raises.
        click(detail, R.id.chBtn);
        positive(detail);
        // The accept is complete once the server's flag for this charter turns 2; the pay question
        // follows it.
        waitFor(() -> "2".equals(rentsOf("13900000024").get(0).get("orderflag")));
        waitFor(() -> dialogShown(detail) && shows(shown(detail).getWindow().getDecorView(), "您的包车订单审核通过，是否支付？"));
        positive(detail);
        // Confirming the pay question must start OrderPayActivity.
        OrderPayActivity pay = next(OrderPayActivity.class);
        // The pay screen receives the charter's record id as oid.
        assertEquals(id, pay.getIntent().getStringExtra("oid"));
        assertEquals("支付金额：￥59.15", text(pay, R.id.conPrice));
    }

    /**
     * Rejecting a quote and cancelling a paid charter are kept by the server (the payment refunded) and close the
     * detail for the list to reload; a quote already settled elsewhere is refused with the server's message.
     */
    @Test
    public void rejectCancelAndSettledQuote() throws Exception {
        String mobile = "13900000025";
        HomeActivity home = logIn(newUser(mobile, "pw1234"), "pw1234");
        String rejected = charter(mobile, "贵阳北站", 5);
        String paid = charter(mobile, "花果园", 6);
        String settled = charter(mobile, "贵阳火车站", 7);
        // Coins are set under the server's lock so the second charter can be paid from the
        // balance.
        synchronized (server) {
            server.users.get(mobile).coin = 100;
        }
        // The second charter is moved to flag 2 and paid with coins before the list loads, so its
        // detail offers cancelling.
        post("Rent/User/put_rent_order_update/", "uid", mobile, "token", token(mobile), "recordid", paid, "orderflag", "2");
        post("Userpay/Coin/pay", "uid", mobile, "token", token(mobile), "oid", paid);
        CharteredOrderActivity orders = orders(home);   // rows: settled, paid, rejected
        // The third charter is settled only after the list has loaded. Its row and detail still
        // show the open quote, while the server no longer has one.
        post("Rent/User/put_rent_order_update/", "uid", mobile, "token", token(mobile), "recordid", settled, "orderflag", "4");

        CharteredOrderDetailActivity detail = detail(orders, 0);
        click(detail, R.id.chBtn);
        positive(detail);
        // Accepting the settled quote is refused with the server's message, and the detail screen
        // stays open.
        waitFor(() -> "该订单没有待确认的报价".equals(toast()));
        assertFalse(detail.isFinishing());

        detail = detail(orders, 1);
        // On a paid charter, chBtn offers cancelling instead of accepting.
        assertEquals("取消订单", text(detail, R.id.chBtn));
        click(detail, R.id.chBtn);
        positive(detail);
        // A separate variable is kept for the lambdas because detail is reassigned below.
        CharteredOrderDetailActivity cancelling = detail;
        waitFor(cancelling::isFinishing);
        assertEquals("取消包车订单成功，谢谢您对我们的支持", toast());
        // The detail screen reports RESULT_OK so that its caller knows to reload.
        assertEquals(Activity.RESULT_OK, shadowOf(cancelling).getResultCode());
        synchronized (server) {
            // The balance is back at 100 after paying and cancelling; coin is compared with a
            // tolerance as a floating value.
            assertEquals(100, server.users.get(mobile).coin, 0.001);
        }
        // The two screens are built separately, so the detail's result is delivered to the list
        // screen by hand, which makes it reload.
        shadowOf(orders).receiveResult(cancelling.getIntent(), Activity.RESULT_OK, null);
        // Row 1 is the cancelled charter, and it must show its new status after the reload.
        waitFor(() -> "已取消".equals(text(list(orders).getChildAt(1), R.id.orderPayState)));

        detail = detail(orders, 2);
        // chApply is the reject button on a quoted charter.
        click(detail, R.id.chApply);
        positive(detail);
        waitFor(detail::isFinishing);
        Map<String, String> states = new java.util.HashMap<>();
        for (Map<String, String> m : rentsOf(mobile)) {
            states.put(m.get("id"), m.get("orderflag"));
        }
        // Both the rejected and the cancelled charter end with flag 4 on the server.
        assertEquals("4", states.get(rejected));
        assertEquals("4", states.get(paid));
    }
}
