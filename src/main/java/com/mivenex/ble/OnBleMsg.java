/*
 * A marker interface with no methods, taken by initFrimUpdate.
 */
package com.mivenex.ble;

public interface OnBleMsg {
}
