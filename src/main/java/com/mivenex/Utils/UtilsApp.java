/*
 * Reads com/mivenex/app.properties once, when the class is initialized, into one TreeNode that
 * every caller shares and can change. An IOException is only printed, and the keys read so far are
 * kept.
 */
package com.mivenex.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class UtilsApp {

	private static final TreeNode _cfg = load();

	public static TreeNode gsAppCfg() {
		return _cfg;
	}

	private static TreeNode load() {
		TreeNode cfg = new TreeNode();
		Properties p = new Properties();
		try (InputStream in = UtilsApp.class.getClassLoader().getResourceAsStream("com/mivenex/app.properties")) {
			p.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (String k : p.stringPropertyNames())
			cfg.set(k, p.getProperty(k));
		return cfg;
	}
}
