/*
 * Wraps the AMap location client so a caller can obtain one position fix and receive it through a
 * listener. The caller creates a LocationService with location() and calls init to build the
 * client and option. After setting mLocServiceListener, the caller calls startLbsLocation, which
 * picks the location mode from the isGps and isWifi flags and starts updates every 2000 ms. Each
 * update lands in onLocationChanged, which counts failures in the factory-wide counter and reports
 * either the fix with type 1 or null with type -1. stopLbsLocation releases the client, after
 * which init must run again before another start.
 */
package com.syvanex.busforpassengers.factory;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.syvanex.busforpassengers.net.ThreadPoolManager;
import com.syvanex.busforpassengers.net.ThreadPoolTaskData;
import com.syvanex.busforpassengers.util.AssistantUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;

public class LocbasedServiceFactory extends LocbasedServiceAbsFactory {
    private static final String TAG = AssistantUtil.makeLogTag(LocbasedServiceFactory.class);
    private ThreadPoolTaskData mTaskData;
    private ThreadPoolManager poolManager;
    private String cookieValue;
    private String method;
    private Context context;
    private List<NameValuePair> params;
    /**
     * Mode flags read when startLbsLocation runs; isGps takes precedence when both are true.
     */
    private boolean isGps=false;
    private boolean isWifi=false;
    public LocbasedServiceFactory(ThreadPoolTaskData taskData, ThreadPoolManager pool,Context context) {
        this.mTaskData = taskData;
        this.poolManager = pool;
        this.context=context;
    }

    @Override
    public LocationService location() {
        return new LocationService();
    }

    public abstract class LocationBaseFactory{
        protected abstract void init();
    }

    /**
     * Failure counter held on the factory, so every LocationService it creates shares it;
     * startLbsLocation resets it to zero.
     */
    private int loctionCount=0;
    public class LocationService extends LocationBaseFactory implements AMapLocationListener {
        /**
         * Both are created by init and dereferenced by startLbsLocation, so starting before init,
         * or after stopLbsLocation without a new init, fails on a null client.
         */
        private AMapLocationClient mlocationClient;
        private AMapLocationClientOption mLocationOption;
        @Override
        public void init() {
            //初始化定位
            mlocationClient = new AMapLocationClient(context.getApplicationContext());
            //设置定位回调监听
            mlocationClient.setLocationListener(this);
            //初始化AMapLocationClientOption对象
            mLocationOption = new AMapLocationClientOption();
        }
        public void startLbsLocation(){
            // Resetting here gives each start a fresh run of five attempts.
            loctionCount=0;
            // Each fix is requested with its address and with cached positions disabled, so every
            // callback reflects a new location attempt.
            mLocationOption.setNeedAddress(true);
            mLocationOption.setLocationCacheEnable(false);


            // Example: setGps(true) with setWifi(true) gives high-accuracy mode with GPS first and
            // no active Wi-Fi scan; both false gives device-sensor mode.
            if(true==isGps){
                mLocationOption.setGpsFirst(true);
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            }else if(true == isWifi){
                mLocationOption.setWifiActiveScan(true);
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            }
            else{
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
            }


            //设置定位间隔
            mLocationOption.setInterval(2000);
            //给定位客户端对象设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            //启动定位
            mlocationClient.startLocation();
        }
        public void stopLbsLocation(){
            // The null guard makes a second call, or a call before init, do nothing; nulling the
            // field marks the client as destroyed.
            if (null != mlocationClient) {
                mlocationClient.stopLocation();
                mlocationClient.onDestroy();
                mlocationClient = null;
            }
        }

        /**
         * 定位成功或连续失败5次后停止定位并回调结果
         */
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            Log.i(TAG,"amapLocation->"+amapLocation);
            if (amapLocation != null) {
                // Error code 0 means a successful fix. Setting the count to 5 means a later
                // failure callback pushes it to 6, so the failure report cannot follow a success.
                if (amapLocation.getErrorCode() == 0) {
                    loctionCount=5;
                    // stopLocation halts updates but keeps the client, so startLbsLocation can
                    // restart it without a new init.
                    mlocationClient.stopLocation();
                    mLocServiceListener.backLocationResult(amapLocation,1);
                    return;
                } else {
                    loctionCount = loctionCount+1;
                }
            } else {
                loctionCount = loctionCount+1;
            }
            // Example: five failed callbacks in a row take the count from 0 to 5 and trigger one
            // null report; further failures push it past 5 and report nothing. Both reports call
            // the listener without a null check, so it must be set before starting.
            if(5==loctionCount){
                mlocationClient.stopLocation();
                mLocServiceListener.backLocationResult(null,-1);
            }
        }


    }




    public LocationServiceListener mLocServiceListener;
    public void setmLocServiceListener(LocationServiceListener mLocServiceListener){
        this.mLocServiceListener=mLocServiceListener;
    }

    public interface LocationServiceListener {
        void backLocationResult(AMapLocation result,int type);
    }


    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
    public String getCookieValue() {
        return cookieValue;
    }

    public void setCookieValue(String cookieValue) {
        this.cookieValue = cookieValue;
    }

    public LocbasedServiceListener mServiceListener;
    public void setmServiceListener(LocbasedServiceListener mServiceListener){
        this.mServiceListener=mServiceListener;
    }


    public List<NameValuePair> getParams() {
        return params;
    }

    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }
    public interface LocbasedServiceListener {
        void backResult(String result,int type) throws JSONException, Exception;
    }

    public boolean isGps() {
        return isGps;
    }

    public void setGps(boolean gps) {
        isGps = gps;
    }

    public boolean isWifi() {
        return isWifi;
    }

    public void setWifi(boolean wifi) {
        isWifi = wifi;
    }
}
