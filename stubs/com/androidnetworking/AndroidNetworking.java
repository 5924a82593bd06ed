// Small working replacement for the Fast Android Networking client (not served here): a real HTTP
// GET on a background thread, the JSON answer parsed and delivered on the main thread.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public final class AndroidNetworking {
    private AndroidNetworking() {
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    /** Requests with this tag that have not answered yet deliver nothing. */
    public static void cancel(Object tag) {
        ANRequest.cancel(tag);
    }
}
