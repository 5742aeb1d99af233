/*
 * Reads and writes password entries in the shared app config; getPaswd falls back to def when the
 * stored value is empty or missing.
 */
package com.mivenex.Utils;

public class UtilsBt {

	public static String getBlePaswd() {
		return UtilsApp.gsAppCfg().get("application.btble.paswd");
	}

	public static String getPaswd(String def) {
		String p = UtilsApp.gsAppCfg().get("user.paswd");
		return p.isEmpty() ? def : p;
	}

	public static void setPaswd(String p) {
		UtilsApp.gsAppCfg().set("user.paswd", p);
	}
}
