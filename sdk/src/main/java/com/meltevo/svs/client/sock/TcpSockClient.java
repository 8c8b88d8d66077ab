/*
 * Blocking TCP client that talks to one host and port: it writes a request, then reads until a
 * closing tag arrives. init opens the socket and its two streams, and close shuts all three and
 * nulls them; send and recv check those fields first, so a connection must be opened before any
 * I/O. The three-argument sendAndRecv and its String and byte[] shortcuts reconnect on every call,
 * because recv() closes the connection once "</msg>" is read, and they make three attempts on
 * send, receive or closed errors. The endTag variant keeps the connection open after success and
 * retries as configured by setRetry. The shortcut overloads are not synchronized as a whole; only
 * the init, send and recv calls inside them lock the client.
 */
package com.meltevo.svs.client.sock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * <p>
 * 该类完成远程服务访问的tcpsock连接
 * 
 */
public class TcpSockClient
{
	/**
	 * Seconds. init multiplies this by 1000 for Socket.setSoTimeout, so 3 gives a 3000 ms read
	 * timeout.
	 */
	public static final int DEFAULT_SOCKET_TIMEOUT_SEC = 3; // 默认的最大socket
														// I/O超时时间
														// (秒), 3秒
	public static final int DEFAULT_RECONNECT_WAITTIME_SEC = 3; // 默认的重新连接时间(秒),
														// 3秒

	/*
	 * Flag: log on, off
	 */
	private static final boolean LOG_FLAG = true;

	// remote host
	// 远程host
	private String m_remote_host = null;

	// remote port
	// 远程port
	private int m_remote_port = 0;

	// socket timeout
	private int m_sock_timeout_sec = DEFAULT_SOCKET_TIMEOUT_SEC;

	/**
	 * Seconds to sleep between retry attempts; 0 turns the sleep off in both retry loops.
	 */
	private int m_wait_sec = DEFAULT_RECONNECT_WAITTIME_SEC;

	// socket, I/O
	private Socket m_sock_fd = null;

	/**
	 * Taken from m_sock_fd in init; null means no connection is open.
	 */
	private OutputStream m_os = null;

	private InputStream m_is = null;

	// 连接或发送失败时的重试次数
	private int m_retry_times = 0;

	/**
	 * 
	 * 构造函数, 无地址的占位对象, 不连接
	 */
	public TcpSockClient()
	{
	}

	/**
	 * 
	 * @param remote_host
	 * @param remote_port
	 * @param timeout_sec
	 */
	public TcpSockClient(String remote_host, int remote_port, int timeout_sec)
	{
		// Delegates with the default wait. A negative timeout_sec keeps the 3-second default.
		this(remote_host, remote_port, timeout_sec, DEFAULT_RECONNECT_WAITTIME_SEC);
	}

	/**
	 * 
	 * 构造函数
	 * 
	 * @param remote_host
	 * @param remote_port
	 */
	public TcpSockClient(String remote_host, int remote_port)
	{
		// Both timings keep their defaults here.
		m_remote_host = remote_host;
		m_remote_port = remote_port;
	}

	/**
	 * 
	 * @param remote_host
	 * @param remote_port
	 * @param timeout_sec
	 * @param wait_sec
	 */
	public TcpSockClient(String remote_host, int remote_port, int timeout_sec,
						 int wait_sec)
	{
		m_remote_host = remote_host;
		m_remote_port = remote_port;

		// Negative values are ignored so the defaults stay. 0 is accepted, and means no read
		// timeout on the socket and no sleep between retries.
		if (timeout_sec >= 0) {
			m_sock_timeout_sec = timeout_sec;
		}

		if (wait_sec >= 0) {
			m_wait_sec = wait_sec;
		}
	}

	/**
	 * 
	 * socket client init, 所有接口使用bio方式.
	 * 
	 * @return true--成功, false--失败
	 */
	public synchronized boolean init()
	{
		// Closing first lets init run again on a connected client without leaving the previous
		// socket and streams open.
		close();

		try {
			// The Socket constructor connects at once. Any exception from connecting, setting the
			// timeout or getting the streams becomes a false return.
			m_sock_fd = new Socket(m_remote_host, m_remote_port);
			m_sock_fd.setSoTimeout(m_sock_timeout_sec * 1000);

			m_os = m_sock_fd.getOutputStream();
			m_is = m_sock_fd.getInputStream();

		} catch (Exception exp) {
			return false;
		}

		return true;
	}

	/**
	 * Flushes pending output, then closes output, input and socket in that order and nulls each
	 * field. send, recv and isConnected rely on those nulls to see that the client is
	 * disconnected. Exceptions are ignored.
	 */
	public synchronized void close()
	{
		try {
			if (m_os != null) {
				m_os.flush();
				m_os.close();
				m_os = null;
			}

			if (m_is != null) {
				m_is.close();
				m_is = null;
			}

			if (m_sock_fd != null) {
				m_sock_fd.close();
				m_sock_fd = null;
			}
		} catch (Exception exp) {
			// ignore
		}
	}

