/*
 * Numeric codes for the request packets; the applets send PKT_ACT_RECIVE with PKT_CMD_RT_VIDEO or
 * PKT_CMD_RT_SOUND to choose which stream the server returns.
 */
package com.selnelor;

/**
 * 该类主要存放视频数据、声音数据等应用能得知的动作数字或状态信息
 */
public class PacketCmd {
	
	/**
	 * 包命令
	 */
	public static final int PKT_CMD_RT_VIDEO = 1;					// 实时视频
	public static final int PKT_CMD_RT_SOUND = 2;					// 实时语音
	public static final int PKT_CMD_TEXT = 3;						// 正文
	public static final int PKT_CMD_LOOP = 4;						// 循环体
	public static final int PKT_CMD_NONE = 0;						// 无
	
	/**
	 * 包动作
	 */
	public static final int PKT_ACT_RECIVE = 17;
	public static final int PKT_ACT_DELIVER = 18;
}
