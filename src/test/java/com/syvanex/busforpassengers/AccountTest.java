package com.syvanex.busforpassengers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.syvanex.busforpassengers.activity.AccountInfoActivity;
import com.syvanex.busforpassengers.activity.HomeActivity;
import com.syvanex.busforpassengers.activity.LoginActivity;
import com.syvanex.busforpassengers.activity.MdyVlidateTelActivity;
import com.syvanex.busforpassengers.activity.ModifyPwActivity;
import com.syvanex.busforpassengers.activity.RegisterAccountActivity;
import com.syvanex.busforpassengers.activity.SwipeWebViewActivity;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.net.ThreadPoolManager;
import com.syvanex.busforpassengers.net.ThreadPoolTaskData;
import com.syvanex.busforpassengers.util.AppConstant;
import com.syvanex.busforpassengers.util.AssistantUtil;

import java.net.URI;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import busserver.BusServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J2–J5: register, log in, forgot / change password, profile with avatar, log out. */
public class AccountTest extends AppTest {
    private static final AssistantUtil UTIL = AssistantUtil.getInstance();

    /** J2: from LoginActivity, with the SMS code; the number comes back to the login form. */
    @Test
    public void registerWithSmsCode() throws Exception {
        String mobile = "13700000001";
        newUser("13700000011", "abc123");
        LoginActivity login = openLogin(startApp());
        click(login, R.id.regLabel);
        Intent regIntent = shadowOf(app).peekNextStartedActivity();
        RegisterAccountActivity reg = next(RegisterAccountActivity.class);
        type(reg, R.id.reg_phoneNum, "1370000");
        click(reg, R.id.getVlidateCode);
        assertEquals("输入的手机号格式不正确, 请检查", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.reg_phoneNum, "13700000011");
        click(reg, R.id.getVlidateCode);
        waitFor(() -> "该账号已存在".equals(ShadowToast.getTextOfLatestToast()));

        type(reg, R.id.reg_phoneNum, mobile);
        click(reg, R.id.getVlidateCode);
        waitFor(() -> "验证码发送成功，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        type(reg, R.id.reg_password, "abc123");
        click(reg, R.id.rgt_login);
        assertEquals("验证码不能为空，请检查", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.reg_code, "x" + sms(mobile));
        click(reg, R.id.rgt_login);
        waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(reg, R.id.reg_code, sms(mobile));
        click(reg, R.id.rgt_login);
        waitFor(() -> dialog(reg) != null);
        assertTrue(text(dialog(reg)).contains("注册成功"));
        synchronized (server) {
            assertEquals(UTIL.getMD5("abc123"), server.users.get(mobile).psw);
        }
        positive(reg);
        shadowOf(login).receiveResult(regIntent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        assertEquals(mobile, ((TextView) login.findViewById(R.id.mrgt_phoneNum)).getText().toString());

        click(reg, R.id.SerProvision);
        SwipeWebViewActivity web = next(SwipeWebViewActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.protocol, shadowOf((WebView) web.findViewById(R.id.swipe_target)).getLastLoadedUrl()
                .replaceFirst(".*/qcxbus", ""));
    }

    /** J2 from Home's login dialog ("注册"): the new user is signed in at once with what was typed. */
    @Test
    public void registerFromLoginDialogSignsIn() {
        String mobile = "13700000002";
        HomeActivity home = startApp();
        home.onNavigationItemSelected(new RoboMenuItem(R.id.myorder));
        shadowOf(Looper.getMainLooper()).idle();
        dialog(home).findViewById(Dialog.ACTION_NEGATIVE).performClick();
        RegisterAccountActivity reg = next(RegisterAccountActivity.class);
        type(reg, R.id.reg_phoneNum, mobile);
        click(reg, R.id.getVlidateCode);
        waitFor(() -> sms(mobile) != null);
        type(reg, R.id.reg_code, sms(mobile));
        type(reg, R.id.reg_password, " abc123 ");
        click(reg, R.id.rgt_login);
        waitFor(() -> dialog(reg) != null);
        positive(reg);
        next(LoginActivity.class);
        HomeActivity signedIn = await(HomeActivity.class);
        assertEquals(mobile, ((TextView) header(signedIn).findViewById(R.id.perUserName)).getText().toString());
    }

    /** J3: a wrong password is refused and clears the form; the right one shows the member on Home. */
    @Test
    public void logInShowsMember() throws Exception {
        String mobile = newUser("13700000003", "abc123");
        LoginActivity login = openLogin(startApp());
        type(login, R.id.mrgt_phoneNum, mobile);
        type(login, R.id.mrgt_password, "abc12");
        click(login, R.id.rgt_login);
        assertEquals("输入的密码格式不正确, 请检查", ShadowToast.getTextOfLatestToast());
        type(login, R.id.mrgt_password, "abc124");
        click(login, R.id.rgt_login);
        waitFor(() -> dialog(login) != null);
        assertTrue(text(dialog(login)).contains("无权限"));
        assertEquals("", ((TextView) login.findViewById(R.id.mrgt_password)).getText().toString());
        assertNull(UTIL.queryData(app, "loginState"));

        HomeActivity home = logIn(mobile, "abc123");
        View header = header(home);
        assertEquals(View.VISIBLE, header.findViewById(R.id.perUsersInfoLayout).getVisibility());
        assertEquals(mobile, ((TextView) header.findViewById(R.id.perUserName)).getText().toString());
        assertEquals("铜牌会员", ((TextView) header.findViewById(R.id.memberType)).getText().toString());
        assertEquals("1", UTIL.queryData(app, "loginState"));
        synchronized (server) {
            assertEquals(server.users.get(mobile).token, UTIL.queryData(app, "token"));
        }
    }

    /** J3 with the server out of reach: the failure is shown, the form cleared and the progress closed. */
    @Test
    public void logInWithServerDownClosesProgress() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.mrgt_phoneNum, "13700000031");
        type(login, R.id.mrgt_password, "abc123");
        server.stop();
        try {
            click(login, R.id.rgt_login);
            waitFor(() -> dialog(login) != null);
        } finally {
            server = BusServer.start(URI.create(AppConstant.SERVICE_MAGE_IP).getPort(), Paths.get("stubs/server/data.txt"));
        }
        assertEquals("", ((TextView) login.findViewById(R.id.mrgt_phoneNum)).getText().toString());
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing() && text(d.getWindow().getDecorView()).contains("登陆中..."));
        }
    }

    /** J4 forgot: from LoginActivity, a new password set with the SMS code; only it logs in. */
    @Test
    public void forgotPasswordWithSmsCode() throws Exception {
        String mobile = newUser("13700000004", "abc123");
        LoginActivity login = openLogin(startApp());
        click(login, R.id.forgetPw);
        MdyVlidateTelActivity tel = next(MdyVlidateTelActivity.class);
        click(tel, R.id.rgt_login);
        assertEquals("输入的手机号格式不正确, 请检查", ShadowToast.getTextOfLatestToast());
        type(tel, R.id.inputPhone, mobile);
        click(tel, R.id.rgt_login);
        Intent pwIntent = shadowOf(app).peekNextStartedActivity();
        ModifyPwActivity pw = next(ModifyPwActivity.class);
        waitFor(() -> "验证码发送成功，请注意查收".equals(ShadowToast.getTextOfLatestToast()));

        type(pw, R.id.reg_code, sms(mobile));
        type(pw, R.id.inputPw, "xyz789");
        type(pw, R.id.confirmPw, "xyz788");
        click(pw, R.id.rgt_login);
        assertEquals("两次输入的密码不相同，请重新输入", ShadowToast.getTextOfLatestToast());
        type(pw, R.id.inputPw, "xyz789");
        type(pw, R.id.confirmPw, "xyz789");
        type(pw, R.id.reg_code, "x" + sms(mobile));
        click(pw, R.id.rgt_login);
        waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(pw, R.id.reg_code, sms(mobile));
        click(pw, R.id.rgt_login);
        waitFor(() -> dialog(pw) != null);
        assertTrue(text(dialog(pw)).contains("修改成功"));
        positive(pw);
        shadowOf(tel).receiveResult(pwIntent, shadowOf(pw).getResultCode(), shadowOf(pw).getResultIntent());
        assertTrue(tel.isFinishing());

        assertTrue(post("Extra/User/passwordsignin/", "uid", mobile, "psw", UTIL.getMD5("abc123"))
                .contains("\"success\":false"));
        logIn(mobile, "xyz789");
        assertEquals(mobile, UTIL.queryData(app, "mobile"));
    }

    /** J4 change: from the profile; the user is logged out and Home asks for the new password. */
    @Test
    public void changePasswordLogsOut() throws Exception {
        String mobile = newUser("13700000005", "abc123");
        HomeActivity home = logIn(mobile, "abc123");
        header(home).findViewById(R.id.perUsersInfoLayout).performClick();
        Intent infoIntent = shadowOf(app).peekNextStartedActivity();
        AccountInfoActivity info = next(AccountInfoActivity.class);
        click(info, R.id.modifyPw);
        Intent telIntent = shadowOf(app).peekNextStartedActivity();
        MdyVlidateTelActivity tel = next(MdyVlidateTelActivity.class);
        assertEquals(mobile, ((TextView) tel.findViewById(R.id.inputPhone)).getText().toString());
        click(tel, R.id.rgt_login);
        Intent pwIntent = shadowOf(app).peekNextStartedActivity();
        ModifyPwActivity pw = next(ModifyPwActivity.class);
        waitFor(() -> sms(mobile) != null);
        type(pw, R.id.reg_code, sms(mobile));
        type(pw, R.id.inputPw, "qwe456");
        type(pw, R.id.confirmPw, "qwe456");
        click(pw, R.id.rgt_login);
        waitFor(() -> dialog(pw) != null);
        positive(pw);
        waitFor(pw::isFinishing);
        synchronized (server) {
            assertNull(server.users.get(mobile).token);
        }
        assertNull(UTIL.queryData(app, "loginState"));

        shadowOf(tel).receiveResult(pwIntent, shadowOf(pw).getResultCode(), shadowOf(pw).getResultIntent());
        shadowOf(info).receiveResult(telIntent, shadowOf(tel).getResultCode(), shadowOf(tel).getResultIntent());
        shadowOf(home).receiveResult(infoIntent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertEquals(View.VISIBLE, header(home).findViewById(R.id.perUsersLoginLayout).getVisibility());
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.mrgt_phoneNum, mobile);
        type(login, R.id.mrgt_password, "qwe456");
        click(login, R.id.rgt_login);
        await(HomeActivity.class);
    }

    /** J5: nickname, email and a gallery avatar (picked, cropped, uploaded) saved; then log out. */
    @Test
    public void profileAvatarAndLogOut() throws Exception {
        String mobile = newUser("13700000006", "abc123");
        HomeActivity home = logIn(mobile, "abc123");
        AccountInfoActivity info = openProfile(home);
        assertEquals(mobile, ((TextView) info.findViewById(R.id.pe_phoneNum)).getText().toString());
        assertEquals("0.00元", ((TextView) info.findViewById(R.id.balance)).getText().toString());
        type(info, R.id.acc_nickName, "小王");
        type(info, R.id.acc_email, "wang@");
        info.onOptionsItemSelected(new RoboMenuItem(R.id.acc_store));
        assertEquals("请输入您的Email地址", ShadowToast.getTextOfLatestToast());
        type(info, R.id.acc_email, "wang@example.com");

        click(info, R.id.accAvatar);
        ShadowDialog.getLatestDialog().findViewById(R.id.sheet_bt_match).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("content://media/external/images/media/7", crop.intent.getData().toString());
        Bitmap photo = Bitmap.createBitmap(114, 114, Bitmap.Config.ARGB_8888);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        info.onOptionsItemSelected(new RoboMenuItem(R.id.acc_store));
        waitFor(() -> dialog(info) != null);
        assertTrue(text(dialog(info)).contains("修改成功"));
        synchronized (server) {
            String head = server.users.get(mobile).headimage;
            assertTrue(server.uploads.get(head).length > 0);
            assertEquals(head, UTIL.queryData(app, "headimage"));
            assertEquals("小王", server.users.get(mobile).nickname);
            assertEquals("wang@example.com", server.users.get(mobile).email);
        }
        assertEquals("小王", UTIL.queryData(app, "nickname"));
        positive(info);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());

        header(home).findViewById(R.id.perUsersInfoLayout).performClick();
        Intent againIntent = shadowOf(app).peekNextStartedActivity();
        AccountInfoActivity again = next(AccountInfoActivity.class);
        assertEquals("wang@example.com", ((TextView) again.findViewById(R.id.acc_email)).getText().toString());
        click(again, R.id.pr_cancel);
        shadowOf(Looper.getMainLooper()).idle();
        positive(again);
        waitFor(again::isFinishing);
        synchronized (server) {
            assertNull(server.users.get(mobile).token);
        }
        assertEquals(0, rows(app));
        shadowOf(home).receiveResult(againIntent, shadowOf(again).getResultCode(), null);
        assertEquals(View.VISIBLE, header(home).findViewById(R.id.perUsersLoginLayout).getVisibility());
    }

    private LoginActivity openLogin(HomeActivity home) {
        header(home).findViewById(R.id.perUsersLoginLayout).performClick();
        return next(LoginActivity.class);
    }

    private AccountInfoActivity openProfile(HomeActivity home) {
        header(home).findViewById(R.id.perUsersInfoLayout).performClick();
        return next(AccountInfoActivity.class);
    }

    private static String sms(String mobile) {
        synchronized (server) {
            return server.smsCodes.get(mobile);
        }
    }

    /** The user table: a change or a removal by user id leaves the other rows as they were. */
    @Test
    public void userRowChangedOrRemovedAlone() {
        for (String id : new String[]{"1", "2"}) {
            android.content.ContentValues v = new android.content.ContentValues();
            v.put(AssistantUtil.USERID, id);
            v.put(AssistantUtil.NICKNAME, "n" + id);
            app.getContentResolver().insert(AssistantUtil.CONTENT_URI, v);
        }
        UTIL.update(app, "1", AssistantUtil.NICKNAME, "changed");
        assertEquals("changed", nickname("1"));
        assertEquals("n2", nickname("2"));
        UTIL.deleteData(app, "1");
        assertEquals(1, rows(app));
        assertEquals("n2", nickname("2"));
    }

    /** Two requests of one factory in flight: each reply reaches the screen as its own kind. */
    @Test
    public void eachRequestRepliesAsItsOwnKind() {
        ThreadPoolManager pool = new ThreadPoolManager();
        pool.start();
        AccountsFactory factory = new AccountsFactory(new ThreadPoolTaskData(), pool);
        List<Integer> kinds = new ArrayList<>();
        factory.setmCenterListener((result, kind) -> kinds.add(kind));
        factory.setCookieValue("");
        factory.setMethod("Extra/Driver/get_ad_info/");
        factory.setParams(new ArrayList<>());
        factory.requestData().init();
        factory.get().init();
        waitFor(() -> kinds.size() == 2);
        Collections.sort(kinds);
        assertEquals(Arrays.asList(0, 5), kinds);
    }

    private String nickname(String id) {
        Cursor c = app.getContentResolver().query(AssistantUtil.CONTENT_URI, null, AssistantUtil.USERID + "=?",
                new String[]{id}, null);
        c.moveToFirst();
        String n = c.getString(c.getColumnIndex(AssistantUtil.NICKNAME));
        c.close();
        return n;
    }

    static View header(HomeActivity home) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    /** Rows in the user table. */
    static int rows(android.content.Context ctx) {
        Cursor c = ctx.getContentResolver().query(AssistantUtil.CONTENT_URI, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** The rey dialog that the screen shows last, or null. */
    static Dialog dialog(AppCompatActivity a) {
        Dialog d = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                d = (Dialog) ((DialogFragment) f).getDialog();
            }
        }
        return d;
    }

    static void positive(AppCompatActivity a) {
        dialog(a).findViewById(Dialog.ACTION_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** All the text that a dialog shows. */
    static String text(Dialog d) {
        return text(d.getWindow().getDecorView());
    }

    private static String text(View v) {
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }
}
