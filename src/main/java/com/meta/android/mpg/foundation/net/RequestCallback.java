package com.meta.android.mpg.foundation.net;

/**
 * Receives the parsed reply of a request, or the failure, on the main thread.
 */
public interface RequestCallback<T> {

    void onSuccess(T data);

    void onFailure(String error);
}
