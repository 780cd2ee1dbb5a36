// Stand-in for the WeChat SDK (not served here; sign-in and billing are not rebuilt): an app's
// own data in a message.
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
    public String filePath;
}
