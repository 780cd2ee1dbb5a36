/*
 * Lists pay records in a RecyclerView, optionally behind a full-width advert carousel in row 0,
 * showing each record's time, amount and a type label. setList swaps in new adverts and records,
 * append adds records, and both finish with notifyDataSetChanged. The constructor's typeViewpager
 * decides once whether the header exists (-1 means no header), and item count, view type and
 * binding all offset positions by that row. The carousel's LoopViewPagerAdapter is built on the
 * header's first bind and then driven by start and stop. A tap on a record reaches mListener with
 * the record index from the view tag, the whole record list and -1.
 */
package com.syvanex.busforpassengers.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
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
import com.syvanex.busforpassengers.mode.Character;
import com.syvanex.busforpassengers.mode.PayRecordEntity;
import com.syvanex.busforpassengers.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class PayRecodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * View type codes; onCreateViewHolder feeds its viewType back into getItemViewType, so these
     * numbers are also used as positions there.
     */
    private static final int TYPE_VIEWPAGER = 0;
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;
    /**
     * Must be set through setmListener before a record is tapped, since onClick calls it directly.
     */
    public RecycSwipeAdapterListener mListener;
    private static final String TAG = PayRecodAdapter.class.getSimpleName();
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
     * The context this adapter was built with; ViewPagerHolder uses it to size the pager.
     */
    private Context context;
    /**
     * Records in display order; record i sits at adapter position i+1 when the header is on.
     */
    private List<PayRecordEntity> chartServicTotal;
    /**
     * Advert list given to the pager adapter each time the header row binds.
     */
    private final List<Character> advert;

    public void setmListener(RecycSwipeAdapterListener listener){
        this.mListener=listener;
    }
    /**
     * type 0 uses pay_record_item for records and any other value item_hero_grid; typeViewpager -1
     * turns the header row off.
     */
    public PayRecodAdapter(int type, int typeViewpager, Context mContext) {
        mType = type;
        mViewPagerType = typeViewpager;
        context=mContext;
        chartServicTotal = new ArrayList<>();
        advert = new ArrayList<>();
    }

    /**
     * 广告与支付记录
     * @param mList
     * @param adverts
     */
    public void setList(List<PayRecordEntity> mList,List<Character> adverts){
        // Clearing both lists first makes setList a full replacement, while append keeps existing
        // records; a null list makes addAll throw NullPointerException.
        advert.clear();
        chartServicTotal.clear();
        advert.addAll(adverts);
        append(mList);
    }

    public void append(List<PayRecordEntity> mList){
        chartServicTotal.addAll(mList);
        // Rebinding every row also rebinds the header, which passes the current adverts to the
        // carousel.
        notifyDataSetChanged();
    }



    @Override
    public int getItemViewType(int position) {
        // An mViewPagerType of -1 disables the header row. Otherwise position 0 is an extra pager
        // row.
        return position == 0 && mViewPagerType != -1
                ? TYPE_VIEWPAGER
                : TYPE_CHILD;
    }

    /**
     * With 4 records and the header on this returns 5; with typeViewpager -1 it returns 4.
     */
    @Override
    public int getItemCount() {
        // The row count is the number of records, plus the header row when it is on.
        return chartServicTotal != null ? chartServicTotal.size() + (mViewPagerType != -1 ? 1 : 0) : 0;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            // Under a grid layout the header spans all columns and each record takes a single
            // cell.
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
        // Under a staggered grid the header is made full width through its layout params when it
        // is attached.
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
        // viewType 0 resolves to TYPE_VIEWPAGER while the header is on, and 2 resolves to
        // TYPE_CHILD, so each emitted type maps to itself.
        int type = getItemViewType(viewType);
        switch (type) {

            case TYPE_VIEWPAGER:
                view = inflate(viewGroup, R.layout.layout_viewpager);
                holder = new ViewPagerHolder(view);
                break;

            case TYPE_CHILD:
                if (mType == 0){
                    //item
                    view = inflate(viewGroup, R.layout.pay_record_item);
                }else {
                    view = inflate(viewGroup, R.layout.item_hero_grid);
                }
                // Every record row shares the adapter as its click listener, which identifies the
                // row by the tag set at bind time.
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
            // Adapter position 1 becomes record 0; the header row ends at -1, used only as its
            // tag.
            position--; // the header row comes before the records
        }

        // The record index is kept on the view so the shared onClick can report which row was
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
        // The first bind of a header creates the LoopViewPagerAdapter and stores it in
        // mPagerAdapter, so start and stop can reach it; a holder that already has an adapter only
        // gets the adverts refreshed.
        if (holder.viewPager.getAdapter() == null) {
            mPagerAdapter = new LoopViewPagerAdapter(
                    holder.viewPager, holder.indicators,context);
                    holder.viewPager.setAdapter(mPagerAdapter);
                    // The same pager adapter is also registered for this ViewPager's page changes.
                    holder.viewPager.addOnPageChangeListener(mPagerAdapter);
                    holder.viewPager.setBackgroundDrawable(holder.itemView.getResources().getDrawable(R.mipmap.ic_launcher));
                    mPagerAdapter.setList(advert);
        }else {
                    mPagerAdapter.setList(advert);
        }
    }

    private void onBindChildHolder(ChildHolder holder, int position) {
        // The record index is used as a direct index into chartServicTotal.
        String payTime = chartServicTotal.get(position).getTime();
        // Time and amount strings are shown as they come, with no formatting.
        String moneyNum = chartServicTotal.get(position).getMoney();
        String type = chartServicTotal.get(position).getType();

        holder.payTime.setText(payTime);
        holder.amount.setText(moneyNum);
        // Type codes are "1" for spending, "2" for refund and "3" for top-up. Because equals is
        // called on the literal, a null type matches none of them. Any other code clears the text,
        // so a recycled row keeps no earlier record's type.
        if("1".equals(type)){
            holder.type.setText("消费");
        }else if ("2".equals(type)){
            holder.type.setText("退款");
        }else if("3".equals(type)){
            holder.type.setText("充值");
        }else {
            holder.type.setText("");
        }
    }

    /**
     * Inflates without attaching, leaving the RecyclerView to add the view itself.
     */
    private View inflate(ViewGroup parent, @LayoutRes int resId) {
        return LayoutInflater.from(parent.getContext())
                .inflate(resId, parent, false);
    }

    /**
     * Has no effect before the header has been bound once, since mPagerAdapter is created in that
     * bind.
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

        // The tag is a record index, valid for the list passed on below.
        int position = (Integer)view.getTag();
        Log.i(TAG,"onClick->"+position);
        // The third argument is always -1 here, and the listener receives this adapter's own
        // record list, so changes made through it affect what is displayed.
        mListener.backViewItemPosition(position,chartServicTotal,-1);

    }

    /**
     * Callback for record taps, carrying the index, the record list and a type value.
     */
    public interface RecycSwipeAdapterListener {
        void backViewItemPosition(int position, List<PayRecordEntity> chartServicTotal, int type);
    }



    static class ChildHolder extends RecyclerView.ViewHolder {
         TextView payTime;
        TextView amount;
        TextView type;
        ImageView selectSiteImg;
        public View mView;

        /**
         * Looks up the three text views that onBindChildHolder fills; the amount view is found
         * under the id payMoney.
         */
        public ChildHolder(View itemView){
            super(itemView);

            mView = itemView;
            payTime = (TextView)itemView.findViewById(R.id.payTime);
            amount =  (TextView)itemView.findViewById(R.id.payMoney);
            type = (TextView) itemView.findViewById(R.id.type);

        }

    }


    class ViewPagerHolder extends RecyclerView.ViewHolder {

        ViewPager viewPager;
        ViewGroup indicators;

        public ViewPagerHolder(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewPager);
            indicators = (ViewGroup) itemView.findViewById(R.id.indicators);
            // The inner-class holder reads the adapter's context to size the pager to full screen
            // width and a third of screen height, e.g. 2400 px tall gives 800.
            int height = DensityUtil.getScreenHeight(context);
            int width = DensityUtil.getScreenWidth(context);
            viewPager.setLayoutParams(new FrameLayout.LayoutParams(width,height/3));
        }
    }


}
