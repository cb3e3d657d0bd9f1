/*
 * Gives the game its entry points to the SDK: start-up, sign-in, event tracking, store products,
 * purchases, sharing and the SDK's own screens. Call init first. It keeps the application context,
 * reads the backend address and queues the config load. Sign-in and tracking queue blocking
 * HttpService calls on one worker thread. Sign-in results are posted back through a main-thread
 * Handler before they reach SystemCache.gameCallback. Purchases and shares call the store or share
 * API directly and answer on the calling thread. State is kept in static fields here and in
 * SdkGlobal and SystemCache, which HttpService and SdkConfig read.
 */
package com.lannorio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.android.vending.billing.PlayStore;
import com.facebook.share.ShareApi;
import com.lannorio.sdk.activity.OasisSdkCustomWebActivity;
import com.lannorio.sdk.activity.OasisSdkPermissionActivity;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.entity.UserInfo;
import com.lannorio.sdk.base.service.HttpService;
import com.lannorio.sdk.base.util.SdkGlobal;
import com.lannorio.sdk.base.utils.BaseUtils;
import com.lannorio.sdk.base.utils.SystemCache;
import com.lannorio.sdk.receiver.ConnectionChangeReceiver;
import com.lannorio.sdk.service.RegistrationIntentService;
import com.lannorio.sdk.vo.ProductInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's facade. Backend work runs on one worker thread; everything that reaches the game goes
 * through SystemCache.gameCallback on the main thread.
 */
public class OASISPlatform {
    /**
     * With a single thread, backend requests run one at a time in the order they were queued. So
     * the config load queued by init finishes before any sign-in or event queued after it.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Sign-in results are posted here so that the shared state and the game's reloadGame are
     * touched on the main thread.
     */
    private static final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Holds the application context, not the activity, so keeping it in a static field does not
     * hold a screen. installId reads it, so login and switchUser need init to have run first.
     */
    private static Context context;
    /**
     * Set by init and cleared by destroy, so a second destroy does nothing.
     */
    private static ConnectionChangeReceiver receiver;
    /**
     * The button showMenu added, or null. Every showMenu call first removes the old one, so at
     * most one is on screen.
     */
    private static View menu;
    /**
     * OasisSdkBaseActivity reads this in onCreate, so a change only affects SDK screens created
     * afterwards.
     */
    public static OASISPlatformConstant.Language language = OASISPlatformConstant.Language.EN;

