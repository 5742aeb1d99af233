/*
 * Drives a Bluetooth LE peripheral over a hex-text protocol in which every frame is "55AA" +
 * two-char type + payload + "0D0A". sendCmd turns a CmdRequest's transaction code into a CC frame,
 * sends it and keeps it as the single pending request in _req. That request is finished in one of
 * three places: by a matching reply in onMessage, by decoded state in parserStatus, or by the
 * once-a-second timeout check in runThread. Each of them reports a return code to the request's
 * slot and then clears _req. setConnect starts and stops that timer and moves the static btmode
 * through unknown, get-rand and valid; sendCmd refuses work unless btmode is valid.
 */
package com.mivenex.ble;

import com.mivenex.Cmd.CmdHelper;
import com.mivenex.Cmd.CmdRequest;
import com.mivenex.Cmd.SendTcpStatus;
import com.mivenex.Utils.Hex;
import com.mivenex.Utils.MediaUtil;
import com.mivenex.Utils.TreeNode;
import com.mivenex.Utils.UtilsApp;
import com.mivenex.Utils.UtilsBt;
import com.mivenex.Utils.UtilsField;
import com.mivenex.Utils.UtilsMsg;
import com.mivenex.Utils.UtilsUUID;
import com.mivenex.export.UtilsDialog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BleHM01 extends IBleCmd {

	@Override
	public void sendCmd(CmdRequest pReq) {
		// Running the timeout check first lets a stale pending request fail with EC0177 before the
		// new request overwrites _req.
		checkThread();
		// When the link is not valid or not connected, no frame is sent; the caller only sees
		// message 0 on its _hb handler.
		if (btmode != MODE_VALID || !BluetoothControl.isConnected()) {
			if (pReq._hb != null) {
				pReq._hb.sendEmptyMessage(0);
			}
			_req = null;
			return;
		}

		_cmdlock.lock();
		// Only one request is tracked at a time, so a new call replaces any earlier one. The empty
		// _seq is later compared with the reply's trsq in onMessage.
		_req = pReq;
		_req._seq = "";
		String rsp = getCmd(_req._trcd, _req._keys );
		_stime = System.currentTimeMillis();
		// The deadline is 5 seconds after sending. For example, a request sent at 1000 ms gets
		// _thtime 6000, and the first timer tick after 6000 ms fails it.
		_thtime = _stime + 5 * 1000;
		// An empty frame means the transaction code is not in the getCmd(String, TreeNode) table,
		// so the request fails at once with EC0179.
		if (rsp.isEmpty()){
			TreeNode retNode = new TreeNode();
			retNode.clear();
			UtilsField.setRetCode(retNode, "EC0179");
			CmdHelper.sendMessage(_req._slot, 0, retNode);			
			_req = null;
		}
		else
			BluetoothControl.sendCfg( rsp );
		_cmdlock.unlock();
	}

	private Lock _cmdlock = new ReentrantLock();
	private Lock _seqlock = new ReentrantLock();

	public int bleShake() {
		return 0;
	}

	public int bleLock() {
		return 0;
	}

	public int bleUnLock() {
		return 0;
	}

	@Override
	public void initFrimUpdate(OnBleMsg pMsg, int pType) {
	}

	@Override
	public void sendFirm(String pFirm) {
	}

	@Override
	public void sendFirmUpdate(String pChunk) {
	}

	@Override
	public void sendFirmCheck(String pVer) {
	}

	@Override
	public void sendFirmInfo(String pInfo) {
	}

	final String gsFill = "00000000000000000000000000000000";
	/**
	 * States of the link; btmode is static, so every instance shares the same state.
	 */
	final static int MODE_UNKNOWN = 0;
	final static int MODE_GET_RAND = 1;
	final static int MODE_SET_RAND = 2;
	final static int MODE_VALID = 3;

	static int btmode = MODE_UNKNOWN;

	/**
	 * Length in hex characters of the frame ahead of the next 0D0A, set by onRecvice and reset to
	 * 0 by getResponse.
	 */
	int mlen = 0;

	private Timer _timer;
	private long _stimer;
	static String btfirm = "";
	/**
	 * Filled from type-33 replies; runThread keeps forcing validation while it is not exactly 32
	 * characters.
	 */
	static String btrand = "";
	static String btrandkey = "";
	static String enbtfirm = "";
	static String enbtrand = "";
	public static boolean btencode = true;

	static int gsi = 0;
	static int gsSequence = 0;
	/**
	 * Guards _timer so that setConnect and clear do not create and cancel it at the same time.
	 */
	private Lock _lock = new ReentrantLock();

	int _init;
	CmdRequest _req;
	String _setpaswd;
	char _spaswd;

	/**
	 * Received hex text not yet consumed as frames.
	 */
	String buf;
	String _paswd = "";
	String _uuid = "";
	long _stime;
	long _thtime;
	int _clrlock = 0;

	/**
	 * Builds _paswd from the device config mode: "01" plus the BLE password, "02" plus the first
	 * 28 characters of the terminal key, or "03" plus the first 14 password characters and the
	 * client MAC. The substring calls throw StringIndexOutOfBoundsException on shorter values, and
	 * any other mode leaves _paswd unchanged.
	 */
	int getkey() {
		String key = UtilsField.btkey(UtilsField.tid());
		_uuid = UtilsUUID.getClientBtMac();

		String mode = BluetoothControl.bleCfg().get("mode");
		if (mode.equals("01") && !UtilsBt.getBlePaswd().isEmpty()) {
			_paswd = "01" + UtilsBt.getBlePaswd();
			if (_paswd.equals("01"))
				_paswd = "";
		} else if (mode.equals("02") && !key.isEmpty()) {
			_paswd = "02" + key.substring(0, 28);
			if (_paswd.equals("02"))
				_paswd = "";
		} else if (mode.equals("03") && !UtilsBt.getBlePaswd().isEmpty()) {
			_paswd = "03" + UtilsBt.getBlePaswd().substring(0, 14)
					+ UtilsUUID.getClientBtMac();
			if (_paswd.equals("03"))
				_paswd = "";
		}
		return 0;
	}

	/**
	 * Reads the mode from the app config instead of the device config. Mode 02 sets the default
	 * password, modes 01 and 03 clear _paswd, and the result is always true.
	 */
	boolean setkeyDef() {
		String key = UtilsField.btkey(UtilsField.tid());
		_uuid = UtilsUUID.getClientBtMac();
		String mode = UtilsApp.gsAppCfg().get("application.btble.OF.mode");

		if (mode.equals("01") && !UtilsBt.getBlePaswd().isEmpty()) {
			_paswd = "";
		} else if (mode.equals("02") && !key.isEmpty()) {
			_paswd = "02" + UtilsBt.getPaswd("000000");
			if (_paswd.equals("02"))
				_paswd = "";
		} else if (mode.equals("03") && !UtilsBt.getBlePaswd().isEmpty()) {
			_paswd = "";
		}
		return true;
	}

	/**
	 * Called after a type-33 reply. While _paswd still equals the default "02" password, it
	 * rebuilds _paswd with getkey and sends it in a type-30 frame. It returns false only when
	 * _paswd is null.
	 */
	boolean checkPaswd() {
		if (_paswd == null) {
			return false;
		}

		if (_paswd.equals("02" + UtilsBt.getPaswd("000000"))) {
			getkey();
			BluetoothControl
					.sendCfg(getCmd("30", _paswd, btencode));
		}
		return true;
	}

	/**
	 * Marks the link valid without a reply from the peripheral; runThread calls this to force
	 * validation.
	 */
	public void sendValid() {
		btmode = MODE_VALID;
		UtilsField.updateBtSt();
		checkThread();
	}

	public void setConnect(boolean connect) {
		if (!connect) {
			btmode = MODE_UNKNOWN;
			clear();
			UtilsField.updateBtSt();
			return;
		}

		// The timer calls checkThread every 1000 ms after a 1 s delay, which drives both the
		// validation retries and the request timeouts.
		btmode = MODE_GET_RAND;
		_lock.lock();
		_timer = new Timer();
		_timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				checkThread();
			}
		}, 1000, 1000);
		_lock.unlock();
		checkThread();
		getkey();
		UtilsField.updateBtSt();
	}

	/**
	 * Drops two hex characters at a time until the buffer starts with 55AA, then hands each
	 * complete frame to onMessage. For example, "FF55AABB01020D0A" loses "FF", 0D0A is found at
	 * index 10, and onMessage consumes "55AABB0102". The leftover "0D0A" is too short to loop
	 * again and is skipped at the next resync. Returns true when it must wait for more data.
	 */
	public boolean onRecvice(String val) {
		buf = buf + val;

		while (buf.length() > 6) {
			while ((buf.length() >= 6)) {
				if (buf.substring(0, 2).equals("55")
						&& buf.substring(2, 4).equals("AA")) {
					break;
				}
				buf = buf.substring(2);
			}

			if (buf.indexOf("0D0A") <= 0){
				return true;
			}

			mlen = buf.indexOf("0D0A");
			onMessage();
		}
		return false;
	}

	/**
	 * Decodes the status payload into flags on a copy of the device's location node, completes or
	 * fails the pending request from that state, and pushes the node through SendTcpStatus.
	 */
	public void parserStatus(BtMsg pMsg) {
		TreeNode dev = UtilsField.curdev();
		TreeNode info = new TreeNode();
		char m[] = Hex.hex2char(pMsg.msg);

		TreeNode retNode = new TreeNode();
		String trcd = "";
		int slot = -1;
		
		// At least 12 hex characters are needed, so the payload covers bytes m[0] to m[5].
		if (dev == null || pMsg.msg.length() < 12)
			return;

		if(_req != null){
			trcd = _req._trcd;
			slot = _req._slot;
		}
		
		// Starting from the stored node keeps any fields this frame does not report.
		info.copy(dev.node("lloc"));
		
		try{
            //wnd
            info.set("wndst", "0");
            // Each of the four low bits of m[0] sets one window flag, and wndst becomes 1 if any
            // of them is set. For example, m[0]=0x05 gives wnd_lf=1, wnd_lb=1 and wndst=1.
            if ((m[0] & 0x01) == 0) {
                info.set("wnd_lf", "0");
            } else {
                info.set("wnd_lf", "1");
                info.set("wndst", "1");
            }

            if ((m[0] & 0x02) == 0) {
                info.set("wnd_rf", "0");
            } else {
                info.set("wnd_rf", "1");
                info.set("wndst", "1");
            }

            if ((m[0] & 0x04) == 0) {
                info.set("wnd_lb", "0");
            } else {
                info.set("wnd_lb", "1");
                info.set("wndst", "1");
            }

            if ((m[0] & 0x08) == 0) {
                info.set("wnd_rb", "0");
            } else {
                info.set("wnd_rb", "1");
                info.set("wndst", "1");
            }

            //dor
            info.set("dorst", "0");
            // The high four bits of m[0] set the door flags, and dorst is derived the same way;
            // with m[0]=0x05 every door flag is 0.
            if ((m[0] & 0x10) == 0) {
                info.set("dor_lf", "0");
            } else {
                info.set("dor_lf", "1");
                info.set("dorst", "1");
            }

            if ((m[0] & 0x20) == 0) {
                info.set("dor_rf", "0");
            } else {
                info.set("dor_rf", "1");
                info.set("dorst", "1");
            }

            if ((m[0] & 0x40) == 0) {
                info.set("dor_lb", "0");
            } else {
                info.set("dor_lb", "1");
                info.set("dorst", "1");
            }

            if ((m[0] & 0x80) == 0) {
                info.set("dor_rb", "0");
            } else {
                info.set("dor_rb", "1");
                info.set("dorst", "1");
            }

            if ((m[1] & 0x01) > 0) {
                info.set("trunk", "1");
            } else {
                info.set("trunk", "0");
            }

            if ((m[1] & 0x02) > 0)
                info.set("dor_frn", "1");
            else
                info.set("dor_frn", "0");

            if ((m[1] & 0x04) > 0)
                info.set("wnd_top", "1");
            else
                info.set("wnd_top", "0");

            if ((m[1] & 0x08) > 0)
                info.set("lockst", "1");
            else
                info.set("lockst", "0");

            // Bit 0x10 also forces lockst to 1, overriding the 0x08 result above.
            if ((m[1] & 0x10) > 0) {
                info.set("lockst", "1");
                info.set("vcl_ant", "1");
            } else {
                info.set("vcl_ant", "0");
            }

            //开关机
            if ((m[1] & 0x20) > 0){
                info.set("acc", "1");
            }
            else{
                info.set("acc", "0");
            }

            if ((m[1] & 0x40) > 0){
                info.set("eng", "1");
            }
            else{
                info.set("eng", "0");
            }

            if ((m[2] & 0x80) > 0) {
                info.set("horn", "1");
            } else {
                info.set("horn", "0");
            }

            //电子锁合锁失败
            if (m[3] > 0 && _req != null){
                // A nonzero m[3] fails the pending request with "TE20" plus that byte's two hex
                // characters, e.g. m[3]=0x05 gives TE2005.
                retNode = new TreeNode();
                String code = "TE20" + pMsg.msg.substring(6, 8);
                MediaUtil.onError(code);
                UtilsField.setRetCode(retNode, code);
                CmdHelper.sendMessage(_req._slot, 0, retNode);
                _req = null;
            }
            //电子锁开锁失败
            else if (m[4] > 0 && _req != null){
                retNode = new TreeNode();
                // Here the code uses payload characters 8 to 10, which are byte m[4].
                String code = "TE27" + pMsg.msg.substring(8, 10);
                MediaUtil.onError(code);
                UtilsField.setRetCode(retNode, code);
                CmdHelper.sendMessage(_req._slot, 0, retNode);
                _req = null;
            }
            else if (!trcd.isEmpty()) {
                // The request succeeds only when the reported flag matches the state this code
                // pairs with its transaction code. Otherwise _req stays pending until runThread
                // times it out.
                if (trcd.equals("303132") && info.get("wndst").equals("1")) {
                    UtilsField.setRetCode(retNode, "000000");
                    CmdHelper.sendMessage(_req._slot, 0, retNode);
                    _req = null;
                }
                else if (trcd.equals("303133") && info.get("wndst").equals("0")) {
                    UtilsField.setRetCode(retNode, "000000");
                    CmdHelper.sendMessage(_req._slot, 0, retNode);
                    _req = null;
                }
                else if (trcd.equals("303110") && info.get("lockst").equals("1")) {
                    UtilsField.setRetCode(retNode, "000000");
                    CmdHelper.sendMessage(_req._slot, 0, retNode);
                    _req = null;
                }
                else if (trcd.equals("303115") && info.get("lockst").equals("0")) {
                    UtilsField.setRetCode(retNode, "000000");
                    CmdHelper.sendMessage(_req._slot, 0, retNode);
                    _req = null;
                }
                else if (trcd.equals("303120") && info.get("eng").equals("1")) {
                    UtilsField.setRetCode(retNode, "000000");
                    CmdHelper.sendMessage(_req._slot, 0, retNode);
                    _req = null;
                }
                else if (trcd.equals("303125") && info.get("eng").equals("0")) {
                    UtilsField.setRetCode(retNode, "000000");
                    CmdHelper.sendMessage(_req._slot, 0, retNode);
                    _req = null;
                }
                else if (trcd.equals("303130") && info.get("trunk").equals("1")) {
                    UtilsField.setRetCode(retNode, "000000");
                    CmdHelper.sendMessage(_req._slot, 0, retNode);
                    _req = null;
                }
                else if (trcd.equals("303131") && info.get("trunk").equals("0")) {
                    UtilsField.setRetCode(retNode, "000000");
                    CmdHelper.sendMessage(_req._slot, 0, retNode);
                    _req = null;
                }
                else if (trcd.equals("303101") && info.get("horn").equals("1")) {
                    UtilsField.setRetCode(retNode, "000000");
                    CmdHelper.sendMessage(_req._slot, 0, retNode);
                    _req = null;
                }
            }

            // Values above 128 have 128 subtracted, so 0x8A (138) is reported as "10".
            if (m[5] > 128)
                info.set("temp", "" + (m[5] - 128));
            else
                info.set("temp", "" + (int) m[5]);

			info.set("btst", "1");
			SendTcpStatus.onStatusBt(info);
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Dispatches on the frame type: BB goes to status decoding, 33 completes validation, 30
	 * acknowledges the password, and CC, DD and other types finish the pending request when its
	 * sequence matches.
	 */
	public void onMessage() {
		BtMsg msg = new BtMsg();
		TreeNode retNode = new TreeNode();

		if (!getResponse(msg))
			return;
		
		if (msg.trcd == null || msg.type == null)
			return;

		if (msg.type.equals("BB")) {
			parserStatus(msg);
		} else if (msg.type.equals("33")) {
			// Stores the random value as sequence plus payload; runThread expects it to be 32
			// characters.
			btrand = msg.trsq + msg.msg;
			btmode = MODE_VALID;
			UtilsField.updateBtSt();
			checkPaswd();
		} else if (msg.type.equals("30")) {
			 // Stores the password prepared in _setpaswd only once the peripheral acknowledges it.
			 if (_setpaswd != null)
				 UtilsBt.setPaswd(_setpaswd);
			 UtilsDialog.hideWaiting();
			 _cmdlock.lock();
			 if (_req != null){
				 if(_req._hbs != null)
					 _req._hbs.sendEmptyMessage(0);
				 _req._bleparm = "suc";
				 retNode.clear();
				 UtilsField.setRetCode(retNode, "000000");
				 CmdHelper.sendMessage(_req._slot, 0 , retNode);
				 _req = null;
			 }
			 _cmdlock.unlock();
		} else if(msg.type .equals( "CC" ) || msg.type.equals( "DD" )) {
			_cmdlock.lock();
			if (_req != null){
				if (_req._seq == null && msg.trcd.equals("35")){
					 if(_req._hbs != null)
						 _req._hbs.sendEmptyMessage(0);
					 _req._bleparm = "suc";
					 retNode.clear();
					 UtilsField.setRetCode(retNode, "000000");
					 CmdHelper.sendMessage(_req._slot, 0 , retNode);
					 _req = null;
					 UtilsDialog.hideWaiting();
				}
				else if (_req._seq.equals(msg.trsq)){
					 if(_req._hbs != null)
						 _req._hbs.sendEmptyMessage(0);
					 _req._bleparm = "suc";
					 retNode.clear();
					 UtilsField.setRetCode(retNode, "000000");
					 CmdHelper.sendMessage(_req._slot, 0 , retNode);
					 _req = null;
					 UtilsDialog.hideWaiting();
				}
				else {
					 UtilsDialog.hideWaiting();
				}
			}
			_cmdlock.unlock();
		} else {
			_cmdlock.lock();
			if (_req != null){
				_seqlock.lock();
				if (_req._seq == null && msg.trcd.equals("12")){
					if(_req._hbs != null)
						_req._hbs.sendEmptyMessage(0);
					_req._bleparm = "suc";
					retNode.clear();
					UtilsField.setRetCode(retNode, "000000");
					CmdHelper.sendMessage(_req._slot, 0 , retNode);
					_req = null;
					UtilsDialog.hideWaiting();
				}
				else if (_req._seq.equals(msg.trsq)){
					if(_req._hbs != null)
						_req._hbs.sendEmptyMessage(0);
					_req._bleparm = "suc";
					retNode.clear();
					UtilsField.setRetCode(retNode, "000000");
					CmdHelper.sendMessage(_req._slot, 0 , retNode);
					_req = null;
					UtilsDialog.hideWaiting();
				}
				_seqlock.unlock();
			}
			_cmdlock.unlock();
		}
	}

	/**
	 * Cuts the first mlen characters off as one frame; the terminator and any later data stay in
	 * buf.
	 */
	public boolean getResponse(BtMsg msg){
		if (buf.length() < mlen)
			return false;

		String rsp = buf.substring( 0, mlen );
		buf = buf.substring(mlen);
		mlen = 0;

		return parseMsg( rsp, msg );
	}
	
	/**
	 * Characters 4 to 6 after the 55AA header are the type and the rest is the payload. For
	 * example, "55AABB0102" gives type BB and msg "0102"; trcd copies the type.
	 */
	public boolean parseMsg(String buf, BtMsg msg) {
		if (buf.length() < 6)
			return false;

		if (!chkRsp(buf))
			return false;

		try {
			msg.type = buf.substring(4, 6);
			msg.msg = buf.substring(6);
			msg.trcd = msg.type;
		} catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Accepts every frame, so parseMsg relies only on its length check.
	 */
	public boolean chkRsp(String buf){
		return true;
	}
	
	/**
	 * Cancelling under _lock stops the periodic checkThread calls after a disconnect.
	 */
	public void clear() {
		_lock.lock();
		if (_timer != null) {
			_timer.cancel();
			_timer = null;
		}
		_lock.unlock();
	}
	
	public void checkThread() {
		runThread();
	}

	private int _validseq = 0;
	
	/**
	 * While not valid, or while btrand is not 32 characters, each tick advances _validseq, and
	 * every fourth tick forces sendValid, which runs this method once more. An RSSI read is
	 * requested whenever the counter is even. A pending request fails with EC0177 once the clock
	 * passes _thtime or reaches 3 below _req._expire.
	 */
	private void runThread() {
		_stimer = System.currentTimeMillis();

		if(BluetoothControl.isConnected()) {
			if (btmode < MODE_VALID || btrand.length() != 32) {
				_validseq++;
				if(_validseq%4 == 0){
					sendValid();
				}
			}

			if (_validseq%2 == 0){
				BluetoothControl.onReadRemoteRssi();
			}
		}
		
		try {
			if (_req != null) {
				if( _stimer > _thtime ) {
					UtilsDialog.hideWaiting();
					UtilsMsg.response( _req._slot, _req._mode, "EC0177" );
					_req = null;
				} else if( _stimer > _req._expire - 3 ) {
					UtilsDialog.hideWaiting();
					UtilsMsg.response( _req._slot, _req._mode, "EC0177" );
					_req = null;
				}
			}
		} catch (Exception e) {
			UtilsDialog.hideWaiting();
		}
	}
	
	/**
	 * Builds the frame text; for example, ("CC", "0001") gives "55AACC00010D0A". pRk does not
	 * affect the result.
	 */
	public String getCmd( String trcd, String keys, boolean pRk ) {
		UtilsField.btkey(null);

		return "55AA" + trcd + keys + "0D0A";
	}

	public String cmdTimer() {
		return getCmd("34", "", btencode );
	}
	
	/**
	 * The type-33 frame carries _paswd, so getkey must have filled it beforehand.
	 */
	public String cmdValid() {
		return getCmd("33", _paswd, btencode);
	}

	public String cmdBeacon( final String key ){
		return getCmd( "39", key, btencode );
	}
	
	public boolean isValid() {
		return (btmode == MODE_VALID);
	}

	public boolean isConnect() {
		return (btmode != MODE_UNKNOWN);
	}
	
	public String getValid() {
		return cmdValid();
	}
	
	/**
	 * Maps each known transaction code to a CC frame with a fixed four-hex-character payload, and
	 * several codes share a payload. param is not read, and unknown codes return "", which sendCmd
	 * reports as EC0179.
	 */
	public String getCmd( String trcd, TreeNode param ) {
		if(trcd.equals("303130")) {
			return getCmd("CC", "4000", btencode);
		} else if(trcd.equals("303131")) {
			return getCmd("CC", "8000", btencode);
		} else if(trcd.equals( "303124" )) {
			return getCmd("CC", "0400", btencode);
		} else if(trcd.equals("303125")) {
			return getCmd("CC", "0400", btencode);
		} else if(trcd.equals("303126")) {
			return getCmd("CC", "0401", btencode);
		} else if(trcd.equals("303127")) {
			return getCmd("CC", "0403", btencode);
		} else if(trcd.equals("303120")) {
			return getCmd("CC", "0200", btencode);
		} else if(trcd.equals("303121")) {
			return getCmd("CC", "0100", btencode);
		} else if(trcd.equals("303122")) {
			return getCmd("CC", "0204", btencode);
		} else if(trcd.equals("303101")) {
			return getCmd("CC", "1000", btencode);
		} else if(trcd.equals("303103")) {
			return getCmd("CC", "0000", btencode);
		} else if(trcd.equals("303110")) {
			return getCmd("CC", "0001", btencode);
		} else if(trcd.equals("303111")) {
			return getCmd("CC", "0003", btencode);
		} else if(trcd.equals("303115")) {
			return getCmd("CC", "0800", btencode);
		} else if(trcd.equals("303116")) {
			return getCmd("CC", "0804", btencode);
		} else if(trcd.equals("303132")) {
			return getCmd("CC", "0002", btencode);
		} else if(trcd.equals("303133")) {
			return getCmd("CC", "0004", btencode);
		} else if(trcd.equals("303112")) {
			return getCmd("CC", "0001", btencode);
		}  else if(trcd.equals( "303117" ) ) {
			return getCmd("CC", "0800", btencode);
		}
		return "";
	}

}
