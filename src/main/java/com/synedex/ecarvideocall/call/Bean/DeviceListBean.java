/*
 * Wraps a list of DeviceBean entries that is null until set; the getter returns the same list it
 * was given, not a copy.
 */
package com.synedex.ecarvideocall.call.Bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DeviceListBean implements Serializable {

    private ArrayList<DeviceBean> device;

    public ArrayList<DeviceBean> getDevice() {
        return device;
    }

    public void setDevice(ArrayList<DeviceBean> device) {
        this.device = device;
    }
}
