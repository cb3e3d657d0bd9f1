/*
 * Gets the Firebase device token and registers it with the backend through HttpService, skipping
 * repeat registrations. onHandleIntent uses a token passed in the newToken extra, or else asks
 * FirebaseInstanceId for one asynchronously. Either way, registerToken reports the token to the
 * game, compares a key with SharedPreferences, and calls registerDeviceToken only when the key
 * differs. The key is saved before the request and cleared if it fails, so a failed registration
 * is retried next time.
 */
package com.lannorio.sdk.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.lannorio.sdk.base.service.HttpCallback;
import com.lannorio.sdk.base.service.HttpService;
import com.lannorio.sdk.base.utils.BaseUtils;
import com.lannorio.sdk.base.utils.HashUtils;
import com.lannorio.sdk.base.utils.UserInfo;
import com.lannorio.sdk.base.utils.SystemCache;

/**
 * 通过Firebase注册通知服务
 */
public class RegistrationIntentService extends IntentService {

    /**
     * Set in registerToken and reused by the HTTP callbacks to clear the saved key.
     */
    private SharedPreferences prefs = null;

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    /* 进入前台服务 */
    @Override
    public void onCreate() {
        super.onCreate();
        Notification notification;

        // From Android O the foreground notification needs a channel; below O the service stays in
        // the background.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("default",
                    "Default Channel", NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            // Without a NotificationManager the service returns without entering the foreground.
            if (notificationManager == null) return;
            notificationManager.createNotificationChannel(notificationChannel);

            notification = new NotificationCompat.Builder(this, "default")
                    .setAutoCancel(true)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .build();

            // 101 is the id of the ongoing notification shown while the service runs.
            startForeground(101, notification);
        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // 传入的new token
        if (intent != null && intent.getExtras() != null) {
            String callBackToken = intent.getExtras().getString("newToken", "");
            BaseUtils.logDebug("RegIntentService", "接收到的new token = " + callBackToken);

            // An empty or missing extra falls through to asking Firebase below.
            if (!TextUtils.isEmpty(callBackToken)) {
                registerToken(callBackToken);
                return;
            }
        }

        // 尝试通过API获取token
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                // A failed task is only logged; nothing is registered this time.
                if (!task.isSuccessful()) {
                    // 获取失败
                    BaseUtils.logDebug("RegIntentService", "getInstanceId failed. \n" + task.getException());
                    return;
                }

                try {
                    String newToken = task.getResult().getToken();
                    BaseUtils.logDebug("RegIntentService", "通过API获取token = " + newToken);

                    // 注册token
                    registerToken(newToken);
                } catch (Exception e) {
                    BaseUtils.logDebug("RegIntentService", "Failed to complete token refresh. " + (e.getMessage() != null ? e.getMessage() : ""));
                }

            }
        });
    }

    private void registerToken(String newToken) {

        if (TextUtils.isEmpty(newToken)) {
            BaseUtils.logDebug("RegIntentService", "token is null, 不进行订阅");
            return;
        }

        // 回调游戏内设备token
        if (SystemCache.gameCallback != null) {
            // The game receives the token on every call, even when the registration below is
            // skipped as a duplicate.
            SystemCache.gameCallback.deviceTokenCallback(newToken);
        }

        //get instance for sharepreferences
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String saveEndpointArnFirebase = prefs.getString("endpointarn_firebase", null); // SharePref默认值用null

        // 已保存的值相同时不再注册
        String newEndpointArnFirebase = HashUtils.hash(BaseUtils.getSdkVersion() + UserInfo.getInstance().userId) + newToken;
        // The key ties the token to the SDK version and user, so for the same token a new userId
        // or SDK version gives a different hash prefix and forces a fresh registration. The
        // comparison ignores case, and a missing or emptied key never matches.
        if (!(TextUtils.isEmpty(saveEndpointArnFirebase)) && saveEndpointArnFirebase.equalsIgnoreCase(newEndpointArnFirebase))
            return;

        // Saving before the request means a second call with the same token finds a match and does
        // not register again while this one is in flight.
        prefs.edit().putString("endpointarn_firebase", newEndpointArnFirebase).apply();

        HttpService.getInstance().registerDeviceToken(newToken, new HttpCallback() {
            // Both failure paths write an empty string, which the check above treats like no saved
            // key.
            @Override
            public void exception(Exception e) {
                // 注册出错, 还原本地的endpoint
                prefs.edit().putString("endpointarn_firebase", "").apply();
            }

            @Override
            public void fail(String result, String info) {
                // 注册失败, 还原本地的endpoint
                prefs.edit().putString("endpointarn_firebase", "").apply();
            }

            // Success needs no work because the key was already stored.
            @Override
            public void success(Object o, String result, String info) {
            }
        });
    }
}
