/*
 * Reads and writes the client's key/value configuration file, which sits under a base directory
 * taken from the SVS_CLIENT environment variable or an OS-specific default. The first call to
 * getSysProperties or updateSysConfig resolves the file path once, stores it in a shared static
 * field and writes a default file if none exists. Later reads reopen and reparse the file on every
 * call rather than caching the values. Failures are reported through LogUtil and return codes, not
 * thrown.
 */
package com.meltevo.util;

import com.meltevo.util.log.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

public class SysUtil {
	private static final String SYS_CONF_PATH="conf/svsclient.properties";
	/**
	 * Null until the first lookup, then fixed for the life of the class; it is set before the
	 * existence check, so a failed default write is not retried.
	 */
	private static String sysConfigFile=null;
	/**
	 * 获取SVS客户端系统配置
	 * @return
	 * */
	public static Properties getSysProperties() {
		if(null==sysConfigFile) {
			createSysProperties();
		}
		return getProperties(sysConfigFile);
	}
	/**
	 * 创建系统配置文件
	 * */
	private static void createSysProperties() {
		if(null==sysConfigFile) {
			String path=getSysPath();
			//配置文件所在目录
	    	if(path.lastIndexOf("/")!=(path.length()-1)
	    			&&path.lastIndexOf("\\")!=(path.length()-1)) {
	    		path+="/"+SYS_CONF_PATH;
	    	}else {
	    		path+=SYS_CONF_PATH;
	    	}
	    	sysConfigFile=path;
	    	File f = new File(sysConfigFile);
			if (!f.exists()) {
				createConfig(sysConfigFile);
			}
		}
	}
	
	/**
	 * 获取SVS客户端系统目录
	 * */
	public static String getSysPath() {
		// The environment variable takes priority over the platform default, so one process can be
		// pointed at another install directory.
		String path=System.getenv("SVS_CLIENT");
		if (null != path) {
			return path;
		}
    	if(isWindows()){
    		return "C:/meltevo/svsclient";
    	}else{
    		return "/etc/meltevo/svsclient";
    	}
	}
	
    /**
     * 获取SVS客户端系统参数
     * @param key 系统参数Key
     * @return
     */
	public static String getSysConfig(String key) {
		Properties prop = getSysProperties(); 
		return prop.getProperty(key);
	}

    /**
     * 修改SVS客户端系统参数
     * @param key    系统参数Key
     * @param value  系统参数Value
     * @return
     */
	public static int updateSysConfig(String key, String value) {
		if(null==sysConfigFile) {
			createSysProperties();
		}
		return updateProperties(sysConfigFile, key, value);
	}

	/**
	 * 获取配置文件某项参数
	 * */
	public static String getProperties(String filePath, String key) {
		Properties prop = getProperties(filePath);
		return prop.getProperty(key);
	}

	/**
	 * 修改配置文件
	 * */
	public static int updateProperties(String filePath, String key, String value) {
		// Returns 0 on success and -1 on any failure; the do/while(false) runs its body exactly
		// once.
		FileInputStream input = null;
		FileOutputStream output = null;
		int result = -1;
		do {
			try {
				// 读文件到properties
				input = new FileInputStream(filePath);
				SafeProperties safeProp = new SafeProperties();
				safeProp.load(input);
				// 设置属性
				safeProp.setProperty(key, value);
				// 保存到properties文件
				output = new FileOutputStream(filePath);
				safeProp.store(output);
				result = 0;
			} catch (Exception e) {
				e.printStackTrace();
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				LogUtil.error("Failed to update configuration." + sw.toString());
			} finally {
				try {
					if (null != input) {
						input.close();
					}
					if (null != output) {
						output.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					// A failed close returns -1 even when the new contents were already stored.
					return -1;
				}
			}
		} while (false);
		return result;
	}

	/**
	 * 修改配置文件
	 * */
	public static int updateProperties1(String filePath, String key, String value) {
		// A missing or unreadable file gives an empty Properties here, so the rewritten file then
		// holds only this one key.
		Properties prop = getProperties(filePath);
		prop.setProperty(key, value);
		int result = -1;
		FileOutputStream oFile = null;
		try {
			oFile = new FileOutputStream(filePath);
			prop.store(oFile, "");
			result = 0;
		} catch (IOException e) {
			e.printStackTrace();
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			LogUtil.error("Failed to update configuration." + sw.toString());
		} finally {
			try {
				if (null != oFile) {
					oFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
     * 获取配置文件
     */
	public static Properties getProperties(String filePath) {
		// Both exceptions are only printed, so a missing or unreadable file yields an empty,
		// non-null Properties, and callers' getProperty calls return null.
		Properties prop = new Properties();
		try {
			InputStream inputStream = new BufferedInputStream(new FileInputStream(new File(filePath)));
			prop.load(inputStream);
			inputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return prop;
	}
	
	/**
	 * 判断操作系统是否为Windows
	 * @return 是否为Windows
	 */
	private static boolean isWindows() {
		String osName = System.getProperty("os.name"); //$NON-NLS-1$
		// Case-insensitive substring test; for example "Windows 10" lowercases to "windows 10" and
		// matches.
		if (osName != null && osName.toLowerCase().indexOf("win") >= 0) { //$NON-NLS-1$
			return true; // windows or windows nt
		} else {
			return false;
		}

	}

	/**
	 * 创建配置
	 * @param fileName
	 */
	private static void createConfig(final String fileName) {
		// Any failure is only logged; getProperties then finds no file and returns empty
		// properties.
		try {
			SafeProperties pro = new SafeProperties();
			pro.setProperty("svs.service.addrs", "", "Example:127.1.1.1:5000,svs.example:5000");
			pro.setProperty("svs.service.name", "default", "");
			pro.setProperty("svs.service.verify.cert.flag", "true", "Whether to verify the certificate");
			pro.setProperty("svs.service.allow.list.flag", "true", "Whether to verify the allow list");
			pro.setProperty("svs.service.chain.flag", "true", "Whether to verify the chain");
			pro.setProperty("svs.service.valid.flag", "true", "Whether to verify valid");
			pro.setProperty("svs.service.crl.flag", "true", "Whether to verify crl");
			pro.setProperty("meltevo-client.ribbon.NFLoadBalancerPingClassName", "com.meltevo.svs.client.util.loadbalancer.KoalPingUrl");
			pro.setProperty("meltevo-client.ribbon.NFLoadBalancerPingInterval", "60");
			pro.setProperty("meltevo-client.ribbon.NFLoadBalancerRuleClassName", "com.meltevo.svs.client.util.loadbalancer.KoalRoundRobinRule");
			pro.store(FileUtil.openOutputStream(new File(fileName)));
		}catch (Exception e) {
			e.printStackTrace();
			StringWriter sw = new StringWriter();  
			PrintWriter pw = new PrintWriter(sw);  
			e.printStackTrace(pw);
			LogUtil.error("Failed to update configuration."+sw.toString());
		}
	}
}