	/**
	 * socket 发送数据
	 * 
	 * connection is bio
	 * 
	 * @param buf
	 * @param buf_offset
	 * @param buf_len
	 * @throws TcpSockClientException
	 */
	public synchronized void send(byte[] buf, int buf_offset, int buf_len)
		throws TcpSockClientException
	{
		// An offset equal to buf.length is rejected, so an empty array always ends with
		// ERROR_TCP_SOCK_CLIENT_ARG. The three-argument sendAndRecv rethrows that code without
		// retrying.
		if (buf == null || buf_offset < 0 || buf_offset >= buf.length) { throw new TcpSockClientException(
			TcpSockClientException.ERROR_TCP_SOCK_CLIENT_ARG); }

		// A null stream means init was not called or failed. It is reported as a send error so
		// that the retry loops reconnect.
		if (m_os == null) { throw new TcpSockClientException(
			TcpSockClientException.ERROR_TCP_SOCK_CLIENT_SEND); }
		
		// isClosed only reflects a close made on this side. A peer that hung up shows up later, as
		// a read returning -1 or as an IOException.
		if ((m_sock_fd != null) && m_sock_fd.isClosed()) {
			System.out.println("svsclient socket is closed");
			throw new TcpSockClientException(TcpSockClientException.ERROR_TCP_SOCK_CLIENT_CLOSED);
		}

		try {
			m_os.write(buf, buf_offset, buf_len);
		} catch (IOException exp) {
			throw new TcpSockClientException(
				TcpSockClientException.ERROR_TCP_SOCK_CLIENT_SEND, exp);
		}
	}

	/**
	 * socket 接收数据, 直到收到应答的结束标签</msg>, 接收完成后关闭连接
	 * 
	 * connection is bio
	 * 
	 * @return 接收到的数据
	 * @throws TcpSockClientException
	 */
	public synchronized byte[] recv() throws TcpSockClientException
	{
		if (m_is == null) { throw new TcpSockClientException(
			TcpSockClientException.ERROR_TCP_SOCK_CLIENT_RECV); }
		
		if ((m_sock_fd != null) && m_sock_fd.isClosed()) {
			System.out.println("svsclient socket is closed");
			throw new TcpSockClientException(TcpSockClientException.ERROR_TCP_SOCK_CLIENT_CLOSED);
		}
		
		// Reads up to the fixed tag. Bytes that arrive after the tag in the same read are returned
		// as well.
		byte[] retdata = recv("</msg>");

		// The connection is dropped after every reply, so the next send needs another init.
		close();
		return retdata;
	}
	
    /**
     * <p>发送请求并接受相应结果(字符串),超时重新连接
     *
     * @param data
     * @return
     * @throws TcpSockClientException
     */
	public byte[] sendAndRecv(String data)
			throws TcpSockClientException
	{
		// getBytes() uses the platform default charset, whereas the endTag variant always encodes
		// UTF-8.
		return sendAndRecv(data.getBytes(), 0, data.getBytes().length);
	}

	public byte[] sendAndRecv(byte[] data)
			throws TcpSockClientException {
		return sendAndRecv(data, 0, data.length);
	}

	/**
	 * 
	 * <p>发送请求并接受相应结果,超时重新连接
	 * 
	 * @param data
	 * @param offset
	 * @param len
	 * @return
	 * @throws TcpSockClientException
	 */
	public byte[] sendAndRecv(byte[] data, int offset, int len)
			throws TcpSockClientException {
		// The result is not checked. A failed connect leaves m_os null, so the first send throws
		// ERROR_TCP_SOCK_CLIENT_SEND and the loop reconnects.
		init();
		
		int ntimes = 3;
		TcpSockClientException exp = null;
		// With the default 3-second wait: attempt 0 fails, then close, sleep 3 s and init; attempt
		// 1 does the same; attempt 2 fails, then close and init with no sleep. The loop then ends,
		// and the last error is thrown wrapped with its error number kept.
		for (int i = 0; i < ntimes; i++) {
			try {
				send(data, offset, len);
				return recv();
			} catch (TcpSockClientException e) {
				exp = e;

				// Only send, receive and closed errors are retried; any other code is rethrown at
				// once.
				if (TcpSockClientException.ERROR_TCP_SOCK_CLIENT_SEND
						== e.getErrorNo()
						|| TcpSockClientException.ERROR_TCP_SOCK_CLIENT_RECV
								== e.getErrorNo()
						|| TcpSockClientException.ERROR_TCP_SOCK_CLIENT_CLOSED
				    		== e.getErrorNo()) {
					// init socket
					close();
					
					if (i != (ntimes-1) && m_wait_sec > 0) {
						try {
							// sleep time default 3 second
							Thread.sleep(m_wait_sec * 1000);
						} catch (Exception e1) {
							// ignore
						}						
					}
					
					init();
				} else {
					throw new TcpSockClientException(e);
				}
			}
		}
		
		throw new TcpSockClientException(exp);
}


