/*
 * Callback that hands back a route query result string with longitude and latitude values.
 */
package com.syvanex.busforpassengers.Interface;

/**
 * 提供查询路线功能的接口
 */
public interface QueryRouteInfoListener {
    public void backResult(String result, double lng, double lat);
}
