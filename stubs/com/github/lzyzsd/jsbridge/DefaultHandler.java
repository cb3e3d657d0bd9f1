package com.github.lzyzsd.jsbridge;

/**
 * Stand-in for JsBridge (not served): answers a call to a handler that is not registered with
 * an empty string.
 */
public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        // Answers an empty string, where JsBridge's DefaultHandler answers a fixed text and skips
        // a null callback.
        function.onCallBack("");
    }
}
