/*
 * Supplies input values either from the console or, in auto mode, from a text file of
 * "label=>value" lines. The constructor or reset sets the path and mode, and init must run before
 * any file read; it opens the reader chain that readFileByLine consumes one value line at a time.
 * Lines starting with # are appended to the output file when one is set. The numeric next* methods
 * fall back to the shared console Scanner when the file gives no parseable value.
 */
package com.meltevo.svs.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Scanner;

/**
 * 从文件中获取或在控制台获取输入值 读写工具类
 */
public class ScannerUtil
{
	// 是否自动从文件获取输入的标识 true:是 false:否
	private boolean isAuto = false;
	// 文件输入路径
	private String inpath = null;
	// 文件输出路径
	private String outpath = null;
	// 路径下所有文件
	private static File[] files = null;
	/**
	 * Reader chain over inpath, opened by init and released by close. Until init succeeds, bf is
	 * null and readFileByLine returns null.
	 */
	private BufferedReader bf = null;
	private InputStreamReader isr = null;
	private FileInputStream fis = null;
	// 控制台输入
	private static Scanner sc = new Scanner(System.in);
	
	public ScannerUtil()
	{
	}
	
	public ScannerUtil(String path,boolean isAuto)
	{
		// A null path leaves inpath null, so init opens nothing.
		if(path!= null)
		{
			this.inpath = path;
		}
		this.isAuto = isAuto;
	}
	
