/*
 * Lists route search results of a second kind (QueryRouteNEntity) in a RecyclerView, with an
 * optional full-width looping banner at adapter position 0. setList replaces the route and advert
 * lists and append extends the route list, each ending in a full refresh. onBindViewHolder
 * subtracts one from the position when the banner is on and stores the result as the row's tag.
 * Row taps report code -1 and pay-button taps report -3 to the one mListener, along with the list
 * index and the adapter's own route list. start and stop forward to the banner carousel once it
 * exists.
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
import com.syvanex.busforpassengers.mode.QueryRouteNEntity;
import com.syvanex.busforpassengers.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class QueryRouteNopenAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener {
    // 点击事件监听
    public interface RecycSwipeAdapterListener {
        /**
         * Gets the route list index, the adapter's own list, and -1 for a row tap or -3 for the
         * pay button.
         */
        void backViewItemPosition(int position, List<QueryRouteNEntity> dataTotal, int type);
    }

    /**
     * Needs to be set before the first tap, since both click paths call it directly.
     */
    public RecycSwipeAdapterListener mListener;
    public void setmListener(RecycSwipeAdapterListener listener) {
        mListener = listener;
    }

    /**
     * 0 picks query_qrn_items for route rows; other values pick item_hero_grid.
     */
    private final int mType;
    /**
     * -1 means no banner; anything else reserves the first adapter position for it.
     */
    private final int mViewPagerType;

    private static final String TAG = AccOrderSwipeAdapter.class.getSimpleName();

    private static final int TYPE_VIEWPAGER = 0;
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;
    private List<QueryRouteNEntity> chartServicTotal; // 查询线路结果
    private final List<com.syvanex.busforpassengers.mode.Character> advert;   // 广告位
    private LoopViewPagerAdapter mPagerAdapter;
    /**
     * The context this adapter was built with; ViewPagerHolder reads it.
     */
    private Context context;

    public QueryRouteNopenAdapter(int type, int typeViewpager, Context contextRoot) {
        this.mType = type;
        this.mViewPagerType = typeViewpager;
        this.context = contextRoot;
        chartServicTotal = new ArrayList<QueryRouteNEntity>(); // 查询线路结果
        advert = new ArrayList<com.syvanex.busforpassengers.mode.Character>();// 广告位
    }

    // 重置线路数据和广告位数据
    public void setList(List<QueryRouteNEntity> mList, List<com.syvanex.busforpassengers.mode.Character> mlistadvert) {
        // The advert and route lists are emptied together, so the one notify from append redraws
        // both. Only the elements of mlistadvert are copied in, not the list itself.
        advert.clear();
        chartServicTotal.clear();
        advert.addAll(mlistadvert);
        append(mList);
    }

    // 给adapter 中的list添加新的数据
    public void append(List<QueryRouteNEntity> mList) {
        // Keeps the earlier results and adds these after them, e.g. 10 routes followed by an
        // append of 5 give 15 routes, or 16 rows with the banner on.
        chartServicTotal.addAll(mList);
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        //注意 如果viewPagerType为-1即不使用viewpager
        if (position == 0 && mViewPagerType != -1) {
            return TYPE_VIEWPAGER;
        }
        return TYPE_CHILD; // 这里不需要分组，其余都是子项
    }

    @Override
    public int getItemCount() {
        return chartServicTotal!=null?chartServicTotal.size() + (mViewPagerType != -1 ? 1 : 0):0 ; // 广告位另占一行
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // In a column grid the banner takes the full span count and each route takes one column.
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

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // For StaggeredGridLayoutManager the full-width flag goes on the item's own LayoutParams
        // when the item is attached.
        int position = holder.getLayoutPosition();
        int type = getItemViewType(position);
        if (isFullSpanType(type)) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                //填充spans的大小
                 ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            }
        }
    }

    private boolean isFullSpanType(int type) {

        //TYPE_VIEWPAGER和TYPE_GROUP占满整行
        return (type == TYPE_VIEWPAGER || type == TYPE_GROUP);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        type = getItemViewType(type);
        RecyclerView.ViewHolder holder;
        View view;
        switch (type) {
            case TYPE_VIEWPAGER:
                view = inflate(viewGroup, R.layout.layout_viewpager);
                holder = new ViewPagerHolder(view);
                break;
            case TYPE_CHILD:
                if (mType==0) {
                    view = inflate(viewGroup, R.layout.query_qrn_items);
                } else {
                    view = inflate(viewGroup, R.layout.item_hero_grid);
                }
                // Only route rows get this listener, so the banner row never reaches onClick.
                view.setOnClickListener(this);

                holder = new ChildHolder(view);
                break;
            default:
                throw new IllegalArgumentException("Wrong type!");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int type = getItemViewType(position);
        // Adapter position 0 is the banner, so position 1 maps to list index 0. Without the
        // banner, adapter positions and list indexes are equal.
        if (mViewPagerType != -1) {
            position--; // 广告位之后才是线路
        }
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
        // The carousel adapter is built once per ViewPager instance and kept in mPagerAdapter.
        // Rebinding the same view reuses it and just reloads advert.
        if (holder.viewPager.getAdapter() == null) { // advert为广告位的集合list
            mPagerAdapter = new LoopViewPagerAdapter(holder.viewPager, holder.indicators, context);
            holder.viewPager.setAdapter(mPagerAdapter);
            holder.viewPager.addOnPageChangeListener(mPagerAdapter);
            holder.viewPager.setBackgroundDrawable(holder.itemView.getResources().getDrawable(R.mipmap.ic_launcher));
            mPagerAdapter.setList(advert);
        } else {
            mPagerAdapter.setList(advert);
        }
    }

    private void onBindChildHolder(ChildHolder holder, final int position) {
        // Start and end names, price, and start and end times must all be non-null because
        // toString() is called on them. The joined count is concatenated as returned.
        String sratingP = chartServicTotal.get(position).getStartpoint_name().toString().trim();
        String endP = chartServicTotal.get(position).getEndpoint_name().toString().trim();
        String passengersNum = chartServicTotal.get(position).getZhaomucount(); // 已加入人数
        String ticketPrices = chartServicTotal.get(position).getPrice().toString().trim(); // 票价
        String departTmes = chartServicTotal.get(position).getStarttime().toString().trim(); // 出发时间Starttime
        String arrivalTmes = chartServicTotal.get(position).getEndtime().toString().trim(); // 预计抵达时间Endtime

        holder.startingPoint.setText(sratingP);
        holder.endPoint.setText(endP);
        holder.passengersNum.setText("已有" + passengersNum + "加入");
        // Puts the price on its own line under the label, e.g. 票价 followed by ￥35元 on the next
        // line.
        holder.ticketPrice.setText("票价"+"\n￥" + ticketPrices + "元");
        holder.departureTime.setText("发车时间:" + departTmes);
        holder.arrivalTime.setText("预计:" + arrivalTmes);

        // Set again on every bind so the captured final position follows the recycled view. The
        // pay button is the only per-row listener here.
        holder.payTicket.setOnClickListener(new View.OnClickListener() { // 点击购票支付
            @Override
            public void onClick(View view) {
                QueryRouteNopenAdapter.this.mListener.backViewItemPosition(position, chartServicTotal,-3);
            }
        });
    }

    private View inflate(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /**
     * 开启广告轮播
     */
    public void start() {
        // Does nothing until the banner row has been bound and has created mPagerAdapter.
        if (mPagerAdapter != null) {
            mPagerAdapter.start();
        }
    }

    /**
     * 停止广告轮播
     */
    public void stop() {
        if (mPagerAdapter != null) {
            mPagerAdapter.stop();
        }
    }

    /**
     * An inner class because its constructor reads the adapter's context.
     */
    class ViewPagerHolder extends RecyclerView.ViewHolder {

        ViewPager viewPager;

        ViewGroup indicators;

        public ViewPagerHolder(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewPager); // 广告界面
            indicators = (ViewGroup) itemView.findViewById(R.id.indicators); // 指示器

            int screenHeight = DensityUtil
                    .getScreenHeight(context);
            int screenWidth = DensityUtil
                    .getScreenWidth(context);
            // The pager's height is a third of the screen in integer division, e.g. 1920 becomes
            // 640, and its width is the full screen.
            viewPager.setLayoutParams(new FrameLayout.LayoutParams(screenWidth,screenHeight/3));// 高度设定为屏幕的1/3
        }
    }

    /**
     * Finds the row's child views once for each created holder.
     */
    static class ChildHolder extends RecyclerView.ViewHolder {
        public View mView;

        public ChildHolder(View itemView) {
            super(itemView);
            mView = itemView;

            startingPoint = (TextView) itemView.findViewById(R.id.startingPoint); // 起点站
            endPoint = (TextView) itemView.findViewById(R.id.endPoint); // 终点站
            getOnBusSite = (TextView) itemView.findViewById(R.id.getOnBusSite); // 起点站具体信息
            passengersNum = (TextView) itemView.findViewById(R.id.passengersNum); // 已加入人数
            payTicket = (TextView) itemView.findViewById(R.id.payTicket); // 支付按钮
            ticketPrice = (TextView) itemView.findViewById(R.id.ticketPrice); // 票价
            departureTime = (TextView) itemView.findViewById(R.id.departureTime); // 发车时间
            arrivalTime = (TextView) itemView.findViewById(R.id.arrivalTime);  // 预计抵达时间
        }

        TextView startingPoint; // 起点站
        TextView endPoint;  // 终点站
        TextView getOnBusSite; // 起点站的具体乘车地点
        TextView passengersNum;// 已加入人数
        TextView selectSite;// 选择座位地点
        TextView payTicket; // 支付按钮
        TextView ticketPrice; // 票价
        TextView departureTime; // 发车时间
        TextView arrivalTime;  // 预计抵达时间

    }

    @Override
    public void onClick(View v) {
        // The cast needs the Integer tag that onBindViewHolder sets, and a row is always bound
        // before it can be tapped.
        int position = (Integer) v.getTag();
        mListener.backViewItemPosition(position, chartServicTotal, -1);
    }
}
