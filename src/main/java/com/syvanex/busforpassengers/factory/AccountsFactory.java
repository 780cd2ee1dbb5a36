/*
 * Runs account network requests on a shared thread pool and hands each reply to one listener on a
 * Looper thread. The caller first stores the URL, form parameters and cookie (and, for uploads,
 * files and text fields) through the setters. It then asks a factory method for a request object
 * and calls its init, which copies those values into the shared task, registers itself as the
 * callback and queues the task. When the task calls onReady, the request object posts the reply
 * string to mHandler under its own message code. The handler maps that code to a type number and
 * passes the reply to mCenterListener.backResult.
 */
package com.syvanex.busforpassengers.factory;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.syvanex.busforpassengers.net.ThreadPoolManager;
import com.syvanex.busforpassengers.net.ThreadPoolTaskData;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;

public class AccountsFactory extends AccountAbstractFactory {
    private static final String TAG = "AccountsFactory";
    private ThreadPoolTaskData mTaskData;
    private ThreadPoolManager poolManager;
    /**
     * Request settings read by init at the moment it is called, so the setters must run before
     * init; a value set later only affects later init calls.
     */
    private String cookieValue;
    private String method;
    private List<NameValuePair> params;
    /**
     * Only UploadingPictures reads these two maps; every other request sends params instead.
     */
    private Map<String,String> upLoadingParams=null;
    private Map<String, File> files=null;
    /**
     * The same task object is reused by every request made here, so each init overwrites the
     * settings and callback of the one before; a request queued earlier keeps its own.
     */
    public AccountsFactory(ThreadPoolTaskData taskData, ThreadPoolManager pool) {
        this.mTaskData = taskData;
        this.poolManager = pool;
    }
    /**
     * Receives every reply from handleMessage, so it runs on the looper's thread; if it is still
     * null when a reply arrives, the NullPointerException is caught and printed like any other
     * listener failure.
     */
    public PersonCenterListener mCenterListener;
    public void setmCenterListener(PersonCenterListener mCenterListener){
        this.mCenterListener=mCenterListener;
    }

    public interface PersonCenterListener {
        /**
         * type tells which request the reply belongs to: 0 generic, 1 validation, 2 upload, 4
         * logout, 5 advert info.
         */
        void backResult(String result,int type) throws JSONException, Exception;
    }

    /**
     * Captured from the constructing thread during field initialisation and declared before
     * mHandler because initialisers run in textual order; on a thread without a Looper this is
     * null and building the handler fails.
     */
    public Looper looper = Looper.myLooper();
    public MyHandler mHandler = new MyHandler(looper);

