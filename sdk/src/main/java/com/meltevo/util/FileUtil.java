/*
 * Opens a file for writing after checking it is a writable regular file, creating missing parent
 * directories first.
 */
package com.meltevo.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 打开文件输出流, 目录不存在时创建
	 * @param file 文件
	 * @return 输出流
	 * @throws IOException 文件是目录、不可写或目录无法创建
	 */
	public static FileOutputStream openOutputStream(File file) throws IOException {
		if (file.exists()) {
			if (file.isDirectory()) {
				throw new IOException("File '" + file + "' exists but is a directory");
			}
			if (!file.canWrite()) {
				throw new IOException("File '" + file + "' cannot be written to");
			}
		} else {
			File parent = file.getParentFile();
			// mkdirs also returns false when the directory already exists, so isDirectory decides
			// whether that was a real failure.
			if (parent != null && !parent.mkdirs() && !parent.isDirectory()) {
				throw new IOException("Directory '" + parent + "' could not be created");
			}
		}
		return new FileOutputStream(file);
	}
}
