/*
 * Runs an auto-advancing image banner: a ViewPager of ImageViews above a row of indicator dots,
 * moved every five seconds by a background thread. A subclass fills advPics and imageViews and
 * sets MyAdapter in viewPagerDataFactory, and the adapter then builds each page from urlList. The
 * thread only posts page indexes to viewHandler, which moves the pager. The index in what and the
 * pause flag isContinue are shared with the UI thread. Attaching the pager to a window starts the
 * thread, and detaching interrupts it.
 */
package com.syvanex.busforpassengers.advert;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvanex.busforpassengers.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @ClassName: BaseViewPager
 * 一些常用的变量，来子集可根据实际需要重新赋值即可。
 */
public abstract class BaseViewPager {
    /** 定义上下文变量 */
    private Context context;
    private static final String TAG = "BaseViewPager";
    public ViewGroup.LayoutParams imgParams;
    public float density;
    public ImageView.ScaleType mScaleType;
    private Bitmap bitmap = null;
    protected MyAdapter myAdapter = null;
    protected ViewPager advPager = null;
    protected ViewGroup group = null;

    /**
     * Next page index, written by the loop thread and by onPageScrolled on the UI thread.
     */
    protected AtomicInteger what = null;
    protected ImageView[] imageViews = null;
    protected List<String> urlList = null;
    protected List<ImageView> advPics = null;
    protected View defView = null;

    /**
     * Placeholder drawable and pixel size used by instantiateItem; set these before pages are
     * built.
     */
    public int _defImg= 0,imgWidth = 0,imgHeight = 0;

    /**
     * Cleared while a finger is down or moving on the pager; volatile because the loop thread
     * reads it.
     */
    public volatile boolean isContinue = true;
    /** 轮播线程，广告条离开窗口时结束 */
    private Thread looperThread = null;

    public BaseViewPager(Context context, List<String> mList, View defView)
    {
        this.context = context;
        this.urlList = mList;
        this.defView = defView;
        advPager = (ViewPager)defView.findViewById(R.id.adv_pager);
        group = (ViewGroup)defView.findViewById(R.id.viewGroup);
        advPics = new ArrayList<ImageView>();
        what = new AtomicInteger(0);

        advPager.setOnPageChangeListener(new GuidePageChangeListener());
        // Detach also clears the thread field, so the next attach can start a new loop.
        advPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                advertLooper();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (looperThread != null) {
                    looperThread.interrupt();
                    looperThread = null;
                }
            }
        });
        advPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down and move pause the loop; up and any other action, cancel included, resume
                // it.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isContinue = false;
                        break;

                    case MotionEvent.ACTION_UP:
                        isContinue = true;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        isContinue = false;
                        break;

                    default:
                        isContinue = true;
                        break;
                }
                // Returning false leaves the event to the ViewPager, so swiping still works.
                return false;
            }
        });
    }

    /** 首页顶部控件 图片滚动实现 */
    public final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) { }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Recording the position lets the loop continue from the page the user dragged to.
            what.getAndSet(position);
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position].setBackgroundResource(R.mipmap.banner_dian_focus);
                if (position != i) {
                    imageViews[i].setBackgroundResource(R.mipmap.banner_dian_blur);
                }
            }
        }
        @Override
        public void onPageSelected(int position) { }
    }

    /**
     * @ClassName:MyAdapter 首页顶部控件 图片滚动Adapter
     */
    public final class MyAdapter extends PagerAdapter {
        private int mChildCount = 0;

        public MyAdapter(List<ImageView> views) { }

        @Override
        public void notifyDataSetChanged() {
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object)   {
            // After notifyDataSetChanged each page is reported gone once, so the ViewPager
            // rebuilds it. With 3 pages the next 3 calls return POSITION_NONE, and later calls use
            // the default.
            if ( mChildCount > 0) {
                mChildCount --;
                return POSITION_NONE;
            }     return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ImageView root = (ImageView) container.findViewWithTag(position);
            if (null != root)   {
                ((ViewPager) container).removeView(root);
            }
        }

        public void finishUpdate(View container) { }

        @Override
        public int getCount() {
            return advPics.size();
        }

        @Override
        public Object instantiateItem(final View container, final int position) {
            final String imgUrl = urlList.get(position);
            advPics.get(position).setTag(position);
            // Only URLs starting with http are fetched; they show _defImg until loaded and are
            // cropped to imgWidth by imgHeight. Anything else just shows _defImg.
            if(imgUrl.startsWith("http")) {
                Picasso.with(context).load(imgUrl).placeholder(_defImg).centerCrop().resize(imgWidth,imgHeight).into(advPics.get(position));
            }
            else {
                advPics.get(position).setImageDrawable(context.getResources().getDrawable(_defImg));
            }
            ((ViewPager) container).addView(advPics.get(position),0);
            advPics.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPagerClickEvent(position);
                }
            });
            // The ImageView itself is the page key, so isViewFromObject compares identity and
            // destroyItem finds the view by its position tag.
            return advPics.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /** 顶部广告条handler */
    private final Handler viewHandler = new Handler(){
        // Handler() binds to the looper of the thread that builds this object, so construct it on
        // the UI thread; msg.what is the page index.
        public void handleMessage(Message msg) {
            advPager.setCurrentItem(msg.what);
            super.handleMessage(msg);
        };
    };

    /**
     * 开始播放顶部广告条
     */
    public void advertLooper(){
        // Starts nothing if a loop thread already exists or if the banner is paused at attach
        // time.
        if(isContinue && looperThread == null)  {
            looperThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // 切换广告条，按住时暂停
                    while (!Thread.currentThread().isInterrupted()){
                            // The current index is posted at once and then every five seconds;
                            // paused passes still advance the index.
                            if (isContinue) {
                                viewHandler.sendEmptyMessage(what.get());
                            }
                            whatOption();
                    }
                }
            });
            looperThread.start();
        }
    }
    private void whatOption() // 更新图片id
    {
        what.incrementAndGet(); // AtomicInteger what自增获得最新数值
        // With 3 dots the index goes 2, 3, then back to 0; while imageViews is null it never
        // wraps.
        if (imageViews != null && what.get() > imageViews.length - 1) {
            what.getAndAdd(-imageViews.length);// 如果移至有后一张就跳回到第一张
        }
        try  {
            Thread.sleep(5000);// 线程暂停5秒，继续读取数组的下一条数
        }catch (InterruptedException e)  {
            // The interrupt from detach usually lands in sleep, which clears the flag; setting it
            // again ends the while loop.
            Thread.currentThread().interrupt();
        }
    }

    /** 供子类使用的抽象数据填充方法 */
    public abstract void viewPagerDataFactory();
    public abstract void viewPagerClickEvent(int position);
}
