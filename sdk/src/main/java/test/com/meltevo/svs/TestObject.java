/*
 * Runs one interactive SVS client test. main sets up the shared Svs2ClientHelper singleton from
 * the host and port arguments and may switch input to a script file. It then creates the named
 * subclass by reflection and calls test(), which runs input, done and output in that order. The
 * input helpers fill the protected m_ fields, and outputResult prints m_result and saves signed or
 * envelope data. Every prompt and result goes through print, so it reaches both the console and
 * the scanner's record file.
 */
package test.com.meltevo.svs;

import com.meltevo.svs.client.Svs2ClientHelper;
import com.meltevo.svs.util.ScannerUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * SVS测试基类：输入参数、调用服务、输出结果。
 * 输入来自控制台，或ScannerUtil的脚本文件（每行 说明=>值）。
 * <p>
 * 启动：TestObject &lt;svs主机&gt; &lt;端口&gt; &lt;测试类名&gt; [脚本文件 [记录文件]]
 */
public abstract class TestObject
{
	/**
	 * Shared by all helpers and by print. main replaces it before the test object is created, so
	 * every prompt of a scripted run reads from the script.
	 */
	protected static ScannerUtil scanner = new ScannerUtil();

	protected String m_certId;
	protected byte[] m_oriData;
	protected String m_signData;
	protected int m_digestAlg = Svs2ClientHelper.DIGEST_ALGO_NONE;
	protected byte[] m_userId;
	protected Svs2ClientHelper.SvsResultData m_result;

	// 签名或信封数据的保存路径，null为不保存
	private String m_outpath;

	public abstract void input() throws Exception;

	public abstract int done() throws Exception;

	public abstract void output() throws Exception;

	/**
	 * 输入、调用、输出，打印并返回错误号
	 */
	public int test() throws Exception
	{
		input();
		int ret = done();
		output();
		print("return: " + ret);
		return ret;
	}

	/**
	 * Arguments are positional: host, port, simple class name, then an optional script path and
	 * record path. The port is parsed with Integer.parseInt, so a non-number throws, and fewer
	 * than three arguments throw ArrayIndexOutOfBoundsException.
	 */
	public static void main(String[] args) throws Exception
	{
		Svs2ClientHelper.getInstance().init(args[0], Integer.parseInt(args[1]), 3);
		if(args.length > 3)
		{
			scanner = new ScannerUtil(args[3], true);
			scanner.init();
			scanner.setOutpath(args.length > 4 ? args[4] : null);
		}
		((TestObject) Class.forName("test.com.meltevo.svs." + args[2]).newInstance()).test();
		// The scanner is closed and the helper cleaned only when test() returns normally.
		scanner.close();
		Svs2ClientHelper.getInstance().clean();
	}

	protected static void print(String s)
	{
		System.out.println(s);
		scanner.writeFileByLine(s);
	}

	private static void print(String name, String value)
	{
		// Null fields are skipped, so outputResult prints only the parts the result carries.
		if(value != null)
		{
			print(name + ": " + value);
		}
	}

	/**
	 * 从签名证书列表中选择证书
	 */
	protected String selectSignCert() throws Exception
	{
		return selectCert(Svs2ClientHelper.getInstance().cdbGetSignCertList(), "sign");
	}

	/**
	 * 从全部证书（验证证书）列表中选择证书
	 */
	protected String selectVerifyCert() throws Exception
	{
		return selectCert(Svs2ClientHelper.getInstance().cdbGetCertList(), "verify");
	}

	/**
	 * 打印证书列表并按序号选择；列表取不到时输入证书标识。不在列表中的序号作为证书标识使用
	 */
	private String selectCert(Svs2ClientHelper.SvsResultData list, String kind) throws Exception
	{
		// Example with two listed certs: entering 1 returns the second entry, while entering 5
		// returns the string "5" to be used as a cert id. An error number, a null list or an empty
		// list switches to typing the id directly.
		ArrayList<String> certs = list.m_certs;
		if(list.m_errno != 0 || certs == null || certs.isEmpty())
		{
			print("no " + kind + " cert list (" + list.m_errno + "), input the cert id:");
			return scanner.next();
		}
		for(int i = 0; i < certs.size(); i++)
		{
			print(i + ": " + certs.get(i));
		}
		print("select the " + kind + " cert:");
		int i = scanner.nextInt();
		return (i >= 0 && i < certs.size()) ? certs.get(i) : String.valueOf(i);
	}

	/**
	 * 输入原文：文件路径则取文件内容，否则取输入的文字
	 */
	protected void inputOriData() throws Exception
	{
		print("input origin data or its file path:");
		String s = scanner.next();
		// A null input gives an empty array and a path to an existing regular file gives the whole
		// file. Anything else is taken as text in the platform charset, so "abc" gives three
		// bytes.
		m_oriData = (s == null) ? new byte[0] : new File(s).isFile() ? Files.readAllBytes(new File(s).toPath()) : s.getBytes();
	}

	/**
	 * 输入原文的文件路径（不是文件时取输入的文字）
	 */
	protected InputStream inputOriStream() throws Exception
	{
		print("input the file path of the origin data:");
		String s = scanner.next();
		// The caller owns the returned stream and has to close it.
		return new File(s).isFile() ? new FileInputStream(s) : new ByteArrayInputStream(s.getBytes());
	}

	/**
	 * 输入签名（或信封）数据：BASE64，或保存它的文件路径
	 */
	protected void inputSignData() throws Exception
	{
		print("input signed data (base64) or its file path:");
		String s = scanner.next();
		// File contents are trimmed so a trailing line break after the base64 text is dropped;
		// typed text is kept unchanged.
		m_signData = (s != null && new File(s).isFile()) ? new String(Files.readAllBytes(new File(s).toPath())).trim() : s;
	}

	protected void inputAlg() throws Exception
	{
		print("digest alg: 1 MD5, 2 SHA1, 3 SHA256, 4 SHA512, 5 SM3, 6 SM3WithSM2");
		m_digestAlg = scanner.nextInt();
	}

	protected void inputUserId() throws Exception
	{
		print("input user id:");
		m_userId = scanner.next().getBytes();
	}

	protected void inputOutpathForSignOrEvpData() throws Exception
	{
		print("input the file path to save the result to (0 for none):");
		String s = scanner.next();
		// Null or "0" disables saving; any other text is used as the output path.
		m_outpath = (s == null || "0".equals(s)) ? null : s;
	}

	/**
	 * 输出错误号及结果；签名或信封数据保存到输入的路径
	 */
	protected void outputResult() throws Exception
	{
		if(m_result == null)
		{
			return;
		}
		print("errno: " + m_result.m_errno);
		// On a failed call only the error number is printed.
		if(m_result.m_errno != 0)
		{
			return;
		}
		// When both signed and envelope data are present, the signed data is the one saved.
		String data = m_result.m_b64SignedData != null ? m_result.m_b64SignedData : m_result.m_b64EvpData;
		print("signed data", m_result.m_b64SignedData);
		print("envelope data", m_result.m_b64EvpData);
		print("cert", m_result.m_b64Cert);
		print("origin data", m_result.m_originData == null ? null : new String(m_result.m_originData));
		print("digest alg", m_result.m_digestAlg);
		print("sign alg", m_result.m_signAlg);
		if(data != null && m_outpath != null)
		{
			FileOutputStream out = new FileOutputStream(m_outpath);
			out.write(data.getBytes());
			out.close();
			print("saved to " + m_outpath);
		}
	}
}
