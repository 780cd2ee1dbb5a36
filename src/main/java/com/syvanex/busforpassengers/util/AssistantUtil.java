/*
 * Shared helper for the passenger app: device and network checks, confirmation dialogs, process
 * shutdown, the locally stored user row, and conversions of server codes, dates and distances into
 * display values. Every dialog method builds a themed SimpleDialog, wraps it in a DialogFragment
 * and shows it through the support fragment manager, so its Context must be an AppCompatActivity.
 * Process shutdown depends on the static activityList: activities registered through
 * AddActivityList are the ones exitClient finishes before it ends the process. User data goes
 * through CONTENT_URI, where storeUsersInfo keeps a single row that queryData, update, deleteData
 * and clearData then read or change.
 */
package com.syvanex.busforpassengers.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.activity.LoginActivity;
import com.syvanex.busforpassengers.activity.RegisterAccountActivity;
import com.syvanex.busforpassengers.mode.UsersInfo;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 关于手机状况上的辅助事件
 */
@SuppressLint("InlinedApi")
public class AssistantUtil {

    //用户信息的实体映射
    public final static String USERID = "id";
    public final static String MOBILE = "mobile";
    public final static String DEVICE = "device";

    public final static String STATUS = "status";
    public final static String NICKNAME = "nickname";
    public final static String SEX = "sex";
    public final static String QQ = "qq";
    public final static String EMAIL = "email";
    public final static String BIRTHDAY = "birthday";
    public final static String HEADIMAGE = "headimage";
    public final static String SELFINTRODUCE = "selfintroduce";
    public final static String REG_DATATIME = "reg_datetime";
    public final static String LASTLOGINTIME = "lastlogintime";
    public final static String LASTGPSTIME = "lastgpstime";
    public final static String LASTLAT = "lastlat";
    public final static String LASTLNG = "lastlng";
    public final static String PUSHFLAG = "pushflag"; //推送标志
    public final static String PAYACCONT = "payaccount";
    /**
     * storeUsersInfo always writes "1" into this column, so reading it back through queryData
     * tells whether a login has been saved.
     */
    public final static String LOGINSTATE = "loginState";
    public final static String TOKEN = "token";
    public final static String STAR = "star";

    // 用来缓存当前活动的activity
    public static List<Activity> activityList = new ArrayList<Activity>();

    /**
     * Holds the shared instance created lazily by getInstance; all non-static helpers are reached
     * through it.
     */
    private static AssistantUtil instance = null;