    public class MyHandler extends Handler {

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String res = (String) msg.obj;
            // Only what and obj are read; arg1 and arg2 are ignored. Example: GenericAccount posts
            // what 1, which arrives as backResult(reply, 0), while code 4 from logout is passed
            // through as type 4. Codes outside 1 to 5 are dropped.
            switch (msg.what) {
                case 1:
                    // Each case catches everything the listener throws, so a failing callback is
                    // printed and does not propagate out of handleMessage.
                    try {
                        mCenterListener.backResult(res,0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 2:
                    try {
                        mCenterListener.backResult(res,1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 3:
                    try {
                        mCenterListener.backResult(res,2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 4:
                    try {
                        mCenterListener.backResult(res,4);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 5:
                    try {
                        mCenterListener.backResult(res,5);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Holds only the most recently posted message; each onReady overwrites it before sending.
     */
    public Message msg = null;
    @Override
    public RegisterAccount register() {
        return new RegisterAccount();
    }

    @Override
    public RequestVlidate questVlidate() {
        return new RequestVlidate();
    }

    @Override
    public LoginAccount login() {
        return new LoginAccount();
    }
    @Override
    public LoginOutAccount loginOut() {
        return new LoginOutAccount();
    }

    @Override
    public AdertInfoGet get() {
        return new AdertInfoGet();
    }

    @Override
    public GenericAccount requestData() {
        return new GenericAccount();
    }

    @Override
    public UploadingPictures uploading() {
        return new UploadingPictures();
    }

    /**
     * Base of the request objects returned by the factory methods; subclasses widen init to public
     * so callers can start a request through it.
     */
    public abstract class AccountsBaseFactory {
        protected abstract void init();
    }


    public class RegisterAccount extends AccountsBaseFactory implements ThreadPoolTaskData.CallBack {
        @Override
        public void init() {

        }

        @Override
        public void onReady(String result) throws JSONException, Exception {

        }
    }

    /**
     * Same queuing sequence as the other parameter requests; only the callback object, and through
     * it the reply code, differs.
     */
    public class RequestVlidate extends AccountsBaseFactory implements ThreadPoolTaskData.CallBack {
        @Override
        public void init() {
            mTaskData.setParams(params);
            mTaskData.setUrl(method);
            mTaskData.setCookieState(cookieValue);
            mTaskData.setTarget(1);
            mTaskData.setCallBack(this);
            poolManager.addAsyncTask(mTaskData);
        }

        @Override
        public void onReady(String result) throws JSONException, Exception {
            // Code 2 reaches the listener as type 1.
            msg = mHandler.obtainMessage(2, 1, 1, result);
            mHandler.sendMessage(msg);
        }
    }

    public class LoginAccount extends AccountsBaseFactory implements ThreadPoolTaskData.CallBack {
        @Override
        public void init() {

        }

        @Override
        public void onReady(String result) throws JSONException, Exception {

        }
    }

    public class LoginOutAccount extends AccountsBaseFactory implements ThreadPoolTaskData.CallBack {
        @Override
        public void init() {
            Log.i(TAG, "LoginOutAccount");
            mTaskData.setParams(params);
            mTaskData.setUrl(method);
            mTaskData.setCookieState(cookieValue);
            mTaskData.setTarget(1);
            mTaskData.setCallBack(this);
            poolManager.addAsyncTask(mTaskData);
        }

        @Override
        public void onReady(String result) throws JSONException, Exception {
            Log.i(TAG, "LoginOutAccount->onReady=" + result);
            // Code 4 reaches the listener as type 4.
            msg = mHandler.obtainMessage(4, 1, 1, result);
            mHandler.sendMessage(msg);
        }
    }


    public class AdertInfoGet extends AccountsBaseFactory implements ThreadPoolTaskData.CallBack {
        @Override
        public void init() {
            mTaskData.setParams(params);
            mTaskData.setUrl(method);
            mTaskData.setCookieState(cookieValue);
            mTaskData.setTarget(1);
            mTaskData.setCallBack(this);
            poolManager.addAsyncTask(mTaskData);
        }

        @Override
        public void onReady(String result) throws JSONException, Exception {
            // Code 5 reaches the listener as type 5.
            msg = mHandler.obtainMessage(5, 1, 1, result);
            mHandler.sendMessage(msg);
        }
    }

    public class GenericAccount extends AccountsBaseFactory implements ThreadPoolTaskData.CallBack {
        @Override
        public void init() {
            mTaskData.setParams(params);
            mTaskData.setUrl(method);
            mTaskData.setCookieState(cookieValue);
            mTaskData.setTarget(1);
            mTaskData.setCallBack(this);
            poolManager.addAsyncTask(mTaskData);
        }

        @Override
        public void onReady(String result) throws JSONException, Exception {
            // Code 1 reaches the listener as type 0.
            msg = mHandler.obtainMessage(1, 1, 1, result);
            mHandler.sendMessage(msg);
        }
    }



    public class UploadingPictures extends AccountsBaseFactory implements ThreadPoolTaskData.CallBack {
        @Override
        public void init() {
            Log.i(TAG,"UploadingPictures");
            // Uploads send files and upLoadingParams with target -1; params set by an earlier
            // request stay on the shared task because this init does not overwrite them.
            mTaskData.setFiles(files);
            mTaskData.setUrl(method);
            mTaskData.setUpLoadingParams(upLoadingParams);
            mTaskData.setCookieState(cookieValue);
            mTaskData.setTarget(-1);
            mTaskData.setCallBack(this);
            poolManager.addAsyncTask(mTaskData);
        }

        @Override
        public void onReady(String result) throws JSONException, Exception {
            Log.i(TAG,"UploadingPictures->onReady="+result);
            // Code 3 reaches the listener as type 2.
            msg = mHandler.obtainMessage(3,1,1,result);
            mHandler.sendMessage(msg);
        }
    }
    /**
     * Plain accessors for the request settings; a value set here is read by the next init call.
     */
    public String getCookieValue() {
        return cookieValue;
    }

    public void setCookieValue(String cookieValue) {
        this.cookieValue = cookieValue;
    }

    public Map<String, File> getFiles() {
        return files;
    }

    public void setFiles(Map<String, File> files) {
        this.files = files;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public List<NameValuePair> getParams() {
        return params;
    }

    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }

    public Map<String, String> getUpLoadingParams() {
        return upLoadingParams;
    }

    public void setUpLoadingParams(Map<String, String> upLoadingParams) {
        this.upLoadingParams = upLoadingParams;
    }
}
