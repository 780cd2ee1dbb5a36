/*
 * Lists evaluation entries (time, star rating and text) in a RecyclerView, with an optional
 * full-width first row that holds a looping advert pager. setList replaces both the entry and
 * advert lists, and append adds entries; either one redraws all rows. While the pager is on,
 * adapter positions run one ahead of entry indexes, so binding subtracts one and keeps the result
 * in the row's tag for onClick. A row tap passes that index and the entry list to the listener
 * from setmListener. start and stop forward to the pager adapter after it has been created.
 */
package com.syvanex.busforpassengers.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.mode.EvaluationEntity;
import com.syvanex.busforpassengers.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class EvalMagSwiperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * 0 selects evalmag_items for entry rows; any other value selects item_hero_grid.
     */
    private final int mType;
    /**
     * -1 means there is no pager row; any other value adds one at position 0.
     */
    private final int mViewPagerType;
    /**
     * The context this adapter was built with; ViewPagerHolder reads it to get the screen size.
     */
    private Context context;
    private final List<com.syvanex.busforpassengers.mode.Character> advert;
    private static final String TAG = AccOrderSwipeAdapter.class.getSimpleName(); //打印日志用到的变量
    private static final int TYPE_VIEWPAGER = 0;
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;
    /**
     * Null until the pager row first binds; start and stop skip it while it is null.
     */
    private LoopViewPagerAdapter mPagerAdapter;
    /**
     * Entries in display order; while the pager is on, an entry's index is its adapter position
     * minus one.
     */
    private List<EvaluationEntity> chartServicTotal;
    /**
     * Must be set before a row is tapped, because onClick calls it without a null check.
     */
    public RecycSwipeAdapterListener mListener;

    public void setmListener(RecycSwipeAdapterListener mListener) {
        this.mListener = mListener;
    }

    public EvalMagSwiperAdapter(int type, int typeViewpager, Context context){
        this.mType = type;
        this.mViewPagerType = typeViewpager;
        this.context = context;
        chartServicTotal = new ArrayList<>();
        advert = new ArrayList<>();
    }

    /**
     * Both lists are cleared first, so this replaces the data rather than adding to it; append
     * then triggers the redraw.
     */
    public void setList(List<EvaluationEntity> mList,List<com.syvanex.busforpassengers.mode.Character> adverts){
        this.advert.clear();
        this.chartServicTotal.clear();
        this.advert.addAll(adverts);
        append(mList);
    }

    /**
     * Appends after the current entries and redraws every row instead of notifying a range.
     */
    public void append(List<EvaluationEntity> mList){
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
        // For example, 4 entries plus the pager give 5 rows.
        return chartServicTotal != null ? chartServicTotal.size() + (mViewPagerType != -1 ? 1 : 0) : 0;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        // In grid layouts the pager row spans all columns and each entry row takes one column.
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
        // Staggered grids get the same full-width pager row through setFullSpan.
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
        // The view type is passed back in as a position, which maps 0 to the pager while it is on
        // and 2 to an entry row.
        int type = getItemViewType(viewType);
        View itemView;
        switch (type) {
            case TYPE_VIEWPAGER:
                itemView = inflate(viewGroup, R.layout.layout_viewpager);
                result = new ViewPagerHolder(itemView);

                break;
            case TYPE_CHILD:
                if (mType == 0) {
                    itemView = inflate(viewGroup, R.layout.evalmag_items);
                }else {
                    itemView = inflate(viewGroup, R.layout.item_hero_grid);
                }
                // Row taps go to this adapter's onClick, which reads the tag written in
                // onBindViewHolder.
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
        // For example, with the pager on, adapter position 1 binds entry 0.
        if (mViewPagerType != -1) {
            position--; // the pager row comes before the entries
        }
        // onClick reads this tag as the entry's index. It is refreshed on every bind, so recycled
        // views report their current entry.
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
        // A fresh pager holder gets a new LoopViewPagerAdapter that also listens to its own page
        // changes; after that, only the advert list is pushed again.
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
        String time = chartServicTotal.get(position).getJointime();
        // The total string is parsed as a float for the rating bar, so "4.5" sets a rating of 4.5;
        // a non-numeric value throws NumberFormatException.
        float total = Float.valueOf(chartServicTotal.get(position).getTotal());
        String content = chartServicTotal.get(position).getContent();
        holder.ev_time.setText(time);
        holder.mRatingBar.setRating(total);
        holder.ev_content.setText(content);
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

        int position = (int) v.getTag();
        // Only row taps are reported here, and no action code is passed.
        mListener.backViewItemPosition(position, chartServicTotal);
    }

    static class ChildHolder extends RecyclerView.ViewHolder {
        public View mView;
        TextView ev_time,ev_content;
        RatingBar mRatingBar;
        public ChildHolder(View itemView) {
            super(itemView);
            mView = itemView;
            ev_time = (TextView) itemView.findViewById(R.id.ev_time);
            ev_content = (TextView) itemView.findViewById(R.id.ev_content);
            mRatingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            // The cast expects a LayerDrawable with at least three layers. Its layer at index 2 is
            // tinted #f5a243 with SRC_ATOP.
            LayerDrawable layerDrawable = (LayerDrawable) mRatingBar.getProgressDrawable();
            layerDrawable.getDrawable(2).setColorFilter(Color.parseColor("#f5a243"), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * This holder is an inner class so it can read the adapter's context. The pager fills the
     * screen width and a third of the screen height; for example, a 720×1280 screen gives 720×426.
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
         * position indexes mList, which is the adapter's own entry list.
         */
        void backViewItemPosition(int position, List<EvaluationEntity> mList);
    }
}
