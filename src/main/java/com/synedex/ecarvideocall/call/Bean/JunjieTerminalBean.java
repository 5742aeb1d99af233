/*
 * A mutable, Serializable record of one terminal: String fields behind plain getters and setters
 * that check nothing, all null until set. With no declared serialVersionUID, changing a field
 * alters its serialized form.
 */
package com.synedex.ecarvideocall.call.Bean;

import java.io.Serializable;

public class JunjieTerminalBean implements Serializable {

    private String terminalId;
    private String imei;
    private String mobile;
    private String cid;

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
}
