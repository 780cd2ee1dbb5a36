/*
 * Builds a RecyclerView list of chartered-bus orders, optionally headed by a looping advert pager
 * row. setList replaces both the adverts and the orders, and append adds orders and refreshes.
 * getItemCount and getItemViewType count one leading pager row unless the pager type is -1, and
 * onBindViewHolder shifts positions back by one so order rows index the order list from 0. The
 * pager row creates a LoopViewPagerAdapter on its first bind, and start() and stop() drive it from
 * then on. Tapping an order row passes its list index and the whole order list to the
 * RecycSwipeAdapterListener.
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
import com.syvanex.busforpassengers.mode.CharteredOrderEntity;
import com.syvanex.busforpassengers.util.AssistantUtil;
import com.syvanex.busforpassengers.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 包车订单的适配器
 */

public class CharteredOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {

    /**
     * The context this adapter was built with; ViewPagerHolder reads it for the screen size.
     */
    private Context context;
    /**
     * Adverts for the pager row. setList refills this list in place, and it is passed to the pager
     * adapter on every pager bind.
     */
    private final List<com.syvanex.busforpassengers.mode.Character> advert;
    /**
     * Orders behind the order rows; order row n, counted after the pager offset, shows element n.
     * setList clears it and append grows it.
     */
    private List<CharteredOrderEntity> chartServicTotal;
    private final int mType;
    private final int mViewPagerType;
    /**
     * Set on the first pager bind and reused afterwards; until then it is null, so start() and
     * stop() do nothing.
     */
    private LoopViewPagerAdapter mPagerAdapter;
    private static final int TYPE_VIEWPAGER = 0;
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;
    private static final String TAG = AccOrderSwipeAdapter.class.getSimpleName();
    /**
     * onClick calls this for every tapped order row, so it needs to be set before rows can be
     * tapped.
     */
    public RecycSwipeAdapterListener mListener;

    public void setmListener(RecycSwipeAdapterListener mListener) {
        this.mListener = mListener;
    }


    /**
     * Gets the tapped order's index together with the order list, so the caller can look up the
     * tapped entity itself.
     */
    public interface RecycSwipeAdapterListener {
        void backViewItemPosition(int position, List<CharteredOrderEntity> chartServiceOrder);

    }

    /**
     * A typeViewpager of -1 turns off the pager row; any other value adds a pager row at position 0
     * before the orders. A type of 0 picks the order layout for child rows, and any other value
     * picks the grid layout.
     */
    public CharteredOrderAdapter(int type, int typeViewpager, Context context) {
        mType = type;
        mViewPagerType = typeViewpager;
        this.context = context;
        chartServicTotal = new ArrayList<>();
        advert = new ArrayList<>();

    }

    /**
     * Replaces adverts and orders together. append then adds the orders and sends the one
     * notifyDataSetChanged; for example, 3 orders with the pager on give 4 rows.
     */
    public void setList(List<CharteredOrderEntity> mList, List<com.syvanex.busforpassengers.mode.Character> adverts) {
        advert.clear();
        chartServicTotal.clear();
        advert.addAll(adverts);
        append(mList);
    }