    /**
     * Creates the instance on the first call, checking again inside the class lock so two threads
     * racing on that first call still end up with one object.
     */
    public static AssistantUtil getInstance() {
        if (instance == null) {
            synchronized (AssistantUtil.class) {
                if (instance == null) {
                    instance = new AssistantUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 定义内容访问者接口
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.syvanex.busforpassengers.ContentProvider" +
            ".UsersContentProvider/users");

    /**
     * Short class name used as the log tag; Util_LOG below uses the fully qualified name instead.
     */
    private static final String TAG = AssistantUtil.class.getSimpleName();

    /**
     * Joins every line of the stream into one string; readLine strips line terminators and nothing
     * is appended between lines, so "a\nb" comes back as "ab". Bytes are decoded with the platform
     * default charset.
     */
    public static String getStringFromInputStream(InputStream a_is) throws IOException {
        if (a_is != null) {
            BufferedReader br = new BufferedReader(new InputStreamReader(a_is));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        }
        // A null stream is reported with the text "-1" rather than null or an exception, so
        // callers must compare against that value.
        return "-1";
    }

    /**
     * Encodes with the platform default charset, the same default getStringFromInputStream decodes
     * with, so a round trip through both returns the original text with its line breaks removed.
     */
    public static InputStream String2InputStream(String str) {
        return new ByteArrayInputStream(str.getBytes());
    }

    /**
     * 检查网络是否连接
     *
     * @param context
     * @return true  connect
     * false not connect
     */
    public boolean isConnect(Activity context) {
        // Returns true only when an active network exists, reports itself connected and is in the
        // CONNECTED state; with no connectivity service or no active network the result is false.
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // 获取网络连接管理的对象
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    // 判断当前网络是否已经连接
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取当前网络状态
     */
    public void NetWorkStatus(final Activity context) {

        // Offers to open the system settings after a missing network is detected; either answer
        // ends the whole app through exitClient.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivity.getActiveNetworkInfo();

        // Theme index 0 is treated as the light theme; any other index picks the dark dialog
        // style. The same test opens every dialog method here.
        final boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;

        SimpleDialog.Builder builder = new SimpleDialog.Builder(
                isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                //改变网络
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    // Above API level 10 the general settings screen is opened, on older devices
                    // the wireless settings screen.
                    context.startActivity(new Intent(
                            android.provider.Settings.ACTION_SETTINGS));
                } else {
                    context.startActivity(new Intent(
                            android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                }
                // The settings activity is started first and the app exits right after, so the
                // user returns to a fresh launch once the network is fixed.
                exitClient(context);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                exitClient(context);
            }
        };

        builder.message(context.getString(R.string.web_set))
                .title(context.getString(R.string.no_web)).positiveAction(context.getString(R.string.yes))
                .negativeAction(context.getString(R.string.no));
        DialogFragment fragment = DialogFragment.newInstance(builder);
        // The cast requires the caller to pass an AppCompatActivity; any other Activity type
        // throws ClassCastException here.
        fragment.show(((AppCompatActivity) context).getSupportFragmentManager(), null);
    }

    /**
     * Finishes every non-null activity registered in activityList, then asks the ActivityManager
     * to restart a package and ends the JVM with System.exit(0), so nothing after this call runs.
     */
    public static void exitClient(Context context) {
        // 关闭所有Activity
        for (int i = 0; i < activityList.size(); i++) {
            // Null entries are skipped so one cleared slot does not stop the remaining activities
            // from being finished.
            if (null != activityList.get(i)) {
                activityList.get(i).finish();
            }
        }
        // 杀死该应用进程
        android.app.ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            am.restartPackage("syvanex.busfordriver");
        }
        System.exit(0);
    }

    // 添加Activity到容器中
    public static void AddActivityList(Activity activity) {
        // Activities must be added here for exitClient to finish them; the list keeps a reference
        // to each added activity.
        activityList.add(activity);
    }

    /**
     * 退出应用对话框
     *
     * @param context
     */
    public void exitClientAlertDialg(final Context context) {
        // Confirmation dialog for leaving the app; confirming wipes the saved login preferences
        // and then exits, cancelling only closes the dialog.
        final boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;

        SimpleDialog.Builder builder = new SimpleDialog.Builder(
                isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                // Stretches the dialog to the full screen width while keeping its height fitted to
                // its content.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                //清空用户表
                SharedPreferences settings = context.getSharedPreferences(AppConstant.WIMART_LOGIN_INFO, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.clear();
                // commit writes synchronously, so the cleared preferences reach storage before
                // exitClient calls System.exit on the next line.
                editor.commit();
                exitClient(context);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        builder.message("是否退出黔出行？")
                .title("提示框").positiveAction("确认")
                .negativeAction("取消");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(((AppCompatActivity) context).getSupportFragmentManager(), null);
    }


    /**
     * 确认后关闭当前页面的对话框
     *
     * @param context
     */
    public void exitRegAlertDialg(final Context context, String msg) {
        // Shows msg with confirm and cancel buttons; confirm finishes the calling activity, cancel
        // leaves it open.
        final boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
        SimpleDialog.Builder builder = new SimpleDialog.Builder(
                isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                ((AppCompatActivity) context).finish();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        builder.message(msg)
                .title("提示框").positiveAction("确认")
                .negativeAction("取消");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(((AppCompatActivity) context).getSupportFragmentManager(), null);
    }

    /**
     * 显示进度窗口
     *
     * @param msg 提示信息
     */
    public android.app.Dialog ShowMyDialog(Context context, String msg) {
        // Builds a modal message dialog from the window_layout layout with msg in its message
        // view, but does not show it; the caller must call show and later dismiss.
        android.app.Dialog progressDialog = new android.app.Dialog(context, R.style.theme_dialog_alert);
        View view = LayoutInflater.from(context).inflate(R.layout.window_layout, null);
        TextView text = (TextView) view.findViewById(R.id.message);
        text.setText(msg);
        progressDialog.setContentView(view);// 自定义布局应该在这里添加，要在dialog.show()的前面
        // Taps outside the dialog are ignored, while the back key can still cancel it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        return progressDialog;
    }

    /**
     * 1、MD5加密字段.加签名
     */
    public String getMD5(String value) {
        // Returns the MD5 digest of the UTF-8 bytes of value as 32 lowercase hex characters, or an
        // empty string when hashing fails.
        String strDes = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(value.getBytes("UTF-8"));
            byte b[] = md.digest();
            StringBuffer buf = new StringBuffer();
            for (int offset = 0; offset < b.length; offset++) {
                // Bytes below 0x10 give a single hex digit, so a zero is prefixed to keep two
                // characters per byte; byte 0x0A becomes "0a", not "a".
                if (Integer.toHexString(b[offset] & 0xFF).length() == 1) {
                    buf.append("0").append(Integer.toHexString(b[offset] & 0xFF));
                } else buf.append(Integer.toHexString(b[offset] & 0xFF));
            }
            strDes = buf.toString(); // 32位的加密
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
        }
        return strDes;
    }

    /**
     * 采用过滤来排除所有的null
     */
    public String filterString(String a_reply) {
        // Removes every occurrence of the text "null" and of "[]" anywhere in the reply, including
        // inside words and values, and then removes two fixed blocks of server debug output. For
        // example {"a":null,"b":[]} becomes {"a":,"b":}.
        String filtered = a_reply;
        filtered = filtered.replace("null", "");
        filtered = filtered.replace("[]", "");
        //以下语句去除服务端的php调试输出
        filtered = filtered.replace("\ufeff<pre class='xdebug-var-dump' dir='ltr'><b>object</b>(<i>UnifiedOrder_pub</i>)[<i>11</i>]  <i>public</i> 'parameters' <font color='#888a85'>=&gt;</font>     <b>array</b> <i>(size=5)</i>      'body' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'订单编号10232 - 上下班线'</font> <i>(length=32)</i>      'out_trade_no' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'10232'</font> <i>(length=5)</i>      'total_fee' <font color='#888a85'>=&gt;</font> <small>float</small> <font color='#f57900'>1000</font>      'trade_type' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'APP'</font> <i>(length=3)</i>      'notify_url' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'http://paynotify'</font> <i>(length=16)</i>  <i>public</i> 'response' <font color='#888a85'>=&gt;</font> <font color='#3465a4'></font>  <i>public</i> 'result' <font color='#888a85'>=&gt;</font> <font color='#3465a4'></font>  <i>public</i> 'url' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'https://api.mch.weixin.qq.com/pay/unifiedorder'</font> <i>(length=46)</i>  <i>public</i> 'curl_timeout' <font color='#888a85'>=&gt;</font> <font color='#3465a4'></font>  <i>public</i> 'APPID' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'YOUR_WX_PAY_APP_ID'</font> <i>(length=18)</i>  <i>public</i> 'MCHID' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'YOUR_MCH_ID'</font> <i>(length=10)</i>  <i>public</i> 'KEY' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'YOUR_API_KEY'</font> <i>(length=32)</i>  <i>public</i> 'APPSECRET' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'YOUR_APP_SECRET'</font> <i>(length=32)</i>  <i>public</i> 'SSLCERT_PATH' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'apiclient_cert.pem'</font> <i>(length=18)</i>  <i>public</i> 'SSLKEY_PATH' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'apiclient_key.pem'</font> <i>(length=17)</i>  <i>public</i> 'NOTIFY_URL' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'你的域名/xxx/pay/notify'</font> <i>(length=27)</i>  <i>public</i> 'CURL_TIMEOUT' <font color='#888a85'>=&gt;</font> <small>int</small> <font color='#4e9a06'>30</font>  <i>public</i> 'COMPANY' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'黔出行'</font> <i>(length=9)</i></pre><pre class='xdebug-var-dump' dir='ltr'><b>array</b> <i>(size=2)</i>  'return_code' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'FAIL'</font> <i>(length=4)</i>  'return_msg' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'您没有APP支付权限'</font> <i>(length=24)</i></pre>",
                "");

        // This replacement only takes effect when the reply contains this exact text character for
        // character; any difference in the server output leaves it in place.
        filtered = filtered.replace("<pre class='xdebug-var-dump' dir='ltr'><b>array</b> <i>(size=12)</i>  'service' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'create_direct_pay_by_user'</font> <i>(length=25)</i>  'partner' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'20********50'</font> <i>(length=12)</i>  'payment_type' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'1'</font> <i>(length=1)</i>  'notify_url' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'http://www.xxx.com/Pay/notifyurl'</font> <i>(length=32)</i>  'seller_email' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'pay@xxx.com'</font> <i>(length=11)</i>  'out_trade_no' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'10232'</font> <i>(length=5)</i>  'subject' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'上下班线'</font> <i>(length=12)</i>  'total_fee' <font color='#888a85'>=&gt;</font> <small>float</small> <font color='#f57900'>1000</font>  'body' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'10232'</font> <i>(length=5)</i>  'anti_phishing_key' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>''</font> <i>(length=0)</i>  'exter_invoke_ip' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'203.0.113.10'</font> <i>(length=12)</i>  '_input_charset' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'utf-8'</font> <i>(length=5)</i></pre><pre class='xdebug-var-dump' dir='ltr'><small>string</small> <font color='#cc0000'>'_input_charset=utf-8&amp;body=10232&amp;exter_invoke_ip=203.0.113.10&amp;notify_url=http%3A%2F%2Fwww.xxx.com%2FPay%2Fnotifyurl&amp;out_trade_no=10232&amp;partner=20%2A%2A%2A%2A%2A%2A%2A%2A50&amp;payment_type=1&amp;seller_email=pay%40xxx.com&amp;service=create_direct_pay_by_user&amp;subject=%E4%B8%8A%E4%B8%8B%E7%8F%AD%E7%BA%BF&amp;total_fee=1000&amp;sign=7184caa6753a3fa5b7b8b69f9425e9a8&amp;sign_type=MD5'</font> <i>(length=358)</i></pre>" +
                "{\"success\":\"true\",\"data\":{\"prepay_id\":\"10232\",\"body\":\"10232\",\"fee\":1000}}\n" +
                "09-18 02:32:06.992 11160-11160/com.syvanex.busforpassengers I/OrderPayActivity: filter->\ufeff<pre class='xdebug-var-dump' dir='ltr'><b>array</b> <i>(size=12)</i>  'service' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'create_direct_pay_by_user'</font> <i>(length=25)</i>  'partner' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'20********50'</font> <i>(length=12)</i>  'payment_type' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'1'</font> <i>(length=1)</i>  'notify_url' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'http://www.xxx.com/Pay/notifyurl'</font> <i>(length=32)</i>  'seller_email' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'pay@xxx.com'</font> <i>(length=11)</i>  'out_trade_no' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'10232'</font> <i>(length=5)</i>  'subject' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'上下班线'</font> <i>(length=12)</i>  'total_fee' <font color='#888a85'>=&gt;</font> <small>float</small> <font color='#f57900'>1000</font>  'body' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'10232'</font> <i>(length=5)</i>  'anti_phishing_key' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>''</font> <i>(length=0)</i>  'exter_invoke_ip' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'203.0.113.10'</font> <i>(length=12)</i>  '_input_charset' <font color='#888a85'>=&gt;</font> <small>string</small> <font color='#cc0000'>'utf-8'</font> <i>(length=5)</i></pre><pre class='xdebug-var-dump' dir='ltr'><small>string</small> <font color='#cc0000'>'_input_charset=utf-8&amp;body=10232&amp;exter_invoke_ip=203.0.113.10&amp;notify_url=http%3A%2F%2Fwww.xxx.com%2FPay%2Fnotifyurl&amp;out_trade_no=10232&amp;partner=20%2A%2A%2A%2A%2A%2A%2A%2A50&amp;payment_type=1&amp;seller_email=pay%40xxx.com&amp;service=create_direct_pay_by_user&amp;subject=%E4%B8%8A%E4%B8%8B%E7%8F%AD%E7%BA%BF&amp;total_fee=1000&amp;sign=7184caa6753a3fa5b7b8b69f9425e9a8&amp;sign_type=MD5'</font> <i>(length=358)</i></pre>", "");

        return filtered;


    }

    /**
     * Lighter variant of filterString that only removes "[]"; for example {"list":[]} becomes
     * {"list":}, and "null" values are left untouched.
     */
    public String filterJSONString(String a_reply) {
        String filtered = a_reply;
        filtered = filtered.replace("[]", "");
        return filtered;
    }

    /**
     * 根据错误码在上下文中生成AlertDialg
     *
     * @param errorCode
     */
    public void errorCodeAlertMessage(Context context, int errorCode, int retureFlag) {
        // Maps server error codes to fixed messages and shows them through genericAlertDialg;
        // codes without a case, including 0, show nothing. retureFlag is passed on as the dialog
        // type, so a non-zero flag finishes the activity once the user confirms.
        switch (errorCode) {  //返回错误码
            case 1:
                genericAlertDialg(context, "无权限", retureFlag);
                break;
            case 2:
                genericAlertDialg(context, "接口不存在", retureFlag);
                break;
            case 3:
                genericAlertDialg(context, "参数错", retureFlag);
                break;
            case 10:
                genericAlertDialg(context, "验证码60秒内不重发", retureFlag);
                break;
            case 11:
                genericAlertDialg(context, "短信验证码发送失败", retureFlag);
                break;
            case 20:
                genericAlertDialg(context, "短信验证码错误", retureFlag);
                break;
            case 21:
                genericAlertDialg(context, "该账号审核中", retureFlag);
                break;
            case 22:
                genericAlertDialg(context, "该账号已存在", retureFlag);
                break;
            case 23:
                genericAlertDialg(context, "该账号被注销", retureFlag);
                break;
            case 24:
                genericAlertDialg(context, "该账号审核未通过", retureFlag);
                break;
            case 30:
                genericAlertDialg(context, "用户不存在", retureFlag);
                break;
            case 31:
                genericAlertDialg(context, "错误的设备号", retureFlag);
                break;
            case 40:
                genericAlertDialg(context, "上传信息错误", retureFlag);
                break;
            case 98:
                genericAlertDialg(context, "服务或网络问题", retureFlag);
                break;
            case 99:
                genericAlertDialg(context, "数据为空或网络问题", retureFlag);
                break;
            // Codes not listed above fall through silently, so adding a new server code requires a
            // new case here.
            default:
                break;
        }
    }

    /**
     * 通用AlertDialg
     *
     * @param context
     */
    public void genericAlertDialg(final Context context, String msg, final int type) {
        // Single-button alert: only a positive action is configured below, so the negative handler
        // is never reached by a user tap.
        final boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
        SimpleDialog.Builder builder = new SimpleDialog.Builder(
                isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                // A type of 0 keeps the current page open after confirmation; any other value
                // finishes the activity passed in as context.
                super.onPositiveActionClicked(fragment);
                // type 不为0时关闭当前页面
                if (type != 0) {
                    ((AppCompatActivity) context).finish();

                }
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);


            }
        };
        builder.message(msg)
                .title("提示框").positiveAction("确认");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(((AppCompatActivity) context).getSupportFragmentManager(), null);
    }

    /**
     * 获取当前手机设备唯一编码
     */
    public String getLocalPhDeviceId(Context context) {
        // Builds a device identifier by hashing the IMEI, a digit string derived from build
        // properties and the ANDROID_ID together with MD5, returning 32 uppercase hex characters.
        // The same device and build give the same result on every call.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String m_szImei = tm.getDeviceId(); // Requires READ_PHONE_STATE
        // "35" followed by the last digit of the length of each of 13 build fields, giving a
        // 15-character string; a BOARD value 12 characters long contributes the digit 2.
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10)
                + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
                + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
                + (Build.HOST.length() % 10) + (Build.ID.length() % 10)
                + (Build.MANUFACTURER.length() % 10)
                + (Build.MODEL.length() % 10)
                + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10)
                + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
        // A null IMEI or ANDROID_ID still joins the string as the text "null" through string
        // concatenation, so the hash is always computed.
        String m_szAndroidID = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
        WifiManager wm = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        String m_szWLANMAC = wm.getConnectionInfo().getMacAddress(); // Requires
        // ACCESS_WIFI_STATE
        String m_szLongID = m_szImei + m_szDevIDShort + m_szAndroidID;
        // compute md5
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The digest is fed from the default-charset bytes of the combined id string.
        m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
        // get md5 bytes
        byte p_md5Data[] = m.digest();
        // create a hex string
        String m_szUniqueID = new String();
        // Each byte is widened to 0..255 and values up to 0xF get a leading zero, so every byte
        // yields exactly two hex characters before upper-casing.
        for (int i = 0; i < p_md5Data.length; i++) {
            int b = (0xFF & p_md5Data[i]);
            // if it is a single digit, make sure it have 0 in front (proper
            // padding)
            if (b <= 0xF)
                m_szUniqueID += "0";
            // add number to string
            m_szUniqueID += Integer.toHexString(b);
        }
        // hex string to uppercase
        m_szUniqueID = m_szUniqueID.toUpperCase();
        return m_szUniqueID;
    }

    /**
     * 将用户信息存入到表中（替换表中已有的行，只留最新的一行）
     */
    public void storeUsersInfo(UsersInfo a_UsersInfo, Context ctx, String token, String pw) {

        // Copies every field of the user into one row and adds the login flag, token and password;
        // the fixed column-name constants above must match the provider's column names.
        ContentValues values = new ContentValues();
        values.put(USERID, a_UsersInfo.getId());
        values.put(MOBILE, a_UsersInfo.getMobile());
        values.put(DEVICE, a_UsersInfo.getDevice());
        values.put(STATUS, a_UsersInfo.getStatus());
        values.put(NICKNAME, a_UsersInfo.getNickname());
        values.put(SEX, a_UsersInfo.getSex());
        values.put(QQ, a_UsersInfo.getQq());
        values.put(EMAIL, a_UsersInfo.getEmail());
        values.put(BIRTHDAY, a_UsersInfo.getBirthday());
        values.put(HEADIMAGE, a_UsersInfo.getHeadimage());
        values.put(SELFINTRODUCE, a_UsersInfo.getSelfintroduce());
        values.put(REG_DATATIME, a_UsersInfo.getReg_datetime());
        values.put(LASTLOGINTIME, a_UsersInfo.getLastlogintime());
        values.put(LASTGPSTIME, a_UsersInfo.getLastgpstime());
        values.put(LASTLAT, a_UsersInfo.getLastlat());
        values.put(LASTLNG, a_UsersInfo.getLastlng());
        values.put(PUSHFLAG, a_UsersInfo.getPushflag());
        values.put(PAYACCONT, a_UsersInfo.getPayaccount());
        values.put(STAR, a_UsersInfo.getStar());
        // These columns are written by literal name because no constant exists for them; a rename
        // on the provider side must be mirrored here.
        values.put("star1", a_UsersInfo.getStar1());
        values.put("coin", a_UsersInfo.getCoin());
        values.put("coinplus", a_UsersInfo.getCoinplus());
        values.put("belong2groupid", a_UsersInfo.getBelong2groupid());
        values.put("belong2groupname", a_UsersInfo.getBelong2groupname());
        values.put("apiinvokecount", a_UsersInfo.getApiinvokecount());


        values.put(LOGINSTATE, "1");
        values.put(TOKEN, token);
        values.put("personPsw", pw);
        // All existing rows are deleted before the insert, so after this call the table holds
        // exactly the newly stored user and queryData reads that row.
        ctx.getContentResolver().delete(CONTENT_URI, null, null);
        ctx.getContentResolver().insert(CONTENT_URI, values);
        // Reading LOGINSTATE back right after the insert logs "1" when the provider stored the
        // row.
        Log.i(TAG, "loginState->" + queryData(ctx, LOGINSTATE));
    }

    /**
     * 有选择地查找登陆数据表中所需数据
     *
     * @param ctx
     * @param a_column
     * @return
     */
    public String queryData(Context ctx, String a_column) {
        // Walks all rows of the user table and returns the value of a_column from the last row, or
        // null when the table has no rows. With the single row kept by storeUsersInfo this is the
        // current user's value.
        Cursor cursor = ctx.getContentResolver().query(CONTENT_URI, null, null, null, null);
        String value = null;
        // 遍历用户表，取最后一行中该列的值
        try {
            // moveToFirst on an empty cursor leaves it after the last row, so the loop body does
            // not run and value stays null.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                value = cursor.getString(cursor.getColumnIndex(a_column));
                cursor.moveToNext();
            }
        } finally {
            // The cursor is closed in finally so it is released even if reading a column throws.
            cursor.close();
        }
        return value;
    }

