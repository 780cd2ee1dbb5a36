/*
 * Shows one line's start, end and times, plus up to three boarding stops, for the "rid" passed in
 * the extras, and lets the user choose a stop. initRecourse wires an AccountsFactory with this
 * activity as its listener, then calls executeReq. executeReq posts uid, token and rid to the
 * line-detail method. The reply arrives in backResult, which parses it into mSiteEntity, fills the
 * text views and collects the stop names in mList for the adapter. Tapping a stop checks its radio
 * button and sends a local "updateSite" broadcast with the stop's name and coordinates. The map
 * link instead opens PassengersMapActivity for the same line.
 */
package com.syvanex.busforpassengers.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.mode.SelectSiteEntity;
import com.syvanex.busforpassengers.util.JSONHelper;
import com.syvanex.busforpassengers.util.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectSiteActivity extends BaseActivity implements View.OnClickListener, AccountsFactory.PersonCenterListener {
    private static final String TAG = SelectSiteActivity.class.getSimpleName();
    private View view;
    private TextView mTitle;
    /**
     * Empty until initRecourse reads the "rid" extra; it is sent with the request and passed on to
     * the map screen.
     */
    private String rid = "";
    /**
     * Replaced by the parsed reply; the click handler looks up each stop's coordinates here.
     */
    private SelectSiteEntity mSiteEntity;
    private AccountsFactory mFactory;
    private TextView startPoint;
    private TextView endPoint;
    private TextView startTime;
    private TextView endTime;
    private TextView siteMap;
    /**
     * Stop names in the order stop 1, 2, 3, with null ones left out; this is the adapter's data.
     */
    private List<String> mList;
    /**
     * executeReq sets the method and parameters on the factory, then calls init on this object.
     */
    private AccountsFactory.GenericAccount mAccount;
    /**
     * Created in executeReq and dismissed at the start of backResult, so a reply is expected only
     * after executeReq has run.
     */
    private Dialog progressDialog = null;
    private RecyclerView mRecyclerView;
    private LinearLayout.LayoutParams rootParams;
    private ListViewAdapter mAdapter;
    private CardView mCardView;

    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.select_site, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("选择站点");
        ImageView backButton = (ImageView) view.findViewById(R.id.toolbar_back);
        backButton.setOnClickListener(this);
        startPoint = (TextView) findView(R.id.selstartPoint, view);
        endPoint = (TextView) findView(R.id.selendPoint, view);
        startTime = (TextView) findView(R.id.selstartTime, view);
        endTime = (TextView) findView(R.id.selendTime, view);
        siteMap = (TextView) findView(R.id.siteMap, view);
        mCardView = (CardView) view.findViewById(R.id.mCardView);
        // Built in code and placed inside the card so that it fills it.
        mRecyclerView = new RecyclerView(this);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        rootParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRecyclerView.setBackgroundColor(Color.rgb(244, 244, 244));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter = new ListViewAdapter());
        mCardView.addView(mRecyclerView, rootParams);
        siteMap.setOnClickListener(this);
        return view;
    }

    @Override
    protected void initRecourse() {
        mUtil.AddActivityList(this);
        poolManager.start();
        rid = getIntent().getExtras().getString("rid");
        mSiteEntity = new SelectSiteEntity();
        mList = new ArrayList<String>();
        // The factory needs the listener and the account object before executeReq configures and
        // starts the request.
        mFactory = new AccountsFactory(mTaskData, poolManager);
        mFactory.setmCenterListener(this);
        mAccount = mFactory.requestData();
        executeReq();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void executeReq() {
        loadingProgressDialog("加载中...");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The stored "mobile" value is sent as uid, together with the stored token.
        params.add(new BasicNameValuePair("uid", mUtil.queryData(this, "mobile")));
        params.add(new BasicNameValuePair("token", mUtil.queryData(this, "token")));
        params.add(new BasicNameValuePair("rid", rid));
        mFactory.setCookieValue("");
        // The same method string is passed to the map screen in onClick.
        mFactory.setMethod("Constline/User/get_line_detail/");
        mFactory.setParams(params);
        mAccount.init();
    }

    @Override
    public void backResult(String res, int target) throws JSONException, Exception {
        // Dismissed before any checks, so the dialog closes whether or not the reply parses.
        progressDialog.dismiss();
        // Only replies for target 0 are handled; others are ignored after the dialog closes.
        if (target == 0) {
            // An empty reply or one that is a bare whole number, such as "500", is treated as a
            // failure and shows the request-failed alert instead of being parsed.
            if (!"".equals(res) && !Validator.isInteger(res)) {
                JSONObject json = new JSONObject(res);
                boolean success = json.getBoolean("success");
                if (true == success) {
                    mSiteEntity = JSONHelper.parseObject(json.get("data").toString(), SelectSiteEntity.class);

                    String startPoint1 = mSiteEntity.getStartpoint1_name();
                    String startPoint2 = mSiteEntity.getStartpoint2_name();
                    String startPoint3 = mSiteEntity.getStartpoint3_name();
                    String endPointName = mSiteEntity.getEndpoint_name();
                    String startTimeS = mSiteEntity.getStarttime();
                    String endTimeS = mSiteEntity.getEndtime();
                    // Null names or times are shown as "null" after the label, because string
                    // concatenation turns null into that text.
                    startPoint.setText("起点：" + startPoint1);
                    endPoint.setText("终点：" + endPointName);
                    startTime.setText("发车时间：" + startTimeS);
                    endTime.setText("到达时间：" + endTimeS);
                    // Null stops are skipped, so the list holds 0 to 3 entries. The click handler
                    // finds the tapped stop's coordinates by its name.
                    if (startPoint1 != null) {
                        mList.add(startPoint1);
                    }
                    if (startPoint2 != null) {
                        mList.add(startPoint2);
                    }
                    if (startPoint3 != null) {
                        mList.add(startPoint3);
                    }
                } else {
                    // On failure the server's errorCode decides the alert message.
                    int errorCode = json.getInt("errorCode");
                    mUtil.errorCodeAlertMessage(this, errorCode, 0);
                }
                // Refreshes the list after both the success and the error branch.
                mAdapter.notifyDataSetChanged();
            } else {
                mUtil.genericAlertDialg(this, getString(R.string.reqFail), 0);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.siteMap:
                // The map screen receives its title, this line's rid under the key "driverid", and
                // the request method.
                bundle.putString("name", "路程详情");
                bundle.putString("driverid", rid);
                bundle.putString("method", "Constline/User/get_line_detail/");
                openActivity(PassengersMapActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    public class ListViewAdapter extends RecyclerView.Adapter<ListViewAdapter.ViewHolder> implements View.OnClickListener{
        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder vh, int position) {
            // The position tag serves both the click handler and findViewWithTag when radio
            // buttons are updated.
            vh.itemView.setTag(position);
            vh.siteName.setText(mList.get(position));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_site_items, parent, false);
            view.setOnClickListener(this);
            return new ViewHolder(view);
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            RadioButton mButton;
            // 只选中被点击的站点
            for(int i = 0;i < mList.size();i++){
                // Finds each row by the position tag set in onBindViewHolder and checks only the
                // tapped one.
                mButton = (RadioButton) mRecyclerView.findViewWithTag(i).findViewById(R.id.radioButton);
                if(i == position){
                    mButton.setChecked(true);
                }else{
                    mButton.setChecked(false);
                }
            }
            intent = new Intent("com.syvanex.busforpassengers.updateSite");
            // A fresh Bundle means only the keys added here are broadcast.
            bundle = new Bundle();
            bundle.putString("siteName",mList.get(position));
            // Coordinates are found by matching the name against stops 1, 2 and 3 in that order,
            // so the first stop with an equal name wins. The stored coordinate strings are parsed
            // with Double.valueOf.
            if(mList.get(position).equals(mSiteEntity.getStartpoint1_name())){
                bundle.putDouble("start_lat", Double.valueOf(mSiteEntity.getStartpoint1_lat()));
                bundle.putDouble("start_lng", Double.valueOf(mSiteEntity.getStartpoint1_lng()));
            }else if(mList.get(position).equals(mSiteEntity.getStartpoint2_name())){
                bundle.putDouble("start_lat", Double.valueOf(mSiteEntity.getStartpoint2_lat()));
                bundle.putDouble("start_lng", Double.valueOf(mSiteEntity.getStartpoint2_lng()));
            }else if(mList.get(position).equals(mSiteEntity.getStartpoint3_name())){
                bundle.putDouble("start_lat", Double.valueOf(mSiteEntity.getStartpoint3_lat()));
                bundle.putDouble("start_lng", Double.valueOf(mSiteEntity.getStartpoint3_lng()));
            }
            intent.putExtras(bundle);
            // LocalBroadcastManager delivers the intent only to receivers registered in this
            // process; the screen then closes.
            LocalBroadcastManager.getInstance(SelectSiteActivity.this).sendBroadcast(intent);
            finish();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public View mView;
            private RadioButton mRadioButton;
            private TextView siteName;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mRadioButton = (RadioButton) view.findViewById(R.id.radioButton);
                siteName = (TextView) view.findViewById(R.id.siteName);
            }
        }
    }

    @Override
    protected void handlerPassMsg(int target, Object obj) {

    }

    private void loadingProgressDialog(String msg) {
        progressDialog = mUtil.ShowMyDialog(this, msg);
        progressDialog.show();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
