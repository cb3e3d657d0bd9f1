package com.android.a.a;

/**
 * The answer of a backend request.
 */
public interface a {
    void exception(Exception e);

    void fail(String result, String info);

    void success(Object o, String result, String info);
}
