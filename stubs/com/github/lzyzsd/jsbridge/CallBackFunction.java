package com.github.lzyzsd.jsbridge;

/**
 * Stand-in for JsBridge (not served): hands a handler's answer back to the page.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
