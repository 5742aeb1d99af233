/*
 * Holds a list of YeMaServiceItem entries that starts null; the getter hands back the same list it
 * was given.
 */
package com.synedex.ecarvideocall.call.Bean;

import java.io.Serializable;
import java.util.ArrayList;

public class JunjieServiceItem implements Serializable {

    private ArrayList<YeMaServiceItem> proItemList;

    public ArrayList<YeMaServiceItem> getProItemList() {
        return proItemList;
    }

    public void setProItemList(ArrayList<YeMaServiceItem> proItemList) {
        this.proItemList = proItemList;
    }
}
