/*
 * Lets the user pick a place and sends it back to the screen that opened this one. On start it
 * runs a category search within 1000 m of the location stored in settings. Each non-empty edit in
 * the search box then runs a keyword search in the stored city. Every search replaces the shared
 * query and poiSearch fields, and onPoiSearched ignores replies whose query is not the current
 * one. Accepted results replace poiItems, which the adapter reads. Tapping a row broadcasts the
 * chosen name and coordinates, with the caller's "target" and "action" extras, and then closes the
 * screen.
 */
package com.syvanex.busforpassengers.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.syvanex.busforpassengers.R;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener,
        SearchView.OnQueryTextListener {
    private static final String TAG = SearchActivity.class.getSimpleName();
    /**
     * Holds the last accepted result; onPoiSearched reads its POI list and suggested cities.
     */
    private PoiResult poiResult; // poi返回的结果
    /**
     * Reset to 0 by doSearchQuery, so only the first page of any search is requested.
     */
    private int currentPage = 0;// 当前页面，从0开始计数
    /**
     * Always the most recent request; onPoiSearched compares each reply against it to discard
     * stale replies.
     */
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    private View view;

    /**
     * Starts as an empty list and is replaced by each accepted result's list; the adapter reads it
     * for row count and row data.
     */
    private List<PoiItem> poiItems;// poi数据
    private InputMethodManager imm;
    private SearchView mSearchView;
    private RecyclerView mRecyclerView;
    private View alertView;
    private TextView alertTitle;
    private LinearLayout.LayoutParams rootParams;
    private ListViewAdapter mAdapter;
    private LinearLayout content;
    /**
     * Stays -1 until initRecourse reads the caller's extra, and is echoed back unchanged in the
     * result broadcast.
     */
    private int target = -1;
    /**
     * Centre of the nearby search; it is built only when both a stored latitude and a stored
     * longitude exist.
     */
    private LatLonPoint lp;
    /**
     * The broadcast action supplied by the caller; the result is sent under this action.
     */
    private String action;
    /**
     * Created only for the initial nearby search; onPoiSearched dismisses it when any reply
     * arrives.
     */
    private Dialog progressDialog = null;

    @Override
    protected View initView() {
        // The layout is inflated with no parent, and the returned view becomes the screen;
        // initRecourse later relies on content and alertTitle being set here.
        view = getLayoutInflater().inflate(R.layout.seach, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ImageView backButton = (ImageView) view.findViewById(R.id.toolbar_back);
        backButton.setOnClickListener(this);
        mSearchView = (SearchView) view.findViewById(R.id.search);
        // Reaches into the SearchView's internal text field and search icon to show white text and
        // a white icon on the toolbar.
        SearchView.SearchAutoComplete editText = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
        editText.setTextColor(Color.WHITE);
        ImageView searchButton = (ImageView) mSearchView.findViewById(R.id.search_button);
        searchButton.setImageResource(R.mipmap.ic_search_white_24dp);
        mSearchView.setOnQueryTextListener(this);
        // Expands the search field immediately, so the user can type without first tapping the
        // icon.
        mSearchView.onActionViewExpanded();
        content = (LinearLayout) findView(R.id.content, view);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        alertView = getLayoutInflater().inflate(R.layout.alert_item, null);
        alertTitle = (TextView) alertView.findViewById(R.id.alertTitle);
        alertTitle.setText("对不起，没有搜索到相关数据！");

        return view;
    }

    @Override
    protected void initRecourse() {
        mUtil.AddActivityList(this);
        poolManager.start();
        // Both extras are read without a null check, so the caller must always supply extras
        // containing "target" and "action".
        target = getIntent().getExtras().getInt("target");
        action = getIntent().getExtras().getString("action");
        poiItems = new ArrayList<PoiItem>();
        String cityCode = settings.getString("cityCode", "");
        String lats = settings.getString("lat", "");
        String lngs = settings.getString("lng", "");
        String district = settings.getString("district", "");
        String street = settings.getString("street", "");
        String poiName = settings.getString("poiName", "");
        // A search runs only when both coordinate strings are non-empty; otherwise only the alert
        // text changes.
        if (!"".equals(lats) && !"".equals(lngs)) {
            double lat = Double.valueOf(settings.getString("lat", ""));
            double lng = Double.valueOf(settings.getString("lng", ""));
            lp = new LatLonPoint(lat, lng);
            // An empty keyword combined with a '|' separated list of categories searches by
            // category alone, within cityCode.
            query = new PoiSearch.Query("", "商务住宅|汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务"
                    + "|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|政府机构及社会团体" +
                    "|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施", cityCode);
            query.setPageSize(100);// 设置每页最多返回多少条poiitem
            query.setPageNum(currentPage);// 设置查第一页
            poiSearch = new PoiSearch(SearchActivity.this, query);
            poiSearch.setOnPoiSearchListener(SearchActivity.this);
            // Limits the results to a 1000 m circle around the stored position.
            poiSearch.setBound(new PoiSearch.SearchBound(lp, 1000, true));// 设置搜索区域为以lp点为圆心，1000米范围
            poiSearch.searchPOIAsyn();// 异步搜索
            // Only this search shows a progress dialog; keyword searches from doSearchQuery show
            // none.
            loadingProgressDialog("搜索中...");
        } else {
            alertTitle.setText("对不起，您所在的位置暂无相关数据！");
        }
        // The list is built in code and added to the content container so that it fills it; the
        // adapter starts over the empty poiItems.
        mRecyclerView = new RecyclerView(this);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        rootParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRecyclerView.setBackgroundColor(Color.rgb(244, 244, 244));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter = new ListViewAdapter());
        content.addView(mRecyclerView, rootParams);
    }

    @Override
    protected void initData() {

    }



    @Override
    public boolean onQueryTextSubmit(String query) {
        // An empty submit only shows a toast. A non-empty submit only hides the keyboard, because
        // onQueryTextChange has already started that search.
        if ("".equals(query)) {
            showToast("请输入搜索关键字");
        } else {
            if (mSearchView != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                }
                mSearchView.clearFocus();
            }
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every non-empty edit starts a new async search. Clearing the text keeps the previous
        // results on screen. Only the response to the latest search replaces the list.
        if (!"".equals(newText)) {
            doSearchQuery(newText);
        }
        return true;
    }

    /**
     * 开始进行poi搜索
     */
    protected void doSearchQuery(String keyWord) {
        // Builds a fresh query and PoiSearch on every call and sets no bound, so the keyword
        // search covers the stored city code; an empty city code searches nationwide.
        String cityCode = settings.getString("cityCode", "");
        currentPage = 0;
        query = new PoiSearch.Query(keyWord, "", cityCode);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(100);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页
        poiSearch = new PoiSearch(SearchActivity.this, query);
        poiSearch.setOnPoiSearchListener(SearchActivity.this);
        poiSearch.searchPOIAsyn();// 异步搜索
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

    public class ListViewAdapter extends RecyclerView.Adapter<ListViewAdapter.ViewHolder> implements View.OnClickListener {
        @Override
        public int getItemCount() {
            return poiItems.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder vh,int position) {
            // The row's position is stored as its tag so the shared click handler can find the
            // tapped item.
            vh.itemView.setTag(position);
            String title = poiItems.get(position).getTitle().toString().trim();
            String tSnippet = poiItems.get(position).getSnippet().toString().trim();
            vh.title.setText(title);
            vh.mSnippet.setText(tSnippet);
            int distanceNum = poiItems.get(position).getDistance();
            // Distances from 1 to 999 are shown in metres, for example 850 gives "850m". Larger
            // distances are divided by 1000f, so 1500 gives "1.5km" and 1000 gives "1.0km". Zero
            // or negative values show nothing.
            if (distanceNum < 1000 && distanceNum > 0) {
                vh.distance.setText(distanceNum + "m");
            } else if (distanceNum > 0) {
                float f = distanceNum / 1000f;
                vh.distance.setText(f + "km");
            } else {
                vh.distance.setText("");
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.seach_item, parent, false);
            // The adapter itself handles clicks for every row, and tells the rows apart by their
            // position tag.
            view.setOnClickListener(this);
            return new ViewHolder(view);
        }

        @Override
        public void onClick(View v) {
            int i = (int) v.getTag();
            // The coordinates are read from the tapped item in the current poiItems list.
            LatLonPoint mLonPoint = poiItems.get(i).getLatLonPoint();
            // The result is broadcast within this app only, using the action the caller supplied.
            // Receivers tell requests apart by "target".
            intent = new Intent(action);
            // Restricting the intent to this package limits delivery of the broadcast to this
            // app's receivers.
            intent.setPackage(getPackageName());
            bundle.putInt("target",target);
            bundle.putString("name",poiItems.get(i).getTitle());
            bundle.putDouble("lat",mLonPoint.getLatitude());
            bundle.putDouble("lng",mLonPoint.getLongitude());
            intent.putExtras(bundle);
            sendBroadcast(intent);
            // Goes through the overridden onBackPressed, so the keyboard is hidden and the screen
            // finishes after the broadcast is sent.
            SearchActivity.this.onBackPressed();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public View mView;
            private TextView title;
            private TextView distance;
            private TextView mSnippet;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                title = (TextView) view.findViewById(R.id.pointName);
                distance = (TextView) view.findViewById(R.id.pointDistance);
                mSnippet = (TextView) view.findViewById(R.id.subPointName);
            }
        }
    }

    @Override
    protected void handlerPassMsg(int target, Object obj) {

    }

    @Override
    public void onBackPressed() {
        // The base implementation runs first; the keyboard is then hidden using the search view's
        // window token, and finish is called.
        super.onBackPressed();
        hideSoftKeyboard();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.seach_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.map) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyboard() {
        // Requires imm and mSearchView, both set in initView.
        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
    }
    /**
     * poi没有搜索到数据，返回一些推荐城市的信息
     */
    private void showSuggestCity(List<SuggestionCity> cities) {
        // Builds one line per suggested city after a header line, so two cities give three lines;
        // the text is only written to the log.
        String infomation = "推荐城市\n";
        for (int i = 0; i < cities.size(); i++) {
            infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:" + cities.get(i).getCityCode()
                    + "城市编码:" + cities.get(i).getAdCode() + "\n";
        }
        Log.i(TAG, "showSuggestCity->"+infomation);
    }
    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // The dialog is dismissed on any reply, including a stale one that is then ignored.
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        // A reply to an earlier query than the latest one is dropped.
        if (result != null && result.getQuery() != null && !result.getQuery().equals(query)) {
            return;
        }
        // Replies with any other code leave the list and the screen unchanged.
        if (rcode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // The old list is cleared before being replaced, so an empty result empties the
                // display.
                poiItems.clear();
                poiResult = result;
                List<SuggestionCity> suggestionCities = poiResult
                        .getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
                // Only page 0 is ever requested, so this is the whole result shown.
                poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                if (poiItems == null || poiItems.size() <= 0) {
                    if (suggestionCities != null
                            && suggestionCities.size() > 0) {
                        showSuggestCity(suggestionCities);
                    } else {
                        showToast("对不起，没有搜索到相关数据！");
                    }
                }
            } else {
                showToast("对不起，没有搜索到相关数据！");
            }
            // Refreshes the list after every accepted reply, including empty ones.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }
    private void loadingProgressDialog(String msg) {
        // Keeps the dialog in a field so that onPoiSearched can dismiss it.
        progressDialog = mUtil.ShowMyDialog(this, msg);
        progressDialog.show();
    }
}
