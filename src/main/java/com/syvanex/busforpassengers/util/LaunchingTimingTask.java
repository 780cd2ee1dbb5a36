/*
 * A concrete timer that forwards each tick value to the TimingTaskListener set through
 * setmListener.
 */
package com.syvanex.busforpassengers.util;

import android.content.Context;

public class LaunchingTimingTask extends GeneralTimingTaskBase {
	private TimingTaskListener mListener=null;
	private Context context;

	public void setmListener(TimingTaskListener listener){
		mListener=listener;
	}

	public LaunchingTimingTask(Context context) {
		this.context = context;
	}

	public interface TimingTaskListener{
		void backResult(int totalSecond);
	}

	@Override
	protected void timingBackResult(int totalSecond) {
		// There is no null check here, so setmListener must be called before the first tick
		// arrives.
		mListener.backResult(totalSecond);
	}
}