    /**
     * Adds to the end without clearing, for loading more pages. It refreshes the whole list, since
     * no item range is notified.
     */
    public void append(List<CharteredOrderEntity> mList) {
        chartServicTotal.addAll(mList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the pager, and only when the pager is enabled; every other
        // position is an order row.
        if (position == 0 && mViewPagerType != -1) {
            return TYPE_VIEWPAGER;
        } else {
            return TYPE_CHILD;
        }
    }

    @Override
    public int getItemCount() {
        // Example: 5 orders with the pager on give 6 rows; with typeViewpager -1 they give 5.
        return chartServicTotal != null ? chartServicTotal.size() + (mViewPagerType != -1 ? 1 : 0) : 0;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // In a GridLayoutManager, full-span types take all columns and order rows take one column
        // each. Other layout managers get no span lookup here.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    return isFullSpanType(adapter.getItemViewType(position)) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Lets full-span view types take the whole row in a StaggeredGridLayoutManager.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        int type = getItemViewType(position);
        if (isFullSpanType(type)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    private boolean isFullSpanType(int type) {
        return type == TYPE_VIEWPAGER || type == TYPE_GROUP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        View itemView;
        int type = getItemViewType(viewType);
        switch (type) {
            case TYPE_VIEWPAGER:
                itemView = inflate(viewGroup, R.layout.layout_viewpager);
                holder = new ViewPagerHolder(itemView);

                break;
            case TYPE_CHILD:
                // child
                if (mType == 0) {
                    itemView = inflate(viewGroup, R.layout.chartered_order_item);
                } else {
                    itemView = inflate(viewGroup, R.layout.item_hero_grid);
                }
                // The adapter itself handles order taps, and the tag set in onBindViewHolder tells
                // onClick which order was tapped.
                itemView.setOnClickListener(this);
                holder = new ChildHolder(itemView);
                break;
            default:
                throw new IllegalArgumentException("Wrong type!");

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The type is read from the raw adapter position before the shift, so position 0 still
        // resolves to the pager row.
        int type = getItemViewType(position);
        if (mViewPagerType != -1) {
            position--; // the pager row comes before the orders
        }
        // onClick() reads this tag back as an Integer to find the tapped order.
        viewHolder.itemView.setTag(position);
        switch (type) {
            case TYPE_VIEWPAGER:
                onBindViewPagerHolder((ViewPagerHolder) viewHolder);
                break;
            case TYPE_CHILD:
                onBindChildHolder((ChildHolder) viewHolder, position);
                break;
            default:
                break;
        }
    }

    private void onBindViewPagerHolder(final ViewPagerHolder holder) {
        // The pager adapter is built only when this holder's ViewPager has none. A rebind just
        // pushes the current adverts again, and start() and stop() follow the latest adapter
        // built.
        if (holder.viewPager.getAdapter() == null) {
            mPagerAdapter = new LoopViewPagerAdapter(holder.viewPager, holder.indicators, context);
            holder.viewPager.setAdapter(mPagerAdapter);
            holder.viewPager.addOnPageChangeListener(mPagerAdapter);
            // The launcher icon is drawn behind the pages, for example while no advert has been
            // shown yet.
            holder.viewPager.setBackgroundDrawable(holder.itemView.getResources()
                    .getDrawable(R.mipmap.ic_launcher));
            mPagerAdapter.setList(advert);
        } else {
            mPagerAdapter.setList(advert);
        }

    }

    private void onBindChildHolder(final ChildHolder holder, final int position) {

        // The position has already been shifted past the pager row, so it indexes the order list
        // directly.
        final String orderTime = chartServicTotal.get(position).getTaskdate();
        final String startPointName = chartServicTotal.get(position).getStartpoint_name();
        final String endPointName = chartServicTotal.get(position).getEndpoint_name();
        final String flag = chartServicTotal.get(position).getOrderflag();
        // Every order row shows this same fixed route label.
        holder.route.setText("定制包车");
        // A null or unknown flag clears the status, so a recycled holder keeps no earlier order's.
        if (flag != null && !"".equals(AssistantUtil.getInstance().backCharteredStatus(flag))) {
            holder.orderPayState.setText(AssistantUtil.getInstance().backCharteredStatus(flag));
        } else {
            holder.orderPayState.setText("");
        }
        holder.order_time.setText(orderTime);
        holder.startingPoint.setText(startPointName);
        holder.endPoint.setText(endPointName);

    }

    /**
     * Keeps one order row's text views, so binding does not repeat findViewById.
     */
    static class ChildHolder extends RecyclerView.ViewHolder {
        public View mView;
        TextView order_state,orderPayState, order_time, startingPoint, endPoint, route;

        public ChildHolder(View itemView) {
            super(itemView);
            mView = itemView;
            order_state = (TextView) itemView.findViewById(R.id.order_state);
            orderPayState = (TextView) itemView.findViewById(R.id.orderPayState);
            order_time = (TextView) itemView.findViewById(R.id.order_time);
            startingPoint = (TextView) itemView.findViewById(R.id.startingPoint);
            route = (TextView) itemView.findViewById(R.id.routeType);
            endPoint = (TextView) itemView.findViewById(R.id.endPoint);
        }
    }

    /**
     * Not static, so it can read the adapter's context. The pager gets the full screen width and a
     * third of the screen height; for example, a 1080 x 1920 screen gives 1080 x 640.
     */
    class ViewPagerHolder extends RecyclerView.ViewHolder {
        ViewPager viewPager;
        ViewGroup indicators;

        public ViewPagerHolder(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewPager);
            indicators = (ViewGroup) itemView.findViewById(R.id.indicators);
            int height = DensityUtil.getScreenHeight(context);
            int width = DensityUtil.getScreenWidth(context);
            viewPager.setLayoutParams(new
                    FrameLayout.
                    LayoutParams(width, height / 3));
        }
    }

    /**
     * With attachToRoot false, RecyclerView attaches the view itself, while the parent's layout
     * params still apply to it.
     */
    private View inflate(ViewGroup parent, int layoutRes) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    /**
     * Both calls go to the pager adapter. With the pager turned off, or before its row has been
     * bound, they do nothing.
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
        // The tag holds the shifted order index set at bind time, so it matches the list passed
        // on.
        int position = (Integer) v.getTag();
        mListener.backViewItemPosition(position,chartServicTotal);
    }

}
