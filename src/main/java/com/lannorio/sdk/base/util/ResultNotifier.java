/*
 * Reports a result code and message only by logging them, joined by a space.
 */
package com.lannorio.sdk.base.util;

public class ResultNotifier {
    public static void sendResult(int code, String message) {
        BaseUtils.logInfo("ResultNotifier", code + " " + message);
    }
}
