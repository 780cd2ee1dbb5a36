package com.syvanex.busforpassengers.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付：服务器生成的订单字符串交给PayTask（耗时，在子线程调用），
 * 结果状态（9000成功，8000确认中，其它失败）在主线程通过AlipayOrderListener返回。
 */
public class AlipayOrderGeneration {
    private static final int SDK_PAY_FLAG = 1;
    private final Activity mActivity;
    private AlipayOrderListener mOrderListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                @SuppressWarnings("unchecked")
                Map<String, String> result = (Map<String, String>) msg.obj;
                mOrderListener.backAlipayOrderState(result.get("resultStatus"));
            }
        }
    };

    public AlipayOrderGeneration(Activity activity) {
        this.mActivity = activity;
    }

    public interface AlipayOrderListener {
        void backAlipayOrderState(String resultStatus);
    }

    public void setmOrderListener(AlipayOrderListener listener) {
        this.mOrderListener = listener;
    }

    /**
     * 调用者在此之后才设置监听，结果在主线程的下一轮消息里读取监听。
     */
    public void paymentRequest(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                mHandler.sendMessage(mHandler.obtainMessage(SDK_PAY_FLAG, result));
            }
        }).start();
    }
}
