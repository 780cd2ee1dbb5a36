// Stand-in for the WeChat SDK (not served here; sign-in and billing are not rebuilt): WeChat's
// answer to a request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String openId;

    /** one of ConstantsAPI's COMMAND_ kinds */
    public abstract int getType();
}