    /**
     * 方法功能描述: 更新指定用户的一个字段
     *
     * @parm ctx
     * @parm a_id
     */
    public void update(Context ctx, String a_id, String key, String value) {
        //如果需要将已有数据进行更新，只需要在原来的基础上，修改需要该变的内容即可
        ContentValues values = new ContentValues();
        // Only the given column is changed; other columns of the row keep their values.
        values.put(key, value);
        // The selection is built as id=<a_id> with no selection arguments, so a_id is placed into
        // the where clause as given.
        ctx.getContentResolver().update(CONTENT_URI, values, USERID + "=" + a_id, null);
    }


    /**
     * 方法功能描述: 删除已有的一条数据
     */
    public void deleteData(Context ctx, String id) {
        // Deletes rows whose id column equals the given id; the where clause is built by
        // concatenation in the same way as update.
        String where = USERID + "=" + id;

        ctx.getContentResolver().delete(CONTENT_URI, where, null);
        // The value read back here is not returned or stored, so this call has no effect on the
        // result.
        queryData(ctx, USERID);
    }


    // 判断是否存在sdcard
    public boolean hasSdcard() {
        // Only the MEDIA_MOUNTED state counts as available; read-only or removed storage returns
        // false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) return true;
        else return false;
    }

    //创建文件
    public File createFileDir(Context ctx, String a_fileName) {
        // Resolves a_fileName under the external cache directory when external storage is mounted,
        // otherwise under the internal cache directory, and creates the directory with any missing
        // parents.
        String filePath;
        if (hasSdcard()) {

            filePath = ctx.getExternalCacheDir().getPath() + File.separator + a_fileName;
        } else {
            filePath = ctx.getCacheDir().getPath() + File.separator + a_fileName;
        }

        File destDir = new File(filePath);
        if (!destDir.exists()) {
            // mkdirs returns false when creation fails; that result is only logged and the File is
            // returned either way, so callers must check exists themselves.
            boolean isCreate = destDir.mkdirs();
            Log.i(Util_LOG, filePath + " has created. " + isCreate);
        }
        return destDir;
    }

