/*
 * Builds a URL by adding each parameter after '?' the first time and '&' after that; a URL that
 * already has a '?' starts with '&'. Example: "/p" then addParam("k", "a b") gives "/p?k=a%20b".
 */
package com.ss.union.gamecommon.util;

import android.net.Uri;

/** Appends query-encoded parameters to a URL. */
public class UrlBuilder {
    private final StringBuilder url;
    private boolean hasQuery;

    public UrlBuilder(String url) {
        this.url = new StringBuilder(url);
        this.hasQuery = url.indexOf('?') >= 0;
    }

    public void addParam(String name, String value) {
        url.append(hasQuery ? '&' : '?').append(Uri.encode(name)).append('=').append(Uri.encode(value));
        hasQuery = true;
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
