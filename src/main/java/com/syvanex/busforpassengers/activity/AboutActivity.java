/*
 * Shows a screen whose toolbar is titled 我们 and whose back arrow closes it. initView inflates the
 * about layout and wires up the toolbar. initRecourse registers the activity through
 * AssistantUtil, starts the inherited poolManager, builds an AccountsFactory on mTaskData and
 * poolManager with this activity as its listener, and keeps the account object that requestData
 * returns. The backResult, handlerPassMsg and executeReq overrides are empty, so this screen does
 * nothing with any result the factory delivers.
 */
package com.syvanex.busforpassengers.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.util.AssistantUtil;

import org.json.JSONException;

/**
 * 我们
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener, AccountsFactory.PersonCenterListener {

    private TextView mTitle;
    private static final String TAG = AboutActivity.class.getSimpleName();
    private View mRootView;
    private AccountsFactory mFactory;
    private AccountsFactory.GenericAccount mAccount;

    @Override
    protected View initView() {
        mRootView = getLayoutInflater().inflate(R.layout.about, null);
        Toolbar toolbar = (Toolbar) mRootView.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);// 设置标题显示状态
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("我们");
        ImageView mBack = (ImageView) mRootView.findViewById(R.id.toolbar_back);
        mBack.setOnClickListener(this);
        return mRootView;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initRecourse() {
        // Registered before the pool is started and the factory is built, so the activity is in
        // AssistantUtil's list even if factory setup fails.
        AssistantUtil.AddActivityList(this);//添加到集合里
        poolManager.start();
        mFactory = new AccountsFactory(mTaskData, poolManager);
        mFactory.setmCenterListener(this);
        mAccount = mFactory.requestData();
    }


    @Override
    public void onClick(View v) {
        // Only the back arrow has this activity as its click listener, so its id is the only case
        // handled.
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
        }

    }

    @Override
    protected void handlerPassMsg(int what, Object obj) {
    }

    @Override
    protected void executeReq() {

    }

    @Override
    public void backResult(String result, int requestNum) throws JSONException, Exception {

    }
}
