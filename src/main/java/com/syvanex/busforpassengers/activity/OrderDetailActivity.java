/*
 * Shows one order's details, all read from the launching intent's extras, and offers a single
 * action button whose label and behaviour depend on the "flag" and "type" extras. Delete and
 * cancel actions store an endpoint path in the method field, show a progress dialog and call
 * executeReq, which hands parameters to an AccountsFactory. The factory's reply comes back through
 * backResult, which dismisses that dialog and reads method again to pick the success message.
 * Other actions open the pay, ticket, map or travel screens, and a confirmed success or a finished
 * payment closes this screen with RESULT_OK so the caller can refresh.
 */
package com.syvanex.busforpassengers.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.util.AssistantUtil;
import com.syvanex.busforpassengers.util.Validator;
import com.rey.material.app.BottomSheetDialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.rey.material.drawable.ThemeDrawable;
import com.rey.material.util.ViewUtil;
import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the toolbar back icon and the action button, and as the
 * factory's listener, so request replies arrive in backResult.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener, AccountsFactory.PersonCenterListener {
	private static final String TAG=OrderDetailActivity.class.getSimpleName();
	private TextView mTitle;
	private View view;
	private TextView oName;
	private TextView oRouteType;
	private TextView oState;
	private TextView oStartpoint;
	private TextView oEndpoint;
	private TextView oStartTime;
	private TextView oEndTime;
	private TextView oRideDate;
	private TextView oPrice;
	private Button mButton;
	/**
	 * Endpoint path for the next request. It is set just before executeReq and compared again in
	 * backResult, so it must not change while a request is outstanding.
	 */
	private String method="";
	/**
	 * Set by loadingProgressDialog before each request and dismissed in backResult.
	 */
	private Dialog progressDialog=null;
	private com.rey.material.app.Dialog.Builder builder = null;
	/**
	 * Evaluated once when the activity object is created, so a theme change afterwards does not
	 * affect dialogs built here.
	 */
	private boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
	/**
	 * Object returned by the factory; executeReq calls init() on it after configuring method and
	 * parameters.
	 */
	private AccountsFactory.GenericAccount mAccount;
	private AccountsFactory mFactory;
	private BottomSheetDialog mBottomSheetDialog;

	@Override
	protected View initView() {
		// Views are looked up from this inflated root, not from the activity window, because it is
		// only returned to the base class here.
		view = getLayoutInflater().inflate(R.layout.order_detail, null);
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		ImageView backBtn = (ImageView) view.findViewById(R.id.toolbar_back);
		backBtn.setOnClickListener(this);
		mTitle.setText("订单详情");
		oName = (TextView) findView(R.id.oName, view);
		oRouteType = (TextView) findView(R.id.oRouteType, view);
		oState = (TextView) findView(R.id.oState, view);
		oPrice = (TextView) findView(R.id.oPrice, view);
		oStartpoint = (TextView) findView(R.id.oStartpoint, view);
		oEndpoint = (TextView) findView(R.id.oEndpoint, view);
		oStartTime = (TextView) findView(R.id.oStartTime, view);
		oEndTime = (TextView) findView(R.id.oEndTime, view);
		oRideDate = (TextView) findView(R.id.oRideDate, view);
		mButton = (Button) findView(R.id.oApply, view);
		mButton.setOnClickListener(this);
		
		return view;
	}

	@Override
	protected void initRecourse() {
		// Registering the listener before requestData means replies for mAccount are delivered to
		// this activity.
		AssistantUtil.AddActivityList(this);
		poolManager.start();
		mFactory = new AccountsFactory(mTaskData, poolManager);
		mFactory.setmCenterListener(this);
		mAccount= mFactory.requestData();
		// The name field shows the stored mobile value, which executeReq also sends as the uid
		// parameter.
		oName.setText(mUtil.queryData(this, "mobile"));
		// Requires the intent to carry extras. The flag extra must be non-null, because
		// flag.equals is called on it below.
		String type = getIntent().getExtras().getString("type");
		String flag = getIntent().getExtras().getString("flag");
		String startPoint = getIntent().getExtras().getString("startPoint");
		String endPoint = getIntent().getExtras().getString("endPoint");
		String startTime = getIntent().getExtras().getString("startTime");
		String endTime = getIntent().getExtras().getString("endTime");
		String rideDate = getIntent().getExtras().getString("rideDate");
		String priceT = getIntent().getExtras().getString("price");
		getIntent().getExtras().getString("orderNum");
		oRouteType.setText(mUtil.backRouteType(type));
		oState.setText(mUtil.backPaymentStatus(flag));
		oPrice.setText(priceT);
		oStartpoint.setText(startPoint);
		oEndpoint.setText(endPoint);
		oStartTime.setText(startTime);
		oEndTime.setText(endTime);
		oRideDate.setText(rideDate);
		// Flags "1" to "4" give a clickable button with a distinct label, "5" and "6" give a label
		// with clicks disabled, and any other value hides the button entirely.
		if (flag.equals("1")) {
			mButton.setText("支付");
			mButton.setClickable(true);
		} else if (flag.equals("2")) {
			mButton.setText("更多操作");
			mButton.setClickable(true);
		} else if (flag.equals("3")) {
			mButton.setText("去评论");
			mButton.setClickable(true);
		} else if (flag.equals("4")) {
			mButton.setText("删除订单");
			mButton.setClickable(true);
		} else if (flag.equals("5")) {
			mButton.setText("退款中");
			mButton.setClickable(false);
		} else if (flag.equals("6")) {
			mButton.setText("退款完成");
			mButton.setClickable(false);
		} else {
			mButton.setVisibility(View.GONE);
		}
		// A type of "-1" overrides the label and clickability set above whatever the flag is. If
		// the flag was outside "1" to "6" the button is still GONE, so this label is never seen.
		if ("-1".equals(type)){
			mButton.setText("确认");
			mButton.setClickable(true);
		}
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		// Extras are re-read on every click rather than cached in fields.
		String type = getIntent().getExtras().getString("type");
		String flag = getIntent().getExtras().getString("flag");
		switch (v.getId()) {
		case R.id.oApply:
			if (type.equals("1")){//班车
				// Deletion is tried first for flag "4". The chain below then finds no match,
				// because a flag has only one value.
				if (flag.equals("4")){
					loadingProgressDialog("删除中...");
					method="Constline/User/put_order_del";
					executeReq();
				}
				if (flag.equals("1")){
					String price = getIntent().getExtras().getString("price");
					String orderNum = getIntent().getExtras().getString("orderNum");
					// Request code 0 is what onActivityResult checks to recognise a finished
					// payment.
					intent = new Intent(this,OrderPayActivity.class);
					// The pay screen receives type as an int, parsed from the string extra, so "1"
					// becomes 1.
					bundle.putInt("type", Integer.valueOf(type));
					bundle.putString("price", price);
					bundle.putString("oid", orderNum);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}else if (flag.equals("2")){
					showBottomSheet();
				}else if (flag.equals("3")){
					jumpTravelActive();
				}
			}else if (type.equals("2")){//包车
				if (flag.equals("4")) {
					loadingProgressDialog("删除中...");
					method="Customline/User/put_custom_order_del/";
					executeReq();
				}
				if (flag.equals("1")){
					String price = getIntent().getExtras().getString("price");
					String orderNum = getIntent().getExtras().getString("orderNum");
					intent = new Intent(this,OrderPayActivity.class);
					bundle.putInt("type", Integer.valueOf(type));
					bundle.putString("price", price);
					bundle.putString("oid", orderNum);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}else if (flag.equals("2")){
					showBottomSheet();
				}else if (flag.equals("3")){
					jumpTravelActive();
				}
			}else if (type.equals("3")){//租车
				if (flag.equals("4")) {//删除租车订单
					
				}
			}else if ("-1".equals(type)){//该订单处于残留订单，直接退出
				// Returning RESULT_OK makes the caller treat the order as changed.
				backRefreshResult(RESULT_OK);
			}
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
		// The order number is sent under a key chosen by method. For example,
		// "Customline/User/put_custom_order_del/" sends it as orderid, while
		// "Constline/User/put_order_del" falls to the last branch and sends it as oid.
		String oidNum = getIntent().getExtras().getString("orderNum");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", mUtil.queryData(this, "mobile")));
		params.add(new BasicNameValuePair("token", mUtil.queryData(this, "token")));
		if (method.equals("Customline/User/put_custom_order_del/")){
			params.add(new BasicNameValuePair("orderid", oidNum));
		}else if (method.equals("Customline/User/put_rent_order_undo/")){
			params.add(new BasicNameValuePair("recorded", oidNum));
		}else if (method.equals("Customline/User/put_custom_order_undo/")){
			params.add(new BasicNameValuePair("orderid", oidNum));
		}else{
			params.add(new BasicNameValuePair("oid", oidNum));
		}
		// Method and parameters must be set on the factory before init() is called.
		mFactory.setMethod(method);
		mFactory.setParams(params);
		mFactory.setCookieValue("");
		mAccount.init();	
	}

	@Override
	public void backResult(String res, int target) throws JSONException, Exception {
		// Assumes loadingProgressDialog ran before the request; the delete path in onClick and the
		// cancel dialog both do this.
		progressDialog.dismiss();
		String reply = mUtil.filterString(res);
		// Only target 0 is handled; replies with any other target are ignored.
		if (target == 0) {
			// An empty reply or a reply that parses as a bare integer is treated as a failed
			// request and produces the generic alert instead of JSON parsing.
			if (!"".equals(reply) && !Validator.isInteger(reply)) {
				JSONObject json = new JSONObject(reply);
				boolean success = json.getBoolean("success");
				if (true == success) {
					Log.i(TAG, "success->" + json.get("data").toString());
					// The success message is chosen by matching the method that produced this
					// reply.
					if (method.equals("Constline/User/put_order_del")){
						applySuccessDialog("删除订单成功！");
					}else if (method.equals("Constline/User/put_order_undo")){
						applySuccessDialog("取消订单成功！");
					}else if (method.equals("Customline/User/put_custom_order_undo/")){
						applySuccessDialog("取消订单成功！");
					}else if (method.equals("Customline/User/put_custom_order_del/")){
						applySuccessDialog("删除订单成功！");
					}
				}else {
					json.getInt("errorCode");
					// The server's errorMsg text is shown as a toast and logged; success is false
					// here.
					String errMsg = json.get("errorMsg").toString();
					showToast(errMsg);
					Log.i(TAG, "errorMsg->" + errMsg);
				}
			} else {
				mUtil.genericAlertDialg(this, getString(R.string.reqFail), 0);
			}
		}
	}

	@Override
	protected void handlerPassMsg(int what, Object obj) {
	}

	/**
	 * Confirming this dialog ends the screen with RESULT_OK, so the caller sees the order as
	 * changed.
	 */
	private void applySuccessDialog(String msg) {
		builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
			@Override
			protected void onBuildDone(com.rey.material.app.Dialog dialog){
				// Stretches the dialog to full width while its height follows its content.
				dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				super.onPositiveActionClicked(fragment);
				backRefreshResult(RESULT_OK);
			}

			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);
			}
		};

		((SimpleDialog.Builder) builder).message(msg)
				.title("提示框").positiveAction("确认");

		DialogFragment fragment = DialogFragment.newInstance(builder);
		fragment.show(getSupportFragmentManager(), null);
	}

	/**
	 * Creates a new dialog each time and overwrites the field, so backResult dismisses the most
	 * recent one.
	 */
	private void loadingProgressDialog(String msg) {
		progressDialog = mUtil.ShowMyDialog(this, msg);
		progressDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");
		// A completed payment closes this screen and passes the refresh signal back to the list.
		if(requestCode == 0 && resultCode == RESULT_OK){
			Log.i(TAG, "requestCode->"+requestCode);
			Log.i(TAG, "resultCode->"+resultCode);
			backRefreshResult(RESULT_OK);
		}
	}

	/**
	 * Builds a new sheet on every call. Each entry dismisses the sheet after starting its action.
	 */
	private void showBottomSheet() {
		mBottomSheetDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
		View v = LayoutInflater.from(this).inflate(R.layout.pay_detail_sheet, null);
		ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));
		TextView cancelOrder = (TextView) v.findViewById(R.id.cancelOrder);
		cancelOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirmation dialog is shown before the sheet is dismissed; it is a separate
				// fragment and does not depend on the sheet.
				cancelOrderDialog("是否取消订单？");
				mBottomSheetDialog.dismiss();
			}
		});
		TextView elecTicket = (TextView) v.findViewById(R.id.elecTicket);
		elecTicket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The booking code arrives in the "password" extra and is passed on under the same
				// key.
				String bookingrecodeCode = getIntent().getExtras().getString("password");
				intent = new Intent(OrderDetailActivity.this, TicketVerifiActivity.class);
				bundle.putString("password", bookingrecodeCode);
				intent.putExtras(bundle);
				startActivity(intent);
				mBottomSheetDialog.dismiss();
			}
		});
		TextView lookOutLoc = (TextView) v.findViewById(R.id.lookOutLoc);
		lookOutLoc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String driverid = getIntent().getExtras().getString("driverid");
				String  drivername = getIntent().getExtras().getString("drivername");
				String drivermobile = getIntent().getExtras().getString("drivermobile");
				bundle.putString("name", "当前车辆位置");
				bundle.putString("driverid", driverid);
				// The map screen receives the endpoint path it should use to fetch the driver's
				// position.
				bundle.putString("method", "Personal/User/get_driver_gps");
				bundle.putString("driverName", drivername);
				bundle.putString("drivermobile", drivermobile);
				openActivity(PassengersMapActivity.class, bundle);
				mBottomSheetDialog.dismiss();
			}
		});
		TextView cancelSheet = (TextView) v.findViewById(R.id.cancelSheet);
		cancelSheet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBottomSheetDialog.dismiss();
			}
		});
		mBottomSheetDialog.contentView(v).show();
	}
	/**
	 * Cancel confirmation, reached from the bottom sheet and from the options menu.
	 */
	private void cancelOrderDialog(String msg) {
		builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
			@Override
			protected void onBuildDone(com.rey.material.app.Dialog dialog){
				dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				super.onPositiveActionClicked(fragment);
				// Cancelling only proceeds for flag "2"; for any other flag the confirm button
				// just closes the dialog. The endpoint is then chosen by type ("1", "2" or "3").
				String flag = getIntent().getExtras().getString("flag");
				String type = getIntent().getExtras().getString("type");
				if (flag.equals("2")) {
					if (type.equals("1")) {
						method = "Constline/User/put_order_undo";
					} else if (type.equals("2")) {
						method = "Customline/User/put_custom_order_undo/";
					} else if (type.equals("3")) {
						method = "Customline/User/put_rent_order_undo/";
					}
					loadingProgressDialog("取消中...");
					executeReq();
				}
			}

			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);
			}
		};

		((SimpleDialog.Builder) builder).message(msg)
				.title("提示框").positiveAction("确认").negativeAction("取消");

		DialogFragment fragment = DialogFragment.newInstance(builder);
		fragment.show(getSupportFragmentManager(), null);
	}
	/**
	 * Finishes without calling setResult, so the caller receives RESULT_CANCELED and does not
	 * refresh.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Sends an empty result intent; the caller relies only on resultCode.
	 */
	private void backRefreshResult(int resultCode){
		intent = new Intent();
		setResult(resultCode, intent);
		finish();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.order_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		String flag = getIntent().getExtras().getString("flag");
		getIntent().getExtras().getString("type");

		if (id == R.id.cancel_item) {
			// The menu cancel item opens the confirmation dialog only for flag "2"; any other flag
			// shows a toast instead.
			if (flag.equals("2")) {
				cancelOrderDialog("是否取消订单？");
			} else {
				showToast("只有付款状态的订单才能取消哦～");
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Copies driver, vehicle and order extras into the shared bundle and opens the travel details
	 * screen. It is not started for a result, so returning from it does not finish this screen.
	 */
	private void jumpTravelActive(){
		String driverid = getIntent().getExtras().getString("driverid");
		String orderNum = getIntent().getExtras().getString("orderNum");
		String drivername = getIntent().getExtras().getString("drivername");
		String drivermobile = getIntent().getExtras().getString("drivermobile");
		String vehicleid = getIntent().getExtras().getString("vehicleid");
		String vehicle_no_code = getIntent().getExtras().getString("vehicle_no_code");
		String vehicle_no_col = getIntent().getExtras().getString("vehicle_no_col");
		String photourl = getIntent().getExtras().getString("photourl");
		String type = getIntent().getExtras().getString("type");
		String sex = getIntent().getExtras().getString("sex");

		intent=new Intent(this, TravelDetailsActivity.class);
		bundle.putString("driverid", driverid);
		bundle.putString("orderNum", orderNum);
		// Unlike the pay screen, this screen receives type as the original string.
		bundle.putString("type", type);
		bundle.putString("drivername", drivername);
		bundle.putString("drivermobile", drivermobile);
		bundle.putString("vehicleid", vehicleid);
		bundle.putString("vehicle_no_code", vehicle_no_code);
		bundle.putString("vehicle_no_col", vehicle_no_col);
		bundle.putString("photourl", photourl);
		bundle.putString("sex", sex);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
