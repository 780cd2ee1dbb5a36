/*
 * Checks the list adapters on their own, under Robolectric, with a real activity as their context.
 * Rows are made by parsing one JSON text into each adapter's entity class and handing them over
 * with setList and an empty advert list. Holders are then created and bound by hand against a
 * RecyclerView, the way the list itself would do it. The shared field tapped collects the index
 * each adapter's listener reports, so every check sets the listener before it clicks. The tests
 * cover the leading pager row, the codes a row and its buttons report, rebinding one holder to
 * several rows, and whether a dropped adapter lets its context be collected.
 */
package com.syvanex.busforpassengers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syvanex.busforpassengers.adapter.AccOrderSwipeAdapter;
import com.syvanex.busforpassengers.adapter.CharteredOrderAdapter;
import com.syvanex.busforpassengers.adapter.CustomNopenAdapter;
import com.syvanex.busforpassengers.adapter.CustomQueryRouteAdapter;
import com.syvanex.busforpassengers.adapter.EvalMagSwiperAdapter;
import com.syvanex.busforpassengers.adapter.MyColectionSwipeAdapter;
import com.syvanex.busforpassengers.adapter.MyCustomAdapter;
import com.syvanex.busforpassengers.adapter.MyCustomNeedsAdapter;
import com.syvanex.busforpassengers.adapter.MyCustomSwipeAdapter;
import com.syvanex.busforpassengers.adapter.PayRecodAdapter;
import com.syvanex.busforpassengers.adapter.QueryRouteAdapter;
import com.syvanex.busforpassengers.adapter.QueryRouteNopenAdapter;
import com.syvanex.busforpassengers.mode.Character;
import com.syvanex.busforpassengers.mode.CharteredOrderEntity;
import com.syvanex.busforpassengers.mode.EvaluationEntity;
import com.syvanex.busforpassengers.mode.MyCustomEntity;
import com.syvanex.busforpassengers.mode.MyCustomNeedEntity;
import com.syvanex.busforpassengers.mode.OrderEntity;
import com.syvanex.busforpassengers.mode.PayRecordEntity;
import com.syvanex.busforpassengers.mode.PngersMsgEntity;
import com.syvanex.busforpassengers.mode.QeryCustmRoutEntity;
import com.syvanex.busforpassengers.mode.QueryRouteEntity;
import com.syvanex.busforpassengers.mode.QueryRouteNEntity;
import com.syvanex.busforpassengers.util.JSONHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The list adapters of the screens, each with rows as its screen's list binds them: the advert pager row
 * that comes before the list, what a row tap reports, a recycled row, and the screen each adapter keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterTest {
    /**
     * Passed as the second argument of every setList call; the tests still expect the pager row
     * when there are no adverts.
     */
    private static final List<Character> NO_ADVERTS = new ArrayList<>();
    /**
     * A fully set-up activity serves as every adapter's context and as the list's context.
     */
    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Used as the parent in createViewHolder, so row layouts are inflated against a real
     * RecyclerView.
     */
    private final RecyclerView list = new RecyclerView(screen);
    /**
     * Each listener lambda writes here. It starts at -9, which is no list index, so a listener
     * that never fired cannot match the first expected index.
     */
    private int tapped = -9;

    {
        // The layout manager is set once, before any test creates holders with this list as their
        // parent.
        list.setLayoutManager(new LinearLayoutManager(screen));
    }

    /** Two rows of cls, starting (or reading) 花果园 and 河滨公园, with what every row shows. */
    private static <T> List<T> two(Class<T> cls) throws JSONException {
        // Arrays.asList gives a fixed-size list, so tests may change the two rows' fields but
        // cannot add or remove rows.
        return Arrays.asList(row(cls, "花果园"), row(cls, "河滨公园"));
    }

    /**
     * Builds one row of any entity class from the same JSON text. The from value fills
     * startpoint_name, content and time, so it shows up in whichever of those fields the adapter
     * displays. For example, row(OrderEntity.class, "花果园") gives an order from 花果园 to 贵阳北站.
     */
    private static <T> T row(Class<T> cls, String from) throws JSONException {
        return JSONHelper.parseObject("{startpoint_name:'" + from + "',content:'" + from + "',time:'" + from
                + "',endpoint_name:'贵阳北站',maxseat:'12',zhaomucount:'3',price:'5',starttime:'08:00',"
                + "endtime:'09:00',arrivetime:'09:00',type:'1',total:'4'}", cls);
    }

    /** Every row, each in a holder of its own type bound to its position, as the list does it. */
    private List<View> rows(RecyclerView.Adapter<RecyclerView.ViewHolder> a) {
        List<View> out = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) {
            // Each position gets a holder of its own view type, so a pager row and a data row
            // never share a holder.
            RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
            // bindViewHolder is called instead of onBindViewHolder so the holder records its
            // position, as it would inside the list.
            a.bindViewHolder(h, i);
            out.add(h.itemView);
        }
        return out;
    }

    /** The pager row, then both rows in order; a tap on the second reports the list's index 1. */
    private void pagerThen(RecyclerView.Adapter<RecyclerView.ViewHolder> a, int id) {
        List<View> rows = rows(a);
        // Two data rows plus the pager row make three items; an adapter without the pager row
        // fails here.
        assertEquals(3, rows.size());
        // Position 0 must be the pager, recognised by its viewPager child.
        assertNotNull(rows.get(0).findViewById(R.id.viewPager));
        // Data rows follow in list order, so adapter position 1 shows the first row's text.
        assertEquals("花果园", ((TextView) rows.get(1).findViewById(id)).getText().toString());
        assertEquals("河滨公园", ((TextView) rows.get(2).findViewById(id)).getText().toString());
        // Clicking adapter position 2 must report 1. The listener gets the index in the data list,
        // which is one less than the adapter position because of the pager row.
        rows.get(2).performClick();
        assertEquals(1, tapped);
    }

    @Test
    public void pagerRowComesBeforeOrders() throws JSONException {
        // Adapters built with (0, 0, screen) are expected to show the pager row; tests that pass
        // -1 as the second argument expect none.
        AccOrderSwipeAdapter orders = new AccOrderSwipeAdapter(0, 0, screen);
        orders.setmListener((i, l) -> tapped = i);
        orders.setList(new ArrayList<>(), NO_ADVERTS);
        // An empty data list still yields one item, the pager row on its own.
        assertEquals(1, orders.getItemCount());
        orders.setList(two(OrderEntity.class), NO_ADVERTS);
        pagerThen(orders, R.id.startingPoint);

        CharteredOrderAdapter charters = new CharteredOrderAdapter(0, 0, screen);
        charters.setmListener((i, l) -> tapped = i);
        charters.setList(new ArrayList<>(), NO_ADVERTS);
        assertEquals(1, charters.getItemCount());
        charters.setList(two(CharteredOrderEntity.class), NO_ADVERTS);
        pagerThen(charters, R.id.startingPoint);
    }

    @Test
    public void pagerRowComesBeforeLines() throws JSONException {
        QueryRouteAdapter open = new QueryRouteAdapter(0, 0, screen);
        // These listeners also receive a code, which this test ignores;
        // rowTapAndButtonsReportTheirOwnCodes checks it.
        open.setmListener((i, l, code) -> tapped = i);
        open.setList(two(QueryRouteEntity.class), NO_ADVERTS);
        pagerThen(open, R.id.startingPoint);

        QueryRouteNopenAdapter notOpen = new QueryRouteNopenAdapter(0, 0, screen);
        notOpen.setmListener((i, l, code) -> tapped = i);
        notOpen.setList(two(QueryRouteNEntity.class), NO_ADVERTS);
        pagerThen(notOpen, R.id.startingPoint);

        CustomQueryRouteAdapter custom = new CustomQueryRouteAdapter(0, 0, screen);
        custom.setmListener((i, l, code) -> tapped = i);
        custom.setList(two(QeryCustmRoutEntity.class), NO_ADVERTS);
        pagerThen(custom, R.id.startingPoint);

        CustomNopenAdapter recruiting = new CustomNopenAdapter(0, 0, screen);
        recruiting.setmListener((i, l, code) -> tapped = i);
        // CustomNopenAdapter is fed the same entity class as CustomQueryRouteAdapter.
        recruiting.setList(two(QeryCustmRoutEntity.class), NO_ADVERTS);
        pagerThen(recruiting, R.id.startingPoint);
    }

    @Test
    public void pagerRowComesBeforePersonalLists() throws JSONException {
        EvalMagSwiperAdapter evaluations = new EvalMagSwiperAdapter(0, 0, screen);
        evaluations.setmListener((i, l) -> tapped = i);
        evaluations.setList(two(EvaluationEntity.class), NO_ADVERTS);
        // Evaluation rows are checked through ev_content, which shows the from value.
        pagerThen(evaluations, R.id.ev_content);

        MyCustomAdapter needs = new MyCustomAdapter(0, 0, screen);
        needs.setmListener((i, l) -> tapped = i);
        needs.setList(two(MyCustomNeedEntity.class), NO_ADVERTS);
        pagerThen(needs, R.id.startingPoint);

        MyCustomNeedsAdapter customNeeds = new MyCustomNeedsAdapter(0, 0, screen);
        customNeeds.setmListener((i, l) -> tapped = i);
        customNeeds.setList(two(MyCustomEntity.class), NO_ADVERTS);
        pagerThen(customNeeds, R.id.startingPoint);

        MyColectionSwipeAdapter collection = new MyColectionSwipeAdapter(0, 0, screen);
        // The collection and message adapters' listeners receive only the index.
        collection.setmListener(i -> tapped = i);
        collection.setList(two(MyCustomEntity.class), NO_ADVERTS);
        pagerThen(collection, R.id.startingPoint);

        MyCustomSwipeAdapter messages = new MyCustomSwipeAdapter(0, 0, screen);
        messages.setmListener(i -> tapped = i);
        messages.setList(two(PngersMsgEntity.class), NO_ADVERTS);
        // Message rows are checked through route instead of startingPoint.
        pagerThen(messages, R.id.route);

        PayRecodAdapter records = new PayRecodAdapter(0, 0, screen);
        records.setmListener((i, l, code) -> tapped = i);
        records.setList(two(PayRecordEntity.class), NO_ADVERTS);
        // Pay records are checked through payTime, which shows the from value.
        pagerThen(records, R.id.payTime);
    }

    @Test
    public void rowTapAndButtonsReportTheirOwnCodes() throws JSONException {
        List<Integer> codes = new ArrayList<>();
        // With -1 as the second argument there is no pager row, so position 0 is already the first
        // line. A plain tap on that row reports -1 as its code.
        QueryRouteAdapter open = new QueryRouteAdapter(0, -1, screen);
        open.setmListener((i, l, code) -> codes.add(code));
        open.setList(two(QueryRouteEntity.class), NO_ADVERTS);
        View line = rows(open).get(0);
        line.performClick();
        line.findViewById(R.id.selectSite).performClick();
        line.findViewById(R.id.payTicket).performClick();
        // The expected list fixes both the codes and their order: -1 for the row tap, -2 for
        // selectSite and -3 for payTicket, with one report per click.
        assertEquals(Arrays.asList(-1, -2, -3), codes);

        // The list is emptied so the second adapter's codes are compared on their own.
        codes.clear();
        CustomQueryRouteAdapter custom = new CustomQueryRouteAdapter(0, -1, screen);
        custom.setmListener((i, l, code) -> codes.add(code));
        custom.setList(two(QeryCustmRoutEntity.class), NO_ADVERTS);
        View customLine = rows(custom).get(0);
        customLine.performClick();
        customLine.findViewById(R.id.payTicket).performClick();
        // The custom line row reports only two codes: -1 for the row and -3 for payTicket.
        assertEquals(Arrays.asList(-1, -3), codes);
    }

    /** The text of id in each row, every row bound in turn to one recycled holder. */
    private List<String> recycled(RecyclerView.Adapter<RecyclerView.ViewHolder> a, int id) {
        // One holder, of position 0's view type, is rebound to every position, so all rows must
        // share that type. The adapters here are built with -1 and have no pager row.
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(0));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) {
            // Rebinding the same views shows whether text set for an earlier row stays behind when
            // the next row does not set it.
            a.bindViewHolder(h, i);
            out.add(((TextView) h.itemView.findViewById(id)).getText().toString());
        }
        return out;
    }

    @Test
    public void recycledRowShowsNoEarlierStatus() throws JSONException {
        List<CharteredOrderEntity> charterRows = two(CharteredOrderEntity.class);
        // Only the first row gets a status flag. The second row keeps the JSON's values, and its
        // status field must read empty after it is bound over the first.
        charterRows.get(0).setOrderflag("7");
        CharteredOrderAdapter charters = new CharteredOrderAdapter(0, -1, screen);
        charters.setList(charterRows, NO_ADVERTS);
        // A charter flagged 7 is expected to read 已报价, and the next row must not inherit that
        // text.
        assertEquals(Arrays.asList("已报价", ""), recycled(charters, R.id.orderPayState));

        List<OrderEntity> orderRows = two(OrderEntity.class);
        // For orders, flag 2 is expected to read 已支付.
        orderRows.get(0).setFlag("2");
        AccOrderSwipeAdapter orders = new AccOrderSwipeAdapter(0, -1, screen);
        orders.setList(orderRows, NO_ADVERTS);
        assertEquals(Arrays.asList("已支付", ""), recycled(orders, R.id.orderPayState));

        List<MyCustomNeedEntity> needRows = two(MyCustomNeedEntity.class);
        // For custom needs, flag 2 is expected to read 已通过.
        needRows.get(0).setFlag("2");
        MyCustomAdapter needs = new MyCustomAdapter(0, -1, screen);
        needs.setList(needRows, NO_ADVERTS);
        assertEquals(Arrays.asList("已通过", ""), recycled(needs, R.id.orderPayState));

        List<MyCustomEntity> customRows = two(MyCustomEntity.class);
        // For the custom-needs list, flag 6 is expected to read 招募中.
        customRows.get(0).setFlag("6");
        MyCustomNeedsAdapter customNeeds = new MyCustomNeedsAdapter(0, -1, screen);
        customNeeds.setList(customRows, NO_ADVERTS);
        assertEquals(Arrays.asList("招募中", ""), recycled(customNeeds, R.id.orderPayState));

        List<PayRecordEntity> records = two(PayRecordEntity.class);
        // Here the second row changes instead. The first keeps the JSON's type 1 and is expected
        // to read 消费, while type 9 must leave the field empty.
        records.get(1).setType("9");
        PayRecodAdapter wallet = new PayRecodAdapter(0, -1, screen);
        wallet.setList(records, NO_ADVERTS);
        assertEquals(Arrays.asList("消费", ""), recycled(wallet, R.id.type));
    }

    /** A screen's context handed to an adapter that is then dropped, as when its screen closes. */
    private static WeakReference<Context> closed(Function<Context, Object> adapter) {
        // The context is created inside this method and only the weak reference leaves it, so once
        // the method returns the test holds no strong link to it.
        Context c = new ContextWrapper(RuntimeEnvironment.getApplication());
        // The adapter that apply returns is discarded, so only what the adapter itself stored
        // could keep the context alive.
        adapter.apply(c);
        return new WeakReference<>(c);
    }

    @Test
    public void adapterKeepsNoClosedScreen() {
        // Covers all twelve adapters under test. Each is built with -1 and is never given rows.
        List<WeakReference<Context>> screens = Arrays.asList(
                closed(c -> new AccOrderSwipeAdapter(0, -1, c)),
                closed(c -> new CharteredOrderAdapter(0, -1, c)),
                closed(c -> new CustomNopenAdapter(0, -1, c)),
                closed(c -> new CustomQueryRouteAdapter(0, -1, c)),
                closed(c -> new EvalMagSwiperAdapter(0, -1, c)),
                closed(c -> new MyColectionSwipeAdapter(0, -1, c)),
                closed(c -> new MyCustomAdapter(0, -1, c)),
                closed(c -> new MyCustomNeedsAdapter(0, -1, c)),
                closed(c -> new MyCustomSwipeAdapter(0, -1, c)),
                closed(c -> new PayRecodAdapter(0, -1, c)),
                closed(c -> new QueryRouteAdapter(0, -1, c)),
                closed(c -> new QueryRouteNopenAdapter(0, -1, c)));
        // System.gc only requests a collection, so it is asked for several times before the
        // references are read.
        for (int i = 0; i < 5; i++) {
            System.gc();
        }
        for (WeakReference<Context> s : screens) {
            // A reference that is still set means something reachable kept the context after its
            // adapter was dropped.
            assertNull(s.get());
        }
    }
}
