/*
 * Lets a member top up their account balance by entering an amount and choosing WeChat Pay or
 * Alipay. The confirm dialog shows a progress dialog and hands uid, token and amount to an
 * AccountsFactory request. Its reply arrives in backResult, which dismisses that progress dialog
 * and passes the order data on to Alipay. The Alipay status is posted through mHandler to
 * handlerPassMsg, which shows a result dialog; on success it adds the amount to the stored coin
 * value, then finishes with result code 5. The WeChat SDK callbacks only show toasts or write to
 * the log.
 */
package com.syvanex.busforpassengers.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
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

/**
 * 会员充值页
 */
public class MemberRechargeActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler, AccountsFactory.PersonCenterListener{
    private static final String TAG = MemberRechargeActivity.class.getSimpleName();
    /** 页面容器*/
    private View view;
    /** 进度条 */
    private Dialog progressDialog = null;
    /**
     * balance shows the stored coin plus coinplus at start, and after a successful payment it is
     * overwritten with the new coin value.
     */
    private TextView mTitle,balance;
    private ImageView avatar;
    /** 微信支付 */
    private IWXAPI api;
    /** 提示框 */
    private com.rey.material.app.Dialog.Builder builder = null;
    /**
     * Read once when the activity object is built; theme index 0 picks the light style for the
     * confirm dialog.
     */
    private boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
    private InputMethodManager imm;
    private EditText amountOfCharge;
    /**
     * Made to act as a pair of radio buttons by the click listeners set in initView.
     */
    private CheckBox wxCheckBox,zfbCheckBox;
    /**
     * Holds the server path for the last request; executeReq only assigns it when a checkbox is
     * ticked, so it keeps its old value (initially null) otherwise.
     */
    private String method;

    private Button rechargeBtn;

