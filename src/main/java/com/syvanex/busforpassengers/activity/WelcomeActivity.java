/*
 * Runs a startup chain before opening the home screen: an update check, then a location fix, then
 * an advert request, then an optional sign-in and profile fetch, and last a short timer whose
 * finish opens HomeActivity. Each step starts the next one from its callback. The update callback
 * starts location, backLocationResult sends the ad request, the ad reply calls updateUsersInfo,
 * and the login replies call executeReq again or initData. The method field is shared state: it
 * picks both the parameters getNameValuePair builds and the branch backResult takes.
 */
package com.syvanex.busforpassengers.activity;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.factory.LocbasedServiceFactory;
import com.syvanex.busforpassengers.mode.AdvEntity;
import com.syvanex.busforpassengers.mode.UsersInfo;
import com.syvanex.busforpassengers.util.AssistantUtil;
import com.syvanex.busforpassengers.util.JSONHelper;
import com.syvanex.busforpassengers.util.LaunchingTimingTask;
import com.syvanex.busforpassengers.util.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity implements AccountsFactory.PersonCenterListener, LaunchingTimingTask.TimingTaskListener, LocbasedServiceFactory.LocationServiceListener {

    private static final String TAG = AssistantUtil.makeLogTag(WelcomeActivity.class);
    private View view;
    private String loginState = "-1";
    /**
     * Endpoint path of the request in flight. A reply is matched to its request only through this
     * value, so it must be set before parameters are built.
     */
    private String method = "";
    private AccountsFactory mFactory;
    private AccountsFactory.GenericAccount mAccount;
    /**
     * Filled from the sign-in reply's data field and sent with the user-info request. It stays
     * empty until a sign-in succeeds.
     */
    private String token = "";
    private LocbasedServiceFactory mLocFactory;
    private LocbasedServiceFactory.LocationService mLocService;

    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.welcome, null);
        ImageView image = (ImageView) findView(R.id.bgImg, view);
        return view;
    }

    @Override
    protected void initRecourse() {
        mUtil.AddActivityList(WelcomeActivity.this);
        // Both factories below are handed this pool, so it is started first.
        poolManager.start();
        mFactory = new AccountsFactory(mTaskData, poolManager);
        mFactory.setmCenterListener(this);
        // Kept for executeReq, which sets the factory's method and parameters before calling init
        // on it.
        mAccount = mFactory.requestData();

        mLocFactory = new LocbasedServiceFactory(mTaskData, poolManager, this);
        mLocFactory.setmLocServiceListener(this);
        mLocService = mLocFactory.location();
        Log.i(TAG, "openGPSSettings->" + mUtil.openGPSSettings(WelcomeActivity.this));
        mLocFactory.setWifi(true);
        // Location is only initialised here. The fix itself is started by the update-check
        // callback.
        mLocService.init();
        //百度更新提醒
        BDAutoUpdateSDK.uiUpdateAction(WelcomeActivity.this, new MyUICheckUpdateCallback());
    }

    /**
     * Continues the startup chain. In this class the location fix is started only here, and
     * everything after it follows from the location result.
     */
    private class MyUICheckUpdateCallback implements UICheckUpdateCallback {
        @Override
        public void onCheckComplete() {
            mLocService.startLbsLocation();//开启定位
        }
    }

    @Override
    public void backLocationResult(AMapLocation amapLocation, int status) {
        // Only status 1 stores the fix. Either way the chain goes on to the ad request, so a failed
        // fix leaves no location stored.
        if (1 == status) {
            String district = amapLocation.getDistrict();//区、县
            String origiAddress = amapLocation.getStreet();//街道
            String currentPoint = amapLocation.getPoiName();//当前位置
            editor.putString("lng", amapLocation.getLongitude() + "");//经度
            editor.putString("lat", amapLocation.getLatitude() + "");//纬度
            editor.putString("city", amapLocation.getCity());//当前城市
            editor.putString("district", amapLocation.getDistrict());//区、县
            editor.putString("street", amapLocation.getStreet());//街道
            editor.putString("poiName", amapLocation.getPoiName());//当前地址
            editor.putString("cityCode", amapLocation.getCityCode());//城市编码

            editor.commit();
        }
        executeGetAdvertReq();
    }

    @Override
    protected void initData() {
        // A single 1000 ms tick, so the welcome screen stays about one second once the chain
        // reaches this point.
        mTimingTask.setTotalSec(1);
        mTimingTask.setHeartbeat(false);
        mTimingTask.setPerSecond(1000);
        mTimingTask.startScroll();
        mTimingTask.setmListener(this);
    }

    @Override
    protected void executeReq() {
        // Parameters come from the current method, so method must already hold the sign-in or
        // user-info path when this runs.
        mFactory.setCookieValue("");
        mFactory.setMethod(method);
        mFactory.setParams(getNameValuePair());
        mAccount.init();
    }

    /**
     * A stored loginState of "1" signs in again with the saved mobile and password. Any other
     * value, or none, goes straight to the timer.
     */
    private void updateUsersInfo(){
        String state_login = mUtil.queryData(this, "loginState");
        Log.i(TAG, "stateLogin->" + state_login);
        if (state_login != null) {
            if (state_login.equals("1")) {
                method = "Extra/User/passwordsignin/";
                executeReq();
            } else {
                initData();
            }
        } else {
            initData();
        }
    }

    private void executeGetAdvertReq() {
        method = "Extra/Driver/get_ad_info/";
        // Uses the factory's separate ad getter but the same setters, so the factory's method and
        // parameters are replaced for this request.
        AccountsFactory.AdertInfoGet mInfoGet = mFactory.get();
        mFactory.setCookieValue("");
        mFactory.setMethod(method);
        mFactory.setParams(getNameValuePair());
        mInfoGet.init();
    }

    /**
     * Sign-in sends uid (the stored mobile), the device id and the stored password. User-info
     * sends uid and the token. The ad request sends an empty uid. Any other method gives an empty
     * list.
     */
    private List<NameValuePair> getNameValuePair() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String phoneNum = mUtil.queryData(this, "mobile");
        String deviceId = mUtil.getLocalPhDeviceId(this);
        if (method.equals("Extra/User/passwordsignin/")) {
            String psw = mUtil.queryData(this, "personPsw");
            params.add(new BasicNameValuePair("uid", phoneNum));
            params.add(new BasicNameValuePair("device", deviceId));
            params.add(new BasicNameValuePair("psw", psw));
            Log.i(TAG, "uid->" + phoneNum);
            Log.i(TAG, "device->" + deviceId);
        } else if (method.equals("Personal/User/get_user_info/")) {
            params.add(new BasicNameValuePair("uid", phoneNum));
            params.add(new BasicNameValuePair("token", token));
        } else if (method.equals("Extra/Driver/get_ad_info/")) {
            params.add(new BasicNameValuePair("uid", ""));
        }
        return params;
    }

    @Override
    public void backResult(String Result, int action) throws JSONException, Exception {
        // Sign-in and user-info replies both arrive as action 0. Which one it is comes from
        // method, not from the reply.
        if (action == 0) {// 登录
            // An empty reply, or one that is only an integer such as "3", counts as a failure:
            // stored data is cleared and the timer starts.
            if (!"".equals(Result) && !Validator.isInteger(Result)) {
                JSONObject json = new JSONObject(Result);
                boolean success = json.getBoolean("success");
                if (true == success) {
                    if (method.equals("Extra/User/passwordsignin/")) {//执行登录
                        // The token is kept in the field, and the same factory is reused for the
                        // user-info request.
                        token = json.get("data").toString();
                        method = "Personal/User/get_user_info/";
                        executeReq();
                    } else if (method.equals("Personal/User/get_user_info/")) {//执行获取数据
                        String md5Pw = mUtil.queryData(this, "personPsw");
                        UsersInfo mInfo = JSONHelper.parseObject(json.get("data").toString(), UsersInfo.class);
                        // The password value saved with the profile is read back from storage, not
                        // taken from the reply.
                        mUtil.storeUsersInfo(mInfo, this, token, md5Pw);
                        initData();
                    }
                } else {
                    Log.i(TAG, "errorMsg->" + json.get("errorMsg").toString());
                    // Clears stored data, then opens the home screen without a user.
                    mUtil.clearData(this);
                    initData();
                }
            } else {
                mUtil.clearData(this);
                initData();
            }
        } else if (5 == action) {//获取广告信息
            // Ads are saved only on success. Empty, integer or unsuccessful replies still go on to
            // updateUsersInfo.
            if (!"".equals(Result) && !Validator.isInteger(Result)) {
                JSONObject json = new JSONObject(Result);
                boolean success = json.getBoolean("success");
                if (true == success) {
                    AdvEntity mEntity = JSONHelper.parseObject(json.get("data").toString(), AdvEntity.class);
                    editor.putString("ad1", mEntity.getAd1());
                    editor.putString("ad2", mEntity.getAd2());
                    editor.putString("ad3", mEntity.getAd3());
                    editor.commit();
                }
            }
            updateUsersInfo();
        }
    }

    @Override
    protected void handlerPassMsg(int what, Object obj) {

    }

    @Override
    public void backResult(int status) {
        // Status 0 ends the wait: the timer stops, HomeActivity opens and this screen finishes.
        if (status == 0) {
            mTimingTask.stopScroll();
            openActivity(HomeActivity.class);
            finish();
        }
    }
}
