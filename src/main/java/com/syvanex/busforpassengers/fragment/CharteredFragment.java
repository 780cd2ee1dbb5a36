/*
 * Collects a charter-bus request (contact phone, one-way or return trip, departure and return
 * times, start and end points, passenger count) and submits it to the server. Start and end points
 * are chosen in SearchActivity, which broadcasts the choice back; UpAndOffLineReceiver updates the
 * fields and saves them in settings, and initRecourse restores them on the next view creation.
 * Times come from a date/time bottom sheet, and compareTime checks their order. The apply button
 * checks login, validation and time order, shows a progress dialog, then executeReq posts the form
 * through AccountsFactory. Its listener closes the dialog and shows a success dialog or the
 * server's error text.
 */
package com.syvanex.busforpassengers.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.activity.SearchActivity;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.util.Validator;
import com.rey.material.app.BottomSheetDialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.rey.material.drawable.ThemeDrawable;
import com.rey.material.util.ViewUtil;
import com.rey.material.widget.Button;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the time, point and apply views and as the listener for the
 * trip-type radio group; the receiver is registered in initRecourse and unregistered in
 * onDestroyView.
 */
public class CharteredFragment extends BaseFragment implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {

    private static final String TAG = CharteredFragment.class.getSimpleName();
    /**
     * Trip type sent as "type": 1 for one-way, 2 for return, set in onClick just before executeReq
     * runs.
     */
    private int type;
    private TextView chTelNum;          //联系电话
    /**
     * The four coordinates start at 0.0, are loaded from saved strings in initRecourse, and are
     * replaced by the receiver; executeReq uses them for the distance and the request fields.
     */
    private double start_lat = 0.0;  //起点维度
    private double start_lng = 0.0;     //起点经度
    private double end_lat = 0.0;    //终点纬度
    private double end_lng = 0.0;       //终点经度

    private RadioButton oneWay;         //单程
    private RadioButton returnRdb;      //往返
    private LinearLayout backTimeLayout;//返程时间布局

    private TextView charteredTime;     //包车时间/单程
    private TextView roundTripTime;     //包车时间/往返
    private TextView startPoint;        //出发点
    private TextView endPoint;          //终点
    private EditText passengersNum;     //要输入的乘车人数
    private Button applyChartered;      //申请包车按钮

    private AccountsFactory mFactory;
    private AccountsFactory.GenericAccount mAccount;
    private RadioGroup mGroup;
    private UpAndOffLineReceiver mReceiver;
    //加载 数据的dialog
    private Dialog progressDialog = null;
    private com.rey.material.app.Dialog.Builder builder = null;
    private boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
    /**
     * Recreated on each showBottomSheet call; the submit and cancel handlers dismiss whichever
     * sheet is current.
     */
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Date and time pieces written by the picker listeners and joined as date + " " + time for
     * parsing on submit; neither is zero-padded.
     */
    private String date = "";
    private String time = "";

    @Nullable
    @Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
		View rootView = inflater.inflate(R.layout.chartered, container, false);
        chTelNum = (TextView)findView(R.id.ch_tel,rootView);
        charteredTime = (TextView)findView(R.id.charteredTime,rootView);
        roundTripTime = (TextView)findView(R.id.roundTripTime,rootView);
        startPoint = (TextView)findView(R.id.startPoint,rootView);
        endPoint = (TextView)findView(R.id.endPoint,rootView);
        passengersNum = (EditText)findView(R.id.passengersNum,rootView);
        oneWay = (RadioButton)findView(R.id.chOneWay,rootView);
        returnRdb = (RadioButton)findView(R.id.chReturnRdb,rootView);
        applyChartered = (Button)findView(R.id.applyChartered,rootView);
        backTimeLayout = (LinearLayout)findView(R.id.backTimeLayout,rootView);
        mGroup = (RadioGroup)findView(R.id.mGroup,rootView);
        // Return trip is the default, set before the group listener is attached, so
        // onCheckedChanged is not called for it here.
        returnRdb.setChecked(true);

