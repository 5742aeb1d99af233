/*
 * Wraps a config reply: success is kept as text rather than a boolean, and data holds the address,
 * which stays null until set.
 */
package com.synedex.ecarvideocall.call.data.local.bean.ws;

import java.io.Serializable;

public class WebSocketConfigBean implements Serializable {

    private String success;
    private WSConfigBean data;

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public WSConfigBean getData() {
        return data;
    }

    public void setData(WSConfigBean data) {
        this.data = data;
    }
}
