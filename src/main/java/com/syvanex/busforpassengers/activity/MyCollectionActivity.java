/*
 * Paged list of the user's collection. A SwipeToLoadLayout wraps a RecyclerView fed by
 * MyColectionSwipeAdapter, and pulling down or reaching the bottom requests a page from
 * "get_line_house" with the stored mobile and token. A refresh resets the page to 1 and replaces
 * the list; loading more asks for the current page and appends it. Both set a callback on the
 * shared mFactory that fills the adapter, raises mPageNum on success and stops the spinner. The
 * first refresh starts from initData once layout is done, and onResume and onPause start and stop
 * the adapter.
 */
package com.syvanex.busforpassengers.activity;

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
import com.syvanex.busforpassengers.adapter.MyColectionSwipeAdapter;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.util.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionActivity extends BaseActivity implements View.OnClickListener,
        OnRefreshListener, OnLoadMoreListener, MyColectionSwipeAdapter.RecycSwipeAdapterListener {

    private View view;
    /**
     * Next page to request. It is 1 after a refresh reset and rises by one for each page that
     * loads successfully.
     */
    private int mPageNum;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerView;
    private MyColectionSwipeAdapter mAdapter;
    private static final String TAG = MyCustomRouteActivity.class.getSimpleName();
    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_STAGGERED_GRID = 2;
    public static final int TYPE_VIEWPAGER = -1;
    private TextView mTitle;
    /**
     * Chooses the layout manager in initData; initRecourse sets it to TYPE_LINEAR.
     */
    private int mType;
    private AccountsFactory.GenericAccount mAccount;
    private AccountsFactory mFactory;

    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.acc_order, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("我的收藏");
        ImageView mImage = (ImageView) view.findViewById(R.id.toolbar_back);
        mImage.setOnClickListener(this);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        return view;
    }

    @Override
    protected void initRecourse() {
        mUtil.AddActivityList(this);
        poolManager.start();
        this.mType = TYPE_LINEAR;
        mFactory = new AccountsFactory(mTaskData, poolManager);
        // One GenericAccount is kept and reused by executeTask for every page.
        mAccount = mFactory.requestData();
        mAdapter = new MyColectionSwipeAdapter(mType, TYPE_VIEWPAGER, this);
        mAdapter.setmListener(this);
        // initData is called here, after mAdapter exists, because it attaches the adapter to the
        // RecyclerView.
        initData();
    }

    @Override
    protected void initData() {
        RecyclerView.LayoutManager layoutManager = null;
        if (mType == TYPE_LINEAR) {
            layoutManager = new LinearLayoutManager(this);
        } else if (mType == TYPE_GRID) {
            // Grid and staggered layouts both use two columns.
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
                // When scrolling stops and the list cannot move further down (direction 1),
                // loading the next page starts.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });
        // post runs this after the view is attached. Setting refreshing makes SwipeToLoadLayout
        // call onRefresh, which loads page 1.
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
    protected void handlerPassMsg(int target, Object obj) {
    }

    @Override
    public void onLoadMore() {
        // mPageNum moves on only when a page came back.
        executeTask(mPageNum + "", "10");
        // Each call replaces the shared listener.
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
            @Override
            public void backResult(String res, int target) throws JSONException, Exception {
                // Only a target 0 reply that is non-empty and not a bare integer is parsed. For
                // example, after a refresh mPageNum is 2, so load-more asks for page 2 and moves
                // to 3 on success; a failed page 2 is requested again next time.
                if (target == 0 && !"".equals(res) && !Validator.isInteger(res)) {
                    JSONObject json = new JSONObject(res);
                    if (json.getBoolean("success")) {
                        mAdapter.append(mDataUtil.parseMyCustomLineNeedData(json));
                        mPageNum += 1;
                    }
                }
                // The load-more spinner stops whatever the reply, so a failed page does not leave
                // it running.
                swipeToLoadLayout.setLoadingMore(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh always starts again at page 1.
        mPageNum = 1;
        executeTask(mPageNum+"", "10");
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
            @Override
            public void backResult(String res, int target) throws JSONException, Exception {
                if (target == 0 && !"".equals(res) && !Validator.isInteger(res)) {
                    JSONObject json = new JSONObject(res);
                    if (json.getBoolean("success")) {
                        // The list is replaced with the parsed page and an empty Character list,
                        // and mPageNum becomes 2 for the next load-more.
                        mAdapter.setList(mDataUtil.parseMyCustomLineNeedData(json), new ArrayList<com.syvanex.busforpassengers.mode.Character>());
                        mPageNum += 1;
                    }
                }
                swipeToLoadLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 执行异步请求task
     */
    private void executeTask(String page, String pagesize) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", mUtil.queryData(this,"mobile")));
        params.add(new BasicNameValuePair("token", mUtil.queryData(this,"token")));
        // The page is sent as a string; uid and token come from stored user data.
        params.add(new BasicNameValuePair("page", page));

        mFactory.setMethod("get_line_house");
        mFactory.setParams(params);
        mFactory.setCookieValue("");
        // init on the account created in initRecourse starts the request with the method, params
        // and cookie just set.
        mAccount.init();
    }

    @Override
    public void backViewItemPosition(int pos) {

    }

    /**
     *  继承父类 BaseActivity 中的 onResume 方法
     */
    @Override
    public void onResume() {
        super.onResume();
        // The adapter is started here and stopped in onPause, in step with the activity lifecycle.
        mAdapter.start();
    }

    /**
     *  继承父类 BaseActivity 中的 onPause 方法
     */
    @Override
    public void onPause() {
        super.onPause();
        // Any spinner still running is cleared so it is not left showing when the user returns.
        if(swipeToLoadLayout.isRefreshing()){
            swipeToLoadLayout.setRefreshing(false);
        }
        if(swipeToLoadLayout.isLoadingMore()){
            swipeToLoadLayout.setLoadingMore(false);
        }
        mAdapter.stop();
    }

    @Override
    public void onBackPressed() {
        // Calls finish directly instead of the default back handling.
        finish();    // 销毁当前activity
    }
}
