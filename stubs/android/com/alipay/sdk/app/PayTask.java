// Stand-in for the Alipay SDK (not served here; billing is not rebuilt): there is no Alipay to pay
// through, so every payment comes back as cancelled (resultStatus 6001, never 9000): nothing is paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "支付宝不可用，未付款");
        return result;
    }
}
