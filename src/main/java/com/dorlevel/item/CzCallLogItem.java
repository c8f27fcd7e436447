package com.dorlevel.item;

/**
 * 一条通话记录
 */
public class CzCallLogItem {
	/**
	 * Plain data holder with public fields and no checks.
	 */
	public String callName;
	public String callNumber;
	/** 归属地 */
	public String local;
	/** 通话时间（毫秒） */
	public long calltimestamp;
	/** 通话时长（秒） */
	public String calltimelength;
	public String callmoney;
	/** 通话类型，与系统通话记录一致：1 来电，2 拨出，3 未接 */
	public String ctype;
	/** 拨打方式 */
	public int directCall;
}
