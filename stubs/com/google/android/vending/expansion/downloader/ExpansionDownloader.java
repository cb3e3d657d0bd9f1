package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for Google Play's expansion-file download service and its licence check. Being a
 * licence server, it always refuses: each request ends, on the main thread a second later (the
 * licence check's round trip), as unlicensed.
 */
public class ExpansionDownloader {
    public static final int STATE_COMPLETED = 5;
    public static final int STATE_FAILED_UNLICENSED = 15;

    public interface Client {
        void onDownloadStateChanged(int newState);
    }

    public static void requestDownload(Context context, String publicKey, byte[] salt, final Client client) {
        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                client.onDownloadStateChanged(STATE_FAILED_UNLICENSED);
            }
        }, 1000);
    }
}
