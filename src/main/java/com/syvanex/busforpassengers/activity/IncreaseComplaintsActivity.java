/*
 * Collects the text of a complaint about an order and sends it to the server. initRecourse starts
 * the pool, creates an AccountsFactory that reports back to this class, and opens the soft
 * keyboard. Submit checks that the text is longer than 10 characters, shows a progress dialog, and
 * has executeReq set the method and parameters before calling mAccount.init. backResult receives
 * the reply, dismisses the progress dialog, and shows either a success dialog or the server's
 * error message. Back hides the keyboard before finishing.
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

public class IncreaseComplaintsActivity extends BaseActivity implements View.OnClickListener, AccountsFactory.PersonCenterListener {
    private final static String TAG = IncreaseComplaintsActivity.class.getSimpleName();
    private Dialog progressDialog = null;
    private Button submitBtn;
    private TextView mTitle;
    private AccountsFactory mFactory;
    private AccountsFactory.GenericAccount mAccount;
    private InputMethodManager imm;
    private EditText content;
    private View view;
    private com.rey.material.app.Dialog.Builder builder = null;
    /**
     * Evaluated when the instance is created, and used to choose the success dialog's style.
     */
    private boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;

    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.feekback, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        ((ImageView) view.findViewById(R.id.toolbar_back)).setOnClickListener(this);

        mTitle.setText("投诉申告");
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        content = (EditText) findView(R.id.content, view);
        content.setHint("输入您不满意的地方");
        submitBtn = (Button) findView(R.id.sugg_submit, view);
        submitBtn.setOnClickListener(this);
        return view;
    }

    @Override
    protected void initRecourse() {
        AssistantUtil.AddActivityList(this);
        poolManager.start();
        // The factory shares the base class's mTaskData and poolManager, which is started on the
        // line before.
        mFactory = new AccountsFactory(mTaskData, poolManager);
        mFactory.setmCenterListener(this);
        // The returned account object is kept because executeReq calls its init after the request
        // settings are in place.
        mAccount = mFactory.requestData();
        fous();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void executeReq() {

        // getExtras must not be null here. Of the three values read, only orderno goes into the
        // request; the others are written to the log.
        String driverid = getIntent().getExtras().getString("driverid");
        String orderno = getIntent().getExtras().getString("orderno");
        String type = getIntent().getExtras().getString("type");


        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // uid is the stored mobile number, the token comes from the same store, and type is the
        // fixed value "1".
        params.add(new BasicNameValuePair("uid", super.mUtil.queryData(this, "mobile")));
        params.add(new BasicNameValuePair("token", super.mUtil.queryData(this, "token")));
        params.add(new BasicNameValuePair("type", "1"));

        params.add(new BasicNameValuePair("orderno", orderno));
        params.add(new BasicNameValuePair("content", content.getText().toString()));

        // Method, parameters and cookie are all set on the factory before mAccount.init() is
        // called.
        mFactory.setMethod("Personal/User/put_complaint/");
        mFactory.setParams(params);
        mFactory.setCookieValue("");
        mAccount.init();

        Log.i(TAG, "driverid->" + driverid);
        Log.i(TAG, "orderNum->" + orderno);
        Log.i(TAG, "type->" + type);

    }

    @Override
    protected void handlerPassMsg(int target, Object obj) {

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.sugg_submit:


                // The text must be longer than 10 characters. Example: 0 characters asks for
                // input, 10 characters asks for a fuller description, and 11 characters submits.
                if (content.getText().length() != 0 && content.getText().length() > 10) {
                    // The progress dialog is created before the request because backResult
                    // dismisses it first thing.
                    loadingProgressDialog("提交中...");
                    executeReq();
                } else if (content.getText().length() == 0) {
                    showToast("输入您不满意的地方");
                } else if (content.getText().length() <= 10) {
                    showToast("尽可能描述您的想法，多于10个字");
                }

                break;
            case R.id.toolbar_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void backResult(String res, int target) throws JSONException, Exception {
        // Relies on progressDialog having been created by the submit path before the request was
        // sent.
        progressDialog.dismiss();
        if (target == 0) {
            // An empty or all-integer response is treated as a failed request and shows the
            // generic failure alert; anything else is parsed as JSON with a "success" flag.
            if (!"".equals(res) && !Validator.isInteger(res)) {

                JSONObject json = new JSONObject(res);
                boolean success = json.getBoolean("success");

                if (true == success) {
                    // The server's "data" text is shown with a thank-you appended, and confirming
                    // the dialog closes the screen.
                    applySuccessDialog(json.get("data").toString() + ",谢谢您对我们支持");
                } else {

                    // getInt throws JSONException if errorCode is missing or not a number, and the
                    // exception leaves backResult before the toast.
                    json.getInt("errorCode");
                    String errorMsg = json.get("errorMsg").toString();
                    showToast(errorMsg);
                    Log.i(TAG, "errorMsg->" + errorMsg);

                }

            } else {
                super.mUtil.genericAlertDialg(IncreaseComplaintsActivity.this,
                        getString(R.string.reqFail), 0);
            }
        }
    }


    private void applySuccessDialog(String msg) {

        builder = new SimpleDialog.Builder(isLightTheme ?
                R.style.SimpleDialogLight : R.style.SimpleDialog) {

            @Override
            protected void onBuildDone(com.rey.material.app.Dialog dialog) {
                // Stretches the dialog to the full screen width with wrap-content height.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // Routes through onBackPressed so the keyboard is hidden before the screen
                // finishes.
                IncreaseComplaintsActivity.this.onBackPressed();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        ((SimpleDialog.Builder) builder).message(msg)
                .title("提示框")
                .positiveAction("确认");

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    private void fous() {
        content.setFocusable(true);
        content.setFocusableInTouchMode(true);
        content.requestFocus();
        // Focus is requested first; then the keyboard is shown and toggled, both with SHOW_FORCED.
        imm.showSoftInput(content, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void unFous() {
        // Uses the input field's window token to hide the keyboard from this window.
        imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
    }

    private void loadingProgressDialog(String msg) {
        progressDialog = super.mUtil.ShowMyDialog(this, msg);
        progressDialog.show();
    }


    @Override
    public void onBackPressed() {
        unFous();
        finish();
    }
}
