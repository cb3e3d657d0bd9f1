/*
 * Hosts the expansion-file download and turns each way it can end into one result: missing
 * storage, a completed or failed download, or a back press. report is the single exit: it lets
 * only the first outcome through to notifyCheck and then closes the screen.
 */
package com.zenderia.google.obb;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

import com.google.android.vending.expansion.downloader.ExpansionDownloader;

/**
 * Downloads the expansion files through Google Play and reports the outcome once, by
 * GoogleObbUtil's notifyCheck, then closes.
 */
public class GoogleObbActivity extends Activity implements ExpansionDownloader.Client {
    private boolean reported = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without mounted external storage no download is requested and the screen closes at once
        // with SD_NULL.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            report(GoogleObbUtil.checkObbResult.SD_NULL);
            return;
        }
        GoogleObbUtil obb = GoogleObbUtil.getInstance();
        ExpansionDownloader.requestDownload(this, obb.getPublicKey(), obb.getSALT(), this);
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        // Any state other than completed is reported as a failure, so the first state change ends
        // the screen.
        report(newState == ExpansionDownloader.STATE_COMPLETED ? GoogleObbUtil.checkObbResult.DOWNLOAD_SUC
                : GoogleObbUtil.checkObbResult.DOWNLOAD_FAILED);
    }

    @Override
    public void onBackPressed() {
        // super is not called because report closes the screen itself; a back press after a result
        // does nothing.
        report(GoogleObbUtil.checkObbResult.USER_CANCEL);
    }

    private void report(GoogleObbUtil.checkObbResult result) {
        if (!reported) {
            reported = true;
            GoogleObbUtil.getInstance().notifyCheck(result);
            finish();
        }
    }
}
