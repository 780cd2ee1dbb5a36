/*
 * Lets a signed-in user pick boarding and alighting points and launch route queries, shown under
 * an advert banner. initRecourse builds the banner from three stored image names, registers a
 * receiver for the upAndOff action, and restores the start and end points from SharedPreferences.
 * The point taps open SearchActivity carrying the same action string the receiver listens for.
 * UpAndOffLineReceiver writes each chosen point to the label, to the coordinate fields and to
 * SharedPreferences, so the next view creation restores it. The query taps open
 * QueryRouteInfoActivity with target 0, 1 or 2 and the coordinates that target needs.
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

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.util.AppConstant;
import com.syvanex.busforpassengers.activity.QueryRouteInfoActivity;
import com.syvanex.busforpassengers.activity.SearchActivity;
import com.syvanex.busforpassengers.advert.GuideViewAdvertPager;
import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class UpAndOffLineFragment extends BaseFragment implements View.OnClickListener, GuideViewAdvertPager.GuideViewAdvertPagerListener {

    private static final String TAG = UpAndOffLineFragment.class.getSimpleName();

    private TextView start_point, end_point;
    private TextView queryAllRoute, queryNearbyRoute;
    private Button queryRoute;
    private UpAndOffLineReceiver mReceiver;
    private GuideViewAdvertPager mAdvertPager;
    private LinearLayout advertLayout; //广告

    public UpAndOffLineFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View mView = inflater.inflate(R.layout.up_and_off_line, container, false);
        advertLayout = (LinearLayout) findView(R.id.advert, mView);
        queryAllRoute = (TextView) findView(R.id.queryAllRoute, mView);
        queryNearbyRoute = (TextView) findView(R.id.queryNearlyRoute, mView);
        start_point = (TextView) findView(R.id.start_point, mView);
        end_point = (TextView) findView(R.id.end_point, mView);
        queryRoute = (Button) findView(R.id.rgt_login, mView);

        queryAllRoute.setOnClickListener(this);
        queryNearbyRoute.setOnClickListener(this);
        start_point.setOnClickListener(this);
        end_point.setOnClickListener(this);
        queryRoute.setOnClickListener(this);
        initRecourse();
        return mView;
    }

    @Override
    protected void initRecourse() {

        /**
         * 注册广播接收器，接收选择的上车点与下车点
         */
        mReceiver = new UpAndOffLineReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.syvanex.busforpassengers.upAndOff");
        // Registered with the activity on each view creation and unregistered in onDestroyView, so
        // registrations stay balanced as the view is rebuilt.
        getActivity().registerReceiver(mReceiver, intentFilter);

        /**
         * 加载广告图片
         * */

        List<String> mList = new ArrayList<>();
        String ad1 = settings.getString("ad1", "").toString();
        String ad2 = settings.getString("ad2", "").toString();
        String ad3 = settings.getString("ad3", "").toString();

        // A stored name becomes a full image address only if it ends in .jpg or .png; for example,
        // "a.png" becomes SERVICE_MAGE_IP followed by "a.png", while an empty or other name is
        // replaced by "-1".
        if (ad1.equals("")) {
            ad1 = "-1";
        } else if (ad1.endsWith(".jpg") || ad1.endsWith(".png")) {
            ad1 = AppConstant.SERVICE_MAGE_IP + ad1;
        } else {
            ad1 = "-1";
        }

        if (ad2.equals("")) {
            ad2 = "-1";
        } else if (ad2.endsWith(".jpg") || ad2.endsWith(".png")) {
            ad2 = AppConstant.SERVICE_MAGE_IP + ad2;
        } else {
            ad2 = "-1";
        }

        if (ad3.equals("")) {
            ad3 = "-1";
        } else if (ad3.endsWith(".jpg") || ad3.endsWith(".png")) {
            ad3 = AppConstant.SERVICE_MAGE_IP + ad3;
        } else {
            ad3 = "-1";
        }

        mList.add(ad1);
        mList.add(ad2);
        mList.add(ad3);

        View defView = getActivity().getLayoutInflater().inflate(R.layout.advert, null);

        if (mList.size() != 0) {
            mAdvertPager = new GuideViewAdvertPager(getActivity(), mList, defView);
            mAdvertPager.isContinue = true;
            mAdvertPager._defImg = R.mipmap.logo;
            // Images are sized to the full screen width and a third of the screen height, and
            // stretched with FIT_XY.
            mAdvertPager.imgHeight = screenHeight / 3;
            mAdvertPager.imgWidth = screenWidth;
            mAdvertPager.density = density;
            mAdvertPager.imgParams = new ViewGroup.LayoutParams(
                    screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            mAdvertPager.mScaleType = ImageView.ScaleType.FIT_XY;
            mAdvertPager.viewPagerDataFactory();
            mAdvertPager.advertLooper();
            mAdvertPager.setmListener(this);
        } else {
            RelativeLayout advertRoot = (RelativeLayout) defView.findViewById(R.id.adv_Layout);
            ImageView advImg = new ImageView(getActivity());
            advImg.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight / 3));
            advImg.setBackgroundDrawable(getResources().getDrawable(R.mipmap.logo));
            advertRoot.addView(advImg);
        }

        advertLayout.addView(defView);


        /**
         * 自动生成上下车地点
         * */

        String lats = settings.getString("lat", "");
        String lngs = settings.getString("lng", "");
        String districts = settings.getString("district", "");
        String streets = settings.getString("street", "");
        String poiNames = settings.getString("poiName", "");
        String cityCodes = settings.getString("cityCode", "");

        // The device location saved under lat and lng becomes the default start point only when
        // both values are present.
        if ("".equals(lats) || "".equals(lngs)) {

        } else {
            start_lat = Double.valueOf(settings.getString("lat", ""));
            start_lng = Double.valueOf(settings.getString("lng", ""));
            start_point.setText("当前位置");
        }

        /*
         * 上下车地址的文本显示
         */
        start_point.setText(settings.getString("uaosPoint", start_lat == 0 ? "你从哪里上车" : "当前位置"));
        start_lat = Double.valueOf(settings.getString("uaosLat", "" + start_lat));
        start_lng = Double.valueOf(settings.getString("uaosLng", "" + start_lng));

        // The end point has no location fallback; without saved uaoe keys it stays at 0,0 and
        // shows the prompt text.
        end_point.setText(settings.getString("uaoePoint", "你要去哪里"));
        end_lat = Double.valueOf(settings.getString("uaoeLat", "0"));
        end_lng = Double.valueOf(settings.getString("uaoeLng", "0"));

    }


    @Override
    protected void initData() throws JSONException {
    }

    @Override
    protected void handlerPassMsg(int target, Object msg) {
    }

    @Override
    public void onClick(View v) {
        // Every button needs a stored loginState of "1"; a missing state opens the login dialog
        // instead.
        String loginState = mUtil.queryData(getActivity(), "loginState");
        if (loginState != null) {
            if (loginState.equals("1")) {
                switch (v.getId()) {
                    case R.id.start_point: //跳入选择上车点页面
                        intent = new Intent(getActivity(), SearchActivity.class);
                        // target 1 marks the result as the start point and 2 as the end point, the
                        // values UpAndOffLineReceiver checks.
                        bundle.putInt("target", 1);
                        bundle.putString("action", "com.syvanex.busforpassengers.upAndOff");
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        break;

                    case R.id.end_point: // 跳去搜索页面
                        intent = new Intent(getActivity(), SearchActivity.class);
                        bundle.putInt("target", 2);
                        bundle.putString("action", "com.syvanex.busforpassengers.upAndOff");
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        break;

                    case R.id.queryAllRoute: //显示全部路线
                        intent = new Intent(getActivity(), QueryRouteInfoActivity.class);
                        // target 0 asks the route list for every route, without coordinates.
                        bundle.putInt("target", 0);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        break;
                    case R.id.queryNearlyRoute: //显示附近的路线
                        // The nearby search uses the saved device location, not a start point
                        // chosen through search; a zero in either coordinate shows a toast
                        // instead.
                        Double lats = Double.valueOf(settings.getString("lat", "0"));
                        Double lngs = Double.valueOf(settings.getString("lng", "0"));
                        if (lats == 0 || lngs == 0) {
                            showToast("请选择的出发地点");
                            return;
                        }
                        intent = new Intent(getActivity(), QueryRouteInfoActivity.class);
                        bundle.putInt("target", 1);
                        bundle.putDouble("startLat", lats);
                        bundle.putDouble("startLng", lngs);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        break;
                    case R.id.rgt_login: //点击查询按钮
                        // Only the start coordinates are checked; the end coordinates go out as
                        // stored, 0 if no end point was chosen.
                        if (start_lat != 0 && start_lng != 0) {
                            intent = new Intent(getActivity(), QueryRouteInfoActivity.class);
                            bundle.putInt("target", 2);
                            bundle.putDouble("startLat", start_lat);
                            bundle.putDouble("startLng", start_lng);
                            bundle.putDouble("endLat", end_lat);
                            bundle.putDouble("endLng", end_lng);
                            intent.putExtras(bundle);
                        } else {
                            showToast("请选择的出发地点");
                            return;
                        }
                        getActivity().startActivity(intent);
                        break;
                }
            }
        } else {
            mUtil.loginDialog(getActivity());
        }
    }


