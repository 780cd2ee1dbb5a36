/*
 * Account profile screen: it shows the avatar, nickname, email, phone number and summed wallet
 * balance read through mUtil, and it lets the user replace the avatar, edit the profile, change
 * the password or log out. A new avatar goes through a chain of activity results: pick from the
 * gallery or capture with the camera, crop to 114×114, then save to tempFile. The save menu either
 * uploads tempFile first or sends only the profile update. Each request configures the shared
 * mFactory and then calls init, and the server's reply comes back through backResult, which
 * branches on the target value. The progressDialog opened before a request is dismissed in
 * backResult, so a dialog must be open before each request goes out.
 */
package com.syvanex.busforpassengers.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.factory.AccountsFactory;
import com.syvanex.busforpassengers.util.AppConstant;
import com.syvanex.busforpassengers.util.AssistantUtil;
import com.syvanex.busforpassengers.util.CircleImageView;
import com.syvanex.busforpassengers.util.Validator;
import com.rey.material.app.BottomSheetDialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.rey.material.drawable.ThemeDrawable;
import com.rey.material.util.ViewUtil;
import com.rey.material.widget.Button;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives every widget click through onClick and every AccountsFactory response through
 * backResult, which is registered in initRecourse.
 */
public class AccountInfoActivity extends BaseActivity implements
        View.OnClickListener, AccountsFactory.PersonCenterListener {
    /*** KitKat 及以上从相册中选择图片 */
    private static final int SELECT_PIC_KITKAT = 3;
    /**
     * Camera capture; its result is read from photoFile, not from the returned Intent.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    /*** 使用相册中的图片 */
    private static final int IMAGE_REQUEST_CODE = 0;
    /*** 截取后返回 */
    private static final int RESULT_REQUEST_CODE = 2;
    /**
     * Server path of the uploaded avatar, taken from the upload reply and stored locally under
     * "headimage".
     */
    private String imgUrl;
    private static final String IMAGE_FILE_NAME = "pic.png";// 原图路径
    private static final String IMAGE_AVATAR = "headerImage.png";// 头像路径
    private AccountsFactory mFactory;
    private AccountsFactory.GenericAccount mAccount;
    private EditText nickName, email;
    private TextView balance;
    private TextView phoneTel;
    /**
     * mDir is the "headPortrait" folder; tempFile stays null until a cropped avatar is saved, and
     * a non-null value makes the save menu upload the avatar before the profile update.
     */
    private File mDir, tempFile;
    private CircleImageView avatar;
    private BottomSheetDialog mBottomSheetDialog;
    private View view;
    /**
     * Full-size camera output inside mDir, passed to the camera as EXTRA_OUTPUT and later handed
     * to the crop step.
     */
    private File photoFile;
    private TextView mTitle;
    /**
     * Set by loadingProgressDialog and dismissed in backResult, so every request path must open it
     * before the factory fires.
     */
    private Dialog progressDialog = null;
    private static final String TAG = AccountInfoActivity.class.getSimpleName();
    private LinearLayout balanceLayout;
    private LinearLayout modifyPw;
    private Button pr_cancel;

    @Override
    protected View initView() {

        // Inflated without a parent; every widget is looked up in this root, which is then
        // returned to the base class.
        view = LayoutInflater.from(this).inflate(R.layout.person_info, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // 顶部标题
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // 顶部标题 end
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("个人资料");

        ImageView back = (ImageView) view.findViewById(R.id.toolbar_back);
        back.setOnClickListener(this);

        // 头像,用户名，手机号
        avatar = (CircleImageView) findView(R.id.accAvatar, view);
        nickName = (EditText) findView(R.id.acc_nickName, view);
        email = (EditText) findView(R.id.acc_email, view);
        phoneTel = (TextView) findView(R.id.pe_phoneNum, view);
        balanceLayout = (LinearLayout) findView(R.id.balanceLayout, view);
        balance = (TextView) findView(R.id.balance, view);
        modifyPw = (LinearLayout) findView(R.id.modifyPw, view);
        pr_cancel = (Button) findView(R.id.pr_cancel, view);

        // The stored "headimage" value is a relative path, so the server image base is prefixed;
        // Picasso shows the placeholder until the download finishes.
        String headerImg = AppConstant.SERVICE_MAGE_IP
                + mUtil.queryData(AccountInfoActivity.this, "headimage");

        Picasso.with(AccountInfoActivity.this)
                .load(headerImg) //
                .placeholder(R.mipmap.biguser_icon) //
                .into(avatar);
        // 头像 end

        balanceLayout.setOnClickListener(this);
        modifyPw.setOnClickListener(this);
        avatar.setOnClickListener(this);
        pr_cancel.setOnClickListener(this);

        // Also re-run from onActivityResult when the wallet screen returns result code 5.
        updateBalance();
        return view;
    }

    /**
     * Adds the stored "coin" and "coinplus" values and formats the sum with two decimals, e.g.
     * "12.5" + "3" gives "15.50元"; if either key is missing, only a toast is shown.
     */
    private void updateBalance(){
        // 设置调整后的余额
        String coin = mUtil.queryData(AccountInfoActivity.this, "coin");
        String coinplus = mUtil.queryData(AccountInfoActivity.this, "coinplus");
        if (coin != null && coinplus != null) {
            float coinNum = Float.valueOf(coin);
            float coinplusNum = Float.valueOf(coinplus);
            DecimalFormat fnum = new DecimalFormat("##0.00");
            balance.setText(fnum.format(coinNum + coinplusNum) + "元");
        } else {
            showToast("我的钱包数据初始化失败");
        }
        // 设置余额 end
    }

    @Override
    protected void initRecourse() {
        // Registers the activity in the shared list and starts the pool before the factory is
        // built on it.
        AssistantUtil.AddActivityList(AccountInfoActivity.this);
        poolManager.start();
        mUtil.clearMemory(AccountInfoActivity.this);
        mDir = mUtil.createFileDir(AccountInfoActivity.this, "headPortrait");
        photoFile = new File(mDir, IMAGE_FILE_NAME);
        // mAccount is the request object whose init sends the profile update; the listener set
        // below routes all replies to backResult.
        mFactory = new AccountsFactory(mTaskData, poolManager);
        mAccount = mFactory.requestData();
        mFactory.setmCenterListener(AccountInfoActivity.this);
        String emailName = mUtil.queryData(AccountInfoActivity.this, "email");
        String nickText = mUtil
                .queryData(AccountInfoActivity.this, "nickname");
        String phoneNum = mUtil.queryData(AccountInfoActivity.this, "mobile");

        // Missing email or nickname is shown as an empty field; the phone number is shown
        // unchanged.
        if (emailName == null) {
            emailName = "";
        }
        if (nickText == null) {
            nickText = "";
        }
        nickName.setText(nickText);
        email.setText(emailName);
        phoneTel.setText(phoneNum);
    }

    @Override
    protected void initData() {
    }

    /**
     * Uploads tempFile as the multipart field "file" with the mobile number as uid plus the token;
     * only called once tempFile has been set by getImageToView.
     */
    @Override
    protected void executeReq() {
        loadingProgressDialog("加载中...");
        AccountsFactory.UploadingPictures mUploading = mFactory.uploading();
        Map<String, String> params = new HashMap<>();
        params.put("uid", mUtil.queryData(AccountInfoActivity.this, "mobile"));
        params.put("token", mUtil.queryData(AccountInfoActivity.this, "token"));
        Map<String, File> files = new HashMap<>();
        files.put("file", tempFile);
        // The factory is shared by all requests, so method, files and params must be set again
        // before each init.
        mFactory.setMethod("Personal/User/put_user_head/");
        mFactory.setFiles(files);
        mFactory.setUpLoadingParams(params);
        mFactory.setCookieValue("");
        mUploading.init();
    }

    // 登出
    private void executeLoginoutReq() {
        loadingProgressDialog("注销中...");
        String deviceId = mUtil.getLocalPhDeviceId(AccountInfoActivity.this);
        AccountsFactory.LoginOutAccount mOutAccount = mFactory.loginOut();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", mUtil.queryData(
                AccountInfoActivity.this, "mobile")));
        params.add(new BasicNameValuePair("device", deviceId));
        mFactory.setCookieValue("");
        mFactory.setMethod("Extra/User/logout/");
        mFactory.setParams(params);
        mOutAccount.init();
    }

    /**
     * Reads the fields at send time, so edits made while an upload is running are included. It
     * opens no dialog itself, so callers must already have one showing.
     */
    private void executeModifyReq() {
        String nickNameText = nickName.getText().toString();
        String emailText = email.getText().toString();
        String usersId = mUtil.queryData(AccountInfoActivity.this, "id");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", mUtil.queryData(
                AccountInfoActivity.this, "mobile")));
        params.add(new BasicNameValuePair("token", mUtil.queryData(AccountInfoActivity.this, "token")));
        params.add(new BasicNameValuePair("nickname", nickNameText));
        params.add(new BasicNameValuePair("email", emailText));
        params.add(new BasicNameValuePair("id", usersId));
        mFactory.setCookieValue("");
        mFactory.setMethod("Personal/User/put_user_info/");
        mFactory.setParams(params);
        mAccount.init();
    }

    /**
     * An empty reply or one made only of an integer counts as a failed request and shows the
     * reqFail alert; otherwise the JSON "success" flag selects the outcome.
     */
    @Override
    public void backResult(String res, int target) throws JSONException,
            Exception {
        Log.i(TAG, "target－>" + target + ":res->" + res);
        if (!"".equals(res) && !Validator.isInteger(res)) {
            String usersId = mUtil.queryData(AccountInfoActivity.this, "id");
            JSONObject json = new JSONObject(res);
            boolean success = json.getBoolean("success");
            // Avatar upload reply: the returned path is saved for this user id, and the profile
            // update is chained while the same progress dialog stays open.
            if (2 == target) {
                if (true == success) {
                    imgUrl = json.getString("data");
                    mUtil.update(AccountInfoActivity.this, usersId,
                            "headimage", imgUrl);
                    executeModifyReq();
                } else {
                    progressDialog.dismiss();
                    int errorCode = json.getInt("errorCode");
                    mUtil.errorCodeAlertMessage(AccountInfoActivity.this,
                            errorCode, 1);
                }
            } else if (0 == target) {
                progressDialog.dismiss();
                if (true == success) {
                    String nickNameText = nickName.getText().toString();
                    String emailText = email.getText().toString();
                    mUtil.update(AccountInfoActivity.this, usersId,
                            "nickname", nickNameText);
                    mUtil.update(AccountInfoActivity.this, usersId,
                            "email", emailText);
                    modfiyAlertDialg("修改成功");
                } else {
                    int errorCode = json.getInt("errorCode");
                    mUtil.errorCodeAlertMessage(AccountInfoActivity.this,
                            errorCode, 1);
                    Log.i(TAG, "errorMsg->" + json.get("errorMsg").toString());
                }
            } else if (4 == target) {
                progressDialog.dismiss();
                if (true == success) {
                    mUtil.deleteData(AccountInfoActivity.this, usersId);
                    backRefreshResult(RESULT_OK);
                } else {
                    int errorCode = json.getInt("errorCode");
                    mUtil.errorCodeAlertMessage(AccountInfoActivity.this,
                            errorCode, 1);
                    Log.i(TAG, "errorMsg->" + json.get("errorMsg").toString());
                }

            }
        } else {
            progressDialog.dismiss();
            mUtil.genericAlertDialg(AccountInfoActivity.this,
                    getString(R.string.reqFail), 1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accAvatar:
                showBottomSheet();
                break;
            case R.id.toolbar_back:
                backRefreshResult(RESULT_OK);
                break;
            case R.id.modifyPw:
                // The password screen uses request code 4; onActivityResult finishes this screen
                // with result 4 when that screen returns anything but RESULT_OK. intent and bundle
                // are inherited fields.
                this.intent = new Intent(AccountInfoActivity.this,
                        MdyVlidateTelActivity.class);
                bundle.putString("title", "修改密码");
                this.intent.putExtras(bundle);
                AccountInfoActivity.this.startActivityForResult(this.intent, 4);
                break;
            case R.id.pr_cancel:
                cancelAlertDialg("是否退出黔出行？");
                break;
            // Wallet request code 5; the balance is refreshed only when the wallet returns result
            // code 5.
            case R.id.balanceLayout:
                this.intent = new Intent(AccountInfoActivity.this,
                        MyWalletActivity.class);
                startActivityForResult(this.intent, 5);
                break;
            default:
                break;
        }
    }

    /**
     * 更换头像
     */
    private void showBottomSheet() {
        // Bottom sheet with a gallery button and a camera button; each one starts its activity and
        // then dismisses the sheet.
        mBottomSheetDialog = new BottomSheetDialog(this,
                R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.view_bottomsheet,
                null);
        ViewUtil.setBackground(v,
                new ThemeDrawable(R.array.bg_window));
        /**
         * 相册中选择
         */
        Button albumBtn = (Button) v
                .findViewById(R.id.sheet_bt_match);
        albumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 激活相册操作
                intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // Both request codes lead to startPhotoZoom with the picked Uri; the KitKat code
                // only differs in that exceptions from starting the crop are swallowed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    startActivityForResult(intent, SELECT_PIC_KITKAT);
                } else {
                    startActivityForResult(intent, IMAGE_REQUEST_CODE);
                }
                mBottomSheetDialog.dismiss();
            }
        });
        /**
         * 照相机获取
         */
        Button cameraBtn = (Button) v
                .findViewById(R.id.sheet_bt_wrap);
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 激活照相机操作
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes the full image to photoFile, which is why
                // the capture result is not read from data.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(intent, CAMERA_REQUEST_CODE);
                mBottomSheetDialog.dismiss();
            }
        });
        mBottomSheetDialog.contentView(v).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "requestCode－》" + requestCode);
        Log.i(TAG, "resultCode－》" + resultCode);
        switch (requestCode) {
            case IMAGE_REQUEST_CODE:
                if (data != null) {
                    /*** 激活图片裁剪操作 */
                    startPhotoZoom(data.getData());
                }
                break;
            case CAMERA_REQUEST_CODE:
                if (resultCode != RESULT_OK)
                    break;
                /*** 激活照相机拍摄操作 */
                try {
                    // 拍照后稍候再进行裁剪
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                /**激活裁剪操作 **/
                Log.i(TAG, "photoFile->" + Uri.fromFile(photoFile));

                startPhotoZoom(Uri.fromFile(photoFile));

                break;
            case RESULT_REQUEST_CODE:
                if (data != null) {
                    /**激活获取裁剪后的图片操作 **/
                    getImageToView(data);
                }
                break;
            case SELECT_PIC_KITKAT:
                if (data != null) {
                    try {
                        startPhotoZoom(data.getData());
                    } catch (Exception e) {
                    }
                }
                break;
            case 4:
                if (resultCode != RESULT_OK)
                    backRefreshResult(4);
                break;
            case 5:
                if (resultCode == 5)
                    updateBalance();
                break;
            default:
                break;
        }
        // The base class still sees every result after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 头像裁剪
     */
    public void startPhotoZoom(Uri uri) {

        // Uses the system crop action with a 1:1 aspect and 114×114 output; return-data true makes
        // the bitmap come back in the "data" extra that getImageToView reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");
        //X方向上的比例
        intent.putExtra("aspectX", 1);
        //Y方向上的比例
        intent.putExtra("aspectY", 1);

        //裁剪区的宽
        intent.putExtra("outputX", 114);
        //裁剪区的高
        intent.putExtra("outputY", 114);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * 裁剪后图片保存
     */
    private void getImageToView(Intent data) {

        // Writes the cropped bitmap as JPEG at quality 100 into headerImage.png in mDir, shows it
        // as the avatar preview, and leaves tempFile set so the next save uploads it.
        Bundle extras = data.getExtras();
        if (extras != null) {

            Bitmap photo = extras.getParcelable("data");

            // Assigned before the write, so tempFile is non-null even if writing throws.
            tempFile = new File(mDir.getPath(), IMAGE_AVATAR);
            try {
                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(tempFile));
                photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
                avatar.setImageBitmap(photo);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.account_info_menu, menu);
        return true;
    }

    /**
     * Save menu: after validation, a pending avatar goes through executeReq, which opens its own
     * dialog; otherwise the dialog is opened here before the profile update.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.acc_store) {
            if (true == accountInfoVlidate()) {
                if (tempFile == null) {
                    loadingProgressDialog("加载中...");
                    executeModifyReq();
                } else {
                    executeReq();
                }
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the first failing check is reported, e.g. an empty nickname shows its toast even if the
     * email is also invalid.
     */
    private boolean accountInfoVlidate() {
        boolean valid = false;
        String nickText = nickName.getText().toString();
        String emailText = email.getText().toString();
        if (nickText.equals("")) {
            showToast("请输入您的昵称");
        } else if (!Validator.isEmail(emailText)) {
            showToast("请输入您的Email地址");
        } else {
            valid = true;
        }
        return valid;
    }

    /***
     * 弹出进度加载框
     *
     * @param msg
     */
    private void loadingProgressDialog(String msg) {
        // Replaces the field on each call, so backResult dismisses the most recently opened
        // dialog.
        progressDialog = mUtil.ShowMyDialog(this, msg);
        progressDialog.show();
    }

    /**
     * @Title: modfiyAlertDialg
     * @Description: 弹出修改提示
     */
    public void modfiyAlertDialg(String msg) {
        // Theme index 0 is treated as the light theme.
        boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
        com.rey.material.app.Dialog.Builder builder = new SimpleDialog.Builder(
                isLightTheme ? R.style.SimpleDialogLight
                        : R.style.SimpleDialog) {
            @Override
            protected void onBuildDone(com.rey.material.app.Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // Confirming the success message finishes the screen with RESULT_OK.
                backRefreshResult(RESULT_OK);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        ((SimpleDialog.Builder) builder).message(msg).title("提示框").positiveAction("确认");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Logout confirmation: only the positive button sends the logout request, and the negative
     * button just closes the dialog.
     */
    public void cancelAlertDialg(String msg) {
        boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
        com.rey.material.app.Dialog.Builder builder = new SimpleDialog.Builder(
                isLightTheme ? R.style.SimpleDialogLight
                        : R.style.SimpleDialog) {
            @Override
            protected void onBuildDone(com.rey.material.app.Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                executeLoginoutReq();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        ((SimpleDialog.Builder) builder).message(msg).title("提示框")
                .positiveAction("确认").negativeAction("取消");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Called with RESULT_OK after back, a confirmed save and logout.
     */
    private void backRefreshResult(int result) {
        // Sends an empty Intent, so the caller gets only the result code.
        setResult(result, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        // Finishes without setResult, so the caller receives the default RESULT_CANCELED, unlike
        // the toolbar back button, which returns RESULT_OK.
        finish();
    }

    @Override
    protected void handlerPassMsg(int target, Object obj) {
        switch (target) {
            case 1:
                /**激活裁剪操作 **/
                startPhotoZoom(Uri.fromFile(photoFile));
                break;
            default:
                break;
        }
    }
}
