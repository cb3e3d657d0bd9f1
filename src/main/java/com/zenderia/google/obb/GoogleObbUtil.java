/*
 * Checks whether the Google Play expansion (OBB) file this app needs is present and intact, and
 * opens GoogleObbActivity to download it if not. init reads the public key and salt from manifest
 * meta-data and builds the expected file list from the obb.json asset. checkObb then runs the
 * check on a worker thread and reports NEED_DOWLOAD or GO_GAME to the listener on the main thread.
 * init must run before checkObb, because the check uses the stored Context and Activity.
 */
package com.zenderia.google.obb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.InputStream;

import org.json.JSONObject;

public class GoogleObbUtil {
    String TAG = "GoogleObbUtil";

    protected String mPulicKey;
    protected byte[] SALT;

    protected Activity mActivity = null;
    protected Context mContext = null;
    protected static GoogleObbUtil mInstance;
    protected String obbName = "";
    protected CheckObbListener mCallBack = null;
    /**
     * Expected expansion files; empty until loadInfo succeeds.
     */
    protected XAPKFile[] xApks;


    public String getPublicKey() {
            return mPulicKey;
    }

    public byte[] getSALT() {
        return SALT;
    }

    /**
     * checkObbAsyn sends only NEED_DOWLOAD or GO_GAME among these values.
     */
    public enum checkObbResult {
        NEED_DOWLOAD,
        GO_GAME,
        SD_NULL,
        DOWNLOAD_FAILED,
        DOWNLOAD_SUC,
        USER_CANCEL
    }


    public interface CheckObbListener {
        void checkResult(checkObbResult result);
    }

    /**
     * Non-null defaults mean the getters return empty values before init, and a check with no file
     * list finds nothing missing.
     */
    private GoogleObbUtil(){
        mPulicKey = "";
        SALT = new byte[0];
        obbName = "";
        mCallBack = null;
        xApks = new XAPKFile[0];
    }

    public static GoogleObbUtil getInstance(){
        if(mInstance == null){
            mInstance = new GoogleObbUtil();
        }
        return mInstance;
    }

    /**
     * One expected expansion file: the main flag, the app version used in its file name, the exact
     * byte size, and the MD5 string it must match.
     */
    public static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;
        public final String mFileMD5;

        public XAPKFile(boolean isMain, int fileVersion, long fileSize, String fileMD5) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileMD5 = fileMD5;
            mFileSize = fileSize;
        }
    }

    /**
     * Reads size and md5 from the obb.json asset and replaces the list with a single main file
     * tied to the installed versionCode; any failure returns false and keeps the previous list.
     */
    public boolean loadInfo(Activity activity) {
        try{
            InputStream inputStream = activity.getAssets().open("obb.json");
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            inputStream.close();

            String json = new String(buffer);

            ApplicationInfo applicationInfo = activity.getApplicationInfo();
            int versionCode = activity.getPackageManager().getPackageInfo(applicationInfo.packageName, 0).versionCode;
            JSONObject jsonObject = new JSONObject(json);
            long size = jsonObject.getLong("size");
            String md5 = jsonObject.getString("md5");
            xApks = new XAPKFile[1];
            xApks[0] = new XAPKFile(true, versionCode, size, md5);
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }


    }


    public void init(Activity activity)
    {
        setActivity(activity);
        setContext(activity);


        ApplicationInfo info;
        try {
            info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            String appPublicKey = info.metaData.getString(info.packageName+".PublicKey");

            if(appPublicKey != null)
                mPulicKey = appPublicKey;
            else
                Log.e(TAG, "lack app public key");


            String appSalt = info.metaData.getString(info.packageName+".Salt");

            if(appSalt != null){
                // The salt is a comma-separated list of decimal bytes, so "1,-2,3" becomes {1, -2,
                // 3}; each element must lie in -128..127 or parseByte throws.
                String[] elements = appSalt.split(",");
                SALT = new byte[elements.length];
                for (int i = 0; i < elements.length; ++i) {
                    SALT[i] = Byte.parseByte(elements[i]);
                }
            }
            else
                Log.e(TAG, "lack app salt");

            // A missing or unreadable obb.json is only logged, keeping the previous file list,
            // which is empty on the first init.
            if(loadInfo(activity) == false)
                Log.e(TAG, "load obb.json failed");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void notifyCheck(final checkObbResult result){
        if (mContext != null){
            // Posting to the main looper makes the listener run on the UI thread; mCallBack is
            // read when the post runs, not when it is queued.
            new Handler(mContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mCallBack != null)
                        mCallBack.checkResult(result);
                }
            });
        }
    }


    public void checkObbAsyn(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean needDownLoad = false;
                // Stops at the first file that Helpers.doesFileExist rejects for the expected
                // size, or that fails the MD5 check. An empty list leaves needDownLoad false and
                // reports GO_GAME.
                for(XAPKFile xf : xApks){
                    String fileName = Helpers.getExpansionAPKFileName(mContext, xf.mIsMain, xf.mFileVersion);
                    if(Helpers.doesFileExist(mContext, fileName, xf.mFileSize, false)){
                        File f = new File(Helpers.generateSaveFileName(mContext, fileName));
                        if(!MD5Check.checkMD5(xf.mFileMD5, f)){
                            needDownLoad = true;
                            Log.i(TAG, "md5 is not same:"+xf.mFileMD5);
                            break;
                        }
                    }
                    else{
                        needDownLoad = true;
                        Log.i(TAG, "file not exist:"+fileName);
                        break;
                    }
                }

                final boolean finalNeedDownLoad = needDownLoad;
                // The result is handed to the main thread so the activity is launched from there.
                // notifyCheck posts once more, so the listener runs after startActivity has been
                // called.
                new Handler(mContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(finalNeedDownLoad){
                            notifyCheck(checkObbResult.NEED_DOWLOAD);

                            Log.i(TAG, "start activity ...");
                            Intent intent = new Intent(mActivity, GoogleObbActivity.class);
                            mActivity.startActivity(intent);
                            Log.i(TAG, "start activity suc ...");
                        }
                        else
                            notifyCheck(checkObbResult.GO_GAME);
                    }
                });

            }
        }).start();

    }

    /**
     * Same as checkObbAsyn: it returns at once and the result arrives through the listener.
     */
    public void checkObb(){
        checkObbAsyn();
    }




    public void setCheckListener(CheckObbListener callback){
        mCallBack = callback;
    }

    private void setActivity(Activity activity){
        mActivity = activity;
    }

    private void setContext(Context context){
        mContext = context;
    }
}
