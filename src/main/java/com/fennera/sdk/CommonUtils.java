package com.fennera.sdk;

public class CommonUtils {

    /**
     * Gives a protocol-relative address ("//host/...") the http protocol; other addresses stay as they are.
     */
    public static String urlProtocolCheck(String url) {
        if (url != null && url.startsWith("//")) {
            return "http:" + url;
        }
        return url;
    }
}
