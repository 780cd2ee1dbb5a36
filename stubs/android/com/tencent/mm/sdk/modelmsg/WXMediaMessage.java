// Stand-in for the WeChat SDK (not served here; sign-in and billing are not rebuilt): a message
// with its media.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public interface IMediaObject {
    }

    public String description;
    public IMediaObject mediaObject;
}
