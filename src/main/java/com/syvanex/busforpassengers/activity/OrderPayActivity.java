/*
 * Lets the user pay the order given by the starting intent's "price", "oid" and "type" extras,
 * using WeChat, Alipay or the wallet balance. Three checkboxes act as a single-choice group, and
 * the submit button opens a confirmation dialog. Its positive action shows a progress dialog, sets
 * payType and calls executeReq, which picks the server method from the checked box and sends it
 * through AccountsFactory. The reply arrives in backResult, which branches on payType: Alipay data
 * goes to AlipayOrderGeneration, whose status reaches payResultDialog through mHandler; the other
 * two show a result dialog that finishes with RESULT_OK. WeChat SDK callbacks only show toasts or
 * log.
 */
package com.syvanex.busforpassengers.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.pay.AlipayOrderGeneration;
import com.syvanex.busforpassengers.util.AssistantUtil;
import com.syvanex.busforpassengers.util.Validator;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.rey.material.widget.Button;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler, AccountsFactory.PersonCenterListener{
	private final static String TAG = OrderPayActivity.class.getSimpleName();

	private TextView mTitle;
	private CheckBox wxCheckBox;
	private CheckBox zfbCheckBox;
	private CheckBox smChageCheckBox;
	private TextView priceDialog;
	private View view;
	private Button sumbit;
	private Dialog progressDialog = null;
	/**
	 * Set just before each request: 1 for Alipay, 2 for WeChat, 3 for wallet. backResult ignores a
	 * successful reply while this is still -1.
	 */
	private int payType = -1;
	
	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;
	
	private String method = "";
	private String orderNum;
	private String routeType = "";
	private int type;
	
    private AccountsFactory mFactory;
    private AccountsFactory.GenericAccount mAccount;
	
	private com.rey.material.app.Dialog.Builder builder = null;
	/**
	 * Read once when the activity is constructed and used to pick the light or dark style for both
	 * SimpleDialogs.
	 */
	private boolean isLightTheme = ThemeManager.getInstance()
			.getCurrentTheme() == 0;
	
	@Override
	protected View initView() {
		view = getLayoutInflater().inflate(R.layout.order_pay, null);

		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		mTitle.setText("支付方式");
		ImageView mBackImg = (ImageView) view.findViewById(R.id.toolbar_back);
		mBackImg.setOnClickListener(this);

		wxCheckBox = (CheckBox) view.findViewById(R.id.wxCheckBox);
		zfbCheckBox = (CheckBox) view.findViewById(R.id.zfbCheckBox);
		priceDialog = (TextView) view.findViewById(R.id.conPrice);
		smChageCheckBox = (CheckBox) view.findViewById(R.id.smChageCheckBox);
		sumbit = (Button) findView(R.id.paying, view);
		
		// getExtras() must not be null here. The price string is later parsed with Float.valueOf,
		// so a non-numeric value throws NumberFormatException when a wallet payment is confirmed.
		String price = getIntent().getExtras().getString("price");
		orderNum = getIntent().getExtras().getString("oid");
		type =  getIntent().getExtras().getInt("type");
		priceDialog.setText("支付金额：￥" + price);
		//微信支付
		wxCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (true != zfbCheckBox.isChecked()
						&& true != smChageCheckBox.isChecked()) {
					wxCheckBox.setChecked(true);
				} else {
					zfbCheckBox.setChecked(false);
					smChageCheckBox.setChecked(false);
				}
			}
		});

		//支付宝支付
		zfbCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (true != wxCheckBox.isChecked() && true != smChageCheckBox.isChecked()) {
					zfbCheckBox.setChecked(true);
				} else {
					wxCheckBox.setChecked(false);
					smChageCheckBox.setChecked(false);
				}
			}
		});

		//余额支付
		smChageCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (true != wxCheckBox.isChecked() && true != zfbCheckBox.isChecked()) {
					smChageCheckBox.setChecked(true);
				} else {
					wxCheckBox.setChecked(false);
					zfbCheckBox.setChecked(false);
				}
			}
		});

		sumbit.setOnClickListener(this);

		return view;
	}

	@Override
	protected void initRecourse() {
		// The api handle is used only by excuteWXpayReq to send a PayReq.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		AssistantUtil.AddActivityList(this);
		// The pool must be running before the factory that uses it is built.
		poolManager.start();
		mFactory = new AccountsFactory(mTaskData, poolManager);
		mFactory.setmCenterListener(this);
        // The returned account does not send anything yet; executeReq sets the method and
        // parameters first and then calls init().
        mAccount = mFactory.requestData();
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.paying:
			if (true != zfbCheckBox.isChecked() && true != wxCheckBox.isChecked()
					&& true != smChageCheckBox.isChecked()) {
				showToast("请选择支付方式");
			} else {
				payingDialog("是否确定支付？");
			}
			break;
		case R.id.toolbar_back:
			backRefreshResult(Activity.RESULT_OK);
			onBackPressed();
			break;
		}
	}
	
	@Override
	protected void executeReq() {
		// The user id sent is the stored "mobile" value, together with the stored token.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", mUtil.queryData(this, "mobile")));
		params.add(new BasicNameValuePair("token", mUtil.queryData(this, "token")));
		params.add(new BasicNameValuePair("oid", orderNum));
		
		Log.i(TAG, "orderNum->"+orderNum);

		// Checked in the order Alipay, WeChat, wallet. If no box is checked, method keeps its
		// previous value, which starts as "". In practice this is only reached from the
		// confirmation dialog after a box is checked.
		if (true == zfbCheckBox.isChecked()) {
			method = "Userpay/Zhifb/pay";
		} else if (true == wxCheckBox.isChecked()) {
			method = "Userpay/Simu/pay";
		} else if (true == smChageCheckBox.isChecked()) {
			method = "Userpay/Coin/pay";
		}

		// The cookie is reset before every request so each payment call starts without one.
		mFactory.setCookieValue("");
		mFactory.setMethod(method);
		mFactory.setParams(params);
		mAccount.init();
		
	}

	@Override
	public void backResult(String res, int target) throws JSONException, Exception {
		// progressDialog must already exist, so loadingProgressDialog has to run before
		// executeReq; the dialog is dismissed whatever the reply.
		progressDialog.dismiss();
		// A target of 0 means a reply arrived; any other target shows the generic request-failure
		// alert.
		if (target == 0) {
			// 通过网络请求得到数据
			if (!"".equals(res) && !Validator.isInteger(res)) {
				JSONObject json = new JSONObject(res);
				boolean success = json.getBoolean("success");
				if (true == success) {
					Log.i(TAG, "success->" + json.get("data").toString());
					if(payType == 1){
						executeAlipayReq(json.get("data").toString());
					}else if(payType == 2){
						payingSuccessDialog("支付成功");
					}else if(payType == 3){
						payingSuccessDialog(json.get("data").toString());
					}
				}else{
					// Both keys must exist on failure replies; a missing key throws JSONException,
					// which leaves through the throws clause.
					int errorCode = json.getInt("errorCode");
					String errorMsg = json.get("errorMsg").toString();
					showToast(errorMsg);
					Log.i(TAG, "errorMsg->" + errorMsg);
				}
			} 
		}else {
			mUtil.genericAlertDialg(this, getString(R.string.reqFail),0);
		}
		
	}
	/**
	 * 加载动画
	 * */
	private void loadingProgressDialog(String msg) {
		progressDialog = mUtil.ShowMyDialog(this, msg);
		progressDialog.show();
	}
	
	/** 支付提示框 **/
	private void payingDialog(String msg) {
		builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {

			@Override
			protected void onBuildDone(com.rey.material.app.Dialog dialog) {
				dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				super.onPositiveActionClicked(fragment);
				if (true == wxCheckBox.isChecked()){
					if(mUtil.isWXAppInstalledAndSupported(OrderPayActivity.this)){
						loadingProgressDialog("支付中...");	
						payType = 2;
						executeReq();
					}else{
						// Closes a progress dialog left from an earlier attempt before telling the
						// user to install WeChat.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						showToast("请安装微信客户端");
					}
				}else if (true == zfbCheckBox.isChecked()) {
					loadingProgressDialog("支付中...");	
					payType = 1;
					executeReq();
				}else if (true == smChageCheckBox.isChecked()) {
					// The balance is the sum of the stored "coin" and "coinplus" strings. If
					// either is null, the balance stays 0 and the check below also fails, so the
					// user sees two toasts.
					String coin = mUtil.queryData(OrderPayActivity.this, "coin");
					String coinplus = mUtil.queryData(OrderPayActivity.this, "coinplus");	
					float walletBalance = 0;
					if(coin != null && coinplus != null){
						float coinNum = Float.valueOf(coin);
						float coinplusNum = Float.valueOf(coinplus);
						walletBalance = coinNum + coinplusNum	;
					}else {
						showToast("我的钱包数据初始化失败");
					}
					
					String price = getIntent().getExtras().getString("price");
					Float tickPrice = Float.valueOf(price);
					
					// Equivalent to balance >= price with a nonzero balance. For example, coin "5"
					// plus coinplus "3" gives 8, which covers a price of "7.5"; a price of "8"
					// also passes because the values are equal.
					if ((walletBalance > tickPrice || walletBalance == tickPrice) && 0 != walletBalance) {
						loadingProgressDialog("购买中...");	
						payType = 3;
						executeReq();
					} else {
						showToast("对不起，余额不足，请充值");
					}
				}

			}

			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);
				fragment.dismiss();
			}
		};

		((SimpleDialog.Builder) builder).message(msg).title("提示框")
				.positiveAction("确定").negativeAction("取消");
		DialogFragment fragment = DialogFragment.newInstance(builder);
		fragment.show(getSupportFragmentManager(), null);
	}
	
	/** 支付结果提示框 **/
	private void payingSuccessDialog(String msg) {
		builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {

			@Override
			protected void onBuildDone(com.rey.material.app.Dialog dialog) {
				dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				super.onPositiveActionClicked(fragment);
				fragment.dismiss();
				
				//修改我的钱包
				if (payType == 3) {
					DecimalFormat fnum = new DecimalFormat("##0.00");
					String coin = mUtil.queryData(OrderPayActivity.this, "coin");
					String price = getIntent().getExtras().getString("price");
					String userId = mUtil.queryData(OrderPayActivity.this, "id");
				
					float coinNum = Float.valueOf(coin);
					float tickPrice = Float.valueOf(price);
					// Only a wallet payment reduces "coin", and coinplus is left as stored. The result is
					// rounded to two decimals, e.g. coin "20.00" minus price "7.5" stores "12.50".
					float balanceNum = coinNum- tickPrice;
					mUtil.update(OrderPayActivity.this, userId, "coin", fnum.format(balanceNum));
				}
				backRefreshResult(Activity.RESULT_OK);
			}

			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);
			}
		};

		((SimpleDialog.Builder) builder).message(msg).title("提示框")
				.positiveAction("确定");
		DialogFragment fragment = DialogFragment.newInstance(builder);
		fragment.show(getSupportFragmentManager(), null);
	}	
	
	
	/**
	 * Finishes without calling setResult, so the Alipay result path returns to the caller without
	 * the RESULT_OK that backRefreshResult sets.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Replaces the inherited intent with an empty Intent, so the caller receives only the result
	 * code.
	 */
	private void backRefreshResult(int result) {
		intent = new Intent();
		setResult(result, intent);
		finish();
	}

	/**
	 * The payment outcome comes back asynchronously through the listener as an Alipay resultStatus
	 * string.
	 */
	private void executeAlipayReq(String message) {
		AlipayOrderGeneration mGeneration = new AlipayOrderGeneration(this);
		mGeneration.paymentRequest(message);
		mGeneration.setmOrderListener(new AlipayOrderGeneration.AlipayOrderListener() {
			
			@Override
			public void backAlipayOrderState(String resultStatus) {
				Log.i(TAG, "resultStatus->"+resultStatus);
				// TextUtils.equals accepts null, so a null status falls through to the failure
				// message.
				if (TextUtils.equals(resultStatus, "9000")) {
					// All three outcomes go through mHandler with what = 1, which handlerPassMsg
					// routes to payResultDialog.
					msg = mHandler.obtainMessage(1, 1, 1, "支付成功");
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						msg = mHandler.obtainMessage(1, 1, 1, "支付结果确认中");
					} else {
						// 其他值就可以判断为支付失败
						msg = mHandler.obtainMessage(1, 1, 1, "支付失败");
					}
				}
				mHandler.sendMessage(msg);
				
			}
		});
	}
	//微信支付
	private void excuteWXpayReq(String message) {
		String url = "http://wxpay.weixin.qq.com/pub_v2/app/app_pay.php?plat=android";
		showToast("获取订单中...");

		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
				url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.i(TAG, "response->" + response);
						if (null != response) {
							try {
								if (!response.has("retcode")) {
									PayReq req = new PayReq();
									req.appId = response.getString("appid");
									req.partnerId = response.getString("partnerid");
									req.prepayId = response.getString("prepayid");
									req.nonceStr = response.getString("noncestr");
									req.timeStamp = response.getString("timestamp");
									req.packageValue = response.getString("package");
									req.sign = response.getString("sign");
									req.extData = "app data"; // optional
									showToast("正常调起支付");
									api.sendReq(req);
								} 
							} catch (JSONException e) {
								e.printStackTrace();
								showToast("异常：" + e.getMessage());
								
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
		Volley.newRequestQueue(this).add(jsonRequest);
	}


	@Override
	protected void handlerPassMsg(int target, Object obj) {
		String msg = (String) obj;
		switch (target) {
		case 1:
			payResultDialog(msg);
			break;
		}
	}

	/**
	 * Not cancelable, so the user must press confirm, which closes the activity.
	 */
	private void payResultDialog(String msg) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this).setTitle(
				"提示框").setMessage(msg);
		alertBuilder.setCancelable(false);
		alertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				onBackPressed();
			}
		}).show();
	}
	
	@Override
	public void onReq(BaseReq req) {
		Toast.makeText(this, "openid = " + req.openId, Toast.LENGTH_SHORT).show();

		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX: // 从微信获取消息
			goToGetMsg();
			break;
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX: // 微信要求展示消息
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		case ConstantsAPI.COMMAND_LAUNCH_BY_WX: // 由微信启动
			Toast.makeText(this, R.string.launch_from_wx, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		Toast.makeText(this, "openid = " + resp.openId, Toast.LENGTH_SHORT).show();

		// 授权登录的响应
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			Toast.makeText(this, "code = " + ((SendAuth.Resp) resp).code, Toast.LENGTH_SHORT).show();
		}

		int result = 0;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}

		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}

	/**
	 * Assumes the media object is a WXAppExtendObject; any other type throws ClassCastException.
	 * The built text is only logged.
	 */
	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		WXMediaMessage wxMsg = showReq.message;
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

		StringBuffer msg = new StringBuffer(); // 组织一个待显示的消息内容
		msg.append("description: ");
		msg.append(wxMsg.description);
		msg.append("\n");
		msg.append("extInfo: ");
		msg.append(obj.extInfo);
		msg.append("\n");
		msg.append("filePath: ");
		msg.append(obj.filePath);

		Log.i(TAG, "goToShowMsg->"+msg);
	}

	private void goToGetMsg() {
		Log.i(TAG, "goToGetMsg");
	}
	
}
