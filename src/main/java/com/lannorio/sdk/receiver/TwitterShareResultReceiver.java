/*
 * Turns the Twitter tweet composer's result broadcasts into a toast and a shareCallback to the
 * game. Success, upload failure and cancel map to status codes -1, 0 and 4, each with the platform
 * name twitter. Any other action is ignored.
 */
package com.lannorio.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.utils.BaseUtils;
import com.lannorio.sdk.base.utils.SystemCache;

/**
 * Twitter通知接收器
 */

public class TwitterShareResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            // success
            final Long tweetId = intent.getExtras().getLong("EXTRA_TWEET_ID");

            BaseUtils.logDebug("", "Receiver twitter share success " + tweetId);
            // The toast is shown even when no game callback is set; only the callback is skipped.
            BaseUtils.showToast(context, context.getString(R.string.oasisgames_sdk_share_success));

            if (SystemCache.gameCallback != null) {
                // getLong yields 0 when the tweet id extra is missing, so the callback then
                // receives the string 0 as the id.
                SystemCache.gameCallback.shareCallback("twitter", -1, tweetId + "", "");
            }
        } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
            // failure
            BaseUtils.logDebug("", "Receiver twitter share failure");
            final Intent retryIntent = intent.getExtras().getParcelable("EXTRA_RETRY_INTENT");

            BaseUtils.showToast(context, context.getString(R.string.oasisgames_sdk_share_fail));

            if (SystemCache.gameCallback != null) {
                // Failure passes an empty id and a fixed message as the fourth argument.
                SystemCache.gameCallback.shareCallback("twitter", 0, "", "分享失败");
            }
        } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
            // cancel
            BaseUtils.logDebug("", "Receiver twitter share cancel");

            BaseUtils.showToast(context, context.getString(R.string.oasisgames_sdk_share_cancled));

            if (SystemCache.gameCallback != null) {
                SystemCache.gameCallback.shareCallback("twitter", 4, "", "用户取消操作");
            }
        }
    }
}
