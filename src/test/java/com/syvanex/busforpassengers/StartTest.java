package com.syvanex.busforpassengers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentTabHost;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.syvanex.busforpassengers.activity.HomeActivity;
import com.syvanex.busforpassengers.util.AppConstant;

import org.junit.Test;

public class StartTest extends AppTest {

    /** J1: the splash chain (update, location, adverts) opens Home with its tabs, drawer and header. */
    @Test
    public void startOpensHomeWithTabsDrawerAndHeader() {
        HomeActivity home = startApp();

        SharedPreferences prefs = app.getSharedPreferences(AppConstant.WIMART_LOGIN_INFO, Context.MODE_PRIVATE);
        assertEquals("贵阳市", prefs.getString("city", null));
        assertEquals("喷水池", prefs.getString("poiName", null));
        assertEquals("/Public/files/ad/ad1.png", prefs.getString("ad1", null));

        FragmentTabHost tabs = (FragmentTabHost) home.findViewById(android.R.id.tabhost);
        assertEquals(3, tabs.getTabWidget().getTabCount());
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        assertNotNull(nav.getMenu().findItem(R.id.myorder));
        View header = nav.getHeaderView(0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.perUsersLoginLayout).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.perUsersInfoLayout).getVisibility());
    }
}
