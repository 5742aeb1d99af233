/*
 * Serializable holder for a ShangRuiCarBean, a JunjieServiceItem, a JunjieTerminalBean, a
 * service-validity string and two boolean flags. Each field is read and written only through its
 * own getter and setter, with no checks or links between fields.
 */
package com.synedex.ecarvideocall.call.Bean;

import java.io.Serializable;

public class RegisterMacBean implements Serializable {

    private ShangRuiCarBean car;
    /**
     * existLogin and exitLogin are separate flags with separate accessors, so setting one leaves
     * the other unchanged.
     */
    private boolean existLogin;
    private boolean exitLogin;
    private JunjieServiceItem serviceItem;
    private JunjieTerminalBean terminal;
    private String serviceValidity;

    public ShangRuiCarBean getCar() {
        return car;
    }

    public void setCar(ShangRuiCarBean car) {
        this.car = car;
    }

    public JunjieServiceItem getServiceItem() {
        return serviceItem;
    }

    public void setServiceItem(JunjieServiceItem serviceItem) {
        this.serviceItem = serviceItem;
    }

    public boolean isExistLogin() {
        return existLogin;
    }

    public void setExistLogin(boolean existLogin) {
        this.existLogin = existLogin;
    }

    /**
     * Never returns null. While no terminal is set, it builds a new JunjieTerminalBean on every
     * call and does not store it, so edits to that returned object are lost.
     */
    public JunjieTerminalBean getTerminal() {

        if(terminal!=null){
            return terminal;
        }else
        return new JunjieTerminalBean();
    }

    public void setTerminal(JunjieTerminalBean terminal) {
        this.terminal = terminal;
    }

    public String getServiceValidity() {
        return serviceValidity;
    }

    public void setServiceValidity(String serviceValidity) {
        this.serviceValidity = serviceValidity;
    }

    public boolean isExitLogin() {
        return exitLogin;
    }

    public void setExitLogin(boolean exitLogin) {
        this.exitLogin = exitLogin;
    }

}
