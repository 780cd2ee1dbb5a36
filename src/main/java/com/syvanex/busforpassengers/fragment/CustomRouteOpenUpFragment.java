/*
 * Shows a paged list of custom bus routes fetched from the server, with pull-to-refresh and
 * scroll-to-load-more. onCreateView inflates the layout and calls initRecourse, which reads the
 * "target" extra, builds the request factory and adapter, and then runs initData to wire the list
 * and the swipe listeners and start the first refresh. onRefresh and onLoadMore each call
 * executeTask to send a request for page mPageNum, then put their own result listener on the
 * shared factory; that listener parses the JSON reply into the adapter and moves the page counter
 * forward. Tapping an item of type -3 opens LinePayTicketActivity with that route's fields.
 */
package com.syvanex.busforpassengers.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.syvanex.busforpassengers.activity.LinePayTicketActivity;
import com.syvanex.busforpassengers.adapter.CustomQueryRouteAdapter;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.mode.QeryCustmRoutEntity;
import com.syvanex.busforpassengers.util.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomRouteOpenUpFragment extends BaseFragment implements View.OnClickListener,
        OnRefreshListener,OnLoadMoreListener,
        CustomQueryRouteAdapter.RecycSwipeAdapterListener{
    /**
     * List style codes; mType picks one of the last three, and TYPE_VIEWPAGER is passed to the
     * adapter as its second argument.
     */
    public static final int TYPE_VIEWPAGER = -1;
    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_STAGGERED_GRID = 2;
    private static final String TAG = CustomRouteOpenUpFragment.class.getSimpleName();
    /**
     * Search mode from the launching intent: 0 sends request type 1, 1 sends type 2 with start
     * coordinates, and 2 sends type 3 with start and end coordinates. With the default -1, no type
     * parameter is added.
     */
    private int target=-1;

    private int mType;//列表样式
    private RecyclerView recyclerView;
    private SwipeToLoadLayout swipeToLoadLayout;
    private AccountsFactory.GenericAccount mAccount;
    /**
     * Next page to request. A refresh resets it to 1, and it rises by one only when a reply holds
     * items. Example: refresh gets 10 items on page 1, so it becomes 2. Load-more then asks for
     * page 2, and an empty page 2 leaves it at 2, so the next load-more asks for page 2 again.
     */
    private int mPageNum;
    private CustomQueryRouteAdapter mAdapter;//适配器
    private AccountsFactory mFactory;
    private String  siteName="";
    private double start_lat=0;
    private double start_lng=0;
    private int itemIndex=0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.query_route_openup,container,false);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        initRecourse();
        return view;
    }

    @Override
    protected void initRecourse() {
        mType=TYPE_LINEAR;
        // The fragment needs its hosting activity to be launched with a "target" extra.
        target=getActivity().getIntent().getExtras().getInt("target");
        // Built from the base class's task data and pool manager; requestData supplies the account
        // whose init() sends each request.
        mFactory=new AccountsFactory(mTaskData,poolManager);
        mAccount=mFactory.requestData();
        mAdapter=new CustomQueryRouteAdapter(mType,TYPE_VIEWPAGER,getActivity());
        // Item clicks in the adapter come back to backViewItemPosition.
        mAdapter.setmListener(this);
        initData();
    }

    @Override
    protected void initData() {
        // initRecourse always sets mType to TYPE_LINEAR, so the linear manager is used. The grid
        // options lay items out in two columns.
        RecyclerView.LayoutManager layoutManager = null;
        if(mType == TYPE_LINEAR){
            layoutManager = new LinearLayoutManager(getActivity());
        }else if(mType == TYPE_GRID){
            layoutManager = new GridLayoutManager(getActivity(), 2);
        }else if(mType == TYPE_STAGGERED_GRID){
            layoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Direction 1 means downward. When scrolling stops at the bottom of the list, the
                // load-more state is turned on, which leads to onLoadMore.
                if(newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView,1)){
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });
        // Posted so the refresh starts after the view is laid out; turning refreshing on is what
        // triggers the first onRefresh.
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
    protected void handlerPassMsg(int target, Object arg) {

    }

    @Override
    public void onClick(View v) {
    switch(v.getId()){

        }
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one that returned items; executeTask sends no page-size
        // parameter.
        executeTask(mPageNum+"","10");
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
            @Override
            public void backResult(String result, int tar) throws JSONException, Exception {
                // Clears the load-more indicator whatever the outcome of the reply.
                swipeToLoadLayout.setLoadingMore(false);
                if (tar == 0) {
                    // A reply that is empty or reads as a whole number is skipped silently, so
                    // only other text reaches the JSON parser.
                    if (!"".equals(result) && !Validator.isInteger(result)) {
                        JSONObject json = new JSONObject(result);
                        boolean flag = json.getBoolean("success");
                        if (true == flag){
                            List<QeryCustmRoutEntity> chartServicTotal = mDataUtil.parseCustomRouteData(json);
                            // Adds the new items after the ones already shown, unlike the refresh
                            // path, which replaces them.
                            mAdapter.append(chartServicTotal);
                            if(chartServicTotal.size()!=0){
                                mPageNum+=1;
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh always starts again from the first page.
        mPageNum=1;
        executeTask(mPageNum+"","10");
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
            @Override
            public void backResult(String result, int tar) throws JSONException, Exception {
                // Clears the refresh indicator before the reply is checked, so a failed reply does
                // not leave it spinning.
                swipeToLoadLayout.setRefreshing(false);
                if (tar == 0) {
                    if (!"".equals(result) && !Validator.isInteger(result)) {
                        JSONObject json = new JSONObject(result);
                        boolean flag = json.getBoolean("success");
                        if (true == flag){
                            List<QeryCustmRoutEntity> chartServicTotal = mDataUtil.parseCustomRouteData(json);
                            // Replaces the whole list, passing the advert list (always empty) for
                            // the header.
                            mAdapter.setList(chartServicTotal,getAdvertList());
                            if(chartServicTotal.size()!=0){
                                mPageNum+=1;
                            }
                        }else{
                            // The toast says no data is available and to try again later; the
                            // server's errorMsg is only logged.
                            showToast("暂无数据，请稍后尝试");
                            Log.i(TAG,"errorMsg->"+json.get("errorMsg").toString());
                        }
                    }else{
                        showToast("暂无数据，请稍后尝试");
                    }
                }
            }
        });
    }

    /**
     * 执行网络请求，设置参数
     * @param page
     * @param pagesize
     */
    private void executeTask(String page, String pagesize){
        // The user id is the stored "mobile" value, sent with the stored token on every request.
        List<NameValuePair> params=new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid",mUtil.queryData(getActivity(),"mobile")));
        params.add(new BasicNameValuePair("token",mUtil.queryData(getActivity(), "token")));
        if(target==0){
            params.add(new BasicNameValuePair("type","1"));
        }else if(1==target) {
            double slat=getActivity().getIntent().getExtras().getDouble("startLat");
            double slng=getActivity().getIntent().getExtras().getDouble("startLng");
            params.add(new BasicNameValuePair("type", "2"));
            params.add(new BasicNameValuePair("slat",""+slat));
            params.add(new BasicNameValuePair("slng",""+slng));
        }else if(2==target){
            double slat=getActivity().getIntent().getExtras().getDouble("startLat");
            double slng=getActivity().getIntent().getExtras().getDouble("startLng");
            double elat=getActivity().getIntent().getExtras().getDouble("endLat");
            double elng=getActivity().getIntent().getExtras().getDouble("endLng");
            params.add(new BasicNameValuePair("type", "3"));
            params.add(new BasicNameValuePair("slat",""+slat));
            params.add(new BasicNameValuePair("slng",""+slng));
            params.add(new BasicNameValuePair("elat",""+elat));
            params.add(new BasicNameValuePair("elng",""+elng));
        }
        // Every request ends with flag 2 and the page number, whatever the target.
        params.add(new BasicNameValuePair("flag","2"));
        params.add(new BasicNameValuePair("page",""+page));
        mFactory.setMethod("Customline/User/get_line_custom/");
        mFactory.setParams(params);
        mFactory.setCookieValue("");
        // Sends the request with the method and parameters set just above, so those setters must
        // run first.
        mAccount.init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is started when the fragment resumes and stopped in onPause.
        mAdapter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Turns off any refresh or load-more indicator still showing, so it does not keep spinning
        // while the fragment is paused.
        if(swipeToLoadLayout.isRefreshing()){
            swipeToLoadLayout.setRefreshing(false);
        }
        if(swipeToLoadLayout.isLoadingMore()){
            swipeToLoadLayout.setLoadingMore(false);
        }
        mAdapter.stop();
    }

    /**
     * 生成顶部广告列表
     * @return
     * @throws JSONException
     */
    private List<com.syvanex.busforpassengers.mode.Character> getAdvertList() throws JSONException{
        // Always returns an empty list, so no top adverts are shown.
        List<com.syvanex.busforpassengers.mode.Character> imgList=new ArrayList<com.syvanex.busforpassengers.mode.Character>();
        return imgList;
    }

    /**
     * （CustomQueryRouteAdapter，列表单击事件）
     * @param position
     * @param chartServicTotal
     * @param type
     */
    @Override
    public void backViewItemPosition(int position, List<QeryCustmRoutEntity> chartServicTotal, int type) {
        // Only type -3 does anything; types -1 and -2 are ignored.
        if (-1 == type) {

        } else if (-2 == type) {

        } else if (-3 == type) {
            // intent and bundle come from the base class; the bundle takes the route fields of the
            // item at this position.
            intent=new Intent(getActivity(), LinePayTicketActivity.class);
            bundle.putString("rid",chartServicTotal.get(position).getId());
            bundle.putString("stime",chartServicTotal.get(position).getStarttime());
            bundle.putString("etime",chartServicTotal.get(position).getArrivetime());
            bundle.putString("sPoint",chartServicTotal.get(position).getStartpoint_name());
            bundle.putString("ePoint",chartServicTotal.get(position).getEndpoint_name());
            // "pos" carries the start point name again, and "onBusTime" below repeats the start
            // time.
            bundle.putString("pos",chartServicTotal.get(position).getStartpoint_name());
            bundle.putString("price",chartServicTotal.get(position).getPrice());
            bundle.putString("w1",chartServicTotal.get(position).getW1());
            bundle.putString("w2",chartServicTotal.get(position).getW2());
            bundle.putString("w3",chartServicTotal.get(position).getW3());
            bundle.putString("w4",chartServicTotal.get(position).getW4());
            bundle.putString("w5",chartServicTotal.get(position).getW5());
            bundle.putString("w6",chartServicTotal.get(position).getW6());
            bundle.putString("w7",chartServicTotal.get(position).getW7());
            bundle.putString("onBusTime",chartServicTotal.get(position).getStarttime());
            // target 1 and the order method tell LinePayTicketActivity which request to make.
            bundle.putInt("target",1);
            bundle.putString("method","Customline/User/put_custom_order/");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
