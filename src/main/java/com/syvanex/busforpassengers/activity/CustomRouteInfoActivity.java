/*
 * Shows custom bus routes in two tabs, one for routes that are open and one for routes that are
 * not, each hosted as a fragment in a FragmentTabHost. The toolbar's back button and the system
 * back button both finish the screen. An options-menu item opens CustomRouteApplyActivity so the
 * user can request a new route.
 */
package com.syvanex.busforpassengers.activity;

import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.fragment.CustomRotNoOpenFragment;
import com.syvanex.busforpassengers.fragment.CustomRouteOpenUpFragment;

public class CustomRouteInfoActivity extends BaseActivity implements
		View.OnClickListener{
	  private static final String TAG = CustomRouteInfoActivity.class.getSimpleName();
		
	  private TextView                                mTitle;
	  private View                                    view;
      private FragmentTabHost                         mTabHost;

	@Override
	protected View initView() {
		view=getLayoutInflater().inflate(R.layout.query_route, null);
		Toolbar toolbar=(Toolbar)view.findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		mTitle=(TextView) toolbar.findViewById(R.id.toolbar_title);
		mTitle.setText("定制班线");
		ImageView back=(ImageView)view.findViewById(R.id.toolbar_back);
		back.setOnClickListener(this);
		return view;
	}

	@Override
	protected void initRecourse() {
		mUtil.AddActivityList(this);
		poolManager.start();
		mTabHost=(FragmentTabHost) view.findViewById(android.R.id.tabhost);
		mTabHost.setup(this,getSupportFragmentManager(), R.id.realtabcontent);
		// The tag strings only identify the tabs. The fragment classes are instantiated by the tab
		// host when their tab is shown.
		mTabHost.addTab(mTabHost.newTabSpec("tab1")
				.setIndicator("开通"), CustomRouteOpenUpFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("tab2")
				.setIndicator("未开通"), CustomRotNoOpenFragment.class, null);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		   case R.id.toolbar_back:
			  finish();
			 break;
		}
	}

	@Override
	protected void executeReq() {

	}

	@Override
	protected void handlerPassMsg(int target, Object o) {

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.custom_route, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag=false;
		if(item.getItemId()==R.id.openUp_item){
			openActivity(CustomRouteApplyActivity.class);
			flag=true;
		}else{
			flag=super.onOptionsItemSelected(item);
		}
		return flag;
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

}
