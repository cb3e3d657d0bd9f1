/*
 * Tests the SDK's customer-service web page and its country picker under Robolectric. The page is
 * opened the way Lua asks for it, and its WebView is driven through the JavaScript bridge and the
 * shadow WebView clients. The picker is driven through its list and through its SideBar with
 * synthesized touches. Media answers image lookups, so the file chooser's conversion of URIs to
 * paths can be checked.
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lua.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Insets;
import android.net.Uri;
import android.os.SystemClock;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.lannorio.sdk.activity.OasisSdkCountryListActivity;
import com.lannorio.sdk.activity.OasisSdkCustomWebActivity;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.util.SdkGlobal;
import com.lannorio.sdk.base.utils.SystemCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** The media store, as far as the page's image chooser reads it. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{"/sdcard/DCIM/" + uri.getLastPathSegment() + ".png"});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Opens customer service as Lua asks for it, with the config loaded; hands back the page. */
    static OasisSdkCustomWebActivity contactService() throws Exception {
        // The page's address comes from the backend's config, so this waits until the config has
        // loaded.
        await(() -> SystemCache.configData != null);
        // Type 108 asks for customer service; pass(0) lets that request start the page, whose
        // intent is then used to build it.
        SDKManager.messageByLua(1, "{\"type\":108}");
        pass(0);
        Intent page = shadowOf(app()).getNextStartedActivity();
        return Robolectric.buildActivity(OasisSdkCustomWebActivity.class, page).setup().get();
    }

    static WebView webView(Activity page) {
        // The WebView is the first child of the container with this id, not the view with the id
        // itself.
        return (WebView) ((ViewGroup) page.findViewById(R.id.oasisgames_sdk_custom_webview)).getChildAt(0);
    }

    /** What the page's JavaScript gets from the named handler. */
    static String js(WebView web, String handler) throws Exception {
        ((BridgeWebView.Bridge) shadowOf(web).getJavascriptInterface("WebViewJavascriptBridge")).callHandler(handler, "", "7");
        // The handler was called with empty data and callback id "7". Its answer comes back as a
        // WebViewJavascriptBridge_onResponse call with that id, read here as the last evaluated
        // script.
        pass(0);
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    @Test
    public void customerServiceOpensTheConfiguredPageBehindAWaitScreen() throws Exception {
        startGame();
        OasisSdkCustomWebActivity page = contactService();
        WebView web = webView(page);
        // The first load is the configured custom_web_url, and a wait dialog stays up until the
        // page reports that it has finished.
        assertEquals(SystemCache.configData.get("custom_web_url"), shadowOf(web).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Without config the page has nothing to load and finishes on creation.
        SystemCache.configData.clear();
        assertTrue(Robolectric.buildActivity(OasisSdkCustomWebActivity.class).setup().get().isFinishing());
    }

    @Test
    public void thePageGetsTheTokenOnlyOnItsOriginAndTheRoleAndCanClose() throws Exception {
        startGame();
        luaReply("{\"type\":1}");
        // Type 8 reports the role. The page later gets it back as JSON inside a JavaScript string,
        // which is why its quotes appear escaped.
        SDKManager.messageByLua(1, "{\"type\":8,\"region\":\"1\",\"regionName\":\"S1\",\"serverType\":\"pvp\","
                + "\"name\":\"Hero\",\"uid\":\"r1\",\"level\":3,\"vip\":2}");
        OasisSdkCustomWebActivity page = contactService();
        WebView web = webView(page);
        assertEquals("WebViewJavascriptBridge_onResponse(\"7\",\"" + SdkGlobal.userInfo.token + "\")", js(web, "getPlayerToken"));
        assertTrue(js(web, "getCustomerServiceExtend").contains("\\\"roleName\\\":\\\"Hero\\\""));
        // Port 18081 differs from the backend's 18080, so the page now has another origin and gets
        // an empty token.
        web.loadUrl("http://127.0.0.1:18081/service");
        assertEquals("WebViewJavascriptBridge_onResponse(\"7\",\"\")", js(web, "getPlayerToken"));
        // closeWebView ends the activity, and the back key below does the same.
        js(web, "closeWebView");
        assertTrue(page.isFinishing());

        OasisSdkCustomWebActivity again = contactService();
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }

    @Test
    public void aPickedImageOrACancelAnswersThePagesFileChooser() throws Exception {
        startGame();
        Robolectric.setupContentProvider(Media.class, "media");
        OasisSdkCustomWebActivity page = contactService();
        WebView web = webView(page);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<Object> answers = new ArrayList<Object>();
        ValueCallback<Uri[]> many = uris -> answers.add(Arrays.toString(uris));
        ValueCallback<Uri> one = answers::add;
        // The single-URI openFileChooser is looked up by name on the client's class and called by
        // reflection.
        java.lang.reflect.Method openOne = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
        openOne.setAccessible(true);

        // Each chooser starts a picker activity, whose result is delivered straight back to the
        // page.
        chrome.onShowFileChooser(web, many, null);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/3")));
        chrome.onShowFileChooser(web, many, null);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        openOne.invoke(chrome, one);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/4")));
        openOne.invoke(chrome, one);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        openOne.invoke(chrome, one);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://photos/5")));
        // In order: the many-URI callback gets the array, and a cancel gives null to either
        // callback. A media URI reaches the one-URI callback as the provider's file path, and a
        // URI outside the media authority is passed through as it is.
        assertEquals("[[content://media/external/images/3], null, /sdcard/DCIM/4.png, null, content://photos/5]", answers.toString());
    }

    @Test
    public void tappingTheMenuOpensCustomerService() throws Exception {
        AppActivity game = startGame().get();
        luaReply("{\"type\":1}");
        // Sign-in and 2.5 s of main-thread time come before the menu is tapped.
        pass(2500);
        SignInTest.menu(game).performClick();
        assertEquals(OasisSdkCustomWebActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePageIsPaddedOnTheSideOfACutoutOnly() throws Exception {
        startGame();
        OasisSdkCustomWebActivity page = contactService();
        View decor = page.getWindow().getDecorView();
        View root = page.findViewById(R.id.oasisgames_sdk_custom_webview);
        // No cutout gives no padding; a cutout inset of 90 on the right, from Insets.of(left, top,
        // right, bottom), pads only the right side.
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder().build());
        assertEquals("0 0", root.getPaddingLeft() + " " + root.getPaddingRight());
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(0, 0, 90, 0), null, null, null, null)).build());
        assertEquals("0 90", root.getPaddingLeft() + " " + root.getPaddingRight());
    }

    static void touch(View view, int action, float y) {
        // The down time and the event time are both now; x is fixed at 5, so only y picks the
        // letter.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, y, 0));
    }

    @Test
    public void theCountryPickerListsJumpsAndReturnsTheCallingCode() throws Exception {
        reset();
        OasisSdkCountryListActivity picker = Robolectric.buildActivity(OasisSdkCountryListActivity.class).setup().get();
        android.widget.Toolbar toolbar = picker.findViewById(R.id.oasisgames_sdk_toolbar);
        assertEquals("Country or region", toolbar.getTitle());
        ListView list = picker.findViewById(R.id.oasisgames_sdk_country_list);
        StringBuilder rows = new StringBuilder();
        // A row shows its catalog header only when it starts a new letter, so China, which follows
        // Canada, has none.
        for (int i = 0; i < 5; i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView header = row.findViewById(R.id.oasisgames_sdk_country_catalog);
            rows.append(header.getVisibility() == View.VISIBLE ? header.getText() + ":" : "")
                    .append(((TextView) row.findViewById(R.id.oasisgames_sdk_country_name)).getText()).append(' ');
        }
        assertEquals("A:Australia B:Brazil C:Canada China F:France ", rows.toString());

        View sideBar = picker.findViewById(R.id.oasisgames_sdk_country_sidebar);
        TextView letter = picker.findViewById(R.id.oasisgames_sdk_country_dialog);
        // The SideBar splits its height into 27 rows, so 7.5 rows down is the middle of index 7,
        // "G".
        float row = sideBar.getHeight() / 27f;
        touch(sideBar, MotionEvent.ACTION_DOWN, row * 7.5f);
        assertEquals("G " + View.VISIBLE, letter.getText() + " " + letter.getVisibility());
        assertEquals(5, list.getSelectedItemPosition());
        // 24.5 rows down is index 24, "X", and the selection stays at 5.
        touch(sideBar, MotionEvent.ACTION_MOVE, row * 24.5f);
        assertEquals(5, list.getSelectedItemPosition());
        touch(sideBar, MotionEvent.ACTION_UP, row * 24.5f);
        assertEquals(View.INVISIBLE, letter.getVisibility());

        // Row 2 is Canada; picking it returns RESULT_OK with "1" as country_number and closes the
        // picker.
        list.performItemClick(null, 2, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("1", shadowOf(picker).getResultIntent().getStringExtra("country_number"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void theCountryPickersBackIconClosesIt() throws Exception {
        reset();
        java.util.Locale locale = java.util.Locale.getDefault();
        // The picker is created under Turkish, whose case rules map i to a dotted capital İ. The
        // previous default is put back in finally, so later tests run under it.
        java.util.Locale.setDefault(new java.util.Locale("tr"));
        OasisSdkCountryListActivity picker;
        try {
            picker = Robolectric.buildActivity(OasisSdkCountryListActivity.class).setup().get();
        } finally {
            java.util.Locale.setDefault(locale);
        }
        ViewGroup toolbar = picker.findViewById(R.id.oasisgames_sdk_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The back icon is the toolbar's ImageButton, and clicking it must finish the picker.
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(picker.isFinishing());
    }
}
