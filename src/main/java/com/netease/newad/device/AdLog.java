/*
 * Sends log messages to Logcat and queues timestamped copies that one background thread appends to
 * a UTF-8 text file. Severity runs error 0, warn 1, info 2: logLevel decides whether a call logs
 * at all, and fileLevel decides in writeLine whether the line is queued for the file. init sets
 * the file paths, queues header lines and replaces the writer thread. The writer checks the file
 * size before each append and renames a full file to the old-log path.
 */
package com.netease.newad.device;

import android.annotation.SuppressLint;
import android.util.Log;

import com.netease.newad.cache.AdCacheUtils;
import com.netease.newad.config.AdConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 日志工具：输出到 Logcat，并由后台线程写入日志文件
 */
public class AdLog
{
	/**
	 * A level passes while it is at or below the threshold, so the default 4 lets all three levels
	 * through.
	 */
	public static int logLevel = 4; // 日志显示级别
	public static int fileLevel = 3; // 日志写文件级别
	/**
	 * These start in the cache log directory; init points both paths at the configured log
	 * directory.
	 */
	private static String logFilePath = AdCacheUtils.getLogDirPath() + "ad_log.txt";
	private static String oldLogFilePath = AdConfig.getLogDir() + "ad_log_old.txt";
	/**
	 * 1024 * 1024 = 1,048,576 bytes. The size is checked before each line is appended, so the file
	 * can pass it by at most one line.
	 */
	private static long maxFileSize = 1024 * 1024;

	private static LinkedBlockingDeque<String> logQueue = new LinkedBlockingDeque<String>(); // 写日志阻塞队列
	private static Thread writerThread = null; // 写日志线程
	private static Runnable writerTask = new Runnable()
	{

		@Override
		public void run()
		{
			try
			{
				String line;
				do
				{
					// takeFirst blocks until a line arrives. The loop exits only after writing a
					// line that exactly equals the end-marker text.
					line = logQueue.takeFirst(); // 读队列

					rotateFile(); // 如果文件太大就转储

					try
					{
						// Opens in append mode for each line and closes it in finally. A failed
						// write drops only that line, and the loop carries on.
						FileOutputStream fos = new FileOutputStream(logFilePath, true);
						try
						{
							fos.write(line.getBytes("utf-8"));
						}
						finally
						{
							fos.close();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				} while (!line.equals("The end of the log.\r\n"));
			}
			catch (InterruptedException e)
			{
				Log.i("AD_SDK ", "Log InterruptedException  ");
				e.printStackTrace();
			}
			catch (Exception e)
			{
				Log.i("AD_SDK ", "Log Exception  ");
				e.printStackTrace();
			}
		}

	};

	public static void init()
	{
		try
		{
			logFilePath = AdConfig.getLogDir() + "ad_log.txt";
			oldLogFilePath = AdConfig.getLogDir() + "ad_log_old.txt";
			info(AdConfig.getConfigInfo());

			// Queued at level 1, so this line reaches only the file and is skipped when fileLevel
			// is below 1.
			writeLine("\r\n\r\n", 1);
			info("The beginning of the log.\r\n" + "log file path:" + logFilePath);
			// Interrupting makes the old thread's blocking take throw InterruptedException and
			// end. Lines queued earlier stay in the shared queue for the new thread.
			if (writerThread != null)
				writerThread.interrupt();
			writerThread = new Thread(writerTask);
			writerThread.start();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void error(String tag, String msg)
	{
		if (logLevel >= 0)
		{
			Log.e("AD_SDK " + tag, msg);
			writeLine("e : " + tag + " " + msg, 0);
		}
	}

	public static void warn(String tag, String msg)
	{
		if (logLevel >= 1)
		{
			Log.w("AD_SDK " + tag, msg);
			writeLine("w :" + tag + " " + msg, 1);
		}
	}

	public static void info(String tag, String msg)
	{
		if (logLevel >= 2)
		{
			Log.i("AD_SDK " + tag, msg);
			writeLine("i :" + tag + " " + msg, 2);
		}
	}

	public static void info(String msg)
	{
		info("", msg);
	}

	public static void warn(String msg)
	{
		warn("", msg);
	}

	public static void error(String msg)
	{
		error("", msg);
	}

	public static void error(String msg, Throwable e)
	{
		if (logLevel >= 0)
		{
			Log.e("AD_SDK ", msg, e);
			// Builds one multi-line entry: the message, then the exception and each stack frame,
			// each on a line indented with three tabs and ended with CRLF.
			StackTraceElement[] elements = e.getStackTrace();
			StringBuilder builder = new StringBuilder();
			builder.append(msg + "\r\n");
			builder.append("\t\t\t" + e.toString() + "\r\n");
			for (StackTraceElement ele : elements)
			{
				builder.append("\t\t\t" + ele.toString() + "\r\n");
			}
			writeLine("e :" + builder.toString(), 0);
		}
	}

	private static void rotateFile()
	{
		try
		{
			File file = new File(logFilePath);

			if (file.exists())
			{
				if (file.length() >= maxFileSize)
				{
					file.renameTo(new File(oldLogFilePath));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();

		}
	}

	@SuppressLint("SimpleDateFormat")
	private static void writeLine(String msg, int level)
	{
		try
		{
			// For example, with fileLevel 3 an info line (2) is queued, but with fileLevel 1 it is
			// dropped.
			if (fileLevel < level)
				return;
			// A new formatter is made for each call because SimpleDateFormat is not thread-safe
			// and callers may log from any thread.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			String line = dateFormat.format(new Date());
			line += " " + msg + "\r\n";
			if (logQueue != null)
				logQueue.offer(line);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void setMaxFileSize(long size)
	{
		// Takes effect at the writer's next size check.
		maxFileSize = size;
	}

}
