// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.AbortableFuture (in-process, see NIMClient).
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> {
    /**
     * The callback runs on the main thread.
     */
    void setCallback(RequestCallback<T> callback);

    /**
     * Returns false when the request has already completed.
     */
    boolean abort();
}
