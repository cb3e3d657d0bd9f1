package com.github.lzyzsd.jsbridge;

import android.webkit.WebViewClient;

/**
 * Stand-in for JsBridge (not served): the client of a BridgeWebView.
 */
public class BridgeWebViewClient extends WebViewClient {
    protected final BridgeWebView webView;

    /**
     * Overrides nothing, where JsBridge's client intercepts the bridge URLs and injects its script
     * once the page has loaded.
     */
    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }
}
