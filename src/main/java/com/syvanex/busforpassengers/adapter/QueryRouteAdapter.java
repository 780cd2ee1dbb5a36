/*
 * Feeds a RecyclerView with bus route search results, optionally preceded by one full-width
 * looping advertisement banner row. setList or append fill the route list and refresh everything.
 * getItemViewType, getItemCount and onBindViewHolder shift adapter positions by one when the
 * banner is on, so each route row stores its list index as its view tag. Taps on a row, on its
 * boarding-stop text or icon, or on its pay button all go to the single mListener with a type code
 * of -1, -2 or -3. start and stop drive the banner carousel once it has been bound, and setSite
 * marks one route with the chosen boarding stop.
 */
package com.syvanex.busforpassengers.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.mode.QueryRouteEntity;
import com.syvanex.busforpassengers.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class QueryRouteAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener {
    // 点击事件监听
    public interface RecycSwipeAdapterListener {
        /**
         * Receives the list index of the tapped route (not the adapter position), the adapter's
         * own route list, and a code: -1 for a whole-row tap, -2 for the boarding-stop text or
         * icon, -3 for the pay button.
         */
        void backViewItemPosition(int position, List<QueryRouteEntity> dataTotal, int type);
    }

    /**
     * Must be set before any row is tapped, because every click handler calls it without a null
     * check.
     */
    public RecycSwipeAdapterListener mListener;
    public void setmListener(RecycSwipeAdapterListener listener) {
        mListener = listener;
    }

    /**
     * 0 inflates query_n_items for route rows; any other value inflates item_hero_grid.
     */
    private final int mType;
    /**
     * -1 turns the banner row off; any other value puts the banner at adapter position 0.
     */
    private final int mViewPagerType;

    private static final String TAG = AccOrderSwipeAdapter.class.getSimpleName();

    private static final int TYPE_VIEWPAGER = 0;
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;
    private List<QueryRouteEntity> chartServicTotal; // 查询线路结果
    private final List<com.syvanex.busforpassengers.mode.Character> advert;   // 广告位
    private LoopViewPagerAdapter mPagerAdapter;
    /**
     * -1 matches no list index, so until setSite is called every row shows the default prompt.
     */
    private int siteIndex = -1; // 选了上车站点的线路
    private String siteName; // 选中的上车站点
    /**
     * The context this adapter was built with; ViewPagerHolder reads it.
     */
    private Context context;

    public QueryRouteAdapter(int type, int typeViewpager, Context contextRoot) {
        this.mType = type;
        this.mViewPagerType = typeViewpager;
        this.context = contextRoot;
        chartServicTotal = new ArrayList<QueryRouteEntity>(); // 查询线路结果
        advert = new ArrayList<com.syvanex.busforpassengers.mode.Character>();// 广告位
    }

    // 重置线路数据和广告位数据
    public void setList(List<QueryRouteEntity> mList, List<com.syvanex.busforpassengers.mode.Character> mlistadvert) {
        // Both lists are cleared before append, so append's single notifyDataSetChanged refreshes
        // the banner and the routes together. advert receives the elements of mlistadvert, so
        // later changes to the caller's list are not seen until the next setList.
        advert.clear();
        chartServicTotal.clear();
        advert.addAll(mlistadvert);
        append(mList);
    }

    // 选中的上车站点只显示在它所属线路的一行
    public void setSite(int index, String name) {
        // index is a route list index, not an adapter position. With the banner on, setSite(2,
        // name) relabels the row at adapter position 3 and only that row. The previously chosen
        // row reverts to the prompt on the full refresh.
        siteIndex = index;
        siteName = name;
        notifyDataSetChanged();
    }

    // 给adapter 中的list添加新的数据
    public void append(List<QueryRouteEntity> mList) {
        // Adds the new routes after the existing ones without clearing, then redraws every row
        // rather than just the inserted range.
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
        // Example: 5 routes with the banner on give 6 rows; with the banner off they give 5.
        return chartServicTotal!=null?chartServicTotal.size() + (mViewPagerType != -1 ? 1 : 0):0 ; // 广告位另占一行
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        // Only a GridLayoutManager gets a span lookup. Full-span types take every column and route
        // rows take one, e.g. with 3 columns the banner is 3 cells wide and each route is 1 cell.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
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
        // Staggered grids have no span lookup, so the full-width flag is set on each item's own
        // layout params as it is attached.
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
                if (mType == 0) {
                    view = inflate(viewGroup, R.layout.query_n_items);
                } else {
                    view = inflate(viewGroup, R.layout.item_hero_grid);
                }
                // Whole-row taps go to this adapter's onClick, which reads the tag set in
                // onBindViewHolder.
                view.setOnClickListener(this); // 点击整行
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
        // Converts the adapter position to a route list index: with the banner on, adapter
        // position 1 is route 0, and the banner row itself gets tag -1.
        if (mViewPagerType != -1) {
            position--; // 广告位之后才是线路
        }
        // The tag is rewritten on every bind because recycled views move between positions, and
        // onClick depends on it.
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
        // A fresh ViewPager has no adapter, so the carousel is created and wired once per banner
        // view. Later binds only push the current advert list into the existing mPagerAdapter.
        if (holder.viewPager.getAdapter() == null) { // advert为广告位的集合list
            mPagerAdapter = new LoopViewPagerAdapter(holder.viewPager, holder.indicators, context);
            holder.viewPager.setAdapter(mPagerAdapter);
            // The same object serves as both the pager's adapter and its page-change listener.
            holder.viewPager.addOnPageChangeListener(mPagerAdapter);
            holder.viewPager.setBackgroundDrawable(holder.itemView.getResources().getDrawable(R.mipmap.ic_launcher));
            mPagerAdapter.setList(advert);
        } else {
            mPagerAdapter.setList(advert);
        }
    }

    private void onBindChildHolder(ChildHolder holder, final int position) {
        // Each route needs non-null start and end names, price and times, or toString() throws.
        // The seat count is concatenated as returned, so a null count shows as the text null.
        String sratingP = chartServicTotal.get(position).getStartpoint_name().toString().trim();
        String endP = chartServicTotal.get(position).getEndpoint_name().toString().trim();
        String passengersNum = chartServicTotal.get(position).getMaxseat(); // 限乘座位数
        String ticketPrices = chartServicTotal.get(position).getPrice().toString().trim(); // 票价
        String departTmes = chartServicTotal.get(position).getStarttime().toString().trim(); // 出发时间Starttime
        String arrivalTmes = chartServicTotal.get(position).getEndtime().toString().trim(); // 预计抵达时间Endtime

        holder.startingPoint.setText(sratingP);
        holder.endPoint.setText(endP);
        holder.passengersNum.setText("限乘" + passengersNum + "座");
        holder.ticketPrice.setText("票价￥" + ticketPrices + "元");
        holder.departureTime.setText("发车:" + departTmes);
        holder.arrivalTime.setText("预计:" + arrivalTmes);
        // Only the row whose list index equals siteIndex shows siteName; every other row falls
        // back to the prompt, which also resets recycled views.
        holder.selectSite.setText(position == siteIndex ? siteName : "选择上车站点");
        // The listeners are set again on each bind, so the captured position matches the route the
        // view currently shows. The text and the icon both report code -2.
        holder.selectSite.setOnClickListener(new View.OnClickListener() { // 点击选择座位
            @Override
            public void onClick(View view) {
                QueryRouteAdapter.this.mListener.backViewItemPosition(position, chartServicTotal, -2);
            }
        });
        holder.selectSiteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QueryRouteAdapter.this.mListener.backViewItemPosition(position, chartServicTotal, -2);
            }
        });
        holder.payTicket.setOnClickListener(new View.OnClickListener() { // 点击购票支付
            @Override
            public void onClick(View view) {
                QueryRouteAdapter.this.mListener.backViewItemPosition(position, chartServicTotal, -3);
            }
        });
    }

    private View inflate(ViewGroup parent, int layoutId) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself while still
        // applying the parent's layout params.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /**
     * 开启广告轮播
     */
    public void start() {
        // mPagerAdapter exists only after the banner row has first been bound, so start and stop
        // do nothing before that.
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
     * Non-static so it can read the outer adapter's context for the screen size.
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
            // Uses the full screen width and a third of the height in integer division, e.g. a
            // screen height of 1920 gives a pager height of 640.
            viewPager.setLayoutParams(new FrameLayout.LayoutParams(screenWidth,screenHeight/3));// 高度设定为屏幕的1/3
        }
    }

    /**
     * Looks up the route row's child views once per holder, so binding does not search the view
     * tree again.
     */
    static class ChildHolder extends RecyclerView.ViewHolder {
        public View mView;

        public ChildHolder(View itemView) {
            super(itemView);
            mView = itemView;

            startingPoint = (TextView) itemView.findViewById(R.id.startingPoint); // 起点站
            endPoint = (TextView) itemView.findViewById(R.id.endPoint); // 终点站
            getOnBusSite = (TextView) itemView.findViewById(R.id.getOnBusSite); // 起点站具体信息
            passengersNum = (TextView) itemView.findViewById(R.id.passengersNum); // 限乘用户
            selectSite = (TextView) itemView.findViewById(R.id.selectSite); // 选择座位地点文本
            payTicket = (TextView) itemView.findViewById(R.id.payTicket); // 支付按钮
            ticketPrice = (TextView) itemView.findViewById(R.id.ticketPrice); // 票价
            departureTime = (TextView) itemView.findViewById(R.id.departureTime); // 发车时间
            arrivalTime = (TextView) itemView.findViewById(R.id.arrivalTime);  // 预计抵达时间
            selectSiteImg = (ImageView) itemView.findViewById(R.id.selectSiteImg);  // 选择座位图标

        }

        TextView startingPoint; // 起点站
        TextView endPoint;  // 终点站
        TextView getOnBusSite; // 起点站的具体乘车地点
        TextView passengersNum;// 限乘用户
        TextView selectSite;// 选择座位地点
        TextView payTicket; // 支付按钮
        TextView ticketPrice; // 票价
        TextView departureTime; // 发车时间
        TextView arrivalTime;  // 预计抵达时间
        ImageView selectSiteImg; // iocn 选择座位地点
    }

    @Override
    public void onClick(View v) {
        // Only route rows register this listener, so the tag here is always a route list index and
        // never the banner's -1.
        int position = (Integer) v.getTag();
        Log.i(TAG, "onClick->" + position);
        mListener.backViewItemPosition(position, chartServicTotal, -1);
    }
}
