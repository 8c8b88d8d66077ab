/*
 * Keeps insertion order and one comment block per key alongside the normal Properties table.
 * setProperty records each new key once, load feeds parsed entries and their preceding comment
 * lines through the three-argument setProperty, and store writes keys in that order with their
 * comments.
 */
package com.meltevo.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 保持键的顺序和注释的Properties: 每个键前可有一行注释, 保存后可由Properties.load读回
 */
public class SafeProperties extends Properties {
	private static final long serialVersionUID = 1L;

	private List<String> keys = new ArrayList<String>();
	private Map<String, String> comments = new HashMap<String, String>();

	@Override
	public synchronized Object setProperty(String key, String value) {
		// A repeated key keeps its first position; only keys set through setProperty are ever
		// written by store.
		if (!keys.contains(key)) {
			keys.add(key);
		}
		return super.setProperty(key, value);
	}

	/**
	 * 设置属性及其注释
	 */
	public synchronized Object setProperty(String key, String value, String comment) {
		comments.put(key, comment);
		return setProperty(key, value);
	}

	/**
	 * 读取属性文件, 保留每个键前的注释
	 */
	@Override
	public synchronized void load(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
		StringBuilder comment = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			String logical = line;
			// A line ending in one backslash is joined with the next line trimmed, e.g. a line
			// "a=1\" followed by "  2" becomes "a=12".
			while (logical.endsWith("\\") && !logical.endsWith("\\\\") && (line = reader.readLine()) != null) {
				logical = logical.substring(0, logical.length() - 1) + line.trim();
			}
			String trimmed = logical.trim();
			if (trimmed.startsWith("#") || trimmed.startsWith("!")) {
				// Consecutive comment lines are joined with newlines, without their leading
				// marker; blank lines neither add to nor reset the pending comment.
				comment.append(comment.length() > 0 ? "\n" : "").append(trimmed.substring(1));
			} else if (trimmed.length() > 0) {
				Properties one = new Properties();
				// A fresh Properties parses each logical entry so standard escapes and separators
				// are handled; the pending comment attaches to it and is then cleared.
				one.load(new StringReader(logical));
				for (String key : one.stringPropertyNames()) {
					setProperty(key, one.getProperty(key), comment.toString());
				}
				comment.setLength(0);
			}
		}
	}

	/**
	 * 按键的顺序保存, 注释在键之前; 写完后关闭输出流
	 */
	public synchronized void store(OutputStream out) throws IOException {
		Writer writer = new OutputStreamWriter(out, "ISO-8859-1");
		try {
			for (String key : keys) {
				String comment = comments.get(key);
				if (comment != null && comment.length() > 0) {
					writer.write("#" + comment.replace("\n", "\n#") + "\n");
				}
				writer.write(escape(key, true) + "=" + escape(getProperty(key), false) + "\n");
			}
		} finally {
			writer.close();
		}
	}

	private static String escape(String s, boolean isKey) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || (c == ' ' && (isKey || i == 0)) || (isKey && "=:#!".indexOf(c) >= 0)) {
				sb.append('\\').append(c);
			} else if (c == '\n') {
				sb.append("\\n");
			} else if (c < 0x20 || c > 0x7e) {
				// Characters outside printable ASCII become a backslash, u and four hex digits,
				// e.g. é (0xE9) is written as backslash-u00e9, which Properties.load reads back.
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
