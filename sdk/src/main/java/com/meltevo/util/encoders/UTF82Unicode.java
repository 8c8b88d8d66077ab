/*
 * Converts UTF-8 bytes to UTF-16 little-endian. The lead byte of each sequence decides its length,
 * the code point is assembled from the payload bits, and it is written low byte first; four-byte
 * sequences become a surrogate pair. The output goes into a buffer twice the input length and is
 * then trimmed to the bytes written.
 */
package com.meltevo.util.encoders;

/**
*
* utf8转换为unicode
*/
public class UTF82Unicode
{
	private final static int MASKBITS = 0x3F;
	private final static int MASKBYTE =0x80;
	private final static int MASK2BYTES = 0xC0;
	private final static int MASK3BYTES = 0xE0;
	private final static int MASK4BYTES = 0xF0;
	
	/**
	* <p>
	*
	* @param b utf8字节
	* @return	new byte[] (unicode, little endian; 四字节字符输出为UTF-16代理对)
	*/
	public static byte[] UTF8_TO_UNICODE(byte[] b)
	{	
		
		int i = 0;
		int j = 0;
		int nUnicode;
		// Each input byte yields at most two output bytes (1→2, 2→2, 3→2, 4→4), so twice the input
		// length always fits.
		byte[] unicodeByte = new byte[b.length*2];
		
		while( i<b.length )
		{
			nUnicode = 0;
			// Lead bytes are tested from the longest prefix down, because an 11110xxx byte also
			// matches the three- and two-byte masks.
			if (( b[i]&MASK4BYTES) == MASK4BYTES)
			{
				// 四字节编码: 转为UTF-16代理对, 先写高位代理
				nUnicode = ((b[i]&0x07)<<18
						| (b[i+1]&MASKBITS)<<12
						| (b[i+2]&MASKBITS)<<6
						|(b[i+3]&MASKBITS)) - 0x10000;
				// Example: F0 9F 98 80 gives 0x1F600, and subtracting 0x10000 leaves 0xF600. The
				// high surrogate is 0xD83D and the low one 0xDC00|0x200=0xDE00, written as 3D D8
				// 00 DE.
				int nHigh = 0xD800|(nUnicode>>10);
				unicodeByte[j++] = (byte)(nHigh&0xFF);
				unicodeByte[j++] = (byte)((nHigh>>8)&0xFF);
				nUnicode = 0xDC00|(nUnicode&0x3FF);
				i+=4;
			}
			else if (( b[i]&MASK3BYTES) == MASK3BYTES)
			{
				// Example: E4 B8 AD gives 0x4000|0xE00|0x2D = 0x4E2D, written as 2D 4E.
				nUnicode = (b[i]&0x0F)<<12
						| (b[i+1]&MASKBITS)<<6
						|(b[i+2]&MASKBITS);
				i+=3;
			}
			else if(( b[i]&MASK2BYTES) == MASK2BYTES)
			{
				nUnicode = (b[i]&0x1F)<<6
						|(b[i+1]&MASKBITS);
				i+=2;
			}
			else if (b[i]<MASKBYTE)
			{
				nUnicode = b[i];
				i+=1;
			}
			unicodeByte[j++] = (byte)(nUnicode&0xFF);
			unicodeByte[j++] = (byte)((nUnicode>>8)&0xFF);
		}
		
		b = new byte[j];
		System.arraycopy(unicodeByte, 0, b, 0,  j);
		
		return b;
	}
}
