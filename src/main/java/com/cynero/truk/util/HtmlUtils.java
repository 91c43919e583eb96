/*
 * Returns a link's host, or null when the link lacks "://", fails URI parsing, or has no host; a
 * null link throws NullPointerException.
 */
package com.cynero.truk.util;

import android.text.TextUtils;

import java.net.URI;

public class HtmlUtils {
    public static String getHostnameFromLink(String link) {
        if (link.contains("://")) {
            try {
                URI uri = URI.create(link);
                if (!TextUtils.isEmpty(uri.getHost())) {
                    return uri.getHost();
                }
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        return null;
    }
}
