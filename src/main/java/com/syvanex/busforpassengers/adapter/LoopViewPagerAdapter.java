/*
 * Supplies banner images to a ViewPager and keeps a row of indicator dots matched to the page on
 * screen. setList copies the list, builds one dot per item, jumps to a start page and highlights
 * that page's dot. With more than one item, getCount reports Integer.MAX_VALUE and each position
 * maps to item position % size, so swiping never reaches an end. start and stop post and cancel
 * mScroll on a main-thread Handler; mScroll moves one page forward every PERIOD milliseconds.
 */
package com.syvanex.busforpassengers.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.mode.Character;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表头部的循环广告：多于一张时无限循环并自动翻页，indicators里每张一个圆点。
 */
public class LoopViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    /**
     * Delay in milliseconds between automatic page turns.
     */
    private static final int PERIOD = 3000;
    private final ViewPager mViewPager;
    private final ViewGroup mIndicators;
    private final Context context;
    private final List<Character> mList = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Posts itself again after each step, so scrolling continues until stop or start removes it.
     */
    private final Runnable mScroll = new Runnable() {
        @Override
        public void run() {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            mHandler.postDelayed(this, PERIOD);
        }
    };

    public LoopViewPagerAdapter(ViewPager viewPager, ViewGroup indicators, Context context) {
        this.mViewPager = viewPager;
        this.mIndicators = indicators;
        this.context = context;
    }

    public void setList(List<Character> list) {
        mList.clear();
        mList.addAll(list);
        mIndicators.removeAllViews();
        for (int i = 0; i < mList.size(); i++) {
            ImageView dot = new ImageView(context);
            dot.setPadding(5, 0, 5, 0);
            dot.setImageResource(R.mipmap.banner_dian_blur);
            mIndicators.addView(dot);
        }
        notifyDataSetChanged();
        // 从中间开始，向左向右都能循环
        int start = mList.size() > 1 ? mList.size() * 1000 : 0;
        mViewPager.setCurrentItem(start, false);
        onPageSelected(start);
    }

    public void start() {
        // Removing pending callbacks first means that calling start several times never leaves
        // more than one scroll pending.
        mHandler.removeCallbacks(mScroll);
        // With zero or one item nothing is posted, so a single banner never moves.
        if (mList.size() > 1) {
            mHandler.postDelayed(mScroll, PERIOD);
        }
    }

    public void stop() {
        mHandler.removeCallbacks(mScroll);
    }

    @Override
    public int getCount() {
        // With zero or one item the real size is returned, so an empty list shows no pages.
        return mList.size() > 1 ? Integer.MAX_VALUE : mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // position % size maps the large virtual position back onto the list. For 3 items,
        // position 3004 shows index 1.
        Picasso.with(context).load(mList.get(position % mList.size()).getImgurl())
                .placeholder(R.mipmap.ic_launcher).into(image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The loop runs over the dots, so an empty list has no dots and position % size, which
        // would divide by zero, is never evaluated.
        for (int i = 0; i < mIndicators.getChildCount(); i++) {
            ((ImageView) mIndicators.getChildAt(i)).setImageResource(
                    i == position % mList.size() ? R.mipmap.banner_dian_focus : R.mipmap.banner_dian_blur);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
