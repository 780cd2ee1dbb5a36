/*
 * Shows a pull-to-refresh, load-more list of custom routes fetched page by page from
 * Customline/User/get_line_custom/, and lets the user apply to join a route through
 * Customline/User/put_custom_add/. The query kind comes from the "target" extra of the hosting
 * activity's intent, where 0, 1 and 2 become request types 1, 2 and 3, carrying no coordinates,
 * start coordinates, or start and end coordinates. Both requests go through one shared
 * AccountsFactory and GenericAccount pair: a request method sets the method and params on the
 * factory, mAccount.init() sends it, and the PersonCenterListener installed on the factory handles
 * the reply. mPageNum holds the next page to ask for; a refresh resets it and each non-empty page
 * advances it.
 */
package com.syvanex.busforpassengers.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.adapter.CustomNopenAdapter;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.mode.QeryCustmRoutEntity;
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
 * 自定义未开通线路 (swipToLoad版)
 */

public class CustomRotNoOpenFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener, CustomNopenAdapter.RecycSwipeAdapterListener {
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerView;
    /**
     * mPageNum is the next page to request, starting at 1 after a refresh. mType selects the
     * layout manager in initData.
     */
    private int mPageNum, mType;
    public static final int TYPE_VIEWPAGER = -1;
    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_STAGGERED_GRID = 2;
    private AccountsFactory mFactory;
    /**
     * Every request reuses this single account and factory, so the method, params and listener set
     * for one call stay in place until the next call overwrites them.
     */
    private AccountsFactory.GenericAccount mAccount;

