/*
 * Drives the whole app in one JVM: main runs the run test through JUnit, and run fills the store,
 * starts the game and replays the messages file. The other test classes share the static helpers
 * here through a static import. reset puts the SDK's static state back, and startGame takes a new
 * install through the splash and the permission screen to the game's activity. pass, await and lua
 * move the main looper forward and collect what reached the engine. Background work runs on real
 * threads, so the helpers sleep briefly before idling the looper.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.android.vending.billing.PlayStore;
import com.lannorio.backend.BackendServer;
import com.lannorio.sdk.OASISPlatformInterface;
import com.lannorio.sdk.activity.OasisSdkBaseActivity;
import com.lannorio.sdk.activity.OasisSdkPermissionActivity;
import com.lannorio.sdk.base.util.SdkGlobal;
import com.lannorio.sdk.base.utils.BaseUtils;
import com.lannorio.sdk.base.utils.SystemCache;
import com.lannorio.sdk.base.utils.UserInfo;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric, its host: starts the backend stand-in, launches the launcher
 * activity, grants the permission it asks for, lets the splash time pass, then hands each line
 * of the messages file to SDKManager.messageByLua as the engine would and prints what reaches
 * Lua. Activities the app starts are started. Properties: messages, the file; store, products
 * for the store's catalogue as id=price,... (USD).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    /**
     * The port the local backend listens on; ScreensTest loads a page on 18081 to get a different
     * origin.
     */
    static final int BACKEND_PORT = 18080;

    public static void main(String[] args) {
        // Exits with 0 when every test passed and 1 otherwise, after printing each failure's stack
        // trace.
        Result result = JUnitCore.runClasses(AppRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // An unset property splits into one empty string, which is skipped. "gold=0.99" adds id
        // gold at "$0.99" with 990000 micros; the amount is rounded, not truncated, from the
        // double product.
        for (String product : System.getProperty("store", "").split(",")) {
            if (product.isEmpty()) {
                continue;
            }
            String[] idPrice = product.split("=");
            PlayStore.addProduct(idPrice[0], "$" + idPrice[1], "USD", Math.round(Double.parseDouble(idPrice[1]) * 1000000));
        }
        startGame();
        for (String message : Files.readAllLines(Paths.get(System.getProperty("messages")))) {
            if (message.trim().isEmpty()) {
                continue;
            }
            System.out.println("Lua -> " + message);
            // Each line goes to the SDK as the engine would send it. The 20 rounds of 200 ms that
            // follow give the SDK four seconds of main-thread time to answer.
            SDKManager.messageByLua(1, message);
            for (int i = 0; i < 20; i++) {
                pass(200);
                for (String reply : lua()) {
                    System.out.println("Lua <- " + reply);
                }
                // The counter is cleared after printing, so each restart request is reported once.
                if (Cocos2dxHelper.restarts > 0) {
                    System.out.println("engine asked to restart the game");
                    Cocos2dxHelper.restarts = 0;
                }
                runStartedServices();
                // Only one started activity is taken per round, and it is set up so that its own
                // lifecycle runs.
                Intent started = shadowOf(app()).getNextStartedActivity();
                if (started != null) {
                    System.out.println("started " + started);
                    Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                            .asSubclass(Activity.class), started).setup();
                }
            }
        }
        System.out.println("done");
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The backend stand-in, at the app's version. */
    static BackendServer backend() throws Exception {
        // Each call goes through BackendServer.start with the same port and version; the tests
        // read the recorded tokens and referrers from what it returns.
        return BackendServer.start(BACKEND_PORT, "1.0");
    }

    /** Lets the given time pass on the main thread, with the workers given a moment. */
    static void pass(long millis) throws InterruptedException {
        // The real sleep lets worker threads post their results before the paused looper's clock
        // moves on; pass(0) runs only what is already due.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main thread until the condition holds, for ten seconds at most. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Runs up to 1000 rounds of a 10 ms sleep and an idle. The condition is checked once more
        // afterwards, so a success in the last round still passes. Exceptions from the condition
        // propagate.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }

    /** The strings that reached Lua since the last call. */
    static List<String> lua() {
        // Takes a copy before removing, so each string is handed out once.
        List<String> got = new ArrayList<String>(Cocos2dxLuaJavaBridge.received);
        Cocos2dxLuaJavaBridge.received.removeAll(got);
        return got;
    }

    /** Hands Lua's message to the SDK and waits for the first reply that reaches Lua. */
    static String luaReply(String message) throws Exception {
        SDKManager.messageByLua(1, message);
        await(() -> !Cocos2dxLuaJavaBridge.received.isEmpty());
        // Any other replies that arrived in the same batch are drained by lua() and dropped.
        return lua().get(0);
    }

    /** Leaves the SDK as a new process would have it. */
    static void reset() throws Exception {
        // Static fields keep their values from one test to the next, so every test that starts the
        // app begins here, with the backend started first.
        backend();
        SDKManager.mInstance = null;
        SdkGlobal.userInfo = null;
        SdkGlobal.customerServiceExtend = "";
        SystemCache.ready = false;
        SystemCache.pendingUpdate = null;
        SystemCache.gameCallback = null;
        SystemCache.reloadParams = null;
        SystemCache.configData = null;
        BaseUtils.reload = false;
        OasisSdkBaseActivity.inFront = 0;
        // The UserInfo instance can't be replaced from here, so its fields are cleared instead.
        UserInfo.getInstance().userId = "";
        UserInfo.getInstance().setReferrer("");
        Cocos2dxLuaJavaBridge.received.clear();
        Cocos2dxHelper.restarts = 0;
    }

    /** Answers the SDK's permission screen that the splash opened, as a user who grants or refuses. */
    static void answerPermission(Activity splash, boolean grant) {
        // The splash asked for the permission screen for a result, and that request's intent is
        // used to build the screen.
        ShadowActivity.IntentForResult request = shadowOf(splash).getNextStartedActivityForResult();
        ActivityController<OasisSdkPermissionActivity> controller =
                Robolectric.buildActivity(OasisSdkPermissionActivity.class, request.intent).setup();
        Activity screen = controller.get();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        if (grant) {
            // Granting comes before the result callback, so the screen's own permission checks
            // already see the grant.
            shadowOf(app()).grantPermissions(asked);
        }
        int[] results = new int[asked.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The screen gets its answer as the system would deliver it, with every permission granted
        // or every one denied.
        screen.onRequestPermissionsResult(1, asked, results);
        controller.pause().stop().destroy();
        // The screen is torn down first, and then its result code and intent go back to the splash
        // as its activity result.
        shadowOf(splash).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Starts the app as a new user who grants the permission; hands back the game's activity. */
    static ActivityController<AppActivity> startGame() throws Exception {
        reset();
        // Storage is mounted on every start because ObbTest changes it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LaunchActivity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        answerPermission(splash, true);
        // 2.5 s of main-thread time lets the splash's wait pass before it starts the next
        // activity.
        pass(2500);
        Intent next = shadowOf(app()).getNextStartedActivity();
        System.out.println("in front: " + next.getComponent().getClassName() + (splash.isFinishing() ? ", splash finished" : ""));
        // After clearing, later getNextStartedActivity calls see only activities started from here
        // on.
        shadowOf(app()).clearNextStartedActivities();
        // The game's activity is built from the intent the splash started it with.
        return Robolectric.buildActivity(AppActivity.class, next).setup();
    }

    /** Runs each service that the app started. */
    static void runStartedServices() throws Exception {
        // The queue is read again on every pass, so a service started by another one in this loop
        // also runs; each gets start id 1.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                    .create().startCommand(0, 1);
        }
    }

    /** Records each call the SDK makes to the game, as "method arg arg ...", and passes it on. */
    static List<String> recordGameCalls() {
        final List<String> calls = new ArrayList<String>();
        final OASISPlatformInterface game = SystemCache.gameCallback;
        // Must be called after startGame: it wraps whatever callback is set and forwards every
        // call to it. A tweet result, for example, is recorded as "shareCallback twitter -1 42 ",
        // where an empty last argument leaves the trailing space.
        SystemCache.gameCallback = (OASISPlatformInterface) Proxy.newProxyInstance(game.getClass().getClassLoader(),
                new Class<?>[]{OASISPlatformInterface.class}, (proxy, method, params) -> {
                    StringBuilder call = new StringBuilder(method.getName());
                    for (Object param : params) {
                        call.append(' ').append(param);
                    }
                    calls.add(call.toString());
                    // Returning the real result keeps the game's behaviour unchanged while the
                    // call is recorded.
                    return method.invoke(game, params);
                });
        return calls;
    }
}