    /**
     * Asks for the permissions through the SDK's screen, whose answer reaches
     * activity.onActivityResult(requestCode, ...).
     */
    public static void checkPermissions(Activity activity, int requestCode, String[] permissions, String[] notices,
                                        OASISPlatformConstant.Language language) {
        // The two arrays are paired by index: notices[i] is shown when permissions[i] is refused.
        Intent intent = new Intent(activity, OasisSdkPermissionActivity.class);
        intent.putExtra("permissions", permissions);
        intent.putExtra("notices", notices);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void init(Activity activity) {
        context = activity.getApplicationContext();
        try {
            // The backend address comes from the manifest meta-data entry. The app's versionName
            // is kept as SystemCache.pendingUpdate, which checkUpdate later sends as "version". A
            // missing package is only logged, and server keeps its earlier value.
            HttpService.getInstance().server = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.lannorio.sdk.server");
            SystemCache.pendingUpdate = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            BaseUtils.logDebug("OASISPlatform", "no package info " + e);
        }
        receiver = new ConnectionChangeReceiver();
        // Registered on this activity, so destroy must be given the same activity to unregister
        // it.
        activity.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        activity.startService(new Intent(activity, RegistrationIntentService.class));
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // No callback is passed; the only result is SystemCache.configData, which stays
                // null if the load fails.
                HttpService.getInstance().loadConfig(null);
            }
        });
        // This is set once the load is queued, not when it finishes, so configData can still be
        // null while ready is true.
        SystemCache.ready = true;
    }

    public static void destroy(Activity activity) {
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public static void setLanguage(Activity activity, OASISPlatformConstant.Language language) {
        OASISPlatform.language = language;
    }

    public static void setOASISPlatformInterfaceImpl(OASISPlatformInterface impl) {
        SystemCache.gameCallback = impl;
    }

    public static UserInfo getUserInfo() {
        return SdkGlobal.userInfo;
    }

    /**
     * Signs in to this install's guest account; the game gets the user by reloadGame.
     */
    public static void login(Activity activity, int type) {
        // login and switchUser differ only in the fresh flag sent to the backend.
        signIn(false);
    }

    /**
     * Signs in to a new guest account; the game gets the user by reloadGame.
     */
    public static void switchUser(Activity activity) {
        signIn(true);
    }

    private static void signIn(final boolean fresh) {
        // The install id is read on the calling thread, before the work is queued.
        final String installId = installId();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // This blocks on the worker. It returns null when the request fails or the backend
                // refuses it.
                final UserInfo user = HttpService.getInstance().login(installId, fresh);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure nothing is stored and any earlier user stays. The game is
                        // still told, with reloadGame(null).
                        if (user != null) {
                            SdkGlobal.userInfo = user;
                            // The same user is kept in several places. SdkGlobal.userInfo is what
                            // refresh renews. The userId is what events and the device token are
                            // sent with.
                            SystemCache.reloadParams = user;
                            com.lannorio.sdk.base.utils.UserInfo.getInstance().userId = user.uid;
                        }
                        SystemCache.gameCallback.reloadGame(user);
                    }
                });
            }
        });
    }

    private static String installId() {
        // The id is created once and kept in the private "oasis_sdk" preferences, so later logins
        // reuse the same guest account. apply writes it to disk in the background.
        SharedPreferences prefs = context.getSharedPreferences("oasis_sdk", Context.MODE_PRIVATE);
        String id = prefs.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", id).apply();
        }
        return id;
    }

    /**
     * Keeps the role as JSON for the customer-service page.
     */
    public static void setRoleInfo(RoleInfo role) {
        try {
            // The JSON text replaces any earlier role. If building it throws, the earlier value
            // stays and the error is only logged.
            SdkGlobal.customerServiceExtend = new JSONObject().put("serverId", role.serverId)
                    .put("serverName", role.serverName).put("serverType", role.serverType)
                    .put("roleName", role.roleName).put("roleId", role.roleId)
                    .put("level", role.level).put("vipLevel", role.vipLevel).toString();
        } catch (JSONException e) {
            BaseUtils.logDebug("OASISPlatform", "role " + e);
        }
    }

    public static void trackOnCreate(Activity activity) {
        // Each lifecycle tracker queues one event with count 1 and no params. Nothing reports back
        // to the caller.
        logEvent("onCreate", null, 1);
    }

    public static void trackOnStart(Activity activity) {
        logEvent("onStart", null, 1);
    }

    public static void trackOnStop(Activity activity) {
        logEvent("onStop", null, 1);
    }

    public static void trackOnRestart(Activity activity) {
        logEvent("onRestart", null, 1);
    }

    public static void trackOnPause(Activity activity) {
        logEvent("onPause", null, 1);
    }

    public static void trackOnResume(Activity activity) {
        logEvent("onResume", null, 1);
    }

    public static void trackOnDestroy(Activity activity) {
        logEvent("onDestroy", null, 1);
    }

    public static void logEvent(final String key, final Map<String, String> params, final int count) {
        // The params map is turned into JSON later, on the worker. Changes made to it after this
        // call can still be sent.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                HttpService.getInstance().logEvent(key, params, count);
            }
        });
    }

    /**
     * Answers a Map of product id to ProductInfo of the ids the store holds, or an error when it
     * holds none of them.
     */
    public static void getProductData(Activity activity, List<String> productIds, OasisCallback callback) {
        // A LinkedHashMap keeps the store's order. Ids the store does not know are left out
        // without notice; for example, asking for [a, b] when only a exists gives success with
        // just a. The error is sent only when no id matched.
        Map<String, ProductInfo> products = new LinkedHashMap<String, ProductInfo>();
        for (PlayStore.Product product : PlayStore.queryProducts(productIds)) {
            products.put(product.id, new ProductInfo(product.id, product.price, product.currencyCode, product.amountMicros));
        }
        if (products.isEmpty()) {
            callback.error("unknown products " + productIds);
        } else {
            callback.success(products);
        }
    }

    /**
     * Asks the game for the order's extension value, hands the purchase to the store and reports
     * its outcome by paymentCallback.
     */
    public static void purchase(Activity activity, final String productId, double price, final int count,
                                CurrencyCode currency) {
        // Price, count and currency reach the game as text; for example 4.99, 2 and USD become
        // "4.99", "2" and "USD".
        SystemCache.gameCallback.getExtendValue(productId, String.valueOf(price), String.valueOf(count), currency.name(),
                new OasisCallback() {
                    @Override
                    public void success(Object extendValue) {
                        // The game's value goes through String.valueOf, so null becomes "null".
                        String orderId = PlayStore.purchase(productId, count, String.valueOf(extendValue));
                        // An order id means done (-1, empty detail). A null id means failed (0,
                        // "unpaid").
                        SystemCache.gameCallback.paymentCallback(orderId, orderId != null ? -1 : 0,
                                orderId != null ? "" : "unpaid");
                    }

                    @Override
                    public void error(String errorMsg) {
                        // If the game's extension value fails, the purchase never reaches the
                        // store; the game gets code 0 with no order id.
                        SystemCache.gameCallback.paymentCallback(null, 0, errorMsg);
                    }
                });
    }

    public static void share(Activity activity, String title, String mediaPath, String content, String shareTarget) {
        boolean shared = ShareApi.share(title, mediaPath, content);
        // The payToken argument is always "". The result is -1 when shared, else 0 with "nothing
        // to share".
        SystemCache.gameCallback.shareCallback(shareTarget, shared ? -1 : 0, "", shared ? "" : "nothing to share");
    }

    /**
     * Shows or hides the floating menu button at a corner: 1 top left, 2 top right, 3 bottom left,
     * 4 bottom right. A tap opens customer service.
     */
    public static void showMenu(final Activity activity, int position, boolean show) {
        // The old button is removed first, so repeated calls replace it instead of stacking
        // buttons.
        if (menu != null && menu.getParent() != null) {
            ((ViewGroup) menu.getParent()).removeView(menu);
        }
        menu = null;
        if (!show) {
            return;
        }
        Button button = new Button(activity);
        button.setText(R.string.oasisgames_sdk_menu);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactCustomerService(activity);
            }
        });
        // 1 gives TOP|LEFT, 2 TOP|RIGHT, 3 BOTTOM|LEFT, 4 BOTTOM|RIGHT. Other values also land in
        // a corner: 5 gives bottom left and 0 top right.
        int gravity = (position <= 2 ? Gravity.TOP : Gravity.BOTTOM) | (position % 2 == 1 ? Gravity.LEFT : Gravity.RIGHT);
        // addContentView lays the button over the activity's content, and the FrameLayout params'
        // gravity places it in the corner.
        activity.addContentView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
        menu = button;
    }

    public static void contactCustomerService(Activity activity) {
        activity.startActivity(new Intent(activity, OasisSdkCustomWebActivity.class));
    }
}
