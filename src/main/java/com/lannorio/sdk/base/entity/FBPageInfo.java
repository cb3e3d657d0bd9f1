/*
 * An empty type passed to the game by fbFriendsListCallback.
 */
package com.lannorio.sdk.base.entity;

public class FBPageInfo {
}
