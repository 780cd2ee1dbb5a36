/*
 * Exercises the app's order screens end to end against the shared in-process `server`, with no
 * mocking of the app's own calls. Each test first registers a fresh user under its own mobile
 * number. It seeds orders through the same HTTP endpoints the app uses (`post` with the user's
 * `token`), then drives the activities with Robolectric. Finally it checks both the screen text
 * and the server's model. Every read or write of `server` state is wrapped in `synchronized
 * (server)`, because the server answers requests on other threads. A user must exist before
 * `order`, `paidOrder` or `finishedOrder` is called, since each needs that user's token.
 */
package com.syvanex.busforpassengers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.MarkerOptions;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.syvanex.busforpassengers.activity.AccHisOrderActivity;
import com.syvanex.busforpassengers.activity.AccountOrderActivity;
import com.syvanex.busforpassengers.activity.EvaluationDetailActivity;
import com.syvanex.busforpassengers.activity.EvaluationMagmentActivity;
import com.syvanex.busforpassengers.activity.HomeActivity;
import com.syvanex.busforpassengers.activity.IncreaseComplaintsActivity;
import com.syvanex.busforpassengers.activity.OrderDetailActivity;
import com.syvanex.busforpassengers.activity.OrderPayActivity;
import com.syvanex.busforpassengers.activity.PassengersMapActivity;
import com.syvanex.busforpassengers.activity.TicketVerifiActivity;
import com.syvanex.busforpassengers.activity.TravelDetailsActivity;

import java.lang.reflect.Field;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import busserver.Model;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J21–J26: my orders and their history, an order's detail, e-ticket, bus position, rating, complaint. */
public class OrdersTest extends AppTest {
    /**
     * The password that `user` registers and logs in every user of this class with.
     */
    private static final String PW = "pass1234";

    /** J21: the drawer's "my orders" lists every order of the user; its menu opens the ended ones. */
    @Test
    public void myOrdersAndHistoryListTheUsersOrders() throws Exception {
        // Balance 0 is enough here, because nothing is paid in this test.
        HomeActivity home = user("15000000001", 0);
        // The commute order is created first and then cancelled, so it appears in both lists. The
        // later custom order stays unpaid and so appears only in the main list.
        String commute = order("15000000001", false);
        order("15000000001", true);
        post("Constline/User/put_order_undo", "uid", "15000000001", "token", token("15000000001"), "oid", commute);

        AccountOrderActivity list = myOrders(home);
        // The assertions expect the newer custom order at row 0 and the older commute order at row
        // 1.
        assertEquals("定制班线 等待付款 碧海花园 龙洞堡机场", row(list, 0));
        assertEquals("上下班线 已取消 花果园 贵阳北站", row(list, 1));

        // The history screen lists only ended orders, so of the two it holds just the cancelled
        // commute order; the wait targets a count of exactly 1.
        menu(list, R.id.his_item);
        AccHisOrderActivity his = next(AccHisOrderActivity.class);
        waitFor(() -> rows(his).getAdapter().getItemCount() == 1);
        assertEquals("上下班线 已取消 花果园 贵阳北站", row(his, 0));
    }

    /** An empty list is told so; pull to refresh shows the first ten, reaching the bottom the next page once. */
    @Test
    public void emptyListSaysSoAndLoadMoreAppendsTheNextPageOnly() throws Exception {
        // A user with no orders at all makes the list come back empty and show the no-data toast.
        AccountOrderActivity list = myOrders(user("15000000002", 0));
        assertEquals(0, rows(list).getAdapter().getItemCount());
        assertEquals("暂无数据，请稍后尝试", ShadowToast.getTextOfLatestToast());
        // Eleven orders are one more than a page of ten, so the first page holds 10 and load-more
        // should add exactly 1.
        for (int i = 0; i < 11; i++) {
            order("15000000002", false);
        }
        SwipeToLoadLayout layout = (SwipeToLoadLayout) list.findViewById(R.id.swipeToLoadLayout);
        // Starting a refresh makes the list fetch the first page; `isRefreshing` turns false once
        // that reply has been applied.
        layout.setRefreshing(true);
        waitFor(() -> !layout.isRefreshing());
        assertEquals(10, rows(list).getAdapter().getItemCount());
        // The first load-more appends the 11th order. The second finds nothing more, so the count
        // must stay 11 rather than repeat rows.
        assertEquals(11, loadMoreTwice(list));

        // `orders` returns a copy, so the cancels can be posted outside the server lock.
        // Cancelling all 11 moves them into the history, which should page the same 10 + 1 way.
        for (String no : orders("15000000002")) {
            post("Constline/User/put_order_undo", "uid", "15000000002", "token", token("15000000002"), "oid", no);
        }
        menu(list, R.id.his_item);
        AccHisOrderActivity his = next(AccHisOrderActivity.class);
        waitFor(() -> rows(his).getAdapter().getItemCount() == 10);
        assertEquals(11, loadMoreTwice(his));
    }

