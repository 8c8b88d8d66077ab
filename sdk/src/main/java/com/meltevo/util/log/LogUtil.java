/*
 * Wraps a single static java.util.logging logger that writes to a size-rotated file set. init must
 * run before info, warn, error or debug produce output; until then, and after clean or an init
 * with a null or empty path, those calls do nothing. Re-initialising always closes the previous
 * file handlers first.
 */
package com.meltevo.util.log;

import com.meltevo.kgsp.core.util.CustomFormatter;

import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogUtil {
	
    private static Logger m_file_logger = null;
    /**
     * Byte count passed straight to FileHandler: 102400 bytes, that is 100 KB.
     */
    private static int m_file_limit =100*1024;
    private static int m_file_rotate=10;

    /**
	 * 初始化日志, 日志文件大小限制 1024*100 KB, 循环日志个数 10
     *
	 * @param filePath
	 */
	public synchronized static void init(String filePath) {
		init(filePath, m_file_limit, m_file_rotate);
	}
	
    /**
	 * 初始化日志
	 * 
	 * @param filePath 日志文件绝对路径
	 * @param nMaxSizeKb 日志文件大小限制, 单位 KB (<=0 则使用默认值)
	 * @param nrotate 循环日志个数 (<=0 则使用默认的10)
	 */
	public synchronized static void init(String filePath, int nMaxSizeKb, int nrotate) {
		clean();
		
		// Because clean already ran, a null or empty path leaves logging switched off.
		if (null == filePath || 0 == filePath.length()) {
			return;
		}
		
		m_file_logger = Logger.getLogger(LogUtil.class.getName());
		m_file_logger.setLevel(Level.INFO);
		
		int nsize = m_file_limit;
		if( nMaxSizeKb>0 ){
			// Converts kilobytes to bytes: 5 becomes 5120.
			nsize = nMaxSizeKb*1024;
		}
		int nr = m_file_rotate;
		if( nrotate>0 ){
			nr = nrotate;
		}
		
		FileHandler fh = null;
		try {
			// Appends to existing files; with more than one file and no %g in the pattern,
			// FileHandler adds a generation suffix, so "d:/svsc.log" becomes "d:/svsc.log.0" to
			// ".9".
			fh = new FileHandler(filePath, nsize, nr, true);
			fh.setEncoding("UTF-8");
		} catch (Exception e) {
			return;
		}
		fh.setFormatter(new CustomFormatter());
		
		// Stops records from also reaching parent handlers such as the console.
		m_file_logger.setUseParentHandlers(false);
		m_file_logger.addHandler(fh);
	}

	/**
	 * 关闭日志
	 */
	public synchronized static void clean() {
		if (null != m_file_logger) {
			Handler []hs = m_file_logger.getHandlers();
			for (int i=0;i<hs.length;i++) {
				hs[i].close();
				m_file_logger.removeHandler(hs[i]);
			}
			m_file_logger = null;
		}
	}

	public static void info(String msg) {
		if (null != m_file_logger) {
			m_file_logger.log(Level.INFO, msg);
		}
	}

	public static void warn(String msg) {
		if (null != m_file_logger) {
			m_file_logger.log(Level.WARNING, msg);
		}
	}

	public static void error(String msg) {
		if (null != m_file_logger) {
			m_file_logger.log(Level.SEVERE, msg);
		}
	}

	public static void debug(String msg) {
		if (null != m_file_logger) {
			// The logger level is INFO, so FINE records are dropped.
			m_file_logger.log(Level.FINE, msg);
		}
	}

	public static synchronized Logger getFileLogger() {
		return m_file_logger;
	}
	
	public static void main(String []args) {
		LogUtil.init("d:/svsc.log");
		for (int i=0;i<10;i++) {
			LogUtil.info("我被记录了吗?");
		}
	}
}