/**
 * ======================地址定位=========================
 */

    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    private LatLonPoint lp;
    private GeocodeSearch geocoderSearch;
    private PoiResult poiResult; // poi返回的结果
    private List<PoiItem> poiItems;// poi数据
    private int currentPage = 0;// 当前页面，从0开始计数

    /**
     * Coordinates read by the query button; 0 means not set, which the checks in onClick rely on.
     */
    private double start_lat = 0, start_lng = 0, end_lat = 0, end_lng = 0;


    /**
     * Handles the upAndOff broadcast: target 1 updates the start point and 2 the end point, each
     * in the label, in the coordinate fields and under the uaos or uaoe keys that initRecourse
     * restores.
     */
    public class UpAndOffLineReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int target = intent.getExtras().getInt("target");
            String name = intent.getExtras().getString("name");

            if (1 == target) {
                start_point.setText(name);
                start_lat = intent.getExtras().getDouble("lat");
                start_lng = intent.getExtras().getDouble("lng");

                editor.putString("uaosPoint", name);
                editor.putString("uaosLat", "" + start_lat);
                editor.putString("uaosLng", "" + start_lng);
            } else if (2 == target) {
                end_point.setText(name);
                end_lat = intent.getExtras().getDouble("lat");
                end_lng = intent.getExtras().getDouble("lng");
                editor.putString("uaoePoint", name);
                editor.putString("uaoeLat", "" + end_lat);
                editor.putString("uaoeLng", "" + end_lng);
            }
            // commit writes synchronously, so the points are stored before the next view creation
            // reads them; it also runs for other targets, when nothing was changed.
            editor.commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void executeReq() {

    }

    @Override
    public void backViewPagerIndex(int index) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initRecourse.
        getActivity().unregisterReceiver(mReceiver);
    }
}
