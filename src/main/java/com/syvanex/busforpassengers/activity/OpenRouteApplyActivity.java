/*
 * Lets a passenger request a new shuttle route by choosing a departure time, a return time, a
 * boarding point and an alighting point, then posting them through AccountsFactory. initView wires
 * the toolbar, fields and click handlers. initRecourse sets up the factory, seeds the picker time
 * with the current clock and registers a receiver that fills in picked points and their
 * coordinates. A click on apply runs openRouteVlidate, shows a progress dialog and calls
 * executeReq. The factory then reports through backResult, which closes that dialog and shows
 * either the server's message or an error. The coordinate fields are shared by the receiver, the
 * validation and the parameter builder.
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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.util.AssistantUtil;
import com.syvanex.busforpassengers.util.Validator;
import com.rey.material.app.BottomSheetDialog;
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

/**
 * Activity——开通线路申请界面
 */
public class OpenRouteApplyActivity extends BaseActivity implements
		View.OnClickListener, AccountsFactory.PersonCenterListener {
	private final static String TAG = OpenRouteApplyActivity.class
			.getSimpleName();
	private View view;
	private TextView mTitle;
	private TextView applyName;
	private TextView startTime;
	private TextView endTime;
	private TextView ic_startpoint;
	private TextView ic_endpoint;
	private Button apply;
	private AccountsFactory mFactory;
	private AccountsFactory.GenericAccount mAccount;
	private BottomSheetDialog mBottomSheetDialog;// 底部弹出式对话框
	private RadioButton selectRouteType;
	private Calendar mCalendar;
	/**
	 * Seeded with the current time in initRecourse and overwritten when either picker is
	 * confirmed, so the next picker of either kind opens at the last confirmed time.
	 */
	private int startHour;
	private int startMinute;
	private BroadcastReceiver mBroadcastReceiver;
	private RadioButton mRadioButton;
	private String method = "";

	@Override
	protected View initView() {
		view = getLayoutInflater().inflate(R.layout.open_route, null);
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Hides the default action bar title so only the custom toolbar_title text shows.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		mTitle.setText("申请班线");
		((ImageView) view.findViewById(R.id.toolbar_back))
				.setOnClickListener(this);
		selectRouteType = findView(R.id.selectRouteType, view);
		applyName = findView(R.id.applyName, view);
		startTime = findView(R.id.startTime, view);
		endTime = findView(R.id.endTime, view);
		ic_startpoint = findView(R.id.ic_startpoint, view);
		ic_endpoint = findView(R.id.ic_endpoint, view);
		apply = findView(R.id.apply, view);
		// Holds the same view as selectRouteType; it starts checked, so the last validation branch
		// fails only if it is later unchecked.
		mRadioButton = findView(R.id.selectRouteType, view);
		mRadioButton.setChecked(true);
		// Pre-fills the applicant with the stored "nickname" value.
		applyName.setText(mUtil.queryData(this, "nickname"));
		startTime.setOnClickListener(this);
		endTime.setOnClickListener(this);
		ic_startpoint.setOnClickListener(this);
		ic_endpoint.setOnClickListener(this);
		apply.setOnClickListener(this);
		return view;
	}

	@Override
	protected void initRecourse() {
		AssistantUtil.AddActivityList(this);
		poolManager.start();
		mFactory = new AccountsFactory(mTaskData, poolManager);
		mFactory.setmCenterListener(this);
		// executeReq later calls init() on this account after setting the endpoint and parameters
		// on the factory.
		mAccount = mFactory.requestData();
		mCalendar = Calendar.getInstance();
		startHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		startMinute = mCalendar.get(Calendar.MINUTE);
		// 接受上下车点地址广播
		IntentFilter intentFilter = new IntentFilter();
		// Must equal the "action" extra handed to SearchActivity in onClick, or picked points
		// never reach this receiver.
		intentFilter.addAction("com.syvanex.busforpassengers.upAndOff");
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent data) {
				// A target of 1 fills the boarding point and 2 fills the alighting point; any
				// other value is ignored.
				int target = data.getExtras().getInt("target");// 判断是上车点还是下车点的数据
				String name = data.getExtras().getString("name");
				if (1 == target) {
					ic_startpoint.setText(name);
					// The stored coordinates are what openRouteVlidate checks and getNameValuePair
					// sends.
					start_lat = data.getExtras().getDouble("lat");
					start_lng = data.getExtras().getDouble("lng");
				} else if (2 == target) {
					ic_endpoint.setText(name);
					end_lat = data.getExtras().getDouble("lat");
					end_lng = data.getExtras().getDouble("lng");
				}
			}
		};
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply:
			if (openRouteVlidate()) {
				// The progress dialog opens only after validation passes, and backResult dismisses
				// it.
				loadingProgressDialog("申请中...");
				executeReq();
			}
			break;
		case R.id.startTime:
			selectDepartureTime();
			break;
		case R.id.endTime:
			selectEndTime();
			break;
		case R.id.ic_startpoint:
			intent = new Intent(OpenRouteApplyActivity.this,
					SearchActivity.class);
			// bundle is reused between launches, and putInt replaces any earlier target, so each
			// launch carries either 1 or 2.
			bundle.putString("action", "com.syvanex.busforpassengers.upAndOff");
			bundle.putInt("target", 1);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.ic_endpoint:
			intent = new Intent(OpenRouteApplyActivity.this,
					SearchActivity.class);
			bundle.putString("action", "com.syvanex.busforpassengers.upAndOff");
			bundle.putInt("target", 2);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.toolbar_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void executeReq() {
		// The endpoint path and form parameters are set on the factory before init() starts the
		// request.
		mFactory.setCookieValue("");
		mFactory.setMethod("Constline/User/put_needs/");
		mFactory.setParams(getNameValuePair());
		mAccount.init();
	}

	@Override
	public void backResult(String res, int target) throws JSONException,
			Exception {
		// Dismissed first, on every result, since each call follows loadingProgressDialog in
		// onClick.
		progressDialog.dismiss();
		if (target == 0) {
			// An empty response, or one that Validator accepts as an integer, is shown as a
			// generic request failure instead of being parsed as JSON.
			if ("".equals(res) || Validator.isInteger(res)) {
				mUtil.genericAlertDialg(this, getString(R.string.reqFail), 0);
			} else {
				JSONObject json = new JSONObject(res);
				boolean success = json.getBoolean("success");
				// On success the server's "data" text goes to applySuccessDialog; otherwise the
				// numeric errorCode is passed to mUtil to show its message.
				if (true == success) {
					applySuccessDialog(json.getString("data"));
				} else {
					int errorCode = json.getInt("errorCode");
					mUtil.errorCodeAlertMessage(this, errorCode, 0);
				}
			}
		}
	}

	private List<NameValuePair> getNameValuePair() {
		String sname = ic_startpoint.getText().toString();
		String ename = ic_endpoint.getText().toString();
		String departureTime = startTime.getText().toString();
		String endTime1 = endTime.getText().toString();
		String nickName = mUtil.queryData(this, "nickname");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The stored "mobile" value is sent as the uid, alongside the stored "token".
		params.add(new BasicNameValuePair("uid", mUtil.queryData(this, "mobile")));
		params.add(new BasicNameValuePair("token", mUtil.queryData(this, "token")));
		params.add(new BasicNameValuePair("sname", sname));
		// Doubles become strings by concatenation, so 30.5 is sent as "30.5", and an unpicked
		// point is sent as "0.0".
		params.add(new BasicNameValuePair("slat", start_lat + ""));
		params.add(new BasicNameValuePair("slng", start_lng + ""));
		params.add(new BasicNameValuePair("ename", ename));
		params.add(new BasicNameValuePair("elat", end_lat + ""));
		params.add(new BasicNameValuePair("elng", end_lng + ""));
		// The price is always sent as "1".
		params.add(new BasicNameValuePair("price", 1 + ""));
		params.add(new BasicNameValuePair("stime", departureTime));
		return params;
	}

	/**
	 * A pair of zero coordinates means no point has been picked; the receiver overwrites them.
	 */
	private double start_lat = 0;
	private double start_lng = 0;
	private double end_lat = 0;
	private double end_lng = 0;

	private Dialog.Builder builder = null;
	private boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;

	private void selectDepartureTime() {
		builder = new TimePickerDialog.Builder(
				R.style.Material_App_Dialog_TimePicker_Light, startHour,
				startMinute) {
			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				TimePickerDialog dialog = (TimePickerDialog) fragment
						.getDialog();
				startHour = dialog.getHour();
				startMinute = dialog.getMinute();
				// The hour and minute are not zero-padded, so 8:05 becomes "8:5:00".
				String time = startHour + ":" + startMinute + ":00";
				startTime.setText(time);
				Log.e("msg", time);
				super.onPositiveActionClicked(fragment);
			}

			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);
			}
		}.hour(startHour).minute(startMinute);
		builder.positiveAction("确定").negativeAction("取消");
		DialogFragment fragment = DialogFragment.newInstance(builder);
		fragment.show(getSupportFragmentManager(), null);
	}

	/**
	 * Works like selectDepartureTime but writes to the return field; it shares and overwrites
	 * startHour and startMinute.
	 */
	private void selectEndTime(){
		builder = new TimePickerDialog.Builder(
				R.style.Material_App_Dialog_TimePicker_Light, startHour,
				startMinute) {
			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				TimePickerDialog dialog = (TimePickerDialog) fragment.getDialog();
				startHour = dialog.getHour();
				startMinute = dialog.getMinute();
				String time = startHour + ":" + startMinute + ":00";
				endTime.setText(time);
				Log.e("msg", time);
				super.onPositiveActionClicked(fragment);
			}

			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);
			}
		}.hour(startHour).minute(startMinute);
		builder.positiveAction("确定").negativeAction("取消");
		DialogFragment fragment = DialogFragment.newInstance(builder);
		fragment.show(getSupportFragmentManager(), null);
	}

	@Override
	protected void handlerPassMsg(int target, Object obj) {

	}

	/** 申请开通线路验证 */
	private boolean openRouteVlidate() {
		String sTime = startTime.getText().toString();
		String eTime = endTime.getText().toString();
		// The field still holding its prompt text means no departure time has been picked; the
		// same applies to the return time below.
		if (sTime.equals("请选择出发时间")) {
			showToast("请选择出发时间");
		} else if (eTime.equals("请选择返程时间")) {
			showToast("请选择返程时间");
		} else if (start_lat == 0 && start_lng == 0) {
			showToast("请选择出发的起点");
		} else if (end_lat == 0 && end_lng == 0) {
			showToast("请选择出发的终点");
		} else if (!mRadioButton.isChecked()) {
			showToast("请选择出发的终点");
		} else {
			return true;
		}
		return false;
	}

	private android.app.Dialog progressDialog = null;

	/** 加载跟新的Dialog */
	private void loadingProgressDialog(String msg) {
		// Kept in a field so backResult can dismiss it later.
		this.progressDialog = mUtil.ShowMyDialog(this, msg);
		progressDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Needed because the receiver was registered in initRecourse for the activity's lifetime.
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Shows the server message in a full-width dialog; its confirm button finishes this activity
	 * after the dialog's own handling.
	 */
	public void applySuccessDialog(String msg) {
		boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
		Dialog.Builder builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight
				: R.style.SimpleDialog) {
			@Override
			protected void onBuildDone(Dialog dialog) {
				dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				super.onPositiveActionClicked(fragment);
				finish();
			}

			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);
			}

		};
		((SimpleDialog.Builder) builder).message(msg).title("提示框")
				.positiveAction("确认");
		DialogFragment fragment = DialogFragment.newInstance(builder);
		fragment.show(getSupportFragmentManager(), null);
	}
}
