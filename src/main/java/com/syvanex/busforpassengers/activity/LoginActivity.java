/*
 * Logs a passenger in by chaining two requests: a password sign-in that returns a token, then a
 * user-info fetch sent with that token, after which the info is stored and HomeActivity is opened.
 * The shared method field picks both the parameters built in getNameValuePair and the branch taken
 * in backResult, so it must be set before each executeReq call. Credentials come from the form,
 * checked by loginAccountChecking, or from intent extras when target is -1, in which case sign-in
 * starts at once. The screen also launches password recovery and registration, and a registration
 * result refills the phone field.
 */
package com.syvanex.busforpassengers.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.mode.UsersInfo;
import com.syvanex.busforpassengers.util.AssistantUtil;
import com.syvanex.busforpassengers.util.JSONHelper;
import com.syvanex.busforpassengers.util.Validator;
import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		AccountsFactory.PersonCenterListener {
	private static final String TAG = LoginActivity.class.getSimpleName();
	private TextView mTitle;
	private EditText inputPhoneNum, inputPwNum;
	/**
	 * Credentials of the current attempt; they build the request parameters and are read again on
	 * success to store the user's info.
	 */
	private String phoneNum, pwNum;

	private Button login;
	private TextView forgetPw, regAccount;
	private InputMethodManager imm;

	private AccountsFactory mFactory;
	private AccountsFactory.GenericAccount mAccount;

	private View view;
	private Dialog progressDialog = null;
	/**
	 * Request path of the pending call; it starts as the sign-in path and becomes the user-info
	 * path once sign-in succeeds.
	 */
	private String method = "";
	/**
	 * Filled from the sign-in response's data, then sent with the user-info request and stored
	 * with the user's info.
	 */
	private String token = "";

	/**
	 * Stays -2 when the launching intent carries no extras; -1 means registration just finished
	 * and login should run automatically.
	 */
	private int target = -2;

	@Override
	protected View initView() {
		view = getLayoutInflater().inflate(R.layout.login_account, null);

		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		mTitle.setText(getString(R.string.loginLabel));

		ImageView back = (ImageView) view.findViewById(R.id.toolbar_back);
		back.setOnClickListener(this);
		inputPhoneNum = (EditText) findView(R.id.mrgt_phoneNum, view);
		inputPwNum = (EditText) findView(R.id.mrgt_password, view);

		login = (Button) findView(R.id.rgt_login, view);
		forgetPw = (TextView) findView(R.id.forgetPw, view);
		regAccount = (TextView) findView(R.id.regLabel, view);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		login.setOnClickListener(this);
		forgetPw.setOnClickListener(this);
		regAccount.setOnClickListener(this);

		return view;
	}

	@Override
	protected void initRecourse() {
		// 加入管理器
		AssistantUtil.AddActivityList(this);
		poolManager.start();

		this.method = "Extra/User/passwordsignin/";
		mFactory = new AccountsFactory(mTaskData, poolManager);
		mFactory.setmCenterListener(this);
		// mAccount is obtained once here; each executeReq reconfigures mFactory and then calls
		// mAccount.init to send.
		mAccount = mFactory.requestData();

		// 获取注册成功的信息
		try {
			// If the activity was started without extras, the exception is caught below and target
			// falls back to -2.
			target = getIntent().getExtras().getInt("target");
		} catch (Exception e) {
			target = -2;
		}
		// 如果注册成功后直接执行登陆请求
		if (-1 == target) {
			phoneNum = getIntent().getExtras().getString("phoneNum");
			pwNum = getIntent().getExtras().getString("pwNum");
			inputPhoneNum.setText(phoneNum);
			inputPwNum.setText(pwNum);
			// Auto-login runs only when both supplied values are non-empty; otherwise the fields
			// are just prefilled.
			if (!phoneNum.equals("") && !pwNum.equals("")) {
				method = "Extra/User/passwordsignin/";
				loadingProgressDialog("登陆中...");
				executeReq();
			}
		}
	}

	@Override
	protected void initData() {
		// empty
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before every click is dispatched, whichever view was tapped.
		hideSoftKeyboard();

		switch (v.getId()) {
		// 用户登陆
		case R.id.rgt_login:
			if (true == loginAccountChecking()) {
				// Values are read again here because loginAccountChecking works on its own local
				// copies.
				phoneNum = inputPhoneNum.getText().toString().trim();
				pwNum = inputPwNum.getText().toString().trim();
				method = "Extra/User/passwordsignin/";

				loadingProgressDialog("登陆中...");
				executeReq();
			}
			break;
		// 忘记密码
		case R.id.forgetPw:
			intent = new Intent(LoginActivity.this, MdyVlidateTelActivity.class);
			bundle.putString("title", "忘记密码");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.regLabel:
			intent = new Intent(LoginActivity.this,
					RegisterAccountActivity.class);
			bundle.putInt("target", 0);
			intent.putExtras(bundle);
			// Request code 0 is the one onActivityResult handles, so the registered phone number
			// comes back to this screen.
			startActivityForResult(intent, 0);
			break;
		// toolBar 返回键
		case R.id.toolbar_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void executeReq() {
		// Each request goes out with an empty cookie value.
		mFactory.setCookieValue("");
		mFactory.setMethod(method);
		// Parameters are built from method at call time, so changing method before calling
		// executeReq selects the next request.
		mFactory.setParams(getNameValuePair());
		mAccount.init();
	}

	/**
	 * 传递登陆的参数
	 * 
	 * @return
	 */
	private List<NameValuePair> getNameValuePair() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String deviceId = mUtil.getLocalPhDeviceId(this);
		// For sign-in the list is uid, device and psw, where psw is pwNum passed through
		// mUtil.getMD5; the user-info branch sends uid and token.
		if (method.equals("Extra/User/passwordsignin/")) {
			String md5Pw = mUtil.getMD5(pwNum);
			params.add(new BasicNameValuePair("uid", phoneNum));
			params.add(new BasicNameValuePair("device", deviceId));
			params.add(new BasicNameValuePair("psw", md5Pw));

			Log.i(TAG, "deviceId->" + deviceId);
			Log.i(TAG, "phoneNum->" + phoneNum);

		} else if (method.equals("Personal/User/get_user_info/")) {
			params.add(new BasicNameValuePair("uid", phoneNum));
			params.add(new BasicNameValuePair("token", token));
		}
		return params;
	}

	@Override
	protected void handlerPassMsg(int target, Object obj) {
	}

	@Override
	public void backResult(String res, int target) throws JSONException,
			Exception {
		// An empty or integer-only response is treated as a failed request, and both input fields
		// are cleared.
		if ("".equals(res) || Validator.isInteger(res) == true) {
			progressDialog.dismiss();
			mUtil.genericAlertDialg(this, getString(R.string.reqFail), 0);
			inputPhoneNum.setText("");
			inputPwNum.setText("");
		} else {
			// Only target 0 is handled; any other target value leaves the dialog and the fields
			// untouched.
			switch (target) {
			case 0:
				JSONObject json = new JSONObject(res);
				boolean success = json.getBoolean("success");
				if (true == success) {
					if (method.equals("Extra/User/passwordsignin/")) {
						// The dialog stays open here, because this same method runs again when the
						// user-info response arrives.
						token = json.get("data").toString();
						method = "Personal/User/get_user_info/";
						executeReq();
					} else if (method.equals("Personal/User/get_user_info/")) {
						progressDialog.dismiss();
						UsersInfo mInfo = JSONHelper.parseObject(json.get(
								"data").toString(), UsersInfo.class);
						// Stored together with the sign-in token and the hashed password, so later
						// screens can use the session.
						mUtil.storeUsersInfo(mInfo, this, token,
								mUtil.getMD5(pwNum));

						showToast("登陆成功");
						openActivity(this, HomeActivity.class);
						intent = new Intent();
						bundle.putInt("target", 0);
						intent.putExtras(bundle);
						// Returns target 0 with RESULT_OK to whichever screen started this one for
						// a result.
						setResult(RESULT_OK, intent);
						finish();
					}
				} else {
					progressDialog.dismiss();
					// When success is false the server's errorCode is turned into a message by
					// errorCodeAlertMessage, and both fields are cleared.
					int errorCode = json.getInt("errorCode");
					mUtil.errorCodeAlertMessage(this, errorCode, 0);
					inputPhoneNum.setText("");
					inputPwNum.setText("");
					Log.i(TAG, "errorCode->" + errorCode);
				}
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				phoneNum = data.getExtras().getString("phoneNum");
				// Both values are kept, but only the phone number is shown; the password field is
				// left for the user to fill.
				pwNum = data.getExtras().getString("pwNum");
				inputPhoneNum.setText(phoneNum);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 验证登陆信息
	 * 
	 * @return
	 */
	private boolean loginAccountChecking() {
		boolean result = false;
		String phoneNum = inputPhoneNum.getText().toString().trim();
		String pwNum = inputPwNum.getText().toString().trim();

		// The trimmed phone number must be exactly 11 characters; the password is then judged by
		// Validator.isPassword.
		if (11 != phoneNum.length() || phoneNum.equals("")) {
			showToast("输入的手机号格式不正确, 请检查");
		} else if (Validator.isPassword(pwNum) == false || pwNum.equals("")) {
			showToast("输入的密码格式不正确, 请检查");
		} else {
			result = true;
		}
		return result;
	}

	private void loadingProgressDialog(String msg) {
		// Sets the progressDialog that backResult later dismisses.
		progressDialog = mUtil.ShowMyDialog(this, msg);
		progressDialog.show();
	}

	public void hideSoftKeyboard() {
		imm.hideSoftInputFromWindow(inputPhoneNum.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(inputPwNum.getWindowToken(), 0);
	}

	public void onBackPressed() {
		// Finishes without setting a result.
		finish();
	}
}
