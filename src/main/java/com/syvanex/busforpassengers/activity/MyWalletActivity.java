/*
 * Shows the wallet screen: a balance built from two locally stored values, and a paged list of
 * payment records fetched through AccountsFactory. initView builds the views and fills the
 * balance, then initRecourse creates the factory, its account object and the adapter before
 * initData wires the layout manager, swipe listeners and an initial refresh. onRefresh requests
 * page 1 and replaces the list, while onLoadMore requests the page held in mPageNum and appends to
 * it. Both register a factory listener that parses the JSON reply and advances mPageNum only when
 * records arrive. The recharge button opens MemberRechargeActivity with request code 5, and a
 * result of 5 re-reads the balance and refreshes the list.
 */
package com.syvanex.busforpassengers.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.adapter.PayRecodAdapter;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.mode.PayRecordEntity;
import com.syvanex.busforpassengers.util.AssistantUtil;
import com.syvanex.busforpassengers.util.Validator;
import com.rey.material.app.ThemeManager;
import com.rey.material.widget.Button;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends BaseActivity implements
		View.OnClickListener, OnRefreshListener, OnLoadMoreListener,
		PayRecodAdapter.RecycSwipeAdapterListener {

	private static final String TAG = MyWalletActivity.class.getSimpleName();
	/**
	 * Layout choices read by initData; TYPE_VIEWPAGER is only handed to the adapter constructor.
	 */
	public static final int TYPE_LINEAR = 0;
	public static final int TYPE_GRID = 1;
	public static final int TYPE_STAGGERED_GRID = 2;
	public static final int TYPE_VIEWPAGER = -1;

	private TextView balanceTv;
	private Button rechargeBtn;
	private RecyclerView recyclerView;

	private AccountsFactory mFactory;
	private View view;
	
	private TextView noDataAlert;
	
	private PayRecodAdapter mAdapter;

	private TextView mTitle;
	private AccountsFactory.GenericAccount mAccount;
	
	private String method = "";

	private SwipeToLoadLayout swipeToLoadLayout;
	/*
	 * 显示的布局类型
	 */
	private int mType;
	
	private LinearLayout noDataLayout;
	
	/**
	 * 加载等待窗口
	 */
	private Dialog progressDialog = null;
	
	private com.rey.material.app.Dialog.Builder builder = null;
	
	 // Check if it's selected "Light" theme
	private boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
	
	/**
	 * Next page number to request: onRefresh sets it to 1, and each non-empty reply adds one, so
	 * after page 1 returns records the first load-more asks for page 2.
	 */
	private int mPageNum;
	@Override
	protected View initView() {
		// get the content view
		view = getLayoutInflater().inflate(R.layout.my_wallet, null);
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		mTitle = ((TextView) toolbar.findViewById(R.id.toolbar_title));
		mTitle.setText("我的钱包");
		((ImageView)view.findViewById(R.id.toolbar_back)).setOnClickListener(this);
		
		noDataLayout = (LinearLayout) findView(R.id.noDataLayout, view);
		noDataAlert =  (TextView) findView(R.id.noDataAlert, view);
		noDataLayout.setBackgroundColor(Color.WHITE);
		noDataAlert.setText("暂无您的充值记录");
		
        balanceTv = (TextView) findView(R.id.balance, view);
        rechargeBtn = (Button) findView(R.id.recharge, view);
        rechargeBtn.setOnClickListener(this);
        
        swipeToLoadLayout = (SwipeToLoadLayout) view
				.findViewById(R.id.swipeToLoadLayout);
		recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
		//初始化余额数据
		updateBalance();
		return view;
	}

	@Override
	protected void initRecourse() {
		AssistantUtil.AddActivityList(this);
		// The pool manager is started before the factory that is given it is created.
		poolManager.start();
		// 初始化数据工厂
		mFactory = new AccountsFactory(mTaskData, poolManager);
		// The factory is configured with method and params before each call, and init() on this
		// account object sends the request.
		mAccount = mFactory.requestData();
		// 初始化适配器
		mAdapter = new PayRecodAdapter(mType, TYPE_VIEWPAGER, this);
		mAdapter.setmListener(this);
		initData();
	}

	@Override
	protected void initData() {
		RecyclerView.LayoutManager layoutManager = null;
		// mType is never assigned in this class, so it keeps 0 and the list uses a
		// LinearLayoutManager; any value other than the three types would leave the layout manager
		// null.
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

		// set listener
		swipeToLoadLayout.setOnRefreshListener(this);
		swipeToLoadLayout.setOnLoadMoreListener(this);

		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				// Starts load-more when scrolling stops and the list cannot scroll further down
				// (direction 1), i.e. the last row is visible.
				if (newState == RecyclerView.SCROLL_STATE_IDLE
						&& !ViewCompat.canScrollVertically(recyclerView, 1)) {
					swipeToLoadLayout.setLoadingMore(true);
				}
			}
		});

		// Posted so the refresh starts once the layout is attached; the layout reports it through
		// the onRefresh listener set above.
		swipeToLoadLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeToLoadLayout.setRefreshing(true);
			}
		});
		
	}

	@Override
	protected void executeReq() {
		// Sends the stored mobile number as uid plus the token, using whatever method the method
		// field holds.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", mUtil.queryData(this, "mobile")));
		params.add(new BasicNameValuePair("token", mUtil.queryData(this, "token")));
		mFactory.setCookieValue("");
		mFactory.setMethod(method);
		mFactory.setParams(params);
		mAccount.init();
	}

	@Override
	protected void handlerPassMsg(int target, Object obj) {
		
	}
	


	@Override
	public void backViewItemPosition(int position,
			List<PayRecordEntity> chartServicTotal, int type) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.toolbar_back:
				// The toolbar back arrow returns result code 5, the same code onActivityResult
				// checks.
				backRefreshResult(5);
				break;
			case R.id.recharge:
				intent = new Intent(this, MemberRechargeActivity.class);
				// Request code 5 is matched in onActivityResult to refresh balance and records
				// after a recharge.
				startActivityForResult(intent, 5);
				break;
	    }
	}

	@Override
	public void onLoadMore() {
		// 请求下一页数据
		executeTask("" + mPageNum, "10");
		mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {

			@Override
			public void backResult(String res, int target)
					throws JSONException, Exception {
				// Only target 0 is parsed; a reply that is empty or an integer string is ignored,
				// and any other target shows the empty-state layout.
				if (target == 0) {
					if (!"".equals(res) && !Validator.isInteger(res)) {
						JSONObject json = new JSONObject(res);
						boolean success = json.getBoolean("success");
						if (true == success) {
							List<PayRecordEntity> chartServicTotal = mDataUtil
									.parseUserWaterData(json);
							// An empty page leaves mPageNum and the list unchanged, so the next
							// load-more asks for the same page again.
							if (chartServicTotal.size() != 0) {
								mAdapter.append(chartServicTotal);
								noDataLayout.setVisibility(View.GONE);
								mPageNum = mPageNum + 1;
							} 
						} else {
							// A failed reply shows the empty-state layout only while on page 1,
							// leaving an already filled list visible.
							if (1 == mPageNum)// 第一页
								noDataLayout.setVisibility(View.VISIBLE);
						}
					}
				} else {
					noDataLayout.setVisibility(View.VISIBLE);
				}
				// 上拉刷新完成
				swipeToLoadLayout.setLoadingMore(false);
			}
		});
		// 返回上拉刷新状态
		swipeToLoadLayout.setLoadingMore(false);
	}

	@Override
	public void onRefresh() {
		// Refresh always restarts from page 1, and setList below replaces the whole list instead
		// of appending.
		mPageNum = 1;
		executeTask("" + mPageNum, "10");
		mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {

			@Override
			public void backResult(String res, int target)
					throws JSONException, Exception {
				if (target == 0) {
					if (!"".equals(res) && !Validator.isInteger(res)) {
						JSONObject json = new JSONObject(res);
						boolean success = json.getBoolean("success");
						if (true == success) {
							List<PayRecordEntity> chartServicTotal = mDataUtil
									.parseUserWaterData(json);
							// An empty record list still replaces the old one, so a refresh with
							// no data clears the list and shows the empty-state layout.
							mAdapter.setList(chartServicTotal,
									getAdvertList());
							if (chartServicTotal.size() != 0) {
								noDataLayout.setVisibility(View.GONE);
								mPageNum = mPageNum + 1;
							} else {
								noDataLayout.setVisibility(View.VISIBLE);
							}
						} else {
							// The server's errorMsg is only logged; the user sees the empty-state
							// layout.
							String errorMsg = json.get("errorMsg").toString();
							Log.i(TAG, "errorMsg->" + errorMsg);
							noDataLayout.setVisibility(View.VISIBLE);
						}
					} else {
						noDataLayout.setVisibility(View.VISIBLE);
					}
				} else {
					noDataLayout.setVisibility(View.VISIBLE);
				}
				// 下拉刷新完成
				swipeToLoadLayout.setRefreshing(false);
			}
		});
		// 返回下拉刷新状态
		swipeToLoadLayout.setRefreshing(false);
	}
	/**
	 * Shared by refresh and load-more; only the page number is sent with uid and token, and the
	 * method is fixed to the user water endpoint.
	 */
	private void executeTask(String page, String pagesize) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", mUtil.queryData(this, "mobile")));
		params.add(new BasicNameValuePair("token", mUtil.queryData(this, "token")));
		params.add(new BasicNameValuePair("page", page));
		mFactory.setMethod("Personal/User/get_user_water");
		mFactory.setParams(params);
		mFactory.setCookieValue("");
		mAccount.init();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "requestCode－》" + requestCode);
		Log.i(TAG, "resultCode－》" + resultCode);
		//根据requestCode判断是从哪个Activity返回的结果，And resultCode from result
		if (requestCode == 5 && resultCode == 5) {
			//更新余额的UI
			updateBalance();
			//刷新充值列表
			swipeToLoadLayout.post(new Runnable() {
				@Override
				public void run() {
					swipeToLoadLayout.setRefreshing(true);
				}
			});
		}
		
	}

	/**
	 * 更新余额的UI
	 */
	private void updateBalance() {
		String coin = mUtil.queryData(this, "coin");
		String coinplus = mUtil.queryData(this, "coinplus");
		// Both stored values must be present; if either is null the balance shows 0.0 and a toast
		// reports the failure.
		if (null != coin && null != coinplus) {
			float coinNum = Float.valueOf(coin);
			float coinplusNum = Float.valueOf(coinplus);
			// The two amounts are added and shown with two decimals, e.g. coin "12.5" and coinplus
			// "3" give 15.5, displayed as "15.50".
			DecimalFormat fnum  =   new  DecimalFormat("##0.00");
	        balanceTv.setText(""+fnum.format(coinNum+coinplusNum));
		} else {
			balanceTv.setText("0.0");
			showToast("我的钱包数据初始化失败");
		}
	}

	@Override
	public void onBackPressed() {
		// System back finishes without setting a result, unlike the toolbar arrow, which returns
		// 5.
		finish();
	}
	private void backRefreshResult(int result) {
		Intent data = new Intent();
		// Activity finished ok, return the data
		setResult(result, data);
		finish();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The adapter is started here and stopped in onPause, pairing with the activity lifecycle.
		mAdapter.start();
	}
	
	private List<com.syvanex.busforpassengers.mode.Character> getAdvertList() throws JSONException {
		// Always an empty list, passed to the adapter's setList alongside the records.
		return new ArrayList<com.syvanex.busforpassengers.mode.Character>();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Clears any refresh or load-more spinner so it is not left running while the screen is
		// paused.
		if (swipeToLoadLayout.isRefreshing()) {
			swipeToLoadLayout.setRefreshing(false);
		}
		if (swipeToLoadLayout.isLoadingMore()) {
			swipeToLoadLayout.setLoadingMore(false);
		}
		mAdapter.stop();
	}
}
