/*
 * Runs one interactive console test: main sets up the client helper and REST template, loads the
 * named subclass, and calls its input, done and output in that order, then closes file streams and
 * cleans the helper. Subclasses build their input from the inputX helpers, each reading one
 * trimmed line into a shared protected field that done and the outputX helpers later read.
 */
package com.meltevo.svs.client.interactive;

import com.meltevo.svs.client.SvsCipher;
import com.meltevo.svs.client.Svs2ClientException;
import com.meltevo.svs.client.Svs2ClientHelper;
import com.meltevo.svs.client.rest.BssTemplate;
import com.meltevo.util.SysUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 交互测试的基类: 从控制台读入参数(一行一项, 空行为不输入), 调用 done() 并输出结果.
 * <p>
 * 启动: TestObject &lt;svs主机&gt; &lt;端口&gt; &lt;测试类名&gt;, REST服务地址取自配置 svs.service.addrs
 */
public abstract class TestObject
{
	/**
	 * Static so every prompt, across all helpers, reads from one buffered System.in reader; a
	 * second reader could swallow lines already buffered by the first.
	 */
	private static BufferedReader console = new BufferedReader(new InputStreamReader(System.in));

	protected byte[] m_oriData;
	protected List<String> m_certalias;
	protected Svs2ClientHelper.SvsResultData m_result;
	protected int m_digestAlg = Svs2ClientHelper.DIGEST_ALGO_NONE;
	protected String m_signData;
	protected String m_b64EvpData;
	protected byte[] m_b64EncData;
	protected String m_b64CipherData;
	protected SvsCipher cipher;
	protected String ciphername;
	protected InputStream inputStream;
	protected OutputStream outputStream;
	protected byte[] symcKey;
	protected String algName;
	protected String paddingType;
	protected String base64Data;
	protected String base64Cert;
	protected String oid;
	protected String message;
	protected Map<String, String> certInfo = new LinkedHashMap<String, String>();

	public abstract void input() throws Exception;

	public abstract String done() throws Exception;

	public abstract void output() throws Exception;

	public static void main(String[] args) throws Exception
	{
		Svs2ClientHelper.getInstance().init(args[0], Integer.parseInt(args[1]), 3);
		String addrs = SysUtil.getSysConfig("svs.service.addrs");
		// A missing svs.service.addrs setting is passed on as an empty string rather than null.
		BssTemplate.getInstance().loadProperties(null == addrs ? "" : addrs);

		// args[2] is a simple class name: an argument X resolves to
		// com.meltevo.svs.client.interactive.X, which needs a public no-argument constructor.
		TestObject test = (TestObject) Class.forName("com.meltevo.svs.client.interactive." + args[2]).newInstance();
		// Only Svs2ClientException is caught and printed as its error number, skipping output but
		// still reaching close and clean; any other exception leaves main before close and clean
		// run.
		try
		{
			test.input();
			System.out.println("done: " + test.done());
			test.output();
		}
		catch (Svs2ClientException e)
		{
			System.out.println("errno: " + e.getErrorNo());
		}
		test.close();
		Svs2ClientHelper.getInstance().clean();
	}

	/**
	 * 读入一行, 空行返回null
	 */
	protected static String readLine(String prompt) throws Exception
	{
		System.out.println(prompt);
		String line = console.readLine();
		// Returns null both for a blank line and at end of input; otherwise returns the line
		// without surrounding whitespace.
		return (null == line || line.trim().length() == 0) ? null : line.trim();
	}

	protected void inputOriData() throws Exception
	{
		String s = readLine("input origin data:");
		// An empty line yields a zero-length array; text is encoded with the platform default
		// charset.
		m_oriData = null == s ? new byte[0] : s.getBytes();
	}

	protected void inputCertAlias() throws Exception
	{
		// Only the whole line is trimmed before splitting on commas, so "a, b" gives "a" and " b".
		m_certalias = new ArrayList<String>(Arrays.asList(readLine("input cert alias (several separated by ','):").split(",")));
	}

	protected void inputDigestAlg() throws Exception
	{
		String s = readLine("input digest alg (1 MD5, 2 SHA1, 3 SHA256, 4 SHA512, 5 SM3, 6 SM3WithSM2; empty for default):");
		// Empty input keeps DIGEST_ALGO_NONE; any other text must parse as an integer, or a
		// NumberFormatException ends the run.
		m_digestAlg = null == s ? Svs2ClientHelper.DIGEST_ALGO_NONE : Integer.parseInt(s);
	}