        charteredTime.setOnClickListener(this);
        roundTripTime.setOnClickListener(this);
        startPoint.setOnClickListener(this);
        endPoint.setOnClickListener(this);
        applyChartered.setOnClickListener(this);
        mGroup.setOnCheckedChangeListener(this);
        // Must run after the views are bound, because it writes the saved phone, points and
        // coordinates into them.
        initRecourse();
		return rootView;
	}

    @Override
    protected void initRecourse(){
        // The account is obtained once here and reused by every executeReq call.
        mFactory = new AccountsFactory(mTaskData,poolManager);
        mAccount = mFactory.requestData();
        mReceiver = new UpAndOffLineReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // This action must match the "action" extra that onClick passes to SearchActivity, or the
        // chosen points never reach the receiver.
        intentFilter.addAction("com.syvanex.busforpassengers.charter");
        getActivity().registerReceiver(mReceiver,intentFilter);

        chTelNum.setText(mUtil.queryData(getActivity(),"mobile"));
        // The default texts are the same placeholders charteredVlidate compares against, so a
        // point that was never chosen fails validation.
        startPoint.setText(settings.getString("chsPoint","你从哪里上车"));
        endPoint.setText(settings.getString("chePoint","你要去哪里"));
        // Saved coordinates are strings written by the receiver as ""+double, so they parse back
        // to the same values; a missing key parses "0" to 0.0, and non-numeric text would throw
        // NumberFormatException.
        start_lat = Double.valueOf(settings.getString("chsLat","0"));
        start_lng = Double.valueOf(settings.getString("chsLng","0"));
        end_lat = Double.valueOf(settings.getString("cheLat","0"));
        end_lng = Double.valueOf(settings.getString("cheLng","0"));
    }

    @Override
    protected void initData() throws JSONException {
    }

    @Override
	protected void handlerPassMsg(int target, Object obj) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.charteredTime:
                // Opens the picker in mode 0, which sets the departure time.
                if(oneWay.isChecked() || returnRdb.isChecked()){
                    showBottomSheet(0);
                }else{
                    showToast("请先选择您的出行路线，单程还是往返");
                }
                break;
            case R.id.roundTripTime:
                // The return time can be picked only on a return trip; mode 1 checks it against
                // the departure time before accepting it.
                if(returnRdb.isChecked()){
                    showBottomSheet(1);
                }else{
                    showToast("请先选择您的出行路线，单程还是往返");
                }
                break;
            case R.id.startPoint:
                // Target 1 marks a start-point search and 2 an end-point search; SearchActivity is
                // expected to broadcast the same target back so the receiver knows which field to
                // fill.
                intent = new Intent(getActivity(),SearchActivity.class);
                bundle.putInt("target", 1);
                bundle.putString("action", "com.syvanex.busforpassengers.charter");
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                break;
            case R.id.endPoint:
                intent = new Intent(getActivity(),SearchActivity.class);
                bundle.putInt("target", 2);
                bundle.putString("action", "com.syvanex.busforpassengers.charter");
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                break;
            case R.id.applyChartered:
                // A null login state opens the login dialog; any non-null value other than "1"
                // does nothing.
                String loginState = mUtil.queryData(getActivity(),"loginState");
                if(null != loginState){
                    if (loginState.equals("1")) {
                        if(true == charteredVlidate()){
                            String startTime = null;
                            String endTime = null;
                            // For one-way, compareTime checks the chosen departure against the
                            // current time, so the departure must lie in the future. For a return
                            // trip, the return time must be later than the departure time.
                            if(oneWay.isChecked()){
                                type = 1;
                                Calendar calendar = Calendar.getInstance();
                                SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                startTime = mFormat.format(calendar.getTime());
                                endTime = charteredTime.getText().toString();
                            }else if(returnRdb.isChecked()){
                                type = 2;
                                startTime = charteredTime.getText().toString();
                                endTime = roundTripTime.getText().toString();
                            }
                            // Only a strictly later end time (compareTo result 1) shows the
                            // progress dialog and sends the request; the dialog must exist before
                            // executeReq, because the listener dismisses it.
                            if(1 == compareTime(startTime,endTime)){
                                loadingProgressDialog("加载中...");
                                executeReq();
                            }
                        }
                    }
                } else {
                    mUtil.loginDialog(getActivity());
                }
                break;
        }
	}

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Hides the return-time row for one-way trips and shows it for return trips.
        if(checkedId == oneWay.getId()){
            backTimeLayout.setVisibility(View.GONE);
        }
        if (checkedId == returnRdb.getId()) {
            backTimeLayout.setVisibility(View.VISIBLE);
        }
    }

	@Override
	protected void executeReq() {
        // Values are read back from the views and are assumed to have passed charteredVlidate and
        // compareTime in onClick.
        String startName = startPoint.getText().toString();
        String endName = endPoint.getText().toString();
        String taskdate = charteredTime.getText().toString();
        String backdate = roundTripTime.getText().toString();
        String maxseat = passengersNum.getText().toString();
        // Distance is derived by mUtil from the four coordinates and sent as "miles".
        String distance = mUtil.getDistances(start_lat,start_lng,end_lat,end_lng,getActivity());

        List<NameValuePair> arrayPairList = new ArrayList<NameValuePair>();
        arrayPairList.add(new BasicNameValuePair("uid",mUtil.queryData(getActivity(),"mobile")));
        arrayPairList.add(new BasicNameValuePair("token", mUtil.queryData(getActivity(), "token")));
        arrayPairList.add(new BasicNameValuePair("userid", mUtil.queryData(getActivity(), "id")));
        arrayPairList.add(new BasicNameValuePair("nickname", mUtil.queryData(getActivity(), "nickname")));
        arrayPairList.add(new BasicNameValuePair("startpoint_name", startName));
        arrayPairList.add(new BasicNameValuePair("startpoint_lat",""+start_lat));
        arrayPairList.add(new BasicNameValuePair("startpoint_lng", "" + start_lng));
        arrayPairList.add(new BasicNameValuePair("endpoint_name", endName));
        arrayPairList.add(new BasicNameValuePair("endpoint_lat", "" + end_lat));
        arrayPairList.add(new BasicNameValuePair("endpoint_lng", "" + end_lng));
        arrayPairList.add(new BasicNameValuePair("type","" + type));
        // backdate is sent only for return trips; for one-way trips the return-time text is
        // ignored.
        if(true == returnRdb.isChecked()){
            arrayPairList.add(new BasicNameValuePair("backdate", backdate));
        }
        // taskdate is the departure text as formatted by the picker, "yyyy-MM-dd HH:mm:ss".
        arrayPairList.add(new BasicNameValuePair("taskdate", taskdate));
        arrayPairList.add(new BasicNameValuePair("maxseat", maxseat));
        arrayPairList.add(new BasicNameValuePair("miles", distance));

        // The request is set up by clearing the cookie, setting the endpoint path and the
        // parameter list, then starting the account and attaching the result listener.
        mFactory.setCookieValue("");
        mFactory.setMethod("Rent/User/put_line_rent_needs/");
        mFactory.setParams(arrayPairList);
        mAccount.init();
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
            @Override
            public void backResult(final String res,int target) throws JSONException, Exception {
                // progressDialog was set by loadingProgressDialog in onClick before this request
                // started.
                progressDialog.dismiss();
                if(target == 0){
                    // An empty body, or one that is a bare integer, is treated as a failed request
                    // and shows the generic failure alert instead of being parsed as JSON.
                    if("".equals(res) || Validator.isInteger(res)){
                        mUtil.genericAlertDialg(getActivity(),getString(R.string.reqFail),0);
                    }else{
                        JSONObject json= new JSONObject(res);
                        boolean success = json.getBoolean("success");
                        if(true == success){
                            applySuccessDialog("恭喜你，包车订单提交成功，请耐心等等审核！");
                        }else{
                            json.getInt("errorCode");
                            // On failure, the server's errorMsg is shown to the user as a toast
                            // and logged.
                            String errorMsg = json.get("errorMsg").toString();
                            showToast(errorMsg);
                            Log.i(TAG,"errorMsg->" + errorMsg);
                        }
                    }
                }
            }
        });
	}

    /**
     * Builds a fresh date/time sheet: target 0 fills the departure time and target 1 the return
     * time.
     */
    private void showBottomSheet(final int target){
        final Calendar calendar = Calendar.getInstance();
        mBottomSheetDialog = new BottomSheetDialog(getActivity(),R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.select_date_time,null);
        ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));
        DatePicker mDatePicker =  (DatePicker)v.findViewById(R.id.datePicker);
        TimePicker mTimePicker =(TimePicker)v.findViewById(R.id.timePicker);
        mTimePicker.setIs24HourView(true);
        mDatePicker.setEnabled(true);
        Button sumbit = (Button)v.findViewById(R.id.sheetSure);
        Button cancel = (Button)v.findViewById(R.id.sheetCancel);
        // The minimum date is now, so past days can't be chosen; earlier times on today's date are
        // caught later by compareTime.
        mDatePicker.setMinDate(calendar.getTimeInMillis());
        final int year = calendar.get(Calendar.YEAR);
        final int monthOfYear = calendar.get(Calendar.MONTH)+1;
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);

        // Preset to the current moment so that submitting without touching the pickers still
        // yields a value; at 9:05 this gives "9:5:00", which parses and then formats as
        // "09:05:00".
        time = hour+":"+minute+":00";
        date = year+"-"+monthOfYear+"-"+day;
        // Re-initialising with the picker's own current values only attaches the listener;
        // DatePicker months are 0-based, hence the +1.
        mDatePicker.init(mDatePicker.getYear(),mDatePicker.getMonth(),mDatePicker.getDayOfMonth(), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                int month = monthOfYear+1;
                date = year + "-" + month + "-" + dayOfMonth;
            }
        });
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                time = hourOfDay+":"+minute+":00";
            }
        });
            sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(true == bottomSheetVlidate()){
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date mDate = dateFormat.parse(date + " " + time);
                        // A departure time is stored without comparison, while a return time is
                        // kept only if compareTime finds it later than the departure text.
                        if(target == 0){
                            charteredTime.setText(dateFormat.format(mDate));
                        }else if(1 == target){
                            String startTime = charteredTime.getText().toString();
                            String endTime = dateFormat.format(mDate);
                            if(1 == compareTime(startTime,endTime)){
                                roundTripTime.setText(dateFormat.format(mDate));
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The sheet closes after any submit that passes the check, even if parsing
                    // failed or compareTime rejected the return time.
                    mBottomSheetDialog.dismiss();
                }
            }

            private boolean bottomSheetVlidate(){
                boolean ret = false;
                if("".equals(date)){
                    showToast("请选择日期");
                }else if("".equals(time)){
                    showToast("请选择时间");
                }else{
                    ret = true;
                }
                return ret;
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });

        mBottomSheetDialog.contentView(v).show();
    }

    /**
     * Shows a confirmation dialog whose positive action switches the activity's tab host to its
     * first tab and opens the drawer from the start edge.
     */
    private void applySuccessDialog(String msg){
        boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
        // The dialog style follows the current theme: theme 0 uses the light style.
        com.rey.material.app.Dialog.Builder builder = new SimpleDialog.Builder(isLightTheme?R.style.SimpleDialogLight:R.style.SimpleDialog) {
            @Override
            protected void onBuildDone(com.rey.material.app.Dialog dialog) {
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                FragmentTabHost mTabHost = (FragmentTabHost)getActivity().findViewById(android.R.id.tabhost);
                mTabHost.setCurrentTab(0);
                DrawerLayout mDrawerLayout =(DrawerLayout)getActivity().findViewById(R.id.drawer_layout);
                mDrawerLayout.openDrawer(Gravity.START);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        ((SimpleDialog.Builder)builder).message(msg).title("提示框").positiveAction("确认");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getActivity().getSupportFragmentManager(), null);
    }

	/**
	 * Checks the fields in order and toasts only the first problem; any failure returns false. The
	 * compared strings must match the placeholder texts exactly.
	 */
	private boolean charteredVlidate(){
        boolean ret = false;
        String charTimeText = charteredTime.getText().toString();
        String roundTripTimeT = roundTripTime.getText().toString();
        String startPointT = startPoint.getText().toString();
        String endPointT = endPoint.getText().toString();
        String pepNum = passengersNum.getText().toString();
        if(!oneWay.isChecked() && !returnRdb.isChecked()){
            showToast("请选择您的线路是单程还是往返");
        }else if(charTimeText.equals("请选择包车时间")){
            showToast("请选择包车时间");
        }else if(roundTripTimeT.equals("请选择返回时间（如果往返）") && true == returnRdb.isChecked()){
            showToast("请选择返回时间（如果往返）");
        }else if(startPointT.equals("你从哪里上车")){
            showToast("请选择起始位置");
        }else if(endPointT.equals("你要去哪里")){
            showToast("请选择终点位置");
        }else if(pepNum.equals("")){
            showToast("请输入乘车人数");
        }else if(true == Validator.isInteger(pepNum)){
            if(Integer.parseInt(pepNum) > 99){
                showToast("包车人数不能超过99人");
            }else{
                ret = true;
            }
        }else{
            ret = true;
        }
        return ret;
    }

    /**
     * Returns the end-versus-start comparison: 1 when the end time is later, -1 when it is
     * earlier, 0 when equal. Any result other than 1 resets the return-time text and shows a
     * toast. For example, a start of 10:00:00 and an end of 09:00:00 on the same day gives -1.
     */
    public int compareTime(String startTime,String endTime){
        int ret =0;
        Log.i(TAG,"startTime->" + startTime);
        Log.i(TAG,"endTime->" + endTime);
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date mStartDate = mFormat.parse(startTime);
            Date mEndDate = mFormat.parse(endTime);
            // Date.compareTo yields -1, 0 or 1; if either string fails to parse, ret stays 0 and
            // is reported through the same-time branch.
            ret = mEndDate.compareTo(mStartDate);
            Log.i(TAG,"result->" + ret);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(1 == ret){}
        else if(-1 == ret){
            roundTripTime.setText("请选择返回时间（如果往返）");
            showToast("返程日期必须大于出行日期");
            ret = -1;
        }else if(ret == 0){
            roundTripTime.setText("请选择返回时间（如果往返）");
            showToast("返程日期不能和出行日期相同");
            ret = 0;
        }else{
            roundTripTime.setText("请选择返回时间（如果往返）");
            showToast("选择时间错误，请重新选择");
            ret = -2;
        }
        return ret;
    }

    private void loadingProgressDialog(String msg){
        // Kept in a field so the request listener in executeReq can dismiss it.
        progressDialog = mUtil.ShowMyDialog(getActivity(),msg);
        progressDialog.show();
    }

    /**
     * Fills the start point for target 1 and the end point for target 2, and ignores any other
     * target. It saves the name and coordinates under the same keys that initRecourse reads, so
     * the choice survives the view being recreated.
     */
    public class UpAndOffLineReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent data) {
            // Assumes the broadcast carries extras; the latitude and longitude default to 0.0 when
            // absent.
            int target = data.getExtras().getInt("target");
            String name = data.getExtras().getString("name");
            if(1 == target){
                startPoint.setText(name);
                start_lat = data.getExtras().getDouble("lat");
                start_lng = data.getExtras().getDouble("lng");
                editor.putString("chsPoint",name);
                editor.putString("chsLat",""+start_lat);
                editor.putString("chsLng",""+start_lng);
                editor.commit();
            }else if(2 == target){
                endPoint.setText(name);
                end_lat = data.getExtras().getDouble("lat");
                end_lng = data.getExtras().getDouble("lng");
                editor.putString("chePoint",name);
                editor.putString("cheLat",""+end_lat);
                editor.putString("cheLng",""+end_lng);
                editor.commit();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initRecourse, which runs on every onCreateView, so each
        // view creation has exactly one matching unregister.
        getActivity().unregisterReceiver(mReceiver);
    }
}
