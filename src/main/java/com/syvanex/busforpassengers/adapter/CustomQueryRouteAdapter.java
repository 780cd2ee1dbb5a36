/*
 * Shows custom route entries in a RecyclerView, with an optional full-width first row that holds a
 * looping advert pager. setList replaces both the route and advert lists, and append adds routes;
 * both redraw every row. While the pager is on, adapter positions run one ahead of route indexes,
 * so binding subtracts one and stores the result in the row's tag. Row taps and ticket taps report
 * that index, the route list and an action code to the listener given to setmListener. start and
 * stop are passed on to the pager adapter once it exists.
 */
package com.syvanex.busforpassengers.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.mode.QeryCustmRoutEntity;
import com.syvanex.busforpassengers.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomQueryRouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Selects the route row layout: 0 gives c_query_n_item, and any other value gives
     * item_hero_grid.
     */
    private final int mType;
    /**
     * -1 turns the advert pager row off; any other value turns it on.
     */
    private final int mViewPagerType;
    /**
     * The context this adapter was built with; ViewPagerHolder reads it to get the screen size.
     */
    private Context context;
    /**
     * Adverts handed to the pager adapter each time the pager row binds; setList replaces its
     * contents.
     */
    private final List<com.syvanex.busforpassengers.mode.Character> advert;
    private static final String TAG = AccOrderSwipeAdapter.class.getSimpleName(); //打印日志用到的变量
    private static final int TYPE_VIEWPAGER = 0;
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;
    /**
     * Created on the first bind of the pager row and reused by later binds and by start/stop; null
     * until then.
     */
    private LoopViewPagerAdapter mPagerAdapter;
    /**
     * Route entries in display order; while the pager is on, a route's index here is its adapter
     * position minus one.
     */
    private List<QeryCustmRoutEntity> chartServicTotal;
    /**
     * Must be set before any row or ticket tap, since both click handlers call it without a null
     * check.
     */
    public RecycSwipeAdapterListener mListener;

    public void setmListener(RecycSwipeAdapterListener mListener) {
        this.mListener = mListener;
    }

    public CustomQueryRouteAdapter(int type, int typeViewpager, Context context){
        this.mType = type;
        this.mViewPagerType = typeViewpager;
        this.context = context;
        chartServicTotal = new ArrayList<>();
        advert = new ArrayList<>();
    }

    /**
     * Both lists are cleared before copying, so a second call replaces the data rather than adding
     * to it. The route list is filled through append, which also triggers the redraw.
     */
    public void setList(List<QeryCustmRoutEntity> mList,List<com.syvanex.busforpassengers.mode.Character> adverts){
        this.advert.clear();
        this.chartServicTotal.clear();
        this.advert.addAll(adverts);
        append(mList);
    }

    /**
     * Adds routes after the existing ones and redraws all rows through notifyDataSetChanged rather
     * than inserting a range.
     */
    public void append(List<QeryCustmRoutEntity> mList){
        this.chartServicTotal.addAll(mList);
        this.notifyDataSetChanged();
    }
    @Override
    public int getItemViewType(int position) {
        // Passing -1 as typeViewpager turns the pager off. With the pager on, the pager is an
        // extra row at position 0 and entry 0 follows it.
        return position == 0 && mViewPagerType != -1 ? TYPE_VIEWPAGER : TYPE_CHILD;
    }

    @Override
    public int getItemCount() {
        // For example, 5 routes give 6 rows with the pager on and 5 rows with it off.
        return chartServicTotal != null ? chartServicTotal.size() + (mViewPagerType != -1 ? 1 : 0) : 0;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        // With a GridLayoutManager, the pager row takes the whole span count and each route row
        // takes one span, so the pager sits alone on its line.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    return isFullSpanType(adapter.getItemViewType(position)) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Applies the same full-width rule for StaggeredGridLayoutManager through the item's
        // layout params when the row appears.
        int position = holder.getLayoutPosition();
        int type = getItemViewType(position);
        if (isFullSpanType(type)) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }
        }
    }

    private boolean isFullSpanType(int type) {
        return type == TYPE_VIEWPAGER || type == TYPE_GROUP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder result;
        // The view type goes back through getItemViewType as though it were a position:
        // TYPE_VIEWPAGER (0) maps to the pager while it is on, and TYPE_CHILD (2) maps to a route
        // row.
        int type = getItemViewType(viewType);
        View itemView;
        switch (type) {
            case TYPE_VIEWPAGER:
                itemView = inflate(viewGroup, R.layout.layout_viewpager);
                result = new ViewPagerHolder(itemView);

                break;
            case TYPE_CHILD:
                if (mType == 0) {
                    itemView = inflate(viewGroup, R.layout.c_query_n_item);
                }else {
                    itemView = inflate(viewGroup, R.layout.item_hero_grid);
                }
                // The adapter itself handles row taps; onClick reads the route index from the tag
                // set in onBindViewHolder.
                itemView.setOnClickListener(this);
                result = new ChildHolder(itemView);
                break;
            default:
                throw new IllegalArgumentException("Wrong type!");
        }

        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int type = getItemViewType(position);
        // For example, with the pager on, adapter position 3 binds route index 2.
        if (mViewPagerType != -1) {
            position--; // the pager row comes before the routes
        }
        // onClick reads this tag back as the route's index. It is set on every bind, so recycled
        // views report their current index.
        viewHolder.itemView.setTag(position);
        switch (type) {
            case TYPE_VIEWPAGER:
                onBindViewPagerHolder((ViewPagerHolder) viewHolder);
                break;
            case TYPE_CHILD:
                onBindChildHolder((ChildHolder) viewHolder,position);
                break;
        }
    }

    private void onBindViewPagerHolder(final ViewPagerHolder holder) {
        // The first bind builds the pager adapter and registers it as its own page-change
        // listener. A rebind of a holder that already has an adapter only pushes the current
        // adverts.
        if (holder.viewPager.getAdapter() == null) {
            mPagerAdapter = new LoopViewPagerAdapter(holder.viewPager, holder.indicators, context);
            holder.viewPager.setAdapter(mPagerAdapter);
            holder.viewPager.addOnPageChangeListener(mPagerAdapter);
            holder.viewPager.setBackgroundDrawable(holder.itemView.getResources().getDrawable(R.mipmap.ic_launcher));
            mPagerAdapter.setList(advert);
        } else {
            mPagerAdapter.setList(advert);
        }
    }
    private void onBindChildHolder(final ChildHolder holder, final int position) {

        ///1.填充数据
        String startName = chartServicTotal.get(position).getStartpoint_name().toString().trim();
        String endName = chartServicTotal.get(position).getEndpoint_name().toString().trim();
        String maxseat = chartServicTotal.get(position).getMaxseat();
        String price = chartServicTotal.get(position).getPrice().toString().trim();
        String startTime = chartServicTotal.get(position).getStarttime().toString().trim();
        String endTime = chartServicTotal.get(position).getArrivetime().toString().trim();
        holder.startingPoint.setText(startName);
        holder.endPoint.setText(endName);
        holder.passengersNum.setText("限乘"+maxseat+"座");
        // The space string resource goes between the label and the amount, so a price of 30 shows
        // 票价, the space, then ￥30元.
        holder.ticketPrice.setText("票价"+context.getResources().getString(R.string.space)+"￥"+price+"元");
        holder.departureTime.setText("发车时间:"+startTime);
        holder.arrivalTime.setText("预计:"+endTime);

        //点击事件
        holder.payTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.backViewItemPosition(position, chartServicTotal, -3);
            }
        });
    }

    private View inflate(ViewGroup parent, int layout) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    /**
     * start and stop do nothing until the pager row has been bound at least once.
     */
    public void start() {
        if (mPagerAdapter != null) {
            mPagerAdapter.start();
        }
    }

    public void stop() {
        if (mPagerAdapter != null) {
            mPagerAdapter.stop();
        }
    }
    @Override
    public void onClick(View v) {

        // The tag already holds the route index shifted past the pager row.
        int position = (int) v.getTag();
        mListener.backViewItemPosition(position, chartServicTotal, -1);
    }

    static class ChildHolder extends RecyclerView.ViewHolder {
        public View mView;
        TextView startingPoint,endPoint,getOnBusSite,passengersNum,payTicket,ticketPrice,arrivalTime,departureTime;
        public ChildHolder(View itemView) {
            super(itemView);
            mView = itemView;
            startingPoint = (TextView) itemView.findViewById(R.id.startingPoint);
            endPoint = (TextView) itemView.findViewById(R.id.endPoint);
            getOnBusSite = (TextView) itemView.findViewById(R.id.getOnBusSite);
            passengersNum = (TextView) itemView.findViewById(R.id.passengersNum);
            payTicket = (TextView) itemView.findViewById(R.id.payTicket);
            ticketPrice = (TextView) itemView.findViewById(R.id.ticketPrice);
            departureTime = (TextView) itemView.findViewById(R.id.departureTime);
            arrivalTime = (TextView) itemView.findViewById(R.id.arrivalTime);
        }
    }

    /**
     * This holder is an inner class so it can read the adapter's context. The pager is sized to
     * full screen width and a third of screen height; for example, a 1080×1920 screen gives
     * 1080×640.
     */
    class ViewPagerHolder extends RecyclerView.ViewHolder {
        ViewPager viewPager;
        ViewGroup indicators;
        public ViewPagerHolder(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewPager);
            indicators = (ViewGroup) itemView.findViewById(R.id.indicators);
            int h = DensityUtil.getScreenHeight(context);
            int w = DensityUtil.getScreenWidth(context);
            viewPager.setLayoutParams(new FrameLayout.LayoutParams(w, h/3));

        }
    }
    /**列表项点击事件listener*/
    public interface RecycSwipeAdapterListener {
        /**
         * action is -1 for a row tap and -3 for a ticket tap; position indexes mList, which is the
         * adapter's own list.
         */
        void backViewItemPosition(int position, List<QeryCustmRoutEntity> mList, int action);
    }
}
