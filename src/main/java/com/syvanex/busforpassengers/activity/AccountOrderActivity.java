/*
 * Shows the user's orders in a paged list with pull-to-refresh and load-more. initRecourse builds
 * the AccountsFactory request object and the adapter, then calls initData to wire the RecyclerView
 * and start a first refresh. onRefresh and onLoadMore each send the same order request through
 * executeTask for the page number in mPageNum. Each also installs a listener that replaces or
 * extends the adapter's list from the JSON reply. Tapping an order opens its detail screen, and an
 * OK result from that screen starts another refresh.
 */
package com.syvanex.busforpassengers.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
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
 * Implements the adapter's listener so that taps on an order row arrive in backViewItemPosition.
 */
public class AccountOrderActivity extends BaseActivity implements View.OnClickListener,
        OnRefreshListener,
        OnLoadMoreListener,
        AccOrderSwipeAdapter.RecycSwipeAdapterListener {

    private static final String TAG = AccountOrderActivity.class.getSimpleName();

    private View view;

    private TextView mTitle;

    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerView;
    /**
     * Layout kinds for mType; initRecourse only ever picks TYPE_LINEAR, and TYPE_VIEWPAGER is
     * passed to the adapter as its second argument.
     */
    public static final int TYPE_VIEWPAGER = -1;
    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_STAGGERED_GRID = 2;


    private int mType;
    private AccOrderSwipeAdapter mAdapter;

    private AccountsFactory mFactory;
    private AccountsFactory.GenericAccount mAccount;

    /**
     * Next page to request: onRefresh resets it to 1, and it advances only after a successful,
     * non-empty page, so a page that comes back empty is asked for again on the next load-more.
     */
    private int mPageNum;

    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.my_order, null);
        Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("我的订单");
        ((ImageView)view.findViewById(R.id.toolbar_back)).setOnClickListener(this);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        return view;
    }

    @Override
    protected void executeReq() {

    }

    @Override
    protected void initData() {
        // Stays null if mType matches none of the three kinds; initRecourse sets TYPE_LINEAR
        // before calling this method.
        RecyclerView.LayoutManager layoutManager = null;
        if (mType == TYPE_LINEAR) {
            layoutManager = new LinearLayoutManager(this);
        } else if (mType == TYPE_GRID) {
            layoutManager = new GridLayoutManager(this,2);
        } else if (mType == TYPE_STAGGERED_GRID) {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(mAdapter);

        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        // When scrolling stops and the list cannot move further down (direction 1), the layout is
        // put into its load-more state, which leads to onLoadMore through the listener registered
        // above.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
                        // 到达底部啦
                        swipeToLoadLayout.setLoadingMore(true);
                    }
                }
            }
        });
        // Posted to the view's queue so the refresh starts after this setup has run, which in turn
        // calls onRefresh for page 1.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    @Override
    protected void initRecourse() {
        AssistantUtil.AddActivityList(this);
        poolManager.start();
        mType = TYPE_LINEAR;
        // The factory keeps the method, params and listener; mAccount is the request object whose
        // init() sends whatever the factory currently holds.
        mFactory = new AccountsFactory(mTaskData,poolManager);
        mAccount = mFactory.requestData();
        mAdapter = new AccOrderSwipeAdapter(mType, TYPE_VIEWPAGER,this);
        mAdapter.setmListener(this);
        // Must run after mAdapter is created, because initData attaches it to the RecyclerView.
        initData();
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
    protected void handlerPassMsg(int target, Object obj) {

    }

    @Override
    public void onLoadMore() {
        Log.i(TAG,"onLoadMore");
        // Sends page mPageNum and then replaces the factory's listener with one that appends the
        // reply, so the listener set by the latest refresh or load-more handles the reply.
        executeTask(""+mPageNum,"10");
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
            @Override
            public void backResult(String res,int target) throws JSONException,Exception{
                // Runs for every reply, including failures and a malformed body that throws
                // below, so the footer never stays spinning.
                swipeToLoadLayout.setLoadingMore(false);
                // Only target 0 with a non-empty reply that Validator.isInteger rejects is parsed
                // as JSON; failed or empty pages end silently here, unlike onRefresh, which shows
                // a toast.
                if (target == 0 && !"".equals(res) && Validator.isInteger(res) == false) {
                    JSONObject json = new JSONObject(res);
                    boolean success = json.getBoolean("success");
                    if (true == success) {
                        List<OrderEntity> chartServicTotal = mDataUtil.parseUpOnOrderData(json);
                        if(chartServicTotal.size()!=0){
                            mAdapter.append(chartServicTotal);
                            // Example: after a refresh mPageNum is 2; this load-more asks for page
                            // 2, appends its rows and moves to 3; an empty page 3 leaves it at 3.
                            mPageNum++;
                        }

                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 1, and the adapter's list is replaced rather than
        // appended.
        mPageNum = 1;
        executeTask("" + mPageNum, "10");
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {


            @Override
            public void backResult(String res, int target) throws JSONException, Exception {
                swipeToLoadLayout.setRefreshing(false);
                if (target == 0) {
                    if (!"".equals(res) && Validator.isInteger(res) == false) {
                        JSONObject json = new JSONObject(res);
                        boolean success = json.getBoolean("success");
                        if (true == success) {
                            List<OrderEntity> chartServicTotal = mDataUtil.parseUpOnOrderData(json);
                            if (chartServicTotal.size() != 0) {
                                // Replaces the adapter's contents with the new orders and an empty
                                // advert list; an empty successful reply keeps the old list on
                                // screen.
                                mAdapter.setList(chartServicTotal, getAdvertList());
                                mPageNum++;
                            }

                        } else {
                            String errorMsg = json.optString("errorMsg");
                            showToast("暂无数据，请稍后尝试");
                            Log.i(TAG, "errorMsg->" + errorMsg);
                        }
                    } else {
                        showToast("暂无数据，请稍后尝试");
                    }
                }
            }
        });
    }

    /**
     * Builds the order request for one page: the stored "mobile" value is sent as uid, along with
     * the stored token and the page number.
     */
    private void executeTask(String page,String pagesize) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid",mUtil.queryData(this,"mobile")));
        params.add(new BasicNameValuePair("token",mUtil.queryData(this,"token")));
        params.add(new BasicNameValuePair("page",page));
        mFactory.setMethod("Personal/User/get_user_order_valid/");
        mFactory.setParams(params);
        mFactory.setCookieValue("");
        // Sends the request with the method, params and cookie just set on the factory; the reply
        // arrives later through the factory's listener.
        mAccount.init();
    }

    @Override
    public void backViewItemPosition(int position, List<OrderEntity> mList) {
        // The bundle is an inherited field reused for each tap, so every key below is overwritten
        // with the tapped order's values before the detail screen starts.
        intent = new Intent(this,OrderDetailActivity.class);
        bundle.putString("orderNum",mList.get(position).getOrderno());
        bundle.putString("type",mList.get(position).getType());
        bundle.putString("flag",mList.get(position).getFlag());
        bundle.putString("price",mList.get(position).getPaymoney());
        bundle.putString("startPoint",mList.get(position).getStartpoint_name());
        bundle.putString("endPoint",mList.get(position).getEndpoint_name());
        bundle.putString("startTime",mList.get(position).getTakeday());
        bundle.putString("endTime",mList.get(position).getEndtime());
        bundle.putString("rideDate",mList.get(position).getOrdertime());
        bundle.putString("password",mList.get(position).getPassword());
        bundle.putString("driverid",mList.get(position).getDriverid());
        bundle.putString("drivername",mList.get(position).getDrivername());
        bundle.putString("drivermobile",mList.get(position).getDrivermobile());
        bundle.putString("vehicleid",mList.get(position).getVehicleid());
        bundle.putString("vehicle_no_code",mList.get(position).getVehicle_no_code());
        bundle.putString("vehicle_no_col",mList.get(position).getVehicle_no_col());
        bundle.putString("photourl",mList.get(position).getPhotourl());
        bundle.putString("sex",mList.get(position).getSex());
        intent.putExtras(bundle);
        // Request code 0 is matched in onActivityResult to refresh the list when the detail screen
        // returns RESULT_OK.
        startActivityForResult(intent,0);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Paired with mAdapter.stop() in onPause so the adapter only runs while the screen is
        // visible.
        mAdapter.start();
    }
    /**
     * Returns a new empty list on each call; its only use is as the second argument of setList.
     */
    private List<com.syvanex.busforpassengers.mode.Character> getAdvertList() throws JSONException {
        return new ArrayList<>();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Clears any spinner left running while the screen is paused, since a reply may not arrive
        // to clear it.
        if(swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if(swipeToLoadLayout.isLoadingMore()){
            swipeToLoadLayout.setLoadingMore(false);
        }
        mAdapter.stop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isJump = true;
        switch (item.getItemId()) {
            case R.id.his_item:
                openActivity(AccHisOrderActivity.class);
                break;
            default:
                // Items other than the history entry go to the superclass, and its return value is
                // passed on.
                isJump = super.onOptionsItemSelected(item);
                break;
        }
        return isJump;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG,"onActivityResult");
        // Only a RESULT_OK return from the order detail screen, started with code 0, triggers a
        // fresh page-1 load.
        if(requestCode == 0 && resultCode == Activity.RESULT_OK) {
            swipeToLoadLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeToLoadLayout.setRefreshing(true);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
