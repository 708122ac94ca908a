/*
 * Single callback that receives the parsed result together with any error from the request.
 */
package com.briritix.wozhua.request;

public interface RetrofitCallBackSin<T> {
    void onResponse(T t,Throwable error);
}
