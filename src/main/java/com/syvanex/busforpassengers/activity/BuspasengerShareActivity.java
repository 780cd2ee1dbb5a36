/*
 * Shows a share screen with a QR code and a button that opens a share sheet. During setup,
 * initRecourse draws a fixed URL as a 400×400 QR bitmap, shows a progress dialog and sends the
 * put_share_info request through an AccountsFactory whose listener is this activity. backResult
 * closes the dialog and, on success, keeps the reply's data string in content, which showShare
 * later uses as the share text.
 */
package com.syvanex.busforpassengers.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.util.AssistantUtil;
import com.syvanex.busforpassengers.util.Validator;
import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BuspasengerShareActivity extends BaseActivity implements View.OnClickListener,
AccountsFactory.PersonCenterListener{

    private TextView mTitle;
    private static final String TAG = OrderDetailActivity.class.getSimpleName();
    private View view;
    private ImageView scanImg;
    /**
     * Share text from the server's "data" field; it stays null until a successful reply arrives.
     */
    private String content;
    private Button shareBtn;

    /**
     * Created in loadingProgressDialog before the request is sent, so backResult has a dialog to
     * dismiss.
     */
    private Dialog progressDialog = null;

    private AccountsFactory.GenericAccount mAccount;
    private AccountsFactory mFactory;
    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.share, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        ((ImageView)view.findViewById(R.id.toolbar_back)).setOnClickListener(this);
        mTitle.setText("分享应用");
        scanImg = (ImageView) findView(R.id.scan, view);
        shareBtn = (Button) findView(R.id.shareBtn,view);
        shareBtn.setOnClickListener(this);
        return view;
    }

    @Override
    protected void executeReq() {
        // The share-info request is sent with no parameters and an empty cookie.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        mFactory.setMethod("Personal/User/put_share_info/");
        mFactory.setParams(params);
        mFactory.setCookieValue("");
        mAccount.init();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initRecourse() {
        AssistantUtil.AddActivityList(this);
        poolManager.start();
        mFactory = new AccountsFactory(mTaskData,poolManager);
        // The listener is registered before requestData and executeReq, so the reply comes back to
        // backResult.
        mFactory.setmCenterListener(this);
        mAccount = mFactory.requestData();
        createQRImg("http://static.udache.com/gulfstream/webapp/pages/use-items.html",scanImg);
        // The dialog must exist before executeReq, because backResult dismisses it first thing.
        loadingProgressDialog("加载中...");
        executeReq();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.shareBtn:
                showShare();
                break;
        }
    }

    @Override
    protected void handlerPassMsg(int target, Object obj) {

    }

    @Override
    public void backResult(String res, int target) throws JSONException, Exception {
        // Dismissed for every reply, including failures and replies that throw while being parsed
        // below.
        progressDialog.dismiss();
        if (target == 0) {
            // An empty reply, or one that Validator.isInteger accepts, is treated as a failed
            // request and shown as an alert; only other text is parsed as JSON.
            if (!"".equals(res) && Validator.isInteger(res) == false) {
                JSONObject json = new JSONObject(res);
                boolean success = json.getBoolean("success");
                if (true == success) {
                    Log.i(TAG, "success->" + json.get("data").toString());
                    // Stored as text so showShare can pass it straight to setText.
                    content = json.get("data").toString();
                } else {
                    json.getInt("errorCode");
                    String errorMsg = json.get("errorMsg").toString();
                    // On failure the server's errorMsg is shown as a toast, and content keeps its
                    // previous value.
                    showToast(errorMsg);
                    Log.i(TAG, "errorMsg->" + errorMsg);
                }
            } else {
                mUtil.genericAlertDialg(this, getString(R.string.reqFail), 0);
            }
        }
    }

    private void loadingProgressDialog(String msg) {
        progressDialog = mUtil.ShowMyDialog(this, msg);
        progressDialog.show();
    }

    /**
     * 生成二维码
     *
     * @param url
     */
    private void createQRImg(String url, ImageView img) {
        try {
            // 判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1) {
                return;
            }
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // Encodes the URL text as UTF-8 inside the QR symbol.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

            int QR_WIDTH = 400, QR_HEIGHT = 400;

            // The writer returns a 400 by 400 matrix where true marks a dark module.
            BitMatrix bitMatrix = new QRCodeWriter()
                    .encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT,
                            hints);
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Each matrix cell maps to one pixel in row-major order, opaque black for
                        // set and opaque white for clear; for example, x=3, y=2 lands at index
                        // 2*400+3=803.
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }

                }
            }
            Bitmap scanBt = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
                    Bitmap.Config.ARGB_8888);
            // Stride 400 equals the width, so the flat array is copied row by row into the whole
            // bitmap.
            scanBt.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            img.setImageBitmap(scanBt);

        } catch (WriterException e) {
            // An encoding failure is only printed, and the ImageView keeps whatever it showed
            // before.
            e.printStackTrace();
        }
    }
    /**
     * Title and site come from the app name and the text from the server reply in content; the
     * other fields are fixed values.
     */
    private void showShare() {
        // Title and site come from the app name, the text from the server; the other fields are fixed.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(getString(R.string.app_name));
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://sharesdk.cn");
        // text是分享文本
        oks.setText(content);
        // 分享网络图片
        oks.setImageUrl("http://f1.sharesdk.cn/imgs/2014/02/26/owWpLZo_638x960.jpg");
        // 分享链接
        oks.setUrl("http://sharesdk.cn");
        // comment是我对这条分享的评论
        oks.setComment("我是测试评论文本");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://sharesdk.cn");

        // 启动分享GUI
        oks.show(this);
    }
    @Override
    public void onBackPressed() {
        finish();
    }
}
