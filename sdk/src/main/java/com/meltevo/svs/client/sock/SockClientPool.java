/*
 * Lends connected TcpSockClient objects from a bounded object pool and takes them back. pop
 * borrows a client, applies the current retry settings and records it in an identity set; push
 * accepts only clients in that set, returning connected ones to the pool and invalidating the
 * rest. init must run before pop, and both init and clean close any previous pool.
 */
package com.meltevo.svs.client.sock;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.NoSuchElementException;
import java.util.Set;

import com.meltevo.commons.pool.impl.GenericObjectPool;

/**
 * <p>
 * TcpSockClient连接池
 * 
 */
public class SockClientPool
{
	private GenericObjectPool m_pool = null;

	// 借出的连接
	private Set<TcpSockClient> m_lent = Collections.newSetFromMap(new IdentityHashMap<TcpSockClient, Boolean>());

	private int m_retry_times = 0;
	private int m_retry_wait_sec = -1;

	public void init(String host, int port, int timeout_sec)
	{
		init(host, port, timeout_sec, GenericObjectPool.DEFAULT_MAX_ACTIVE);
	}

	public void init(String host, int port, int timeout_sec, int nconcurrent)
	{
		init(host, port, timeout_sec, nconcurrent, nconcurrent);
	}

	/**
	 * 
	 * @param host
	 * @param port
	 * @param timeout_sec socket超时时间(秒)
	 * @param nconcurrent 最大并发连接数
	 * @param nmaxSize 最大空闲连接数
	 */
	public synchronized void init(String host, int port, int timeout_sec, int nconcurrent, int nmaxSize)
	{
		clean();
		// With the fail action, borrowing beyond nconcurrent lent clients throws
		// NoSuchElementException instead of waiting, which pop reports as null.
		m_pool = new GenericObjectPool(new TcpSockClientFactory(host, port, timeout_sec, -1),
				nconcurrent, GenericObjectPool.WHEN_EXHAUSTED_FAIL, 0, nmaxSize);
	}

	/**
	 * 关闭连接池及所有连接
	 */
	public synchronized void clean()
	{
		if (m_pool != null) {
			try {
				m_pool.close();
			} catch (Exception exp) {
				// ignore
			}
			m_pool = null;
		}
	}

	public void setRetry(int n, int wait_sec)
	{
		m_retry_times = n;
		m_retry_wait_sec = wait_sec;
	}

	public synchronized void setConcurrent(int n)
	{
		if (m_pool != null && n > 0) {
			m_pool.setMaxActive(n);
			m_pool.setMaxIdle(n);
		}
	}

	/**
	 * 取一个已连接的客户端
	 * 
	 * @return 连接, 池已满时返回null
	 * @throws TcpSockClientException 连接失败
	 */
	public TcpSockClient pop() throws TcpSockClientException
	{
		TcpSockClient client;
		try {
			// Before init or after clean m_pool is null; the resulting NullPointerException falls
			// to the last catch and comes out as an ERROR_TCP_SOCK_CLIENT_INIT exception.
			client = (TcpSockClient) m_pool.borrowObject();
		} catch (NoSuchElementException exp) {
			return null;
		} catch (TcpSockClientException exp) {
			throw exp;
		} catch (Exception exp) {
			throw new TcpSockClientException(TcpSockClientException.ERROR_TCP_SOCK_CLIENT_INIT, exp);
		}
		client.setRetry(m_retry_times, m_retry_wait_sec);
		synchronized (m_lent) {
			m_lent.add(client);
		}
		return client;
	}

	/**
	 * 归还连接; 不是本池借出的连接不处理, 已断开的连接丢弃
	 */
	public void push(TcpSockClient client)
	{
		synchronized (m_lent) {
			// Identity matching means a second push of the same client finds nothing to remove and
			// simply returns.
			if (client == null || !m_lent.remove(client)) {
				return;
			}
		}
		try {
			if (client.isConnected()) {
				m_pool.returnObject(client);
			} else {
				m_pool.invalidateObject(client);
			}
		} catch (Exception exp) {
			// ignore
		}
	}
}
