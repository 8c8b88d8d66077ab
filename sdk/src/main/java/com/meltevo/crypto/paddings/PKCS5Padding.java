/*
 * Adds and strips padding for 16-byte blocks. Each pad byte holds the pad length, and removal
 * checks every pad byte.
 */
package com.meltevo.crypto.paddings;

/**
 * <p>按16字节分组的PKCS#5填充（AES）
 */
public class PKCS5Padding
{
	private static final int BLOCK_SIZE = 16;

	/**
	 * <p>填充n = 16 - len%16 个值为n的字节
	 */
	public static byte[] addPadding(byte[] d)
	{
		// Always adds 1 to 16 bytes. A 20-byte input gets n=12 and grows to 32 bytes, while a
		// 16-byte input gets a full extra block of 16.
		int n = BLOCK_SIZE - d.length % BLOCK_SIZE;
		byte[] ret = new byte[d.length + n];
		System.arraycopy(d, 0, ret, 0, d.length);
		for (int i = d.length; i < ret.length; i++) {
			ret[i] = (byte) n;
		}
		return ret;
	}

	/**
	 * <p>去掉填充, 填充错误时抛出异常
	 */
	public static byte[] removePadding(byte[] d) throws Exception
	{
		// Empty input yields n=0, which the range check below rejects.
		int n = d.length == 0 ? 0 : d[d.length - 1] & 0xff;
		// Requiring n <= d.length keeps the loop and the copy inside the array.
		if (n < 1 || n > BLOCK_SIZE || n > d.length) {
			throw new Exception("pad block corrupted");
		}
		for (int i = d.length - n; i < d.length; i++) {
			if ((d[i] & 0xff) != n) {
				throw new Exception("pad block corrupted");
			}
		}
		byte[] ret = new byte[d.length - n];
		System.arraycopy(d, 0, ret, 0, ret.length);
		return ret;
	}
}