    /**
     * Initialised from makeLogTag, so this tag is the fully qualified class name, unlike TAG.
     */
    private static final String Util_LOG = makeLogTag(AssistantUtil.class);

    /**
     * Returns the fully qualified name of the given class for use as a log tag.
     */
    public static String makeLogTag(Class<?> a_class) {
        return a_class.getName();
    }

    /**
     * 登陆或者注册时提示框
     *
     * @param context
     */
    public void loginDialog(final Context context) {
        // Asks whether to log in or register; the positive button opens the login screen and the
        // negative button opens registration, each with a "target" extra telling the screen which
        // path was chosen.
        final boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
        SimpleDialog.Builder builder = new SimpleDialog.Builder(
                isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                Intent login_it = new Intent(context, LoginActivity.class);
                Bundle bundle = new Bundle();
                // target 0 marks the login path; the registration branch below passes 1.
                bundle.putInt("target", 0);
                login_it.putExtras(bundle);
                context.startActivity(login_it);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                Intent login_it = new Intent(context, RegisterAccountActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("target", 1);
                login_it.putExtras(bundle);
                context.startActivity(login_it);
            }
        };
        builder.message("是否登陆／注册？")
                .title("提示框").positiveAction("登陆")
                .negativeAction("注册");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(((AppCompatActivity) context).getSupportFragmentManager(), null);
    }

