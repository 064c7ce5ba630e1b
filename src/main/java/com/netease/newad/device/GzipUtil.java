/*
 * Compresses a string's UTF-8 bytes into an in-memory GZIP byte array.
 */
package com.netease.newad.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip 压缩类，处理单个字符串的压缩
 */
public class GzipUtil
{
	/**
	 * 压缩
	 */
	public static byte[] compress(String str)
	{
		// Null or empty input returns null rather than an empty GZIP stream.
		if (str == null || str.length() == 0)
		{
			return null;
		}
		byte[] out = null;
		try
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream(str.length());
			GZIPOutputStream gzip = new GZIPOutputStream(byteStream);
			gzip.write(str.getBytes("utf-8"));
			// Closing first writes the GZIP trailer, which toByteArray must include. An
			// IOException leaves out as null.
			gzip.close();
			out = byteStream.toByteArray();
			byteStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return out;
	}
}
