/*
 * The answer to an SDK request: success with a result, or error with a message.
 */
package com.lannorio.sdk;

public interface OasisCallback {
    void success(Object response);

    void error(String errorMsg);
}
