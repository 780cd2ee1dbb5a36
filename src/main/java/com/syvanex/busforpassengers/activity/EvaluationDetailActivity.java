/*
 * Shows a finished ride's evaluation: the driver's photo, name and plate, plus an overall rating
 * and five sub-ratings, all read from Intent extras in initView. initRecourse prepares an
 * AccountsFactory request, and its replies arrive in backResult. executeReq sends uid and token to
 * the appraisal endpoint, and a successful reply opens a confirmation dialog whose button closes
 * the screen. The submit button and the toolbar back arrow both simply finish the activity. The
 * options menu opens IncreaseComplaintsActivity with the driver, order and type extras.
 */
package com.syvanex.busforpassengers.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.util.AppConstant;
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

public class EvaluationDetailActivity extends BaseActivity implements View.OnClickListener,AccountsFactory.PersonCenterListener{
    private static final String TAG = TravelDetailsActivity.class.getSimpleName();
    private TextView mTitle;
    private View view;
    private RatingBar drvRatingBar;
    private AccountsFactory.GenericAccount mAccount;
    private AccountsFactory mFactory;
    private Dialog progressDialog = null;
    private RatingBar evaluate1;
    private RatingBar evaluate2;
    private RatingBar evaluate3;
    private RatingBar evaluate4;
    private RatingBar evaluate5;
    private TextView content;
    /**
     * Dialog builder held in a field and replaced each time applySuccessDialog runs.
     */
    private com.rey.material.app.Dialog.Builder builder = null;
    private boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
    private CircleImageView deviceAvatar;
    private TextView driveName;
    private TextView licPlateNum;
    private Button tr_submit;
    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.eval_detail, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        ((ImageView)view.findViewById(R.id.toolbar_back)).setOnClickListener(this);
        mTitle.setText("评价详情");
        deviceAvatar = (CircleImageView)findView(R.id.deviceAvatar,view);
        driveName = (TextView)findView(R.id.driveName,view);
        licPlateNum = (TextView)findView(R.id.licPlateNum,view);
        drvRatingBar = (RatingBar)findView(R.id.drvRatingBar,view);
        evaluate1 = (RatingBar)findView(R.id.evaluate1,view);
        evaluate2 = (RatingBar)findView(R.id.evaluate2,view);
        evaluate3 = (RatingBar)findView(R.id.evaluate3,view);
        evaluate4 = (RatingBar)findView(R.id.evaluate4,view);
        evaluate5 = (RatingBar)findView(R.id.evaluate5,view);
        content = (TextView)findView(R.id.content,view);
        tr_submit = (Button)findView(R.id.tr_submit,view);
        // Layer 2 of a RatingBar's progress drawable is the filled-star layer, so SRC_ATOP tints
        // only the filled stars and leaves the empty-star background untouched. The same tint is
        // repeated for all six bars.
        LayerDrawable ladStars = (LayerDrawable)drvRatingBar.getProgressDrawable();
        ladStars.getDrawable(2).setColorFilter(Color.parseColor("#f5a243"), PorterDuff.Mode.SRC_ATOP);
        LayerDrawable ladStars1 = (LayerDrawable)evaluate1.getProgressDrawable();
        ladStars1.getDrawable(2).setColorFilter(Color.parseColor("#f5a243"), PorterDuff.Mode.SRC_ATOP);
        LayerDrawable ladStars2 = (LayerDrawable)evaluate2.getProgressDrawable();
        ladStars2.getDrawable(2).setColorFilter(Color.parseColor("#f5a243"), PorterDuff.Mode.SRC_ATOP);
        LayerDrawable ladStars3 = (LayerDrawable)evaluate3.getProgressDrawable();
        ladStars3.getDrawable(2).setColorFilter(Color.parseColor("#f5a243"), PorterDuff.Mode.SRC_ATOP);
        LayerDrawable ladStars4 = (LayerDrawable)evaluate4.getProgressDrawable();
        ladStars4.getDrawable(2).setColorFilter(Color.parseColor("#f5a243"), PorterDuff.Mode.SRC_ATOP);
        LayerDrawable ladStars5 = (LayerDrawable)evaluate5.getProgressDrawable();
        ladStars5.getDrawable(2).setColorFilter(Color.parseColor("#f5a243"), PorterDuff.Mode.SRC_ATOP);
        String driverid = getIntent().getExtras().getString("driverid");
        String orderno = getIntent().getExtras().getString("orderno");
        String comment = getIntent().getExtras().getString("content");
        String a1 = getIntent().getExtras().getString("a1");
        String a2= getIntent().getExtras().getString("a2");
        String a3 = getIntent().getExtras().getString("a3");
        String a4 = getIntent().getExtras().getString("a4");
        String a5 = getIntent().getExtras().getString("a5");

        // Each rating extra must be a numeric string. Float.valueOf throws NullPointerException
        // when the extra is missing and NumberFormatException when it does not parse; for example
        // "4.5" gives four and a half stars.
        String total = getIntent().getExtras().getString("total");
        String name = getIntent().getExtras().getString("name");
        String  vehicle_no_code= getIntent().getExtras().getString("vehicle_no_code");
        String  vehicle_no_col= getIntent().getExtras().getString("vehicle_no_col");
        String photourl_headicon = getIntent().getExtras().getString("photourl_headicon");
        // The stored avatar path is appended to the image server prefix; a missing path still
        // yields a URL, ending in "null".
        String headerIcon = AppConstant.SERVICE_MAGE_IP+photourl_headicon;

