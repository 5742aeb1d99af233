package com.synedex.ecarvideocall.call.data.http;

/**
 * The answer of a RequestDao post, on the main thread.
 */
public interface RequestListener {

    void onSuccess(Object result);

    void onFailer(String error, String erroe);
}
