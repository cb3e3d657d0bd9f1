/*
 * Passes install-referrer broadcasts on to the Adjust receiver, then URL-decodes the referrer
 * extra and stores it in UserInfo.
 */
package com.lannorio.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.lannorio.sdk.base.utils.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class TrackReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		AdjustReferrerReceiver adjTracker = new AdjustReferrerReceiver();
		adjTracker.onReceive(context, intent);
		String referrer = intent.getStringExtra("referrer");
		// Adjust still gets the intent when there is no referrer; only the stored referrer is left
		// unchanged.
		if (referrer == null) return;

		// This stays "malformed" when decoding throws, as for a bad percent escape.
		String oasisReferer = "malformed";
		try {
			oasisReferer = URLDecoder.decode(referrer, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
		}

		UserInfo.getInstance().setReferrer(oasisReferer);
	}
}
