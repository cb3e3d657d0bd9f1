/*
 * Robolectric tests of sign-in, account switch, role reports, statistics and network changes. Each
 * test starts the game with startGame, sends JSON requests through SDKManager.messageByLua, and
 * checks the JSON answers, the fields of SdkGlobal and SystemCache, and what the backend recorded.
 * The request type picks the action: 1 signs in, 4 switches account, 5 sends a statistic and 8
 * reports the role. login and menu are shared helpers for the sign-in request and for the view the
 * game adds.
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lua.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.Button;

import com.lannorio.sdk.base.util.SdkGlobal;
import com.lannorio.sdk.base.utils.SystemCache;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Sends a type 1 request through luaReply and parses the answer; an answer that is not a JSON
     * object makes the constructor throw, which fails the test.
     */
    static JSONObject login() throws Exception {
        return new JSONObject(luaReply("{\"type\":1}"));
    }

    /**
     * Reads the last child of the activity's content frame, so it sees the view added most
     * recently. It gives null while the frame is empty and throws ClassCastException if that child
     * is not a Button.
     */
    static Button menu(AppActivity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        return content.getChildCount() == 0 ? null : (Button) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void loginSignsInAndShowsTheMenuAndASecondLoginAnswersAtOnce() throws Exception {
        AppActivity game = startGame().get();
        JSONObject first = login();
        assertEquals(1, first.getInt("sdkType"));
        assertEquals(0, first.getInt("code"));
        // The name is built from the uid, so uid 100001 must come with the name guest100001.
        assertEquals("guest" + first.getString("uid"), first.getString("name"));
        assertFalse(first.getString("token").isEmpty());
        // No menu may exist right after sign-in; it must only be there after pass(2500).
        assertNull(menu(game));
        pass(2500);
        assertEquals("Help", menu(game).getText().toString());

        // A second login is sent without luaReply, so the main looper is idled to run what it
        // posted. The first recorded answer must equal the first login's answer, token included,
        // so the second login brings no new sign-in.
        SDKManager.messageByLua(1, "{\"type\":1}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(first.toString(), lua().get(0));
    }

    @Test
    public void switchSignsInToANewAccountAndRestartsTheGame() throws Exception {
        startGame();
        String uid = login().getString("uid");
        // Type 4 must end in exactly one restart, counted by Cocos2dxHelper.restarts.
        SDKManager.messageByLua(1, "{\"type\":4}");
        await(() -> Cocos2dxHelper.restarts == 1);
        // The new account must differ from the first, and UserInfo's userId must match SdkGlobal's
        // uid, so both holders of the account agree.
        assertNotEquals(uid, SdkGlobal.userInfo.uid);
        assertEquals(SdkGlobal.userInfo.uid, com.lannorio.sdk.base.utils.UserInfo.getInstance().userId);
    }

    @Test
    public void reportUserKeepsTheRoleOnlyWhenEveryKeyIsThere() throws Exception {
        startGame();
        // This report has no vip key, so customerServiceExtend must stay empty; the next one adds
        // vip 2 and must be kept as JSON with roleName Hero and vipLevel 2.
        SDKManager.messageByLua(1, "{\"type\":8,\"region\":\"1\",\"regionName\":\"S1\",\"serverType\":\"pvp\","
                + "\"name\":\"Hero\",\"uid\":\"r1\",\"level\":3}");
        pass(0);
        assertEquals("", SdkGlobal.customerServiceExtend);
        SDKManager.messageByLua(1, "{\"type\":8,\"region\":\"1\",\"regionName\":\"S1\",\"serverType\":\"pvp\","
                + "\"name\":\"Hero\",\"uid\":\"r1\",\"level\":3,\"vip\":2}");
        pass(0);
        JSONObject role = new JSONObject(SdkGlobal.customerServiceExtend);
        assertEquals("Hero", role.getString("roleName"));
        assertEquals(2, role.getInt("vipLevel"));
    }

    @Test
    public void statisticSendsTheEventOnceAndNothingWithoutAKey() throws Exception {
        startGame();
        // Of the three statistics only the middle one has both staticType and eventKey, so only
        // tutorial_done may reach the backend.
        SDKManager.messageByLua(1, "{\"type\":5,\"staticType\":7}");
        SDKManager.messageByLua(1, "{\"type\":5,\"staticType\":7,\"eventKey\":\"tutorial_done\"}");
        SDKManager.messageByLua(1, "{\"type\":5,\"eventKey\":\"no_type\"}");
        // Events are recorded as "uid key count params", so " tutorial_done 1 " matches that key
        // sent with count 1.
        await(() -> backend().events.toString().contains(" tutorial_done 1 "));
        // The extra wait gives a repeated send time to arrive before the count must be exactly
        // one.
        pass(500);
        assertEquals(1, backend().events.stream().filter(e -> e.contains("tutorial_done")).count());
        assertFalse(backend().events.toString().contains("no_type"));
    }

    /** Delivers a connectivity change to the receivers registered for it, as Android does: with the activity that registered them. */
    static void connectivityChanged(Activity game) {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // onReceive is called directly, so the receivers run synchronously on the test thread
        // rather than through a broadcast.
        for (BroadcastReceiver receiver : shadowOf(app()).getReceiversForIntent(change)) {
            receiver.onReceive(game, change);
        }
    }

    @Test
    public void aNetworkChangeRenewsTheTokenChecksForUpdatesAndLoadsTheConfig() throws Exception {
        AppActivity game = startGame().get();
        login();
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        String token = SdkGlobal.userInfo.token;
        // With no active network, a change must leave the token as it was.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        connectivityChanged(game);
        pass(500);
        assertEquals(token, SdkGlobal.userInfo.token);

        // Restoring the network, clearing configData and serving version 2.0 make the next change
        // renew the token, get a reload answer to the update check and load the config again.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        SystemCache.configData = null;
        backend().version = "2.0";
        // The finally restores version 1.0 even when the await fails, because later tests read the
        // same backend.
        try {
            connectivityChanged(game);
            await(() -> Cocos2dxHelper.restarts == 1);
        } finally {
            backend().version = "1.0";
        }
        assertNotEquals(token, SdkGlobal.userInfo.token);
        // After the restart no update may be left pending, and configData, cleared above, must be
        // loaded again.
        assertNull(SystemCache.pendingUpdate);
        await(() -> SystemCache.configData != null);
    }
}
