package com.syvanex.busforpassengers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.syvanex.busforpassengers.activity.HomeActivity;
import com.syvanex.busforpassengers.activity.LoginActivity;
import com.syvanex.busforpassengers.activity.WelcomeActivity;
import com.syvanex.busforpassengers.util.AppConstant;
import com.syvanex.busforpassengers.util.AssistantUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import busserver.BusServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the job tests share: the server stand-in (one per test run, on the port that pom.xml points the
 * app at), a host that has a location fix and places (ShadowPlaces), and ways to follow the app's own
 * intents from screen to screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static BusServer server;
    protected Application app;

    @Before
    public void setUpHost() throws IOException {
        synchronized (AppTest.class) {
            if (server == null) {
                server = BusServer.start(URI.create(AppConstant.SERVICE_MAGE_IP).getPort(),
                        Paths.get("stubs/server/data.txt"));
            }
        }
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(ShadowPlaces.HERE_LAT);
        here.setLongitude(ShadowPlaces.HERE_LNG);
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** Runs the main looper (replies come back through it) until cond holds; fails after 15 s. */
    protected static void waitFor(BooleanSupplier cond) {
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** The next screen the app started, checked to be cls, built and shown as Android would. */
    protected <T extends Activity> T next(Class<T> cls) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Waits until the app starts cls, then opens it. */
    protected <T extends Activity> T await(Class<T> cls) {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return next(cls);
    }

    /** Starts the app as its launcher does: the splash screen runs its chain and opens Home. */
    protected HomeActivity startApp() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        return await(HomeActivity.class);
    }

    /** A new user, logged in, on Home's tab of that index. */
    protected HomeActivity onTab(String mobile, int tab) throws IOException {
        HomeActivity home = logIn(newUser(mobile, "pw1234"), "pw1234");
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The token the server gave the user at the last sign-in. */
    protected static String token(String mobile) {
        synchronized (server) {
            return server.users.get(mobile).token;
        }
    }

    protected void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }

    /** A user registered through the server's own paths (the SMS code read from its log). */
    protected static String newUser(String mobile, String password) throws IOException {
        post("Extra/User/regist_sendsms/", "uid", mobile);
        String code;
        synchronized (server) {
            code = server.smsCodes.get(mobile);
        }
        post("Extra/User/regist_submit/", "uid", mobile, "device", "test", "code", code,
                "pwd", AssistantUtil.getInstance().getMD5(password));
        return mobile;
    }

    /** Logs in through LoginActivity as a user does, then opens the Home that it starts. */
    protected HomeActivity logIn(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.mrgt_phoneNum, mobile);
        type(login, R.id.mrgt_password, password);
        click(login, R.id.rgt_login);
        return await(HomeActivity.class);
    }

    protected static String post(String path, String... params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(AppConstant.SERVICE_IP + path)
                .openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}
