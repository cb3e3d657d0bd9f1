package com.facebook.share;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the social network the game shares to (not rebuilt): keeps each post it is handed
 * and refuses an empty one.
 */
public class ShareApi {
    public static final List<String> posts = new ArrayList<String>();

    /**
     * Returns the result at once as a boolean, where Facebook's ShareApi reports through a
     * callback.
     */
    public static boolean share(String title, String mediaPath, String content) {
        String post = (mediaPath == null ? "" : mediaPath) + (content == null ? "" : content);
        if (post.isEmpty()) {
            return false;
        }
        posts.add(post);
        return true;
    }
}
