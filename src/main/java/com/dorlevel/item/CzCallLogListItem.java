/*
 * Groups call log entries under one local name; getChilds hands out the live list itself, so
 * callers fill and read it in place.
 */
package com.dorlevel.item;

import java.util.ArrayList;

/**
 * 同一号码的一组通话记录（按时间倒序）
 */
public class CzCallLogListItem {
	private ArrayList<CzCallLogItem> childs = new ArrayList<CzCallLogItem>();
	private String localName;

	public ArrayList<CzCallLogItem> getChilds() {
		return childs;
	}

	public String getLocalName() {
		return localName;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}
}