    /** J22, a commute order: pay it with the balance, cancel it (refunded), then delete it. */
    @Test
    public void commuteOrderIsPaidCancelledAndDeletedFromItsDetail() throws Exception {
        // A balance of 50 covers the commute fare; the assertion after paying shows that fare is
        // 8.
        HomeActivity home = user("15000000004", 50);
        String no = order("15000000004", false);
        AccountOrderActivity list = myOrders(home);

        // Row 0 is the only order this user has.
        OrderDetailActivity detail = detail(list, 0);
        assertEquals("等待付款", text(detail, R.id.oState));
        assertEquals("支付", text(detail, R.id.oApply));
        OrderPayActivity pay = next(detail, OrderPayActivity.class);
        click(pay, R.id.smChageCheckBox);
        click(pay, R.id.paying);
        // The first dialog asks to confirm the payment; its text is not checked.
        confirm(pay);
        assertEquals("支付成功", confirm(pay));
        // The server's flag goes from "1" (unpaid) to "2" (paid), and the balance drops from 50 to
        // 42.
        assertEquals("2", find(no).flag);
        assertEquals(42.0, coin("15000000004"), 0.001);
        // Hands the pay screen's result code back to the detail screen, as the platform would on
        // return, so the detail can finish and report to the list.
        shadowOf(detail).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), null);
        refreshed(list, detail, "已支付");

        detail = detail(list, 0);
        assertEquals("更多操作", text(detail, R.id.oApply));
        click(detail, R.id.oApply);
        // The paid order's button opens a "more" sheet; its cancel entry starts a confirm dialog
        // and then a result dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelOrder).performClick();
        confirm(detail);
        assertEquals("取消订单成功！", confirm(detail));
        // Cancelling sets flag "4" and refunds the fare, so the balance is back at 50.
        assertEquals("4", find(no).flag);
        assertEquals(50.0, coin("15000000004"), 0.001);
        refreshed(list, detail, "已取消");

        detail = detail(list, 0);
        // Once cancelled, the same button turns into delete, which needs just one dialog.
        assertEquals("删除订单", text(detail, R.id.oApply));
        click(detail, R.id.oApply);
        assertEquals("删除订单成功！", confirm(detail));
        // Deletion removes the order from the server, so `find` returns null. The detail closes
        // with RESULT_OK for the list to reload.
        assertNull(find(no));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    /** J22, a custom-line order: the menu cancels only a paid one; cancel and delete go by orderid. */
    @Test
    public void customOrderIsCancelledFromTheMenuAndDeleted() throws Exception {
        // With a balance of 20, the custom-line fare can be paid straight through the server's pay
        // endpoint, which bypasses the screens.
        HomeActivity home = user("15000000005", 20);
        String unpaid = order("15000000005", true);
        String paid = order("15000000005", true);
        post("Userpay/Coin/pay", "uid", "15000000005", "token", token("15000000005"), "oid", paid);
        AccountOrderActivity list = myOrders(home);

        // Row 1 is the older, unpaid custom order; the paid one is newer and sits at row 0.
        OrderDetailActivity detail = detail(list, 1);
        assertEquals("定制班线", text(detail, R.id.oRouteType));
        // The toolbar's cancel item refuses an unpaid order with a toast and leaves its flag at
        // "1".
        menu(detail, R.id.cancel_item);
        assertEquals("只有付款状态的订单才能取消哦～", ShadowToast.getTextOfLatestToast());
        assertEquals("1", find(unpaid).flag);

        detail = detail(list, 0);
        menu(detail, R.id.cancel_item);
        confirm(detail);
        assertEquals("取消订单成功！", confirm(detail));
        // The paid custom order is cancelled and refunded: flag "4", balance back to 20.
        assertEquals("4", find(paid).flag);
        assertEquals(20.0, coin("15000000005"), 0.001);
        refreshed(list, detail, "已取消");

        // The cancelled order is now row 0 again, and its button deletes it after a single dialog.
        detail = detail(list, 0);
        click(detail, R.id.oApply);
        assertEquals("删除订单成功！", confirm(detail));
        assertNull(find(paid));
    }

    /** J23: the paid order's "more" sheet opens the e-ticket, a QR code of the ticket's code. */
    @Test
    public void eTicketShowsTheTicketCodeAsQrCode() throws Exception {
        // `paidOrder` sets the balance itself, so the user starts at 0.
        HomeActivity home = user("15000000006", 0);
        String no = paidOrder("15000000006");
        OrderDetailActivity detail = detail(myOrders(home), 0);
        click(detail, R.id.oApply);
        // The "more" sheet's e-ticket entry starts the ticket screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.elecTicket).performClick();
        TicketVerifiActivity ticket = next(TicketVerifiActivity.class);

        assertEquals("15000000006", text(ticket, R.id.memberName));
        assertEquals("铜牌会员", text(ticket, R.id.memberType));
        // The QR image is set asynchronously, so the test waits for a drawable before reading it.
        ImageView scan = (ImageView) ticket.findViewById(R.id.scanImg);
        waitFor(() -> scan.getDrawable() != null);
        Bitmap qr = ((BitmapDrawable) scan.getDrawable()).getBitmap();
        // The bitmap's ARGB pixels feed ZXing's `RGBLuminanceSource`. `HybridBinarizer` turns them
        // into black and white, and `QRCodeReader` returns the encoded text, which must equal the
        // order's `password` field.
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        assertEquals(find(no).password, code);
    }

    /** J24: the "more" sheet shows the bus of the order's line at its driver's last position. */
    @Test
    public void busPositionShowsTheDriversLastFix() throws Exception {
        // The bus position entry is only in the "more" sheet of a paid order.
        HomeActivity home = user("15000000007", 0);
        paidOrder("15000000007");
        OrderDetailActivity detail = detail(myOrders(home), 0);
        click(detail, R.id.oApply);
        ShadowDialog.getLatestDialog().findViewById(R.id.lookOutLoc).performClick();
        PassengersMapActivity map = next(PassengersMapActivity.class);

        assertEquals("司机：王师傅    电话：13908510001", text(map, R.id.driverInfo));
        // The list is read by reflection from the map's private `markers` field, so `waitFor`
        // polls that same object until the screen adds the bus marker.
        List<MarkerOptions> markers = markers(map);
        waitFor(() -> !markers.isEmpty());
        // These are the coordinates the server holds as the line driver's last position; they are
        // compared to within 1e-6 degrees.
        assertEquals(26.5830, markers.get(0).getPosition().latitude, 1e-6);
        assertEquals(106.7130, markers.get(0).getPosition().longitude, 1e-6);
        assertEquals("当前车辆位置", markers.get(0).getTitle());
    }

    /** J25: a finished trip is rated once; no stars is refused on the screen, a second rating by the server. */
    @Test
    public void finishedTripIsRatedOnce() throws Exception {
        // `finishedOrder` moves the paid order's date three days back, so the detail reports it as
        // finished and its button opens the trip screen.
        HomeActivity home = user("15000000008", 0);
        String no = finishedOrder("15000000008");
        OrderDetailActivity detail = detail(myOrders(home), 0);
        assertEquals("已完成", text(detail, R.id.oState));
        click(detail, R.id.oApply);
        TravelDetailsActivity travel = next(TravelDetailsActivity.class);
        assertEquals("王师傅", text(travel, R.id.driveName));
        assertEquals("贵A·B1201", text(travel, R.id.licPlateNum));

        // Submitting with all five bars at zero is refused on the screen, without a request.
        click(travel, R.id.tr_submit);
        assertEquals("请您为我们这里服务打分，谢谢", ShadowToast.getTextOfLatestToast());
        // Stars 5, 4, 3, 5 and 4 sum to 21, so the server stores a total of 21 / 5 = 4.2 and a2 =
        // 4.0 from the second bar.
        int[] stars = {5, 4, 3, 5, 4};
        int[] bars = {R.id.evaluate1, R.id.evaluate2, R.id.evaluate3, R.id.evaluate4, R.id.evaluate5};
        for (int i = 0; i < 5; i++) {
            ((RatingBar) travel.findViewById(bars[i])).setRating(stars[i]);
        }
        type(travel, R.id.content, "司机准时，车很干净");
        click(travel, R.id.tr_submit);
        assertEquals("评价成功,谢谢您对我们支持", confirm(travel));
        // A successful rating closes the trip screen.
        assertTrue(travel.isFinishing());
        Map<String, String> e = evaluation(no);
        assertEquals("1", e.get("driverid"));
        assertEquals("司机准时，车很干净", e.get("content"));
        assertEquals("4.0", e.get("a2"));
        assertEquals("4.2", e.get("total"));

        // Opens the same finished trip a second time and submits a one-star rating.
        travel = next(detail(myOrders(home), 0), TravelDetailsActivity.class);
        ((RatingBar) travel.findViewById(R.id.evaluate1)).setRating(1);
        click(travel, R.id.tr_submit);
        // The reassigned `travel` is not effectively final, so this copy is what the lambda and
        // the last assertion use.
        TravelDetailsActivity t = travel;
        // This time the refusal comes from the server as a toast, and the screen stays open.
        waitFor(() -> "该行程已评价".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(t.isFinishing());
    }

    /** J26: a complaint from the trip's and the evaluation's menus goes out with its order number. */
    @Test
    public void complaintCarriesTheOrderFromTripAndEvaluation() throws Exception {
        // A finished order is needed so the trip screen, and its toolbar complaint item, can be
        // reached from the detail button.
        HomeActivity home = user("15000000009", 0);
        String no = finishedOrder("15000000009");
        TravelDetailsActivity travel = next(detail(myOrders(home), 0), TravelDetailsActivity.class);
        menu(travel, R.id.travel_item);
        IncreaseComplaintsActivity complain = next(IncreaseComplaintsActivity.class);
        // An empty complaint gets one toast. "司机迟到了" is five characters, under the ten-character
        // minimum, so it gets the length toast.
        click(complain, R.id.sugg_submit);
        assertEquals("输入您不满意的地方", ShadowToast.getTextOfLatestToast());
        type(complain, R.id.content, "司机迟到了");
        click(complain, R.id.sugg_submit);
        assertEquals("尽可能描述您的想法，多于10个字", ShadowToast.getTextOfLatestToast());
        type(complain, R.id.content, "司机迟到了二十分钟，也没有提前通知乘客");
        click(complain, R.id.sugg_submit);
        assertEquals("投诉已受理,谢谢您对我们支持", confirm(complain));
        // The complaint is found by its content, and its orderno must be the trip's order number.
        assertEquals(no, complaint("司机迟到了二十分钟，也没有提前通知乘客").get("orderno"));

        // Rating the order directly on the server gives the evaluations list the one row needed to
        // reach the evaluation detail's menu.
        post("Personal/User/put_appraiseinfo/", "uid", "15000000009", "token", token("15000000009"),
                "orderno", no, "A1", "3", "A2", "3", "A3", "3", "A4", "3", "A5", "3");
        home.onNavigationItemSelected(new RoboMenuItem(R.id.pingjia));
        EvaluationMagmentActivity evals = next(EvaluationMagmentActivity.class);
        waitFor(() -> rows(evals).getAdapter().getItemCount() == 1);
        EvaluationDetailActivity eval = next(rows(evals), 0, EvaluationDetailActivity.class);
        menu(eval, R.id.travel_item);
        complain = next(IncreaseComplaintsActivity.class);
        type(complain, R.id.content, "车内空调没有开，非常闷热难受");
        click(complain, R.id.sugg_submit);
        // The confirmation text was already checked for the first complaint; here only the stored
        // orderno matters.
        confirm(complain);
        assertEquals(no, complaint("车内空调没有开，非常闷热难受").get("orderno"));
    }

    // ---------------------------------------------------------------- helpers

    /** A new user with this balance, logged in through the app. */
    private HomeActivity user(String mobile, double coin) throws Exception {
        // Registers the user on the server; `logIn` then signs in through the app's own screens.
        newUser(mobile, PW);
        // Set under the lock, because server threads read and write the same user record.
        synchronized (server) {
            server.users.get(mobile).coin = coin;
        }
        return logIn(mobile, PW);
    }

    /** An unpaid ticket for the next weekday: commute line 1 from 花果园, or custom line 101 from 碧海花园. */
    private static String order(String mobile, boolean custom) throws Exception {
        // Starts with tomorrow and skips Saturday and Sunday, whose order after FRIDAY makes
        // `compareTo` positive. For example, a Saturday tomorrow becomes Sunday and then Monday.
        LocalDate day = LocalDate.now().plusDays(1);
        while (day.getDayOfWeek().compareTo(DayOfWeek.FRIDAY) > 0) {
            day = day.plusDays(1);
        }
        String reply = custom
                ? post("Customline/User/put_custom_order/", "uid", mobile, "token", token(mobile), "lineid", "101",
                        "takepos", "碧海花园", "date", day.toString())
                : post("Constline/User/put_order", "uid", mobile, "token", token(mobile), "rid", "1",
                        "pos", "花果园", "date", day.toString());
        // Both endpoints answer JSON whose "data" field is the new order number.
        return new JSONObject(reply).getString("data");
    }

    /**
     * A commute order paid from the balance, which is first set to exactly 8. That overwrites any
     * earlier balance and matches the commute fare seen in the pay test.
     */
    private String paidOrder(String mobile) throws Exception {
        synchronized (server) {
            server.users.get(mobile).coin = 8;
        }
        String no = order(mobile, false);
        post("Userpay/Coin/pay", "uid", mobile, "token", token(mobile), "oid", no);
        return no;
    }

    /** A paid ticket whose day has passed, which the server counts as a finished trip. */
    private String finishedOrder(String mobile) throws Exception {
        String no = paidOrder(mobile);
        synchronized (server) {
            // Changed in place under the lock, because `find` returns the server's own order
            // object.
            find(no).date = LocalDate.now().minusDays(3).toString();
        }
        return no;
    }

    /**
     * A linear search of the server's orders by number. It returns null when no order matches, as
     * after a delete.
     */
    private static Model.Order find(String no) {
        synchronized (server) {
            for (Model.Order o : server.orders) {
                if (o.orderno.equals(no)) {
                    return o;
                }
            }
            return null;
        }
    }

    /**
     * Collects this user's order numbers into a new list, so the caller can post requests without
     * holding the server lock.
     */
    private static List<String> orders(String mobile) {
        List<String> out = new java.util.ArrayList<>();
        synchronized (server) {
            for (Model.Order o : server.orders) {
                if (o.uid.equals(mobile)) {
                    out.add(o.orderno);
                }
            }
        }
        return out;
    }

    private static double coin(String mobile) {
        synchronized (server) {
            return server.users.get(mobile).coin;
        }
    }

    /**
     * Returns the first stored evaluation for this order number, or null when there is none. The
     * call is written as `no.equals` so an entry missing the key does not throw.
     */
    private static Map<String, String> evaluation(String no) {
        synchronized (server) {
            for (Map<String, String> e : server.evaluations) {
                if (no.equals(e.get("orderno"))) {
                    return e;
                }
            }
            return null;
        }
    }

    /**
     * Finds a complaint by its exact text, or returns null; the tests use distinct texts so the
     * match is unique.
     */
    private static Map<String, String> complaint(String content) {
        synchronized (server) {
            for (Map<String, String> c : server.complaints) {
                if (content.equals(c.get("content"))) {
                    return c;
                }
            }
            return null;
        }
    }

    /**
     * Opens "my orders" from the drawer and waits until the first reply has been applied, either
     * as rows or as the no-data toast.
     */
    private AccountOrderActivity myOrders(HomeActivity home) {
        home.onNavigationItemSelected(new RoboMenuItem(R.id.myorder));
        AccountOrderActivity list = next(AccountOrderActivity.class);
        waitFor(() -> rows(list).getAdapter().getItemCount() > 0
                || "暂无数据，请稍后尝试".equals(ShadowToast.getTextOfLatestToast()));
        return list;
    }

    /** The detail screen closed with RESULT_OK: the list reloads, its first row now in this state. */
    private void refreshed(AccountOrderActivity list, OrderDetailActivity detail, String state) {
        // The detail must already be finishing, which is how it reports a changed order.
        assertTrue(detail.isFinishing());
        // Delivers the detail's result code to the list as an activity result, which makes the
        // list reload.
        shadowOf(list).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
        // Row 0 is re-read after each poll, so the wait ends once the reloaded first row shows the
        // new state.
        waitFor(() -> row(list, 0).contains(state));
    }

    /** Reaches the list's bottom twice (its scroll listener then starts a load-more); the rows after. */
    private static int loadMoreTwice(Activity a) {
        SwipeToLoadLayout layout = (SwipeToLoadLayout) a.findViewById(R.id.swipeToLoadLayout);
        for (int i = 0; i < 2; i++) {
            layout.setLoadingMore(true);
            waitFor(() -> !layout.isLoadingMore());
        }
        return rows(a).getAdapter().getItemCount();
    }

    /**
     * Every list screen here keeps its RecyclerView under the same `swipe_target` id.
     */
    private static RecyclerView rows(Activity a) {
        return (RecyclerView) a.findViewById(R.id.swipe_target);
    }

    /** The texts of a list row, space-separated. */
    private static String row(Activity a, int n) {
        // The row's view holder exists only after the adapter has bound it, so the wait guards the
        // lookup below.
        waitFor(() -> rows(a).findViewHolderForAdapterPosition(n) != null);
        StringBuilder b = new StringBuilder();
        ViewGroup v = (ViewGroup) rows(a).findViewHolderForAdapterPosition(n).itemView;
        // Routes type, payment state, start and end, joined by single spaces, for example "上下班线
        // 已取消 花果园 贵阳北站".
        for (int id : new int[]{R.id.routeType, R.id.orderPayState, R.id.startingPoint, R.id.endPoint}) {
            b.append(b.length() == 0 ? "" : " ").append(((TextView) v.findViewById(id)).getText());
        }
        return b.toString();
    }

    /** Taps the n-th row and opens the screen it starts. */
    private <T extends Activity> T next(RecyclerView rv, int n, Class<T> cls) {
        // Waits until the row is bound before clicking it, because the list fills from a server
        // reply.
        waitFor(() -> rv.findViewHolderForAdapterPosition(n) != null);
        rv.findViewHolderForAdapterPosition(n).itemView.performClick();
        return next(cls);
    }

    private OrderDetailActivity detail(AccountOrderActivity list, int n) {
        return next(rows(list), n, OrderDetailActivity.class);
    }

    /** Presses the detail's button and opens the screen it starts. */
    private <T extends Activity> T next(OrderDetailActivity detail, Class<T> cls) {
        click(detail, R.id.oApply);
        return next(cls);
    }

    /** Taps an item of the screen's toolbar menu, once the screen has put it there. */
    private static void menu(Activity a, int item) {
        Menu m = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        waitFor(() -> m.findItem(item) != null);
        m.performIdentifierAction(item, 0);
    }

    /** Waits for a shown dialog of the screen, presses its positive action and returns its message. */
    private static String confirm(AppCompatActivity a) {
        // A one-element array lets the lambda store the dialog it found.
        Dialog[] d = new Dialog[1];
        waitFor(() -> (d[0] = shown(a)) != null);
        // The message is read before the positive click, because that click dismisses the dialog.
        String message = texts(d[0].findViewById(android.R.id.content));
        d[0].findViewById(Dialog.ACTION_POSITIVE).performClick();
        // Waiting for the dismissal keeps a following `confirm` from finding this same dialog
        // again.
        waitFor(() -> !d[0].isShowing());
        return message;
    }

    /**
     * Returns the dialog of the first DialogFragment that is currently showing, or null. Fragments
     * whose dialog is hidden or not yet created are skipped.
     */
    private static Dialog shown(AppCompatActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                return (Dialog) ((DialogFragment) f).getDialog();
            }
        }
        return null;
    }

    /** The dialog's message: the text of its views other than title and actions. */
    private static String texts(View v) {
        // Buttons and the title are skipped first, so only the message text is collected.
        if (v instanceof com.rey.material.widget.Button || v.getId() == Dialog.TITLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        // Any other view contributes the joined text of its children; a non-group view that is not
        // text yields "".
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /**
     * AMap keeps its markers in a private field named "markers"; `setAccessible` is needed to read
     * it.
     */
    @SuppressWarnings("unchecked")
    private static List<MarkerOptions> markers(Activity a) throws Exception {
        Field f = AMap.class.getDeclaredField("markers");
        f.setAccessible(true);
        return (List<MarkerOptions>) f.get(((MapView) a.findViewById(R.id.map)).getMap());
    }
}
