/*
 * Shows one chartered-bus order from the Intent extras and offers the actions that suit its status
 * flag. initView inflates the layout and wires the back arrow and the two buttons. initRecourse
 * builds the AccountsFactory request object, fills the text views, then calls initData to label
 * the buttons by status. A click opens a confirmation dialog that sets the shared fields orderflag
 * and method before executeReq sends the request, and backResult reads those same fields to choose
 * a pay prompt, a toast or finishing. Payment opens OrderPayActivity with request code 0, and an
 * OK result from it also finishes this screen with RESULT_OK.
 */
package com.syvanex.busforpassengers.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.util.AssistantUtil;
import com.syvanex.busforpassengers.util.Validator;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CharteredOrderDetailActivity extends BaseActivity implements View.OnClickListener, AccountsFactory.PersonCenterListener{
	private static final String TAG = CharteredOrderDetailActivity.class.getSimpleName();
	private View view;
	private AccountsFactory mFactory;
	private AccountsFactory.GenericAccount mAccount;
	/**
	 * Stays null until loadingProgressDialog runs, yet backResult dismisses it unconditionally, so
	 * every request must be preceded by loadingProgressDialog, as each dialog's positive action
	 * does.
	 */
	private Dialog progressDialog = null;
	/**
	 * 包车订单状态 ：1待审核
	 *             2待付款
	 *             3已支付
	 *             4已取消
	 *             5退款中
	 *             6退款完成
	 *             7已报价
	 */
	private String orderflag = "-1";
	/**
	 * Endpoint path set by a dialog's positive action just before executeReq; it is null until
	 * then, and both executeReq and backResult call equals on it.
	 */
	private String method;
	private TextView mTitle;
	private TextView chName;
	private TextView chStartTime; 
	private TextView chEndTime;
	private TextView chStartpoint;
	private TextView chEndpoint;
	private RadioButton chRouteType;
	private TextView passengersNum;
	private Button chApply;
	private Button chBtn;
	private LinearLayout priceLayout;
	private TextView priceNum;
	/**
	 * Holds the most recently created dialog builder; each dialog method replaces it.
	 */
	private com.rey.material.app.Dialog.Builder builder = null;
	/**是否是白天模式*/
	private boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
	
	@Override
	protected View initView() {
		view = getLayoutInflater().inflate(R.layout.charter_order_detail, null);
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		// The default title is hidden because the custom toolbar_title TextView shows the title
		// instead.
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		ImageView back = (ImageView) view.findViewById(R.id.toolbar_back);
		back.setOnClickListener(this);
		mTitle.setText("订单详情");
		
		chName = (TextView) findView(R.id.chName, view);
		chStartTime = (TextView) findView(R.id.chStartTime, view);
		chEndTime = (TextView) findView(R.id.chEndTime, view);
		chStartpoint = (TextView) findView(R.id.chStartpoint, view);
		chEndpoint = (TextView) findView(R.id.chEndpoint, view);
		chRouteType = (RadioButton) findView(R.id.chRouteType, view);
		passengersNum = (TextView) findView(R.id.passengersNum, view);
		chApply = (Button) findView(R.id.chApply, view);
		chBtn = (Button) findView(R.id.chBtn, view);
		priceLayout = (LinearLayout) findView(R.id.priceLayout, view);
		priceNum = (TextView) findView(R.id.priceNum, view);
		
		chApply.setOnClickListener(this);
		chBtn.setOnClickListener(this);
		
		return view;
	}

	@Override
	protected void initRecourse() {
		
		AssistantUtil.AddActivityList(this);
		
		// 开启poolManager
		poolManager.start();
		// The listener is set to this activity so responses arrive in backResult; the account
		// returned here is the object whose init() later sends each request.
		mFactory = new AccountsFactory(mTaskData, poolManager);
		mFactory.setmCenterListener(this);
		mAccount = mFactory.requestData();
		
		// Every value comes from the launching Intent's extras, so the activity must be started
		// with a Bundle; a missing Bundle makes getExtras() return null and these calls throw.
		String startTime = getIntent().getExtras().getString("startTime");
		String endTime = getIntent().getExtras().getString("endTime");
        String startPoint = getIntent().getExtras().getString("startPoint");
        String endPoint = getIntent().getExtras().getString("endPoint");
        String passNum = getIntent().getExtras().getString("passengersNum");
        String price = getIntent().getExtras().getString("price");
        String type = getIntent().getExtras().getString("type");
        // The name row shows the stored mobile number, the same value later sent as "uid".
        chName.setText(mUtil.queryData(this, "mobile"));
        chStartTime.setText(startTime);
        chEndTime.setText(endTime);
        chStartpoint.setText(startPoint);
        chEndpoint.setText(endPoint);
        passengersNum.setText(passNum);
        // The radio button is always checked and only its label varies: type "1" gives 单程, "2"
        // gives 往返, and any other value keeps the layout's text.
        chRouteType.setChecked(true);
        priceNum.setText(price);
        if("1".equals(type)){
        	chRouteType.setText("单程");
        }else if("2".equals(type)){
        	chRouteType.setText("往返");
        }
        
        initData();
	}

	@Override
	protected void initData() {
		
		/**
		 * 包车订单状态 ：1待审核
	             *                       2待付款
	             *                       3已支付
	             *                       4已取消
	             *                       5退款中
	             *                       6退款完成
	             *                       7已报价
	             */
		String oflag = getIntent().getExtras().getString("orderflag");
		// The status extra must be present, since equals is called on it; a value outside 1 to 7
		// leaves every view as the layout defines it.
		if (oflag.equals("1")) {
			chApply.setText("待审核");
			chBtn.setVisibility(View.GONE);
			priceLayout.setVisibility(View.GONE);
		} else if (oflag.equals("2")) {
			chApply.setText("去付款");
			chBtn.setVisibility(View.GONE);
			priceLayout.setVisibility(View.VISIBLE);
		} else if (oflag.equals("3")) {
			// Status 3 (paid) is one of only two states that show the second button, here as a
			// cancel button.
			chBtn.setVisibility(View.VISIBLE);
			priceLayout.setVisibility(View.VISIBLE);
			chBtn.setText("取消订单");
			chApply.setText("已支付");
		} else if (oflag.equals("4")) {
			chApply.setText("已取消");
			chBtn.setVisibility(View.GONE);
			priceLayout.setVisibility(View.VISIBLE);
		} else if (oflag.equals("5")) {
			chApply.setText("退款中");
			chBtn.setVisibility(View.GONE);
			priceLayout.setVisibility(View.VISIBLE);
		} else if (oflag.equals("6")) {
			chApply.setText("退款完成");
			chBtn.setVisibility(View.GONE);
			priceLayout.setVisibility(View.VISIBLE);
		} else if (oflag.equals("7")) {
			// For status 7 (quoted) the buttons are reused: chApply becomes reject and chBtn
			// becomes accept.
			chBtn.setVisibility(View.VISIBLE);
			priceLayout.setVisibility(View.VISIBLE);
			chApply.setText("拒绝");
			chBtn.setText("同意");
		}
	}

	@Override
	public void onClick(View v) {
		// Status and price are read again from the extras on each click, so the decision always
		// follows the launch status, not any result received since.
		String oflag = getIntent().getExtras().getString("orderflag");
		String price = getIntent().getExtras().getString("price");
		
		switch (v.getId()) {
		case R.id.toolbar_back: {
			finish();
		}
			break;
		case R.id.chApply: {
			// chApply acts only for status 2 (pay) and 7 (reject); for every other status a click
			// does nothing.
			if(oflag.equals("2")){//需要支付订单
				jumpPayOrder();
				
			}else if(oflag.equals("7")){
				// Rejecting sends 4 as the new status; backResult then sees orderflag 4 and
				// finishes with a toast.
				orderflag = "4";
				cancelOrderDialog("确定拒绝该报价吗？");
			}
		}
			break;
		case R.id.chBtn: {
			if(oflag.equals("3")){
				// Resetting to -1 keeps backResult out of the 2 and 4 branches, so the cancel
				// response is handled by the undo-endpoint check.
				orderflag = "-1";
				cancellationOfOrderDialog("是否取消该包车订单？");
			}else {
				// Among the statuses initData shows this button for, only 7 reaches this branch; 2
				// is sent as the accepted status.
				orderflag = "2";
				// With a price extra of "120" the message ends with 报价价格：120元.
				charteredOrderDialog("确定同意该报价吗？\n 报价价格："+price+"元");
			}
		}
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void handlerPassMsg(int target, Object obj) {
		
	}

	@Override
	protected void executeReq() {
		
		// The "id" extra is sent as the record id.
		String recordid = getIntent().getExtras().getString("id");
		
		List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
		// 用户手机号
		reqParams.add(new BasicNameValuePair("uid", mUtil.queryData(this, "mobile")));
		// 登录 token
		reqParams.add(new BasicNameValuePair("token", mUtil.queryData(this, "token")));
		//包车记录id
		reqParams.add(new BasicNameValuePair("recordid", recordid));
		//订单状态 2同意报价，4拒绝报价
		if(method.equals("Rent/User/put_rent_order_update/")){
			reqParams.add(new BasicNameValuePair("orderflag", orderflag));
		}
		
		mFactory.setMethod(method);
		mFactory.setParams(reqParams);
		// An empty cookie value is passed, so the request relies on the token parameter.
		mFactory.setCookieValue("");
		// The request is sent through the factory, and the reply comes back in backResult.
		mAccount.init();
	}

	@Override
	public void backResult(String res, int target) throws JSONException, Exception {
		// The progress dialog is closed before parsing, so it also disappears when parsing fails.
		progressDialog.dismiss();
		res = mUtil.filterString(res);
		JSONObject json = null;
		if (target == 0) {
			
			// An empty body or a bare integer is treated as a failed request and only shows the
			// generic failure alert.
			if("".equals(res) || Validator.isInteger(res))
			{
				//服务端返回的不是JSON数据或者是提示字符串
				mUtil.genericAlertDialg(this, getString(R.string.reqFail), 0);
			}
			else
			{
				json = new JSONObject(res);
				boolean success = json.getBoolean("success");
				if (true == success) {
					Log.i(TAG, "success->" + json.get("data").toString());
					
					// Checks run in order: orderflag 2 (accepted quote) offers payment, 4
					// (rejected) reports cancellation and finishes, and otherwise the undo
					// endpoint is checked for the paid-order cancel.
					if (orderflag.equals("2")) {
						confirmQuotationDialog("您的包车订单审核通过，是否支付？");
					}else if(orderflag.equals("4")){
						showToast("取消包车订单成功，谢谢您对我们的支持");
						backRefreshResult(RESULT_OK);
					}else if(method.equals("Rent/User/put_rent_order_undo/")){
						showToast("取消包车订单成功，谢谢您对我们的支持");
						backRefreshResult(RESULT_OK);
					}
					
				} else {
					json.getInt("errorCode");
					// On failure the server's errorMsg is shown as a toast and the screen stays
					// open.
					String errorMsg = json.get("errorMsg").toString();
					showToast(errorMsg);
					Log.i(TAG, "errorMsg->" + errorMsg);
				}
			}			
		}
	}
	
	/**
	 * 同意报价确认框
	 * @param msg
	 */
	private void charteredOrderDialog(String msg) {
		// The dialog style follows the theme captured when the activity was created.
		builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
			@Override
			protected void onBuildDone(com.rey.material.app.Dialog dialog) {
				// The dialog is stretched to full width and wraps its height.
				dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				super.onPositiveActionClicked(fragment);
				// Accepting and rejecting call the same endpoint; only orderflag, set before this
				// dialog opened, tells them apart.
				method = "Rent/User/put_rent_order_update/";
				loadingProgressDialog("加载中...");
				executeReq();
			}

			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);

			}
		};
		((SimpleDialog.Builder) builder).message(msg).title("提示框").positiveAction("确认").negativeAction("取消");
		DialogFragment fragment = DialogFragment.newInstance(builder);
		fragment.show(getSupportFragmentManager(), null);
	}
	
	/**
	 * 拒绝报价确认框
	 * @param msg
	 */
	private void cancelOrderDialog(String msg) {
		builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
			@Override
			protected void onBuildDone(com.rey.material.app.Dialog dialog) {
				dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				super.onPositiveActionClicked(fragment);
				method = "Rent/User/put_rent_order_update/";
				loadingProgressDialog("订单取消中...");
				executeReq();
			}

			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);

			}
		};
		((SimpleDialog.Builder) builder).message(msg).title("提示框").positiveAction("确认").negativeAction("取消");
		DialogFragment fragment = DialogFragment.newInstance(builder);
		fragment.show(getSupportFragmentManager(), null);
	}
	
	/**
	 * 取消包车订单申请
	 * @param msg
	 */
	private void cancellationOfOrderDialog(String msg) {
		builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
			@Override
			protected void onBuildDone(com.rey.material.app.Dialog dialog) {
				dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				super.onPositiveActionClicked(fragment);
				// Cancelling a paid order uses the undo endpoint, which takes no orderflag.
				method = "Rent/User/put_rent_order_undo/";
				loadingProgressDialog("订单取消中...");
				executeReq();				
			}

			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);
			}
		};
		((SimpleDialog.Builder) builder).message(msg).title("提示框").positiveAction("确认").negativeAction("取消");
		DialogFragment fragment = DialogFragment.newInstance(builder);
		fragment.show(getSupportFragmentManager(), null);
	}
	
	/**
	 * 确认报价支付
	 * @param msg
	 */
	private void confirmQuotationDialog(String msg) {
		builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
			@Override
			protected void onBuildDone(com.rey.material.app.Dialog dialog) {
				dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				super.onPositiveActionClicked(fragment);
				
				// Choosing 支付 goes straight to the payment screen with the order's extras.
				jumpPayOrder();
			}

			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);
				// Declining payment still finishes with RESULT_OK, since the quote was already
				// accepted on the server.
				backRefreshResult(RESULT_OK);
			}
		};
		((SimpleDialog.Builder) builder).message(msg).title("提示框").positiveAction("支付").negativeAction("返回");
		DialogFragment fragment = DialogFragment.newInstance(builder);
		fragment.show(getSupportFragmentManager(), null);
	}
	
	/**
	 * 包车订单支付
	 */
	private void jumpPayOrder(){
		// Price, order id and route type are all taken from the launch extras, not from the server
		// reply.
		String priceT = getIntent().getExtras().getString("price");
		String orderNum = getIntent().getExtras().getString("id");
		String routeType = getIntent().getExtras().getString("type");
		
		intent = new Intent(this, OrderPayActivity.class);
		// The type extra is parsed as an integer, so a missing or non-numeric value throws here.
		bundle.putInt("type", Integer.valueOf(routeType));
		bundle.putString("price", priceT);	
		bundle.putString("oid", orderNum);	
		intent.putExtras(bundle);
		// Request code 0 is the one onActivityResult checks for.
		startActivityForResult(intent, 0);
	}
	
	/**
	 * 加载提示框
	 * 
	 * @param msg
	 */
	private void loadingProgressDialog(String msg) {
		progressDialog = mUtil.ShowMyDialog(this, msg);
		progressDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only a successful return from payment closes this screen; a cancelled payment leaves it
		// open.
		if(requestCode == 0 && resultCode == RESULT_OK){
			Log.i(TAG, "requestCode->" + requestCode);
			Log.i(TAG, "resultCode->" + resultCode);
			
			backRefreshResult(RESULT_OK);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Finishing without setResult gives the caller the default RESULT_CANCELED, unlike
		// backRefreshResult.
		finish();
	}
	
	/**
	 * 关闭页面返回刷新调用该方法
	 * @param result
	 */
	private void backRefreshResult(int result){
		
		// An empty Intent is returned with the result code; only the code carries information.
		intent = new Intent();
		setResult(result, intent);
		//关闭当前页面
		finish();
		
	}
}
