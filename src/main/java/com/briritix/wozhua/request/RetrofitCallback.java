/*
 * Callback split into a success path that carries the result and a failure path with no details.
 */
package com.briritix.wozhua.request;

public interface RetrofitCallback<T> {
    void onSuccess(T t);
    void onFailure();
}
