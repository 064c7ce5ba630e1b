/*
 * Third-party monitoring kinds whose codes are distinct powers of two; ALL is 63, their sum, so a
 * mask like 1|4 = 5 means MMA and ADMASTER.
 */
package com.netease.newad.em;

import android.content.Context;

/**
 *
 * 描述：第三方监测类型定义类，编号按位组合，ALL为全部
 *
 */
public enum MonitorTracking
{
	MMA(1, "mma"),
	MZ(2, "mz"),
	ADMASTER(4, "admaster"),
	NETEASY(8, "neteasy"),
	YITOU(16, "yitou"),
	YP(32, "yp"),
	ALL(63, "all");

	private int type;// 监测类型编号
	private String name;// 名称

	private MonitorTracking(int type, String name)
	{
		this.type = type;
		this.name = name;
	}

	public int getType()
	{
		return this.type;
	}

	/**
	 * 该类监测是否开启。sdk中没有关闭监测的开关，所以每类监测都开启，context可为空
	 */
	public boolean checkTracking(Context context)
	{
		return true;
	}
}