	/**
	 * <p>发送请求并接收结果, 直到收到结束标签; 连接保持打开.
	 * 连接或发送失败时按setRetry重试, 已打开的连接被对方关闭时重连一次
	 *
	 * @param data 请求
	 * @param endTag 结束标签
	 * @return 收到的数据
	 * @throws TcpSockClientException
	 */
	public synchronized byte[] sendAndRecv(String data, String endTag)
			throws TcpSockClientException
	{
		byte[] buf;
		try {
			buf = data.getBytes("UTF-8");
		} catch (IOException exp) {
			throw new TcpSockClientException(TcpSockClientException.ERROR_TCP_SOCK_CLIENT_ARG, exp);
		}
		// The attempt count is one, plus the configured retries, plus one more when a connection
		// is already open, so a dead kept connection does not use up a retry. Example: setRetry(2,
		// ...) with an open socket gives 4 attempts.
		int ntimes = 1 + m_retry_times + (m_sock_fd != null ? 1 : 0);
		for (int i = 0; ; i++) {
			// Records whether this attempt runs on the kept connection. When it does and fails,
			// the next attempt reconnects at once, without sleeping.
			boolean reused = (m_sock_fd != null);
			try {
				// Connects only when no socket is held, so successful calls keep reusing the same
				// connection.
				if (m_sock_fd == null && !init()) {
					throw new TcpSockClientException(TcpSockClientException.ERROR_TCP_SOCK_CLIENT_INIT);
				}
				send(buf, 0, buf.length);
				return recv(endTag);
			} catch (TcpSockClientException e) {
				// Every failure drops the connection, so the next attempt starts with init. The
				// final failure is rethrown before any sleep.
				close();
				if (i + 1 >= ntimes) {
					throw e;
				}
				if (!reused && m_wait_sec > 0) {
					try {
						Thread.sleep(m_wait_sec * 1000L);
					} catch (InterruptedException e1) {
						// ignore
					}
				}
			}
		}
	}

	/**
	 * socket 接收数据, 直到收到结束标签
	 */
	private byte[] recv(String endTag) throws TcpSockClientException
	{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		try {
			int from = 0;
			// Bytes are decoded as ISO-8859-1, which maps each byte to one char, so string
			// positions equal byte positions. Only the tail starting at from is searched on each
			// pass.
			while (new String(bout.toByteArray(), from, bout.size() - from, "ISO-8859-1").indexOf(endTag) < 0) {
				// The next search starts endTag.length bytes before the current end, which catches
				// a tag split across two reads. Example: with "</msg>" and 8192 bytes buffered,
				// the next search begins at 8186.
				from = Math.max(0, bout.size() - endTag.length());
				int n = m_is.read(b);
				// -1 means the peer closed the connection before the tag arrived.
				if (n < 0) {
					throw new TcpSockClientException(TcpSockClientException.ERROR_TCP_SOCK_CLIENT_CLOSED);
				}
				bout.write(b, 0, n);
			}
		} catch (IOException exp) {
			// This also covers the SocketTimeoutException raised when a read exceeds the socket
			// timeout.
			throw new TcpSockClientException(TcpSockClientException.ERROR_TCP_SOCK_CLIENT_RECV, exp);
		}
		return bout.toByteArray();
	}

	/**
	 * 连接或发送失败时重试
	 *
	 * @param times 重试次数
	 * @param wait_sec 重试间隔(秒)
	 */
	public void setRetry(int times, int wait_sec)
	{
		// Negative counts become 0. wait_sec goes through setWaitSec, so a negative value restores
		// the 3-second default.
		m_retry_times = Math.max(0, times);
		setWaitSec(wait_sec);
	}

	/**
	 * 是否已连接
	 */
	boolean isConnected()
	{
		// Only tells whether a socket object is held; a connection the peer closed still counts
		// until close() runs.
		return m_sock_fd != null;
	}

	public String toString()
	{
		return m_remote_host + ":" + m_remote_port;
	}

	/**
	 * 
	 * @return int
	 */
	public int getRemotePort()
	{
		return m_remote_port;
	}

	/**
	 * 
	 * @return String
	 */	
	public String getRemoteHost()
	{
		return m_remote_host;
	}

	/**
	 * 
	 * @param port
	 */
	public void setRemotePort(int port)
	{
		this.m_remote_port = port;
	}

	/**
	 * 
	 * @param strIP
	 */
	public void setIP(String strIP)
	{
		this.m_remote_host = strIP;
	}

	/**
	 * 
	 * @param seconds
	 */
	public void setSockTimeoutSec(int seconds)
	{
		// Not range-checked; it takes effect at the next init.
		m_sock_timeout_sec = seconds;
	}

	/**
	 * 
	 * @return int
	 */
	public int getSockTimeoutSec()
	{
		return m_sock_timeout_sec;
	}	

	/**
	 * 重连等待时间
	 * 0表示不等待
	 * 
	 * @param sec
	 */
	public void setWaitSec(int sec)
	{
		if (sec >= 0) {
			m_wait_sec = sec;
		} else {
			m_wait_sec = DEFAULT_RECONNECT_WAITTIME_SEC;
		}
		
	}

	/**
	 * 
	 * @return
	 */
	public int getWaitSec()
	{
		return m_wait_sec;
	}
	
}
