package com.synedex.ecarvideocall.call.handlecall;

/**
 * The answer of one HttpUtils request, on the main thread. code names the request and its outcome
 * (for example "3021" a login reply, "3022" its failure).
 */
public interface HttpListener {

    void onSuccess(String code, String result);

    void onFailer(String code, String errorCode, String errorMessage);
}
