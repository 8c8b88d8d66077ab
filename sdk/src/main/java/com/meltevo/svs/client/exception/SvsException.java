/*
 * Checked exception carrying only a message string, passed straight to Exception.
 */
package com.meltevo.svs.client.exception;

/**
 * <p>IBPS接口的错误, 消息为十进制错误号
 */
public class SvsException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SvsException(String message)
	{
		super(message);
	}
}
