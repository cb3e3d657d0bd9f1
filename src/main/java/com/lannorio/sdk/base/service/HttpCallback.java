/*
 * HttpService.call reports exception on errors, fail with the error text, and success otherwise.
 */
package com.lannorio.sdk.base.service;

/**
 * The answer of a backend request.
 */
public interface HttpCallback {
    void exception(Exception e);

    void fail(String result, String info);

    void success(Object o, String result, String info);
}
