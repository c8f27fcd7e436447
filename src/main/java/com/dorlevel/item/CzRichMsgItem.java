/*
 * Serializable header of one rich message: id, type, display style, top flag and its effective and
 * expiry times, with the content blocks held in separate items. Times are stored as strings and
 * nothing here parses or compares them. msgStyle doubles as the list's view type, per its note.
 */
package com.dorlevel.item;

import java.io.Serializable;

/**
 * 富媒体消息（消息头）
 */
public class CzRichMsgItem implements Serializable {
	private int msgId;
	private String msgType;
	private String msgTypeName;
	/** 消息样式，也是列表的 view 类型 */
	private int msgStyle;
	/** 生效时间 */
	private String effectTime;
	/** 置顶标志 */
	private int topFlag;
	/** 失效时间 */
	private String validTime;
	private String popTitle;
	private String createTime;

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	/**
	 * There is no getter for msgType, so this class only stores it for serialization.
	 */
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMsgTypeName() {
		return msgTypeName;
	}

	public void setMsgTypeName(String msgTypeName) {
		this.msgTypeName = msgTypeName;
	}

	public int getMsgStyle() {
		return msgStyle;
	}

	public void setMsgStyle(int msgStyle) {
		this.msgStyle = msgStyle;
	}

	public String getEffectTime() {
		return effectTime;
	}

	public void setEffectTime(String effectTime) {
		this.effectTime = effectTime;
	}

	public int getTopFlag() {
		return topFlag;
	}

	public void setTopFlag(int topFlag) {
		this.topFlag = topFlag;
	}

	public String getValidTime() {
		return validTime;
	}

	public void setValidTime(String validTime) {
		this.validTime = validTime;
	}

	/**
	 * Like msgType, popTitle has a setter only and is not read anywhere in this class.
	 */
	public void setPopTitle(String popTitle) {
		this.popTitle = popTitle;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