        drvRatingBar.setRating(Float.valueOf(total));
        evaluate1.setRating(Float.valueOf(a1));
        evaluate2.setRating(Float.valueOf(a2));
        evaluate3.setRating(Float.valueOf(a3));
        evaluate4.setRating(Float.valueOf(a4));
        evaluate5.setRating(Float.valueOf(a5));
        driveName.setText(name);
        licPlateNum.setText(vehicle_no_code);
        // Without a comment, the label is still shown, followed by an empty line.
        if(comment != null)
            content.setText("评价内容："+'\n'+comment);
        else
            content.setText("评价内容："+'\n');
        // The placeholder icon is shown while Picasso loads the avatar asynchronously into the
        // circular view.
        Picasso.with(this)
                .load(headerIcon)
                .placeholder(R.mipmap.biguser_icon)
                .into(deviceAvatar);
        tr_submit.setOnClickListener(this);
        return view;
    }

    @Override
    protected void initRecourse() {
        mUtil.AddActivityList(this);
        poolManager.start();
        // Registers this activity as listener so replies reach backResult; executeReq needs
        // mFactory and mAccount from here.
        mFactory = new AccountsFactory(mTaskData,poolManager);
        mFactory.setmCenterListener(this);
        mAccount = mFactory.requestData();
    }
    @Override
    protected void initData() {

    }

    @Override
    protected void executeReq() {
        // The request carries just the stored uid and token. Method, params and cookie are set on
        // the factory before init(), which sends them.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid",mUtil.queryData(this,"mobile")));
        params.add(new BasicNameValuePair("token",mUtil.queryData(this,"token")));
        mFactory.setMethod("Personal/User/put_appraiseinfo/");
        mFactory.setParams(params);
        mFactory.setCookieValue("");
        mAccount.init();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            // Submit sends nothing; like the toolbar back arrow, it just closes the screen.
            case R.id.tr_submit:
                onBackPressed();
                break;
            case R.id.toolbar_back:
                onBackPressed();
                break;
        }
    }
    @Override
    public void backResult(String res,int target) throws JSONException,Exception {
        // Assumes loadingProgressDialog has already set progressDialog, since dismiss is called
        // before the reply is checked.
        progressDialog.dismiss();
        if(target == 0)
        {
            if("".equals(res) || Validator.isInteger(res))
            {
                mUtil.genericAlertDialg(EvaluationDetailActivity.this,getString(R.string.reqFail),0);
                return;
            }
            JSONObject json = new JSONObject(res);
            boolean success = json.getBoolean("success");
            if(true == success)
            {
                String notifyMsgInfo = json.get("data").toString();
                applySuccessDialog(notifyMsgInfo+",谢谢您对我们支持");
            }else
            {
                int errorCode = json.getInt("errorCode");
                String errorMsg = json.get("errorMsg").toString();
                showToast(errorMsg);
                Log.i(TAG,"errorMsg->"+errorMsg);
                return;
            }
        }
    }
    /**
     * Single-button dialog in which 确认 closes this screen. The negative handler only runs the
     * default behaviour, and no negative button is set.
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
                onBackPressed();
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

    private void loadingProgressDialog(String msg)
    {
        // Kept in a field so backResult can dismiss it.
        progressDialog = mUtil.ShowMyDialog(EvaluationDetailActivity.this,msg);
        progressDialog.show();
    }

    @Override
    protected void handlerPassMsg(int target, Object obj) {

    }
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the travel_item entry, which onOptionsItemSelected turns into a jump to the
        // complaint screen.
        getMenuInflater().inflate(R.menu.travel_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than travel_item go to the default handling, and its return value is passed
        // on.
        boolean handled = true;
        if (item.getItemId() == R.id.travel_item) {
            // The complaint screen receives the driver id, order number and type strings exactly
            // as they arrived in this screen's extras.
            final  String driverid = getIntent().getExtras().getString("driverid");
            final String orderno = getIntent().getExtras().getString("orderno");
            final  String type = getIntent().getExtras().getString("type");

            intent= new Intent(this,IncreaseComplaintsActivity.class);
            bundle.putString("driverid",driverid);
            bundle.putString("orderno",orderno);
            bundle.putString("type",type);
            intent.putExtras(bundle);
            startActivity(intent);
        }else
            handled = super.onOptionsItemSelected(item);
        return handled;
    }
    private boolean travelVlidate(){
        // getRating returns a float, so each comparison with 0L promotes the long to float.
        // Example: ratings 0,0,0,0,0 show the toast and return false, while 0,0,3,0,0 return true.
        if(0L == evaluate1.getRating() && 0L == evaluate2.getRating() && 0L == evaluate3.getRating() && 0L ==evaluate4.getRating() && 0L ==evaluate5.getRating()){
            showToast("请您为我们这里服务打分，谢谢");
            return false;
        }
        else {
            return true;
        }
    }
}
