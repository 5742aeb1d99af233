package com.synedex.ecarvideocall.call.data.http;

import com.synedex.ecarvideocall.call.handlecall.HttpListener;
import com.synedex.ecarvideocall.call.utils.HttpUtils;

/**
 * One backend request: a subclass names its path and its parameters. The reply reaches the
 * listener on the main thread: the body to onSuccess, a failure to onFailer(status or "-1", message).
 */
public abstract class RequestDao {

    private RequestListener requestListener;

    protected abstract String getPath();

    protected abstract String[] getParamNames();

    /**
     * @param tag not read
     */
    public void setRequestListener(RequestListener listener, Object tag) {
        this.requestListener = listener;
    }

    public void getRequestInfoByPost(String... values) {
        String[] names = getParamNames();
        Object[] params = new Object[names.length * 2];
        for (int i = 0; i < names.length; i++) {
            params[2 * i] = names[i];
            params[2 * i + 1] = i < values.length ? values[i] : null;
        }
        final RequestListener listener = requestListener;
        HttpUtils.post(getPath(), "", "", new HttpListener() {
            @Override
            public void onSuccess(String code, String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onFailer(String code, String errorCode, String errorMessage) {
                listener.onFailer(errorCode, errorMessage);
            }
        }, params);
    }
}
