/*
 * Exercises the SDK's broadcast receivers and its token service against the local backend. The
 * areas covered are device-token registration, install referrers, tweet results and notification
 * taps. The tests observe effects through recorded game calls, backend records, toasts,
 * preferences and the started-activity queue.
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lua.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lannorio.sdk.base.service.HttpService;
import com.lannorio.sdk.receiver.NotificationClickReceiver;
import com.lannorio.sdk.service.RegistrationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    static void startTokenService(String token) throws Exception {
        app().startService(new Intent(app(), RegistrationIntentService.class).putExtra("newToken", token));
        runStartedServices();
    }

    static long registered(String token) throws Exception {
        // Backend entries end with a space and the token, so the count shows how often that token
        // was registered.
        return backend().deviceTokens.stream().filter(t -> t.endsWith(" " + token)).count();
    }

    @Test
    public void theTokenServiceHandsTheTokenToTheGameAndRegistersItOnce() throws Exception {
        startGame();
        List<String> calls = recordGameCalls();
        String firebaseToken = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // Running the services queued at startup delivers the Firebase token, which must reach the
        // game and be registered exactly once.
        runStartedServices();
        await(() -> calls.contains("deviceTokenCallback " + firebaseToken) && registered(firebaseToken) == 1);

        startTokenService("tok-1");
        await(() -> registered("tok-1") == 1);
        startTokenService("tok-1");
        // Repeating a token still calls the game again but must not register it again. The 300 ms
        // pass gives a second request time to land before the count is taken.
        await(() -> calls.stream().filter(c -> c.equals("deviceTokenCallback tok-1")).count() == 2);
        pass(300);
        assertEquals(1, registered("tok-1"));

        String server = HttpService.getInstance().server;
        // Requests now go to port 1 on loopback, where registration fails and the stored endpoint
        // becomes an empty string. The server is restored in finally so that later tests use the
        // backend again.
        HttpService.getInstance().server = "http://127.0.0.1:1/";
        try {
            startTokenService("tok-2");
            await(() -> "".equals(PreferenceManager.getDefaultSharedPreferences(app()).getString("endpointarn_firebase", null)));
        } finally {
            HttpService.getInstance().server = server;
        }
        startTokenService("tok-2");
        // The failed attempt did not count as registered, so the same token is sent and registered
        // now.
        await(() -> registered("tok-2") == 1);
    }

    @Test
    public void theInstallReferrerIsDecodedAndSentWithTheNextSignIn() throws Exception {
        startGame();
        // The referrer arrives URL-encoded, and %3D decodes to "=". The decoded value must reach
        // the backend with the next sign-in, under the uid that sign-in returns.
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dads"));
        pass(0);
        String uid = new org.json.JSONObject(luaReply("{\"type\":1}")).getString("uid");
        assertEquals("utm_source=ads", backend().referrers.get(uid));
        // %zz is not valid percent-encoding, so the stored referrer becomes "malformed".
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%zz"));
        pass(0);
        assertEquals("malformed", com.lannorio.sdk.base.utils.UserInfo.getInstance().getReferrer());
    }

    @Test
    public void twitterResultsReachTheGameWithTheirCodes() throws Exception {
        startGame();
        List<String> calls = recordGameCalls();
        app().sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS").putExtra("EXTRA_TWEET_ID", 42L));
        pass(0);
        assertEquals("Shared", ShadowToast.getTextOfLatestToast());
        app().sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE").putExtra("EXTRA_RETRY_INTENT", new Intent()));
        pass(0);
        assertEquals("Sharing failed", ShadowToast.getTextOfLatestToast());
        app().sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL"));
        pass(0);
        assertEquals("Sharing cancelled", ShadowToast.getTextOfLatestToast());
        // The arguments are platform, code, tweet id and message. Success sends -1 with the id and
        // an empty message; failure sends 0 and cancel sends 4, each with no id and the SDK's
        // message text.
        assertEquals("[shareCallback twitter -1 42 , shareCallback twitter 0  分享失败, shareCallback twitter 4  用户取消操作]",
                calls.toString());
    }

    @Test
    public void aNotificationTapBringsTheTaskForwardOrLaunchesTheAppWithoutAPausedTask() throws Exception {
        // Only reset, so no game activity or task exists yet.
        reset();
        // With a paused task id given, nothing is launched; without one, and with no app task, the
        // launcher activity starts.
        app().sendBroadcast(new Intent(app(), NotificationClickReceiver.class).putExtra("paused_taskid", 7));
        pass(0);
        assertNull(shadowOf(app()).getNextStartedActivity());
        app().sendBroadcast(new Intent(app(), NotificationClickReceiver.class));
        pass(0);
        assertEquals(LaunchActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.baseIntent = new Intent(app(), AppActivity.class);
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf(task).setTaskInfo(info);
        // An app task whose base intent is the game's activity is brought to the front instead of
        // anything being launched.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(Arrays.asList(task));
        app().sendBroadcast(new Intent(app(), NotificationClickReceiver.class));
        pass(0);
        assertTrue(shadowOf(task).hasMovedToFront());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
