/*
 * The command contract that BluetoothControl drives: it creates one per connect, calls setConnect
 * as the link changes, and passes each notification to onRecvice as hex.
 */
package com.mivenex.ble;

import com.mivenex.Cmd.CmdRequest;

public abstract class IBleCmd {

	public abstract void sendCmd(CmdRequest pReq);

	public abstract void initFrimUpdate(OnBleMsg pMsg, int pType);

	public abstract void sendFirm(String pFirm);

	public abstract void sendFirmUpdate(String pChunk);

	public abstract void sendFirmCheck(String pVer);

	public abstract void sendFirmInfo(String pInfo);

	public abstract void setConnect(boolean connect);

	public abstract boolean onRecvice(String val);
}
