/*
 * Feeds a RecyclerView of orders with an optional banner row at position 0. When mViewPagerType is
 * not -1, the first row holds a ViewPager of adverts and each order row is shifted down by one.
 * setList replaces both the advert list and the order list, while append only adds orders; each
 * ends in a full refresh. A tap on an order row reports the order's index and the whole order list
 * to mListener. start and stop are passed on to the banner's pager adapter once one exists.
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
import com.syvanex.busforpassengers.mode.OrderEntity;
import com.syvanex.busforpassengers.util.AssistantUtil;
import com.syvanex.busforpassengers.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class AccOrderSwipeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * The context this adapter was built with; ViewPagerHolder reads the screen size from it.
     */
    private Context context;
    private static final String TAG = AccOrderSwipeAdapter.class.getSimpleName();
    private static final int TYPE_VIEWPAGER = 0;
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;
    /**
     * 0 picks the order_items layout for order rows. Any other value picks item_hero_grid.
     */
    private final int mType;
    /**
     * -1 turns the banner row off. Any other value turns it on.
     */
    private final int mViewPagerType;
    private final List<com.syvanex.busforpassengers.mode.Character> advert;
    /**
     * Orders in display order. Row n maps to index n, or to n-1 when the banner is on.
     */
    private List<OrderEntity> chartServicTotal;
    /**
     * Created on the first banner bind and reused after that. Until then it is null, so start and
     * stop do nothing.
     */
    private LoopViewPagerAdapter mPagerAdapter;
    public AccOrderSwipeAdapter.RecycSwipeAdapterListener mListener;

    public interface RecycSwipeAdapterListener {
        public void backViewItemPosition(int position, List<OrderEntity> mEntity);
    }

    public void setmListener(AccOrderSwipeAdapter.RecycSwipeAdapterListener mListener) {
        this.mListener = mListener;
    }

    public AccOrderSwipeAdapter(int type, int typeViewpager, Context mCotext) {
        this.mType = type;
        this.mViewPagerType = typeViewpager;
        this.context = mCotext;
        chartServicTotal = new ArrayList<>();
        advert = new ArrayList<>();
    }

    /**
     * Both lists are cleared first, so this replaces the data rather than adding to it. The orders
     * go through append, which triggers the refresh.
     */
    public void setList(List<OrderEntity> list, List<com.syvanex.busforpassengers.mode.Character> adverts) {
        this.advert.clear();
        this.chartServicTotal.clear();
        this.advert.addAll(adverts);
        append(list);
    }

    /**
     * Adds to the end without clearing and refreshes every row. An empty list still triggers a
     * refresh.
     */
    public void append(List<OrderEntity> list) {
        chartServicTotal.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && mViewPagerType != -1) {
            return TYPE_VIEWPAGER;
        }
        return TYPE_CHILD;
    }

    @Override
    public int getItemCount() {
        // The count is the number of orders, plus the banner row when the banner is on.
        return chartServicTotal != null ? chartServicTotal.size() + (mViewPagerType != -1 ? 1 : 0) : 0;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            // In a grid the banner spans every column and order rows take one. For example, with 2
            // columns row 0 spans 2 and each order row spans 1.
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
        int position = holder.getLayoutPosition();
        int type = getItemViewType(position);
        // StaggeredGridLayoutManager has no span lookup, so full width is set on each banner view
        // as it attaches.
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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than the banner or an order row reaches the exception below.
        switch (viewType) {
            case TYPE_VIEWPAGER:
                return new ViewPagerHolder(inflate(parent, R.layout.layout_viewpager));
            case TYPE_CHILD:
                View view;
                if (mType == 0) {
                    view = inflate(parent, R.layout.order_items);
                } else {
                    view = inflate(parent, R.layout.item_hero_grid);
                }
                // The adapter handles every order-row click and finds the row from the view's tag.
                view.setOnClickListener(this);
                return new ChildHolder(view);
        }

        throw new IllegalArgumentException("Wrong type!");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (mViewPagerType != -1) {
            position--; // the banner row comes before the orders
        }
        // onClick reads this tag back as an Integer. It is the order's index at bind time.
        holder.itemView.setTag(position);
        switch (type) {
            case TYPE_VIEWPAGER:
                onBindViewPagerHolder((ViewPagerHolder) holder);
                break;
            case TYPE_CHILD:
                onBindChildHolder((ChildHolder) holder, position);
                break;
        }
    }

    private void onBindViewPagerHolder(ViewPagerHolder holder) {
        // The pager adapter is built and wired only on a pager's first bind. Later binds only push
        // the advert list, so setList changes reach the banner on its next bind.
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

    private void onBindChildHolder(ChildHolder holder, int position) {
        // Here position is the order index, already shifted past the banner.
        String orderTime = chartServicTotal.get(position).getOrdertime();
        String taskname = chartServicTotal.get(position).getTaskname();
        String startPointName = chartServicTotal.get(position).getStartpoint_name();
        String endPointName = chartServicTotal.get(position).getEndpoint_name();
        String takeday = chartServicTotal.get(position).getTakeday();
        String type = chartServicTotal.get(position).getType();
        String flag = chartServicTotal.get(position).getFlag();
        holder.route.setText(AssistantUtil.getInstance().backRouteType(type));
        // A null flag clears orderPayState, so a recycled row keeps no earlier order's status.
        if (flag != null) {
            holder.orderPayState.setText(AssistantUtil.getInstance().backPaymentStatus(flag));
        } else {
            holder.orderPayState.setText("");
        }
        holder.order_time.setText(orderTime);
        holder.startingPoint.setText(startPointName);
        holder.endPoint.setText(endPointName);
    }

    private View inflate(ViewGroup parent, int layout) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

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
        // The tag is the order index set in onBindViewHolder. With the banner on, the first order
        // row reports 0, not 1.
        int position = (Integer) v.getTag();
        mListener.backViewItemPosition(position, chartServicTotal);
    }

    class ViewPagerHolder extends RecyclerView.ViewHolder {

        ViewPager viewPager;
        ViewGroup indicators;

        public ViewPagerHolder(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewPager);
            indicators = (ViewGroup) itemView.findViewById(R.id.indicators);
            int screenHeight = DensityUtil.getScreenHeight(context);//获得屏幕高
            int screenWidth = DensityUtil.getScreenWidth(context);//获得屏幕宽
            // The banner fills the screen width at a third of the screen height. For example, a
            // 1080 x 1920 screen gives 1080 x 640. The size is read from the adapter's context.
            viewPager.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenHeight / 3));
        }
    }

    static class ChildHolder extends RecyclerView.ViewHolder {

        public View mView;
        TextView order_state, orderPayState, order_time, startingPoint, route, endPoint;

        /**
         * Looks up the row's text views once per holder, so binding does no view lookups.
         */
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
}
