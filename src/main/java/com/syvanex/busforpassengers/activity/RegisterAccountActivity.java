/*
 * Registration screen where the user enters a phone number, a password and an SMS code. The code
 * button checks the phone length and sends "Extra/User/regist_sendsms/" through the factory's
 * RequestVlidate. The register button checks all three fields and sends
 * "Extra/User/regist_submit/" through its GenericAccount. Both replies arrive in backResult on the
 * shared AccountsFactory, which branches on target 1 for the code request and 0 for registration.
 * A sent code starts a 60-second countdown driven by a Timer that posts handler messages. A
 * successful registration opens a dialog that either goes on to LoginActivity or returns the
 * credentials to the caller.
 */
package com.syvanex.busforpassengers.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.util.AppConstant;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.util.AssistantUtil;
import com.syvanex.busforpassengers.util.Validator;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */

public class RegisterAccountActivity extends BaseActivity implements View.OnClickListener,
        AccountsFactory.PersonCenterListener {
    private static final String TAG = RegisterAccountActivity.class.getSimpleName();
    private View view;
    private TextView mTitle, getVlidateCode, SerProvision;
    private EditText inputPhoneNum, inputPwNum, inputCode;
    private Button registerBtn;
    private InputMethodManager imm;
    private Dialog progressDialog = null;
    private Timer timer = null;
    private TimerTask task = null;
    /**
     * Seconds left in the resend countdown; the Timer thread lowers it and stopTimer puts it back
     * to 60.
     */
    private int countIndex = 60;
    private String method = "";
    private AccountsFactory mFactory;

    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.reg_account, null);
        //---title bar---
        Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(getString(R.string.register));
        ImageView mBack = (ImageView)view.findViewById(R.id.toolbar_back);
        mBack.setOnClickListener(this);
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputPhoneNum = (EditText) findView(R.id.reg_phoneNum, view);
        inputPwNum = (EditText) findView(R.id.reg_password, view);
        inputCode = (EditText) findView(R.id.reg_code, view);
        getVlidateCode = (TextView) findView(R.id.getVlidateCode, view);
        registerBtn = (Button) findView(R.id.rgt_login, view);
        SerProvision = (TextView) findView(R.id.SerProvision, view);
        registerBtn.setOnClickListener(this);
        getVlidateCode.setOnClickListener(this);
        SerProvision.setOnClickListener(this);
        return view;
    }

    @Override
    protected void initRecourse() {
        AssistantUtil.AddActivityList(this);
        poolManager.start();
        mFactory = new AccountsFactory(mTaskData, poolManager);
        mFactory.setmCenterListener(this);
        fous();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void executeReq() {

    }

    @Override
    public void onClick(View v) {
        AccountsFactory.RequestVlidate mVlidate;
        switch (v.getId()) {
            case R.id.getVlidateCode: {
                String phoneNum = inputPhoneNum.getText().toString().trim();
                // Only the trimmed length is checked, so any 11 characters pass.
                boolean sta = 11 == phoneNum.length() && !phoneNum.equals("");
                if (!sta) {
                    showToast("输入的手机号格式不正确, 请检查");
                } else {
                    method = "Extra/User/regist_sendsms/";
                    hideSoftKeyboard();
                    loadingProgressDialog("加载中...");
                    // The request object is taken first, then the factory gets the empty cookie,
                    // the method and the uid, and init() sends it; the progress dialog shown above
                    // is dismissed in backResult.
                    mVlidate = mFactory.questVlidate();
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("uid", phoneNum));
                    //---get data---
                    mFactory.setCookieValue("");
                    mFactory.setMethod(method);
                    mFactory.setParams(params);
                    mVlidate.init();
                }
                break;
            }

            case R.id.rgt_login:
                // regAccountChecking shows its own toast on failure, so nothing else happens here
                // when it returns false.
                if (true == regAccountChecking()) {
                    method = "Extra/User/regist_submit/";
                    String phoneNum = inputPhoneNum.getText().toString().trim();
                    String pwNum = inputPwNum.getText().toString().trim();
                    String codeNum = inputCode.getText().toString().trim();
                    String deviceId = mUtil.getLocalPhDeviceId(this);
                    hideSoftKeyboard();
                    loadingProgressDialog("加载中...");
                    AccountsFactory.GenericAccount mGenericAccount = mFactory.requestData();
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("uid", phoneNum));
                    params.add(new BasicNameValuePair("device", deviceId));
                    params.add(new BasicNameValuePair("code", codeNum));
                    // The password is sent as the MD5 hash from mUtil.getMD5, not as typed; the
                    // device value comes from mUtil.getLocalPhDeviceId.
                    params.add(new BasicNameValuePair("pwd", mUtil.getMD5(pwNum)));
                    //--- get data ---
                    mFactory.setCookieValue("");
                    mFactory.setMethod(method);
                    mFactory.setParams(params);
                    mGenericAccount.init();
                }
                break;

            case R.id.SerProvision:
                hideSoftKeyboard();
                // bundle is the shared one from the base class; SwipeWebViewActivity gets a name,
                // target 1 and the protocol page URL under SERVICE_MAGE_IP.
                bundle.putString("name", "服务协议");
                bundle.putInt("target", 1);
                bundle.putString("url", AppConstant.SERVICE_MAGE_IP + "/Public/files/protocol/userprotocol.html");
                openActivity(SwipeWebViewActivity.class, bundle);
                break;

            case R.id.toolbar_back:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    protected void handlerPassMsg(int target, Object obj) {
        // The countdown runs as messages: 3 starts the Timer, 1 shows the seconds left, 2 ends it
        // and makes the button clickable again, and 4 shows a toast and then starts it through 3.
        switch (target) {
            case 1:
                getVlidateCode.setText(countIndex + "s");
                break;

            case 2:
                stopTimer();
                getVlidateCode.setText(R.string.ForgetPW_rugetvalidate);
                getVlidateCode.setClickable(true);//设置属性使验证码按钮可点击
                break;
            case 3:
                // A fresh Timer is made after stopTimer nulls it, since a cancelled
                // java.util.Timer cannot schedule again.
                if (timer == null) {
                    timer = new Timer();
                }
                task = new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        // Runs every 1000 ms on the Timer thread, starting at once. With
                        // countIndex 60, the first tick shows "59s" and the 60th shows "0s". The
                        // 61st tick sends 2 instead, about a minute after the start.
                        if (countIndex == 0) {
                            msg.what = 2;
                        } else {
                            --countIndex;
                            msg.what = 1;
                        }
                        mHandler.sendMessage(msg);
                    }
                };
                if (timer != null && task != null) {
                    timer.schedule(task, 0, 1000);
                }
                break;

            case 4:
                showToast(getString(R.string.verifiCodeSucess));
                getVlidateCode.setClickable(false);
                //---开始验证码计时
                msg = mHandler.obtainMessage(3, 1, 1, "");
                mHandler.sendMessage(msg);
                break;

            default:
                break;
        }
    }

    /**
     * Checks the phone length, then the password format through Validator.isPassword, then a
     * non-empty code; the first failure shows a toast and returns false, so only one message
     * appears at a time.
     */
    private boolean regAccountChecking() {
        boolean sta = false;
        String phoneNum = inputPhoneNum.getText().toString().trim();
        String pwNum = inputPwNum.getText().toString().trim();
        String codeNum = inputCode.getText().toString().trim();
        if (false == (11 == phoneNum.length() && !phoneNum.equals(""))) {
            showToast("输入的手机号格式不正确, 请检查");
        } else if (false == Validator.isPassword(pwNum) || pwNum.equals("")) {
            showToast("输入的密码格式不正确, 请检查");
        } else if (codeNum.equals("")) {
            showToast("验证码不能为空，请检查");
        } else {
            sta = true;
        }
        return sta;
    }

    private void loadingProgressDialog(String msg) {
        progressDialog = mUtil.ShowMyDialog(this, msg);
        // progressDialog keeps the last dialog shown so backResult can dismiss it.
        progressDialog.show();
    }

    public void hideSoftKeyboard() {
        imm.hideSoftInputFromWindow(inputPhoneNum.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(inputCode.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Timer so its thread no longer posts countdown messages once the screen is
        // gone.
        stopTimer();
    }

    private void fous() {
        inputPhoneNum.setFocusable(true);
        inputPhoneNum.setFocusableInTouchMode(true);
        inputPhoneNum.requestFocus();
        // Focuses the phone field and forces the keyboard open so the user can type at once.
        imm.showSoftInput(inputPhoneNum, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Cancels and drops both the Timer and the TimerTask and resets the count, so the next message
     * 3 starts a full 60-second run; with both already null it only resets countIndex.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        countIndex = 60;
    }

    @Override
    public void backResult(String res, int target) throws JSONException, Exception {
        JSONObject JSON;
        boolean success;
        // Both request types show the progress dialog first, so it is dismissed here before any
        // branch.
        progressDialog.dismiss();
        String mRet = mUtil.filterJSONString(res);
        // For either target, an empty filtered reply or a bare integer counts as a failed request
        // and is shown as a generic alert.
        if ("".equals(mRet) || Validator.isInteger(mRet)) {
            mUtil.genericAlertDialg(this, getString(R.string.reqFail), 0);
        } else {
            //------target = 1------
            if (1 == target) {
                JSON = new JSONObject(mRet);
                success = JSON.getBoolean("success");
                // Success disables the code button and posts message 3 to start the countdown, so
                // the button stays locked until message 2 arrives.
                if (true == success) {
                    showToast("验证码发送成功，请注意查收");
                    getVlidateCode.setClickable(false);
                    //---验证码计时
                    msg = mHandler.obtainMessage(3, 1, 1, "");
                    mHandler.sendMessage(msg);
                    hideSoftKeyboard();
                } else {
                    int errorCode = JSON.getInt("errorCode");
                    String errorMsg = JSON.get("errorMsg").toString();
                    // On failure the server's errorMsg text is shown as a toast.
                    showToast(errorMsg);
                    Log.i(TAG, "errorMsg->" + errorMsg);
                }
            } else if (target == 0) {
                //------target = 0------
                JSON = new JSONObject(mRet);
                success = JSON.getBoolean("success");
                if (true == success) {
                    registerAlertDialg("注册成功", 1);
                    hideSoftKeyboard();
                } else {
                    int errorCode = JSON.getInt("errorCode");
                    String errorMsg = JSON.get("errorMsg").toString();
                    showToast(errorMsg);
                }
            }
        }
    }

    public void registerAlertDialg(String title, final int isSuccess) {
        boolean isLightTheme;
        // Theme 0 counts as the light theme and picks SimpleDialogLight.
        if (ThemeManager.getInstance().getCurrentTheme() == 0) {
            isLightTheme = true;
        } else {
            isLightTheme = false;
        }
        com.rey.material.app.Dialog.Builder builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
            @Override
            protected void onBuildDone(com.rey.material.app.Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                String phoneNum = inputPhoneNum.getText().toString().trim();
                String pwNum = inputPwNum.getText().toString().trim();
                // Expects the starting intent to carry extras with "target". With 1, it opens
                // LoginActivity with target -1 and the phone and the password as typed. With any
                // other value, it returns them to the caller with RESULT_OK.
                int target = getIntent().getExtras().getInt("target");
                Log.i(TAG, "target->" + target);
                bundle.putString("phoneNum", phoneNum);
                bundle.putString("pwNum", pwNum);
                if (1 == target) {
                    intent = new Intent(RegisterAccountActivity.this, LoginActivity.class);
                    bundle.putInt("target", -1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                }
                // onBackPressed then hides the keyboard and finishes this screen in both cases.
                onBackPressed();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        ((SimpleDialog.Builder) builder).message(title).title("提示框").positiveAction("确认");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard first so it does not stay on screen after the activity finishes.
        hideSoftKeyboard();
        finish();
    }

}