    /**
     * 描述：清除本地登录信息
     *
     * @param context
     */
    public void clearData(Context context) {
        // Reads the id from the stored user row and deletes the row with that id, removing the
        // saved login.
        String usersId = queryData(context, AssistantUtil.USERID);
        deleteData(context, usersId);
    }


    /**
     * 获取可用内存大小.M
     */
    public long getAvailMemory(Context context) {
        //获取android当前可用内存大小
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Fills a MemoryInfo from the ActivityManager and converts the available byte count to
        // whole megabytes.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Integer division truncates; 536870912 available bytes give 512, and 1048575 bytes give
        // 0.
        return mi.availMem / (1024 * 1024);
    }

    /**
     * 清理对应进程
     */
    public void clearMemory(Context context) {

        // Asks the system to kill every package running in a process less important than visible,
        // logging available memory before and after. Killing background processes needs the
        // KILL_BACKGROUND_PROCESSES permission.
        int countProcess = 0; // 记录杀死的进程个数
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infoList = am.getRunningAppProcesses();
        List<ActivityManager.RunningServiceInfo> mServiceList = am.getRunningServices(100);
        long beforeMem = getAvailMemory(context);//清理前可用内存

        String tag = "clearMemory";
        Log.d(tag, "-----------before memory info : " + beforeMem);
        if (infoList != null) {
            for (int i = 0; i < infoList.size(); ++i) {
                ActivityManager.RunningAppProcessInfo appProcessInfo = infoList.get(i);
                // 一般数值大于RunningAppProcessInfo.IMPORTANCE_VISIBLE的进程都是非可见进程，也就是在后台运行着
                Log.d(tag, "process name : " + appProcessInfo.processName);
                Log.d(tag, "importance : " + appProcessInfo.importance);
                // Larger importance values mean less important processes, so only processes ranked
                // below visible are targeted.
                if (appProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    // 占有的包
                    String[] pkgList = appProcessInfo.pkgList;
                    for (int j = 0; j < pkgList.length; ++j) {//pkgList 得到该进程下运行的包名
                        Log.d(tag, "It will be killed, package name : "
                                + pkgList[j]);
                        am.killBackgroundProcesses(pkgList[j]);
                        // The counter increases once per package name, so a process hosting three
                        // packages adds three.
                        countProcess++;
                    }
                }
            }
        }
        long afterMem = getAvailMemory(context);
        Log.d(tag, "----------- after memory info : " + afterMem);
        // The reported difference is after minus before in megabytes and can be zero or negative
        // if memory did not grow.
        Log.d(tag, "clear  " + countProcess + " process, "
                + (afterMem - beforeMem) + "M");

    }

