// Stand-in for the SwipeToLoadLayout library (not served here): told when a refresh starts.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
