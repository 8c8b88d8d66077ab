/*
 * Checked exception for errors reading a private key or certificate, with an optional underlying
 * cause.
 */
package com.meltevo.cert;

/**
 * <p>密钥存储（私钥、证书）的读取错误
 */
public class SecretStoreException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SecretStoreException(String message)
	{
		super(message);
	}

	public SecretStoreException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
