// Stand-in for the Baidu auto-update SDK (not served here): told when the update check is over.
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
    void onCheckComplete();
}
