/*
 * Shows the commute-line needs as a paged list in a RecyclerView inside a SwipeToLoadLayout, and
 * offers a menu item that opens MyCustomLineNeedsActivity. Entering the page, pulling down or an
 * OK result from the detail screen runs onRefresh, and stopping at the bottom runs onLoadMore.
 * Each calls executeTask to configure the shared AccountsFactory and start mAccount, then sets a
 * listener whose backResult parses the JSON reply into MyCustomNeedEntity rows. Refresh replaces
 * the adapter's rows and append extends them. mPageNum is shared between the two: it is reset to 1
 * on refresh and advanced only after a successful, non-empty page.
 */
package com.syvanex.busforpassengers.activity;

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
import com.syvanex.busforpassengers.adapter.MyCustomAdapter;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.mode.MyCustomNeedEntity;
import com.syvanex.busforpassengers.util.AssistantUtil;
import com.syvanex.busforpassengers.util.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 上下班线 需求列表
 */
public class MyCustomRouteActivity extends BaseActivity implements View.OnClickListener,
        OnRefreshListener, OnLoadMoreListener,
        MyCustomAdapter.RecycSwipeAdapterListener {



    /**
     * Used only for the log line in onActivityResult.
     */
    private static final String TAG = AccountOrderActivity.class.getSimpleName();


    /**
     * title 设置
     */
    private TextView mTitle;

    /**
     *
     * 布局类型
     */
    public static final int TYPE_LINEAR = 0;

    /**
     * mType is only ever set to TYPE_LINEAR, so the grid and staggered layout paths in initData go
     * unused here.
     */
    public static final int TYPE_GRID = 1;

    public static final int TYPE_STAGGERED_GRID = 2;

    /**
     * Given to the MyCustomAdapter constructor as its second argument; no layout branch in
     * initData matches it.
     */
    public static final int TYPE_VIEWPAGER = -1;

    private View view;

    /**
     * 下拉刷新的布局 以及 显示内容的布局
     */
    private SwipeToLoadLayout swipeToLoadLayout;

    private RecyclerView recyclerView;

    /**
     * 网络请求
     */
    private AccountsFactory mFactory;

    /**
     * Obtained once from mFactory.requestData(); every executeTask call starts it again with fresh
     * settings.
     */
    private AccountsFactory.GenericAccount mAccount;

    /**
     * 请求的页码数
     */
    private int mPageNum;
    /**
     *
     * 适配器内容源（次）
     */
    private MyCustomAdapter mAdapter;

    /**
     * Assigned in initRecourse before initData reads it.
     */
    private int mType;



    @Override
    protected View initView() {

            // Inflated without a parent; every later lookup searches this returned tree.
            view = getLayoutInflater().inflate(R.layout.my_custom_order, null);

            Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // Suppresses the default action-bar title so the custom toolbar_title TextView carries
            // the page name.
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            mTitle.setText("上下班线");
            ImageView mBack = (ImageView) view.findViewById(R.id.toolbar_back);
            mBack.setOnClickListener(this);

            swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
            recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
            return view;



    }

    @Override
    protected void initRecourse() {
        AssistantUtil.AddActivityList(this);

        // Must run before the pool is passed into the AccountsFactory on the next lines.
        poolManager.start();
        //展示的列表形式
       mType = TYPE_LINEAR;

        mFactory = new AccountsFactory(mTaskData, poolManager);
        mAccount = mFactory.requestData();

        // Built before initData, which attaches it to recyclerView.
        mAdapter = new MyCustomAdapter(mType,TYPE_VIEWPAGER,this);

        // Item taps come back through backViewItemPosition.
        mAdapter.setmListener(this);

        // Needs initView to have set recyclerView and swipeToLoadLayout first, or these calls
        // dereference null.
        initData();

    }

    @Override
    protected void executeReq() {

    }

    @Override
    protected void handlerPassMsg(int target, Object obj) {

    }

    @Override
    protected void initData() {

        // Null only if mType matched no branch; here it always becomes a LinearLayoutManager.
        RecyclerView.LayoutManager layoutManager = null;
        if (mType == TYPE_LINEAR) {
            layoutManager = new LinearLayoutManager(this);
        } else if (mType == TYPE_GRID) {
            layoutManager = new GridLayoutManager(this, 2);
        }else if (mType == TYPE_STAGGERED_GRID){
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // 开始实现recyclerView滑动到底自动加载
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling settles and the list cannot scroll further down (direction 1),
                // turning on loading-more makes the layout call onLoadMore.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });

        //进入页面就开始刷新数据
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout through post. Setting the refresh state makes the layout call
                // onRefresh, so the first page loads on entry.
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

            default:
                break;
        }
    }

    //加载更多
    @Override
    public void onLoadMore() {
        // Asks for the page held in mPageNum. For example, after a refresh that returned rows,
        // mPageNum is 2, so page "2" is requested.
        executeTask("" + mPageNum, "10");
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {

            @Override
            public void backResult(String res, int target) throws JSONException, Exception {
                // This resets the indicator for any reply, whatever its target or content, before
                // a non-JSON body or one without a boolean "success" can throw below.
                swipeToLoadLayout.setLoadingMore(false);
                // Only target 0 is parsed; other targets just clear the indicator.
                if (target == 0) {
                    // Bodies that are empty, or that Validator.isInteger accepts, are dropped
                    // silently on this path.
                    if (!"".equals(res) && !Validator.isInteger(res)) {
                    JSONObject json = new JSONObject(res);
                    boolean success = json.getBoolean("success");

                    if (true == success) {

                        List<MyCustomNeedEntity> chartServicTotal = mDataUtil.parseMyCustomNeedData(json);
                        // Extends the current rows rather than replacing them.
                        mAdapter.append(chartServicTotal);

                        // An empty page does not advance the counter, so a later load-more repeats
                        // the same page request.
                        if (chartServicTotal.size() != 0) {
                            mPageNum += 1;
                        }

                    }
                }
                }

            }

        });
    }

    //刷新
    @Override
    public void onRefresh() {
        // Paging restarts from the first page on every refresh.
        mPageNum = 1;
        executeTask("" + mPageNum, "10");
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
            @Override
            public void backResult(String res, int target) throws JSONException, Exception {
                // The pull-down indicator is cleared before any parsing, so an exception while
                // reading the JSON cannot leave it running.
                swipeToLoadLayout.setRefreshing(false);
                if (target == 0) {
                    if (!"".equals(res) && !Validator.isInteger(res)) {
                        JSONObject json = new JSONObject(res);
                        boolean success = json.getBoolean("success");
                        if (true == success) {
                            List<MyCustomNeedEntity> chartServicTotal = mDataUtil.parseMyCustomNeedData(json);
                            // Replaces all rows; the second argument is always an empty list.
                            mAdapter.setList(chartServicTotal, getAdvertList());
                            // For example, a first page with rows moves mPageNum from 1 to 2 for
                            // the next onLoadMore.
                            if (chartServicTotal.size() != 0) {
                                mPageNum += 1;
                            }

                        } else {
                            // Shown when "success" is false.
                            showToast("暂无数据，请稍后尝试");

                        }
                    } else{
                        // Shown when the body is empty or is accepted by Validator.isInteger.
                        showToast("暂无数据，请稍后尝试");
                    }
                }
            }
        });
    }

    //假数据
    private List<com.syvanex.busforpassengers.mode.Character> getAdvertList() throws JSONException {

        // Always yields a fresh empty list.
        return new ArrayList<com.syvanex.busforpassengers.mode.Character>();
    }


    private void executeTask(String page, String pagesize) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Sends uid and token from values stored under "mobile" and "token", plus page. Unlike the
        // needs list, it sends no userid, and pagesize is not added.
        params.add(new BasicNameValuePair("uid", mUtil.queryData(this, "mobile")));
        params.add(new BasicNameValuePair("token", mUtil.queryData(this, "token")));
        params.add(new BasicNameValuePair("page", "" + page));

       // Each call overwrites the endpoint on the shared factory, since the factory keeps one
       // method, one params list and one cookie value at a time.
       mFactory.setMethod("Constline/User/get_needs/");
        mFactory.setParams(params);
        mFactory.setCookieValue("");

        // Starts the request with the settings just placed on mFactory, so those must be set
        // first.
        mAccount.init();

    }


    @Override
    public void backViewItemPosition(int position, List<MyCustomNeedEntity> mList) {
        // intent and bundle are inherited fields; each tap rewrites the same keys in the shared
        // bundle before attaching it.
        intent = new Intent(this, MyCustomDetailActivity.class);
        bundle.putString("startPoint", mList.get(position).getStartpoint_name());
        bundle.putString("endPoint", mList.get(position).getEndpoint_name());
        bundle.putString("startTime", mList.get(position).getStarttime());
        bundle.putString("flag",mList.get(position).getFlag());
        bundle.putString("myRouteTypeT", "上下班定制");

        intent.putExtras(bundle);
        // Request code 0 is the one onActivityResult answers with a refresh.
        this.startActivityForResult(intent,0);
    }

    @Override
    public void onResume() {
        super.onResume();
        //滑动控制开始
        mAdapter.start();
    }


    @Override
    public void onPause() {
        super.onPause();

        // Both indicators are switched off on pause so that a pending request cannot leave a
        // spinner visible on return.
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }

        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
        //滑动控制停止
        mAdapter.stop();

    }

    /**
     * 右上角三个点
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mycustom_menu, menu);
        // Returning true shows the mycustom_menu items in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        int id = item.getItemId();

        if (id == R.id.my_custom) {

            // Opens the custom-line needs list through the base class's openActivity; the item is
            // consumed.
            openActivity(MyCustomLineNeedsActivity.class);
            res =  true;
        } else {
            // Any other item is left to the superclass, whose result is returned.
            res = super.onOptionsItemSelected(item);
        }

        return res;
    }

    /**
     * 返回值处理
     */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {

            Log.i(TAG, "onActivityResult");
        // A refresh runs only when the detail screen opened with code 0 returns RESULT_OK; the
        // posted state change drives onRefresh and page 1 reloads.
        if(requestCode == 0 && resultCode == RESULT_OK){
            swipeToLoadLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeToLoadLayout.setRefreshing(true);
                }
            });

        }}


        @Override
        public void onBackPressed() {
            // Closes the activity directly without calling the superclass handler.
            finish();

        }

    }
