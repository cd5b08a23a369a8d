// Stand-in for Baidu map's HttpClient: only the result callback type and its error codes.
package com.baidu.mapapi.http;

public class HttpClient {

    public enum HttpStateError {
        NETWORK_ERROR,
        SERVER_ERROR
    }

    /** Receives the body of a finished request, or why it failed. */
    public abstract static class ProtoResultCallback {

        public abstract void onSuccess(String response);

        public abstract void onFailed(HttpStateError error);
    }
}
