/*
 * Shows the user's order history in a swipe-to-refresh, load-more list, and opens an order's
 * details when a row is tapped. initRecourse builds an AccountsFactory and the adapter, then
 * initData attaches the layout manager, adapter and listeners and posts an initial refresh.
 * onRefresh and onLoadMore both call executeTask, which loads the shared factory with the order
 * endpoint and its parameters and calls init on the account. Each then installs its own listener
 * on that factory; the listener parses a successful JSON reply with mDataUtil and either replaces
 * or extends the adapter's list. mPageNum is shared by both paths and holds the next page to
 * request.
 */
package com.syvanex.busforpassengers.activity;

import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.adapter.AccOrderSwipeAdapter;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.mode.OrderEntity;
import com.syvanex.busforpassengers.util.AssistantUtil;
import com.syvanex.busforpassengers.util.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户历史订单activity
 */
public class AccHisOrderActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener, AccOrderSwipeAdapter.RecycSwipeAdapterListener {
    private static final String TAG = AccountOrderActivity.class.getSimpleName();

    /**
     * Layout choices checked in initData; TYPE_VIEWPAGER is only passed to the adapter as its
     * second constructor argument.
     */
    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_STAGGERED_GRID = 2;
    public static final int TYPE_VIEWPAGER = -1;

