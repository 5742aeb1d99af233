/*
 * Four public String fields, all null until assigned, with no methods.
 */
package com.mivenex.ble;

public class BtMsg {
	public String type;
	public String msg;
	public String trcd;
	public String trsq;
}
