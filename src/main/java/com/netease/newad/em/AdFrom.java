/*
 * Lists ad sources, each with a numeric code read through getFrom.
 */
package com.netease.newad.em;

/**
 *
 * 描述：广告来源定义类
 *
 */
public enum AdFrom
{
	SSP(5, "SSP"),
	CACHE(100, "缓存");

	private int from;// 来源编号
	private String desc;// 描述

	private AdFrom(int from, String desc)
	{
		this.from = from;
		this.desc = desc;
	}

	public int getFrom()
	{
		return this.from;
	}
}
