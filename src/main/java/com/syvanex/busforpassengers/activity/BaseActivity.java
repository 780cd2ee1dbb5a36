/*
 * Base class for the app's screens. onCreate first creates the shared helpers and the preference
 * handles, then calls initView and then initRecourse, always in that order. Because of this,
 * initView can already use mUtil, settings or screenHeight, and initRecourse can use views that
 * initView created. Any thread can send messages to mHandler, and each one is handled on the main
 * thread by the subclass's handlerPassMsg.
 */
package com.syvanex.busforpassengers.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.syvanex.busforpassengers.net.ThreadPoolManager;
import com.syvanex.busforpassengers.net.ThreadPoolTaskData;
import com.syvanex.busforpassengers.util.AppConstant;
import com.syvanex.busforpassengers.util.AssistantUtil;
import com.syvanex.busforpassengers.util.DensityUtil;
import com.syvanex.busforpassengers.util.LaunchingTimingTask;
import com.syvanex.busforpassengers.util.ParseDataUtil;

/**
 * 所有页面的基类：onCreate里准备好公共字段，setContentView(initView())，再调用initRecourse()。
 * initData与executeReq由各页面自己调用。
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected AssistantUtil mUtil;
    protected ParseDataUtil mDataUtil;
    /**
     * Each activity gets a new manager, but it is not started here. A subclass must call start
     * before it queues requests, as PassengersMapActivity does in initRecourse.
     */
    protected ThreadPoolManager poolManager;
    protected ThreadPoolTaskData mTaskData;
    protected LaunchingTimingTask mTimingTask;
    protected Intent intent;
    protected Bundle bundle;
    /**
     * Opened under AppConstant.WIMART_LOGIN_INFO in private mode, which is the same file
     * BaseFragment opens, so both see the same stored values. Changes made through editor take
     * effect only after commit or apply.
     */
    protected SharedPreferences settings;
    protected SharedPreferences.Editor editor;
    protected int screenHeight;
    protected Message msg;
    // 发给mHandler的消息在主线程交给handlerPassMsg
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message m) {
            // Only what and obj are passed to subclasses. arg1, arg2 and any Bundle data on the
            // message are dropped.
            handlerPassMsg(m.what, m.obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUtil = AssistantUtil.getInstance();
        mDataUtil = ParseDataUtil.getInstance();
        poolManager = new ThreadPoolManager();
        mTaskData = new ThreadPoolTaskData();
        mTimingTask = new LaunchingTimingTask(this);
        bundle = new Bundle();
        settings = getSharedPreferences(AppConstant.WIMART_LOGIN_INFO, Context.MODE_PRIVATE);
        editor = settings.edit();
        screenHeight = DensityUtil.getScreenHeight(this);
        // The helpers above must already exist at this point, because initView runs inside this
        // call.
        setContentView(initView());
        initRecourse();
    }

    protected abstract View initView();

    protected abstract void initRecourse();

    protected abstract void initData();

    protected abstract void executeReq();

    protected abstract void handlerPassMsg(int what, Object obj);

    /**
     * T is inferred from the assignment target, so declaring the wrong view type throws
     * ClassCastException where the result is assigned. The result is null when no view with that
     * id is under parent.
     */
    protected <T extends View> T findView(int id, View parent) {
        return parent.findViewById(id);
    }

    protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    protected void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    protected void openActivity(Class<?> cls, Bundle extras) {
        Intent i = new Intent(this, cls);
        i.putExtras(extras);
        startActivity(i);
    }

    /**
     * The given context becomes the source of the Intent, but this activity is the one that calls
     * startActivity.
     */
    protected void openActivity(Context context, Class<?> cls) {
        startActivity(new Intent(context, cls));
    }
}
