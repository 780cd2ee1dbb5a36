/*
 * Shows the signed-in member's phone number, member type and a QR code for ticket checking. The
 * header text comes from values stored through mUtil, and the QR code encodes the "password" extra
 * from the intent. The image is generated into a file on a worker thread, then decoded and shown
 * on the UI thread; if generation fails the image stays empty.
 */
package com.syvanex.busforpassengers.activity;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.util.AssistantUtil;
import com.syvanex.busforpassengers.util.CircleImageView;
import com.syvanex.busforpassengers.util.QRCodeUtil;

import java.io.File;

public class TicketVerifiActivity extends BaseActivity implements View.OnClickListener {
    private View view;
    private static final String TAG = TicketVerifiActivity.class.getSimpleName();
    private Dialog progressDialog = null;
    private TextView mTitle;
    private CircleImageView avatar;
    private TextView nameTx, memberType;
    private ImageView scanImg;

    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.ticket_verifi, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("车票验证");
        ImageView toolbar_back = (ImageView) view.findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(this);

        avatar = (CircleImageView) findView(R.id.avatar, view);
        nameTx = (TextView) findView(R.id.memberName, view);
        memberType = (TextView) findView(R.id.memberType, view);
        scanImg = (ImageView) findView(R.id.scanImg, view);

        // The stored "mobile" value serves as the displayed member name.
        nameTx.setText(mUtil.queryData(this, "mobile"));

        String typeName = mUtil.queryData(this, "star1");
        memberType.setText(typeName);
        // The member type name picks the badge icon; setBounds is needed because
        // setCompoundDrawables draws nothing for a drawable without bounds.
        Drawable drawable = getResources().getDrawable(mUtil.backMemberTypeImg(typeName));
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        memberType.setCompoundDrawables(drawable, null, null, null);
        return view;
    }

    @Override
    protected void initRecourse() {
        AssistantUtil.AddActivityList(this);

        poolManager.start();
        final String  password = getIntent().getExtras().getString("password");
        // The QR image is written to this file and read back from it, so each visit overwrites the
        // previous image.
        final String filePath = QRCodeUtil.getFileRoot(this) + File.separator + "qr_scan.jpg";

        // Build the QR code image off the UI thread, then show it
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The square side is half the screen height in integer arithmetic, evaluated left
                // to right: a height of 1920 gives 960, and 1281 gives 640. The launcher icon is
                // passed as the logo.
                final boolean success = QRCodeUtil.createQRImage(password, screenHeight * 1/2, screenHeight * 1/2,
                        BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher), filePath);

                // Nothing is shown if the image could not be created.
                if (success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            scanImg.setImageBitmap(BitmapFactory.decodeFile(filePath));
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void executeReq() {

    }

    @Override
    protected void handlerPassMsg(int target, Object obj) {

    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is handled; it closes the screen.
        switch (view.getId()) {
            case R.id.toolbar_back:
                finish();
        }
    }
}
