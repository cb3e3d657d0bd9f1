/*
 * Does network housekeeping off the main thread when a connectivity broadcast arrives and
 * BaseUtils.checkAvailable passes. The worker updates state and refreshes the HTTP service. It may
 * then apply a pending update by reloading the game on the UI thread. Last, it loads the config if
 * none is cached. Both of those later steps wait for SystemCache.ready.
 */
package com.lannorio.sdk.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lannorio.sdk.base.service.HttpService;
import com.lannorio.sdk.base.utils.BaseUtils;
import com.lannorio.sdk.base.utils.SystemCache;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        if (!BaseUtils.checkAvailable(context)) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                BaseUtils.updateState(context);

                HttpService.getInstance().refresh();


                // needsReload must be false here and is checked again after checkUpdate, so the
                // reload runs only when this update check turned it on.
                if (SystemCache.ready && !BaseUtils.isBusy() && !BaseUtils.needsReload() && SystemCache.pendingUpdate != null) {
                    try {
                        // The Activity cast below needs the receiver to have been given an
                        // Activity context; any exception in this block is swallowed and the
                        // config step below still runs.
                        HttpService.getInstance().checkUpdate(null);

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (BaseUtils.needsReload()) {
                                    SystemCache.pendingUpdate = null;
                                    SystemCache.gameCallback.reloadGame(SystemCache.reloadParams);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // ignore exception
                    }
                }

                if (SystemCache.ready && (SystemCache.configData == null || SystemCache.configData.isEmpty())) {
                    HttpService.getInstance().loadConfig(null);
                }

            }
        }).start();
    }
}
