/*
 * Gives fragments the same helpers and stored login preferences as BaseActivity, plus the screen
 * width and display density for sizing. The fields are set in onAttach, so every later lifecycle
 * method can use them. Unlike BaseActivity, the pool is already started here, so a subclass can
 * queue requests without calling start.
 */
package com.syvanex.busforpassengers.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.syvanex.busforpassengers.net.ThreadPoolManager;
import com.syvanex.busforpassengers.net.ThreadPoolTaskData;
import com.syvanex.busforpassengers.util.AppConstant;
import com.syvanex.busforpassengers.util.AssistantUtil;
import com.syvanex.busforpassengers.util.DensityUtil;
import com.syvanex.busforpassengers.util.ParseDataUtil;

import org.json.JSONException;

/**
 * 所有Fragment的基类：onAttach里准备好公共字段（在onCreateView之前），线程池在此启动。
 * initRecourse等由各Fragment自己调用。
 */
public abstract class BaseFragment extends Fragment {
    protected AssistantUtil mUtil;
    protected ParseDataUtil mDataUtil;
    protected ThreadPoolManager poolManager;
    protected ThreadPoolTaskData mTaskData;
    protected SharedPreferences settings;
    protected SharedPreferences.Editor editor;
    protected Intent intent;
    protected Bundle bundle;
    protected int screenWidth;
    protected int screenHeight;
    protected float density;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mUtil = AssistantUtil.getInstance();
        mDataUtil = ParseDataUtil.getInstance();
        poolManager = new ThreadPoolManager();
        // start creates the process-wide pool only on its first call, so attaching many fragments
        // still leaves one pool of four threads.
        poolManager.start();
        mTaskData = new ThreadPoolTaskData();
        settings = context.getSharedPreferences(AppConstant.WIMART_LOGIN_INFO, Context.MODE_PRIVATE);
        editor = settings.edit();
        bundle = new Bundle();
        screenWidth = DensityUtil.getScreenWidth(context);
        screenHeight = DensityUtil.getScreenHeight(context);
        // Pixels per dp. With density 3.0, a size of 48dp is 144 px.
        density = context.getResources().getDisplayMetrics().density;
    }

    protected abstract void initRecourse();

    protected abstract void initData() throws JSONException;

    protected abstract void executeReq();

    protected abstract void handlerPassMsg(int what, Object obj);

    /**
     * Returns a plain View, so callers must cast it to the concrete type. The result is null if no
     * view with that id is under root.
     */
    protected View findView(int id, View root) {
        return root.findViewById(id);
    }

    protected void showToast(String text) {
        // The fragment must be attached, because getActivity returns null after detach.
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }
}
