package com.synedex.ecarvideocall.call.data.http.post.ws;

import com.synedex.ecarvideocall.call.data.http.RequestDao;

/**
 * The socket server's address: posts carVersion, idCode, appName, version, authKey.
 */
public class WebSockeConfigDao extends RequestDao {

    @Override
    protected String getPath() {
        return "/ws/config";
    }

    @Override
    protected String[] getParamNames() {
        return new String[]{"carVersion", "idCode", "appName", "version", "authKey"};
    }
}
