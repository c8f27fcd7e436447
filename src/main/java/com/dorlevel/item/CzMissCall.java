/*
 * Mutable holder for one missed call from the system call log. Date, isNew, read and type can only
 * be written through setters, while name and number can also be read back.
 */
package com.dorlevel.item;

/**
 * 系统通话记录中的未接来电
 */
public class CzMissCall {
	private long date;
	private String name;
	private String number;
	private boolean isNew;
	private boolean read;
	private int type;

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public void setType(int type) {
		this.type = type;
	}
}
