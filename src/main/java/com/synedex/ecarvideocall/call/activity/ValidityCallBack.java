package com.synedex.ecarvideocall.call.activity;

/**
 * The SDK's answer to the host app's calls on VideoSettingsManager.
 */
public interface ValidityCallBack {

    void response(String serviceValidity, String data);

    void error(String errorCode, String errorMessage);
}
