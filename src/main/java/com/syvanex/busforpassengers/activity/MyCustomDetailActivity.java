/*
 * Read-only detail view of a custom route application. Every value comes from the Intent extras
 * except the name, which is read from the stored "nickname" data. The flag extra is turned into a
 * status label by mUtil.backMyCustomStatus and also picks the button text. The button and the
 * toolbar back arrow both just close the screen, and no request is sent from here.
 */
package com.syvanex.busforpassengers.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.rey.material.widget.Button;

import org.json.JSONException;

/**
 * <br> 描述：定制路线申请详情
 */
public class MyCustomDetailActivity extends BaseActivity implements View.OnClickListener, AccountsFactory.PersonCenterListener {
    private static final String TAG = CharteredOrderDetailActivity.class.getSimpleName();
    private View view;
    private TextView mTitle;
    private android.app.Dialog progressDialog = null;
    private AccountsFactory.GenericAccount mAccount;
    private AccountsFactory mFactory;
    private TextView myName;
    private TextView myAuditStatus;
    private TextView myRouteType;
    private TextView myStartTime;
    private TextView myStartpoint;
    private TextView myEndpoint;
    private Button myApply;

    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.my_custom_detail, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        ImageView mImage = (ImageView) view.findViewById(R.id.toolbar_back);
        mImage.setOnClickListener(this);
        mTitle.setText("定制详情");

        myName=(TextView) findView(R.id.myName, view);
        myAuditStatus=(TextView) findView(R.id.myAuditStatus, view);
        myRouteType=(TextView) findView(R.id.myRouteType, view);
        myStartTime=(TextView) findView(R.id.myStartTime, view);
        myStartpoint=(TextView) findView(R.id.myStartpoint, view);
        myEndpoint=(TextView) findView(R.id.myEndpoint, view);
        myApply=(Button)findView(R.id.myApply, view);
        myApply.setOnClickListener(this);
        return view;
    }

    @Override
    protected void initRecourse() {
        mUtil.AddActivityList(this);
        poolManager.start();
        // The name shown is the stored nickname, not a value from the Intent.
        myName.setText(mUtil.queryData(this,"nickname"));
        // The extras must include flag, because its value is compared with equals further down.
        String myAuditStatusT=getIntent().getExtras().getString("flag");
        String myRouteTypeT=getIntent().getExtras().getString("myRouteTypeT");
        String myStartTimeT=getIntent().getExtras().getString("startTime");
        String myStartpointT=getIntent().getExtras().getString("startPoint");
        String myEndpointT=getIntent().getExtras().getString("endPoint");
        // The raw flag value is shown through mUtil.backMyCustomStatus rather than as it is.
        myAuditStatus.setText(mUtil.backMyCustomStatus(myAuditStatusT));
        myRouteType.setText(myRouteTypeT);

        myStartTime.setText(myStartTimeT);
        myStartpoint.setText(myStartpointT);
        myEndpoint.setText(myEndpointT);

        // Flag "2" labels the button 去购票 and any other value labels it 确定; the click does the same
        // either way.
        if(myAuditStatusT.equals("2")){
            myApply.setText("去购票");
        }else{
            myApply.setText("确定");
        }

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void executeReq() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.myApply:
                // Whatever its label, the button closes the screen just like the back arrow.
                onBackPressed();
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


    }




    @Override
    protected void handlerPassMsg(int target, Object obj) {

    }

    @Override
    public void onBackPressed() {
        // Calls finish without the default back handling, so the result set on the Intent stays at
        // its default.
        finish();
    }
}
