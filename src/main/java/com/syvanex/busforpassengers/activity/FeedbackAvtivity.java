/*
 * Collects free-text feedback and posts it to the server. initRecourse focuses the text field and
 * shows the keyboard, then creates the factory with this activity as its result listener. When
 * submit is pressed, onClick checks the trimmed length, shows a progress dialog and calls
 * executeReq. backResult closes that dialog and then shows one of three things: a success dialog
 * whose confirm button leaves the screen, the server's error message, or a generic failure alert.
 * Leaving through the toolbar, the back key or the success dialog goes through onBackPressed,
 * which hides the keyboard first.
 */
package com.syvanex.busforpassengers.activity;

import android.app.Dialog;
import android.content.Context;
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

/**
 * Acts as its own factory listener, so every response from mFactory arrives in backResult.
 */
public class FeedbackAvtivity extends BaseActivity implements View.OnClickListener, AccountsFactory.PersonCenterListener {
    private AccountsFactory mFactory;

    private EditText content;
    private Button submitBtn;
    private TextView mTitle;
    private InputMethodManager imm;
    private View view;
    private AccountsFactory.GenericAccount mAccount;
    private static final String TAG = FeedbackAvtivity.class.getSimpleName();
    /**
     * Created by loadingProgressDialog just before each request, and dismissed in backResult.
     */
    private Dialog progressDialog = null;

    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.feekback, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("我要反馈");

        ImageView back = (ImageView) view.findViewById(R.id.toolbar_back);
        back.setOnClickListener(this);

        // Used by fous and unFous to show and hide the keyboard for the content field.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        content = (EditText) findView(R.id.content, view);
        submitBtn = (Button) findView(R.id.sugg_submit, view);
        submitBtn.setOnClickListener(this);
        return view;
    }

    @Override
    protected void initRecourse() {
        AssistantUtil.AddActivityList(this);
        poolManager.start();
        // Depends on content and imm, which initView assigns.
        fous();
        mFactory = new AccountsFactory(mTaskData, poolManager);
        // Installed once, before any request is sent.
        mFactory.setmCenterListener(this);
        mAccount = mFactory.requestData();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void executeReq() {
        // Called only from onClick, after the length check has passed.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", mUtil.queryData(this, "mobile")));
        params.add(new BasicNameValuePair("token", mUtil.queryData(this, "token")));
        // The sent text is trimmed, like the text whose length onClick checks.
        params.add(new BasicNameValuePair("content", content.getText().toString().trim()));
        mFactory.setMethod("Personal/User/put_propose/");
        mFactory.setParams(params);
        mFactory.setCookieValue("");
        mAccount.init();
    }

    @Override
    public void backResult(String res, int target) throws JSONException, Exception {
        // Dismissed first, whatever the target or outcome.
        progressDialog.dismiss();
        if (target == 0) {
            if (!"".equals(res) && !Validator.isInteger(res)) {
                JSONObject json = new JSONObject(res);
                boolean isOk = json.getBoolean("success");
                if(true == isOk){
                    // org.json's get throws a JSONException when the data key is missing.
                    Log.i(TAG, "success->" + json.get("data").toString());
                    // Confirming this dialog closes the screen.
                    applySuccessDialog("反馈成功");
                }else{
                    json.getInt("errorCode");
                    // The server's own error text is shown to the user.
                    String errorMsg = json.get("errorMsg").toString();
                    showToast(errorMsg);
                    Log.i(TAG, "errorMsg->" + errorMsg);
                }
            } else {
                // Reached for an empty response or one that is only an integer. It shows the
                // reqFail string in an alert.
                mUtil.genericAlertDialg(this,
                        getString(R.string.reqFail), 0);
            }
        }
    }

    @Override
    protected void handlerPassMsg(int what, Object obj) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sugg_submit:
                // Needs more than 10 characters, leading and trailing blanks not counted. An empty
                // field and entries of 1 to 10 characters get different prompts. For example, 10
                // characters are rejected and 11 are submitted.
                int length = content.getText().toString().trim().length();
                if (length == 0 || length <= 10) {
                    if(length == 0 ) {
                        showToast("输入你想说的话");
                    } else if(length <= 10 ){
                        showToast("尽可能描述你的想法，多于10个字");
                    }
                } else {
                    // Shown before the request so that backResult has a dialog to dismiss.
                    loadingProgressDialog("提交中...");
                    executeReq();
                }
                break;
            case R.id.toolbar_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    // 获取焦点的方法
    private void fous() {
        content.setFocusable(true);
        content.setFocusableInTouchMode(true);
        content.requestFocus();
        // Makes the field focusable, focuses it, and asks for the keyboard both directly and with
        // the forced toggle below.
        imm.showSoftInput(content, InputMethodManager.SHOW_FORCED);
        // 强制显示或者关闭键盘
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    // 强制关闭软件盘 可在任何时候执行
    private void unFous() {
        // Hides the keyboard attached to the content field's window.
        imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the keyboard when the activity is destroyed.
        unFous();
    }

    private void loadingProgressDialog(String message) {
        progressDialog = mUtil.ShowMyDialog(this, message);
        progressDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before finishing. The toolbar back button and the success dialog's
        // confirm action both come through here.
        unFous();
        finish();
    }

    private void applySuccessDialog(String message) {
        // Theme 0 counts as light and selects SimpleDialogLight; any other theme uses
        // SimpleDialog.
        boolean lightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
        SimpleDialog.Builder builder = new SimpleDialog.Builder(lightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
            @Override
            protected void onBuildDone(com.rey.material.app.Dialog dialog) {
                // Makes the dialog full width, with its height fitted to the content.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // Calls the activity's onBackPressed, which hides the keyboard and finishes.
                FeedbackAvtivity.this.onBackPressed();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        builder.message(message)
                .title("提示框")
                .positiveAction("确认");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        // Shown with no fragment tag.
        fragment.show(getSupportFragmentManager(), null);
    }
}
