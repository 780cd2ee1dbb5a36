/*
 * Shows a web page or inline HTML passed in the launching intent inside a pull-to-refresh layout,
 * with back, forward, reload and close buttons. Pulling down, or the refresh started once after
 * layout, runs onRefresh, which loads linkUrl as a page when it starts with http and as HTML text
 * otherwise. When the intent's target is 2, onRefresh first asks the server for the protocol and
 * loads the page only on a successful reply. Links clicked in the page are either handed to other
 * apps (mail, map, phone) or stored in linkUrl and loaded through the same refresh path. When
 * target is 0 a phone button offers to dial the number from the intent, and a call-state listener
 * then reruns the server request once the call goes off-hook.
 */
package com.syvanex.busforpassengers.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.util.AssistantUtil;
import com.syvanex.busforpassengers.util.Validator;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.rey.material.widget.FloatingActionButton;
import com.rey.material.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SwipeWebViewActivity extends BaseActivity implements OnRefreshListener,
        OnLoadMoreListener, View.OnClickListener {

    private View view;
    private static final String TAG = SwipeWebViewActivity.class.getSimpleName();
    private TextView mTitle;
    private SwipeToLoadLayout swipeToLoadLayout;
    private WebView webView;
    /**
     * Address or raw HTML to show; replaced by each http link clicked in the page, so a refresh
     * reloads the last followed link rather than the first one.
     */
    private String linkUrl = "";
    private ImageView previous;
    private ImageView next;
    private ImageView refresh;
    private ImageView home;
    private FloatingActionButton tel;
    /**
     * Launch mode read from the intent extra "target": 0 shows the phone button and 2 makes a
     * refresh go through executeReq; onRefresh reads it again each time.
     */
    private int target = -1;
    private TelephonyManager mTelephonyMgr;
    private AccountsFactory mFactory;
    private AccountsFactory.GenericAccount mAccount;
    /**
     * Created on the first confirmed call and reused after that; it is unregistered on leaving by
     * onClick and onDestroy.
     */
    private TeleListener teleListener = null;

    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.swipe_webview, null);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // Requires a "name" extra; a missing extras bundle or key throws here.
        String title = getIntent().getExtras().get("name").toString();
        android.widget.ImageView toolbar_back = (android.widget.ImageView) view.findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(this);
        mTitle.setText(title);

        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        webView = (WebView) view.findViewById(R.id.swipe_target);
        previous = (ImageView) view.findViewById(R.id.previous);
        next = (ImageView) view.findViewById(R.id.next);
        refresh = (ImageView) view.findViewById(R.id.refresh);
        home = (ImageView) view.findViewById(R.id.swipe_home);
        tel = (FloatingActionButton) view.findViewById(R.id.swipe_tel);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        previous.setOnClickListener(this);
        next.setOnClickListener(this);
        refresh.setOnClickListener(this);
        home.setOnClickListener(this);
        tel.setOnClickListener(this);
        return view;
    }

    @Override
    protected void initRecourse() {
        AssistantUtil.AddActivityList(this);

        poolManager.start();
        mFactory = new AccountsFactory(mTaskData, poolManager);
        // The account object performs the network call; executeReq later configures the factory
        // and calls init on it.
        mAccount = mFactory.requestData();

        target = getIntent().getExtras().getInt("target");

        // Only target 0 offers the phone button, so callTelDialog is reachable only then.
        if (0 == target) {
            tel.setVisibility(View.VISIBLE);
        } else {
            tel.setVisibility(View.GONE);
        }

        // May be a URL or HTML markup; onRefresh tells them apart by the http prefix.
        linkUrl     = getIntent().getExtras().getString("url");
        mTelephonyMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Each end of loading, success or error, clears the refresh spinner so the user
                // can pull again.
                swipeToLoadLayout.setRefreshing(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Mail, map and phone links open in whichever app handles them, and the current
                // page stays as it is.
                if (url.startsWith("mailto:") || url.startsWith("geo:")
                        || url.startsWith("tel:")) {//email and tel

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                    startActivity(intent);

                } else if (url.startsWith("http")) {//website
                    // Instead of letting the WebView navigate on its own, the link is saved and
                    // the spinner started, so the load goes through onRefresh like a pull:
                    // clicking an http link sets linkUrl to it and onRefresh then calls loadUrl.
                    linkUrl = url;
                    swipeToLoadLayout.setRefreshing(true);
                }

                // Returning true for every URL means the WebView never follows a link itself;
                // links matching none of the prefixes above are dropped.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                swipeToLoadLayout.setRefreshing(false);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                swipeToLoadLayout.setRefreshing(false);
            }
        });

        // Posted so the layout is attached and measured before the first refresh begins; this
        // initial refresh is what first loads the page.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onLoadMore() {
        // No more content is fetched; the loading footer is just hidden after two seconds.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setLoadingMore(false);
            }
        }, 2000);
    }

    @Override
    public void onRefresh() {
        target = getIntent().getExtras().getInt("target");

        if (2 == target) {
            executeReq();
        } else if (linkUrl.startsWith("http")) {
            webView.loadUrl(linkUrl);
        } else {
            // Non-http text is rendered as an HTML document with no base URL, so relative links
            // inside it have nothing to resolve against.
            webView.loadDataWithBaseURL(null, linkUrl, "text/html", "utf-8", null);
        }
    }

    @Override
    protected void executeReq() {
        // The protocol request takes no parameters and an empty cookie.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        mFactory.setMethod("Personal/User/get_protocol/");
        mFactory.setParams(params);
        mFactory.setCookieValue("");
        mAccount.init();
        // The reply arrives in this listener and decides whether linkUrl is loaded; whatever the
        // outcome, the spinner is cleared at the end.
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
            @Override
            public void backResult(String res, int target) throws JSONException, Exception {
                if (0 == target) {
                    // An empty reply or one that is only a number counts as no data.
                    if ("".equals(res) || Validator.isInteger(res)) {
                        showToast("暂无数据，请稍后尝试");
                    } else {
                        JSONObject json = new JSONObject(res);
                        boolean success = json.getBoolean("success");

                        if (true == success) {
                            webView.loadUrl(linkUrl);
                        } else {
                            String errorMsg = json.get("errorMsg").toString();
                            showToast("暂无数据，请稍后尝试");
                            Log.i(TAG, "errorMsg->" + errorMsg);
                        }
                    }
                }

                swipeToLoadLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void handlerPassMsg(int target, Object obj) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                // Stops call-state callbacks before leaving, so a later call does not run
                // executeReq for a closed screen.
                if (null != teleListener) {
                    mTelephonyMgr.listen(teleListener, PhoneStateListener.LISTEN_NONE);
                }

                onBackPressed();
                break;
            case R.id.previous:
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            case R.id.next:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            case R.id.refresh:
                webView.reload();
                break;
            // Home does the same as the back arrow.
            case R.id.swipe_home:
                if (null != teleListener) {
                    mTelephonyMgr.listen(teleListener, PhoneStateListener.LISTEN_NONE);
                }

                onBackPressed();
                break;
            case R.id.swipe_tel:
                // Requires a "phone" extra; the trimmed number is shown in the dialog and dialed
                // if the user confirms.
                String phone = getIntent().getExtras().getString("phone").trim();
                callTelDialog(phone);
                break;
        }
    }

    private void callTelDialog(final String phone) {
        // Theme 0 is taken as the light theme and selects the matching dialog style.
        boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
        int theme = isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog;

        Dialog.Builder builder = new SimpleDialog.Builder(theme){
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // The listener is registered before the dialer opens, so the off-hook change is
                // seen. One listener serves every call, so a second call adds no second one.
                if (null == teleListener) {
                    teleListener = new TeleListener();
                }
                mTelephonyMgr.listen(teleListener, PhoneStateListener.LISTEN_CALL_STATE);
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel://"+ phone));
                startActivity(intent);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        ((SimpleDialog.Builder) builder).message(phone)
                .title(getString(R.string.server_phone_title))
                .positiveAction(getString(R.string.server_sure))
                .negativeAction(getString(R.string.cancel));

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onBackPressed() {
        // finish is called after the default back handling so the screen closes.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pausing and resuming the WebView with the activity holds back its extra processing while
        // the screen is not in front.
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters here as well, for when the activity ends without the back or home button.
        if (null != teleListener) {
            mTelephonyMgr.listen(teleListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Reacts only to off-hook, once a call is in progress, by rerunning executeReq, which requests
     * the protocol again and reloads linkUrl on success; ringing and idle states are ignored.
     */
    class TeleListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    executeReq();
                    break;
            }
        }
    }
}
