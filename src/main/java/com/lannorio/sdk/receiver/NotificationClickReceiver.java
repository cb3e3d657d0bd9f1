/*
 * Brings the app back to the foreground when a notification is tapped. It first tries to raise an
 * existing task of this package. It starts the launch activity only when no such task is found and
 * the intent carried no paused task id.
 */
package com.lannorio.sdk.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.List;

public class NotificationClickReceiver extends BroadcastReceiver {

    ActivityManager activityManager;

    int pausedTaskId;

    @Override
    public void onReceive(Context context, Intent intent) {
        pausedTaskId = intent.getIntExtra("paused_taskid", 0);
        bringAppToFront(context);
    }

    public void bringAppToFront(Context context) {
        Log.e("taskId", "" + pausedTaskId);
        // 拉起APP
        String packageName = context.getPackageName();

        PackageManager pm = context.getPackageManager();
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.AppTask> appTaskList = activityManager.getAppTasks();
            // The first task whose base component belongs to this package is moved to the front,
            // ending the method.
            for (ActivityManager.AppTask appTask : appTaskList) {
                String baseActivity = appTask.getTaskInfo().baseIntent.getComponent().getPackageName();
                if (packageName.equals(baseActivity)) {
                    appTask.moveToFront();
                    return;
                }
            }
        }

        // A nonzero id with no matching task ends here with nothing started; a missing extra reads
        // as 0 and launches the app.
        if (pausedTaskId == 0) {
            Intent appLaunchIntent = pm.getLaunchIntentForPackage(packageName);
            // NEW_TASK is needed because the receiver's context is not an Activity.
            appLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(appLaunchIntent);
        }
    }

}
