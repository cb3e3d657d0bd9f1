/*
 * Client for the backend. call builds a form body, posts it to server + path and parses the JSON
 * answer. The other methods each name a path and copy fields from the answer into the shared state
 * in SdkGlobal, SystemCache and BaseUtils. A failed or refused request gives null, and the method
 * then leaves the state it would have set as it was.
 */
package com.lannorio.sdk.base.service;

import com.lannorio.sdk.base.entity.UserInfo;
import com.lannorio.sdk.base.util.SdkGlobal;
import com.lannorio.sdk.base.utils.BaseUtils;
import com.lannorio.sdk.base.utils.SystemCache;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The SDK's client of the publisher's backend. Each call blocks: run it off the main thread.
 * Requests are form posts to server + path; answers are JSON, with "error" when refused.
 */
public class HttpService {
    /**
     * Created lazily; getInstance is synchronized so that only one instance is made.
     */
    private static HttpService instance;

    /** The backend's address, from the manifest's setting. */
    public String server = "";

    public static synchronized HttpService getInstance() {
        if (instance == null) {
            instance = new HttpService();
        }
        return instance;
    }

    /**
     * Posts the pairs and reports to the callback, if any. Returns the answer, or null when the
     * request failed or was refused.
     */
    JSONObject call(String path, HttpCallback callback, String... pairs) {
        try {
            // Every request starts with net=, taken from BaseUtils.network.
            StringBuilder body = new StringBuilder("net=").append(URLEncoder.encode(BaseUtils.network, "UTF-8"));
            // pairs are read two at a time, key then value. Only values are URL-encoded, so keys
            // must be plain text. A null value is sent empty; for example, "fresh", "1" becomes
            // &fresh=1.
            for (int i = 0; i < pairs.length; i += 2) {
                body.append('&').append(pairs[i]).append('=')
                        .append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
            // Connecting and reading each give up after 10 seconds.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Turning on output makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // An HTTP error status makes getInputStream throw, which lands in the catch below.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            JSONObject answer = new JSONObject(text.toString("UTF-8"));
            // An answer carrying "error" counts as refused, even when the HTTP request itself
            // succeeded.
            if (answer.has("error")) {
                BaseUtils.logDebug("HttpService", path + " refused: " + answer.getString("error"));
                if (callback != null) {
                    callback.fail(answer.getString("error"), path);
                }
                return null;
            }
            if (callback != null) {
                callback.success(answer, "ok", path);
            }
            return answer;
        } catch (Exception e) {
            // Timeouts, malformed URLs and unparsable JSON all end here: the callback gets
            // exception and the caller gets null.
            BaseUtils.logDebug("HttpService", path + " failed: " + e);
            if (callback != null) {
                callback.exception(e);
            }
            return null;
        }
    }

    /**
     * Signs in to this install's guest account, or to a new one when fresh is set.
     */
    public UserInfo login(String installId, boolean fresh) {
        // The referrer comes from the utils UserInfo singleton.
        JSONObject answer = call("login", null, "install", installId, "fresh", fresh ? "1" : "0",
                "referrer", com.lannorio.sdk.base.utils.UserInfo.getInstance().getReferrer());
        if (answer == null) {
            return null;
        }
        UserInfo user = new UserInfo();
        // optString gives "" for a key the answer lacks.
        user.uid = answer.optString("uid");
        user.token = answer.optString("token");
        user.username = answer.optString("username");
        return user;
    }

    /**
     * Renews the signed-in user's session token.
     */
    public void refresh() {
        // The token is changed in place on the shared user object, so SdkGlobal.userInfo sees the
        // new one. Without a signed-in user nothing is sent.
        UserInfo user = SdkGlobal.userInfo;
        if (user == null) {
            return;
        }
        JSONObject answer = call("refresh", null, "uid", user.uid, "token", user.token);
        if (answer != null) {
            user.token = answer.optString("token");
        }
    }

    /**
     * Asks whether the pending game version must reload; needsReload() tells the answer.
     */
    public void checkUpdate(HttpCallback callback) {
        JSONObject answer = call("update", callback, "version", SystemCache.pendingUpdate);
        if (answer != null) {
            // optBoolean gives false when the key is missing. On failure the flag keeps its
            // earlier value.
            BaseUtils.reload = answer.optBoolean("reload");
        }
    }

    public void loadConfig(HttpCallback callback) {
        JSONObject answer = call("config", callback);
        if (answer != null) {
            Map<String, String> config = new HashMap<String, String>();
            // Every value is stored as text through optString; a nested object becomes its JSON
            // text.
            for (Iterator<String> keys = answer.keys(); keys.hasNext(); ) {
                String key = keys.next();
                config.put(key, answer.optString(key));
            }
            // The whole map is assigned at once, so readers see either the old map or the complete
            // new one.
            SystemCache.configData = config;
        }
    }

    public void registerDeviceToken(String token, HttpCallback callback) {
        // The uid is whatever signIn last stored.
        call("token", callback, "uid", com.lannorio.sdk.base.utils.UserInfo.getInstance().userId, "token", token);
    }

    public void logEvent(String key, Map<String, String> params, int count) {
        // Params are sent as JSON text, "" when null, and the count as a decimal number.
        call("event", null, "uid", com.lannorio.sdk.base.utils.UserInfo.getInstance().userId, "key", key,
                "count", String.valueOf(count), "params", params == null ? "" : new JSONObject(params).toString());
    }
}
