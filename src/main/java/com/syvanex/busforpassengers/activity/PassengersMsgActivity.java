/*
 * Shows the signed-in user's remind messages as a paged list, fetched from the
 * "Personal/User/get_user_remind/" endpoint through one shared AccountsFactory and its
 * GenericAccount. initRecourse creates the factory, the request object and the adapter, then calls
 * initData. initData attaches the layout manager, adapter and swipe listeners, and posts an
 * initial refresh. Pull-to-refresh resets to page 1 and replaces the adapter's list, while
 * load-more appends the next page; both advance mPageNum only when the reply's "success" flag is
 * true. The factory holds a single listener, so whichever of onRefresh or onLoadMore ran last
 * decides how the next reply is applied.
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
import com.syvanex.busforpassengers.adapter.MyCustomSwipeAdapter;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.mode.PngersMsgEntity;
import com.syvanex.busforpassengers.util.AssistantUtil;
import com.syvanex.busforpassengers.util.JSONHelper;
import com.syvanex.busforpassengers.util.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员信息界面
 */

public class PassengersMsgActivity extends BaseActivity implements View.OnClickListener,
        OnRefreshListener, OnLoadMoreListener, MyCustomSwipeAdapter.RecycSwipeAdapterListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_STAGGERED_GRID = 2;
    public static final int TYPE_VIEWPAGER = -1;
    /**
     * mPageNum is the next page to ask for; it starts at 0 and onRefresh sets it to 1.
     */
    private int mType, mPageNum;
    private View view;
    private TextView mTitle;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerView;
    private MyCustomSwipeAdapter mAdapter;
    //---rest ---
    private AccountsFactory mFactory;
    private AccountsFactory.GenericAccount mAccount;

    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.pger_msg, null);
        //---title bar---
        Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(getString(R.string.psgersMsgTitle));
        ImageView mBack = (ImageView)view.findViewById(R.id.toolbar_back);
        mBack.setOnClickListener(this);
        //---SwipeToLoaderView, RecyclerView---
        swipeToLoadLayout = (SwipeToLoadLayout)view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView)view.findViewById(R.id.swipe_target);
        return view;
    }

    @Override
    protected void initRecourse() {
        AssistantUtil.AddActivityList(this);
        poolManager.start();
        //---rest data---
        mType = TYPE_LINEAR;
        // Built once and reused for every page request; executeTask sets it up again before each
        // call.
        mFactory = new AccountsFactory(mTaskData, poolManager);
        mAccount = mFactory.requestData();
        //---adapter---
        mAdapter = new MyCustomSwipeAdapter(mType, TYPE_VIEWPAGER, this);
        mAdapter.setmListener(this);
        initData();
    }

    @Override
    protected void initData() {
        // initRecourse sets mType to TYPE_LINEAR, so the linear branch is the one taken here; the
        // grid branches would use two columns.
        RecyclerView.LayoutManager mManager = null;
        if (mType == TYPE_LINEAR) {
            mManager = new LinearLayoutManager(this);
        } else if (mType == TYPE_GRID) {
            mManager = new GridLayoutManager(this, 2);
        } else if (mType == TYPE_STAGGERED_GRID) {
            mManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
        recyclerView.setLayoutManager(mManager);
        recyclerView.setAdapter(mAdapter);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // start loading more once the list is idle and scrolled to the bottom
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // canScrollVertically with direction 1 is false once the last row is fully shown,
                // so load-more starts only when scrolling stops at the bottom.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });
        // Posted so the refresh starts after the layout is attached; setting refreshing on
        // SwipeToLoadLayout goes through the refresh path, which requests page 1 when the screen
        // opens.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    @Override
    protected void executeReq() {
    }

    @Override
    protected void handlerPassMsg(int target, Object obj) {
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
    public void onLoadMore() {
        /**
         * load more data
         */
        executeTask(mPageNum + "", "10");
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
            @Override
            public void backResult(String res, int target) throws JSONException, Exception {
                // A reply that is empty or a bare integer is not parsed as JSON, and only target 0
                // is read as list data.
                if (target == 0 && !"".equals(res) && !Validator.isInteger(res)) {
                    JSONObject json = new JSONObject(res);
                    if (json.getBoolean("success")) {
                        mAdapter.append(parseMsgData(json));
                        mPageNum += 1;
                    }
                }
                // Also runs after an empty, integer or unsuccessful reply, so the footer spinner
                // is cleared in those cases too.
                swipeToLoadLayout.setLoadingMore(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        /**
         * refresh data
         */
        mPageNum = 1;
        executeTask(mPageNum + "", "10");
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
            @Override
            public void backResult(String res, int target) throws JSONException, Exception {
                if (target == 0 && !"".equals(res) && !Validator.isInteger(res)) {
                    JSONObject json = new JSONObject(res);
                    if (json.getBoolean("success")) {
                        // Replaces the whole list instead of appending; the second argument is an
                        // empty Character list.
                        mAdapter.setList(parseMsgData(json), new ArrayList<com.syvanex.busforpassengers.mode.Character>());
                        mPageNum += 1;
                    }
                }
                swipeToLoadLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Sets the method path, the params and an empty cookie on the shared factory, then
     * mAccount.init() starts the request. The uid is the "mobile" value stored through mUtil, and
     * only uid and page go into the params.
     */
    private void executeTask(String page, String pagesize) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", mUtil.queryData(this, "mobile")));
        Log.i(TAG, "uid=" + mUtil.queryData(this, "mobile"));
        params.add(new BasicNameValuePair("page", page));
        mFactory.setMethod("Personal/User/get_user_remind/");
        mFactory.setParams(params);
        mFactory.setCookieValue("");
        mAccount.init();
    }

    /**
     * Maps each element of the "data" array to a PngersMsgEntity with JSONHelper; an empty array
     * gives an empty list, and a missing "data" key throws JSONException to the caller.
     */
    private List<PngersMsgEntity> parseMsgData(JSONObject json) throws JSONException {
        List<PngersMsgEntity> list = new ArrayList<PngersMsgEntity>();
        JSONArray st = json.getJSONArray("data");
        for (int i = 0; i < st.length(); i++) {
            list.add(JSONHelper.parseObject(st.getJSONObject(i), PngersMsgEntity.class));
        }
        return list;
    }

    @Override
    public void backViewItemPosition(int position) {
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdapter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any running spinner so it is not left spinning when the screen comes back; the
        // adapter is stopped here and started again in onResume.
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