    private TextView mTitle;
    private View view;
    private int mType;
    private AccountsFactory mFactory;
    private AccountsFactory.GenericAccount mAccount;
    /**
     * Next page to request: set to 1 by onRefresh and raised by one only when a page returns at
     * least one order, so after an empty page the next load-more asks for the same page again.
     */
    private int mPageNum;
    private AccOrderSwipeAdapter mAdapter;

    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerView;

    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.my_his_order, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);// 设置标题显示状态
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("历史行程");
        ImageView mBack = (ImageView) view.findViewById(R.id.toolbar_back);
        mBack.setOnClickListener(this);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        return view;
    }

    /**
     * mType and mAdapter are set before initData is called here, because initData reads mType to
     * pick a layout manager and hands mAdapter to the RecyclerView.
     */
    @Override
    protected void initRecourse() {

        AssistantUtil.AddActivityList(this);//添加到集合里
        poolManager.start();
        mType = TYPE_LINEAR;
        mFactory = new AccountsFactory(mTaskData, poolManager);
        mAccount = mFactory.requestData();
        mAdapter = new AccOrderSwipeAdapter(mType, TYPE_VIEWPAGER, this);
        mAdapter.setmListener(this);
        initData();
    }

    @Override
    protected void initData() {
        // Stays null if mType is outside 0 to 2, leaving the RecyclerView without a layout
        // manager.
        RecyclerView.LayoutManager layoutManager = null;
        if (mType == TYPE_LINEAR) {
            layoutManager = new LinearLayoutManager(this);
        } else if (mType == TYPE_GRID) {
            layoutManager = new GridLayoutManager(this, 2);
        } else if (mType == TYPE_STAGGERED_GRID) {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Direction 1 checks downward scrolling, so this fires when scrolling stops at the
                // bottom of the list and puts the layout into its loading-more state.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });
        // Posted to the layout's message queue so that the first refresh is set off after the
        // current setup has run.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
        }

    }

    @Override
    protected void executeReq() {

    }

    @Override
    protected void handlerPassMsg(int what, Object obj) {

    }


    @Override
    public void onLoadMore() {

        // The request is started before this listener is installed on the factory that onRefresh
        // also uses; the listener replaces whatever was set there before.
        executeTask("" + mPageNum, "10");
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
            @Override
            public void backResult(String result, int requestNum) throws JSONException, Exception {
                if (requestNum == 0) {
                    // Only a non-empty result that Validator.isInteger rejects is parsed as JSON.
                    if (!"".equals(result) && !Validator.isInteger(result)) {
                        JSONObject jobj = new JSONObject(result);
                        // getBoolean throws JSONException when "success" is missing or not a
                        // boolean, and backResult passes that on to its caller.
                        final boolean res = jobj.getBoolean("success");
                        if (true == res) {
                            List<OrderEntity> chartServicTotal = mDataUtil.parseUpOnOrderData(jobj);
                            // Adds the new page after the rows already shown; unlike refresh, a
                            // failed load-more shows no toast.
                            mAdapter.append(chartServicTotal);
                            if (chartServicTotal.size() != 0) {
                                mPageNum++;
                            }
                        }
                    }
                }
                // Runs for every requestNum, but is skipped if the JSON parsing above throws,
                // which leaves the loading-more state on.
                swipeToLoadLayout.setLoadingMore(false);
            }
        });
    }

    @Override
    public void onRefresh() {

        // For example, if the first page returns rows, mPageNum becomes 2, so the next load-more
        // requests page 2.
        mPageNum = 1;
        executeTask("" + mPageNum, "10");
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
            @Override
            public void backResult(String result, int requestNum) throws JSONException, Exception {
                if (requestNum == 0) {
                    if (!"".equals(result) && !Validator.isInteger(result)) {
                        JSONObject jobj = new JSONObject(result);
                        final boolean res = jobj.getBoolean("success");
                        if (true == res) {
                            List<OrderEntity> chartServicTotal = mDataUtil.parseUpOnOrderData(jobj);
                            // Replaces the whole list and passes an empty advert list as the
                            // second argument.
                            mAdapter.setList(chartServicTotal, getAdvertList());
                            if (chartServicTotal.size() != 0) {
                                mPageNum++;
                            }
                        } else {
                            // Shown when the reply has success set to false.
                            showToast("暂无数据，请稍后尝试");
                        }
                    } else {
                        // Shown when the result is empty or is a string that Validator.isInteger
                        // accepts.
                        showToast("暂无数据，请稍后尝试");
                    }
                }
                swipeToLoadLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Sends the stored mobile number as uid, the stored token and the page. Method, params and an
     * empty cookie are all set on the factory before mAccount.init().
     */
    private void executeTask(String page, String pagesize) {
        // 提交历史订单请求
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", mUtil.queryData(this, "mobile")));
        params.add(new BasicNameValuePair("token", mUtil.queryData(this, "token")));
        params.add(new BasicNameValuePair("page", page));

        mFactory.setMethod("Personal/User/get_user_order_end/");
        mFactory.setParams(params);
        mFactory.setCookieValue("");
        // mAccount comes from requestData in initRecourse, so this method must not run before
        // initRecourse.
        mAccount.init();
    }

    /**
     * Copies the tapped order's fields into the inherited bundle with type "-1" and opens
     * OrderDetailActivity with request code 0; position must be a valid index into mList, and each
     * tap overwrites these keys in the same bundle.
     */
    @Override
    public void backViewItemPosition(int position, List<OrderEntity> mList) {
        intent = new Intent(this, OrderDetailActivity.class);
        bundle.putString("orderNum", mList.get(position).getOrderno());
        bundle.putString("type", "-1");
        bundle.putString("flag", mList.get(position).getFlag());
        bundle.putString("price", mList.get(position).getPaymoney());
        bundle.putString("startPoint", mList.get(position).getStartpoint_name());
        bundle.putString("endPoint", mList.get(position).getEndpoint_name());
        bundle.putString("startTime", mList.get(position).getTakeday());
        bundle.putString("endTime", mList.get(position).getEndtime());
        bundle.putString("rideDate", mList.get(position).getOrdertime());
        bundle.putString("password", mList.get(position).getPassword());
        bundle.putString("driverid", mList.get(position).getDriverid());
        bundle.putString("drivername", mList.get(position).getDrivername());
        bundle.putString("drivermobile", mList.get(position).getDrivermobile());
        bundle.putString("vehicleid", mList.get(position).getVehicleid());
        bundle.putString("vehicle_no_code", mList.get(position).getVehicle_no_code());
        bundle.putString("vehicle_no_col", mList.get(position).getVehicle_no_col());
        bundle.putString("photourl", mList.get(position).getPhotourl());
        bundle.putString("sex", mList.get(position).getSex());
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the stop call in onPause.
        mAdapter.start();
    }

    /**
     * Returns a new empty list on each call.
     */
    private List<com.syvanex.busforpassengers.mode.Character> getAdvertList() throws JSONException {
        return new ArrayList<com.syvanex.busforpassengers.mode.Character>();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any refresh or load-more still in progress so the list does not keep showing it
        // while paused.
        if (swipeToLoadLayout.isRefreshing())
            swipeToLoadLayout.setRefreshing(false);
        if (swipeToLoadLayout.isLoadingMore())
            swipeToLoadLayout.setLoadingMore(false);
        mAdapter.stop();
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity directly instead of calling the superclass handler.
        finish();
    }

}
