/*
 * Holds one ad configuration entry and lets it move between Android components as a Parcelable.
 * getIsShow asks CzUtil.isRight whether now falls between start_time and end_time. writeToParcel
 * and CREATOR.createFromParcel move all fourteen fields in one fixed order, with strings and ints
 * interleaved.
 */
package com.dorlevel.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorlevel.util.CzUtil;

/**
 * 一条广告配置
 */
public class CzAdConfigItem implements Parcelable {
	public String name;
	public String img;
	public String url;
	public String target;
	/** in / wap / web */
	public String adtype;
	public String flag;
	public String start_time;
	public String end_time;
	/** 广告位：left、right、pop、keyboard... */
	public String des;
	public String stamp;
	/** 2 显示广点通原生广告 */
	public int adlevel;
	public String adprovider;
	public int adShowTime;
	public String adId;

	public CzAdConfigItem() {
	}

	/** 当前时间是否在广告的有效期内 */
	public boolean getIsShow() {
		try {
			// An exception thrown by the range check is caught below, so a time window the check
			// cannot handle hides the ad instead of reaching the caller.
			return CzUtil.isRight(start_time, end_time);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order must match the read order in createFromParcel. Adding or moving a field
		// means changing both together, or every later field is read from the wrong slot and an
		// int slot may be read as a string.
		dest.writeString(name);
		dest.writeString(img);
		dest.writeString(url);
		dest.writeString(target);
		dest.writeString(adtype);
		dest.writeString(flag);
		dest.writeString(start_time);
		dest.writeString(end_time);
		dest.writeString(des);
		dest.writeString(stamp);
		dest.writeInt(adlevel);
		dest.writeString(adprovider);
		dest.writeInt(adShowTime);
		dest.writeString(adId);
	}

	public static final Parcelable.Creator<CzAdConfigItem> CREATOR = new Parcelable.Creator<CzAdConfigItem>() {

		@Override
		public CzAdConfigItem createFromParcel(Parcel in) {
			CzAdConfigItem item = new CzAdConfigItem();
			item.name = in.readString();
			item.img = in.readString();
			item.url = in.readString();
			item.target = in.readString();
			item.adtype = in.readString();
			item.flag = in.readString();
			item.start_time = in.readString();
			item.end_time = in.readString();
			item.des = in.readString();
			item.stamp = in.readString();
			item.adlevel = in.readInt();
			item.adprovider = in.readString();
			item.adShowTime = in.readInt();
			item.adId = in.readString();
			return item;
		}

		@Override
		public CzAdConfigItem[] newArray(int size) {
			return new CzAdConfigItem[size];
		}
	};
}
