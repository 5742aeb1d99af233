package com.mivenex.Cmd;

import android.os.Handler;

import com.mivenex.Utils.TreeNode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CmdHelper {

	private static final Map<Integer, Handler> _slots = new ConcurrentHashMap<>();

	public static void setHandler(int slot, Handler h) {
		_slots.put(slot, h);
	}

	// the result of a command, to the Handler that waits on its slot
	public static void sendMessage(int slot, int what, TreeNode node) {
		Handler h = _slots.get(slot);
		if (h != null)
			h.obtainMessage(what, node).sendToTarget();
	}
}
