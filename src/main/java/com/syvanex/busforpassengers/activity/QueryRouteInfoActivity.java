/*
 * Route query screen that splits routes into two tabs, opened and not opened, each a fragment
 * hosted in a FragmentTabHost that initRecourse builds. The toolbar back button and the back key
 * both close the screen. The menu item openUp_item opens OpenRouteApplyActivity. Fragments that
 * implement QueryRouteInfoListener are recorded in modelInputListener as they attach.
 */
package com.syvanex.busforpassengers.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvanex.busforpassengers.Interface.QueryRouteInfoListener;
import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.fragment.QueryRouteNoOpenFragment;
import com.syvanex.busforpassengers.fragment.QueryRouteOpenUpFragment;
import com.syvanex.busforpassengers.util.AssistantUtil;

/**
 * 路线查询
 */

public class QueryRouteInfoActivity extends BaseActivity implements View.OnClickListener, QueryRouteInfoListener {
    private static final String TAG = QueryRouteInfoActivity.class.getSimpleName();
    private View view;
    private TextView mTitle;
    /**
     * Holds the most recently attached fragment that implements QueryRouteInfoListener; it stays
     * null until one attaches.
     */
    public QueryRouteInfoListener modelInputListener;
    private FragmentTabHost mTabHost;

    @Override
    public void onAttachFragment(Fragment fragment) {
        try {
            // A fragment that does not implement the interface throws ClassCastException here,
            // which is swallowed, so the listener stored before is kept.
            modelInputListener = (QueryRouteInfoListener) fragment;
        } catch (Exception e) {
        }
        super.onAttachFragment(fragment);
    }

    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.query_route, null);
        //---title bar---
        Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("上下班线");
        ImageView mBack = (ImageView)view.findViewById(R.id.toolbar_back);
        mBack.setOnClickListener(this);
        return view;
    }

    @Override
    protected void initRecourse() {
        AssistantUtil.AddActivityList(this);
        poolManager.start();
        mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        // setup must run before addTab; each tab's fragment is shown inside realtabcontent, and
        // the first tab added, "开通", is the one shown at start.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator("开通"),
                QueryRouteOpenUpFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator("未开通"),
                QueryRouteNoOpenFragment.class, null);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void executeReq() {

    }

    @Override
    protected void handlerPassMsg(int target, Object obj) {
        switch (target) {

            default:
                break;
        }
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
    public void backResult(String siteName, double siteLat, double siteLng) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.query_route, menu);
        // Returning true makes the query_route menu appear in the toolbar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true tells the framework the openUp_item click was handled; any other item is passed on
        // to the base class.
        boolean flag;
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.openUp_item) {
            openActivity(OpenRouteApplyActivity.class);
            flag = true;
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    @Override
    public void onBackPressed() {
        finish();
    }
    
}