    /**
     * Built in initRecourse with this activity as its listener, so request results come back
     * through backResult.
     */
    private AccountsFactory mFactory;
    /** 个人中心数据 */
    private AccountsFactory.GenericAccount mAccount;
    /**
     * Inflates the layout, wires the toolbar, back button, checkboxes and recharge button, and
     * fills the balance line from locally stored values.
     */
    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.member_recharge, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);//去掉默认标题
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("余额充值");

        ((ImageView) view.findViewById(R.id.toolbar_back)).setOnClickListener(this);
        wxCheckBox = (CheckBox)view.findViewById(R.id.wxCheckBox);
        zfbCheckBox = (CheckBox)view.findViewById(R.id.zfbCheckBox);
        amountOfCharge = (EditText)findView(R.id.amountOfCharge,view);
        rechargeBtn = (Button)findView(R.id.rechargeBtn,view);
        balance = (TextView)findView(R.id.balance,view);
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        //显示余额
        String coin = mUtil.queryData(this, "coin");
        String coinplus = mUtil.queryData(this, "coinplus");
        // Both values must be stored for the sum to be shown; if either is missing only a toast
        // appears and the balance text stays as laid out.
        if(coin!=null&&coinplus!=null){
            // Float.valueOf throws NumberFormatException on non-numeric text. For example, coin
            // "20" and coinplus "5" give "余额：25.0元", since float concatenation prints one decimal
            // place.
            float coinNum = Float.valueOf(coin);
            float coinplusNum = Float.valueOf(coinplus);
            balance.setText("余额："+(coinNum+coinplusNum)+"元");
        }else{
            showToast("我的钱包数据初始化失败");
        }

        //统一单选按钮
        wxCheckBox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The click has already toggled this box. If the other box was ticked, unticking
                // it leaves this one ticked; otherwise this box was just unticked, so it is forced
                // back on and cannot be cleared by a second tap.
                if(true == zfbCheckBox.isChecked()){
                    zfbCheckBox.setChecked(false);
                }else{
                    wxCheckBox.setChecked(true);
                }
            }
        });
        zfbCheckBox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(true == wxCheckBox.isChecked()){
                    wxCheckBox.setChecked(false);
                }else{
                    zfbCheckBox.setChecked(true);
                }
            }
        });

        rechargeBtn.setOnClickListener(this);

        return view;
    }

    /**
     * Sets up the WeChat API handle, registers the activity with mUtil, starts the pool manager
     * and gets the account object whose init() sends the request configured in executeReq.
     */
    @Override
    protected void initRecourse() {
        //微信支付
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        mUtil.AddActivityList(this);
        poolManager.start();
        mFactory = new AccountsFactory(mTaskData, poolManager);
        mFactory.setmCenterListener(this);
        mAccount= mFactory.requestData();
    }

    @Override
    protected void initData() {
    }

    /**
     * Only called from the confirm dialog's positive action, after onClick has checked that an
     * amount was entered and a method was ticked.
     */
    @Override
    protected void executeReq() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid",mUtil.queryData(this, "mobile")));
        params.add(new BasicNameValuePair("token", mUtil.queryData(this, "token")));
        params.add(new BasicNameValuePair("money", amountOfCharge.getText().toString()));
        Log.i(TAG,"money->"+amountOfCharge.getText().toString());

        // Alipay is tested first, so its path is used if both boxes were ever ticked.
        if(true == zfbCheckBox.isChecked()){
            //支付宝
            method = "Userpay/Zhifb/charge";
        }else if(true == wxCheckBox.isChecked()){
            //微信
            method = "Userpay/Weixin/charge";
        }
        // The method and params must be set on the factory before mAccount.init() sends the
        // request.
        mFactory.setCookieValue("");
        mFactory.setMethod(method);
        mFactory.setParams(params);
        mAccount.init();
    }

    /**
     * target 0 means a reply was received; any other target shows the generic request-failed
     * alert.
     */
    @Override
    public void backResult(String res, int target) throws JSONException, Exception {
        // progressDialog is set by loadingProgressDialog just before executeReq, so this relies on
        // that order; calling this without it would throw NullPointerException.
        progressDialog.dismiss();
        // Drops any text before the first brace so the JSON can be parsed; for example
        // "xx{\"success\":true}" becomes "{\"success\":true}". Text without a brace is kept whole.
        String result = res.contains("{") ? res.substring(res.indexOf("{")) : res;
        if(target==0){
            // An empty reply or a bare integer is ignored, and no message is shown.
            if("".equals(result)||Validator.isInteger(result)) {

            }else{
                JSONObject json = new JSONObject(result);
                boolean success = json.getBoolean("success");
                if(true==success){
                    String data = json.get("data").toString();
                    // The data string is handed to the Alipay flow whichever payment method was
                    // chosen.
                    executeAlipayReq(data);
                }else{
                    int errorCode = json.getInt("errorCode");
                    String errorMsg = json.get("errorMsg").toString();
                    showToast(errorMsg);
                }
            }
        }else{
            mUtil.genericAlertDialg(this,getString(R.string.reqFail),0);
        }
    }

    /**
     * Handles the recharge button and the toolbar back arrow.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rechargeBtn:
                String amountNum = amountOfCharge.getText().toString();
                // The amount counts as valid when Validator accepts it as an integer or a float.
                boolean amountBoolean = Validator.isInteger(amountNum)||Validator.isFloat(amountNum)?true:false;
                if((true==zfbCheckBox.isChecked()||true==wxCheckBox.isChecked())&&amountBoolean){
                    reallyDoRechargeDialog("是否为您的黔出行帐号充值"+amountOfCharge.getText().toString() + "元？");
                }else{
                    // Empty text or exactly "0" asks for an amount. Otherwise, a missing payment
                    // method hides the keyboard before the toast so the toast can be seen.
                    if(amountOfCharge.getText().length()==0 || "0".equals(amountNum)){
                        showToast("请输入充值金额");
                    }else if(false==zfbCheckBox.isChecked()&&false==wxCheckBox.isChecked()){
                        hideSoftKeyboard();
                        showToast("请选择支付方式");
                    }
                }
                break;
            case R.id.toolbar_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Shows a confirm dialog with the given message; only the positive action starts the recharge.
     */
    private void reallyDoRechargeDialog(String msg) {
        builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
            @Override
            protected void onBuildDone(com.rey.material.app.Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                fragment.dismiss();
                // The keyboard is hidden and the progress dialog is shown before the request so
                // that backResult has a dialog to dismiss.
                hideSoftKeyboard();
                loadingProgressDialog("充值中...");
                executeReq();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        ((SimpleDialog.Builder) builder).message(msg)
                .title("提示框")
                .positiveAction("确定")
                .negativeAction("取消");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Makes the amount field focusable, focuses it and forces the soft keyboard open.
     */
    private void fous(){
        //获得焦点
        amountOfCharge.setFocusable(true);
        amountOfCharge.setFocusableInTouchMode(true);
        amountOfCharge.requestFocus();
        imm.showSoftInput(amountOfCharge, InputMethodManager.SHOW_FORCED);
        //强制开启软键盘
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Hides the soft keyboard using the amount field's window token.
     */
    public void hideSoftKeyboard(){
        imm.hideSoftInputFromWindow(amountOfCharge.getWindowToken(), 0);
        //隐藏软键盘
        imm.hideSoftInputFromWindow(amountOfCharge.getWindowToken(), 0);
    }
    /**
     * Keeps the dialog in progressDialog so backResult can dismiss it later.
     */
    private void loadingProgressDialog(String msg) {
        progressDialog = mUtil.ShowMyDialog(MemberRechargeActivity.this,msg);
        progressDialog.show();
    }

    /**
     * Returns the given result code to the caller with an empty Intent, then closes the activity.
     */
    private void backRefreshResult(int result) {
        Intent data = new Intent();
        setResult(result, data);
        finish();
    }
    /**
     * Closes the activity directly, without calling the superclass.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * 支付宝支付请求
     */
    private void executeAlipayReq(String message) {
        // The generator receives the server's order data; the result status comes back through
        // backAlipayOrderState.
        AlipayOrderGeneration mGeneration = new AlipayOrderGeneration(this);
        //获取支付详情并封装成订单字符串
        mGeneration.paymentRequest(message);
        //支付宝支付结果
        mGeneration.setmOrderListener(new AlipayOrderGeneration.AlipayOrderListener() {
            @Override
            public void backAlipayOrderState(String resultStatus) {
                Log.i(TAG,"resultStatus->"+resultStatus);
                // Status "9000" maps to a success message, "8000" to a still-confirming message,
                // and any other value to failure. The chosen text travels as the message object
                // with what set to 1.
                if (TextUtils.equals(resultStatus, "9000")) {
                    msg = mHandler.obtainMessage(1, 1, 1, "支付成功");
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    msg = mHandler.obtainMessage(1, 1, 1, "支付结果确认中");
                } else {
                    msg = mHandler.obtainMessage(1, 1, 1, "支付失败");
                }
                // Sending through mHandler hands the text to handlerPassMsg, whose case 1 shows
                // the result dialog.
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 微信支付请求
     */
    private void excuteWXpayReq(String message) {
        // Asks a fixed server for a WeChat prepay order using a GET request with no body.
        String url = "http://wxpay.weixin.qq.com/pub_v2/app/app_pay.php?plat=android";
        showToast("获取订单中...");

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, "response->" + response);
                        if (response != null) {
                            try {
                                // A reply with a "retcode" key is skipped without any message.
                                // Otherwise each order field is copied into a PayReq and sent to
                                // WeChat through api; a missing field throws JSONException, which
                                // is shown as a toast.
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
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }
        );
        // Creates a new Volley queue for this single request.
        Volley.newRequestQueue(this).add(jsonRequest);
    }

    /**
     * Only case 1 is handled; msg must be a String, because the cast comes before the switch.
     */
    @Override
    protected void handlerPassMsg(int result, Object msg) {
        String resultStatus = (String) msg;
        switch (result) {
            case 1://支付宝支付回调
                payResultDialog(resultStatus);
                break;
        }
    }

    /**
     * 支付结果提示
     */
    private void payResultDialog(String msg) {
        // Reports the payment result in an alert the user must dismiss with its button.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this).setTitle("提示框")
                .setMessage(msg);
        // Only the exact success text counts as paid; both the confirming and failed texts skip
        // the balance update.
        final boolean paid = "支付成功".equals(msg);
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Every path ends by finishing with result code 5, whether or not the balance
                // changed.
                if (!paid) {
                    backRefreshResult(5);
                    return;
                }
                DecimalFormat fnum = new DecimalFormat("##0.00");
                String coin = mUtil.queryData(MemberRechargeActivity.this, "coin");
                // With no stored coin value the balance is neither updated nor saved.
                if (coin == null) {
                    backRefreshResult(5);
                    return;
                }
                String chargeNum = amountOfCharge.getText().toString();
                // Adds the typed amount to coin only, not coinplus. For example, coin "12.5" and
                // amount "10" give 22.5, shown as "22.50" by the "##0.00" pattern; non-numeric
                // text throws NumberFormatException.
                float balanceNum = Float.parseFloat(coin) + Float.parseFloat(chargeNum);
                //用户表主键
                String userId = mUtil.queryData(MemberRechargeActivity.this, "id");
                balance.setText("余额："+fnum.format(balanceNum)+"元");
                //入库
                mUtil.update(MemberRechargeActivity.this, userId, "coin", balanceNum+"");
                backRefreshResult(5);
            }
        }).show();
    }

    // IWXAPIEventHandler接口  -----------------
    @Override
    public void onReq(BaseReq baseReq) {
        // Shows the request's openid, then dispatches by command type; get-message and
        // show-message requests only write to the log.
        Toast.makeText(this, "openid = " + baseReq.openId, Toast.LENGTH_SHORT).show();
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                goToGetMsg();
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                goToShowMsg((ShowMessageFromWX.Req) baseReq);
                break;
            case ConstantsAPI.COMMAND_LAUNCH_BY_WX:
                Toast.makeText(this, R.string.launch_from_wx, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the openid, and the auth code for a SendAuth response, then maps the error code to a
     * string resource shown as a long toast; codes other than OK, cancel and denied map to the
     * unknown-error text.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        int result = 0;
        Toast.makeText(this, "openid = " + baseResp.openId, Toast.LENGTH_SHORT).show();
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            Toast.makeText(this, "code = " + ((SendAuth.Resp) baseResp).code, Toast.LENGTH_SHORT).show();
        }
        switch (baseResp.errCode) {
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
     * Builds a description, extInfo and filePath summary and only logs it; it displays nothing.
     */
    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        WXMediaMessage wxMsg = showReq.message;
        // The cast assumes the media object is a WXAppExtendObject and throws ClassCastException
        // otherwise.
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
        Log.i(TAG,"goToShowMsg->"+msg);
    }
    /**
     * Only logs that a get-message request arrived; nothing is sent back.
     */
    private void goToGetMsg() {
        Log.i(TAG,"goToGetMsg");
    }

}