	/**
	 * 初始化参数
	 */
	public void init()
	{
		try
		{
			if(inpath != null)
			{
				// If opening fails, the exception is printed and bf stays null, so later file
				// reads return null.
				fis = new FileInputStream(inpath);
	            isr = new InputStreamReader(fis);
	            bf = new BufferedReader(isr);
			}			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public String getOutpath()
	{
		return outpath;
	}

	public void setOutpath(String outpath)
	{
		this.outpath = outpath;
	}

	/**
	 * 重新定义路径和是否自动读取文件标识，并初始化
	 * @param path 文件路径
	 * @param isAuto 是否自动读取文件标识
	 */
	public void reset(String path,boolean isAuto)
	{
		// Closing first releases the previous file before init opens the new path; a null path
		// leaves no reader open.
		this.close();
		this.inpath = path;
		this.isAuto = isAuto;
		this.init();
	}
	/**
	 * 关闭文件
	 */
	public void close()
	{
		try
		{
			// Streams are closed only when all three were opened; the finally block clears them in
			// every case so a later init starts fresh.
			if(bf != null && isr != null && fis != null)
			{
				bf.close();
				isr.close();
				fis.close();
			}			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			bf = null;
			isr = null;
			fis = null;
		}
	}
	/**
	 * 读取Integer值,可以直接在控制台输入,也可以从文件当中读取如：
	 * #语句，为说明或提示的注释信息。会直接写入输出文件中。
	 * #以#开头的语句，为说明或提示的注释信息。
	 * 文件中读取时会读取=>后面的值做为获取的值
	 * 版本=>1111
	 * 输出：1111
	 */
	public int nextInt()
	{
		if(isAuto)
		{
			try
			{
				// A null or non-numeric value makes parseInt throw; the exception is printed and
				// control falls through to the console read below. Example: the line count=>abc
				// ends with a read from System.in.
				return Integer.parseInt(readFileByLine());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}			
		}
		else
		{
			return sc.nextInt();
		}
		return sc.nextInt();
	}
	/**
	 * 读取String值,可以直接在控制台输入,也可以从文件当中读取如：
	 * #语句，为说明或提示的注释信息。会直接写入输出文件中。
	 * #以#开头的语句，为说明或提示的注释信息。
	 * 文件中读取时会读取=>后面的值做为获取的值
	 * 版本=>1111
	 * 输出：1111
	 */
	public String next()
	{
		if(isAuto)
		{
			try
			{
				// readFileByLine catches its own exceptions, so its result is returned as is, null
				// included.
				return readFileByLine();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			return sc.next();
		}
		return sc.next();
	}
	
	/**
	 * 读取float值,可以直接在控制台输入,也可以从文件当中读取如：
	 * #语句，为说明或提示的注释信息。会直接写入输出文件中。
	 * #以#开头的语句，为说明或提示的注释信息。
	 * 文件中读取时会读取=>后面的值做为获取的值
	 * 版本=>1111
	 * 输出：1111
	 */
	public float nextFloat()
	{
		if(isAuto)
		{
			try
			{
				// Same fallback as nextInt: a parse failure reads from the console instead.
				return Float.parseFloat(readFileByLine());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			return sc.nextFloat();
		}
		return sc.nextFloat();
	}
	
	/**
	 * 读取long值,可以直接在控制台输入,也可以从文件当中读取如：
	 * #语句，为说明或提示的注释信息。会直接写入输出文件中。
	 * #以#开头的语句，为说明或提示的注释信息。
	 * 文件中读取时会读取=>后面的值做为获取的值
	 * 版本=>1111
	 * 输出：1111
	 */
	public long nextLong()
	{
		if(isAuto)
		{
			try
			{
				return Long.parseLong(readFileByLine());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}			
		}
		else
		{
			return sc.nextLong();
		}
		return sc.nextLong();
	}
	
	/**
	 * 读取byte值,可以直接在控制台输入,也可以从文件当中读取如：
	 * #语句，为说明或提示的注释信息。会直接写入输出文件中。
	 * #以#开头的语句，为说明或提示的注释信息。
	 * 文件中读取时会读取=>后面的值做为获取的值
	 * 版本=>1111
	 * 输出：1111
	 */
	public byte nextByte()
	{
		if(isAuto)
		{
			try
			{
				// parseByte also throws for values outside -128..127, so v=>200 falls back to the
				// console as well.
				return Byte.parseByte(readFileByLine());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}			
		}
		else
		{
			return sc.nextByte();
		}
		return sc.nextByte();
	}
	
	/**
	 * 按行读取文件，如：
	 * #语句，为说明或提示的注释信息。会直接写入输出文件中。
	 * #以#开头的语句，为说明或提示的注释信息。
	 * 文件中读取时会读取=>后面的值做为获取的值
	 * 版本=>1111
	 * 输出：1111
	 */
	public String readFileByLine()
	{
		String readStr = null;
	    try
	    {

	        // Without init, or after close, bf is null and the method returns null.
	        if (bf != null)
	        {
	       // 空行和#开头的行是说明，不需要读取或输入。
	            String tempstr  = bf.readLine();                  
	            // The empty-string test comes first, so substring(0,1) is never called on an empty
	            // line.
	            while(tempstr != null && 
            		("".equals(tempstr) || "#".equals(tempstr.substring(0,1))))
	            {
            		// A line that is just # is skipped but not copied; longer comment lines go to
            		// the output file.
            		if(tempstr.length() > 1 && "#".equals(tempstr.substring(0,1)))
            		{
            			writeFileByLine(tempstr);
            		}
            		tempstr = bf.readLine();
	            }
            	String[] strs = null;
            	// Example: 版本=>1111 splits into [版本, 1111] and yields 1111. A line with no =>, or
            	// nothing after it, has no element 1; the exception is printed and null is
            	// returned.
            	if(tempstr != null)
            	{
	            	// 每行数据的格式为:  ??????=>XXXXXXX
		            strs = tempstr.split("=>");
		            // 真正的值在=>后面
		            readStr = strs[1].trim();
            	}else
            	{
            		readStr = null;
            	}
	        }
	    }
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
	    return readStr;
	}
	
	/**
	 * 按行写入文件
	 * @param outPut 输出到文件中的内容
	 */
	public void writeFileByLine(String outPut)
	{
		// With no output path, comment lines are dropped.
		if(this.outpath == null)
		{
			return ;
		}
	    BufferedWriter out = null;
	    try
	    {
        	if(outpath != null && outpath.length() > 0)
        	{
        		// Opens the file in append mode for each line and closes it in finally, so earlier
        		// content is kept and nothing stays open between calls.
        		out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outpath,true)));
        		out.write(outPut);
        		out.newLine();
        	}
	    }
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
	    finally
	    {
	    	try
			{
	    		if (out != null)
	    		{
	    			out.close();
	    		}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
    	}
	}
	/**
	 * 获取路径下所有文件
	 * @param dir 文件夹路径
	 * @return 路径下所有文件，目录不存在时返回null
	 */
	public static File[] getAllFiles(String dir)
	{
		File file = null;
		if(dir != null)
		{
			// 文件夹路径
			file = new File(dir);
		}
		// A null dir or a path that does not exist returns null before listFiles is reached.
		if (file == null || !file.exists())
		{
			System.out.println("dir is not exist!!!");
			return null;
		}
		// The result is also stored in the static files field, shared by all instances; listFiles
		// itself returns null when dir is not a directory.
		files = file.listFiles();//列出文件目录
		return files;
	}
	
}
