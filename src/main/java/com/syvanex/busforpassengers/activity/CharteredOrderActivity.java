/*
 * Shows the user's chartered orders in a list with pull-to-refresh and load-more, and opens a
 * detail screen for a tapped order. initView inflates the layout and toolbar. initRecourse builds
 * the AccountsFactory request object and the adapter, then initData wires up the RecyclerView and
 * starts a first refresh. onRefresh and onLoadMore each send a request for page mPageNum, then set
 * a listener on the factory that parses the JSON reply and either replaces or appends the adapter
 * data. mPageNum is shared by both paths: refresh resets it to 1, and each non-empty page advances
 * it.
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
import com.syvanex.busforpassengers.adapter.CharteredOrderAdapter;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.mode.CharteredOrderEntity;
import com.syvanex.busforpassengers.util.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CharteredOrderActivity extends BaseActivity implements View.OnClickListener,OnRefreshListener,CharteredOrderAdapter.RecycSwipeAdapterListener, OnLoadMoreListener {
	
	/**
	 * Built from AccountOrderActivity's class name, so log lines from this screen appear under
	 * that tag.
	 */
	private static final String TAG = AccountOrderActivity.class.getSimpleName();
	/**用于展示主界面数据*/
	private View view;
	/**
	 * 展示内容标题
	 */
	private TextView mTitle;
	
	private CharteredOrderAdapter mAdapter;
	
	private AccountsFactory mFactory;
	
	private AccountsFactory.GenericAccount mAccount;
	
	/**
	 * Chooses the layout manager in initData; initRecourse is the only place that sets it, and it
	 * sets TYPE_LINEAR.
	 */
	private int mType;
	/**
	 * 用于上拉加载时，上传的页码
	 */
	private int mPageNum;

    private RecyclerView recyclerView;

    private SwipeToLoadLayout swipeToLoadLayout;
	
	/** 线性布局 (linear layout) */
    public final static int TYPE_LINEAR = 0;
    /** 网格布局 (grid layout) */
    public final static int TYPE_GRID = 1;
    /** 瀑布流布局 (staggered grid layout) */
    public final static int TYPE_STAGGERED_GRID = 2;
    /** 自定义滑动ViewPager */
    public final static int TYPE_VIEWPAGER = -1;
	
	@Override
	protected View initView() {
		view = getLayoutInflater().inflate(R.layout.my_charter, null);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
		mTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
		mTitle.setText("包车订单");
        ImageView backImage = (ImageView)view.findViewById(R.id.toolbar_back);
        backImage.setOnClickListener(this);

        swipeToLoadLayout = (SwipeToLoadLayout)view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView)view.findViewById(R.id.swipe_target);
		
		return view;
	}
	
	@Override
	protected void initRecourse() {
		// Order matters: the pool manager starts before the factory is built on it, mAccount must
		// exist before executeTask calls init, and initData runs last because it hands mAdapter to
		// the RecyclerView.
		mUtil.AddActivityList(this);
		poolManager.start();
		mType = TYPE_LINEAR;
		mFactory = new AccountsFactory(mTaskData, poolManager);
		mAccount = mFactory.requestData();
		mAdapter = new CharteredOrderAdapter(mType, TYPE_VIEWPAGER, this);
		mAdapter.setmListener(this);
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
        }else if (mType == TYPE_STAGGERED_GRID) {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
		
		recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // When scrolling settles and the list cannot scroll further down (direction 1), the
        // load-more indicator is switched on, which is what leads to onLoadMore.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });
        // Posting defers the call until the view's message queue runs it, after the layout is
        // attached, so the first refresh starts once the screen is built.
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
	protected void handlerPassMsg(int target, Object obj) {
		
	}



    @Override public void onLoadMore() {
    	// Requests the page after the last non-empty one received.
    	executeTask(""+mPageNum,"10");
    	mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
			
			@Override
			public void backResult(String res, int target) throws JSONException,
					Exception {
				if (target == 0) {
					// An empty reply or a bare integer string is skipped without any JSON parsing,
					// and the list is left unchanged.
					if(!"".equals(res)&&!Validator.isInteger(res)){
						JSONObject json = new JSONObject(res);
						boolean success = json.getBoolean("success");
						if (true == success) {
							List<CharteredOrderEntity> chartServicTotal = mDataUtil.parseCharteredOrderData(json);
							mAdapter.append(chartServicTotal);
							// The page advances only when rows came back, so after an empty page
							// the next load-more asks for the same page again.
							if(chartServicTotal.size()!=0){
								mPageNum++;
							}
						}
					}
				}
				// Clears the spinner for any target, but only when no exception was thrown above.
				swipeToLoadLayout.setLoadingMore(false);
			}
		});
    }

    @Override public void onRefresh() {
    	// A refresh always restarts from the first page.
    	mPageNum = 1;
    	executeTask(""+mPageNum,"10");
    	mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
			
			@Override
			public void backResult(String res, int target) throws JSONException,
					Exception {
				if (target == 0) {
					if(!"".equals(res)&&!Validator.isInteger(res)){
						JSONObject json = new JSONObject(res);
						boolean success = json.getBoolean("success");
						
						if (true == success) {
							Log.i(TAG, "success->"+json.get("data").toString());
							List<CharteredOrderEntity> chartServicTotal = mDataUtil.parseCharteredOrderData(json);
							// Replaces the whole list rather than appending to it; getAdvertList
							// always supplies an empty list here.
							mAdapter.setList(chartServicTotal,getAdvertList());
							if(chartServicTotal.size()!=0){
								mPageNum++;
							}
						}else{
							String errorMsg = json.get("errorMsg").toString();
                            // Same toast as the non-JSON branch below, so the user cannot tell the
                            // two failure cases apart.
                            showToast("暂无数据，请稍后尝试");
							Log.i(TAG, "errorMsg->"+errorMsg);
						}
					}else{
						showToast("暂无数据，请稍后尝试");
					}
				}
				swipeToLoadLayout.setRefreshing(false);
			}
		});
    }
    
    /**
     * Takes the uid, token and user id stored under mobile, token and id, adds the page, and
     * points the factory at the rent-needs method before starting the request.
     */
    private void executeTask(String page,String pagesize){
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", mUtil.queryData(this, "mobile")));
		params.add(new BasicNameValuePair("token",mUtil.queryData(this, "token")));
		params.add(new BasicNameValuePair("userid", mUtil.queryData(this, "id")));
		params.add(new BasicNameValuePair("page", ""+page));
        mFactory.setMethod("Rent/User/get_line_rent_needs/");
        mFactory.setParams(params);
        mFactory.setCookieValue("");
        
		// Starts the request with the method and params set above; the reply comes back through
		// the listener installed by the caller.
		mAccount.init();
	}
    
    @Override
	public void backViewItemPosition(int position,List<CharteredOrderEntity> mList) {
		// Copies the tapped order's fields into the shared bundle. Request code 0 links this
		// launch to the refresh check in onActivityResult.
		this.intent = new Intent(this, CharteredOrderDetailActivity.class);
		bundle.putString("id", mList.get(position).getId());
		bundle.putString("type", mList.get(position).getType());
		bundle.putString("startTime", mList.get(position).getTaskdate());
		bundle.putString("endTime", mList.get(position).getBackdate());
		bundle.putString("startPoint", mList.get(position).getStartpoint_name());
		bundle.putString("endPoint", mList.get(position).getEndpoint_name());
		bundle.putString("passengersNum", mList.get(position).getMaxseat());
		bundle.putString("orderflag", mList.get(position).getOrderflag());
        bundle.putString("price", mList.get(position).getPrice());
		
		
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}
    
    @Override
	public void onResume() {
		super.onResume();
		// Resumes the adapter's own work whenever the screen becomes visible; onPause stops it
		// again.
		mAdapter.start();
	}
    
    private List<com.syvanex.busforpassengers.mode.Character> getAdvertList() throws JSONException{
		
		return new ArrayList<com.syvanex.busforpassengers.mode.Character>();
	}

    @Override
	public void onPause() {
		super.onPause();
		// Clears any spinner still running so it is not shown when the screen returns.
		if (swipeToLoadLayout.isRefreshing()) swipeToLoadLayout.setRefreshing(false);
		if (swipeToLoadLayout.isLoadingMore()) swipeToLoadLayout.setLoadingMore(false);
		mAdapter.stop();
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.his_item){
            openActivity(AccHisOrderActivity.class);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // 此处的 RESULT_OK 是系统自定义得一个常量
		Log.i(TAG, "onActivityResult");
	    // A RESULT_OK from the detail screen started with code 0 triggers a fresh refresh, so any
	    // changes made there show up in the list.
	    if (requestCode == 0 && resultCode == RESULT_OK) {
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

        // Closes the screen directly instead of calling the superclass back handling.
        finish();
	}

}
