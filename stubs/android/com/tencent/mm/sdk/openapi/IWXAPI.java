// Stand-in for the WeChat SDK (not served here; sign-in and billing are not rebuilt): the app's
// handle on WeChat. See WXAPIFactory: WeChat is never installed here.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(BaseReq req);
}