	protected void inputSignData() throws Exception
	{
		m_signData = readLine("input signed data (base64):");
	}

	protected void inputB64EvpData() throws Exception
	{
		m_b64EvpData = readLine("input envelope data (base64):");
	}

	protected void inputEncData() throws Exception
	{
		m_b64EncData = readLine("input encrypted data (base64):").getBytes();
	}

	protected void inputB64CipherData() throws Exception
	{
		m_b64CipherData = readLine("input cipher (as printed by NewCipherTest):");
	}

	protected void inputB64EncDataStream() throws Exception
	{
		// A file path switches to stream mode and leaves m_b64EncData unset; an empty path falls
		// back to typing the data.
		if (!inputStreams())
		{
			inputEncData();
		}
	}

	protected void inputOriDataStream() throws Exception
	{
		if (!inputStreams())
		{
			inputOriData();
		}
	}

	/**
	 * 输入文件时打开输入、输出流
	 * @return 是否输入了文件
	 */
	private boolean inputStreams() throws Exception
	{
		String in = readLine("input file path (empty to type the data):");
		if (null == in)
		{
			return false;
		}
		// The input file is opened before the output path is asked for, and both streams stay open
		// until close.
		inputStream = new FileInputStream(in);
		outputStream = new FileOutputStream(readLine("input output file path:"));
		return true;
	}

	protected void inputCipher() throws Exception
	{
		// The typed text, as bytes, is decoded by a cipher newly made from a separate helper
		// instance.
		cipher = new Svs2ClientHelper().newCipher("3DES_CBC").decode(readLine("input cipher (as printed by NewCipherTest):").getBytes());
	}

	protected void inputAlgName() throws Exception
	{
		algName = readLine("input cipher alg (3DES_CBC, 3DES_ECB, SM4_CBC, SM4_ECB):");
	}

	protected void inputPaddingType() throws Exception
	{
		paddingType = readLine("input padding (PADDING_PKCS7, PADDING_ZERO; empty for PADDING_PKCS7):");
	}

	protected void inputSymcKey() throws Exception
	{
		String s = readLine("input key (base64; empty to generate one):");
		// Null means no key was given; only non-empty text is base64-decoded.
		symcKey = null == s ? null : Svs2ClientHelper.base64Decode(s.getBytes());
	}

	protected void inputBase64Data() throws Exception
	{
		base64Data = readLine("input base64 data:");
	}

	protected void inputPkcs7SignData() throws Exception
	{
		// Shares base64Data with inputBase64Data, so a subclass calling both keeps only the later
		// value.
		base64Data = readLine("input pkcs7 signed data (base64):");
	}

	protected void inputBase64Cert() throws Exception
	{
		base64Cert = readLine("input cert (base64):");
	}

	protected void inputOidData() throws Exception
	{
		oid = readLine("input extension oid:");
	}

	protected void outputResult() throws Exception
	{
		// Requires done() to have filled m_result; each field after errno is printed only when
		// non-null.
		System.out.println("errno: " + m_result.m_errno);
		print("signed data", m_result.m_b64SignedData);
		print("cert", m_result.m_b64Cert);
		print("envelope data", m_result.m_b64EvpData);
		print("encrypted data", m_result.m_b64EncData);
		print("cipher", m_result.m_b64CipherData);
		print("origin data", null == m_result.m_originData ? null : new String(m_result.m_originData));
		print("digest alg", m_result.m_digestAlg);
		print("sign alg", m_result.m_signAlg);
	}

	private static void print(String name, String value)
	{
		if (null != value)
		{
			System.out.println(name + ": " + value);
		}
	}

	protected void outputMessage() throws Exception
	{
		System.out.println(message);
	}

	protected void outputCipher() throws Exception
	{
		System.out.println("cipher: " + cipher);
	}

	protected void outputCertInfo() throws Exception
	{
		for (Map.Entry<String, String> e : certInfo.entrySet())
		{
			System.out.println(e.getKey() + ": " + e.getValue());
		}
	}

	/**
	 * 关闭文件流
	 */
	protected void close() throws Exception
	{
		// A stream stays null when the data was typed, so each is closed only if it was opened.
		if (null != inputStream)
		{
			inputStream.close();
		}
		if (null != outputStream)
		{
			outputStream.close();
		}
	}
}
