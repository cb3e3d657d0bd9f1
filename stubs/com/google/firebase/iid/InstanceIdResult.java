package com.google.firebase.iid;

/**
 * Stand-in for Firebase's instance id result (Firebase needs Google Play services, absent here).
 */
public interface InstanceIdResult {
    /**
     * Lacks getId(), which Firebase's InstanceIdResult also declares.
     */
    String getToken();
}
