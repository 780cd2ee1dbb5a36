/*
 * Concrete banner that builds one ImageView page per URL in urlList and one indicator dot per
 * page, then installs MyAdapter; taps are passed on to a GuideViewAdvertPagerListener.
 */
package com.syvanex.busforpassengers.advert;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvanex.busforpassengers.R;

import java.util.List;

/**
 * @ClassName:GuideViewAdvertPager 逐张滚动
 */

public class GuideViewAdvertPager extends BaseViewPager {
    private static final String TAG="GuideViewAdvertPager";
    public GuideViewAdvertPagerListener mListener;
    /** 定义上下文句柄*/
    private Context context;

    /**
     * A listener must be set before any page is tapped, since viewPagerClickEvent calls it
     * directly.
     */
    public void setmListener(GuideViewAdvertPagerListener mListener) {
        this.mListener = mListener;
    }

    public GuideViewAdvertPager(Context context, List<String> mList, View defView) {
        super(context,mList,defView);
        this.context = context;
    }
    /**图片点击触发事件(事件监听接口)*/
    public interface GuideViewAdvertPagerListener{
        public void backViewPagerIndex(int index);
    }
    @Override
    public void viewPagerClickEvent(int position){
        mListener.backViewPagerIndex(position);
    }

    @Override
    public void viewPagerDataFactory()
    {
        //根据urlList长度创建，相同个数的advPics
        for(int i=0;i<urlList.size();i++)   {
            ImageView img = new ImageView(context);
            img.setLayoutParams(imgParams);//图片宽高和类型
            img.setScaleType(mScaleType);
            advPics.add(img);
        }

        // 导航圆点
        if(advPics.size() != 0) {
            imageViews = new ImageView[advPics.size()];
        }
        for (int i = 0; i < advPics.size(); i++) {
            ImageView imageView = new ImageView(context);
            // Dots are 8dp square, which is 16 pixels at density 2.0, with 10dp of bottom padding
            // (20 pixels at that density).
            imageView.setLayoutParams(new ViewGroup.LayoutParams(new Float(8*density).intValue(), new Float(8*density).intValue()));
            imageView.setPadding(5, 5, 5, new Float(10*density).intValue());
            imageViews[i] = imageView;
            // The first dot starts focused to match page 0.
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.mipmap.banner_dian_focus);
            } else {
                imageViews[i].setBackgroundResource(R.mipmap.banner_dian_blur);
            }
            group.addView(imageViews[i]);
        }
        // The adapter is set last, after every page exists.
        myAdapter = new MyAdapter(advPics);
        advPager.setAdapter(myAdapter);
    }

}
