/*
 * Lists entities of type MyCustomNeedEntity in a RecyclerView. Each row shows a fixed route label,
 * a status text derived from the entity's flag, the start time, and the start and end points. When
 * the ViewPager type is not -1, one banner row holding a ViewPager backed by a
 * LoopViewPagerAdapter comes first, and every item position is shifted by one. setList replaces
 * both the item list and the banner entries, while append only adds items. A click sends the
 * clicked item index and the adapter's own item list to the registered listener. start and stop
 * reach the pager adapter only after a banner row has been bound.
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
import com.syvanex.busforpassengers.mode.Character;
import com.syvanex.busforpassengers.mode.MyCustomNeedEntity;
import com.syvanex.busforpassengers.util.AssistantUtil;
import com.syvanex.busforpassengers.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class MyCustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final String TAG = AccOrderSwipeAdapter.class.getSimpleName();
    private static final int TYPE_VIEWPAGER = 0;
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;
    /**
     * Any value other than -1 adds the banner row. getItemCount and onBindViewHolder both read
     * this field, so the row count and the index shift always agree.
     */
    private final int mViewPagerType;
    /**
     * Banner entries, cleared and refilled in place by setList and pushed to the pager adapter on
     * each banner bind.
     */
    private final List<Character> advert;
    public RecycSwipeAdapterListener mListener;
    /**
     * Set on the first banner bind and reused after that, so start and stop do nothing while no
     * banner has been bound.
     */
    private LoopViewPagerAdapter mPagerAdapter;
    /**
     * The list that onClick hands to the listener, so callers see later changes made by setList
     * and append.
     */
    private List<MyCustomNeedEntity> chartServicTotal;
    /**
     * The context this adapter was built with; ViewPagerHolder sizes itself from it.
     */
    private Context context;
    /**
     * Chooses the item layout: 0 gives order_items, and any other value gives item_hero_grid.
     */
    private final int mType;

    public void setmListener(RecycSwipeAdapterListener mListener) {
        this.mListener = mListener;
    }

    /**
     * 适配器构造函数
     *
     * @param type          适配器种类
     * @param typeViewpager viewpager种类
     * @param mContext      上下文对象
     */
    public MyCustomAdapter(int type, int typeViewpager, Context mContext) {
        this.mType = type;
        this.mViewPagerType = typeViewpager;
        context = mContext;
        this.chartServicTotal = new ArrayList<>();
        this.advert = new ArrayList<>();

    }

    /**
     * Both lists are cleared before they are refilled, and append sends the single notification. A
     * null argument makes addAll throw NullPointerException.
     */
    public void setList(List<MyCustomNeedEntity> mList, List<Character> adverts) {
        advert.clear();
        chartServicTotal.clear();
        advert.addAll(adverts);
        append(mList);
    }

    /**
     * Keeps the existing items, adds the new ones after them, and redraws every row.
     */
    public void append(List<MyCustomNeedEntity> mList) {
        chartServicTotal.addAll(mList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is an extra banner row unless the adapter was built with a ViewPager type of
        // -1, which turns the banner off.
        if (position == 0 && mViewPagerType != -1)
            return TYPE_VIEWPAGER;
        return TYPE_CHILD;
    }


    @Override
    public int getItemCount() {
        // The count is the item list plus one row for the banner when it is on.
        return chartServicTotal != null ? chartServicTotal.size() + (mViewPagerType != -1 ? 1 : 0) : 0;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        // With a GridLayoutManager, the banner row is given the whole span count and each item row
        // one cell.
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Asks whichever adapter the RecyclerView holds at the moment of the lookup.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    return isFullSpanType(adapter.getItemViewType(position)) ? gridLayoutManager.getSpanCount() : 1;

                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // A StaggeredGridLayoutManager has no span lookup, so the banner is marked full span here
        // as it attaches.
        int position = holder.getLayoutPosition();
        final int type = getItemViewType(position);
        if (isFullSpanType(type)) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }
        }
    }

    /**
     * Only the banner row can match, because getItemViewType returns only the banner and item
     * types.
     */
    private boolean isFullSpanType(int type) {
        return type == TYPE_VIEWPAGER || type == TYPE_GROUP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final int type = getItemViewType(viewType);
        final RecyclerView.ViewHolder holder;
        final View itemView;
        switch (type) {
            case TYPE_VIEWPAGER:
                itemView = inflate(viewGroup, R.layout.layout_viewpager);
                holder = new ViewPagerHolder(itemView);
                break;
            case TYPE_CHILD:
                if (mType == 0) {
                    itemView = inflate(viewGroup, R.layout.order_items);
                } else {
                    itemView = inflate(viewGroup, R.layout.item_hero_grid);
                }
                // The adapter is the click listener for every item row, and it works out the
                // clicked item from the view's tag.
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
        int type = getItemViewType(position);
        if (mViewPagerType != -1) {
            position--; // the banner row comes before the items
        }
        // With the banner on, adapter position 4 maps to index 3, and the banner row's tag becomes
        // -1.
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

    private void onBindViewPagerHolder(ViewPagerHolder holder) {
        // A ViewPager with no adapter gets a new one that also listens for its page changes.
        if (holder.viewPager.getAdapter() == null) {
            mPagerAdapter = new LoopViewPagerAdapter(holder.viewPager, holder.indicators, context);
            holder.viewPager.setAdapter(mPagerAdapter);
            holder.viewPager.addOnPageChangeListener(mPagerAdapter);
            holder.viewPager.setBackgroundDrawable(holder.itemView.getResources().getDrawable(R.mipmap.ic_launcher));
            mPagerAdapter.setList(advert);
        } else {
            // On a rebind, the existing pager adapter only receives the current banner entries.
            mPagerAdapter.setList(advert);
        }
    }

    /**
     * Reads the entity at the given index of the item list.
     */
    private void onBindChildHolder(ChildHolder holder, int position) {
        // The index has already been shifted past the banner row in onBindViewHolder.
        String orderTime = chartServicTotal.get(position).getStarttime();
        String startPointName = chartServicTotal.get(position).getStartpoint_name();
        String endPointName = chartServicTotal.get(position).getEndpoint_name();
        String flag = chartServicTotal.get(position).getFlag();
        // The route view gets the same fixed label on every row of this adapter.
        holder.route.setText("上下班线");
        // A null flag clears the status view, so a recycled row keeps no earlier status text.
        if (null != flag) {
            // AssistantUtil turns the flag into the displayed status text.
            holder.orderPayState.setText(AssistantUtil.getInstance().backMyCustomStatus(flag));
        } else {
            holder.orderPayState.setText("");
        }
        holder.order_time.setText(orderTime);
        holder.startingPoint.setText(startPointName);
        holder.endPoint.setText(endPointName);
    }


    private View inflate(ViewGroup parent, int layoutRes) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    public void start() {
        // Does nothing until the banner has been bound once.
        if (mPagerAdapter != null)
            mPagerAdapter.start();
    }

    public void stop() {
        if (mPagerAdapter != null)
            mPagerAdapter.stop();
    }

    @Override
    public void onClick(View view) {
        // The tag is the item index stored in onBindViewHolder. The listener must be set first or
        // this call throws. It receives the live field, so later setList or append calls change
        // what it holds.
        final int position = (int) view.getTag();
        mListener.backViewItemPosition(position, chartServicTotal);

    }

    /**
     * 自定义回调接口
     */
    public interface RecycSwipeAdapterListener {
        void backViewItemPosition(int position, List<MyCustomNeedEntity> customsNeedEntities);
    }

    /**
     * Each row's views are looked up once, when the row is inflated.
     */
    static class ChildHolder extends RecyclerView.ViewHolder {
        public View mView;
        TextView order_state;
        TextView orderPayState;
        TextView order_time;
        TextView startingPoint;
        TextView endPoint;
        TextView route;

        public ChildHolder(View itemView) {
            super(itemView);
            mView = itemView;
            order_state = (TextView) itemView.findViewById(R.id.order_state);
            orderPayState = (TextView) itemView.findViewById(R.id.orderPayState);
            order_time = (TextView) itemView.findViewById(R.id.order_time);
            startingPoint = (TextView) itemView.findViewById(R.id.startingPoint);
            // The route field is read from the routeType id in the layout.
            route = (TextView) itemView.findViewById(R.id.routeType);
            endPoint = (TextView) itemView.findViewById(R.id.endPoint);

        }
    }

    /**
     * An inner class, so it can read the adapter's context to size the pager.
     */
    class ViewPagerHolder extends RecyclerView.ViewHolder {
        ViewPager viewPager;
        ViewGroup indicators;

        public ViewPagerHolder(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewPager);
            indicators = (ViewGroup) itemView.findViewById(R.id.indicators);
            int screenHeight = DensityUtil.getScreenHeight(context);
            int screenWidth = DensityUtil.getScreenWidth(context);
            // Full screen width by a third of the screen height, with integer division, so a
            // height of 1280 gives 426.
            viewPager.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenHeight / 3));
        }
    }

}
