/*
 * Lists the ad tracking events, each with a numeric code and the name string it reports.
 * getMonitorAction turns a code back into a constant and falls back to the NONE placeholder.
 */
package com.netease.newad.em;

/**
 *
 * 描述：广告监测项定义类
 *
 */
public enum MonitorAction
{

	SHOW(0, "show"),
	CLICK(1, "click"),
	PLAY_START(2, "play_start"),
	PLAY_PAUSE(3, "play_pause"),
	PLAY_END(4, "play_end"),
	DOWNLOAD(5, "download"),//下载
	VIDEO_QUIT_INTERVAL(6, "video_quit_interval"),
	SKIP_INTERVAL(7, "skip_interval"),
	CLICK_DETAIL(8, "click_detail"),//落地广告
	SEEN(9, "seen"),// 屏显（插屏\浮贴专用）
	CONTINUE(10, "continue"),// 继续（插屏\浮贴专用）

	CLICK_FORM(11, "click_form"),//表单
	CLICK_CALL(12, "click_call"),//电话
	DOWNLOAD_PAUSE(13, "download_pause"),//下载未完成点击暂停时
	DOWNLOAD_CONTINUE(14, "download_continue"),//下载未完成点击继续下载时
	DOWNLOAD_SETUP(15, "download_setup"),//下载完成安装时
	DOWNLOAD_RESTART(16, "download_restart"),//重新下载时
	DOWNLOAD_OPEN(17, "download_open"),//下载完成启动时
	DOWNLOAD_FINISH(18, "download_finish"),//下载完成时

    FEEDBACK(19, "feedback"),     //反馈,点击负反馈按钮
    /**
     * The reported name "close" differs from the constant's name.
     */
    CLOSE_FUBIAO(20, "close"),    //关闭,点击关闭按钮关闭浮标
    VIEWMAP_LBS(21, "view_map"),  //LBS广告点击查看地图操作
    CALLAPP(22, "call_app"),  //LBS广告点击我要导航操作
    INSTALL_COMPLETION(23, "install_completion"),  //nes下载完成
    GDT_CONVERSION(24, "gdt_conversion"),//广点通上报
	/**
	 * Integer.MAX_VALUE keeps this placeholder code clear of the real codes 0 to 24.
	 */
	NONE(Integer.MAX_VALUE, "none");// 占位，不要使用

	private int action;// 监测项编号
	private String name;// 名称

	private MonitorAction(int action, String name)
	{
		this.action = action;
		this.name = name;
	}

	public int getAction()
	{
		return this.action;
	}

	public String getName()
	{
		return this.name;
	}

	/**
	 * Scans values() in order and returns the first constant whose code matches. Unknown codes
	 * return NONE, and so does Integer.MAX_VALUE, which is NONE's own code.
	 */
	public static MonitorAction getMonitorAction(int code)
	{
		for (MonitorAction action : MonitorAction.values())
		{
			if (code == action.getAction())
			{
				return action;
			}
		}
		return NONE;
	}
}
