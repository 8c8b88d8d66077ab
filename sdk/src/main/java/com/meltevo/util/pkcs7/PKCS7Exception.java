/*
 * Checked exception built from either a message or a wrapped cause.
 */
package com.meltevo.util.pkcs7;

/**
 * <p>PKCS#7签名、数字信封的处理错误
 */
public class PKCS7Exception extends Exception
{
	private static final long serialVersionUID = 1L;

	public PKCS7Exception(String message)
	{
		super(message);
	}

	public PKCS7Exception(Throwable cause)
	{
		super(cause);
	}
}
