/*
 * Takes the first step of a password change: it collects a phone number, prefilled from the stored
 * "mobile" value, checks that it is 11 characters and passes it with the caller's title to
 * ModifyPwActivity. The title extra is read at startup and again on each submit, so the launching
 * intent must supply it. No request is sent from here, because executeReq, handlerPassMsg and
 * backResult are all empty even though a factory is created. When ModifyPwActivity ends with
 * result code 4, this screen also finishes with 4, so the outcome reaches the original caller; the
 * toolbar back arrow finishes with RESULT_OK.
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
import com.syvanex.busforpassengers.util.AssistantUtil;
import com.rey.material.widget.Button;

import org.json.JSONException;

public class MdyVlidateTelActivity extends BaseActivity implements
		View.OnClickListener, AccountsFactory.PersonCenterListener {
	private static final String TAG = MdyVlidateTelActivity.class
			.getSimpleName();
	private EditText inputPhoneNum;
	private Button mBtn;
	private TextView mTitle;
	private View view;
	private Dialog progressDialog = null;

	private AccountsFactory mFactory;
	private AccountsFactory.GenericAccount mAccount;

	private InputMethodManager imm;

	@Override
	protected View initView() {
		view = getLayoutInflater().inflate(R.layout.vlidate_tel, null);
		// Toolbar
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		// The launching intent must carry extras with a title; for example LoginActivity sends its
		// forgot-password label.
		String title = getIntent().getExtras().getString("title");
		mTitle.setText(title);
		ImageView back = (ImageView) view.findViewById(R.id.toolbar_back);
		back.setOnClickListener(this);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputPhoneNum = (EditText) findView(R.id.inputPhone, view);
		mBtn = (Button) findView(R.id.rgt_login, view);

		// The field is prefilled with the stored mobile value so a known user need not retype it.
		String mobile = mUtil.queryData(this, "mobile");
		inputPhoneNum.setText(mobile);
		mBtn.setOnClickListener(this);

		return view;
	}

	@Override
	protected void initRecourse() {
		// 加入管理器
		AssistantUtil.AddActivityList(this);
		poolManager.start();

		mFactory = new AccountsFactory(mTaskData, poolManager);
		mFactory.setmCenterListener(this);
		// Runs after initView, so inputPhoneNum and imm already exist when focus is requested.
		fous();
	}

	@Override
	protected void initData() {
		// empty
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rgt_login:
			if (true == mCheckingInfo()) {
				hideSoftKeyboard();
				intent = new Intent(MdyVlidateTelActivity.this,
						ModifyPwActivity.class);

				// 取得之前携带过来的标题
				String title = getIntent().getExtras().getString("title");
				bundle.putString("title", title);
				bundle.putString("phoneNum", inputPhoneNum.getText().toString()
						.trim());
				intent.putExtras(bundle);
				// Request code 4; onActivityResult below checks the returned result code, not this
				// request code.
				startActivityForResult(intent, 4);
			}
			break;
		// toolBar 返回键
		case R.id.toolbar_back:
			backRefreshResult(RESULT_OK);
			break;
		default:
			break;
		}
	}

	@Override
	protected void executeReq() {
	}

	@Override
	protected void handlerPassMsg(int target, Object obj) {
	}

	@Override
	public void backResult(String res, int target) throws JSONException,
			Exception {
	}

	public void hideSoftKeyboard() {
		imm.hideSoftInputFromWindow(inputPhoneNum.getWindowToken(), 0);
	}

	private void fous() {
		inputPhoneNum.setFocusable(true);
		inputPhoneNum.setFocusableInTouchMode(true);
		inputPhoneNum.requestFocus();

		// Focus is forced and the soft keyboard is both shown and toggled so it appears as soon as
		// the screen opens.
		imm.showSoftInput(inputPhoneNum, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	private boolean mCheckingInfo() {
		boolean result = false;
		String phoneNum = inputPhoneNum.getText().toString().trim();
		// Only a trimmed length of exactly 11 characters is accepted.
		if (11 != phoneNum.length()) {
			showToast("输入的手机号格式不正确, 请检查");
		} else if (phoneNum.equals("")) {
			showToast("手机号不能为空");
		} else {
			result = true;
		}
		return result;
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.i(TAG, "requestCode－》" + requestCode);
		Log.i(TAG, "resultCode－》" + resultCode);

		// Only result code 4 from the next screen is passed on; any other result leaves this
		// screen open.
		switch (resultCode) {
		case 4:
			Log.i(TAG, "resultCode");
			backRefreshResult(4);
			break;
		default:
			break;
		}
	}

	private void backRefreshResult(final int result) {
		Intent intent = new Intent();
		// An empty intent goes back with the given code, RESULT_OK from the back arrow or 4 after
		// a finished change.
		setResult(result, intent);
		hideSoftKeyboard();
		finish();
	}

	public void onBackPressed() {
		// Hardware back hides the keyboard and finishes without calling setResult here.
		hideSoftKeyboard();
		finish();
	}
}
