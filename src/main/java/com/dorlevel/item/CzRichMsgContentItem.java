/*
 * Serializable bean for one content block of a rich message: title, summary, image, and where its
 * jump button leads. Being Serializable lets the whole object travel as one value. msgId and
 * imgIndex have setters but no getters, so once set they are visible only through serialization.
 */
package com.dorlevel.item;

import java.io.Serializable;

/**
 * 富媒体消息的一条内容
 */
public class CzRichMsgContentItem implements Serializable {
	private int msgId;
	private String msgTitle;
	private String summary;
	private String imgUrl;
	private String jumpType;
	private String jumpBtnTitle;
	private String jumpUrl;
	/**
	 * Kept as a String, not a number, so any parsing is up to the reader.
	 */
	private String imgIndex;

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getJumpType() {
		return jumpType;
	}

	public void setJumpType(String jumpType) {
		this.jumpType = jumpType;
	}

	public String getJumpBtnTitle() {
		return jumpBtnTitle;
	}

	public void setJumpBtnTitle(String jumpBtnTitle) {
		this.jumpBtnTitle = jumpBtnTitle;
	}

	public String getJumpUrl() {
		return jumpUrl;
	}

	public void setJumpUrl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}

	public void setImgIndex(String imgIndex) {
		this.imgIndex = imgIndex;
	}
}
