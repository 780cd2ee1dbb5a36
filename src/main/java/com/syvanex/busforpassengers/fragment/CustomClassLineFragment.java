/*
 * Shows the custom route query screen: an advert pager built from up to three saved image paths,
 * two point fields for start and end, and buttons that open the route list. The start and end
 * points come back as broadcasts on the same action string that onClick passes to SearchActivity.
 * CustomClassLineReceiver writes each point into the fields and into settings, and initRecourse
 * reads those settings back when the view is rebuilt. The receiver is registered in initRecourse,
 * which onCreateView calls, and unregistered in onDestroyView, so the two calls must stay paired.
 */
package com.syvanex.busforpassengers.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.activity.CustomRouteInfoActivity;
import com.syvanex.busforpassengers.activity.SearchActivity;
import com.syvanex.busforpassengers.advert.GuideViewAdvertPager;
import com.syvanex.busforpassengers.util.AppConstant;
import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 查询自定义班线路
 */
public class CustomClassLineFragment extends BaseFragment
        implements View.OnClickListener, GuideViewAdvertPager.GuideViewAdvertPagerListener {
    private static final String TAG = CustomClassLineFragment.class.getSimpleName();
    private TextView queryAllRoute, queryNearbyRoute, start_point, end_point;
    private Button queryRoute;
    private LinearLayout advertLayout;
    //广告轮播
    private GuideViewAdvertPager mAdvertPager;
    private CustomClassLineReceiver mReceiver;
    /**
     * Coordinates of the chosen points. A start latitude or longitude of exactly 0.0 counts as "no
     * start chosen" for both route buttons.
     */
    private double start_lat = 0.0, start_lng = 0.0, end_lat = 0.0, end_lng = 0.0;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.custom_line, container, false);
        advertLayout = (LinearLayout) findView(R.id.advert, view);
        queryAllRoute = (TextView) findView(R.id.custom_queryAllRoute, view);
        queryNearbyRoute = (TextView) findView(R.id.custom_queryNearlyRoute, view);
        start_point = (TextView) findView(R.id.custom_start_point, view);
        end_point = (TextView) findView(R.id.custom_end_point, view);
        queryRoute = (Button) findView(R.id.custom_rgt_login, view);
        // All five views share one onClick, which dispatches on the view id.
        queryAllRoute.setOnClickListener(this);
        queryNearbyRoute.setOnClickListener(this);
        start_point.setOnClickListener(this);
        end_point.setOnClickListener(this);
        queryRoute.setOnClickListener(this);
        // Must run after the views are found, because it writes into start_point and end_point and
        // adds the advert view to advertLayout.
        initRecourse();
        return view;
    }

    @Override
    protected void initRecourse() {
        // Always gets exactly three entries, ad1 to ad2 to ad3 in that order, including any that
        // were replaced by "-1".
        List<String> mList = new ArrayList<String>();
        mReceiver = new CustomClassLineReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The receiver only hears broadcasts with this action, the same string put as "action" in
        // the bundle for SearchActivity.
        intentFilter.addAction("com.syvanex.busforpassengers.custom");
        getActivity().registerReceiver(mReceiver, intentFilter);

        String ad1 = settings.getString("ad1","").toString();
        String ad2 = settings.getString("ad2","").toString();
        String ad3 = settings.getString("ad3","").toString();
        // A saved path is kept only if it is non-empty and ends in ".jpg" or ".png", and is then
        // prefixed with SERVICE_MAGE_IP. For example "a.png" becomes SERVICE_MAGE_IP + "a.png",
        // while "" or "a.gif" becomes "-1".
        if (ad1.equals("") || (!ad1.endsWith(".jpg") && !ad1.endsWith(".png") )) {
            ad1 = "-1";
        }else {
            ad1 = AppConstant.SERVICE_MAGE_IP+ad1;
        }
        if (ad2.equals("") || (!ad2.endsWith(".jpg") && !ad2.endsWith(".png") )) {
            ad2 = "-1";
        }else {
            ad2 = AppConstant.SERVICE_MAGE_IP+ad2;
        }
        if (ad3.equals("") || (!ad3.endsWith(".jpg") && !ad3.endsWith(".png") )) {
            ad3 = "-1";
        }else {
            ad3 = AppConstant.SERVICE_MAGE_IP+ad3;
        }
        Log.i(TAG, "ad1->"+ad1);
        Log.i(TAG, "ad2->"+ad2);
        Log.i(TAG, "ad3->"+ad3);

        mList.add(ad1);
        mList.add(ad2);
        mList.add(ad3);
        // Inflated with no parent. Either the pager or the logo branch fills it, and it is
        // attached to advertLayout afterwards.
        View defView = getActivity().getLayoutInflater().inflate(R.layout.advert, null);
        if (mList.size() != 0){
            mAdvertPager = new GuideViewAdvertPager(getActivity(), mList, defView);
            //是否循环
            mAdvertPager.isContinue = true;
            //设置广告默认图片
            mAdvertPager._defImg = R.mipmap.logo;
            //设置imageview高度
            mAdvertPager.imgHeight = screenHeight/3;
            //设置imageview宽度
            mAdvertPager.imgWidth = screenWidth;
            mAdvertPager.density   = density;
            mAdvertPager.imgParams = new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            mAdvertPager.mScaleType = ImageView.ScaleType.FIT_XY;
            //广告数据及切换
            mAdvertPager.viewPagerDataFactory();
            mAdvertPager.advertLooper();
            mAdvertPager.setmListener(this);
        }else {
            //加载一张logo图
            RelativeLayout advertRoot = (RelativeLayout) defView.findViewById(R.id.adv_Layout);
            ImageView advImg = new ImageView(getActivity());
            advImg.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight / 3));
            advImg.setBackgroundDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
            advertRoot.addView(advImg);
        }
        advertLayout.addView(defView);

        // When both lat and lng were saved as text, they become the default start point, labelled
        // as the current position.
        String lats = settings.getString("lat","");
        String lngs = settings.getString("lng","");
        settings.getString("district","");
        settings.getString("street","");
        settings.getString("poiName","");
        settings.getString("cityCode","");
        if (!"".equals(lats) && !"".equals(lngs)) {
            // Double.valueOf throws NumberFormatException if the stored text is not a number.
            start_lat = Double.valueOf(settings.getString("lat",""));
            start_lng = Double.valueOf(settings.getString("lng",""));
            start_point.setText("当前位置");
        }
        // A start point picked earlier (cclsPoint) wins over the location label. With no
        // cclsPoint, the label depends on start_lat: 0.0 gives the "where do you board" prompt,
        // anything else the current-position text.
        start_point.setText(settings.getString("cclsPoint",start_lat == 0.0 ? "你从哪里上车" : "当前位置"));
        // The default is the current start_lat as text, so without saved ccls keys the location
        // value survives. For example, with nothing saved at all, "0.0" parses back to 0.0.
        start_lat = Double.valueOf(settings.getString("cclsLat",""+start_lat));
        start_lng = Double.valueOf(settings.getString("cclsLng",""+start_lng));
        end_point.setText(settings.getString("cclePoint","你要去哪里"));
        // With no saved end point, "0" parses to 0.0, so the end coordinates stay unset.
        end_lat = Double.valueOf(settings.getString("ccleLat","0"));
        end_lng = Double.valueOf(settings.getString("ccleLng","0"));

    }

    @Override
    protected void initData() throws JSONException {

    }

    @Override
    protected void executeReq() {
    }

    @Override
    protected void handlerPassMsg(int target, Object obj) {

    }

    @Override
    public void onClick(View v) {
        // A null loginState opens the login dialog. Only "1" reaches the switch; any other
        // non-null value leaves the click with no effect.
        final String loginState = mUtil.queryData(getActivity(), "loginState");
        if (null != loginState) {
            if (loginState.equals("1")) {
                switch (v.getId()) {
                    case R.id.custom_queryAllRoute:
                        // bundle is a shared field that is never cleared. Keys put by earlier
                        // clicks, such as "action" or the coordinates, are still in it and travel
                        // with later intents.
                        intent = new Intent(getActivity(), CustomRouteInfoActivity.class);
                        // target 0 asks for all routes and sends no coordinates.
                        bundle.putInt("target", 0);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);

                        break;
                    case R.id.custom_queryNearlyRoute:
                        // Nearby needs only the start point. The end coordinates are sent even
                        // when they are still 0.0.
                        if (start_lat == 0.0 || start_lng == 0.0) {
                            showToast("请选择出发地点");
                        }else {
                            intent = new Intent(getActivity(), CustomRouteInfoActivity.class);
                            bundle.putInt("target", 1);
                            bundle.putDouble("startLat", start_lat);
                            bundle.putDouble("startLng", start_lng);
                            bundle.putDouble("endLat", end_lat);
                            bundle.putDouble("endLng", end_lng);
                            intent.putExtras(bundle);
                            getActivity().startActivity(intent);
                        }
                        break;
                    case R.id.custom_start_point:
                        intent = new Intent(getActivity(), SearchActivity.class);
                        // The target tells the search screen which field is being picked. The
                        // receiver maps target 1 back to the start point and target 2 to the end
                        // point.
                        bundle.putInt("target", 1);
                        bundle.putString("action", "com.syvanex.busforpassengers.custom");
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        break;
                    case R.id.custom_end_point:
                        intent = new Intent(getActivity(), SearchActivity.class);
                        bundle.putInt("target", 2);
                        bundle.putString("action", "com.syvanex.busforpassengers.custom");
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        break;
                    case R.id.custom_rgt_login:
                        if (start_lat == 0.0 || start_lng == 0.0) {
                            showToast("请选择出发地点");
                        }else {
                            intent = new Intent(getActivity(), CustomRouteInfoActivity.class);
                            // Same payload as the nearby button but with target 2, which the route
                            // list turns into a start-and-end query.
                            bundle.putInt("target", 2);
                            bundle.putDouble("startLat", start_lat);
                            bundle.putDouble("startLng", start_lng);
                            bundle.putDouble("endLat", end_lat);
                            bundle.putDouble("endLng", end_lng);
                            intent.putExtras(bundle);
                            getActivity().startActivity(intent);
                        }
                        break;
                }
            }
        }else {
            mUtil.loginDialog(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in initRecourse. It runs per view destruction, matching the
        // one registration per onCreateView.
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * An inner class, so it writes straight into this fragment's fields and editor. The keys it
     * saves are the ones initRecourse reads on the next view creation.
     */
    public class CustomClassLineReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {

            // A missing "target" extra reads as 0, so neither branch runs, yet commit below still
            // executes. An intent with no extras at all makes getExtras() return null and this
            // line throw.
            int target = data.getExtras().getInt("target");
            String name = data.getExtras().getString("name");
            if (1 == target) {
                start_point.setText(name);
                start_lat = data.getExtras().getDouble("lat");
                start_lng = data.getExtras().getDouble("lng");
                editor.putString("cclsPoint", name);
                // Coordinates are stored as their string form, e.g. 31.2 becomes "31.2", which
                // Double.valueOf in initRecourse parses back.
                editor.putString("cclsLat", ""+start_lat);
                editor.putString("cclsLng", ""+start_lng);
            } else if (2 == target) {
                end_point.setText(name);
                end_lat = data.getExtras().getDouble("lat");
                end_lng = data.getExtras().getDouble("lng");
                editor.putString("cclePoint", name);
                editor.putString("ccleLat", ""+end_lat);
                editor.putString("ccleLng", ""+end_lng);
            }
            // commit writes the settings synchronously, so the values are on disk before the
            // fragment is rebuilt.
            editor.commit();
        }
    }


    @Override
    public void backViewPagerIndex(int index) {

    }
}
