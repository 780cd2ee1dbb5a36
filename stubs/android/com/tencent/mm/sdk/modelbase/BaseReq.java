// Stand-in for the WeChat SDK (not served here; sign-in and billing are not rebuilt): a request
// to or from WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String openId;

    /** one of ConstantsAPI's COMMAND_ kinds */
    public abstract int getType();
}
