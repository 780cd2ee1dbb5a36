/*
 * Feeds a RecyclerView with an optional full-width advert carousel at row 0, followed by one row
 * per PngersMsgEntity. setList replaces the adverts and the entries, append adds entries, and both
 * end in notifyDataSetChanged. The constructor's typeViewpager fixes whether the header exists (-1
 * means none), and getItemCount, getItemViewType and onBindViewHolder all shift positions by that
 * one row. The carousel's LoopViewPagerAdapter is made on the first pager bind, and start and stop
 * reach it only after that. Row taps go through the shared onClick, which reads the list index
 * stored in the view tag and passes it to mListener.
 */
package com.syvanex.busforpassengers.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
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
import com.syvanex.busforpassengers.mode.PngersMsgEntity;
import com.syvanex.busforpassengers.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class MyCustomSwipeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * View type codes; onCreateViewHolder passes its viewType back through getItemViewType, so
     * these values are also read as positions there.
     */
    private static final int TYPE_VIEWPAGER = 0;
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;
    /**
     * Receives the list index of a tapped row; it must be set through setmListener before any tap,
     * since onClick calls it directly.
     */
    public RecycSwipeAdapterListener mListener;
    private static final String TAG = AccOrderSwipeAdapter.class.getSimpleName();
    /**
     * View pager
     */
    private LoopViewPagerAdapter mPagerAdapter;
    /**
     * Recycler View type
     */
    private final int mType;
    /**
     * View pager type
     */
    private final int mViewPagerType;
    /**
     * The context this adapter was built with; ViewPagerHolder reads it.
     */
    private Context context;
    /**
     * Row data; list index i is shown at adapter position i+1 when the header is on, else at
     * position i.
     */
    private List<PngersMsgEntity> chartServicTotal;
    /**
     * Adverts handed to the pager adapter on every bind of the pager row.
     */
    private final List<Character> advert;

    public void setmListener(RecycSwipeAdapterListener listener){
        this.mListener=listener;
    }
    /**
     * type picks the child layout (0 for mycustom_items, anything else item_hero_grid); a
     * typeViewpager of -1 drops the header row.
     */
    public MyCustomSwipeAdapter(int type, int typeViewpager,Context mContext) {
        mType = type;
        mViewPagerType = typeViewpager;
        context=mContext;
        chartServicTotal = new ArrayList<>();
        advert = new ArrayList<>();
    }

    /**
     * 广告与列表数据
     * @param mList
     * @param adverts
     */
    public void setList(List<PngersMsgEntity> mList,List<Character> adverts){
        // Both lists are emptied first, so setList replaces all data while append only adds; a
        // null argument makes addAll throw NullPointerException.
        advert.clear();
        chartServicTotal.clear();
        advert.addAll(adverts);
        append(mList);
    }

    public void append(List<PngersMsgEntity> mList){
        chartServicTotal.addAll(mList);
        // A full refresh also rebinds the pager row, which is how new adverts reach the carousel.
        notifyDataSetChanged();
    }



    @Override
    public int getItemViewType(int position) {
        // An mViewPagerType of -1 turns the header off. Otherwise position 0 is an extra pager row.
        return position == 0 && mViewPagerType != -1
                ? TYPE_VIEWPAGER
                : TYPE_CHILD;
    }

    @Override
    public int getItemCount() {
       // With 5 entries and the header on there are 6 rows; with typeViewpager -1 there are 5.
       return  chartServicTotal.size() + (mViewPagerType != -1 ? 1 : 0);
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            // In a grid, full-span types take every column, so the pager row fills the width while
            // each entry takes one cell.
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
        // For a staggered grid the same full width is applied through the item's layout params as
        // it is attached.
        if (isFullSpanType(type)) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            }
        }
    }

    private boolean isFullSpanType(int type) {
        return type == TYPE_VIEWPAGER || type == TYPE_GROUP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        // Type 0 maps back to TYPE_VIEWPAGER while the header is on, and type 2 maps to
        // TYPE_CHILD, so each emitted type resolves to itself.
        int type = getItemViewType(viewType);
        switch (type) {

            case TYPE_VIEWPAGER:
                view = inflate(viewGroup, R.layout.layout_viewpager);
                holder = new ViewPagerHolder(view);
                break;

            case TYPE_CHILD:
                if (mType == 0){
                    //item
                    view = inflate(viewGroup, R.layout.mycustom_items);
                }else {
                    view = inflate(viewGroup, R.layout.item_hero_grid);
                }
                // The adapter is the one click listener for every entry row and depends on the tag
                // set in onBindViewHolder.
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
        if (mViewPagerType != -1) {
            // Adapter position 3 becomes list index 2; the pager row becomes -1, which is only
            // stored as its tag.
            position--; // the pager row comes before the list
        }

        // The list index is stored here so the shared click listener can report which row was
        // tapped.
        viewHolder.itemView.setTag(position);


        switch (type) {

            case TYPE_VIEWPAGER:
                onBindViewPagerHolder((ViewPagerHolder) viewHolder);
                break;

            case TYPE_CHILD:
                onBindChildHolder((ChildHolder) viewHolder, position);
                break;


        }
    }

    private void onBindViewPagerHolder(ViewPagerHolder holder) {
        // A fresh ViewPager has no adapter, so the first bind builds the LoopViewPagerAdapter and
        // keeps it in mPagerAdapter; later binds of that holder only refresh its adverts.
        if (holder.viewPager.getAdapter() == null) {
            mPagerAdapter = new LoopViewPagerAdapter(
                    holder.viewPager, holder.indicators,context);
                    holder.viewPager.setAdapter(mPagerAdapter);
                    // The same pager adapter also listens for page changes on this ViewPager.
                    holder.viewPager.addOnPageChangeListener(mPagerAdapter);
                    holder.viewPager.setBackgroundDrawable(holder.itemView.getResources().getDrawable(R.mipmap.ic_launcher));
                    mPagerAdapter.setList(advert);
        }else {
                    mPagerAdapter.setList(advert);
        }
    }

    private void onBindChildHolder(ChildHolder holder, int position) {
        // Only time and route are filled; the other views ChildHolder looks up keep what the
        // layout gives them.
        holder.myctm_time.setText(chartServicTotal.get(position).getTime());
        holder.route.setText(chartServicTotal.get(position).getContent());
    }

    private View inflate(ViewGroup parent, @LayoutRes int resId) {
        return LayoutInflater.from(parent.getContext())
                .inflate(resId, parent, false);
    }

    /**
     * Does nothing until the pager row has been bound once, because mPagerAdapter is created
     * during that bind.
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
    public void onClick(View view) {

        // The tag holds the list index, not the adapter position, so the receiver can index its
        // own copy of the entries directly.
        int position = (Integer)view.getTag();
        mListener.backViewItemPosition(position);

    }

    public interface RecycSwipeAdapterListener {
        void backViewItemPosition(int position);
    }



    static class ChildHolder extends RecyclerView.ViewHolder {
         TextView myctm_time;
        TextView startingPoint;
        TextView route;
        TextView endPoint;
        TextView myctm_state;
        public View mView;

        public ChildHolder(View itemView){
            super(itemView);

            mView = itemView;
            // findViewById returns null for an id the inflated layout lacks; binding reads only
            // myctm_time and route.
            myctm_state = (TextView)itemView.findViewById(R.id.myctm_state);
            myctm_time =  (TextView)itemView.findViewById(R.id.myctm_time);
            startingPoint =  (TextView)itemView.findViewById(R.id.startingPoint);
            route =  (TextView)itemView.findViewById(R.id.route);
            endPoint =  (TextView)itemView.findViewById(R.id.endPoint);

        }

    }


    class ViewPagerHolder extends RecyclerView.ViewHolder {

        ViewPager viewPager;
        ViewGroup indicators;

        public ViewPagerHolder(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewPager);
            indicators = (ViewGroup) itemView.findViewById(R.id.indicators);
            // As an inner class the holder reads the adapter's context; the pager is screen-wide
            // and one third of screen height, so a 1920 px screen gives 640 px.
            int height = DensityUtil.getScreenHeight(context);
            int width = DensityUtil.getScreenWidth(context);
            viewPager.setLayoutParams(new FrameLayout.LayoutParams(width,height/3));
        }
    }


}
