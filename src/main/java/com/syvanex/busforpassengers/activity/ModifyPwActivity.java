/*
 * Screen for changing the account password with an SMS code. On start it asks the server to text a
 * code to the phone number passed in the Intent, and on submit it sends that number, the typed
 * code and the MD5 of the new password. Each request shows a progress dialog, overwrites the
 * method, params and cookie held by the shared mFactory, then calls init on the account object the
 * factory returned. Replies arrive in backResult, which branches on target. The countdown on the
 * code link uses a Timer whose task posts messages to mHandler, so handlerPassMsg makes the UI
 * changes. When the title extra is 修改密码, a successful change is followed by a logout request;
 * otherwise the screen closes with result code 4.
 */
package com.syvanex.busforpassengers.activity;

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
import com.syvanex.busforpassengers.factory.AccountsFactory;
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
 * <br> 描述：修改密码主activity界面
 */
public class ModifyPwActivity extends BaseActivity implements View.OnClickListener, AccountsFactory.PersonCenterListener {
    private final static String TAG = ModifyPwActivity.class.getSimpleName();
    private View view;
    private TextView mTitle;
    /**
     * Dialog from the latest loadingProgressDialog call. backResult dismisses it on every reply,
     * so each request must open one first.
     */
    private android.app.Dialog progressDialog = null;
    private EditText confirmPw,inputPw, inputCode;
    private Button mBtn;
    private AccountsFactory.GenericAccount mAccount;
    /**
     * Seconds left on the code countdown. The timer task lowers it by one each second, and
     * stopTimer puts it back to 60.
     */
    private int countIndex = 60;
    private TextView getVlidateCode,phoneNum;
    /**
     * Timer and task exist only while counting down. stopTimer cancels both and sets them to null,
     * so the next case 3 builds fresh ones.
     */
    private Timer timer = null;
    private TimerTask task = null;
    /**
     * Endpoint path of the request being set up; the two request methods store it here before
     * handing it to the factory.
     */
    private String method = "";
    private AccountsFactory mFactory;
    private InputMethodManager imm;

    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.find_pw, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        // The title extra sets the toolbar text and, in registerAlertDialg, decides whether a
        // successful change leads to logout.
        String title=getIntent().getExtras().getString("title");
        mTitle.setText(title);
        ImageView mImage = (ImageView) view.findViewById(R.id.toolbar_back);
        mImage.setOnClickListener(this);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mBtn = (Button) findView(R.id.rgt_login, view);
        inputPw = (EditText) findView(R.id.inputPw, view);
        confirmPw = (EditText) findView(R.id.confirmPw, view);
        inputCode = (EditText) findView(R.id.reg_code, view);
        phoneNum=(TextView) findView(R.id.phoneNum, view);
        getVlidateCode = (TextView) findView(R.id.getVlidateCode, view);
        // The number is shown here and read from the Intent again by the two requests that send it
        // as uid.
        String telNum=getIntent().getExtras().getString("phoneNum");
        phoneNum.setText(telNum);
        mBtn.setOnClickListener(this);
        getVlidateCode.setOnClickListener(this);
        return view;
    }

    @Override
    protected void initRecourse() {
        mUtil.AddActivityList(this);
        poolManager.start();
        mFactory = new AccountsFactory(mTaskData, poolManager);
        // Registering this activity as the listener sends the replies to all three requests to
        // backResult.
        mFactory.setmCenterListener(this);
        // The code is requested as soon as the screen opens, before any tap.
        executeGetVldateCodeReq();
    }

    @Override
    protected void initData() {
    }

    /**
     * 执行修改密码请求
     */
    @Override
    protected void executeReq() {
        method = "Extra/User/dochangepsw/";
        String inputConfirmPws = confirmPw.getText().toString().trim();
        String inputPws = inputPw.getText().toString().trim();
        String inputCodes = inputCode.getText().toString().trim();
        // hideSoftKeyboard also stops any running countdown before the request goes out.
        hideSoftKeyboard();
        loadingProgressDialog("加载中...");
        String telNum=getIntent().getExtras().getString("phoneNum");
        // The account is obtained first, and the shared params are then set on the factory; init
        // at the end starts the request.
        AccountsFactory.GenericAccount mGenericAccount = mFactory.requestData();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", telNum));
        params.add(new BasicNameValuePair("code", inputCodes));
        // Only the MD5 digest of the new password is sent. The confirm value matters only to the
        // check in mCheckingInfo.
        params.add(new BasicNameValuePair("psw", mUtil.getMD5(inputPws)));

        // Cookie, method and params are shared fields of mFactory, and every request method
        // overwrites all three before init.
        mFactory.setCookieValue("");
        mFactory.setMethod(method);
        mFactory.setParams(params);

        mGenericAccount.init();
    }

    /**
     * 执行签退登录
     */
    private void executeLoginoutReq() {
        loadingProgressDialog("切换重新登陆中...");
        String locDeviceId = mUtil.getLocalPhDeviceId(this);
        AccountsFactory.LoginOutAccount mOutAccount = mFactory.loginOut();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Logout uses the stored mobile value and this device's id, not the phone number from the
        // Intent.
        params.add(new BasicNameValuePair("uid", mUtil.queryData(this,"mobile")));
        params.add(new BasicNameValuePair("device", locDeviceId));

        mFactory.setCookieValue("");
        mFactory.setMethod("Extra/User/logout/");
        mFactory.setParams(params);
        mOutAccount.init();
    }
    /**
     * 执行获取短信验证码请求
     */
    private void executeGetVldateCodeReq() {
        loadingProgressDialog("加载中...");
        String telNum=getIntent().getExtras().getString("phoneNum");

        method = "Extra/User/changepswsms/";
        hideSoftKeyboard();
        AccountsFactory.RequestVlidate mVlidate = mFactory.questVlidate();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", telNum));
        Log.i(TAG, "telNum->" + telNum);

        mFactory.setCookieValue("");
        mFactory.setMethod(method);
        mFactory.setParams(params);
        mVlidate.init();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.getVlidateCode:
                executeGetVldateCodeReq();
                break;
            case R.id.rgt_login:
                // executeReq runs only when mCheckingInfo passes. A failed check has already shown
                // its reason as a toast.
                if (true == mCheckingInfo()) {
                    executeReq();
                }
                break;
            case R.id.toolbar_back:
                onBackPressed();
                break;
        }
    }

    /**
     * 网络异步消息回调处理函数
     *
     * @param res    返回值
     * @param target
     * @throws JSONException
     * @throws Exception
     */
    @Override
    public void backResult(String res, int target) throws JSONException, Exception {
        // The dialog closes before the branch on target, whatever the reply.
        progressDialog.dismiss();
        if (1 == target) {      // 获取验证码
            // An empty reply, or one that is a bare integer, is not parsed; the only visible
            // effect is the closed dialog.
            if (!"".equals(res) && !Validator.isInteger(res)) {
                JSONObject json = new JSONObject(res);
                boolean flag = json.getBoolean("success");
                if (true == flag) {
                    showToast("验证码发送成功，请注意查收");
                    // Message 3 goes through handlerPassMsg, which schedules the one-second
                    // countdown task.
                    msg = mHandler.obtainMessage(3, 1, 1, "");
                    mHandler.sendMessage(msg);
                    // hideSoftKeyboard also calls stopTimer, which cancels any countdown and
                    // resets countIndex to 60.
                    hideSoftKeyboard();
                    fous();
                } else {
                    int errorCode = json.getInt("errorCode");
                    String errorMsg = json.get("errorMsg").toString();
                    showToast(errorMsg);
                }
            }
        } else if (target == 0) {      // 修改密码
            if (!"".equals(res) && !Validator.isInteger(res)) {
                JSONObject json = new JSONObject(res);
                boolean flag = json.getBoolean("success");
                if (true == flag) {
                    // The positive button of this dialog decides the next step: logout or closing
                    // the screen.
                    registerAlertDialg("修改成功",1);
                    hideSoftKeyboard();
                } else {
                    int errorCode = json.getInt("errorCode");
                    String errorMsg = json.get("errorMsg").toString();
                    showToast(errorMsg);
                }
            }
        }else if (4 == target) {        // 签退登录
            // The stored id is read before the reply is handled, so it can be passed to deleteData
            // on success.
            String id = mUtil.queryData(this, "id");
            // Unlike the other branches, the logout reply is parsed without the empty or integer
            // check.
            JSONObject json = new JSONObject(res);
            boolean flag = json.getBoolean("success");
            if (true == flag) {
                mUtil.deleteData(this, id);
                backRefreshResult(4);
            } else {
                int errorCode = json.getInt("errorCode");
                // The error code goes to mUtil.errorCodeAlertMessage; errorMsg is only logged.
                mUtil.errorCodeAlertMessage(this, errorCode, 1);
                String errorMsg = json.get("errorMsg").toString();
                Log.i(TAG, "errorMsg->" + errorMsg);
            }
        } else {
            // Any target other than 0, 1 or 4 shows a general error dialog.
            registerAlertDialg("数据异常，请稍后尝试",1);
        }
    }

    private void loadingProgressDialog(String str) {
        progressDialog = mUtil.ShowMyDialog(this, str);
        progressDialog.show();
    }

    /**
     * Hides the keyboard for each field's window and also calls stopTimer, so every caller ends
     * the countdown as well.
     */
    public void hideSoftKeyboard() {
        imm.hideSoftInputFromWindow(inputPw.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(inputCode.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(confirmPw.getWindowToken(), 0);
        stopTimer();
    }

    /**
     * 获取焦点
     */
    private void fous() {
        // The code field is made focusable before focus is requested, then the keyboard is forced
        // up for typing the received code.
        inputCode.setFocusable(true);
        inputCode.setFocusableInTouchMode(true);
        //请求获得焦点
        inputCode.requestFocus();
        //调用系统输入法
        imm.showSoftInput(inputCode, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 结束定时器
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

    /**
     * 继承父类 BaseActivity 中的 handlerPassMsg 方法
     *
     * @param target 线程返回结果
     * @param obj
     */
    @Override
    protected void handlerPassMsg(int target, Object obj) {
        switch (target) {
            case 1:
                // Shows the remaining seconds, for example "59s" on the first tick after a start
                // at 60.
                getVlidateCode.setText(countIndex + "s");
                break;
            case 2:
                // Sent when countIndex reaches 0: the countdown stops, the resend label returns
                // and the link can be tapped again.
                stopTimer();
                getVlidateCode.setText(R.string.ForgetPW_rugetvalidate);
                getVlidateCode.setClickable(true);
                break;
            case 3:
                // The Timer is reused if one exists, but the task is always new, because a
                // TimerTask can be scheduled only once.
                if (timer == null) {
                    timer = new Timer();
                }
                // run() executes on the Timer thread. It only changes countIndex and posts a message;
                // the button text is updated in the handler.
                task = new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        // Starting from countIndex = 60, the first run shows "59s". After 60 decrements
                        // countIndex is 0, and the next run sends 2, about 60 s after the start.
                        if (countIndex == 0) {
                            msg.what = 2;
                        } else {
                            countIndex--;
                            msg.what = 1;
                        }
                        mHandler.sendMessage(msg);
                    }
                };
                if (timer != null && task != null) {
                    // Zero delay and a 1000 ms period, so the first tick runs at once and each
                    // later one runs a second apart.
                    timer.schedule(task, 0, 1000);
                }
                break;
            case 4: {
                // Case 4 makes the link unclickable and then posts 3 to start the countdown.
                showToast(getString(R.string.verifiCodeSucess));
                getVlidateCode.setClickable(false);
                msg = mHandler.obtainMessage(3, 1, 1, "");
                mHandler.sendMessage(msg);
            }
            break;
        }
    }

    /**
     * 检查输入信息
     *
     * @return
     */
    private boolean mCheckingInfo() {
        // Checks run in order: code, new password, confirmation, both formats, then equality. Only
        // the first failure is reported, and true is returned only if all pass.
        boolean sts = false;
        String inputPws = inputPw.getText().toString().trim();
        String inputCodes = inputCode.getText().toString().trim();
        String inputConfirmPws = confirmPw.getText().toString().trim();

        if (inputCodes.equals("")) {
            showToast("验证码不能为空");
        } else if (inputPws.equals("")) {
            showToast("新密码不能为空");
        } else if (inputConfirmPws.equals("")) {
            showToast("确认的密码不能为空");
        } else if (!Validator.isPassword(inputPws)) {
            // A bad format clears only the field at fault; a mismatch clears both password fields.
            inputPw.setText("");
            showToast("新密码格式不正确，应由6位数据或字母组成");
        } else if (!Validator.isPassword(inputConfirmPws)) {
            confirmPw.setText("");
            showToast("确认的密码格式不正确，应由6位数据或字母组成");
        } else if (inputPws.equals(inputConfirmPws) == false) {
            inputPw.setText("");
            confirmPw.setText("");
            showToast("两次输入的密码不相同，请重新输入");
        } else {
            sts = true;
        }
        return sts;
    }

    public  void registerAlertDialg(String msg, final int ids) {
        // Theme 0 selects the light dialog style.
        boolean isLightTheme= ThemeManager.getInstance().getCurrentTheme()==0;
        com.rey.material.app.Dialog.Builder builder = new SimpleDialog.Builder(isLightTheme?R.style.SimpleDialogLight:R.style.SimpleDialog) {
            @Override
            protected void onBuildDone(com.rey.material.app.Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                String title=getIntent().getExtras().getString("title");
                Log.i(TAG,"title->"+title);
                // Only the exact title 修改密码 leads to logout; any other title closes the screen
                // with result 4.
                if("修改密码".equals(title)){
                    executeLoginoutReq();
                }else{
                    backRefreshResult(4);
                }
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        ((SimpleDialog.Builder)builder).message(msg)
                .title("提示框")
                .positiveAction("确认");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }


    /**
     * 返回刷新页面
     *
     * @param flag
     */
    private void backRefreshResult(int flag) {
        // Result code 4 with an empty Intent, for the calling screen to read once this one
        // finishes.
        setResult(flag, new Intent());
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // After the default handling, the keyboard is hidden and the timer stopped before finish.
        super.onBackPressed();
        hideSoftKeyboard();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer here means the task no longer posts to mHandler once the activity is
        // destroyed.
        stopTimer();
    }
}
