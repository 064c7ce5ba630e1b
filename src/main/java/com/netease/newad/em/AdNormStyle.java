/*
 * Lists the ad styles, each with its numeric style code and a description. getAdNormStyle maps a
 * code back to its constant.
 */
package com.netease.newad.em;

/**
 *
 * 描述：广告样式定义类
 *
 */
public enum AdNormStyle
{
	NONE(0, "AdInfo"),
	ImageTextAdInfo(3, "图文"),
	TextLinkAdInfo(4, "文字链接"),
	BigImageAdInfo(10,"大图"),
	ThreeImageAdInfo(11,"三图"),
	VideoAdInfo(13,"视频"),
	BigGifAdInfo(18, "动态图"),
	ScrollAdInfo(19, "平行视窗"),
	BannerAdInfo(20, "banner无标题"),
	SequenceFrame(21, "序列帧广告"),
    FlippingAdInfo(22, "翻转图片广告"),
    VideoZoomingAdInfo(23, "视频推窗广告"),
    Slideshow(24,"大图轮播"),
	CommentAd(26, "跟贴原生广告"),
	DoubleSelectAd(27, "双选广告")
	;

	private int style;// 切片样式
	private String desc;// 描述

	private AdNormStyle(int style, String desc)
	{
		this.style = style;
		this.desc = desc;
	}

	public int getStyle()
	{
		return this.style;
	}

	/**
	 * Uses an explicit switch rather than scanning values(), so a new constant needs its own case
	 * here. Code 0 and any unlisted code, such as 5, return NONE.
	 */
	public static AdNormStyle getAdNormStyle(int id)
	{
		switch (id)
		{
			case 3:
				return ImageTextAdInfo;
			case 4:
				return TextLinkAdInfo;
			case 10:
				return BigImageAdInfo;
			case 11:
				return ThreeImageAdInfo;
			case 13:
				return VideoAdInfo;
			case 18:
				return BigGifAdInfo;
			case 19:
				return ScrollAdInfo;
			case 20:
				return BannerAdInfo;
			case 21:
				return SequenceFrame;
            case 22:
                return FlippingAdInfo;
            case 23:
                return VideoZoomingAdInfo;
            case 24:
                return Slideshow;
			case 26:
				return CommentAd;
			case 27:
				return DoubleSelectAd;
			default:
				return NONE;
		}
	}
}
