/*
 * Maps each kind of ad resource to a unique type code from 1 to 9 without gaps, read through
 * getType.
 */
package com.netease.newad.em;

/**
 *
 * 描述：广告资源类型定义类，编号即下发的resources[].type
 *
 */
public enum ResourceType
{
	IMAGE(1, "图片"),
	WINDOW(2, "平行视窗图片"),
	VIDEO(3, "视频"),
	COMPRESSED_FILE(4, "压缩包"),
	HEADER_IMAGE(5, "头图"),
	FOOTER_IMAGE(6, "尾图"),
	GIF(7, "动态图"),
	AVATAR(8, "头像"),
	APNG(9, "apng动态图");

	private int type;// 资源类型编号
	private String desc;// 描述

	private ResourceType(int type, String desc)
	{
		this.type = type;
		this.desc = desc;
	}

	public int getType()
	{
		return this.type;
	}
}
