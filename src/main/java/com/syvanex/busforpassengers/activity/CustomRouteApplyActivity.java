/*
 * Lets a passenger apply for a custom bus route by entering an expected price, a trip direction,
 * departure and return times, start and end points, repeat weekdays and remarks. Start and end
 * points come back from SearchActivity as broadcasts, and the receiver stores each name and its
 * coordinates. Tapping apply runs customRouteVlidate, shows a progress dialog and calls
 * executeReq, which posts the form built by getNameValuePair through AccountsFactory. The reply
 * arrives in backResult, which closes the progress dialog and shows either a success dialog or an
 * error.
 */
package com.syvanex.busforpassengers.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.util.Validator;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.rey.material.app.TimePickerDialog;
import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomRouteApplyActivity extends BaseActivity implements
		View.OnClickListener,AccountsFactory.PersonCenterListener,RadioGroup.OnCheckedChangeListener {
    private static final String TAG = CustomRouteApplyActivity.class.getSimpleName();
    
    /**
     * Shared by all three picker methods; each call replaces it with a fresh builder before
     * showing its dialog.
     */
    private Dialog.Builder builder=null;
    
    private AccountsFactory                      mFactory;
    private AccountsFactory.GenericAccount       mAccount;
	
	/**
	 * Read once, when the activity is constructed; it selects the light or dark style for the
	 * repeat-day dialog.
	 */
	private boolean  isLightTheme=ThemeManager.getInstance().getCurrentTheme() == 0;
    private android.app.Dialog progressDialog=null;
	
	private TextView                                mTitle;
	private EditText                                remarksEdt;
	private TextView                                startTime;
	private TextView                                endTime;
	private EditText                                estimatedPrice; 
	private TextView                                ic_startpoint;
	private TextView                                ic_endpoint;
	private RadioGroup                              mGroup;
	private RadioButton                             oneWay;
	private RadioButton                             returnRdb;
	private Button                                  apply;
	private TextView                                selDuplicateDate;
	private Button                                  applyChartered;
	private View                                    view;
	
	/**
	 * Seeded with the current time in initRecourse, so both time pickers first open at the current
	 * hour and minute.
	 */
	private Calendar mCalendar;
	private int      startHour;        
    private int      startMinute;
    
    /**
     * Holds the weekday labels last confirmed in the repeat-day dialog; getNameValuePair turns
     * them into the w1 to w7 flags.
     */
    private List<String>  mDateList;
    
    /**
     * Stay 0.0 until a broadcast for the matching point arrives, so those zeros are what gets sent
     * if no point was picked.
     */
    private double     start_lat = 0.0d;
    private double     start_lng = 0.0d;
    
    private double     end_lat = 0.0d;
    private double     end_lng = 0.0d;
    
    private BroadcastReceiver mBroadcastReceiver;
	
	
	@Override
	protected View initView() {
		view=getLayoutInflater().inflate(R.layout.custom_route_apply, null);
		Toolbar toolbar=(Toolbar)view.findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		mTitle=(TextView) toolbar.findViewById(R.id.toolbar_title);
		mTitle.setText("申请定制");
		ImageView back=(ImageView)view.findViewById(R.id.toolbar_back);
		back.setOnClickListener(this);
		estimatedPrice=(EditText) findView(R.id.estimatedPrice, view);
		remarksEdt=(EditText) findView(R.id.remarksEdt, view);
		mGroup=(RadioGroup) findView(R.id.mRadio, view);
		oneWay=(RadioButton) findView(R.id.oneWay, view);
		returnRdb=(RadioButton) findView(R.id.returnRdb, view);
		startTime=(TextView) findView(R.id.startTime, view);
		endTime=(TextView) findView(R.id.endTime, view);
		ic_startpoint=(TextView) findView(R.id.ic_startpoint, view);
		ic_endpoint=(TextView) findView(R.id.ic_endpoint, view);
		apply=(Button) findView(R.id.apply, view);
		selDuplicateDate=(TextView) findView(R.id.selDuplicateDate, view);
		applyChartered=(Button) findView(R.id.applyChartered, view);
		
		// Return trip is the default, so the return-time field starts out visible and required.
		returnRdb.setChecked(true);
		startTime.setOnClickListener(this);
		endTime.setOnClickListener(this);
		ic_startpoint.setOnClickListener(this);
		ic_endpoint.setOnClickListener(this);
		apply.setOnClickListener(this);
		selDuplicateDate.setOnClickListener(this);
		mGroup.setOnCheckedChangeListener(this);

		return view;
	}

	@Override
	protected void initRecourse() {
		mUtil.AddActivityList(this);
		poolManager.start();
		mCalendar= Calendar.getInstance();
		startHour = mCalendar.get(Calendar.HOUR_OF_DAY);
	    startMinute = mCalendar.get(Calendar.MINUTE);
	    mDateList=new ArrayList<String>();
	    
	    mFactory=new AccountsFactory(mTaskData, poolManager);
		mFactory.setmCenterListener(this);
		// The returned account object is what executeReq later starts with init().
		mAccount=mFactory.requestData();
		
		IntentFilter intentFilter = new IntentFilter();
		// Must match the action string onClick passes to SearchActivity, or point selections never
		// reach this screen.
		intentFilter.addAction("com.syvanex.busforpassengers.upAndOff");
		mBroadcastReceiver=new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// target 1 fills the start point and target 2 fills the end point; any other value
				// is ignored.
				int sign=intent.getExtras().getInt("target");
				String name=intent.getExtras().getString("name");
				if(1==sign){
					ic_startpoint.setText(name);
					start_lat=intent.getExtras().getDouble("lat");
					start_lng=intent.getExtras().getDouble("lng");
				}else if(2==sign){
					ic_endpoint.setText(name);
					end_lat=intent.getExtras().getDouble("lat");
					end_lng=intent.getExtras().getDouble("lng");
				}
			}	
		};
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		   case R.id.apply:
			 // The progress dialog is created here, before the request, because backResult
			 // dismisses it when the reply comes in.
			 if(true==customRouteVlidate()){
				 loadingProgressDialog("加载中...");
			     executeReq();
			 }
			 break;
		   case R.id.startTime:
			 // Departure time may only be picked once a direction is chosen.
			 if(!(true==oneWay.isChecked()||true==returnRdb.isChecked())){
				 showToast("请先选择您的出行路线，单程还是往返");
			 }else{
			     selectDepartureTime();
			 }
			 break;
		   case R.id.endTime:
			 if(true==returnRdb.isChecked()){
				 selectEndTime();
			 }else{
				 showToast("需要您的出行路线为往返，才能选择返程时间");
			 }
			 break;
		   case R.id.ic_startpoint:
			   // intent and bundle are inherited fields, so each tap overwrites the target and
			   // action keys in the same bundle before launching the search screen.
			   intent=new Intent(CustomRouteApplyActivity.this,SearchActivity.class);
			   bundle.putInt("target", 1);
			   bundle.putString("action", "com.syvanex.busforpassengers.upAndOff");
			   intent.putExtras(bundle);
			   startActivity(intent);
			 break;
		   case R.id.ic_endpoint:
			   intent=new Intent(CustomRouteApplyActivity.this,SearchActivity.class);
			   bundle.putInt("target", 2);
			   bundle.putString("action", "com.syvanex.busforpassengers.upAndOff");
			   intent.putExtras(bundle);
			   startActivity(intent);
			 break;
		   case R.id.selDuplicateDate:
			 selectDuplicateDate();
			 break;
		   case R.id.toolbar_back:
			  finish();
			 break;
		}
	}
	

	@Override
	protected void executeReq() {
		mFactory.setCookieValue("");
		mFactory.setMethod("Customline/User/put_line_custom_needs/");
        mFactory.setParams(getNameValuePair());
		mAccount.init();
	}
	
	/**
	 * Builds the request body in a fixed order: user identity values from stored data, both points
	 * with their coordinates, the price, the times, seven weekday flags and the remarks.
	 */
	private List<NameValuePair> getNameValuePair(){
		String             sName=ic_startpoint.getText().toString();
		String             eName=ic_endpoint.getText().toString();
		String             expectPrice=estimatedPrice.getText().toString();
		List<NameValuePair> mList=new ArrayList<NameValuePair>();
		mList.add(new BasicNameValuePair("uid", mUtil.queryData(this, "mobile")));
		mList.add(new BasicNameValuePair("token", mUtil.queryData(this, "token")));
		mList.add(new BasicNameValuePair("userid", mUtil.queryData(this, "id")));
		mList.add(new BasicNameValuePair("nickname", mUtil.queryData(this, "nickname")));
		mList.add(new BasicNameValuePair("startpoint_name", sName));
		// Coordinates are sent as Java double strings, so an unset point is sent as "0.0".
		mList.add(new BasicNameValuePair("startpoint_lat", start_lat+""));
		mList.add(new BasicNameValuePair("startpoint_lng", start_lng+""));
		mList.add(new BasicNameValuePair("endpoint_name", eName));
		mList.add(new BasicNameValuePair("endpoint_lat", end_lat+""));
		mList.add(new BasicNameValuePair("endpoint_lng", end_lng+""));
		mList.add(new BasicNameValuePair("price", expectPrice));
        // For a one-way trip backtime is sent empty. The radio group allows only one of the two
        // buttons to be checked at a time.
        if(true==oneWay.isChecked()){   
            mList.add(new BasicNameValuePair("starttime", startTime.getText().toString()));
            mList.add(new BasicNameValuePair("backtime",""));
        }
		if(true==returnRdb.isChecked()){
			mList.add(new BasicNameValuePair("starttime", startTime.getText().toString()));
			mList.add(new BasicNameValuePair("backtime", endTime.getText().toString()));
		}
		// Each weekday becomes a 0/1 flag. For example, choosing Monday and Friday sends w1=1 and
		// w5=1, and 0 for the other five.
		if(mDateList.contains("每周一")){
			mList.add(new BasicNameValuePair("w1","1"));
		}else{
			mList.add(new BasicNameValuePair("w1","0"));
		}
		if(mDateList.contains("每周二")){
			mList.add(new BasicNameValuePair("w2","1"));
		}else{
			mList.add(new BasicNameValuePair("w2","0"));
		}
		if(mDateList.contains("每周三")){
			mList.add(new BasicNameValuePair("w3","1"));
		}else{
			mList.add(new BasicNameValuePair("w3","0"));
		}
		if(mDateList.contains("每周四")){
			mList.add(new BasicNameValuePair("w4","1"));
		}else{
			mList.add(new BasicNameValuePair("w4","0"));
		}
		if(mDateList.contains("每周五")){
			mList.add(new BasicNameValuePair("w5","1"));
		}else{
			mList.add(new BasicNameValuePair("w5","0"));
		}
		if(mDateList.contains("每周六")){
			mList.add(new BasicNameValuePair("w6","1"));
		}else{
			mList.add(new BasicNameValuePair("w6","0"));
		}
		if(mDateList.contains("每周日")){
			mList.add(new BasicNameValuePair("w7","1"));
		}else{
			mList.add(new BasicNameValuePair("w7","0"));
		}
		mList.add(new BasicNameValuePair("remark", remarksEdt.getText().toString()));
		return mList;
	}

	@Override
	public void backResult(String result, int target)
			throws JSONException, Exception {
		progressDialog.dismiss();
		switch (target) {
		   case 0:
			if(!"".equals(result)&&!Validator.isInteger(result)){
			  JSONObject object=new JSONObject(result);
			  // On success the data field is only logged; the dialog's confirm button then leaves
			  // the screen.
			  boolean success=object.getBoolean("success");
			  if(true==success){
				Log.i(TAG, "success->"+object.get("data").toString());
				applySuccessDialog("恭喜你，申请成功！");
			  }else{
				object.getInt("errorCode");
				String errMsg=object.get("errorMsg").toString();
				showToast(errMsg);
				Log.i(TAG, "errorMsg->"+errMsg);	
			  }	
			}else{
				mUtil.genericAlertDialg(this, getString(R.string.reqFail), 0);
			}
			break;
		}
	}

	@Override
	protected void handlerPassMsg(int target, Object o) {
	}
	
	/**
	 * Checks the fields in a fixed order and shows a toast for the first one that fails; true is
	 * returned only when every check passes. Unpicked fields are detected by their text still
	 * equalling the layout's placeholder text.
	 */
	private boolean customRouteVlidate(){
		boolean falg=false;
		String   es_price=estimatedPrice.getText().toString();
		String   remarks=remarksEdt.getText().toString();
		String   startTime_t=startTime.getText().toString();
		String   endTime_t=endTime.getText().toString();
		String   ic_start=ic_startpoint.getText().toString();
		String   ic_end=ic_endpoint.getText().toString();
		String   selDate=selDuplicateDate.getText().toString();
		
        if(es_price.equals("")){
			showToast("请输入预估价格");
		}else if(!Validator.isInteger(es_price)){
			showToast("输入价格格式错误，请检查");
			// A non-integer price is cleared so the user retypes it.
			estimatedPrice.setText("");
		}else if(!(true==oneWay.isChecked()||true==returnRdb.isChecked())){
			showToast("请选择您的线路是单程还是往返");
		}else if(startTime_t.equals("请选择出发时间")){
			showToast("请选择出发时间");
		}else if(endTime_t.equals("请选择返程时间")&&true==returnRdb.isChecked()){
			showToast("请选择返程时间");
		}else if(ic_start.equals("请选择起始点")){
			showToast("请选择起始点");	    
		}else if(ic_end.equals("请选择终点")){
			showToast("请选择终点");
		}else if(selDate.equals("请选择重复日期")){
			showToast("请选择重复日期");
		}else if(true==Validator.isInteger(es_price)){		
			   if(Integer.parseInt(es_price)>200){
				  showToast("预估价格不能超过200元");
			   }else{
				  falg=true; 
			   }
		}else{
			falg=true;
		}
		return falg;
	}
	 
	/**
	 * Opens a time picker preset to the last chosen departure time, which is the current time on
	 * first use.
	 */
	private void selectDepartureTime(){
		builder=new TimePickerDialog.Builder(R.style.Material_App_Dialog_TimePicker_Light, startHour, startMinute){
			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				TimePickerDialog dialog = (TimePickerDialog) fragment.getDialog();

				startHour = dialog.getHour();
	            startMinute = dialog.getMinute();
	           
	            // Hour and minute are not zero-padded, so 8 and 5 become "8:05"-style text written
	            // as "8:5:00".
	            String setDate=startHour+":"+startMinute+":00";
	            startTime.setText(setDate);

				super.onPositiveActionClicked(fragment);
			}

			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);
			}
		};
		((TimePickerDialog.Builder)builder).hour(startHour).minute(startMinute);
		((TimePickerDialog.Builder)builder).positiveAction("确定").negativeAction("取消");
		
		DialogFragment fragment=DialogFragment.newInstance(builder);
		fragment.show(getSupportFragmentManager(), null);
		
	}
	
	/**
	 * Preset to the departure hour and minute rather than to a previous return time. The chosen
	 * value is stored only in the field's text, not in any field of the class.
	 */
	private void selectEndTime(){
		builder=new TimePickerDialog.Builder(R.style.Material_App_Dialog_TimePicker_Light, startHour, startMinute){
			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				TimePickerDialog dialog = (TimePickerDialog) fragment.getDialog();

				int endHour = dialog.getHour();
	            int endMinute = dialog.getMinute();
	           
	            // Uses the same unpadded H:M:00 format as the departure time.
	            String setDate=endHour+":"+endMinute+":00";
	            endTime.setText(setDate);
	            Log.e("msg",setDate);
				super.onPositiveActionClicked(fragment);
			}

			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);
			}
		};
		((TimePickerDialog.Builder)builder).hour(startHour).minute(startMinute);
		((TimePickerDialog.Builder)builder).positiveAction("确定").negativeAction("取消");
		
		DialogFragment fragment=DialogFragment.newInstance(builder);
		fragment.show(getSupportFragmentManager(), null);
	}
	
	/**
	 * Multi-choice weekday dialog. Confirming replaces mDateList with the checked labels and shows
	 * them joined by commas and ending with a period, for example "A, B.".
	 */
	private void selectDuplicateDate(){
		builder = new SimpleDialog.Builder(isLightTheme?R.style.SimpleDialogLight:R.style.SimpleDialog){

			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				CharSequence[] values=getSelectedValues();
				// A null selection leaves both the previous list and the previous label unchanged.
				if(values!=null){
					// keep only the latest selection
					mDateList.clear();
					StringBuffer sb=new StringBuffer();
					for(int i=0;i<values.length;i++){
						Log.i(TAG, "value->"+values[i]);
						mDateList.add((String)values[i]);
						sb.append(values[i]).append(i == values.length - 1 ? "." : ", ");
					}
					selDuplicateDate.setText(sb.toString());
				}
				super.onPositiveActionClicked(fragment);
			}

			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);
			}
		};
		
		((SimpleDialog.Builder)builder).multiChoiceItems(new String[]{"每周一", "每周二", "每周三",
				"每周四","每周五","每周六","每周日"})
		.title("选择重复时间").positiveAction("确定")
		.negativeAction("取消");
		
		DialogFragment fragment = DialogFragment.newInstance(builder);
		fragment.show(getSupportFragmentManager(), null);
	}
	
	/**
	 * Full-width confirmation dialog; its confirm button calls onBackPressed, which finishes the
	 * activity.
	 */
	private void applySuccessDialog(String msg){
		boolean isLightTheme=ThemeManager.getInstance().getCurrentTheme() == 0;
		Dialog.Builder builder = new SimpleDialog.Builder(isLightTheme?R.style.SimpleDialogLight:R.style.SimpleDialog){

			@Override
			protected void onBuildDone(Dialog dialog) {
				dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				super.onPositiveActionClicked(fragment);
				onBackPressed();
			}

			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);
			}
			
		};
		
	    ((SimpleDialog.Builder)builder).message(msg)
	    .title("提示框").positiveAction("确认");
			DialogFragment fragment = DialogFragment.newInstance(builder);
			fragment.show(getSupportFragmentManager(), null);
	  }
	
	private void loadingProgressDialog(String msg){
		// Stored in a field so backResult can dismiss the same dialog.
		progressDialog=mUtil.ShowMyDialog(CustomRouteApplyActivity.this, msg);
		progressDialog.show();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId==oneWay.getId()){
			endTime.setVisibility(View.GONE);
		}
		if(checkedId==returnRdb.getId()){
			endTime.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call made in initRecourse.
		unregisterReceiver(mBroadcastReceiver);
	}
}
