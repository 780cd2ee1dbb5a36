/*
 * Shows the driver and vehicle of a finished trip and lets the passenger rate the service on five
 * scales with a written comment. Driver name, plate number and photo come from intent extras. The
 * submit button checks that at least one scale is rated, shows a progress dialog and sends the
 * ratings through the account factory. The reply comes back to backResult, which closes the
 * progress dialog and shows either a thank-you dialog whose confirm closes the screen or a toast
 * with the server's error. A menu item forwards the order to the complaints screen.
 */
package com.syvanex.busforpassengers.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.util.AppConstant;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.util.AssistantUtil;
import com.syvanex.busforpassengers.util.CircleImageView;
import com.syvanex.busforpassengers.util.Validator;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.rey.material.widget.Button;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelDetailsActivity extends BaseActivity implements View.OnClickListener,
        AccountsFactory.PersonCenterListener {

    private View view;
    private TextView mTitle;
    private Dialog progressDialog = null;
    private static final String TAG = TravelDetailsActivity.class.getSimpleName();
    /**
     * Rebuilt each time the success dialog is shown.
     */
    private com.rey.material.app.Dialog.Builder builder=null;
    /**
     * Read once when the activity object is created, so a later theme change does not affect
     * dialogs here.
     */
    private boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
    private CircleImageView deviceAvatar;
    private TextView driveName,licPlateNum;
    private RatingBar drvRatingBar,evaluate1,evaluate2,evaluate3,evaluate4,evaluate5;
    private EditText content;
    private Button tr_submit;
    private AccountsFactory mFactory;
    private AccountsFactory.GenericAccount mAccount;

    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.travel_detail, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        ImageView toolbar_back = (ImageView) view.findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(this);

        mTitle.setText("行程详情");

        deviceAvatar = (CircleImageView) findView(R.id.deviceAvatar, view);
        driveName = (TextView) findView(R.id.driveName, view);
        licPlateNum = (TextView) findView(R.id.licPlateNum, view);
        drvRatingBar = (RatingBar) findView(R.id.drvRatingBar, view);
        evaluate1 = (RatingBar) findView(R.id.evaluate1, view);
        evaluate2 = (RatingBar) findView(R.id.evaluate2, view);
        evaluate3 = (RatingBar) findView(R.id.evaluate3, view);
        evaluate4 = (RatingBar) findView(R.id.evaluate4, view);
        evaluate5 = (RatingBar) findView(R.id.evaluate5, view);
        content = (EditText) findView(R.id.content, view);
        tr_submit = (Button) findView(R.id.tr_submit, view);

        String drivername    = getIntent().getExtras().getString("drivername");
        getIntent().getExtras().getString("drivermobile");
        String vehicle_no_code  = getIntent().getExtras().getString("vehicle_no_code");
        String vehicle_no_col  = getIntent().getExtras().getString("vehicle_no_col");
        String photourl  = getIntent().getExtras().getString("photourl");
        getIntent().getExtras().getString("sex");
        // The photo extra is a path appended to the image server prefix; the placeholder icon
        // shows until the image loads, or if it fails to.
        String headerImg =  AppConstant.SERVICE_MAGE_IP + photourl;

        Log.i(TAG, "vehicle_no_code->" + vehicle_no_code);
        Log.i(TAG, "vehicle_no_col->" + vehicle_no_col);

        // The driver's rating bar is set to five rather than to a value from the intent.
        drvRatingBar.setRating(5);
        driveName.setText(drivername);
        licPlateNum.setText(vehicle_no_code);
        Picasso.with(this)
                .load(headerImg)
                .placeholder(R.mipmap.biguser_icon)
                .into(deviceAvatar);

        tr_submit.setOnClickListener(this);
        return view;
    }

    @Override
    protected void initRecourse() {
        AssistantUtil.AddActivityList(this);
        poolManager.start();
        mFactory = new AccountsFactory(mTaskData, poolManager);
        // This activity receives the factory's replies in backResult; the listener is set before
        // any request is made.
        mFactory.setmCenterListener(this);
        mAccount = mFactory.requestData();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void executeReq() {
        // Ids come from intent extras at send time; the stored mobile and token identify the
        // sender.
        String driverid    = getIntent().getExtras().getString("driverid");
        String vehicleid   = getIntent().getExtras().getString("vehicleid");
        String orderNum = getIntent().getExtras().getString("orderNum");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", mUtil.queryData(this, "mobile")));
        params.add(new BasicNameValuePair("token", mUtil.queryData(this, "token")));
        params.add(new BasicNameValuePair("driverid", driverid));
        params.add(new BasicNameValuePair("vehicleid", vehicleid));
        params.add(new BasicNameValuePair("orderno", orderNum));
        params.add(new BasicNameValuePair("content", content.getText().toString()));
        // Ratings are sent as float text, so a bar at four stars sends "4.0" and an untouched bar
        // sends "0.0".
        params.add(new BasicNameValuePair("A1", "" + evaluate1.getRating()));
        params.add(new BasicNameValuePair("A2", "" + evaluate2.getRating()));
        params.add(new BasicNameValuePair("A3", "" + evaluate3.getRating()));
        params.add(new BasicNameValuePair("A4", "" + evaluate4.getRating()));
        params.add(new BasicNameValuePair("A5", "" + evaluate5.getRating()));
        Log.i(TAG, "driverid->" + driverid);
        Log.i(TAG, "content->" + content.getText().toString());
        mFactory.setMethod("Personal/User/put_appraiseinfo/");
        mFactory.setParams(params);
        mFactory.setCookieValue("");
        mAccount.init();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tr_submit:
                // The progress dialog is created before the request because backResult dismisses
                // it without checking.
                if (true == travelVlidate()) {
                    loadingProgressDialog("加载中...");
                    executeReq();
                }

                break;
            case R.id.toolbar_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void backResult(String res, int target) throws JSONException, Exception {
        // Relies on the dialog opened in onClick before executeReq.
        progressDialog.dismiss();

        if (0 == target) {
            // An empty reply or one that is only a number is treated as a failed request.
            if ("".equals(res) || Validator.isInteger(res)) {
                mUtil.genericAlertDialg(this, getString(R.string.reqFail), 0);
            } else {
                JSONObject json = new JSONObject(res);
                boolean success = json.getBoolean("success");
                if(true == success){
                    // The server's data text is shown with a thank-you suffix appended.
                    applySuccessDialog(json.get("data").toString() + ",谢谢您对我们支持");
                }else{
                    json.getInt("errorCode");
                    String errorMsg      =  json.get("errorMsg").toString();
                    // On failure the server's errorMsg is shown as is, and the form stays open for
                    // another try.
                    showToast(errorMsg);
                    Log.i(TAG, "errorMsg->" + errorMsg);
                }
            }
        }
    }


    private void applySuccessDialog(final String msg) {
        // Confirm closes the screen through onBackPressed; the dialog is widened to the full
        // screen width.
        builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
            @Override
            protected void onBuildDone(com.rey.material.app.Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                onBackPressed();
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

    private void loadingProgressDialog(String msg) {
        progressDialog = mUtil.ShowMyDialog(this, msg);
        progressDialog.show();
    }

    @Override
    protected void handlerPassMsg(int target, Object obj) {

    }

    @Override
    public void onBackPressed() {
        // Back just closes this screen, with no default handling.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.travel_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        int id = item.getItemId();

        // Other menu items fall through to the base handling.
        if (id == R.id.travel_item) {
            String driverid = getIntent().getExtras().getString("driverid");
            String orderNum = getIntent().getExtras().getString("orderNum");
            String type = getIntent().getExtras().getString("type");
            // Forwards driverid, orderNum (as orderno) and type to the complaints screen through the
            // inherited intent and bundle fields.
            intent = new Intent(this, IncreaseComplaintsActivity.class);
            bundle.putString("driverid", driverid);
            bundle.putString("orderno", orderNum);
            bundle.putString("type", type);
            intent.putExtras(bundle);
            startActivity(intent);

            flag = true;
        } else {
            flag = super.onOptionsItemSelected(item);
        }

        return flag;
    }

    private boolean travelVlidate(){
        boolean flag=true;
        // Fails only when all five bars are zero; one bar at three stars is enough to submit, and
        // the comment text may be empty.
        if(0.0F == evaluate1.getRating() && 0.0F == evaluate2.getRating() && 0.0F == evaluate3.getRating()
            && 0.0F == evaluate4.getRating() && 0.0F == evaluate5.getRating()){
            showToast("请您为我们这里服务打分，谢谢");
            flag=false;
        }


        return  flag;
    }
}