    private CustomNopenAdapter mAdapter;
    private int target = -1;
    private String siteName = "";
    private double start_lat = 0.0, start_lng = 0.0;
    private int itemIndex = 0;
    /**
     * Created by loadingProgressDialog and dismissed by the join-response listener.
     */
    private Dialog progressDialog = null;
    private static final String TAG = CustomRotNoOpenFragment.class.getSimpleName();

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.query_route_nopen, container, false);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        // Must follow the two findViewById calls, since initData wires listeners onto
        // swipeToLoadLayout and recyclerView.
        initRecourse();
        return view;
    }

    @Override
    protected void initRecourse() {
        // Fixed to TYPE_LINEAR here, so initData always builds a LinearLayoutManager.
        mType = TYPE_LINEAR;
        // Throws if the hosting activity was started without extras. A missing "target" reads as
        // 0, the all-routes query.
        target = getActivity().getIntent().getExtras().getInt("target");

        mFactory = new AccountsFactory(mTaskData, poolManager);
        mAccount = mFactory.requestData();

        // The adapter must exist before initData, which hands it to the RecyclerView.
        mAdapter  = new CustomNopenAdapter(mType , TYPE_VIEWPAGER ,getActivity());
        mAdapter.setmListener(this);
        initData();
    }

    @Override
    protected void initData() {
        Log.i(TAG , "initData");
        RecyclerView.LayoutManager layoutManager = null;
        if (mType == TYPE_LINEAR) {
            layoutManager = new LinearLayoutManager(getActivity());
        }else if (mType == TYPE_GRID) {
            layoutManager = new GridLayoutManager(getActivity(),2);
        }else if (mType == TYPE_STAGGERED_GRID) {
            layoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        }
        recyclerView.setLayoutManager(layoutManager);
        //设置适配器
        recyclerView.setAdapter(mAdapter);

        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        // When scrolling stops and the list cannot move further down (direction 1), this starts
        // load-more, which leads to onLoadMore.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat
                        .canScrollVertically(recyclerView, 1)) {
                    // 滚动到底部
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });
        // Posting waits until the layout has been attached, then shows the refresh state that
        // starts the first page load.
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
        v.getId();
    }

    /**
     * Sends page mPageNum with a page size of 10, then installs the listener that appends results.
     * A non-empty page advances mPageNum. An empty page leaves it unchanged, so the next load-more
     * asks for the same page again.
     */
    @Override
    public void onLoadMore() {
        executeTask(""+mPageNum, "10");
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
            @Override
            public void backResult(String res, int target) throws JSONException, Exception {
                swipeToLoadLayout.setLoadingMore(false);
                if (target == 0) {
                    // An empty response or one that passes Validator.isInteger is not parsed as
                    // JSON, and the list stays as it was.
                    if (!"".equals(res) && !Validator.isInteger(res)) {
                        JSONObject json = new JSONObject(res);
                        boolean success = json.getBoolean("success");
                        if (false != success) {
                            List<QeryCustmRoutEntity> chartServicTotal = mDataUtil.parseCustomRouteData(json);
                            mAdapter.append(chartServicTotal);
                            if (chartServicTotal.size() != 0) mPageNum +=1;
                        }
                    }
                }
            }
        });
    }

    /**
     * Restarts at page 1 and replaces the whole list. For example, a first page of 10 routes sets
     * mPageNum to 2, so the next load-more requests page 2.
     */
    @Override
    public void onRefresh() {
        mPageNum = 1;
        executeTask(""+mPageNum, "10");
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
            @Override
            public void backResult(String res, int target) throws JSONException, Exception {
                swipeToLoadLayout.setRefreshing(false);
                if (target == 0) {
                    if (!"".equals(res) && !Validator.isInteger(res)) {
                        JSONObject json = new JSONObject(res);
                        boolean success = json.getBoolean("success");
                        if (true == success) {
                            List<QeryCustmRoutEntity> chartServicTotal = mDataUtil.parseCustomRouteData(json);
                            // Replaces the adapter data with the new routes and the advert list
                            // from getAdvertList.
                            mAdapter.setList(chartServicTotal,getAdvertList());
                            if (chartServicTotal.size() != 0) mPageNum +=1;
                        }else {
                            // Both a success=false reply and an unparseable reply show the same
                            // "no data" toast. Only the former logs errorMsg, and json.get throws
                            // if errorMsg is absent.
                            showToast("暂无数据，请稍后尝试");
                            Log.i(TAG, "errorMsg->"+json.get("errorMsg").toString());
                        }
                    }else {
                        showToast("暂无数据，请稍后尝试");
                    }
                }
            }
        });
    }

    /**
     * Builds the query parameters. For example, target 2 with page "1" sends uid, token, type=3,
     * slat, slng, elat, elng, flag=6 and page=1. Any target other than 0, 1 or 2 sends no type at
     * all.
     */
    private void executeTask(String page, String pagesize) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", mUtil.queryData(getActivity(), "mobile")));
        params.add(new BasicNameValuePair("token", mUtil.queryData(getActivity(), "token")));

        if (target == 0) {
            params.add(new BasicNameValuePair("type", "1"));
        }else if (1 == target) {
            // Coordinates are re-read from the activity intent on every call rather than cached in
            // fields. A missing extra reads as 0.0.
            double slat = getActivity().getIntent().getExtras().getDouble("startLat");
            double slng = getActivity().getIntent().getExtras().getDouble("startLng");
            params.add(new BasicNameValuePair("type", "2"));
            params.add(new BasicNameValuePair("slat", ""+slat));
            params.add(new BasicNameValuePair("slng", ""+slng));
        }else if (2 == target) {
            double slat = getActivity().getIntent().getExtras().getDouble("startLat");
            double slng = getActivity().getIntent().getExtras().getDouble("startLng");
            double elat = getActivity().getIntent().getExtras().getDouble("endLat");
            double elng = getActivity().getIntent().getExtras().getDouble("endLng");
            params.add(new BasicNameValuePair("type", "3"));
            params.add(new BasicNameValuePair("slat", ""+slat));
            params.add(new BasicNameValuePair("slng", ""+slng));
            params.add(new BasicNameValuePair("elat", ""+elat));
            params.add(new BasicNameValuePair("elng", ""+elng));
        }

        params.add(new BasicNameValuePair("flag", "6"));
        params.add(new BasicNameValuePair("page", ""+page));

        // The method, params and cookie are set on the shared factory just before init sends them.
        // Any request started later overwrites them.
        mFactory.setMethod("Customline/User/get_line_custom/");
        mFactory.setParams(params);
        mFactory.setCookieValue("");
        mAccount.init();
    }
    @Override
    public void backViewItemPosition(int position, List<QeryCustmRoutEntity> chartServicTotal, int type) {
        // Only type -3 starts a join request; every other type is ignored here.
        if (-1 != type && -2 != type && -3 == type) {
            // The progress dialog must be created before executeJoinReq, because the response
            // listener dismisses progressDialog unconditionally.
            loadingProgressDialog("加载中...");
            executeJoinReq(chartServicTotal.get(position).getId());
        }
    }

    /**
     * Sends the join request for route id rid, then installs the listener that handles its reply.
     * This replaces the list listener set by onRefresh or onLoadMore on the same factory.
     */
    private  void executeJoinReq(String rid) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", mUtil.queryData(getActivity(), "mobile")));
        params.add(new BasicNameValuePair("token", mUtil.queryData(getActivity(), "token")));
        params.add(new BasicNameValuePair("lineid", rid));

        mFactory.setCookieValue("");
        mFactory.setMethod("Customline/User/put_custom_add/");
        mFactory.setParams(params);
        mAccount.init();
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
            @Override
            public void backResult(String res, int target) throws JSONException, Exception {
                progressDialog.dismiss();
                if (target == 0) {
                    if (!"".equals(res) && !Validator.isInteger(res)) {
                        JSONObject json = new JSONObject(res);
                        boolean success = json.getBoolean("success");
                        if (false != success) {
                            // On success, the "data" field is shown to the user as the dialog
                            // message.
                            applySuccessDialog(json.get("data").toString());
                        }else {
                            json.getInt("errorCode");
                            // Shows the server's errorMsg as a toast. json.get throws
                            // JSONException when the field is absent.
                            String errorMsg = json.get("errorMsg").toString();
                            showToast(errorMsg);
                            Log.i(TAG, "errorMsg->"+errorMsg);
                        }
                    }else {
                        // A reply that is empty or that passes Validator.isInteger counts as a
                        // failed request and shows the generic reqFail alert.
                        mUtil.genericAlertDialg(getActivity(), getString(R.string.reqFail), 0);
                    }
                }
            }
        });
    }

    private void applySuccessDialog(String msg){
        // Theme 0 selects the light dialog style; any other theme id selects the default style.
        boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
        SimpleDialog.Builder builder = new SimpleDialog.Builder(isLightTheme?R.style.SimpleDialogLight:R.style.SimpleDialog) {
            @Override
            protected void onBuildDone(com.rey.material.app.Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // Confirming re-triggers a refresh, reloading page 1 so the list shows the route
                // state after joining.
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

        builder.message(msg)
                .title("提示框")
                .positiveAction("确认")
              ;

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getActivity().getSupportFragmentManager(), null);
    }

   @Override
    public void onResume() {
        super.onResume();
        // Resumes the adapter; onPause calls stop, so start and stop stay paired across the
        // fragment's visible lifetime.
        mAdapter.start();
    }

    private void loadingProgressDialog(String msg) {
        progressDialog = mUtil.ShowMyDialog(getActivity(), msg);
        progressDialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any pending refresh or load-more indicators so that neither is left showing once
        // the fragment is paused.
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
        mAdapter.stop();
    }

    /**
     * Returns a new empty list, so onRefresh hands setList routes and no advert entries.
     */
    private List<com.syvanex.busforpassengers.mode.Character> getAdvertList() throws JSONException {
        List<com.syvanex.busforpassengers.mode.Character> imgList = new ArrayList<>();

        return imgList;
    }

}
