package com.meltevo.svs.client.sock;

/**
 * tcp socket client异常类
 * 
 *
 */
public class TcpSockClientException extends Exception
{
	// 中文描述：参数错误
	// 英文描述：Argument Error
	public static final int ERROR_TCP_SOCK_CLIENT_ARG = 1001;
	
	// 中文描述：初始化错误
	// 英文描述：Initialization Error
	public static final int ERROR_TCP_SOCK_CLIENT_INIT = 1002;

	// 中文描述：发送错误
	// 英文描述：Send Error
	public static final int ERROR_TCP_SOCK_CLIENT_SEND = 1003;

	// 中文描述：接受错误
	// 英文描述：Receive Error
	public static final int ERROR_TCP_SOCK_CLIENT_RECV = 1004;
	
	// 中文描述：连接已经关闭错误
	// 英文描述：Connect has been closed Error
	public static final int ERROR_TCP_SOCK_CLIENT_CLOSED = 1005;	
	
	// error no
	private int m_errorno = 0;

	// 嵌套的异常
	private Throwable m_cause = null;

	public TcpSockClientException()
	{
		super();
	}

	/**
	 *
	 * @param exp
	 */
	public TcpSockClientException(TcpSockClientException exp)
	{
		this.m_cause = exp;
		this.m_errorno = exp.m_errorno;
	}

	/**
	 * 构造方法
	 *
	 * @param nErrorCode int
	 */
	public TcpSockClientException(int nErrorCode)
	{
		super();

		this.m_errorno = nErrorCode;
	}

	/**
	 * 构造方法
	 *
	 * @param nErrorCode int
	 * @param exp Throwable
	 */
	public TcpSockClientException(int nErrorCode, Throwable exp)
	{
		this.m_cause = exp;
		this.m_errorno = nErrorCode;
	}

	/**
	 * <p><code>getErrorNo</code>
	 *
	 * @return
	 */
	public int getErrorNo()
	{
		return this.m_errorno;
	}
}
