/*
 * The signed-in user's fields, copied from the login answer by HttpService.
 */
package com.lannorio.sdk.base.entity;

/**
 * The signed-in user.
 */
public class UserInfo {
    public String uid;
    public String token;
    public String username;
}
