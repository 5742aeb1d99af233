/*
 * One service item: two strings and a used flag behind plain accessors, with the strings null and
 * the flag false until set; JunjieServiceItem holds a list of these items.
 */
package com.synedex.ecarvideocall.call.Bean;

import java.io.Serializable;

public class YeMaServiceItem implements Serializable {

    private String itemCode;
    private String serviceAbility;
    private boolean used;

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getServiceAbility() {
        return serviceAbility;
    }

    public void setServiceAbility(String serviceAbility) {
        this.serviceAbility = serviceAbility;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }
}
