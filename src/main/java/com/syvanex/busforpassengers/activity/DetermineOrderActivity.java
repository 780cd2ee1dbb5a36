/*
 * Shows a confirmation screen for a bus ride order built from Intent extras, submits the order
 * when the apply button is pressed, and opens OrderPayActivity once the server returns an order
 * number. initView fills the labels from the extras. initRecourse reads the route kind ("target")
 * and creates the AccountsFactory request object. executeReq then picks the endpoint and
 * parameters from that route kind. The reply comes back through backResult, which closes the
 * progress dialog opened in onClick, parses the JSON, and either keeps the order number and opens
 * payment or shows the server's error message; coming back from the payment screen finishes this
 * activity.
 */
package com.syvanex.busforpassengers.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DetermineOrderActivity extends BaseActivity implements View.OnClickListener,AccountsFactory.PersonCenterListener{
    private static final String TAG = TravelDetailsActivity.class.getSimpleName();
    private TextView mTitle;
    private View view;
    /**
     * Request handle returned by mFactory.requestData(); executeReq configures mFactory and then
     * calls init() on this handle to send the request.
     */
    private AccountsFactory.GenericAccount mAccount;
    private AccountsFactory mFactory;
    private Dialog progressDialog = null;
    private TextView applyName;
    private TextView startTime;
    private TextView endTime;
    private TextView ic_startpoint;
    private TextView ic_endpoint;
    private TextView startDate;
    /**
     * Route kind from the "target" extra: 0 for a commute line, 1 for a custom line. It selects
     * the endpoint and parameter names in executeReq and is passed on as "type" to the payment
     * screen.
     */
    private int target;
    private TextView price;
    private Button sumbit;
    /**
     * Endpoint path; it starts from the "method" extra, is overwritten in executeReq when target
     * is 0 or 1, and is compared in backResult to recognise the reply.
     */
    private String  method = "";
    /**
     * Order number taken from the "data" field of a successful reply and sent to the payment
     * screen as "oid".
     */
    private String orderNum;
    private com.rey.material.app.Dialog.Builder builder = null;
    /**
     * Evaluated once when the instance is created, so a later theme change does not restyle
     * dialogs built by this activity.
     */
    private boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
    private String routeType = "";

    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.determine_order, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        ((ImageView)view.findViewById(R.id.toolbar_back)).setOnClickListener(this);
        mTitle.setText("确认信息");
        applyName = (TextView)view.findViewById(R.id.applyName);
        startTime = (TextView)view.findViewById(R.id.startTime);
        endTime = (TextView)view.findViewById(R.id.endTime);
        ic_startpoint = (TextView)view.findViewById(R.id.ic_startpoint);
        ic_endpoint = (TextView)view.findViewById(R.id.ic_endpoint);
        startDate = (TextView)view.findViewById(R.id.rideDate);
        price = (TextView)view.findViewById(R.id.conPrice);
        sumbit = (Button)view.findViewById(R.id.deApply);

        // Every value here comes from the launching Intent, so getExtras() must be non-null. A
        // missing string extra gives null: setText shows that as empty text, but the price line
        // below would read "null" after the currency sign because of string concatenation.
        String priceS = getIntent().getExtras().getString("price");
        String name = getIntent().getExtras().getString("name");
        String startTimeS = getIntent().getExtras().getString("startTime");
        String endTimeS = getIntent().getExtras().getString("endTime");
        String  ic_endpointS= getIntent().getExtras().getString("ic_endpoint");
        String  ic_startpointS= getIntent().getExtras().getString("ic_startpoint");
        String startDateS = getIntent().getExtras().getString("startDate");


        applyName.setText(name);
        startTime.setText(startTimeS);
        endTime.setText(endTimeS);
        ic_endpoint.setText(ic_endpointS);
        ic_startpoint.setText(ic_startpointS);
        startDate.setText(startDateS);
        price.setText("支付金额：￥"+priceS);
        sumbit.setOnClickListener(this);
        return view;
    }

    @Override
    protected void initRecourse() {
        mUtil.AddActivityList(this);
        poolManager.start();
        // executeReq depends on mFactory and mAccount created here, so this must run before any
        // request. Registering this activity as listener routes replies to backResult.
        method = getIntent().getExtras().getString("method");
        target = getIntent().getExtras().getInt("target");
        mFactory = new AccountsFactory(mTaskData,poolManager);
        mFactory.setmCenterListener(this);
        mAccount = mFactory.requestData();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void executeReq() {
        String rid = getIntent().getExtras().getString("rid");
        String pos = getIntent().getExtras().getString("pos");
        String onBusTime = getIntent().getExtras().getString("onBusTime");
        String startDate = getIntent().getExtras().getString("startDate");

        // uid and token are read from stored user data and are sent with both route kinds.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid",mUtil.queryData(this,"mobile")));
        params.add(new BasicNameValuePair("token",mUtil.queryData(this,"token")));
        // Example: target 0 posts to Constline/User/put_order with rid, date, time and pos. Target
        // 1 posts to Customline/User/put_custom_order/ with the same values under lineid and
        // takepos. Any other target keeps the method from the extra and sends only uid and token.
        if(target == 0)
        {
            routeType = "上下班线";
            method = "Constline/User/put_order";
            params.add(new BasicNameValuePair("rid",rid));
            params.add(new BasicNameValuePair("date",startDate));
            params.add(new BasicNameValuePair("time",onBusTime));
            params.add(new BasicNameValuePair("pos",pos));
        }else if(1 == target)
        {
            routeType = "定制班线";
            method = "Customline/User/put_custom_order/";
            params.add(new BasicNameValuePair("lineid",rid));
            params.add(new BasicNameValuePair("date",startDate));
            params.add(new BasicNameValuePair("time",onBusTime));
            params.add(new BasicNameValuePair("takepos",pos));
        }
        // The factory's cookie, endpoint and parameters are all set before init(), which sends the
        // request using them.
        mFactory.setCookieValue("");
        mFactory.setMethod(method);
        mFactory.setParams(params);
        mAccount.init();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.deApply:
                Log.i(TAG,"apply");

                // The progress dialog is opened before the request because backResult dismisses it
                // on every reply.
                loadingProgressDialog("购买中...");
                executeReq();
                break;
            case R.id.toolbar_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void backResult(String res,int target) throws JSONException,Exception {
        progressDialog.dismiss();
        if(target == 0)
        {
            if("".equals(res) || Validator.isInteger(res))
            {
                mUtil.genericAlertDialg(DetermineOrderActivity.this,getString(R.string.reqFail),0);
                return;
            }
            JSONObject json = new JSONObject(res);
            boolean success = json.getBoolean("success");
            if(true == success)
            {
                // Both endpoints return the order number in "data" and lead to the same payment
                // step.
                if(method.equals("Constline/User/put_order"))
                {
                    orderNum = json.get("data").toString();
                    jumpPayActive();
                }
                else if(method.equals("Customline/User/put_custom_order/"))
                {
                    orderNum = json.get("data").toString();
                    jumpPayActive();
                }
            }else
            {
                // A failed reply must hold errorCode and errorMsg; otherwise getInt or get throws
                // JSONException out of this method.
                int errorCode = json.getInt("errorCode");
                String errorMsg = json.get("errorMsg").toString();
                showToast(errorMsg);
                Log.i(TAG,"errorMsg->"+errorMsg);
                return;
            }
        }
    }

    private void jumpPayActive() {
        final String price = getIntent().getExtras().getString("price");
        // intent and bundle are inherited fields, filled here with the route kind, the price extra
        // and the new order number.
        intent= new Intent(this,OrderPayActivity.class);
        bundle.putInt("type",target);
        bundle.putString("price",price);
        bundle.putString("oid",orderNum);
        intent.putExtras(bundle);
        // The payment screen's result is not read; onActivityResult closes this screen on return.
        startActivityForResult(intent, 0);
    }

    /**
     * Builds a two-button dialog in which 支付 opens the payment screen with the current orderNum
     * and 取消 closes this screen.
     */
    private void applySuccessDialog(String msg){
        builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
            @Override
            protected void onBuildDone(com.rey.material.app.Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);

                final String price = getIntent().getExtras().getString("price");
                intent= new Intent(DetermineOrderActivity.this,OrderPayActivity.class);
                bundle.putInt("type",target);
                bundle.putString("price",price);
                bundle.putString("oid",orderNum);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }
            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                onBackPressed();
            }
        };
        ((SimpleDialog.Builder)builder).message(msg)
                .title("提示框")
                .positiveAction("支付")
                .negativeAction("取消");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    @Override
    protected void handlerPassMsg(int target, Object obj) {

    }

    private void loadingProgressDialog(String msg)
    {
        // Kept in a field so backResult can dismiss it when the reply arrives.
        progressDialog = mUtil.ShowMyDialog(DetermineOrderActivity.this,msg);
        progressDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG,"onActivityResult");
        // Any return from OrderPayActivity, whatever the request or result code, finishes this
        // confirmation screen.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back only finishes; no result is set, so a caller waiting for one receives
        // RESULT_CANCELED.
        finish();
    }
}
