/*
 * Shows a paged, pull-to-refresh list of bus routes and turns row actions into booking screens.
 * The query kind comes from the hosting activity's intent: target 0, 1 and 2 become request type
 * 1, 2 or 3, with start coordinates for 1 and 2 and end coordinates for 2. onRefresh and
 * onLoadMore each send a page request through executeTask and then install a listener on the
 * shared AccountsFactory that parses the JSON reply into the adapter, advancing mPageNum after any
 * non-empty page. A local broadcast carrying a chosen site name is tied to the row last tapped,
 * and that name is passed on when the same row opens the ticket screen.
 */
package com.syvanex.busforpassengers.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.activity.LinePayTicketActivity;
import com.syvanex.busforpassengers.activity.SelectSiteActivity;
import com.syvanex.busforpassengers.adapter.QueryRouteAdapter;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.mode.QueryRouteEntity;
import com.syvanex.busforpassengers.util.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryRouteOpenUpFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener,
        OnLoadMoreListener, QueryRouteAdapter.RecycSwipeAdapterListener {

    private static final String TAG = QueryRouteOpenUpFragment.class.getSimpleName();

    /**
     * Query kind read from the intent in initRecourse; while it stays -1, no branch in executeTask
     * matches, so the request carries no type or coordinates.
     */
    private int target = -1;

    private AccountsFactory.GenericAccount mAccount;
    private AccountsFactory mFactory;
    /**
     * Next page to request: onRefresh resets it to 1, and each successful non-empty reply moves it
     * on by one, so an empty page is asked for again on the next load-more.
     */
    private int mPageNum;

    private RecyclerView recyclerView;
    private SwipeToLoadLayout swipeToLoadLayout;

    // 创建Adapter
    private QueryRouteAdapter mAdapter;

    public static final int TYPE_VIEWPAGER = -1;
    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_STAGGERED_GRID = 2;
    /**
     * Layout choice read by initData; initRecourse sets it to TYPE_LINEAR before initData runs, so
     * the grid branches there are not taken.
     */
    private int mType;

    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver mItemViewListClickReceiver;
    private String siteName = "";
    private double start_lat = 0,start_lng = 0;
    /**
     * itemIndex is the row from the latest backViewItemPosition call; siteIndex is the row the
     * received site belongs to, -1 until a broadcast arrives.
     */
    private int itemIndex = 0;
    private int siteIndex = -1;

    public QueryRouteOpenUpFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i(TAG, "onAttach");
        // Registered with the local broadcast manager here and removed in onDetach, so the
        // receiver lives for the whole attachment, which is longer than the view.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.syvanex.busforpassengers.updateSite");
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "mItemViewListClickReceiver");
                siteName = intent.getExtras().getString("siteName");
                // The site is bound to the row last reported through backViewItemPosition; for
                // example, a tap on row 3 that opened SelectSiteActivity makes siteIndex 3.
                siteIndex = itemIndex;
                start_lat = intent.getExtras().getDouble("start_lat");
                start_lng = intent.getExtras().getDouble("start_lng");
                // Lets the adapter show the chosen site name on that row.
                mAdapter.setSite(siteIndex, siteName);
            }
        };
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.query_route_openup, container, false);
        swipeToLoadLayout = (SwipeToLoadLayout) mView.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) mView.findViewById(R.id.swipe_target);
        initRecourse();
        return mView;
    }

    @Override
    protected void initRecourse() {
        mType = TYPE_LINEAR;
        // The intent extras must exist; getInt returns 0 when "target" is missing, which selects
        // the all-routes query.
        target = getActivity().getIntent().getExtras().getInt("target");
        mFactory = new AccountsFactory(mTaskData, poolManager);
        // One factory and account pair serves every page request; executeTask reconfigures the
        // factory and calls init on this account each time.
        mAccount = mFactory.requestData();
        mAdapter = new QueryRouteAdapter(mType, TYPE_VIEWPAGER, getActivity());
        mAdapter.setmListener(this);
        initData();
    }

    @Override
    protected void initData() {
        RecyclerView.LayoutManager layoutManager = null;
        if (mType == TYPE_LINEAR) {
            layoutManager = new LinearLayoutManager(getActivity());
        } else if (mType == TYPE_GRID) {
            layoutManager = new GridLayoutManager(getActivity(), 2);
        } else if (mType == TYPE_STAGGERED_GRID) {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(mAdapter);

        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        // When scrolling stops and the list cannot move further down, the layout is put into its
        // load-more state, the same state a pull-up produces.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滑到底部时加载更多
                    if (!ViewCompat.canScrollVertically(recyclerView, 1))
                        swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });

        // Posted so that it runs after the layout is attached; switching to the refreshing state
        // is how the first page gets requested when the screen opens.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void onLoadMore() {

        // Requests the current mPageNum; the listener below is set after the request starts and
        // replaces the one onRefresh installed.
        executeTask("" + mPageNum, "10");
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
            @Override
            public void backResult(String response, int target) throws JSONException, Exception {
                // The indicator is cleared before any check, so a failed or empty reply still ends
                // the load-more state.
                swipeToLoadLayout.setLoadingMore(false);
                if (target == 0) {
                    // Only a non-empty, non-integer reply is parsed as JSON; a reply failing this,
                    // or with success false, is dropped without a message, unlike in onRefresh.
                    if (!"".equals(response) && !Validator.isInteger(response)) {
                        JSONObject json = new JSONObject(response);
                        boolean success = json.getBoolean("success");
                        if (true == success) {
                            List<QueryRouteEntity> chartServicTotal = mDataUtil.parseRouteData(json);
                            mAdapter.append(chartServicTotal);
                            // Example: after a refresh mPageNum is 2; a load-more that appends 10
                            // rows moves it to 3, while an empty list leaves it at 2.
                            if (chartServicTotal.size() != 0) {
                                mPageNum += 1;
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh always starts over from page 1.
        mPageNum = 1;
        executeTask("" + mPageNum, "10");
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
            @Override
            public void backResult(String response, int target) throws JSONException, Exception {
                swipeToLoadLayout.setRefreshing(false);
                if (target == 0) {
                    if (!"".equals(response) && !Validator.isInteger(response)) {
                        JSONObject json = new JSONObject(response);
                        boolean success = json.getBoolean("success");
                        if (true == success) {
                            List<QueryRouteEntity> chartServicTotal = mDataUtil.parseRouteData(json);
                            // Replaces the whole list, with getAdvertList supplying the advert
                            // entries.
                            mAdapter.setList(chartServicTotal, getAdvertList());
                            if (chartServicTotal.size() != 0) {
                                mPageNum += 1;
                            }
                        } else {
                            // A success false reply and an empty or integer reply both show the
                            // same no-data toast.
                            showToast("暂无数据，请稍后尝试");
                        }
                    } else {
                        showToast("暂无数据，请稍后尝试");
                    }
                }
            }
        });
    }

    @Override
    protected void handlerPassMsg(int target, Object obj) {
    }

    @Override
    protected void executeReq() {

    }

    /**
     * Builds the form parameters from the stored mobile and token plus the intent-driven type and
     * coordinates, then points the factory at the route endpoint and starts the request.
     */
    private void executeTask(String page, String pagesize) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", mUtil.queryData(getActivity(), "mobile")));
        params.add(new BasicNameValuePair("token", mUtil.queryData(getActivity(), "token")));
        // Target 0 asks for all routes, 1 for routes near the start point, and 2 for routes
        // between start and end; the coordinate keys match the ones UpAndOffLineFragment puts into
        // its QueryRouteInfoActivity launches.
        if (this.target == 0) {
            params.add(new BasicNameValuePair("type", "1"));
        } else if (1 == this.target) {
            double slat = getActivity().getIntent().getExtras().getDouble("startLat");
            double slng = getActivity().getIntent().getExtras().getDouble("startLng");
            params.add(new BasicNameValuePair("type", "2"));
            params.add(new BasicNameValuePair("slat", "" + slat));
            params.add(new BasicNameValuePair("slng", "" + slng));
        } else if (2 == this.target) {
            double slat = getActivity().getIntent().getExtras().getDouble("startLat");
            double slng = getActivity().getIntent().getExtras().getDouble("startLng");
            double elat = getActivity().getIntent().getExtras().getDouble("endLat");
            double elng = getActivity().getIntent().getExtras().getDouble("endLng");
            params.add(new BasicNameValuePair("type", "3"));
            params.add(new BasicNameValuePair("slat", "" + slat));
            params.add(new BasicNameValuePair("slng", "" + slng));
            params.add(new BasicNameValuePair("elat", "" + elat));
            params.add(new BasicNameValuePair("elng", "" + elng));
        }
        params.add(new BasicNameValuePair("flag", "2"));
        params.add(new BasicNameValuePair("page", "" + page));
        mFactory.setMethod("Constline/User/get_line/");
        mFactory.setParams(params);
        mFactory.setCookieValue("");
        // Called last, once the method, params and cookie are set on the factory, because init
        // starts the request.
        mAccount.init();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stop in onPause.
        mAdapter.start();
    }

    @Override
    public void backViewItemPosition(int index, List<QueryRouteEntity> dataList, int type) {
        // Recorded on every call, including type -1, so a later site broadcast attaches to this
        // row.
        itemIndex = index;
        if(-1 != type){
            // -2 opens site selection for the route id; -3 opens ticket purchase with the route's
            // times, end points and price; any other type only records the index.
            if(-2 == type){
                intent = new Intent(getActivity(), SelectSiteActivity.class);
                bundle.putString("rid", dataList.get(index).getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }else if(-3 == type){
                intent = new Intent(getActivity(), LinePayTicketActivity.class);
                bundle.putString("rid", dataList.get(index).getId());
                bundle.putString("stime",dataList.get(index).getStarttime());
                bundle.putString("etime",dataList.get(index).getEndtime());
                bundle.putString("sPoint",dataList.get(index).getStartpoint_name());
                bundle.putString("ePoint",dataList.get(index).getEndpoint_name());
                // The boarding point is the site chosen for this same row, otherwise the route's
                // start point; for example, a site picked on row 2 is not used when row 4 buys a
                // ticket.
                if(!"".equals(siteName) && siteIndex == index){
                    bundle.putString("pos", siteName);
                }else{
                    bundle.putString("pos", dataList.get(index).getStartpoint_name());
                }
                bundle.putString("price", dataList.get(index).getPrice());
                bundle.putString("onBusTime", dataList.get(index).getStarttime());
                // Integer.valueOf throws NumberFormatException if the start period is not a whole
                // number, and then the ticket screen is not opened.
                int startperiod = Integer.valueOf(dataList.get(index).getStartperiod());
                bundle.putInt("startperiod", startperiod);
                bundle.putInt("target", 0);
                bundle.putString("method","Constline/User/put_order");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * 获取广告条
     */
    private List<com.syvanex.busforpassengers.mode.Character> getAdvertList() throws JSONException {
        // Returns a new empty list, so a refresh hands the adapter no advert entries.
        List<com.syvanex.busforpassengers.mode.Character> imgList = new ArrayList<com.syvanex.busforpassengers.mode.Character>();
        return imgList;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both indicators are cleared so neither state is left set while paused; the adapter stop
        // mirrors the start in onResume.
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
        mAdapter.stop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Matches the registration in onAttach.
        broadcastManager.unregisterReceiver(mItemViewListClickReceiver);
    }
}
