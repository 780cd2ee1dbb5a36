/*
 * Shows a map screen that sends one server request and draws markers from the reply. initView
 * builds the toolbar, sets the title from the "name" extra and gets the map. initRecourse then
 * reads method and driverid from the extras, starts the shared pool, sets up an AccountsFactory
 * with this activity as its listener, and calls executeReq. executeReq shows a progress dialog and
 * sends uid, token and either rid or driverid. backResult closes that dialog, clears the map, and
 * adds one marker for the vehicle or one marker for each line stop that has coordinates. method
 * decides both the request parameter and how the reply is parsed.
 */
package com.syvanex.busforpassengers.activity;

import android.app.Dialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.mode.DeviceInfoEntity;
import com.syvanex.busforpassengers.mode.SelectSiteEntity;
import com.syvanex.busforpassengers.util.AppConstant;
import com.syvanex.busforpassengers.util.JSONHelper;
import com.syvanex.busforpassengers.util.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图页：extras里的method决定显示什么。
 * Personal/User/get_driver_gps：车辆最后的位置（driverid为司机id，另有driverName、drivermobile）；
 * Constline/User/get_line_detail/：线路的上车点与终点（driverid为线路id）。
 */
public class PassengersMapActivity extends BaseActivity implements View.OnClickListener, AccountsFactory.PersonCenterListener {
    private static final String TAG = PassengersMapActivity.class.getSimpleName();
    private View view;
    private TextView mTitle;
    private TextView driverInfo;
    private AMap aMap;
    /**
     * Overwritten from the extras in initRecourse. If the extra is missing, method becomes null,
     * both checks against GET_LINE_DETAIL fail, and the screen takes the vehicle-position path.
     */
    private String method = "";
    /**
     * Holds a driver id or a line id, depending on method. It is sent under the name rid or
     * driverid to match.
     */
    private String driverid = "";
    private AccountsFactory mFactory;
    private AccountsFactory.GenericAccount mAccount;
    /**
     * Stays null until executeReq shows the dialog, so backResult depends on executeReq having run
     * first.
     */
    private Dialog progressDialog = null;

    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.passengers_map, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // The intent must carry extras; if getExtras returns null here, this line throws before
        // the screen is built.
        mTitle.setText(getIntent().getExtras().getString("name"));
        ImageView backButton = (ImageView) view.findViewById(R.id.toolbar_back);
        backButton.setOnClickListener(this);
        driverInfo = (TextView) findView(R.id.driverInfo, view);
        // mTitle is kept as a field because backResult uses its text as the title of the vehicle
        // marker.
        aMap = ((MapView) findView(R.id.map, view)).getMap();
        return view;
    }

    @Override
    protected void initRecourse() {
        mUtil.AddActivityList(this);
        // Must run before the request in executeReq, because ThreadPoolManager creates its pool
        // only in start.
        poolManager.start();
        method = getIntent().getExtras().getString("method");
        driverid = getIntent().getExtras().getString("driverid");
        String driverName = getIntent().getExtras().getString("driverName");
        // 司机信息只有查看车辆位置时才有
        if (driverName != null) {
            driverInfo.setText("司机：" + driverName + "    电话：" + getIntent().getExtras().getString("drivermobile"));
        } else {
            driverInfo.setVisibility(View.GONE);
        }
        mFactory = new AccountsFactory(mTaskData, poolManager);
        mFactory.setmCenterListener(this);
        // The account object is created only once. executeReq only changes the factory's method
        // and params and then calls init on this same object.
        mAccount = mFactory.requestData();
        executeReq();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void executeReq() {
        // Shown before the request is sent, so that backResult has a dialog to dismiss.
        loadingProgressDialog("加载中...");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // uid is set to the stored mobile number, not to a numeric user id. Both this value and
        // the token come from mUtil.queryData.
        params.add(new BasicNameValuePair("uid", mUtil.queryData(this, "mobile")));
        params.add(new BasicNameValuePair("token", mUtil.queryData(this, "token")));
        // 线路详情按线路id（rid）查询，车辆位置按司机id查询
        if (AppConstant.GET_LINE_DETAIL.equals(method)) {
            params.add(new BasicNameValuePair("rid", driverid));
        } else {
            params.add(new BasicNameValuePair("driverid", driverid));
        }
        // The cookie is reset to empty before every request.
        mFactory.setCookieValue("");
        mFactory.setMethod(method);
        mFactory.setParams(params);
        mAccount.init();
    }

    /**
     * Only target 0 is handled, but the dialog is dismissed first for every target. An empty
     * reply, or a reply that Validator.isInteger accepts, counts as a failed request and shows the
     * generic reqFail alert. Any other reply must be a JSON object with a boolean success field.
     * If that field is missing, getBoolean throws JSONException, which this method declares.
     */
    @Override
    public void backResult(String res, int target) throws JSONException, Exception {
        progressDialog.dismiss();
        if (target == 0) {
            if (!"".equals(res) && !Validator.isInteger(res)) {
                JSONObject json = new JSONObject(res);
                boolean success = json.getBoolean("success");
                if (true == success) {
                    // Old markers are removed only when the reply succeeds, so a failed reply
                    // leaves the map as it was.
                    aMap.clear();
                    // data is read as a string and then parsed again into the entity class that
                    // matches method.
                    String data = json.get("data").toString();
                    if (AppConstant.GET_LINE_DETAIL.equals(method)) {
                        SelectSiteEntity mSite = JSONHelper.parseObject(data, SelectSiteEntity.class);
                        // There are up to three boarding points and one end point. addPoint skips
                        // any point without coordinates, so a line with one boarding point gets
                        // two markers.
                        addPoint(mSite.getStartpoint1_lat(), mSite.getStartpoint1_lng(), mSite.getStartpoint1_name());
                        addPoint(mSite.getStartpoint2_lat(), mSite.getStartpoint2_lng(), mSite.getStartpoint2_name());
                        addPoint(mSite.getStartpoint3_lat(), mSite.getStartpoint3_lng(), mSite.getStartpoint3_name());
                        addPoint(mSite.getEndpoint_lat(), mSite.getEndpoint_lng(), mSite.getEndpoint_name());
                    } else {
                        DeviceInfoEntity mDevice = JSONHelper.parseObject(data, DeviceInfoEntity.class);
                        // The vehicle marker takes the screen title, which came from the "name"
                        // extra.
                        addPoint(mDevice.getLastlat(), mDevice.getLastlng(), mTitle.getText().toString());
                    }
                } else {
                    // A failed reply must carry an integer errorCode, or getInt throws
                    // JSONException. The code is passed to mUtil.errorCodeAlertMessage.
                    int errorCode = json.getInt("errorCode");
                    mUtil.errorCodeAlertMessage(this, errorCode, 0);
                }
            } else {
                mUtil.genericAlertDialg(this, getString(R.string.reqFail), 0);
            }
        }
    }

    /**
     * 没有使用的站点经纬度为空字符串，不标注。
     */
    private void addPoint(String lat, String lng, String title) {
        // Both values must be non-null and non-empty. For lat "31.23" and lng "121.47" the marker
        // goes at LatLng(31.23, 121.47). A non-numeric string makes Double.valueOf throw
        // NumberFormatException.
        if (lat != null && !"".equals(lat) && lng != null && !"".equals(lng)) {
            aMap.addMarker(new MarkerOptions().position(new LatLng(Double.valueOf(lat), Double.valueOf(lng))).title(title));
        }
    }

    @Override
    public void onClick(View view) {
        // initView attaches this listener only to the toolbar back icon, so that is the only case
        // that does anything.
        switch (view.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Messages sent to mHandler are ignored on this screen.
     */
    @Override
    protected void handlerPassMsg(int target, Object obj) {

    }

    /**
     * The dialog is stored in progressDialog so that backResult can dismiss it.
     */
    private void loadingProgressDialog(String msg) {
        progressDialog = mUtil.ShowMyDialog(this, msg);
        progressDialog.show();
    }
}
