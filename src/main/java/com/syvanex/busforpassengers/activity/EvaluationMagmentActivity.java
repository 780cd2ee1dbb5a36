/*
 * Shows the user's evaluations as a list that reloads on pull-to-refresh and adds pages as the
 * user scrolls, and opens a detail screen when an item is tapped. initView builds the views.
 * initRecourse creates the request factory and the adapter, then calls initData, which wires the
 * list and starts the first refresh. onRefresh and onLoadMore both call executeTask with mPageNum,
 * and each installs its own result listener on the shared mFactory. The refresh listener replaces
 * the adapter's list and the load-more listener appends to it. mPageNum is the shared paging
 * state: it moves forward only when a page comes back non-empty.
 */
package com.syvanex.busforpassengers.activity;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.adapter.EvalMagSwiperAdapter;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.mode.EvaluationEntity;
import com.syvanex.busforpassengers.util.AssistantUtil;
import com.syvanex.busforpassengers.util.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives back-button clicks, refresh and load-more callbacks from SwipeToLoadLayout, and item
 * taps from the adapter.
 */
public class EvaluationMagmentActivity extends BaseActivity implements
        View.OnClickListener, OnRefreshListener, OnLoadMoreListener,
        EvalMagSwiperAdapter.RecycSwipeAdapterListener {
    private AccountsFactory mFactory;
    private RecyclerView recyclerView;
    private SwipeToLoadLayout swipeToLoadLayout;
    private TextView mTitle;
    /**
     * initData picks a layout manager from mType using the first three constants; mType is only
     * ever set to TYPE_LINEAR.
     */
    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_STAGGERED_GRID = 2;
    /**
     * Given to the adapter's constructor as its second argument.
     */
    public static final int TYPE_VIEWPAGER = -1;

    private EvalMagSwiperAdapter mAdapter;

    private int mType;
    /**
     * Page number for the next request. For example, a refresh asks for page 1 and gets items, so
     * it becomes 2 and the next load-more asks for page 2; an empty page leaves it unchanged, so
     * the same page is asked for again.
     */
    private int mPageNum;
    private View view;
    private static final String TAG = EvaluationMagmentActivity.class.getSimpleName();
    private AccountsFactory.GenericAccount mAccount;


    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.acc_order, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Hides the default title so that only the custom toolbar_title text is shown.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("评价管理");

        ImageView back = (ImageView) view.findViewById(R.id.toolbar_back);
        back.setOnClickListener(this);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        // SwipeToLoadLayout finds its scrolling child by the swipe_target id.
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        return view;
    }

    @Override
    protected void initRecourse() {
        AssistantUtil.AddActivityList(this);
        // Started before the factory that is given poolManager in its constructor.
        poolManager.start();
        mType = TYPE_LINEAR;
        mFactory = new AccountsFactory(mTaskData, poolManager);
        // Every request in executeTask is sent through mAccount.init().
        mAccount = mFactory.requestData();
        mAdapter = new EvalMagSwiperAdapter(mType, TYPE_VIEWPAGER, this);
        // Item taps come back through backViewItemPosition.
        mAdapter.setmListener(this);
        // Called last because initData sets mAdapter on the RecyclerView.
        initData();
    }

    @Override
    protected void initData() {
        // Stays null if mType matches none of the three layout types.
        RecyclerView.LayoutManager layoutManager = null;
        if (mType == TYPE_LINEAR) {
            layoutManager = new LinearLayoutManager(this);
        } else if (mType == TYPE_GRID) {
            layoutManager = new GridLayoutManager(this, 2);
        } else if (mType == TYPE_STAGGERED_GRID) {
            layoutManager = new StaggeredGridLayoutManager(2,
                    StaggeredGridLayoutManager.VERTICAL);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Direction 1 means downward. Once scrolling stops at the bottom, this starts
                    // load-more, and the layout then calls onLoadMore.
                    if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
                        // 滑动到底部
                        swipeToLoadLayout.setLoadingMore(true);
                    }
                }
            }
        });

        // Posted to the layout's queue rather than called now. Starting the refresh animation
        // calls onRefresh, so the first page loads when the screen opens.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            default:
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
        // Requests the current mPageNum, with "10" passed as the page size.
        executeTask(mPageNum + "", "10");
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {

            @Override
            public void backResult(String res, int target) throws JSONException, Exception {
                // Cleared first, so a parse exception below cannot leave loading-more on.
                swipeToLoadLayout.setLoadingMore(false);
                // Only target 0 is handled. An empty response or one that is only an integer is
                // not parsed.
                if (target == 0) {
                    if (!"".equals(res) && !Validator.isInteger(res)) {
                        JSONObject json = new JSONObject(res);
                        boolean isOk = json.getBoolean("success");
                        if (true == isOk) {
                            List<EvaluationEntity> chartServicTotal = mDataUtil.parseEvaluationData(json);
                            // The list is appended even when it is empty, but the page number only
                            // advances for a non-empty result.
                            mAdapter.append(chartServicTotal);
                            if (chartServicTotal.size() != 0) {
                                mPageNum = mPageNum + 1;
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Reset so that a refresh always starts from the first page.
        mPageNum = 1;
        // 获取数据
        executeTask(mPageNum + "", "10");
        //解析数据
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
            @Override
            public void backResult(String res, int target) throws JSONException, Exception {
                // Cleared before parsing, so a thrown parse error does not leave the refresh
                // spinner on.
                swipeToLoadLayout.setRefreshing(false);
                if (target == 0) {
                    if (!"".equals(res) && !Validator.isInteger(res)) {
                        JSONObject json = new JSONObject(res);
                        boolean isOk = json.getBoolean("success");
                        if (true == isOk) {
                            List<EvaluationEntity> chartServicTotal = mDataUtil.parseEvaluationData(json);
                            //广告位
                            mAdapter.setList(chartServicTotal, getAdvertList());
                            if (chartServicTotal.size() != 0) {
                                // After a non-empty refresh this becomes 2, so the first load-more
                                // requests page 2.
                                mPageNum = mPageNum + 1;
                            }
                        } else {
                            // optString gives an empty string when errorMsg is absent. The message
                            // is only logged; the user sees a fixed toast.
                            String errorMsg = json.optString("errorMsg");
                            showToast("暂无数据，请稍后尝试");
                            Log.i(TAG, "errorMsg->" + errorMsg);
                        }
                    } else {
                        // Reached for an empty response or one that is only an integer.
                        showToast("暂无数据，请稍后尝试");
                    }
                }
            }
        });
    }

    /**
     * Sets the method and the uid (the stored mobile value), token and page parameters on the
     * shared factory, then sends them with mAccount.init(). The result comes back through
     * whichever listener the caller installed.
     */
    private void executeTask(String page, String pagesize) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", mUtil.queryData(this, "mobile")));
        params.add(new BasicNameValuePair("token", mUtil.queryData(this, "token")));
        params.add(new BasicNameValuePair("page", page));
        mFactory.setMethod("Personal/User/get_appraiseinfo_all/");
        mFactory.setParams(params);
        mFactory.setCookieValue("");
        mAccount.init();
    }


    @Override
    public void backViewItemPosition(int position, List<EvaluationEntity> chartServicTotal) {
        // Copies the tapped entity's fields, under the keys read by EvaluationDetailActivity, into
        // the inherited bundle. Each tap overwrites the same keys. position must be a valid index
        // in the list.
        bundle.putString("driverid", chartServicTotal.get(position).getDriverid());
        bundle.putString("content", chartServicTotal.get(position).getContent());
        bundle.putString("orderno", chartServicTotal.get(position).getOrderno());
        bundle.putString("type", chartServicTotal.get(position).getType());
        bundle.putString("a1", chartServicTotal.get(position).getA1());
        bundle.putString("a2", chartServicTotal.get(position).getA2());
        bundle.putString("a3", chartServicTotal.get(position).getA3());
        bundle.putString("a4", chartServicTotal.get(position).getA4());
        bundle.putString("a5", chartServicTotal.get(position).getA5());
        bundle.putString("total", chartServicTotal.get(position).getTotal());
        bundle.putString("name", chartServicTotal.get(position).getName());
        bundle.putString("photourl_headicon", chartServicTotal.get(position).getPhotourl_headicon());
        bundle.putString("vehicle_no_code", chartServicTotal.get(position).getVehicle_no_code());
        bundle.putString("vehicle_no_col", chartServicTotal.get(position).getVehicle_no_col());
        openActivity(EvaluationDetailActivity.class, bundle);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with mAdapter.stop() in onPause.
        mAdapter.start();
    }

    /**
     * Always returns a new empty list.
     */
    private List<com.syvanex.busforpassengers.mode.Character> getAdvertList() throws JSONException{
        return new ArrayList<com.syvanex.busforpassengers.mode.Character>();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Turns off any running refresh or load-more indicator so that it is not left on while the
        // screen is paused.
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
        mAdapter.stop();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
