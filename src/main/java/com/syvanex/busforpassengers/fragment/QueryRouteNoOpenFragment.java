/*
 * Shows a paged list of routes loaded from the "Constline/User/get_line/" method, with
 * pull-to-refresh and load-more, and lets the user pick a boarding stop or join a route from a
 * row. Every request goes through the same mFactory and mAccount pair: the method, params and
 * cookie are set on mFactory, mAccount.init() is called, and the callback most recently passed to
 * setmCenterListener handles the response. mPageNum carries the next page between onRefresh and
 * onLoadMore. backViewItemPosition records the tapped row in itemIndex. A local broadcast with the
 * chosen stop then writes that stop into the row whose tag equals itemIndex.
 */
package com.syvanex.busforpassengers.fragment;

import android.app.Dialog;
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
import com.syvanex.busforpassengers.activity.SelectSiteActivity;
import com.syvanex.busforpassengers.adapter.QueryRouteNopenAdapter;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.mode.QueryRouteNEntity;
import com.syvanex.busforpassengers.util.Validator;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh, load-more and row-click listener, so the swipe layout and the adapter
 * call straight back into this fragment.
 */
public class QueryRouteNoOpenFragment extends BaseFragment implements View.OnClickListener,
        OnRefreshListener, OnLoadMoreListener, QueryRouteNopenAdapter.RecycSwipeAdapterListener {

    /**
     * These values choose the layout manager in initData. TYPE_VIEWPAGER is only handed to the
     * adapter constructor.
     */
    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_STAGGERED_GRID = 2;
    public static final int TYPE_VIEWPAGER = -1;

    private static final String TAG = QueryRouteNoOpenFragment.class.getSimpleName();
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerView;
    private QueryRouteNopenAdapter mAdapter;
    private AccountsFactory mFactory;
    private AccountsFactory.GenericAccount mAccount;
    private int mType;
    /**
     * Comes from the activity's "target" extra. 0 sends route type "1" with no coordinates, and
     * any other value sends type "2" plus start coordinates. It stays -1 until initRecourse runs.
     */
    private int target = -1;
    private View alertView;
    private TextView alertTitle;
    private Dialog progressDialog = null;
    /**
     * Next page to request. onRefresh resets it to 1, and it only advances when a page returns
     * items. For example, a refresh returning 10 items makes it 2, and a later empty load-more
     * leaves it at 2.
     */
    private int mPageNum;
    private BroadcastReceiver mItemViewListClickReceiver;
    private LocalBroadcastManager broadcastManager;
    private String siteName = "";
    private double start_lat = 0;
    private double start_lng = 0;
    /**
     * Adapter position of the last row tapped in backViewItemPosition, used by the receiver to
     * find that row.
     */
    private int itemIndex = 0;

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        Log.i(TAG,"onAttach");
        // The receiver is registered here and unregistered in onDetach, so it spans the whole
        // attachment. It reads recyclerView, which is assigned in onCreateView.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.syvanex.busforpassengers.upnodateSite");
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                siteName = intent.getExtras().getString("siteName");
                start_lat = intent.getExtras().getDouble("start_lat");
                start_lng = intent.getExtras().getDouble("start_lng");
                // Finds the attached row tagged with itemIndex. When that row is not currently
                // attached, nothing is updated, although the stop name and coordinates are still
                // stored.
                View mView = recyclerView.findViewWithTag(itemIndex);
                if(mView != null){
                    TextView selectSite = (TextView) mView.findViewById(R.id.getOnBusSite);
                    selectSite.setVisibility(View.VISIBLE);
                    selectSite.setText("上车站点：" + siteName);
                }
            }
        };

        broadcastManager.registerReceiver(mItemViewListClickReceiver,intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.query_route_nopen, container, false);
        this.swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        alertView = getActivity().getLayoutInflater().inflate(R.layout.alert_item, null);
        alertTitle = (TextView) alertView.findViewById(R.id.alertTitle);
        alertTitle.setText("对不起，没有搜索到相关数据！");
        // Must run after recyclerView and swipeToLoadLayout are assigned, because initData
        // configures both.
        initRecourse();
        return view;
    }

    @Override
    protected void initRecourse() {
        mType = TYPE_LINEAR;
        // Needs the hosting activity's intent to carry extras. If the "target" key is missing,
        // Bundle.getInt gives 0.
        target = getActivity().getIntent().getExtras().getInt("target");
        mFactory = new AccountsFactory(mTaskData, poolManager);
        // One account object is obtained here and re-initialised for each later request instead of
        // being recreated.
        mAccount = mFactory.requestData();
        mAdapter = new QueryRouteNopenAdapter(mType, TYPE_VIEWPAGER, getActivity());
        mAdapter.setmListener(this);
        initData();
    }

    @Override
    protected void initData() {
        Log.i(TAG,"initData");
        RecyclerView.LayoutManager layoutManager = null;
        // mType is always TYPE_LINEAR here, as set in initRecourse. A value outside the three
        // types would leave layoutManager null.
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
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Trigger load more once scrolling stops and the list cannot scroll further down
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    // Putting the layout into its load-more state is what leads to onLoadMore
                    // through the listener registered above.
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });

        // Posted so that refreshing starts once the layout is attached. Setting it to refreshing
        // leads to onRefresh, which loads page 1.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
    }

    @Override
    public void backViewItemPosition(int position, List<QueryRouteNEntity> chartServicTotal, int type) {
        itemIndex = position;
        if(-1 != type){
            if(-2 == type){
                intent = new Intent(getActivity(), SelectSiteActivity.class);
                bundle.putString("rid",chartServicTotal.get(position).getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }else if(-3 == type){
                loadingProgressDialog("加载中...");
                executeJoinReq(chartServicTotal.get(position).getId());
            }

        }
    }

    @Override
    protected void executeReq() {

    }

    private void executeJoinReq(String rid){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The uid value is whatever was stored under "mobile", and the token is read from the same
        // store.
        params.add(new BasicNameValuePair("uid", mUtil.queryData(getActivity(),"mobile")));
        params.add(new BasicNameValuePair("token", mUtil.queryData(getActivity(),"token")));
        params.add(new BasicNameValuePair("rid", rid));

        mFactory.setCookieValue("");
        mFactory.setMethod("Constline/User/join");
        mFactory.setParams(params);

        // init() runs before the listener below is set. The response is handled by whichever
        // listener is registered on mFactory when it arrives.
        mAccount.init();
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
            @Override
            public void backResult(String res, int target) throws JSONException, Exception {
                // progressDialog is only assigned in loadingProgressDialog, which the -3 branch
                // calls just before this request.
                progressDialog.dismiss();
                if (target == 0) {
                    // An empty response, or one Validator.isInteger accepts, is shown as a request
                    // failure. Any other response is parsed as a JSON object with a "success"
                    // flag.
                    if (!"".equals(res) && !Validator.isInteger(res)) {
                        JSONObject json = new JSONObject(res);
                        boolean success = json.getBoolean("success");
                        if (true == success) {
                            // On success, the returned "data" text is shown in a dialog whose
                            // confirm button starts a fresh refresh.
                            applySuccessDialog(json.get("data").toString());
                        } else {
                            int errorCode = json.getInt("errorCode");
                            String errorMsg = json.get("errorMsg").toString();
                            // On a failed join, the server's errorMsg is shown as a toast.
                            showToast(errorMsg);
                            Log.i(TAG,"errorMsg->" + errorMsg);
                        }
                    } else {
                        mUtil.genericAlertDialg(getActivity(), getString(R.string.reqFail), 0);
                    }
                }
            }
        });
    }

    @Override
    protected void handlerPassMsg(int target, Object obj) {

    }

    @Override
    public void onLoadMore() {
        // Requests page mPageNum. The "10" argument is not added to the request parameters by
        // executeTask.
        executeTask(""+mPageNum,"10");
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
            @Override
            public void backResult(String res, int target) throws JSONException, Exception {
                // The load-more indicator is cleared before any parsing, so it stops even when the
                // response is rejected. Load-more failures show no message.
                swipeToLoadLayout.setLoadingMore(false);
                if (target == 0) {
                    if (!"".equals(res) && !Validator.isInteger(res)) {
                        JSONObject json = new JSONObject(res);
                        boolean success = json.getBoolean("success");
                        if (true == success) {
                            List<QueryRouteNEntity> chartServicTotal = mDataUtil.parseRouteNData(json);
                            // Parsed rows are appended even when the page is empty. Only a
                            // non-empty page moves mPageNum forward.
                            mAdapter.append(chartServicTotal);
                            if(chartServicTotal.size() != 0){
                                mPageNum++;
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 1.
        mPageNum = 1;
        executeTask(""+mPageNum,"10");
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
            @Override
            public void backResult(String res, int target) throws JSONException, Exception {
                swipeToLoadLayout.setRefreshing(false);
                if (target == 0) {
                    if (!"".equals(res) && !Validator.isInteger(res)) {
                        JSONObject json = new JSONObject(res);
                        boolean success = json.getBoolean("success");
                        if (true == success) {
                            List<QueryRouteNEntity> chartServicTotal = mDataUtil.parseRouteNData(json);
                            // Replaces the whole list. getAdvertList always returns an empty list.
                            mAdapter.setList(chartServicTotal,getAdvertList());
                            if(chartServicTotal.size() != 0){
                                mPageNum++;
                            }
                        }else{
                            // Unsuccessful, empty and integer-only responses all show the same "no
                            // data" toast.
                            showToast("暂无数据，请稍后尝试");
                        }
                    } else {
                        showToast("暂无数据，请稍后尝试");
                    }
                }

            }
        });
    }

    private void executeTask(String page,String pagesize){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", mUtil.queryData(getActivity(),"mobile")));
        params.add(new BasicNameValuePair("token", mUtil.queryData(getActivity(),"token")));
        if(target == 0){
            params.add(new BasicNameValuePair("type","1"));
        }else{
            // The start point comes from the activity's "startLat" and "startLng" extras, not from
            // the stop received by broadcast. Missing keys give 0.0.
            double slat = getActivity().getIntent().getExtras().getDouble("startLat");
            double slng = getActivity().getIntent().getExtras().getDouble("startLng");
            params.add(new BasicNameValuePair("type","2"));
            params.add(new BasicNameValuePair("slat",""+slat));
            params.add(new BasicNameValuePair("slng",""+slng));
        }
        params.add(new BasicNameValuePair("flag","1"));
        params.add(new BasicNameValuePair("page",""+page));
        mFactory.setMethod("Constline/User/get_line/");
        mFactory.setParams(params);
        mFactory.setCookieValue("");
        // Sends the request configured above. Callers register their response listener after this
        // returns.
        mAccount.init();
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdapter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any running refresh or load-more indicator when the fragment pauses.
        // mAdapter.stop here pairs with mAdapter.start in onResume.
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
        mAdapter.stop();
    }

    private List<com.syvanex.busforpassengers.mode.Character> getAdvertList() throws JSONException {
        List<com.syvanex.busforpassengers.mode.Character> imgList = new ArrayList<com.syvanex.busforpassengers.mode.Character>();
        return imgList;
    }

    private void applySuccessDialog(String msg){
        // A current theme of 0 is treated as the light theme when choosing the dialog style.
        boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
        com.rey.material.app.Dialog.Builder builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {

            @Override
            protected void onBuildDone(com.rey.material.app.Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // Confirming the join result posts a refresh, which reloads page 1 through
                // onRefresh.
                swipeToLoadLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeToLoadLayout.setRefreshing(true);
                    }
                });
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        ((SimpleDialog.Builder)builder).message(msg)
                .title("提示框")
                .positiveAction("确认");

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getActivity().getSupportFragmentManager(), null);
    }

    private void loadingProgressDialog(String msg) {
        // Each call replaces progressDialog with a new dialog.
        progressDialog = mUtil.ShowMyDialog(getActivity(), msg);
        progressDialog.show();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Matches the registration made in onAttach.
        broadcastManager.unregisterReceiver(mItemViewListClickReceiver);
    }

}