    /**
     * SIM卡就绪时判断GPS定位是否开启
     */
    public boolean openGPSSettings(Context context) {
        // Checks the GPS provider only when the SIM state text equals the localized "ready"
        // string; every other SIM state returns false without looking at GPS.
        if (readSIMCard(context).equals(context.getString(R.string.simState6)))
            return Settings.Secure.isLocationProviderEnabled(
                    context.getContentResolver(),
                    LocationManager.GPS_PROVIDER);
        else return false;
    }

    /**
     * 读取SIM状态
     */
    public String readSIMCard(Context context) {

        // Converts the SIM state into a localized message string from resources.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        StringBuffer sb = new StringBuffer();
        // States not listed below leave the buffer empty, so the method returns an empty string
        // for them.
        switch (tm.getSimState()) {
            case TelephonyManager.SIM_STATE_READY:
                sb.append(context.getString(R.string.simState6));
                break;
            case TelephonyManager.SIM_STATE_ABSENT:
                sb.append(context.getString(R.string.simState1));
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                sb.append(context.getString(R.string.simState2));
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                sb.append(context.getString(R.string.simState4));
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                sb.append(context.getString(R.string.simState5));
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                sb.append(context.getString(R.string.simState3));
                break;
        }
        return sb.toString();
    }

    /**
     * 比较指定的日期既大还是小
     */
    public int compareDate(String date, Context context) throws ParseException {
        // Compares the current moment with midnight of the given yyyy-MM-dd date, returning -1
        // when now is earlier, 0 when equal and 1 when later. Throws ParseException for
        // unparseable text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        //实现当前日期的毫秒值
        // 根据格式
        String currentDate = sdf.format(calendar.getTime());
        // curr keeps the current time of day while compared is parsed at midnight, so today's date
        // returns 1 at any moment other than exactly midnight; tomorrow's date returns -1.
        Date curr = calendar.getTime();
        //将字符串转化为毫秒值
        Date compared = sdf.parse(date);
        Log.i(TAG, "currentDate->" + currentDate);
        Log.i(TAG, "date->" + date);
        return curr.getTime() - compared.getTime() < 0 ? -1 : curr.getTime() - compared.getTime()
                == 0 ? 0 : 1;
    }

