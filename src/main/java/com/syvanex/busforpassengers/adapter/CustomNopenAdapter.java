/*
 * Builds a RecyclerView list of custom charter routes that are not yet running, optionally headed
 * by a looping advert pager row. setList replaces both the adverts and the routes, and append adds
 * routes and refreshes. getItemCount and getItemViewType count one leading pager row unless the
 * pager type is -1, and onBindViewHolder shifts positions back by one so route rows index the
 * route list from 0. The pager row creates a LoopViewPagerAdapter on its first bind, and start()
 * and stop() drive it from then on. A tap on a route row and a tap on its join button both reach
 * RecycSwipeAdapterListener with the route list, using different action codes.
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

/**
 * 定制包车未开班线路适配器
 */

public class CustomNopenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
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
     * Routes behind the route rows; route row n, counted after the pager offset, shows element n.
     * setList clears it and append grows it.
     */
    private List<QeryCustmRoutEntity> chartServicTotal;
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
     * Both the row tap and the join button call this, so it needs to be set before rows can be
     * tapped.
     */
    public RecycSwipeAdapterListener mListener;

    public void setmListener(RecycSwipeAdapterListener mListener) {
        this.mListener = mListener;
    }


    public interface RecycSwipeAdapterListener {
        /**
         * The action code tells the caller what was tapped: -1 for the row itself, -3 for its join
         * button.
         */
        void backViewItemPosition(int position, List<QeryCustmRoutEntity> list,int action);

    }

    /**
     * A typeViewpager of -1 turns off the pager row; any other value adds a pager row at position 0
     * before the routes. A type of 0 picks the route layout for child rows, and any other value
     * picks the grid layout.
     */
    public CustomNopenAdapter(int type, int typeViewpager, Context context) {
        mType = type;
        mViewPagerType = typeViewpager;
        this.context = context;
        chartServicTotal = new ArrayList<>();
        advert = new ArrayList<>();

    }

    /**
     * Replaces adverts and routes together. append then adds the routes and sends the one
     * notifyDataSetChanged; for example, 4 routes with the pager on give 5 rows.
     */
    public void setList(List<QeryCustmRoutEntity> mList, List<com.syvanex.busforpassengers.mode.Character> adverts) {
        advert.clear();
        chartServicTotal.clear();
        advert.addAll(adverts);
        append(mList);
    }

    /**
     * Adds to the end without clearing, for loading more pages. It refreshes the whole list, since
     * no item range is notified.
     */
    public void append(List<QeryCustmRoutEntity> mList) {
        chartServicTotal.addAll(mList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the pager, and only when the pager is enabled; every other
        // position is a route row.
        if (position == 0 && mViewPagerType != -1) {
            return TYPE_VIEWPAGER;
        } else {
            return TYPE_CHILD;
        }
    }

    @Override
    public int getItemCount() {
        // Example: 2 routes with the pager on give 3 rows; with typeViewpager -1 they give 2.
        return chartServicTotal != null ? chartServicTotal.size() + (mViewPagerType != -1 ? 1 : 0) : 0;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // In a GridLayoutManager, full-span types take all columns and route rows take one column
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
        // The layout position includes the pager row, so it can be passed to getItemViewType as it
        // is.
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
                    itemView = inflate(viewGroup, R.layout.c_query_n_item);
                } else {
                    itemView = inflate(viewGroup, R.layout.item_hero_grid);
                }
                // A tap on the row body comes to this adapter; the join button gets its own
                // listener in onBindChildHolder.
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
            position--; // the pager row comes before the routes
        }
        // onClick() reads this tag back as an Integer to find the tapped route.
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

        // The position has already been shifted past the pager row. Names, price and times are
        // trimmed before display, while the count is shown as returned.
        final String startName = chartServicTotal.get(position).getStartpoint_name().toString().trim();
        final String endName = chartServicTotal.get(position).getEndpoint_name().toString().trim();
        final String joinedCount = chartServicTotal.get(position).getZhaomucount();
        final String price = chartServicTotal.get(position).getPrice().toString().trim();
        final String startTime = chartServicTotal.get(position).getStarttime().toString().trim();
        final String endTime = chartServicTotal.get(position).getArrivetime().toString().trim();

        holder.startingPoint.setText(startName);
        holder.endPoint.setText(endName);
        // For example, a count of 12 shows as 已有12加入.
        holder.passengersNum.setText("已有" + joinedCount + "加入");
        // For example, a price of 30 shows as 票价, then the space string resource, then ￥30元.
        holder.ticketPrice.setText("票价" + context.getResources().getString(R.string.space) + "￥" + price + "元");
        holder.departureTime.setText("发车时间:" + startTime);
        holder.arrivalTime.setText("预计:" + endTime);
        holder.payTicket.setText("加入");
        // Each bind sets a new listener, replacing the one left from the holder's earlier route,
        // and it keeps this bind's shifted position, so the join tap reports the route now shown.
        holder.payTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.backViewItemPosition(position, chartServicTotal, -3);
            }
        });

    }

    /**
     * Keeps one route row's text views, so binding does not repeat findViewById.
     */
    static class ChildHolder extends RecyclerView.ViewHolder {
        public View mView;
        TextView startingPoint, endPoint, getOnBusSite;
        TextView passengersNum, payTicket, ticketPrice;
        TextView departureTime, arrivalTime;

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
     * Not static, so it can read the adapter's context. The pager gets the full screen width and a
     * third of the screen height; for example, a 720 x 1280 screen gives 720 x 426.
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
        // The tag holds the shifted route index set at bind time, and action -1 marks a tap on the
        // row body rather than on the join button.
        int position = (Integer) v.getTag();
        mListener.backViewItemPosition(position, chartServicTotal, -1);
    }

}
