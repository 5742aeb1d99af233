/*
 * A plain mutable record of one device: String fields behind getters and setters that check
 * nothing, so every field starts null and any value is stored as given. PeccanyInquiryActivity
 * reads one back from preferences under DEVICE_INFO, casts it to this type and uses its car code
 * and device type. When no bean is stored, both values are taken as empty strings. DeviceListBean
 * carries a list of these records.
 */
package com.synedex.ecarvideocall.call.Bean;

import java.io.Serializable;

/**
 * There is no declared serialVersionUID, so changing the fields changes the serialized form that
 * stored copies were written with.
 */
public class DeviceBean implements Serializable {

    private String mode;
    private String imei;
    private String iccid;
    private String deviceId;
    private String mobile;
    private String carCode;
    private String deviceType;
    private String spCode;
    private String businessCode;
    private String productId;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * PeccanyInquiryActivity passes this value to the violation inquiry as the car code.
     */
    public String getCarCode() {
        return carCode;
    }

    public void setCarCode(String carCode) {
        this.carCode = carCode;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getSpCode() {
        return spCode;
    }

    public void setSpCode(String spCode) {
        this.spCode = spCode;
    }

    public String getBusinessCode() {
        return businessCode;
    }

    public void setBusinessCode(String businessCode) {
        this.businessCode = businessCode;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
