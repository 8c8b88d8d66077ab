/*
 * Encrypts and decrypts bytes and files with AES, running the engine over each 16-byte block on
 * its own, with no chaining between blocks. encrypt and decrypt wrap the block loop in padding,
 * while the NOPadding methods leave whole blocks to the caller. The file methods stream 8192-byte
 * chunks through the NOPadding methods and pad or unpad only the final chunk.
 */
package com.meltevo.util.symmetric;

import com.meltevo.crypto.engines.AESEngine;
import com.meltevo.crypto.paddings.PKCS5Padding;
import com.meltevo.crypto.params.KeyParameter;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

/**
 * AES使用的是PKCS5Padding填充方式
 * 
 * 
 */
public class AESUtil {
	/**
	 * 生成密钥
	 * 
	 * @return
	 * @throws Exception
	 */
	public static byte[] generateKey() throws Exception {
		// 32 random bytes give a 256-bit AES key.
		SecureRandom random = new SecureRandom();
		byte[] key = new byte[32];
		random.nextBytes(key);
		return key;
	}

	/**
	 * 加密
	 * @param data
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
		// The loop needs whole 16-byte blocks, so the padded array, not data, sets both the loop
		// bound and the output size.
		byte[] paddingdata = PKCS5Padding.addPadding(data);
		byte[] redata = new byte[paddingdata.length];
		AESEngine aesengine = new AESEngine();
		aesengine.init(true, new KeyParameter(key));
		byte[] in_encrypt = new byte[16];
		byte[] out_encrypt = new byte[16];
		// For 32 padded bytes the loop runs at i = 0 and i = 16, writing each cipher block at the
		// same offset it was read from.
		for (int i = 0; i < paddingdata.length; i += 16) {
			// 每次处理16字节
			System.arraycopy(paddingdata, i, in_encrypt, 0, in_encrypt.length);
			aesengine.processBlock(in_encrypt, 0, out_encrypt, 0);
			// 保存结果
			System.arraycopy(out_encrypt, 0, redata, i, out_encrypt.length);
		}
		return redata;
	}
	
	/**
	 * 加密
	 * @param data，必须是16的倍数
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static byte[] encryptNOPadding(byte[] data, byte[] key) throws Exception {
		// data.length must be a multiple of 16: otherwise copying the last partial block reads
		// past the end of data and System.arraycopy throws.
		byte[] redata = new byte[data.length];
		AESEngine aesengine = new AESEngine();
		aesengine.init(true, new KeyParameter(key));
		byte[] in_encrypt = new byte[16];
		byte[] out_encrypt = new byte[16];
		for (int i = 0; i < data.length; i += 16) {
			// 每次处理16字节
			System.arraycopy(data, i, in_encrypt, 0, in_encrypt.length);
			aesengine.processBlock(in_encrypt, 0, out_encrypt, 0);
			// 保存结果
			System.arraycopy(out_encrypt, 0, redata, i, out_encrypt.length);
		}
		return redata;
	}
	
	/**
	 * 解密
	 * @param data
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
		byte[] redata = new byte[data.length];
		AESEngine aesengine = new AESEngine();
		aesengine.init(false, new KeyParameter(key));
		byte[] in_encrypt = new byte[16];
		byte[] out_encrypt = new byte[16];
		for (int i = 0; i < data.length; i += 16) {
			// 每次处理16字节
			System.arraycopy(data, i, in_encrypt, 0, in_encrypt.length);
			aesengine.processBlock(in_encrypt, 0, out_encrypt, 0);
			// 保存结果
			System.arraycopy(out_encrypt, 0, redata, i, out_encrypt.length);
		}
		// Padding is stripped only after every block is decrypted, since it sits at the end of the
		// last block.
		return PKCS5Padding.removePadding(redata);
	}
	
	/**
	 * 解密
	 * @param data ,必须是16的倍数
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static byte[] decryptNOPadding(byte[] data, byte[] key) throws Exception {
		byte[] redata = new byte[data.length];
		AESEngine aesengine = new AESEngine();
		aesengine.init(false, new KeyParameter(key));
		byte[] in_encrypt = new byte[16];
		byte[] out_encrypt = new byte[16];
		for (int i = 0; i < data.length; i += 16) {
			// 每次处理16字节
			System.arraycopy(data, i, in_encrypt, 0, in_encrypt.length);
			aesengine.processBlock(in_encrypt, 0, out_encrypt, 0);
			// 保存结果
			System.arraycopy(out_encrypt, 0, redata, i, out_encrypt.length);
		}
		return redata;
	}
	
	/**
	 * 加密
	 * 
	 * @param inpath
	 * @param outpath
	 * @param key
	 * @throws Exception
	 */
	public static void encrypt(String inpath, String outpath, byte[] key) throws Exception {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(inpath);
			out = new FileOutputStream(outpath);
			// 8192 is a multiple of 16, so full chunks go through encryptNOPadding unpadded and
			// only the final piece gets padding.
			int blocksize = 8192;
			int outputsize = blocksize;
			byte[] inbytes = new byte[blocksize];
			byte[] outbytes = new byte[outputsize];
			byte[] lastbytes = null;
			int inlength = 0;
			boolean more = true;
			while (more) {
				inlength = in.read(inbytes);
				if (inlength == blocksize) {// 读到数据，就加密
					outbytes = encryptNOPadding(inbytes, key);// 加密
					out.write(outbytes, 0, outbytes.length);
				} else {// 读完了
					if (inlength > 0) {
						lastbytes = new byte[inlength];
						System.arraycopy(inbytes, 0, lastbytes, 0, inlength);
					} else {
						// If the file length is an exact multiple of 8192, the last piece is
						// empty, yet it is still padded, encrypted and written.
						lastbytes = new byte[0];
					}
					more = false;
				}
			}
			// 最后一块填充后加密
			outbytes = encryptNOPadding(PKCS5Padding.addPadding(lastbytes), key);
			out.write(outbytes, 0, outbytes.length);
			out.flush();
		} catch (Exception e) {
			// Any failure is rethrown wrapped in a plain Exception, and the finally block closes
			// the output before the input.
			throw new Exception(e);
		} finally {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
		}
	}
	
	/**
	 * Each chunk read is held in outbytes and decrypted only once the next read shows more data
	 * follows, so the final chunk is the one whose padding is removed.
	 */
	public static void decrypt(String inpath, String outpath, byte[] key) throws Exception {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(inpath);
			out = new FileOutputStream(outpath);
			int blocksize = 8192;
			int outputsize = blocksize;
			byte[] inbytes = new byte[blocksize];
			byte[] outbytes = new byte[outputsize];
			int inlength = 0;
			boolean more = true;
			boolean first = true;
			while (more) {
				inlength = in.read(inbytes);
				if (inlength > 0) {
					if (!first) {// 解密
						outbytes = decryptNOPadding(outbytes, key);// 解密
						out.write(outbytes, 0, outbytes.length);
					}
					// outbytes is resized only when a read returns a new length, e.g. a final
					// 48-byte chunk after 8192-byte ones.
					if (inlength != outbytes.length) {
						outbytes = new byte[inlength];
					}
					System.arraycopy(inbytes, 0, outbytes, 0, inlength);
				} else {// 读完了
					// read returned -1 or 0, so the held chunk is the last one and only it is
					// unpadded.
					outbytes = decryptNOPadding(outbytes, key);// 解密
					outbytes = PKCS5Padding.removePadding(outbytes);
					out.write(outbytes, 0, outbytes.length);
					more = false;
				}
				first = false;
			}
			out.flush();
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
		}
	}

}
