/*
 * Robolectric tests of start-up and the Home screen: what the splash chain stores, sign-in on
 * restart, the splash and sign-in failure paths, the countdown timer, the location service, the
 * tab receivers and the exit dialog. The main looper is paused, so each test runs queued UI work
 * itself with idle or idleFor before it checks views. Location fixes come from the shadowed
 * LocationManager, and place names come from ShadowPlaces. Reads of the shared server object are
 * made inside synchronized (server) blocks.
 */
package com.syvanex.busforpassengers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.rey.material.app.Dialog;

import com.syvanex.busforpassengers.activity.HomeActivity;
import com.syvanex.busforpassengers.activity.WelcomeActivity;
import com.syvanex.busforpassengers.factory.LocbasedServiceFactory;
import com.syvanex.busforpassengers.net.ThreadPoolManager;
import com.syvanex.busforpassengers.net.ThreadPoolTaskData;
import com.syvanex.busforpassengers.util.AppConstant;
import com.syvanex.busforpassengers.util.AssistantUtil;
import com.syvanex.busforpassengers.util.LaunchingTimingTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    /** J1: the splash chain (update, location, adverts) opens Home with its tabs, drawer and header. */
    @Test
    public void startOpensHomeWithTabsDrawerAndHeader() {
        HomeActivity home = startApp();

        // The splash chain writes its results to this preferences file, and the expected place
        // name is the ShadowPlaces row nearest HERE_LAT/HERE_LNG.
        SharedPreferences prefs = app.getSharedPreferences(AppConstant.WIMART_LOGIN_INFO, Context.MODE_PRIVATE);
        assertEquals("贵阳市", prefs.getString("city", null));
        assertEquals("喷水池", prefs.getString("poiName", null));
        assertEquals("/Public/files/ad/ad1.png", prefs.getString("ad1", null));

        FragmentTabHost tabs = (FragmentTabHost) home.findViewById(android.R.id.tabhost);
        assertEquals(3, tabs.getTabWidget().getTabCount());
        // Tab 0 starts selected, so only it shows its selected image; after switching to tab 2 and
        // idling, the selected image moves to tab 2.
        assertEquals(List.of(R.mipmap.tab1_selected, R.mipmap.tab2, R.mipmap.tab3), icons(tabs));
        tabs.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(R.mipmap.tab1, R.mipmap.tab2, R.mipmap.tab3_selected), icons(tabs));
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        assertNotNull(nav.getMenu().findItem(R.id.myorder));
        View header = nav.getHeaderView(0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.perUsersLoginLayout).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.perUsersInfoLayout).getVisibility());
    }

    /** J1 again: a stored user is signed in anew at each start; the one stored row has the newest token. */
    @Test
    public void restartSignsInWithNewestToken() throws Exception {
        String mobile = newUser("13700000021", "abc123");
        logIn(mobile, " abc123 ");
        AssistantUtil util = AssistantUtil.getInstance();
        // The token is saved before the two restarts below, to show that a later sign-in replaced
        // it.
        String first = util.queryData(app, "token");
        startApp();
        HomeActivity home = startApp();
        assertEquals(mobile, ((TextView) AccountTest.header(home).findViewById(R.id.perUserName)).getText().toString());
        // Each of the two restarts signs in again, yet the stored account stays a single row
        // rather than one row per sign-in.
        assertEquals(1, AccountTest.rows(app));
        synchronized (server) {
            assertEquals(server.users.get(mobile).token, util.queryData(app, "token"));
        }
        assertNotEquals(first, util.queryData(app, "token"));
    }

    /** J1 when the splash steps fail: no location fix, or a stored password changed elsewhere. */
    @Test
    public void failedFixOrSignInStillOpensHome() throws Exception {
        String mobile = newUser("13700000022", "abc123");
        logIn(mobile, "abc123");
        // Changes the password on the server through the SMS code flow, which leaves the password
        // stored in the app out of date.
        post("Extra/User/changepswsms/", "uid", mobile);
        String code;
        synchronized (server) {
            code = server.smsCodes.get(mobile);
        }
        post("Extra/User/dochangepsw/", "uid", mobile, "code", code, "psw", "other");
        // With no network fix, the splash chain gets no location and stores no city.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Moves the main looper's clock 12 seconds ahead so the splash steps and their delays run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        HomeActivity home = await(HomeActivity.class);

        SharedPreferences prefs = app.getSharedPreferences(AppConstant.WIMART_LOGIN_INFO, Context.MODE_PRIVATE);
        assertNull(prefs.getString("city", null));
        // Adverts are still stored and no login state is kept, yet Home still opens, showing the
        // login layout.
        assertEquals("/Public/files/ad/ad1.png", prefs.getString("ad1", null));
        assertNull(AssistantUtil.getInstance().queryData(app, "loginState"));
        assertEquals(View.VISIBLE, AccountTest.header(home).findViewById(R.id.perUsersLoginLayout).getVisibility());
    }

    /** The splash timer counts down from its start value to 0, each value once, once per period. */
    @Test
    public void timerCountsDownEachValueOnce() throws Exception {
        List<Integer> seen = new ArrayList<>();
        // A start value of 2 gives three callbacks, 2, 1 and 0, because the count includes 0.
        LaunchingTimingTask timer = timer(2, 100, seen);
        timer.startScroll();
        waitFor(() -> seen.size() == 3);
        assertEquals(Arrays.asList(2, 1, 0), seen);

        seen.clear();
        timer = timer(3, 1000, seen);
        timer.startScroll();
        waitFor(() -> seen.size() == 1);
        // A second startScroll while the timer is running must neither restart the count nor start
        // a second series, so the list ends as 3, 2, 1 with no value repeated.
        timer.startScroll();
        runFor(1600);
        assertEquals(Arrays.asList(3, 2, 1), seen);
        // Stops the timer so it does not keep adding to seen after the test ends.
        timer.stopScroll();
    }

    /** The location service: with the GPS flag it takes a GPS fix; a later run from the factory still reports failure. */
    @Test
    public void locationUsesGpsAndEachRunReportsFailure() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With no network fix, only the simulated GPS fix at HERE_LAT/HERE_LNG can answer, so
        // result type 1 comes from the GPS fix.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(ShadowPlaces.HERE_LAT);
        gps.setLongitude(ShadowPlaces.HERE_LNG);
        shadowOf(lm).simulateLocation(gps);
        List<Integer> results = new ArrayList<>();
        LocbasedServiceFactory factory = new LocbasedServiceFactory(new ThreadPoolTaskData(), new ThreadPoolManager(), app);
        factory.setmLocServiceListener((location, type) -> results.add(type));
        factory.setGps(true);
        LocbasedServiceFactory.LocationService first = factory.location();
        first.init();
        first.startLbsLocation();
        waitFor(() -> !results.isEmpty());
        assertEquals(Integer.valueOf(1), results.get(0));

        // Clearing the GPS fix leaves no provider with a location, so the second service from the
        // same factory reports -1.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        LocbasedServiceFactory.LocationService second = factory.location();
        second.init();
        second.startLbsLocation();
        waitFor(() -> results.size() == 2);
        assertEquals(Integer.valueOf(-1), results.get(1));
    }

    /** J1: Home's tabs, left and shown again, keep one receiver each for the places picked on them. */
    @Test
    public void tabsShownAgainKeepOneReceiverEach() {
        HomeActivity home = startApp();
        FragmentTabHost tabs = (FragmentTabHost) home.findViewById(android.R.id.tabhost);
        String[] actions = {"upAndOff", "custom", "charter"};
        // Tabs 1 and 2 are shown twice, so a tab that registered its receiver again without
        // unregistering would count 2 for its action.
        for (int tab : new int[] {1, 2, 0, 1, 2}) {
            tabs.setCurrentTab(tab);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(actions[tab], 1, shadowOf(app).getReceiversForIntent(
                    new Intent("com.syvanex.busforpassengers." + actions[tab])).size());
        }
    }

    /**
     * Builds a timer that counts down from the given value, one tick every period milliseconds,
     * with heartbeat off and each value added to seen.
     */
    private static LaunchingTimingTask timer(int from, int period, List<Integer> seen) {
        LaunchingTimingTask timer = new LaunchingTimingTask(null);
        timer.setTotalSec(from);
        timer.setHeartbeat(false);
        timer.setPerSecond(period);
        timer.setmListener(seen::add);
        return timer;
    }

    /** Runs the main looper for about ms of real time. */
    private static void runFor(long ms) throws InterruptedException {
        // Alternates 20 ms of looper time with 20 ms of real sleep, so both posted messages and
        // work on other threads move forward.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** J6: Back on Home asks through the exit dialog; "取消" stays on Home. */
    @Test
    public void backOnHomeAsksToExit() {
        HomeActivity home = startApp();
        // Back on Home opens the exit dialog rather than finishing the activity.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog exit = AccountTest.dialog(home);
        assertTrue(AccountTest.text(exit).contains("是否退出黔出行？"));
        // The negative action is the cancel button, and after it the activity must not be
        // finishing.
        exit.findViewById(Dialog.ACTION_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());
    }

    /** The image each of Home's tabs shows, as the id of its resource. */
    private static List<Integer> icons(FragmentTabHost tabs) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
            // The icon is the background of each tab's android.R.id.icon view, and
            // getCreatedFromResId returns the resource it was loaded from, so the ids compare
            // directly with R.mipmap values.
            ids.add(shadowOf(tabs.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.icon).getBackground())
                    .getCreatedFromResId());
        }
        return ids;
    }
}
