/*
 * Runs a repeating java.util.Timer and hands each tick to the subclass on the thread whose Looper
 * was current at construction. startScroll posts START, and the handler then schedules a
 * TimerTask. That task runs on the Timer thread and posts UPDATE, HEART or END back, and
 * timingBackResult receives the value. The task reads and changes totalSec, index and isHeartbeat
 * on every tick.
 */
package com.syvanex.busforpassengers.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public abstract class GeneralTimingTaskBase {
	private static final int START=1;
	private static final int END=2;
	private static final int UPDATE=3;
	private static final int HEART=4;
	private boolean isHeartbeat;
	private Looper looper=Looper.myLooper();
	private MyHandler mHandler=new MyHandler(looper);
	/**
	 * A cancelled Timer cannot be reused, so stopScroll sets it to null and the next START builds
	 * a new one.
	 */
	private Timer timer=null;
	private TimerTask task=null;
	protected LaunchingTimingTask mTimingTask=null;
	protected int totalSec=0;
	protected int perSecond=0;
	protected int index = 0;

	protected abstract void timingBackResult(int totalSecond);

	public void setTotalSec(int totalSec) {
		this.totalSec = totalSec;
	}

	public void setPerSecond(int perSecond) {
		this.perSecond = perSecond;
	}

	public void startScroll(){
		mHandler.sendMessage(mHandler.obtainMessage(START,1,1,""));
	}

	public void stopScroll(){
		if (timer != null){
			timer.cancel();
			timer = null;
		}
		if (task != null){
			task.cancel();
			task = null;
		}
	}

	public boolean isHeartbeat() {
		return isHeartbeat;
	}

	public void setHeartbeat(boolean heartbeat) {
		isHeartbeat = heartbeat;
	}

	public class MyHandler extends Handler{
		public MyHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case START:
					if (timer == null){
						timer = new Timer();
					}
					if (task != null){
						task.cancel();
					}
					task = new TimerTask() {
						@Override
						public void run() {
							Message msg = null;
							if (!isHeartbeat){
								// countdown mode: finish once the counter drops below zero
								if (totalSec < 0){
									msg = mHandler.obtainMessage(END,1,1,"");
								}else {
									msg = mHandler.obtainMessage(UPDATE,totalSec,1,"");
									totalSec--;
								}
							}else if(true == isHeartbeat){
								// heartbeat mode: cycle index through 0..totalSec-1
								if(index==totalSec-1){
									index=0;
								}else {
									index++;
								}
								msg = mHandler.obtainMessage(HEART,index,1,"");
							}
							mHandler.sendMessage(msg);
						}
					};
					if (timer != null && task != null){
						// perSecond is the period in milliseconds and the first run is immediate;
						// Timer.schedule rejects a period of zero or less.
						timer.schedule(task, 0, perSecond);
					}
					break;
				case UPDATE:
					timingBackResult(msg.arg1);
					break;
				case END:
					stopScroll();
					break;
				case HEART:
					timingBackResult(msg.arg1);
					break;
			}
		}
	}

}
