/*
 * Pool factory that produces connected TcpSockClient instances for one host and port. makeObject
 * builds a client with the factory's timeout and wait settings and connects it, and destroyObject
 * closes it. Activation, passivation and validation do nothing, so clients are handed out without
 * any check on their connection.
 */
package com.meltevo.svs.client.sock;

import com.meltevo.commons.pool.BasePoolableObjectFactory;

public class TcpSockClientFactory extends BasePoolableObjectFactory
{
	// remote host
	// 远程host
	private String m_remote_host = null;

	// remote port
	// 远程port
	private int m_remote_port = 0;

	// socket timeout
	private int m_sock_timeout_sec = TcpSockClient.DEFAULT_SOCKET_TIMEOUT_SEC;

	// reconnect sock wait time default second
	private int m_wait_sec = TcpSockClient.DEFAULT_RECONNECT_WAITTIME_SEC;
	
	/**
	 * 
	 * @param remote_host
	 * @param remote_port
	 */
	public TcpSockClientFactory(String remote_host, int remote_port) {
		m_remote_host = remote_host;
		m_remote_port = remote_port;
	}
	
	public TcpSockClientFactory(String remote_host, int remote_port, int timeout_sec, int wait_sec) {
		m_remote_host = remote_host;
		m_remote_port = remote_port;

		// As in TcpSockClient, negative values keep the defaults.
		if (timeout_sec >= 0) {
			m_sock_timeout_sec = timeout_sec;
		}

		if (wait_sec >= 0) {
			m_wait_sec = wait_sec;
		}
	}	

	@Override
	public Object makeObject() throws Exception
	{
		TcpSockClient sockclient = new TcpSockClient(m_remote_host, m_remote_port, m_sock_timeout_sec, m_wait_sec);
		// A failed connect becomes ERROR_TCP_SOCK_CLIENT_INIT, so the pool gets an exception
		// rather than an unconnected client.
		if (null == sockclient || !sockclient.init())
		{
			throw new TcpSockClientException(TcpSockClientException.ERROR_TCP_SOCK_CLIENT_INIT);
		}
		return sockclient;
	}

	@Override
    public void activateObject(Object obj) throws Exception
	{
		// do nothing
	}

	@Override
    public void destroyObject(Object obj) throws Exception
	{
		// Objects of any other type are left alone.
		if (obj instanceof TcpSockClient)
		{
			((TcpSockClient)obj).close();
		}
	}

	@Override
    public void passivateObject(Object obj) throws Exception
	{
		// do nothing
	}

	/**
	 * Always true, so a client whose connection has dropped stays in the pool.
	 */
	@Override
    public boolean validateObject(Object obj)
	{
		// 只要返回为true就会使用
		return true;
	}
}
