/*
 * Plain contact record: a name, an index and a mutable list of phone numbers.
 */
package com.dorlevel.item;

import java.util.ArrayList;

/**
 * 通讯录联系人
 */
public class CzContactItem {
	public String mContactName;
	public int mIndex;
	public ArrayList<String> phoneNumList = new ArrayList<String>();
}
