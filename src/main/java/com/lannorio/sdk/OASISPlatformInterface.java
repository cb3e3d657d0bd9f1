/*
 * Callbacks the game implements and registers through setOASISPlatformInterfaceImpl; OASISPlatform
 * calls them.
 */
package com.lannorio.sdk;

import com.lannorio.sdk.base.entity.FBPageInfo;
import com.lannorio.sdk.base.entity.UserInfo;

/**
 * What the SDK reports to the game. Codes: -1 done, 0 failed, 4 cancelled.
 */
public interface OASISPlatformInterface {
    /**
     * Receives null when sign-in failed.
     */
    void reloadGame(UserInfo userInfo);

    void quitApplication(int code, String message);

    /**
     * The game answers through the callback. On success the value becomes the order's extension
     * text; on error the purchase ends with code 0.
     */
    void getExtendValue(String productId, String price, String count, String currency, OasisCallback callback);

    void connectCallback(String platform, int result, String message, UserInfo userInfo, String detail);

    void deviceTokenCallback(String token);

    void fbFriendsListCallback(int type, int status, FBPageInfo pageInfo);

    void fbRequestCallback(int type, int status, String detail);

    void fbShareCallback(int status, int type, String detail);

    /**
     * purchase sends -1 with the order id, or 0 with a null id.
     */
    void paymentCallback(String orderId, int resultCode, String detail);

    void shareCallback(String shareTarget, int result, String payToken, String detail);

    void vkFriendsListCallback(int status, String friends, String next, String detail);
}
