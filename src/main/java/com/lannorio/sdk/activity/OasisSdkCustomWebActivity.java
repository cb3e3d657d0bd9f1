/*
 * Opens the configured custom web URL in a JS-bridge WebView and exposes three handlers to the
 * page: one for the player token, one to close the page and one for customer-service extras. Page
 * requests to pick files go to system content pickers; onActivityResult sends the picks back
 * through the stored WebView callbacks and then clears them. The view is padded for a left or
 * right screen notch. The page closes through closeWebPage on the back key or a JS request, and
 * that method may flag the device as banned first.
 */
package com.lannorio.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.lannorio.sdk.base.config.SdkConfig;
import com.lannorio.sdk.base.notchfit.NotchFitHelper;
import com.lannorio.sdk.base.notchfit.args.NotchProperty;
import com.lannorio.sdk.base.notchfit.listener.OnNotchReadyListener;
import com.lannorio.sdk.base.util.ActivityInitializer;
import com.lannorio.sdk.base.util.BaseUtils;
import com.lannorio.sdk.base.util.ResultNotifier;
import com.lannorio.sdk.base.util.SdkGlobal;

import java.lang.ref.WeakReference;

@SuppressLint("SetJavaScriptEnabled")
public class OasisSdkCustomWebActivity extends OasisSdkBaseActivity {
    public final String TAG = OasisSdkCustomWebActivity.class.getName();
    /**
     * type, resultCode and errorCode are only read by closeWebPage; they start as "", 0 and "".
     */
    String type = "";
    int resultCode = 0;
    String errorCode = "";
    ProgressBar progressBar;
    WeakHandler uiHandler;
    BridgeWebView webView;
    /**
     * filePathCallback is held from openImageChooser (request code 1) until onActivityResult
     * delivers the picked Uri, and filePathCallbacks does the same for request code 2.
     */
    public ValueCallback<Uri> filePathCallback;
    public ValueCallback<Uri[]> filePathCallbacks;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oasisgames_sdk_custom_web);

        // The handler keeps only a weak reference, so queued messages do not keep a finished
        // activity alive.
        uiHandler = new WeakHandler(this);
        new ActivityInitializer().init(this);

        progressBar = (ProgressBar) findViewById(R.id.oasisgames_sdk_custom_web_progressbar);
        url = SdkConfig.getInstance().getCustomWebUrl();
        BaseUtils.logInfo(TAG, "请求地址："+url);
        // With no URL the activity finishes before any WebView exists, so onDestroy finds webView
        // null and skips its teardown.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        // The wait screen stays up until WebClient.onPageFinished turns it off.
        setWaitScreen(true);
        initWebView();
        ((ViewGroup) findViewById(R.id.oasisgames_sdk_custom_webview)).removeAllViews();
        ((ViewGroup) findViewById(R.id.oasisgames_sdk_custom_webview)).addView(webView);

        NotchFitHelper.requestNotchProperty(this, null, new OnNotchReadyListener() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                ViewGroup root = (ViewGroup) findViewById(R.id.oasisgames_sdk_custom_webview);
                // A left or right cutout pads only that side by the notch height and keeps the
                // other paddings. Any other cutout side leaves the padding unchanged.
                if (notchProperty.isNotch()) {
                    if (notchProperty.getCutOutLocation() == NotchProperty.CutOutLocation.LEFT) {
                        root.setPadding(notchProperty.getNotchHeight(), root.getPaddingTop(), root.getPaddingRight(), root.getPaddingBottom());
                    } else if (notchProperty.getCutOutLocation() == NotchProperty.CutOutLocation.RIGHT) {
                        root.setPadding(root.getPaddingLeft(), root.getPaddingTop(), notchProperty.getNotchHeight(), root.getPaddingBottom());
                    }
                }
            }
        });
    }

    private void initWebView() {
        webView = new BridgeWebView(this);
        // The view is created in code and fills its parent container.
        webView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setDefaultHandler(new DefaultHandler());
        webView.setWebViewClient(new WebClient(webView));
        webView.setWebChromeClient(new ChromeClient());
        webView.loadUrl(url);
        // The page gets the logged-in token only while a user is set and the page's current URL
        // has the same origin as the configured URL; otherwise it gets an empty string.
        webView.registerHandler("getPlayerToken", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                BaseUtils.logInfo(TAG, "JS请求getPlayerToken：------"+data);
                if (SdkGlobal.userInfo != null && webView != null && isSameOrigin(webView.getUrl())) {
                    function.onCallBack(SdkGlobal.userInfo.token);
                } else {
                    function.onCallBack("");
                }
            }
        });
        // It closes the page without calling back to the JS side.
        webView.registerHandler("closeWebView", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                BaseUtils.logInfo(TAG, "JS请求closeWebView：------"+data);
                closeWebPage();
            }
        });

        webView.registerHandler("getCustomerServiceExtend", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(SdkGlobal.customerServiceExtend);
            }
        });
    }

    /**
     * Compares scheme and host, ignoring case, and port. Uri.getPort() gives -1 when no port is
     * written, so a page on port 8443 against a base with no port compares 8443 with -1 and fails.
     * Either URL being empty also fails.
     */
    private boolean isSameOrigin(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri base = Uri.parse(url);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(base.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(base.getHost())
                && page.getPort() == base.getPort();
    }

    /**
     * Stores the single-file callback and opens a picker for openable images under request code 1.
     */
    private void openImageChooser(ValueCallback<Uri> filePathCallback) {
        this.filePathCallback = filePathCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, getString(BaseUtils.getResourceId("string", "mobilegames_customer_notice10"))), 1);
    }

    /**
     * The multi-file callback is stored under request code 2, but only one image is ever sent back
     * to it.
     */
    private void openMultiImageChooser(ValueCallback<Uri[]> filePathCallback) {
        this.filePathCallbacks = filePathCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Test Image Chooser");
        startActivityForResult(chooserIntent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each request code delivers to its own callback exactly once and then nulls it. If the
        // callback is null the result is ignored.
        if (requestCode == 1) {
            if (filePathCallback == null)
                return;
            // A cancelled pick, or one with no data, sends null to the page.
            Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
            if (result == null)
                filePathCallback.onReceiveValue(result);
            else {
                // query the image's file path from the content uri
                String[] projection = new String[]{MediaStore.Images.Media.DATA};
                // The content Uri is turned into a file path from the DATA column, and that path
                // is passed back as a Uri; with no cursor, row or path, the content Uri itself is passed.
                Cursor c = getContentResolver().query(result, projection, null, null, null);
                String imagePath = null;
                if (c != null) {
                    int columnIndex = c.getColumnIndex(projection[0]);
                    if (c.moveToFirst() && columnIndex >= 0)
                        imagePath = c.getString(columnIndex);
                    c.close();
                }
                filePathCallback.onReceiveValue(imagePath == null ? result : Uri.parse(imagePath));
            }
            filePathCallback = null;
        } else if (requestCode == 2) {
            if (filePathCallbacks == null)
                return;
            // A cancel, a missing intent or a missing data string leaves results null, and the
            // page gets that null array.
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == RESULT_OK)
                if (intent != null) {
                    String dataString = intent.getDataString();
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }
            filePathCallbacks.onReceiveValue(results);
            filePathCallbacks = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy() and then set to null, so the
        // getPlayerToken check fails from then on.
        if (null != webView) {
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The progress bar follows page loading from 0 to 100.
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
            openImageChooser(filePathCallback);
        }

        public void openFileChooser(ValueCallback<Uri> filePathCallback) {
            openImageChooser(filePathCallback);
        }

        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType,
                                    String capture) {
            openImageChooser(filePathCallback);
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams chooserParams) {
            openMultiImageChooser(filePathCallback);
            return true;
        }
    }

    /**
     * Each override calls the bridge client's super method, so the JS bridge's own URL and page
     * handling still runs.
     */
    class WebClient extends BridgeWebViewClient {
        public WebClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // The error code and description are joined with no separator, so code -2 with "net
            // error" logs "-2net error".
            BaseUtils.logError(TAG, errorCode + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The first finished page clears the wait screen set in onCreate and hides the
            // progress bar.
            setWaitScreen(false);
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each page start shows the bar again and resets it to 0.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }
    }

    /**
     * Set in onCreate from SdkConfig; both loadUrl and isSameOrigin read it.
     */
    private String url;

    private void closeWebPage() {
        // The device is flagged as banned, and result 2 is sent, only when type is "4" and either
        // errorCode is "-13" or resultCode is 0. The page then finishes either way.
        if ("4".equals(type) &&
                ("-13".equals(errorCode) || resultCode == 0)) {
            SdkGlobal.deviceBanned = true;
            ResultNotifier.sendResult(2, "设备被封禁");
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns true after the super call, and the back key closes the page through
        // closeWebPage so the ban check runs.
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeWebPage();
        }
        return true;
    }

    public static class WeakHandler extends Handler {
        private WeakReference<OasisSdkCustomWebActivity> mOuter;
        public WeakHandler(OasisSdkCustomWebActivity f) {
            mOuter = new WeakReference<>(f);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has been garbage-collected are dropped.
            OasisSdkCustomWebActivity f = mOuter.get();
            if (f == null) {
                return;
            }
            switch (msg.what) {
            }
        }
    }
}