    /**
     * 比较早于当前时间三十分钟
     */
    public int compareTime(String compareTime, String compareDate, Context context) {
        // Compares a departure given as a yyyy-MM-dd date plus HH:mm:ss time with now. Returns 1
        // for a later date, -1 for an earlier date, -2 if the date cannot be parsed; on the same
        // day it returns -3 inside the 30 minutes before departure, 1 earlier than that and 0 from
        // departure onwards.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String currentTime = timeFormat.format(calendar.getTime());

        String currentDate = dateFormat.format(calendar.getTime());
        long mTimeCompare = 0;
        try {
            Date mDate = dateFormat.parse(compareDate);
            // Date.compareTo yields only -1, 0 or 1, so the three branches below cover every
            // parsed result.
            int result = mDate.compareTo(dateFormat.parse(currentDate));

            Log.i(TAG, "compareDate->" + compareDate);
            Log.i(TAG, "currentDate->" + currentDate);
            Log.i(TAG, "result->" + result);

            if (1 == result) {
                return 1;
            } else if (-1 == result) {
                return -1;
            } else if (result == 0) {
                // Minutes elapsed since the moment 30 minutes before departure; for a departure at
                // 10:00:00 and now 09:40, that moment is 09:30 and the value is 10.
                mTimeCompare = resetCompareTime(compareTime, currentDate, calendar);
                // Values 0 to 29 mean now falls in the half hour before departure, e.g. the 10
                // above gives -3. A time that fails to parse makes resetCompareTime return 0,
                // which also lands here.
                if (mTimeCompare >= 0 && mTimeCompare < 30) {
                    return -3;
                }
                // Negative means now is more than 30 minutes before departure; at 09:20 the value
                // is -10 and the result is 1.
                if (mTimeCompare < 0) {
                    return 1;
                }
                // 30 or more means departure time has been reached; at 10:05 the value is 35 and
                // the result is 0.
                if (mTimeCompare >= 30) {
                    return 0;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when parsing the date throws, since every parsed comparison returns above.
        return -2;
    }


    /**
     * 返回当前时间与（指定时间前三十分钟）相差的分钟数
     */
    public long resetCompareTime(String compareTime, String currentDate, Calendar calendar) {
        // Combines currentDate and compareTime into one timestamp, moves it 30 minutes earlier and
        // returns whole minutes from that moment to the calendar's time; returns 0 if the text
        // cannot be parsed.
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        Date compareDate;
        long minutes = 0;
        try {
            compareDate = mFormat.parse(currentDate + " " + compareTime);
            // 30 * 60 * 1000 is 1800000 milliseconds, half an hour.
            Date mDate = new Date(compareDate
                    .getTime() - 30 * 60 * 1000);
            long compareS = mDate.getTime();
            long currentS = calendar.getTimeInMillis();
            // Long division truncates toward zero, so 90 seconds gives 1 and -59 seconds gives 0.
            minutes = (currentS - compareS) / (1000 * 60);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return minutes;
    }

    /**
     * 比较后台出回来的时间和当前时间的大小
     */
    public int compareDate(String currentDate, String compareDate) {
        // Returns 1 only when compareDate is a later day than currentDate; the same day, an
        // earlier day and unparseable input all return -1.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date mDate = dateFormat.parse(compareDate);
            int result = mDate.compareTo(dateFormat.parse(currentDate));
            if (1 == result) {
                return 1;
            } else if (-1 == result) {
                return -1;
            } else if (result == 0) {
                // An equal date is grouped with earlier dates, so callers cannot tell "same day"
                // from "past" with this method.
                return -1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 获取两个点之间的距离（公里）
     *
     * @param startLat   开始点的纬度
     * @param startlng   开始点的经度
     * @param endLat     结束点的纬度
     * @param endLng     结束点的经度
     * @param aContext
     */
    public String getDistances(double startLat, double startlng, double endLat, double endLng, Context aContext) {
        // Returns the straight-line distance between two coordinates in kilometres with one
        // decimal place.
        DecimalFormat showFloatFNum = new DecimalFormat("##0");
        DecimalFormat fnum = new DecimalFormat("##0.0");
        LatLng startPoint = new LatLng(startLat, startlng);
        LatLng endPoint = new LatLng(endLat, endLng);
        // calculateLineDistance returns the distance in metres.
        double distance = AMapUtils.calculateLineDistance(startPoint, endPoint);
        // Metres are divided by 1000 and rounded to one decimal; 1234.5 m gives "1.2" and 950 m
        // gives "1.0".
        return fnum.format((float) distance / (1000.0f));
    }

    /**
     * 返回付款状态中文
     */
    public String backPaymentStatus(String key) {
        // Maps payment status codes "1" to "6" to their labels and anything else to an empty
        // string; key must be non-null because key.equals is called on it.
        if (key.equals("1")) {
            return "等待付款";
        } else if (key.equals("2")) {
            return "已支付";
        } else if (key.equals("3")) {
            return "已完成";
        } else if (key.equals("4")) {
            return "已取消";
        } else if (key.equals("5")) {
            return "退款中";
        } else if (key.equals("6")) {
            return "退款完成";
        } else {
            return "";
        }
    }


    /**
     * 返回包车状态中文
     */
    public String backCharteredStatus(String key) {
        // Charter status codes "1" to "7" map to labels, others to an empty string; a null key
        // throws NullPointerException.
        if (key.equals("1")) { //待审核
            return "待审核";
        } else if (key.equals("2")) { //已确定
            return "已确定";
        } else if (key.equals("3")) { //已支付
            return "已支付";
        } else if (key.equals("4")) { //已取消
            return "已取消";
        } else if (key.equals("5")) { //退款中
            return "退款中";
        } else if (key.equals("6")) { //退款完成
            return "退款完成";
        } else if (key.equals("7")) { //已报价
            return "已报价";
        } else {
            return "";
        }
    }

    /**
     * 返回我的班线类型
     */
    public String backRouteType(String key) {
        // Route type codes "1" to "3" map to labels, others to an empty string; a null key throws
        // NullPointerException.
        if (key.equals("1")) {
            return "上下班线";
        } else if (key.equals("2")) {
            return "定制班线";
        } else if (key.equals("3")) { //包整车

            return "包车";
        } else {
            return "";
        }
    }

    /**
     * 返回我的班线状态中文
     */
    public String backMyCustomStatus(String key) {
        // Custom route status codes "1" to "6" map to labels, others to an empty string; a null
        // key throws NullPointerException.
        if (key.equals("1")) {
            return "审核中";
        } else if (key.equals("2")) {
            return "已通过";
        } else if (key.equals("3")) {
            return "暂停";
        } else if (key.equals("4")) {
            return "申请停运";
        } else if (key.equals("5")) {
            return "审核未通过";
        } else if (key.equals("6")) {
            return "招募中";
        } else {
            return "";
        }
    }


    /**
     * 判断微信是否安装.以及支持
     */
    public boolean isWXAppInstalledAndSupported(Context aContext) {
        // A new API object is created and registered on every call, and the result is true only
        // when the app is installed and its API is supported.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(aContext, null);
        msgApi.registerApp("YOUR_WX_APP_ID");
        return msgApi.isWXAppInstalled()
                && msgApi.isWXAppSupportAPI();
    }


    /**
     * 获取当前的会员类型.图片
     */
    public int backMemberTypeImg(String userType) {
        // Maps a member level name to its badge drawable by exact string match; an unmatched or
        // differently spelled name leaves imgId at 0.
        int imgId = 0;
        if (userType.equals("金牌会员")) {
            imgId = R.mipmap.goldvip;
        }
        if (userType.equals("银牌会员")) {
            imgId = R.mipmap.silvervip;
        }

        if (userType.equals("铜牌会员")) {
            imgId = R.mipmap.painvip;
        }

        if (userType.equals("钻石会员")) {
            imgId = R.mipmap.diamondvip;
        }
        // Callers must treat 0 as "no badge", since it is not a valid resource id.
        return imgId;
    }
}
