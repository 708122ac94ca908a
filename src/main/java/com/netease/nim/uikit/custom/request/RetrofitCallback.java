/*
 * Two-outcome listener: onSuccess may receive null, and onFailure carries no details.
 */
package com.netease.nim.uikit.custom.request;

public interface RetrofitCallback<T>{
    void onSuccess(T bean);
    void onFailure();
}
